package com.talretor.onyxcamera.ui.reticles;

/**
 * Runnable that only asks the reticle view to redraw. View.invalidate() must be called on the UI
 * thread, so run this there.
 */
class FingerReticleRedrawTask implements Runnable {
    final FingerReticleView reticleView;
    FingerReticleRedrawTask(final FingerReticleView fingerReticleView) {
        this.reticleView = fingerReticleView;
    }

    /**
     * Only schedules a redraw. onDraw runs later, on the next frame.
     */
    @Override
    public void run() {
        reticleView.invalidate();
    }
}
