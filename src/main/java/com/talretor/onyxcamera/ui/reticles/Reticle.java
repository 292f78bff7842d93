package com.talretor.onyxcamera.ui.reticles;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.Keep;

/**
 * The minimum interface that a reticle view must implement to be usable in this
 * library.
 */
@Keep
public interface Reticle {
	
	/**
	 * Finger reticles are built for LEFT and mirrored horizontally for RIGHT.
	 */
	@Keep
	enum Orientation {
		LEFT,
		RIGHT
	}
	
	enum AutoCaptureState {
		IDLE,
		FOCUSING,
		FOCUSED,
		AUTOFOCUS_FAILED;
	}
	
	RectF getActiveRegion();
	
	Orientation getOrientation();
	
	void onAutoCaptureStateChanged(AutoCaptureState autoCaptureState);
	
	void onDrawReticle(Canvas canvas);
	
	void setActiveRegion(RectF activeRegion);
	
	void setOnDrawCallback(OnDrawCallback onDrawCallback);
	
	void setOrientation(Orientation orientation);
	
	void setReticleScale(float scale);
	
	/**
	 * Called after each reticle draw pass has finished.
	 */
	interface OnDrawCallback {
		void onDrawn();
	}
}
