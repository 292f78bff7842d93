/*
 * Runnable that invalidates an EllipseReticleView when posted to the UI thread.
 */
package com.talretor.onyxcamera.ui.reticles;

class EllipseScaleInvalidator implements Runnable {
	final EllipseReticleView view;

	EllipseScaleInvalidator(EllipseReticleView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
	}
}
