/*
 * Collects the deceased person's details from the form and one fingerprint bitmap, which comes
 * from either the USB reader's listener callbacks or the Onyx camera callbacks. Both capture paths
 * end in showFingerprint, so Send always uses the latest print. Sending checks the name fields,
 * the print and the network, in that order. It then builds a SOAP envelope holding the print as
 * Base64 PNG and runs call() on an AsyncTask. The envelope field is shared: sendFingerprint,
 * executeAsyncRatingDisplayTask and saveAppRating each set it before their background task calls
 * call(), which reads it. On success the finger location goes into the "crescent" preferences,
 * which onCreate reads back.
 */
package com.evtavia.crescentfingerprintapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.crescentfingerprintapp.utils.Constant;
import com.evtavia.crescentfingerprintapp.utils.Helper;
import com.evtavia.crescentfingerprintapp.view.RatingDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.talretor.onyxcamera.config.Onyx;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxConfigurationBuilder;
import com.talretor.onyxcamera.config.OnyxError;
import com.talretor.onyxcamera.config.OnyxResult;
import com.welsaza.SICIFMID.SICIFMID;
import com.welsaza.SICIFMID.SICIFMIDListener;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * Takes the deceased person's details and a fingerprint, from the USB reader or the camera, and
 * sends them to the service; then offers the rating prompt.
 */
public class FingerPrintActivity extends Activity implements SICIFMIDListener {

