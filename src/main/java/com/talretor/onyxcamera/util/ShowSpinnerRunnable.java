package com.talretor.onyxcamera.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.talretor.onyxcamera.R;

class ShowSpinnerRunnable implements Runnable {
    final CaptureAnimationCallbackUtil util;
    final Activity activity;
    final boolean showSpinnerScreen;

    ShowSpinnerRunnable(CaptureAnimationCallbackUtil util, Activity activity, boolean showSpinnerScreen) {
        this.util = util;
        this.activity = activity;
        this.showSpinnerScreen = showSpinnerScreen;
    }

    /**
     * Shows or hides both spinner views under view. The outer one also starts or stops the
     * infinite rotation, and missing views are skipped.
     */
    private void setSpinnerState(View view) {
        View innerSpinner = view.findViewById(R.id.base_layout_spinner_inner);
        //this view might not yet exist; so a null check
        if (innerSpinner != null) {
            if (showSpinnerScreen) {
                innerSpinner.setVisibility(View.VISIBLE);
            } else {
                innerSpinner.setVisibility(View.GONE);
            }
        }

        View outerSpinner = view.findViewById(R.id.base_layout_spinner_outer);
        //this view might not yet exist; so a null check
        if (outerSpinner != null) {
            if (showSpinnerScreen) {
                outerSpinner.setVisibility(View.VISIBLE);
                outerSpinner.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_infinite));
            } else {
                outerSpinner.setVisibility(View.GONE);
                outerSpinner.clearAnimation();
            }
        }
    }

    @Override
    public void run() {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        // With a non-null root, View.inflate attaches the layout to the content frame and returns
        // that frame. The spinner lookup therefore searches the whole content view. A container
        // that is already there is used again.
        View showing = activity.findViewById(R.id.fragment_container) != null ? frameLayout : View.inflate(activity,
                R.layout.fragment_container, frameLayout);

        //hide/show accordingly
        if(showing.isShown()) {
            setSpinnerState(showing);
        }

        //if the Mitt layout is present, hide it and update the spinner in the parent layout
        View mittLayout = activity.findViewById(R.id.mittLayout);
        // When mittLayout exists, parentConstraintLayout must exist too. Otherwise setSpinnerState
        // gets null and fails on findViewById.
        if(mittLayout != null) {
            mittLayout.setVisibility(View.GONE);
            setSpinnerState(activity.findViewById(R.id.parentConstraintLayout));
        }
    }
}
