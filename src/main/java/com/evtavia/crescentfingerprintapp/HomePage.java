/*
 * The start screen sends the user on from here. On Next it checks camera and storage permissions
 * on API 23 and up, then network, then asks a SOAP service whether this device's Android ID is
 * already known. initProcess stores that ID in the static Constant.DeviceId. The request envelope
 * is built on the UI thread and then sent to Constant.URL by a background task. A "true" reply
 * opens FingerPrintActivity, "false" opens MainActivity, and anything else shows a toast. Helper
 * must be initialised with this activity in onCreate before any click handler uses it.
 */
package com.evtavia.crescentfingerprintapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evtavia.crescentfingerprintapp.utils.Constant;
import com.evtavia.crescentfingerprintapp.utils.Helper;
import com.google.analytics.tracking.android.EasyTracker;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class HomePage extends Activity implements View.OnClickListener {
	private TextView textView, txvFeedback;
	private Helper helper;
	/**
	 * The action goes to httpTransport.call, and the method name goes to the Helper envelope
	 * builder in isDeviceIdExisting.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/IsDeviceIdExisting";
	private static final String METHOD_NAME = "IsDeviceIdExisting";
	private ProgressDialog barProgressDialog;
	/**
	 * Assigned on the UI thread before the task starts and read by doInBackground;
	 * checkIfDeviceIdIsExisting also writes into it, so it must be non-null by then.
	 */
	private SoapSerializationEnvelope envelope;
	private static String TAG = "Crescent Application";

	/**
	 * onRequestPermissionsResult matches this code to recognise its own request.
	 */
	private final int PERMISSION_REQUEST_CODE = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_first);
		helper = Helper.getInstance();
		// Must run before initProcess and before any click, since every handler below calls
		// helper.
		helper.init(this);
		initProcess();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnNext:
			// Runtime permissions exist only from API 23; below that, install-time grants apply
			// and the check is skipped.
			if(Build.VERSION.SDK_INT >= 23) {
				if(checkPermission(this)){
						if (helper.isNetworkAvailable(HomePage.this)) {
							isDeviceIdExisting();
						} else {
							helper
									.showErrorAlert(
											HomePage.this,
											"Error",
											"No Internet Connection.Please try again later.")
									.show();
						}
					} else {
						// The flow resumes in onRequestPermissionsResult once the user answers the
						// system dialog.
						showPermissionDialog();
					}
			} else { // else explicitly call is device existing to check if the network is available and if the device id is existing.
				if (helper.isNetworkAvailable(HomePage.this)) {
					isDeviceIdExisting();
				} else {
					helper
							.showErrorAlert(
									HomePage.this,
									"Error",
									"No Internet Connection.Please try again later.")
							.show();
				}
			}
			break;

		case R.id.btnPrivacyPolicy:
			intent = new Intent(this, PrivacyPolicyPage.class);
			startActivity(intent);
			break;

		case R.id.btnFAQ:
			intent = new Intent(this, FAQPage.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * True only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted; it is static, so it works
	 * with any Context.
	 */
	public static boolean checkPermission(Context context) {
		int result = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
		int externalStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED && externalStoragePermission == PackageManager.PERMISSION_GRANTED;
	}

	private void showPermissionDialog() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// grantResults[0] is WRITE_EXTERNAL_STORAGE, given the order in the request array;
				// checkPermission then re-checks both, so nothing proceeds unless the camera is
				// granted too. An empty result, as on a cancelled dialog, does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(checkPermission(this)) {
						if (helper.isNetworkAvailable(HomePage.this)) {
							isDeviceIdExisting();
						} else {
							helper.showErrorAlert(HomePage.this, "Error", "No Internet Connection.Please try again later.").show();
						}
					}
				}
				break;
		}
	}

	private void initProcess() {
		txvFeedback = (TextView) findViewById(R.id.txvFeedback);
		// Kept in a static shared field, so later request builders can read the ID without this
		// activity.
		Constant.DeviceId = android.provider.Settings.Secure.getString(
				this.getContentResolver(), Settings.Secure.ANDROID_ID);
		findViewById(R.id.btnFAQ).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnPrivacyPolicy).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop bracket the visible period for analytics.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Builds the envelope, then runs the call off the UI thread with a progress dialog, and routes
	 * on the reply text in onPostExecute.
	 */
	private void isDeviceIdExisting() {
		Log.d("Android", "Android ID : " + Constant.DeviceId);
		try {
			envelope = helper.getSoapSerializationEnvelopeByTheDeviceId(METHOD_NAME);

			AsyncTask<String, Void, String> deviceIdCheckingTask = new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					barProgressDialog = helper.getProgressBar(
							HomePage.this,
							"Please Wait",
							"Loading...");
					barProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String response = "";
					// The timeout is 90000 ms, which is 90 seconds.
					AndroidHttpTransport httpTransport = new AndroidHttpTransport(
							Constant.URL, 90000);
					try {
						httpTransport.call(SOAP_ACTION, envelope);
						// Any failure, including a non-primitive reply that fails this cast,
						// becomes an "ERROR ..." string that onPostExecute treats as neither true
						// nor false.
						SoapPrimitive resultString = (SoapPrimitive) envelope
								.getResponse(); // resultString
												// contains
												// data received
												// from web
												// service
						response = resultString.toString();
					} catch (Exception e) {
						e.printStackTrace();
						response = "ERROR " + e.toString();
					}
					return response;
				}

				@Override
				protected void onPostExecute(String result) {
					log("result: " + result);
					// The dialog is dismissed before navigating, so it does not outlive this
					// screen.
					if (barProgressDialog != null
							&& barProgressDialog.isShowing()) {
						barProgressDialog.dismiss();
					}
					// The match ignores case, so "True" and "TRUE" also count. Here "false" means
					// the device is unknown and goes to the registration form.
					if ("false".equalsIgnoreCase(result)) {
						Intent newFunerealIntent = new Intent(
								HomePage.this, MainActivity.class);
						startActivity(newFunerealIntent);
					} else if ("true".equalsIgnoreCase(result)) {
						Intent nextFingerPrintIntent = new Intent(
								HomePage.this,
										FingerPrintActivity.class);
						startActivity(nextFingerPrintIntent);
					} else {
						Toast.makeText(getApplicationContext(),
								"Error Processing. Please try again later!",
								Toast.LENGTH_LONG).show();
					}
				}
			};
			// No parameters are passed; doInBackground ignores its params.
			deviceIdCheckingTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			helper
					.showErrorAlert(
							HomePage.this,
							"Error",
							"Error occured while processing. Please try again later.")
					.show();
		}

	}

	private void log(String string) {
		Log.i("HomePage-DEV", string);
	}

	/*
	 * Builds the "IsDeviceIdExisting" request carrying this device's id and
	 * sets it on the envelope; always returns true.
	 */
	public boolean checkIfDeviceIdIsExisting() throws IOException,
			XmlPullParserException {
		SoapObject Request;
		final String NAMESPACE = "http://tempuri.org/";
		final String METHOD_NAME = "IsDeviceIdExisting";
		Request = new SoapObject(NAMESPACE, METHOD_NAME);
		PropertyInfo deviceIdMethodProperty = new PropertyInfo();
		// "deviceId" is the parameter name under which the service receives the ID.
		deviceIdMethodProperty.setName("deviceId");
		deviceIdMethodProperty.setValue(Constant.DeviceId);
		deviceIdMethodProperty.setType(String.class);
		Request.addProperty(deviceIdMethodProperty);
		Log.d("Android", "Android ID : " + Constant.DeviceId);
		// This replaces the outgoing request on the shared envelope, which must already exist.
		envelope.setOutputSoapObject(Request);
		boolean isDeviceIdExisting = true;

		return isDeviceIdExisting;
	}

}
