/*
 * Builds a reticle from an inflated layout and updates it from finger detections. The constructor
 * inflates the layout as this view's own children. When the fragment's configuration enables
 * manual capture, it shows the tap prompt and hands touches on the layout root to a listener that
 * starts a capture through the fragment. Each detection recolors the togetherness bar, picks a
 * depth image, mirrors the view by side label and then reaches the parent class.
 */
package com.talretor.onyxcamera.ui.reticles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretor.onyxcamera.R;
import com.talretor.onyxcamera.capture.FingerDetection;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.ui.OnyxFragment;

// Reticle showing finger spacing and depth hints. With manual capture enabled, tapping the screen starts a capture.
public class ManualCaptureReticleView extends ReticleView {
    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which the
     * findViewById lookups here and in onFingerDetected depend on.
     */
    public ManualCaptureReticleView(final Activity activity, final OnyxFragment onyxFragment, final OnyxConfiguration.LayoutPreference layoutPreference) {
        super(activity, layoutPreference);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mitt_layout, this, true);

        if (onyxFragment.getOnyxConfig().isManualCapture()) {
            TextView tapScreenToCapture = (TextView) findViewById(R.id.tapScreenToCapture);
            tapScreenToCapture.setVisibility(VISIBLE);

            View view = findViewById(R.id.mittLayout);
            view.setOnTouchListener(new ManualCaptureTouchListener(this, onyxFragment));
        }
    }

    /**
     * Left empty, like the auto-capture and draw hooks below, so scale changes and auto-capture
     * states leave this reticle as the layout shows it.
     */
    @Override
    public void setReticleScale(final float scale) {

    }

    @Override
    public void onAutoCaptureStateChanged(Reticle.AutoCaptureState autoCaptureState) {
    }

    @Override
    public void onFingerDetected(FingerDetection fingerDetection) {
        ImageView togethernessBar = (ImageView) findViewById(R.id.togetherness_bar);
        GradientDrawable gradientDrawable = ((GradientDrawable) togethernessBar.getDrawable());
        // Dim gray with alpha 63 of 255 fills the unlit parts of the bar.
        int gray = Color.argb(63, 61, 61, 61);
        // Only the label "apart" lights the green end; every other label lights the red start.
        if (fingerDetection.getResult().getTogetherLabel().equals("apart")) {
            gradientDrawable.setColors(new int[]{gray, gray, Color.GREEN});
        } else {
            gradientDrawable.setColors(new int[]{Color.RED, gray, gray});
        }
        togethernessBar.setImageDrawable(gradientDrawable);

        ImageView depthIndicatorImage = (ImageView) findViewById(R.id.depth_indicator);
        // Depth labels other than the three known ones hide the indicator rather than leave the
        // previous image showing.
        if (fingerDetection.getResult().getDepthLabel().equals("too far")) {
            depthIndicatorImage.setImageResource(R.drawable.too_far);
            depthIndicatorImage.setVisibility(VISIBLE);
        } else if (fingerDetection.getResult().getDepthLabel().equals("capture")) {
            depthIndicatorImage.setImageResource(R.drawable.capture);
            depthIndicatorImage.setVisibility(VISIBLE);
        } else if (fingerDetection.getResult().getDepthLabel().equals("too close")) {
            depthIndicatorImage.setImageResource(R.drawable.too_close);
            depthIndicatorImage.setVisibility(VISIBLE);
        } else {
            depthIndicatorImage.setVisibility(INVISIBLE);
        }

        // With one finger or none, the previous mirroring stays. Otherwise "left" restores normal
        // scale, and any other side label mirrors both the whole reticle and the depth indicator.
        if (fingerDetection.getFingers().size() > 1) {
            String side = fingerDetection.getResult().getSideLabel();
            if (side.equals("left")) {
                setScaleX(1);
                depthIndicatorImage.setScaleX(1);
            } else {
                setScaleX(-1);
                depthIndicatorImage.setScaleX(-1);
            }
        }

        super.onFingerDetected(fingerDetection);
    }

    @Override
    public void onDrawReticle(Canvas canvas) {
    }
}
