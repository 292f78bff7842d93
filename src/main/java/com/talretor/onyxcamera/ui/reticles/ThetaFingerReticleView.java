/*
 * Draws the fingertip outline and half-transparent mask at the canvas middle plus adjustable x and
 * y offsets. Once an angle has been set, it draws them rotated about that centre. Each
 * onDrawReticle recomputes the active region from density, the fragment's reticle scale and the
 * offsets, then rebuilds both paths. It rotates the canvas only after that, then draws. The mask
 * frame and the finger shank reach far past the canvas edges. State, scale and angle changes
 * redraw by posting an invalidate to the UI thread.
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
 * A finger reticle view that can be offset from the canvas center and rotated.
 */
@Keep
public class ThetaFingerReticleView extends ReticleView {
	private OnyxFragment mOnyxFragment;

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
	 * Degrees passed to canvas.rotate; the value only takes effect after setReticleAngle, which
	 * also replaces it and sets mReticleRotated.
	 */
	private float mReticleAngle = -60f;
	private boolean mReticleRotated = false;
	/**
	 * Pixel offsets added to the canvas centre; the layout preference plays no part in placement
	 * here.
	 */
	private float mCenterXoffset = 0;
	private float mCenterYoffset = 0;

	public ThetaFingerReticleView(Activity activity, OnyxFragment onyxFragment,
			OnyxConfiguration.LayoutPreference layoutPreference) {
		super(activity, layoutPreference);
		mOnyxFragment = onyxFragment;
		init();
	}

