package com.talretor.onyxcamera.ui.reticles;

/**
 * Runnable that only invalidates the theta reticle view. It must run on the UI thread.
 */
class ThetaFingerRedrawTask implements Runnable {
    final ThetaFingerReticleView reticleView;
    ThetaFingerRedrawTask(final ThetaFingerReticleView fingerReticleView) {
        this.reticleView = fingerReticleView;
    }

    @Override
    public void run() {
        reticleView.invalidate();
    }
}