	/**
	 * The form fields. sendFingerprint reads their text again at each send, so edits made after
	 * capture are included.
	 */
	private EditText lastName, firstName, middleInitial, dob, dod, po, type, side,
			fingerType, deceasedFingerType, salesPerson;
	private ImageView imgFingerprint;
	private IndicatorView indicator;
	private TextView txtReaderStatus;
	/**
	 * Shared helper; onCreate calls helper.init(this) before any other use in this activity.
	 */
	private Helper helper = Helper.getInstance();
	/**
	 * The reader is connected in onStart and closed in onStop. Its answers arrive through the
	 * SICIFMIDListener methods below, which setListener(this) registers.
	 */
	private SICIFMID reader = new SICIFMID();
	private ProgressDialog barProgressDialog;
	/**
	 * Written on the UI thread just before each AsyncTask starts, and read by call() on the
	 * background thread.
	 */
	private SoapSerializationEnvelope envelope;
	/** The print to send and how it was taken ("reader" or "camera"). */
	private Bitmap fingerprint;
	/**
	 * Sent with the print so the service knows its source; set together with fingerprint in
	 * showFingerprint.
	 */
	private String saveMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger_print);
		helper.init(this);

		lastName = (EditText) findViewById(R.id.lastName);
		firstName = (EditText) findViewById(R.id.firstName);
		middleInitial = (EditText) findViewById(R.id.middleInitial);
		dob = (EditText) findViewById(R.id.dob);
		dod = (EditText) findViewById(R.id.dod);
		po = (EditText) findViewById(R.id.po);
		type = (EditText) findViewById(R.id.type);
		side = (EditText) findViewById(R.id.side);
		fingerType = (EditText) findViewById(R.id.fingerType);
		deceasedFingerType = (EditText) findViewById(R.id.deceasedFingerType);
		salesPerson = (EditText) findViewById(R.id.salesPerson);
		imgFingerprint = (ImageView) findViewById(R.id.imgFingerprint);
		indicator = (IndicatorView) findViewById(R.id.indicator);
		txtReaderStatus = (TextView) findViewById(R.id.txtReaderStatus);

		// The finger taken last time and the registered contact are offered again.
		deceasedFingerType.setText(getSharedPreferences("crescent", MODE_PRIVATE)
				.getString(Constant.FINGER_LOCATION_KEY, ""));
		// optString(0) yields an empty string when the array has no first value, so the field is
		// then left blank.
		JSONArray userInfo = helper.getUserInfo();
		if (userInfo != null) {
			salesPerson.setText(userInfo.optString(0));
		}

		findViewById(R.id.btnReader).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A capture starts only with a connected reader. The image then arrives in two
				// steps: ifmidDidGetImageSize starts the download, and ifmidDidGetImage delivers
				// the bitmap.
				if (reader.isConnected()) {
					indicator.showBlinkingGreenLight();
					reader.startAquireImage();
				} else {
					helper.showErrorAlert(FingerPrintActivity.this, "Error",
							"Please connect the fingerprint reader.").show();
				}
			}
		});
		findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCameraCapture();
			}
		});
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending stops here when the first and last name do not pass the helper's check.
				if (!helper.validateUserData(firstName, lastName)) {
					return;
				}
				// The print is checked before the network, so a missing print is reported even
				// when offline.
				if (fingerprint == null) {
					helper.showErrorAlert(FingerPrintActivity.this, "Error",
							"Please take a fingerprint first.").show();
				} else if (helper.isNetworkAvailable(FingerPrintActivity.this)) {
					sendFingerprint();
				} else {
					helper.showErrorAlert(FingerPrintActivity.this, "Error",
							"No Internet Connection.Please try again later.").show();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// The listener is registered right after connect. When the reader is already connected at
		// this point, ifmidDidConnect is called directly so the light and status text match it.
		reader.connect(this, getIntent());
		reader.setListener(this);
		if (reader.isConnected()) {
			ifmidDidConnect();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with connect in onStart, so the reader is released whenever the activity is no
		// longer visible.
		reader.close(this);
		indicator.cleanup();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Replaces any earlier print and its mode, so only the last capture from either source is
	 * sent.
	 */
	private void showFingerprint(Bitmap bitmap, String mode) {
		fingerprint = bitmap;
		saveMode = mode;
		imgFingerprint.setImageBitmap(bitmap);
	}

	/** Takes away the capture screen that Onyx.create laid over this one, once it has answered. */
	private void closeCamera() {
		Fragment capture = getFragmentManager().findFragmentByTag("onyxFragment");
		if (capture != null) {
			// commitAllowingStateLoss lets the removal go through even when the activity's state
			// has already been saved, as can happen when the camera answers late.
			getFragmentManager().beginTransaction().remove(capture).commitAllowingStateLoss();
		}
	}

	private void startCameraCapture() {
		// The error callback is kept in a variable and passed to setErrorCallback. It closes the
		// capture screen before showing the message, just as the success path does.
		final OnyxConfiguration.ErrorCallback errorCallback = new OnyxConfiguration.ErrorCallback() {
			@Override
			public void onError(final OnyxError onyxError) {
				// Onyx callbacks are moved to the UI thread because they touch the fragment
				// manager, dialogs and views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeCamera();
						helper.showErrorAlert(FingerPrintActivity.this, "Error",
								onyxError.errorMessage).show();
					}
				});
			}
		};
		// The configuration works in stages. onConfigured receives the Onyx instance, creates its
		// screen on this activity and starts capture. Success or error then closes that screen.
		// setReturnRawImage(true) is needed because the success path reads
		// getRawFingerprintImages.
		new OnyxConfigurationBuilder()
				.setActivity(this)
				.setLicenseKey(getString(R.string.onyx_license_key))
				.setReturnRawImage(true)
				.setSuccessCallback(new OnyxConfiguration.SuccessCallback() {
					@Override
					public void onSuccess(final OnyxResult onyxResult) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeCamera();
								// With an empty list, the camera screen still closes but nothing
								// is stored, and any earlier print stays in place.
								if (!onyxResult.getRawFingerprintImages().isEmpty()) {
									showFingerprint(onyxResult.getRawFingerprintImages().get(0), "camera");
								}
							}
						});
					}
				})
				.setErrorCallback(errorCallback)
				.setOnyxCallback(new OnyxConfiguration.OnyxCallback() {
					@Override
					public void onConfigured(final Onyx onyx) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onyx.create(FingerPrintActivity.this);
								onyx.capture();
							}
						});
					}
				})
				.buildOnyxConfiguration();
	}

	private void sendFingerprint() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output.
		fingerprint.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The same method name is passed into the envelope and appended to SOAP_ACTION below, so
		// the two always match.
		final String methodName = helper.getCBValue() ? Constant.SaveAndSendEmailToCrescentAndFH
				: Constant.SaveAndSendEmailtoFuneralHome;
		try {
			// Any failure while building the envelope stops the send before any network work and
			// shows a generic error.
			envelope = helper.getSoapSerializationEnvelopeByDeceasedPersonInformation(
					lastName.getText().toString(), firstName.getText().toString(),
					middleInitial.getText().toString(), dob.getText().toString(),
					dod.getText().toString(), po.getText().toString(),
					type.getText().toString(), side.getText().toString(),
					fingerType.getText().toString(), salesPerson.getText().toString(),
					Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
					methodName, saveMode, deceasedFingerType.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			helper.showErrorAlert(this, "Error",
					"Error occured while processing. Please try again later.").show();
			return;
		}
		// The progress dialog opens in onPreExecute and closes in onPostExecute. Both run on the
		// UI thread, while only call() runs in the background.
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				barProgressDialog = helper.getProgressBar(FingerPrintActivity.this,
						"Please Wait", "We are currently sending the fingerprint.");
				barProgressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				return call(Constant.SOAP_ACTION + methodName);
			}

			@Override
			protected void onPostExecute(String result) {
				barProgressDialog.dismiss();
				// Only the text "true", in any case, counts as success. An "ERROR ..." string from
				// call() or any other answer shows the error alert.
				if ("true".equalsIgnoreCase(result)) {
					helper.savePrintCount();
					// Saving the finger location here means the next onCreate fills it in again.
					// It is saved only after a successful send.
					getSharedPreferences("crescent", MODE_PRIVATE).edit()
							.putString(Constant.FINGER_LOCATION_KEY, deceasedFingerType.getText().toString())
							.commit();
					helper.showSuccessAlert(FingerPrintActivity.this, "Success",
							"The fingerprint was sent. Prints sent from this device: "
									+ helper.readPrintCount()).show();
				} else {
					helper.showErrorAlert(FingerPrintActivity.this, "Error",
							"Error occured while sending the fingerprint. Please try again later.").show();
				}
			}
		}.execute();
	}

	/**
	 * Calls the service with the current envelope and returns the simple result, or "ERROR ...".
	 */
	private String call(String soapAction) {
		// 90000 ms is a 90-second timeout for the request.
		AndroidHttpTransport httpTransport = new AndroidHttpTransport(Constant.URL, 90000);
		try {
			httpTransport.call(soapAction, envelope);
			// A response that is not a SoapPrimitive raises ClassCastException. The catch below
			// turns that into an "ERROR ..." string.
			return ((SoapPrimitive) envelope.getResponse()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// call() never throws. Callers simply compare the returned text with "true".
			return "ERROR " + e.toString();
		}
	}

	/**
	 * Asks the service whether to show the rating prompt; the choice made there is saved with
	 * SaveAppRating, and "rate it" opens the store page.
	 */
	public void executeAsyncRatingDisplayTask() {
		try {
			// Replaces the envelope left by any earlier call, which is why call() must run after
			// this assignment.
			envelope = helper.getSoapEnvelopeToDisplayReatingDialog(Constant.RequestRating);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return call(Constant.SOAP_ACTION + Constant.RequestRating);
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog appears only on a "true" answer. An error string or a network failure
				// shows nothing.
				if ("true".equalsIgnoreCase(result)) {
					RatingDialog ratingDialog = new RatingDialog(FingerPrintActivity.this);
					ratingDialog.setListener(new RatingDialog.ICustomDialog() {
						@Override
						public void onDismiss(int status) {
							// The status the dialog reports on dismiss is what gets saved.
							saveAppRating(status);
						}
					});
					ratingDialog.show();
				}
			}
		}.execute();
	}

	/**
	 * The save runs in the background and its answer is not read. For status 2, launchRatingFlow
	 * starts at once, without waiting for the save to finish.
	 */
	private void saveAppRating(final int status) {
		try {
			envelope = helper.saveSoapSerializationEnvelopeForAppRatingInfo(status, Constant.SaveAppRating);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return call(Constant.SOAP_ACTION + Constant.SaveAppRating);
			}
		}.execute();
		if (status == 2) {
			helper.launchRatingFlow(this);
		}
	}

	// SICIFMIDListener: the reader's answers, shown on the UI thread.

	@Override
	public void ifmidDidConnect() {
		// Reader callbacks are moved to the UI thread because they change the indicator and text
		// views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				indicator.showGreenLight();
				txtReaderStatus.setText(R.string.reader_connected);
			}
		});
	}

	@Override
	public void ifmidDidDisconnect() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				indicator.showGrayLight();
				txtReaderStatus.setText(R.string.reader_not_connected);
			}
		});
	}

	@Override
	public void ifmidDidGetImageSize(int _imageSize) {
		// Once the size is known, the download is started, and the image then comes through
		// ifmidDidGetImage.
		reader.startDownloadAquiredImage();
	}

	@Override
	public void ifmidDidGetImage(final Bitmap bm) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				indicator.showGreenLight();
				// The green light replaces the blinking light that the reader button started.
				showFingerprint(bm, "reader");
			}
		});
	}

	@Override
	public void ifmidDidGetDeviceError(final String _error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The device's error text replaces the connection status until the next connect or
				// disconnect.
				indicator.showRedLight();
				txtReaderStatus.setText(_error);
			}
		});
	}

	/**
	 * These callbacks must exist for SICIFMIDListener. The battery, progress, checksum, template
	 * and barcode answers are not used here.
	 */
	@Override
	public void ifmidDidGetBatteryLevel(int _batteryLevel) {}

	@Override
	public void ifmidDidGetImageProgress(float progress) {}

	@Override
	public void ifmidDidGetCheckSum(byte[] checksum) {}

	@Override
	public void ifmidDidGetTemplateSize(int _tSize) {}

	@Override
	public void ifmidDidGetTemplate(byte[] _tData) {}

	@Override
	public void ifmidDidGetBarcodeSize(int _bSize) {}

	@Override
	public void ifmidDidGetBarcode(byte[] _bData) {}

	@Override
	public void ifmidDidGetBarcodeCheckSum(byte[] checksum) {}
}
