/*
 * Draws a fingertip outline and a half-transparent black mask around it, both rebuilt as paths on
 * every draw. onDrawReticle first sizes and places the active region from screen density and the
 * fragment's reticle scale. makeAlphaPath and makeFingerPath then trace the same rounded cap
 * through makeFingerSegment, and mirror it when the orientation is RIGHT. Capture-state changes
 * only recolour the outline paint. Those changes and scale changes redraw by posting an invalidate
 * to the UI thread.
 */
package com.talretor.onyxcamera.ui.reticles;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Keep;

import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.ui.OnyxFragment;

/**
 * A reticle view that outlines a fingertip and dims the area around it.
 */
@Keep
public class FingerReticleView extends ReticleView {
	private OnyxFragment mOnyxFragment;

	/**
	 * Baselines in density-independent pixels, turned into pixels in init.
	 */
	private final float ELLIPSE_MAJOR_BASELINE = 160;
	private final float ELLIPSE_MINOR_BASELINE = 100;
	private final float FINGER_LENGTH_BASELINE = 100;
	private final float STROKE_WIDTH = 5;

	private Point mCanvasCenter = new Point();
	private Point mArcSize = new Point();
	private Point mArcHalfSize = new Point();
	private float mScaledMajor = ELLIPSE_MAJOR_BASELINE;
	private float mScaledMinor = ELLIPSE_MINOR_BASELINE;
	private float mScaledFingerLength = FINGER_LENGTH_BASELINE;
	private Path mFingerPath = new Path();
	private Path mAlphaPath = new Path();
	private Paint mFingerPaint = new Paint();
	private Paint mAlphaPaint = new Paint();
	/**
	 * Divisor for the canvas height: 3 under UPPER_THIRD, otherwise 1, so the reticle and mask are
	 * laid out in the top third or the whole canvas.
	 */
	private float mHeightWeight = 1;

	public FingerReticleView(Activity activity, OnyxFragment onyxFragment,
			OnyxConfiguration.LayoutPreference layoutPreference) {
		super(activity, layoutPreference);
		mOnyxFragment = onyxFragment;
		init();
	}

