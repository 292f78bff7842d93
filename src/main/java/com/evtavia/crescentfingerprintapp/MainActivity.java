/*
 * A registration form for a funeral home. On creation it fetches a state list through a SOAP
 * GetStates call in the background and fills the spinner with the names. Next validates the fields
 * through Helper, stores contact and email, checks network and sends SaveFuneralHomeInformation.
 * On a true reply it saves the checkbox value and opens FingerPrintActivity; otherwise it shows an
 * error alert. Both calls reuse the envelope and barProgressDialog fields, each reassigned on the
 * UI thread just before its task executes.
 */
package com.evtavia.crescentfingerprintapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.evtavia.crescentfingerprintapp.utils.Constant;
import com.evtavia.crescentfingerprintapp.utils.Helper;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity {

	private EditText funeralhomename, address, city, zip, contact, phone, email;
	private Spinner state;
	private CheckBox fhAndCrescentCB;
	private ImageButton configuration, next;
	private Helper helper = Helper.getInstance();
	private static final String SOAP_ACTION = "http://tempuri.org/SaveFuneralHomeInformation";
	private SoapSerializationEnvelope envelope;
	private ProgressDialog barProgressDialog;
	private static final String SOAP_ACTION_GET_STATES = "http://tempuri.org/GetStates";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		funeralhomename = (EditText) findViewById(R.id.funeralhomename);
		address = (EditText) findViewById(R.id.address);
		city = (EditText) findViewById(R.id.city);
		state = (Spinner) findViewById(R.id.state);
		// The spinner reference must already be set, because onPostExecute attaches the adapter to
		// it.
		loadSpinnerData();
		zip = (EditText) findViewById(R.id.zip);
		contact = (EditText) findViewById(R.id.contact);
		phone = (EditText) findViewById(R.id.phone);
		// Formats the number as the user types, using the device locale's rules.
		phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		email = (EditText) findViewById(R.id.emailaddress);
		fhAndCrescentCB = (CheckBox) findViewById(R.id.fhAndCrescentCB);
		configuration = (ImageButton) findViewById(R.id.configurationBtn);
		configuration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						ConfigurationActivity.class);
				startActivity(intent);
			}
		});
		next = (ImageButton) findViewById(R.id.nextBtn);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The save request is attempted only when validation passes.
				if (helper.validateFuneralHomeData(funeralhomename, address,
						city, state, zip, contact, phone, email)) {
					// Contact and email are saved before the network check, so they are kept even
					// when there is no connection.
					helper.saveUserInfo(contact.getText().toString(), email
							.getText().toString());
					if (helper.isNetworkAvailable(MainActivity.this)) {
						saveFuneralHome(v);
					} else {
						helper
								.showErrorAlert(
										MainActivity.this,
										"Error",
										"No Internet Connection.Please try again later.")
								.show();
					}

				}
			}
		});
	}

	private void loadSpinnerData() {
		try {
			envelope = helper.getSoapSerializationEnvelopeOfState("GetStates");
			AsyncTask<String, String[], String[]> getStateListTask = new AsyncTask<String, String[], String[]>() {
				// This stays null if the call throws before this point or the response is null,
				// and onPostExecute then shows the error alert.
				String[] statesList = null;
				// Holds each item's first property as the key and its second as the value; only
				// the values reach the spinner.
				private HashMap<String, String> stateListMap = new HashMap<String, String>();

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					barProgressDialog = helper.getProgressBar(MainActivity.this,
									"Please Wait",
									"We are currently retrieving the information.");
					barProgressDialog.show();
				}

				@Override
				protected String[] doInBackground(String... params) {
					AndroidHttpTransport httpTransport = new AndroidHttpTransport(
							Constant.URL, 90000);
					SoapObject response;
					String state;
					try {
						httpTransport.call(SOAP_ACTION_GET_STATES, envelope);
						// Each child is expected to be a SoapObject with at least two properties.
						// For example, an item (key, name) shows "name" in the spinner.
						response = (SoapObject) envelope.getResponse();
						if (response != null) {
							for (int index = 0; index < response
									.getPropertyCount(); index++) {
								SoapObject item = (SoapObject) response
										.getProperty(index);
								String key = item.getProperty(0).toString();
								String value = item.getProperty(1).toString();
								stateListMap.put(key, value);
							}

							// The array is sized to the property count, giving one name per item
							// in the service's order. Zero items gives an empty, non-null array,
							// so the spinner is left empty with no alert.
							statesList = new String[response.getPropertyCount()];
							for (int i = 0; i < response.getPropertyCount(); i++) {
								SoapObject item = (SoapObject) response
										.getProperty(i);
								state = item.getProperty(1).toString();
								statesList[i] = state;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// doInBackground runs off the UI thread, so the alert is posted back to
						// it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								helper
										.showErrorAlert(
												MainActivity.this,
												"Error",
												"Error occured while retrieving the information. Please try again later.")
										.show();
							}
						});
					}

					return statesList;
				}

				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);

					// This relies on onPreExecute having set barProgressDialog.
					barProgressDialog.dismiss();
					if (result != null) {
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
								MainActivity.this,
								android.R.layout.simple_spinner_item, result);

						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						state.setAdapter(dataAdapter);
						// The selection is not tracked here; saveFuneralHome reads
						// state.getSelectedItem() when it sends.
						state
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
										
									}
								});
					} else {
						helper
								.showErrorAlert(
										MainActivity.this,
										"Error",
										"Error occured while retrieving the information. Please try again later.")
								.show();
					}
				}

			};
			getStateListTask.execute();
		} catch (Exception e1) {
			e1.printStackTrace();
			helper
					.showErrorAlert(
							MainActivity.this,
							"Error",
							"Error occured while retrieving the information. Please try again later.")
					.show();
		}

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void saveFuneralHome(View v) {
		AsyncTask<String, Void, Boolean> task;

		try {
			// Built on the UI thread from the current field texts and the selected state name, in
			// the order the Helper builder takes them.
			envelope = helper.getSoapSerializationEnvelopeByFuneralHomeInformation(contact.getText().toString(), funeralhomename.getText().toString(),
					address.getText().toString(), city.getText().toString(), state.getSelectedItem().toString(), 
					zip.getText().toString(), phone.getText().toString(), email.getText().toString(), "SaveFuneralHomeInformation");
			task = new AsyncTask<String, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					barProgressDialog = helper.getProgressBar(
							MainActivity.this,
							"Please Wait",
							"We are currently processing the information.");
					barProgressDialog.show();
				}

				@Override
				protected Boolean doInBackground(String... params) {
					Boolean response = false;
					// The timeout is 90000 ms, which is 90 seconds.
					AndroidHttpTransport httpTransport = new AndroidHttpTransport(
							Constant.URL, 90000);
					try {
						httpTransport.call(SOAP_ACTION, envelope);
						// Boolean.valueOf gives true only for "true" in any case, and false for
						// any other text; an exception gives null. Both false and null lead to the
						// error alert.
						SoapPrimitive resultString = (SoapPrimitive) envelope
								.getResponse(); // resultString contains
												// data received
												// from web
												// service
						response = Boolean.valueOf(resultString.toString());
					} catch (Exception e) {
						e.printStackTrace();
						response = null;
					}
					return response;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					barProgressDialog.dismiss();
					// The null check comes before unboxing, so a failed call does not throw here.
					if (result != null && result) {
						// The checkbox value is stored only after the server confirms the save.
						helper.saveCBValue(fhAndCrescentCB.isChecked());
						Intent nextFingerPrintIntent = new Intent(
								MainActivity.this,
								FingerPrintActivity.class);
						startActivity(nextFingerPrintIntent);
					} else {
						helper
								.showErrorAlert(
										MainActivity.this,
										"Error",
										"Error occured while saving the information. Please try again later.")
								.show();
					}
				}
			};
			task.execute();
		} catch (IOException e) {
			e.printStackTrace();
			helper
					.showErrorAlert(
							MainActivity.this,
							"Error",
							"Error occured while saving the information. Please try again later.")
					.show();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			helper
					.showErrorAlert(
							MainActivity.this,
							"Error",
							"Error occured while saving the information. Please try again later.")
					.show();
		}

	}

}
