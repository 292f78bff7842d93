/*
 * Sets the reticle of the focus callback's view back to IDLE when run, after FocusCallback posts
 * it.
 */
package com.talretor.onyxcamera.ui;

import com.talretor.onyxcamera.ui.reticles.Reticle;

class IdleReticleTask implements Runnable {

    final FocusCallback focusCallback;

    IdleReticleTask(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    @Override
    public void run() {
        this.focusCallback.view.getReticle().onAutoCaptureStateChanged(Reticle.AutoCaptureState.IDLE);
    }
}
