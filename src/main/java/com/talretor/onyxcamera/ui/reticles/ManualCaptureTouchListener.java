/*
 * Starts a one-shot manual capture through the fragment on every touch event the view delivers,
 * down, move or up alike, and returns false so the event stays unconsumed.
 */
package com.talretor.onyxcamera.ui.reticles;

import android.view.MotionEvent;
import android.view.View;

import com.talretor.onyxcamera.ui.OnyxFragment;

class ManualCaptureTouchListener  implements View.OnTouchListener {
    final ManualCaptureReticleView reticle;
    final OnyxFragment fragment;

    ManualCaptureTouchListener(ManualCaptureReticleView mittreticle, OnyxFragment thefragment) {
        this.reticle = mittreticle;
        this.fragment = thefragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.startOneShotManualCapture();
        return false;
    }
}