	/**
	 * Mirrors the path about the canvas centre line, mapping x to width minus x, and changes the
	 * passed path in place.
	 */
	private Path flipPathHorizontal(Path path, Canvas canvas) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1); // horizontal flip
		matrix.postTranslate(canvas.getWidth(), 0);

		path.transform(matrix);
		return path;
	}

	private float getReticleAngle() {
		return mReticleAngle;
	}

	private void init() {
		this.mFingerPaint.setAntiAlias(true);
		this.mFingerPaint.setStyle(Paint.Style.STROKE);
		this.mFingerPaint.setStrokeWidth(STROKE_WIDTH);
		this.mFingerPaint.setColor(Color.WHITE);

		this.mAlphaPaint.setAntiAlias(true);
		this.mAlphaPaint.setStyle(Paint.Style.FILL);
		this.mAlphaPaint.setColor(Color.BLACK);

		this.mAlphaPaint.setAlpha(128);

		this.mScaledMajor = (ELLIPSE_MAJOR_BASELINE * getResources()
				.getDisplayMetrics().density);
		this.mScaledMinor = (ELLIPSE_MINOR_BASELINE * getResources()
				.getDisplayMetrics().density);
		// Goes through the public setter, which other code can call later to replace this
		// density-scaled length.
		this.setScaledFingerLength(FINGER_LENGTH_BASELINE * getResources()
				.getDisplayMetrics().density);
	}

	private boolean isReticleRotated() {
		return mReticleRotated;
	}

	private Path makeAlphaPath(float centerXOffset, Canvas canvas) {
		// Example: on a 1080 by 1920 canvas maxSide is 1920, so pathWeight is 384 and
		// drawingExtent is 2304. That gives a square from (-384, -384) to (2304, 2304), reaching
		// at least 384 pixels past every canvas edge.
		float imageBleed = 0.2f;
		float maxSide = Math.max(canvas.getWidth(), canvas.getHeight());
		float pathWeight = imageBleed * maxSide;

		// Square region reaching past the canvas on every side
		float drawingExtent = maxSide * 1.2f;

		RectF drawableRegion = new RectF(-pathWeight, -pathWeight,
				drawingExtent, drawingExtent);
		Path fingerCap = makeFingerSegment(centerXOffset, canvas);

		Path alphaPath = new Path();
		alphaPath.moveTo(drawableRegion.left, drawableRegion.top);
		// The outline goes down the left edge to the cap, around the cap, then along the bottom,
		// right and top edges back to the start.
		alphaPath.lineTo(drawableRegion.left, getActiveRegion().top);
		alphaPath.addPath(fingerCap);
		alphaPath.lineTo(drawableRegion.left, drawableRegion.bottom);
		alphaPath.lineTo(drawableRegion.right, drawableRegion.bottom);
		alphaPath.lineTo(drawableRegion.right, drawableRegion.top);
		alphaPath.lineTo(drawableRegion.left, drawableRegion.top);
		alphaPath.close();

		// Example: with width 1080, the left edge -384 becomes 1464 and the right edge 2304
		// becomes -1224, so the mirrored square still passes both sides.
		return getOrientation() == Orientation.RIGHT ? flipPathHorizontal(
				alphaPath, canvas) : alphaPath;
	}

	private Path makeFingerPath(float centerXOffset, Canvas canvas) {
		Path fingerPath = makeFingerSegment(centerXOffset, canvas);

		if (getOrientation() == Orientation.RIGHT) {
			fingerPath = flipPathHorizontal(fingerPath, canvas);
		}
		// Closing adds the shank's back edge at x = -(height + 50), far off the canvas, or past
		// the right side once mirrored.
		fingerPath.close();

		return fingerPath;
	}

	private Path makeFingerSegment(float centerXOffset, Canvas canvas) {
		// The shank starts canvas height + 50 pixels left of the origin; example: height 1920
		// gives x = -1970, so the finger's straight edges run well beyond the canvas.
		float yOffset = 50.0f;
		float imageBleed = canvas.getHeight() + yOffset;

		float pathWeight = imageBleed;
		float top = getActiveRegion().top;
		float bottom = getActiveRegion().bottom;
		// Read through the getter so a length given to setScaledFingerLength is used on the next
		// draw.
		float fingerWidth = this.getScaledFingerLength();

		Path fingerPath = new Path();
		fingerPath.moveTo(-pathWeight, top);
		fingerPath.lineTo(centerXOffset, top);
		fingerPath.cubicTo(centerXOffset + fingerWidth, top, centerXOffset
				+ fingerWidth, bottom, centerXOffset, bottom);
		fingerPath.lineTo(-pathWeight, bottom);

		return fingerPath;
	}

	/**
	 * Rebuilt on every draw from the freshly set active region and centre x.
	 */
	private void onFirstDrawReticle(Canvas canvas) {
		float centerOffX = mCanvasCenter.x;

		this.mAlphaPath = makeAlphaPath(centerOffX, canvas);
		this.mFingerPath = makeFingerPath(centerOffX, canvas);
	}

	private void setReticleRotated(boolean reticleRotated) {
		this.mReticleRotated = reticleRotated;
	}

	public float getCenterXoffset() {
		return mCenterXoffset;
	}

	public float getCenterYoffset() {
		return mCenterYoffset;
	}

	public float getScaledFingerLength() {
		return mScaledFingerLength;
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

		getActivity().runOnUiThread(new ThetaFingerInvalidateTask(this));
	}

	@Override
	public void onDrawReticle(Canvas canvas) {
		// Example: a 1080 by 1920 canvas with offsets (100, -200) gives centre (640, 760).
		this.mCanvasCenter.set(Math.round((canvas.getWidth() / 2.0f)
				+ this.getCenterXoffset()), Math.round((canvas.getHeight() / 2.0f) + this.getCenterYoffset()));
		this.mArcSize.x = Math
				.round((mScaledMajor * mOnyxFragment.getReticleScale()));
		this.mArcSize.y = Math
				.round((mScaledMinor * mOnyxFragment.getReticleScale()));

		this.mArcHalfSize.x = Math.round((mScaledMajor / 2)
				* mOnyxFragment.getReticleScale());
		this.mArcHalfSize.y = Math.round((mScaledMinor / 2)
				* mOnyxFragment.getReticleScale());
		// Set before the paths are built, since the segment reads its top and bottom; the region
		// stays the unrotated rectangle even when the canvas is rotated.
		RectF activeRegion = getActiveRegion();
		activeRegion.set(mCanvasCenter.x - mArcHalfSize.x, mCanvasCenter.y
				- mArcHalfSize.y, mCanvasCenter.x + mArcHalfSize.x,
				mCanvasCenter.y + mArcHalfSize.y);
		setActiveRegion(activeRegion);

		onFirstDrawReticle(canvas);
		
		// Rotation comes after the paths are built in unrotated coordinates, so the mask and the
		// outline turn together about the reticle centre.
		if (isReticleRotated()) {
			canvas.rotate(getReticleAngle(), mCanvasCenter.x,
					  mCanvasCenter.y);
		}
	
		// The mask is drawn first and the outline on top.
		canvas.drawPath(this.mAlphaPath, this.mAlphaPaint);
		canvas.drawPath(this.mFingerPath, this.mFingerPaint);
	}

	/**
	 * Offsets take effect at the next draw; this setter does not request one.
	 */
	public void setCenterXoffset(float mCenterXoffset) {
		this.mCenterXoffset = mCenterXoffset;
	}

	public void setCenterYoffset(float mCenterYoffset) {
		this.mCenterYoffset = mCenterYoffset;
	}

	/**
	 * Any call turns rotation on, and the posted redraw makes the new angle show.
	 */
	public void setReticleAngle(float reticleAngle) {
		this.mReticleAngle = reticleAngle;
		this.setReticleRotated(true);
		getActivity().runOnUiThread(new ThetaFingerRefreshTask(this));
	}

	@Override
	public void setReticleScale(float scale) {
		// Only invalidates; the scale itself is read from the fragment when drawing.
		getActivity().runOnUiThread(new ThetaFingerRedrawTask(this));
	}

	public void setScaledFingerLength(float scaledFingerLength) {
		this.mScaledFingerLength = scaledFingerLength;
	}
}

/**
 * Runnable that setReticleAngle posts to invalidate the view on the UI thread.
 */
class ThetaFingerRefreshTask implements Runnable {
	final ThetaFingerReticleView view;

	ThetaFingerRefreshTask(ThetaFingerReticleView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
	}
}

/**
 * Runnable that setReticleScale posts to invalidate the view on the UI thread.
 */
class ThetaFingerRedrawTask implements Runnable {
	final ThetaFingerReticleView view;

	ThetaFingerRedrawTask(ThetaFingerReticleView view) {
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
class ThetaFingerInvalidateTask implements Runnable {
	final ThetaFingerReticleView view;

	ThetaFingerInvalidateTask(ThetaFingerReticleView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
	}
}
