package com.talretor.onyxcamera.ui.reticles;

/**
 * Runnable that only invalidates the theta reticle view. Post it to the UI thread.
 */
class ThetaFingerRefreshTask implements Runnable {
    final ThetaFingerReticleView reticleView;
    ThetaFingerRefreshTask(final ThetaFingerReticleView fingerReticleView) {
        this.reticleView = fingerReticleView;
    }

    @Override
    public void run() {
        reticleView.invalidate();
    }
}
