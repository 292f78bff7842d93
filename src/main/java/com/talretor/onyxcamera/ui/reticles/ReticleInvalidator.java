/*
 * Runnable that invalidates a ReticleView; onFingerDetected posts it to the UI thread.
 */
package com.talretor.onyxcamera.ui.reticles;

class ReticleInvalidator implements Runnable {
	final ReticleView reticle;

	ReticleInvalidator(ReticleView reticle) {
		this.reticle = reticle;
	}

	@Override
	public void run() {
		reticle.invalidate();
	}
}
