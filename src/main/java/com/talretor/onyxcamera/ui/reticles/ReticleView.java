/*
 * Base reticle view that holds the shared active region, orientation, layout preference, draw
 * callback and latest finger detection. It turns the platform's onDraw into a call to
 * onDrawReticle followed by the callback. Subclasses rewrite the active region while drawing, and
 * other code reads it through getActiveRegion.
 */
package com.talretor.onyxcamera.ui.reticles;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;

import com.talretor.onyxcamera.capture.FingerDetection;
import com.talretor.onyxcamera.capture.FingerListener;
import com.talretor.onyxcamera.config.OnyxConfiguration;

/**
 * Base class that handles most of the interface upkeep for a Reticle.
 */
public abstract class ReticleView extends ConstraintLayout implements Reticle, FingerListener {
	private Activity activity;
	/**
	 * Starts empty; subclasses fill it on each draw by changing this same object and passing it
	 * back to setActiveRegion.
	 */
	private RectF activeRegion = new RectF();
	private Reticle.OnDrawCallback onDrawCallback = null;
	private Orientation orientation = Orientation.LEFT;
	/**
	 * Overwritten by the constructor with the caller's preference.
	 */
	private OnyxConfiguration.LayoutPreference layoutPreference = OnyxConfiguration.LayoutPreference.UPPER_THIRD;
	private FingerDetection fingerDetections = null;

	public ReticleView(Activity activity, OnyxConfiguration.LayoutPreference layoutPreference) {
		super(activity);
		this.activity = activity;
		this.layoutPreference = layoutPreference;
		// A ViewGroup skips its own onDraw unless told otherwise; the reticle is drawn there.
		setWillNotDraw(false);
	}

	@Override
	public RectF getActiveRegion() {
		// Returns the live object, not a copy, so callers see updates from later draws, and any
		// change they make reaches the reticle.
		return this.activeRegion;
	}

	public Activity getActivity() {
		return this.activity;
	}

	protected FingerDetection getFingerDetections() {
		return this.fingerDetections;
	}

	protected OnyxConfiguration.LayoutPreference getLayoutPreference() {
		return layoutPreference;
	}

	@Override
	public Orientation getOrientation() {
		return this.orientation;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The callback fires only after the subclass has drawn, so it sees the active region
		// computed for this frame.
		onDrawReticle(canvas);

		if (this.onDrawCallback != null) {
			this.onDrawCallback.onDrawn();
		}
	}

	@Override
	public void onFingerDetected(FingerDetection fingerDetections) {
		// The detection is stored before the redraw is posted, so the redraw can read the new
		// value; runOnUiThread runs the task at once when already on the UI thread.
		this.fingerDetections = fingerDetections;
		getActivity().runOnUiThread(new ReticleInvalidator(this));
	}

	public abstract void onAutoCaptureStateChanged(
			AutoCaptureState autoCaptureState);

	public abstract void onDrawReticle(Canvas canvas);

	@Override
	public void setActiveRegion(RectF activeRegion) {
		this.activeRegion = activeRegion;
	}

	@Override
	public void setOnDrawCallback(OnDrawCallback onDrawCallback) {
		this.onDrawCallback = onDrawCallback;
	}

	@Override
	public void setOrientation(Reticle.Orientation orientation) {
		this.orientation = orientation;
	}
}
