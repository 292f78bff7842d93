/*
 * Runnable that redraws an EllipseReticleView on the UI thread after a state change.
 */
package com.talretor.onyxcamera.ui.reticles;

class EllipseStateInvalidator implements Runnable {
	final EllipseReticleView view;

	EllipseStateInvalidator(EllipseReticleView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
	}
}
