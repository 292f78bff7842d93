package com.talretor.onyxcamera.ui.reticles;

/**
 * Runnable that only requests a redraw of the theta reticle view, on the UI thread.
 */
class ThetaFingerInvalidateTask implements Runnable {
    final ThetaFingerReticleView reticleView;
    ThetaFingerInvalidateTask(final ThetaFingerReticleView fingerReticleView) {
        this.reticleView = fingerReticleView;
    }

    @Override
    public void run() {
        reticleView.invalidate();
    }
}
