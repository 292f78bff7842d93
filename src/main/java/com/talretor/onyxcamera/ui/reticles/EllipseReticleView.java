/*
 * Draws a density-sized oval outline with a small centre dot. It colours the stroke by
 * auto-capture state and publishes the oval's bounds as the active region. init turns the baseline
 * size into pixels once. Each onDrawReticle then multiplies that size by the fragment's current
 * reticle scale and rebuilds the region from the canvas size. Because of this, scale and state
 * changes only need an invalidate posted to the UI thread to show.
 */
package com.talretor.onyxcamera.ui.reticles;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Keep;

import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.ui.OnyxFragment;

/**
 * A reticle view that displays a "standard" ellipse reticle.
 */
@Keep
public class EllipseReticleView extends ReticleView {
	private OnyxFragment mOnyxFragment;

	/**
	 * Baseline oval width and height in density-independent pixels; init multiplies them by the
	 * screen density.
	 */
	private float ELLIPSE_MAJOR_BASELINE = 160;
	private float ELLIPSE_MINOR_BASELINE = 100;
	private Paint mPaint = new Paint();
	private Point mCanvasCenter = new Point();
	private Point mEllipseSize = new Point();
	private Point mEllipseHalfSize = new Point();
	private float mScaledMajor = 1;
	private float mScaledMinor = 1;

	public EllipseReticleView(Activity activity, OnyxFragment onyxFragment,
			OnyxConfiguration.LayoutPreference layoutPreference) {
		super(activity, layoutPreference);
		mOnyxFragment = onyxFragment;
		init(layoutPreference);
	}

	private void init(OnyxConfiguration.LayoutPreference layoutPreference) {
		this.mPaint.setAntiAlias(true);
		this.mPaint.setStyle(Paint.Style.STROKE);
		this.mPaint.setStrokeWidth(5.0f);
		this.mPaint.setColor(Color.WHITE);

		// Example: density 2.0 gives 320 by 200 pixels before the fragment's reticle scale is
		// applied at draw time.
		mScaledMajor = (ELLIPSE_MAJOR_BASELINE * getResources()
				.getDisplayMetrics().density);
		mScaledMinor = (ELLIPSE_MINOR_BASELINE * getResources()
				.getDisplayMetrics().density);
	}

	@Override
	public void onAutoCaptureStateChanged(AutoCaptureState autoCaptureState) {
		switch (autoCaptureState) {
		case IDLE:
			this.mPaint.setColor(Color.WHITE);
			break;
		case FOCUSING:
			this.mPaint.setColor(Color.rgb(238, 154, 0));
			break;
		case FOCUSED:
			this.mPaint.setColor(Color.GREEN);
			break;
		case AUTOFOCUS_FAILED:
			this.mPaint.setColor(Color.RED);
			break;
		default:
			this.mPaint.setColor(Color.WHITE);
			break;
		}

		// The paint colour is changed first, then the redraw is posted through the Activity so
		// invalidate runs on the UI thread even when the state change arrives from another thread.
		getActivity().runOnUiThread(new EllipseStateInvalidator(this));
	}

	@Override
	public void onDrawReticle(Canvas canvas) {
		// UPPER_THIRD puts the centre at one sixth of the height, the middle of the top third; any
		// other preference centres it vertically.
		float centerDivisor = (getLayoutPreference() == OnyxConfiguration.LayoutPreference.UPPER_THIRD ? 6.0f
				: 2.0f);

		this.mCanvasCenter.set(Math.round(canvas.getWidth() / 2.0f),
				Math.round(canvas.getHeight() / centerDivisor));
		this.mEllipseSize.x = (Math.round(mScaledMajor * mOnyxFragment.getReticleScale()));
		this.mEllipseSize.y = (Math.round(mScaledMinor * mOnyxFragment.getReticleScale()));

		this.mEllipseHalfSize.x = (Math.round((mScaledMajor / 2) * mOnyxFragment.getReticleScale()));
		this.mEllipseHalfSize.y = (Math.round((mScaledMinor / 2) * mOnyxFragment.getReticleScale()));
		RectF activeRegion = getActiveRegion();
		// Example: a 1080 by 1920 canvas under UPPER_THIRD with density 2 and scale 1 gives centre
		// (540, 320), half size (160, 100) and region (380, 220, 700, 420).
		activeRegion.set(mCanvasCenter.x - mEllipseHalfSize.x, mCanvasCenter.y
				- mEllipseHalfSize.y, mCanvasCenter.x + mEllipseHalfSize.x,
				mCanvasCenter.y + mEllipseHalfSize.y);
		setActiveRegion(activeRegion);

		// The oval is drawn from the stored region, so what is drawn matches the bounds other code
		// reads through getActiveRegion.
		canvas.drawOval(getActiveRegion(), this.mPaint);
		canvas.drawCircle(mCanvasCenter.x, mCanvasCenter.y, 5, this.mPaint);
	}

	@Override
	public void setReticleScale(final float scale) {
		// The next onDrawReticle reads the scale from the fragment, so only a UI-thread invalidate
		// is needed here.
		getActivity().runOnUiThread(new EllipseScaleInvalidator(this));
	}
}
