/*
 * Builds the capture fragment for the Activity that runs the configured Onyx. The constructor gets
 * a fragment from the factory, attaches the configuration and installs one reticle view chosen
 * from the configuration. prepareOnyxFragment then makes the reticle visible and, unless manual
 * capture is set, hands a one-shot automatic capture to the UI thread before returning the
 * fragment.
 */
package com.talretor.onyxcamera.config;

import android.app.Activity;
import android.view.View;

import com.talretor.onyxcamera.ui.OnyxFragment;
import com.talretor.onyxcamera.ui.OnyxFragmentFactory;
import com.talretor.onyxcamera.ui.reticles.FingerReticleView;
import com.talretor.onyxcamera.ui.reticles.ManualCaptureReticleView;
import com.talretor.onyxcamera.ui.reticles.Reticle;
import com.talretor.onyxcamera.ui.reticles.ThetaFingerReticleView;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
class OnyxFragmentBuilder {
	private Activity activityForRunningConfiguredOnyx;
	private OnyxConfiguration onyxConfig;
	OnyxFragment onyxFragment;

    private boolean implicitAutoCapture = true;

	private Runnable oneShotAutoCaptureRunnable = new AutoCaptureRunnable(this);

	OnyxFragmentBuilder(OnyxConfiguration onyxConfig) {
		// The Activity must already be set on the configuration, as Onyx.create does before
		// building, because the factory and every reticle view use it.
		this.activityForRunningConfiguredOnyx = onyxConfig.getActivityForRunningConfiguredOnyx();
		this.onyxConfig = onyxConfig;
		this.onyxFragment = new OnyxFragmentFactory().getOnyxFragment(activityForRunningConfiguredOnyx);
		this.onyxFragment.setOnyxConfig(onyxConfig);

		// Selection order: an explicit angle selects the theta reticle, then the four-finger flag
		// is checked, and otherwise the default finger reticle is used with the configured
		// orientation.
		if (onyxConfig.isOverrideReticleOrientation()) {
			useThetaReticle(onyxConfig.getReticleAngle());
		} else {
			if (onyxConfig.isUseFourFingerReticle) {
				useFourFingerReticle(onyxConfig.getReticleOrientation());
			} else {
				useDefaultReticle(onyxConfig.getReticleOrientation());
			}
		}

		this.onyxFragment.setLayoutPreference(onyxConfig.getLayoutPreference());
	}

	private FingerReticleView createFingerReticleView(
			Reticle.Orientation initialReticleOrientation) {
		FingerReticleView fingerReticleView = new FingerReticleView(activityForRunningConfiguredOnyx,
                onyxFragment, onyxConfig.getLayoutPreference());
		fingerReticleView.setOrientation(initialReticleOrientation);

		return fingerReticleView;
	}

	private void useDefaultReticle(Reticle.Orientation initialReticleOrientation) {
		onyxFragment.setReticleView(createFingerReticleView(initialReticleOrientation));
	}

	private void useThetaReticle(float reticleAngle) {
		ThetaFingerReticleView thetaFingerReticleView = new ThetaFingerReticleView(
                activityForRunningConfiguredOnyx, onyxFragment, onyxConfig.getLayoutPreference());
		thetaFingerReticleView.setReticleAngle(reticleAngle);

		onyxFragment.setReticleView(thetaFingerReticleView);
		onyxFragment.setLayoutPreference(onyxConfig.getLayoutPreference());
	}

	private void useFourFingerReticle(Reticle.Orientation orientation) {
		onyxFragment.setReticleView(new ManualCaptureReticleView(activityForRunningConfiguredOnyx,
                onyxFragment, onyxConfig.getLayoutPreference()));
	}

	public OnyxFragment prepareOnyxFragment() {

		onyxFragment.setReticleVisibility(View.VISIBLE);

		onyxFragment.setOnyxConfig(onyxConfig);

		// runOnUiThread runs the capture at once if it is called on the UI thread, and queues it
		// otherwise. Either way, automatic capture starts as part of Onyx.create, before the
		// layout runnable has added the fragment.
		if (!onyxConfig.isManualCapture()) {
			activityForRunningConfiguredOnyx.runOnUiThread(oneShotAutoCaptureRunnable);
		}

		return onyxFragment;
	}

}
