package com.talretor.onyxcamera.ui.reticles;

/**
 * Runnable that only invalidates the reticle view. Like any View.invalidate() call, it must run on
 * the UI thread.
 */
class FingerReticleInvalidateTask implements Runnable {
    final FingerReticleView reticleView;
    FingerReticleInvalidateTask(final FingerReticleView fingerReticleView) {
        this.reticleView = fingerReticleView;
    }

    @Override
    public void run() {
        reticleView.invalidate();
    }
}
