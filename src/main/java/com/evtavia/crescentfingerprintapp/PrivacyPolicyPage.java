/*
 * Shows the privacy policy screen. After the layout is set, process fills the header, subtitle and
 * description TextViews from string resources, and onStart and onStop report the screen's visible
 * period to EasyTracker.
 */
package com.evtavia.crescentfingerprintapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class PrivacyPolicyPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy_info);
		process();
	}
	
	/**
	 * This must run after setContentView, because findViewById finds these views only once the
	 * layout is inflated.
	 */
	private void process() {
		((TextView) findViewById(R.id.txtHeader)).setText(getResources().getString(R.string.privacy_policy_header));
		((TextView) findViewById(R.id.txtSubTitle)).setText(getResources().getString(R.string.privacy_policy_sub_header));
		((TextView) findViewById(R.id.txtDescription)).setText(getResources().getString(R.string.privacy_policy_description));
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