	/**
	 * Mirrors the path about the canvas's vertical centre line, mapping x to width minus x; the
	 * passed path itself is changed and returned. Example: with width 1080, x = -5 becomes 1085.
	 */
	private Path flipPathHorizontal(Path path, Canvas canvas) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1); // horizontal flip
		matrix.postTranslate(canvas.getWidth(), 0);

		path.transform(matrix);
		return path;
	}

	private void init() {
		this.mFingerPaint.setAntiAlias(true);
		this.mFingerPaint.setStyle(Paint.Style.STROKE);
		this.mFingerPaint.setStrokeWidth(STROKE_WIDTH);
		this.mFingerPaint.setColor(Color.WHITE);

		this.mAlphaPaint.setAntiAlias(true);
		this.mAlphaPaint.setStyle(Paint.Style.FILL);
		this.mAlphaPaint.setColor(Color.BLACK);

		// Alpha 128 out of 255 lets about half of what is underneath show through the dimmed area.
		this.mAlphaPaint.setAlpha(128);

		this.mScaledMajor = (ELLIPSE_MAJOR_BASELINE * getResources()
				.getDisplayMetrics().density);
		this.mScaledMinor = (ELLIPSE_MINOR_BASELINE * getResources()
				.getDisplayMetrics().density);
		this.mScaledFingerLength = FINGER_LENGTH_BASELINE * getResources()
				.getDisplayMetrics().density;

		// mHeightWeight is set only here, from the preference given to the constructor.
		if (getLayoutPreference() == OnyxConfiguration.LayoutPreference.UPPER_THIRD) {
			this.mHeightWeight = 3;
		}
	}

	private Path makeAlphaPath(float centerXOffset, Canvas canvas) {
		// Pushes the left, top and right edges 5 pixels past the canvas so the mask's outer edges
		// fall off-screen.
		float pathWeight = 5.0f;

		// The bottom is the canvas height divided by mHeightWeight, so under UPPER_THIRD the mask
		// stops at one third of the height; example: 1920 becomes 640.
		RectF drawableRegion = new RectF(-pathWeight, -pathWeight,
				canvas.getWidth() + pathWeight, canvas.getHeight()
						/ this.mHeightWeight);
		Path fingerCap = makeFingerSegment(centerXOffset, canvas);

		Path alphaPath = new Path();
		// The outline runs down the left edge to the active region's top and adds the fingertip
		// cap. It then goes along the bottom, right and top edges back to the start, so the fill
		// covers the drawable region around the cap.
		alphaPath.moveTo(drawableRegion.left, drawableRegion.top);
		alphaPath.lineTo(drawableRegion.left, getActiveRegion().top);
		alphaPath.addPath(fingerCap);
		alphaPath.lineTo(drawableRegion.left, drawableRegion.bottom);
		alphaPath.lineTo(drawableRegion.right, drawableRegion.bottom);
		alphaPath.lineTo(drawableRegion.right, drawableRegion.top);
		alphaPath.lineTo(drawableRegion.left, drawableRegion.top);
		alphaPath.close();

		// Mirroring is applied after the whole path is built, so the cap and the frame flip
		// together.
		return getOrientation() == Orientation.RIGHT ? flipPathHorizontal(
				alphaPath, canvas) : alphaPath;
	}

	private Path makeFingerPath(float centerXOffset, Canvas canvas) {
		Path fingerPath = makeFingerSegment(centerXOffset, canvas);

		if (getOrientation() == Orientation.RIGHT) {
			fingerPath = flipPathHorizontal(fingerPath, canvas);
		}
		// Closing joins the cap's end at (-5, bottom) back to its start at (-5, top), an edge that
		// lies just off the left side of the canvas, or off the right side after mirroring.
		fingerPath.close();

		return fingerPath;
	}

	/**
	 * Builds an open shape that runs from x = -5 along the active region's top to centerXOffset,
	 * then follows a cubic curve bulging right, then returns along the bottom. Both control points
	 * sit fingerWidth to the right, so the tip reaches centerXOffset + 0.75 × fingerWidth at
	 * mid-height. Example: density 2 gives a length of 200 and a tip 150 pixels past the centre.
	 */
	private Path makeFingerSegment(float centerXOffset, Canvas canvas) {
		float pathWeight = 5.0f;
		float top = getActiveRegion().top;
		float bottom = getActiveRegion().bottom;
		float fingerWidth = this.mScaledFingerLength;

		Path fingerPath = new Path();
		fingerPath.moveTo(-pathWeight, top);
		fingerPath.lineTo(centerXOffset, top);
		fingerPath.cubicTo(centerXOffset + fingerWidth, top, centerXOffset
				+ fingerWidth, bottom, centerXOffset, bottom);
		fingerPath.lineTo(-pathWeight, bottom);

		return fingerPath;
	}

	/**
	 * Runs on every draw and rebuilds both paths from the active region just set, so size, scale
	 * and orientation changes appear on the next draw.
	 */
	private void onFirstDrawReticle(Canvas canvas) {
		float centerOffX = mCanvasCenter.x;

		this.mAlphaPath = makeAlphaPath(centerOffX, canvas);
		this.mFingerPath = makeFingerPath(centerOffX, canvas);
	}

	@Override
	public void onAutoCaptureStateChanged(AutoCaptureState autoCaptureState) {
		switch (autoCaptureState) {
		case IDLE:
			this.mFingerPaint.setColor(Color.WHITE);
			break;
		case FOCUSING:
			this.mFingerPaint.setColor(Color.rgb(238, 154, 0));
			break;
		case FOCUSED:
			this.mFingerPaint.setColor(Color.GREEN);
			break;
		case AUTOFOCUS_FAILED:
			this.mFingerPaint.setColor(Color.RED);
			break;
		default:
			this.mFingerPaint.setColor(Color.WHITE);
			break;
		}

		getActivity().runOnUiThread(new FingerReticleInvalidateTask(this));
	}

	@Override
	public void onDrawReticle(Canvas canvas) {
		// Centre y is height / (2 × mHeightWeight): the middle of the top third under UPPER_THIRD,
		// else the middle of the canvas; example: 1920 gives 320.
		this.mCanvasCenter.set(Math.round(canvas.getWidth() / 2.0f),
				Math.round(canvas.getHeight() / (this.mHeightWeight * 2.0f)));
		this.mArcSize.x = Math
				.round((mScaledMajor * mOnyxFragment.getReticleScale()));
		this.mArcSize.y = Math
				.round((mScaledMinor * mOnyxFragment.getReticleScale()));

		this.mArcHalfSize.x = Math.round((mScaledMajor / 2)
				* mOnyxFragment.getReticleScale());
		this.mArcHalfSize.y = Math.round((mScaledMinor / 2)
				* mOnyxFragment.getReticleScale());
		RectF activeRegion = getActiveRegion();
		// The active region must be set before the paths are built, because makeFingerSegment and
		// makeAlphaPath read its top and bottom.
		activeRegion.set(mCanvasCenter.x - mArcHalfSize.x, mCanvasCenter.y
				- mArcHalfSize.y, mCanvasCenter.x + mArcHalfSize.x,
				mCanvasCenter.y + mArcHalfSize.y);
		setActiveRegion(activeRegion);

		onFirstDrawReticle(canvas);

		// The mask is drawn before the outline so the coloured stroke stays on top.
		canvas.drawPath(this.mAlphaPath, this.mAlphaPaint);
		canvas.drawPath(this.mFingerPath, this.mFingerPaint);
	}

	@Override
	public void setReticleScale(float scale) {
		// Only invalidates; onDrawReticle takes the scale from the fragment.
		getActivity().runOnUiThread(new FingerReticleRedrawTask(this));
	}
}

/**
 * Runnable that setReticleScale posts to invalidate the view on the UI thread.
 */
class FingerReticleRedrawTask implements Runnable {
	final FingerReticleView view;

	FingerReticleRedrawTask(FingerReticleView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
	}
}

/**
 * Runnable that onAutoCaptureStateChanged posts so the recoloured outline is redrawn on the UI
 * thread.
 */
class FingerReticleInvalidateTask implements Runnable {
	final FingerReticleView view;

	FingerReticleInvalidateTask(FingerReticleView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
	}
}
