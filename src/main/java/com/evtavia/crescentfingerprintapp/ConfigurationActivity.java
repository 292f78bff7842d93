/*
 * Lets the user view and edit a funeral home's contact details against a SOAP web service. On
 * creation it binds the form and, if a network is available, fetches the stored record. When that
 * record arrives it fills the fields and starts a second request for the state list, which fills
 * the spinner and selects the stored state. Saving validates the form, sends every field in one
 * update call, and stores contact, email and checkbox locally only after the server answers true.
 * Each request runs in an AsyncTask that shares the envelope and progress dialog fields.
 */
package com.evtavia.crescentfingerprintapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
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
import com.evtavia.crescentfingerprintapp.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The three request flows reuse the same envelope and progress-dialog fields, so each one assigns
 * them before its task starts and reads them in that task's callbacks.
 */
public class ConfigurationActivity extends Activity {

	private final String TAG="ConfigurationActivity";
	private ImageButton save;

	private EditText funeralhomename;
	private EditText address;
	private EditText city;
	private Spinner state;
	private EditText zip;
	private EditText contact;
	private EditText phone;
	private EditText email;
	private CheckBox fhAndCrescentCB;
	private Helper helper=Helper.getInstance();
	private static final String SOAP_ACTION_GET_STATES = "http://tempuri.org/GetStates";
	private static final String SOAP_ACTION_GET = "http://tempuri.org/GetFuneralHomeInformation";
	private static final String SOAP_ACTION_SAVE = "http://tempuri.org/UpdateFuneralHomeInformation";
	/**
	 * Overwritten by each request before its task executes, and read by that task's doInBackground
	 * when the call is sent.
	 */
	private SoapSerializationEnvelope envelope;
	/**
	 * Shown in each task's onPreExecute and dismissed in its onPostExecute; a newer request
	 * replaces the reference.
	 */
	private ProgressDialog barProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuration);
		process();
	}

	/**
	 * Binds the views, wires the save button, then loads the stored record only when a network is
	 * available. Without a network the form stays empty and an alert explains why.
	 */
	private void process(){
		funeralhomename=(EditText)findViewById(R.id.funeralhomename);
		address=(EditText)findViewById(R.id.address);
		city=(EditText)findViewById(R.id.city);
		state=(Spinner)findViewById(R.id.state);
		zip=(EditText)findViewById(R.id.zip);
		contact=(EditText)findViewById(R.id.contact);
		phone=(EditText)findViewById(R.id.phone);
		// Formats the phone number as the user types, so the saved value includes the formatting
		// characters.
		phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		email=(EditText)findViewById(R.id.emailaddress);
		fhAndCrescentCB=(CheckBox)findViewById(R.id.fhAndCrescentCB);
		// Restores the checkbox from the value saved by helper.saveCBValue after the last
		// successful update.
		boolean cbVal=helper.getCBValue();
		fhAndCrescentCB.setChecked(cbVal);
		save=(ImageButton)findViewById(R.id.saveBtn);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Validation runs before the connectivity check, so an invalid form never reaches
				// the network test or the update request.
				boolean isValid=helper.validateFuneralHomeData(funeralhomename,address,city,state, zip,contact, phone, email);
				if(isValid){
					boolean isConnected=helper.isNetworkAvailable(ConfigurationActivity.this);
					if(isConnected){
						updateFuneralHome(v);
					}else{
						AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "No Internet Connection." +
								"Please try again later.");
						alertError.show();
						return;
					}
					
				}
			}
		});
		boolean isConnected=helper.isNetworkAvailable(ConfigurationActivity.this);
		if(isConnected){
			FillFuneralHomeInformation();
		}else{
			AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "No Internet Connection." +
					"Please try again later.");
			alertError.show();
			return;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.configuration, menu);
		return true;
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
		
	/**
	 * Fetches the funeral home record for this device and fills the form. The background task
	 * builds a map, and onPostExecute treats an empty map as a failure.
	 */
	private void FillFuneralHomeInformation(){
		try {
			// Built on the UI thread before the task starts; its exceptions go to the outer catch,
			// which shows the same error alert.
			envelope=helper.getSoapSerializationEnvelopeByTheDeviceId("GetFuneralHomeInformation");
			AsyncTask<String, Void, HashMap<String,String>> retrieveFuneralHomeInformation = new AsyncTask<String, Void, HashMap<String,String>>(){
				HashMap<String, String> map=new HashMap<String, String>();
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					barProgressDialog=helper.getProgressBar(ConfigurationActivity.this, "Please Wait", "We are currently retrieving the information.");
					barProgressDialog.show();
				}

				@Override
				protected HashMap doInBackground(String... arg0) {
					String SOAP_ACTION=SOAP_ACTION_GET;
					try {		
						// The timeout is 90000 milliseconds, so a slow server can keep the
						// progress dialog up for 90 seconds.
						AndroidHttpTransport transportSE = new AndroidHttpTransport(Constant.URL, 90000);
						transportSE.call(SOAP_ACTION, envelope);

						// A null response leaves the map empty, which onPostExecute reports as an
						// error.
						SoapObject response = (SoapObject) envelope.getResponse();
						if(response!=null){
							
							// Maps the server's property names to the short keys that
							// onPostExecute reads. For example, FuneralhomeName is stored under
							// funeralHome.
							map.put("contact", response.getProperty("ContactPerson").toString());
							map.put("funeralHome", response.getProperty("FuneralhomeName").toString());
							map.put("address", response.getProperty("Address").toString());
							map.put("city", response.getProperty("City").toString());
							map.put("state", response.getProperty("State").toString());
							map.put("zip", response.getProperty("Zip").toString());
							map.put("phone", response.getProperty("Phone").toString());
							map.put("email", response.getProperty("EmailAddress").toString());
						}
					}catch(Exception e){
						e.printStackTrace();
						// A record that failed part-way counts as not loaded.
						map.clear();
						// doInBackground runs off the UI thread, so the alert has to be posted to
						// the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while retrieving the information. Please try again later.");
								alertError.show();
							}
						});
					}
					return map;
				}

				@Override
				protected void onPostExecute(HashMap<String, String> result) {
					super.onPostExecute(result);
					barProgressDialog.dismiss();
					// The map is never null here, so this branch depends on its size. A record
					// that failed part-way was cleared, so it also shows the error.
					if(result!=null && result.size()>0){
						for(Map.Entry mentry : result.entrySet()) {
							logi("onPostExecute","result_set "+mentry.getKey() + ", " +mentry.getValue());
						}
					contact.setText(result.get("contact"));
					address.setText(result.get("address"));
					city.setText(result.get("city"));
					// The state list needs a separate request; the stored state value is passed
					// through so that it can be selected once the list arrives.
					loadSpinnerData(result.get("state"));
					zip.setText(result.get("zip"));
					phone.setText(result.get("phone"));
					email.setText(result.get("email"));
					funeralhomename.setText(result.get("funeralHome"));
					}else{
						AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while retrieving the information. Please try again later.");
						alertError.show();
					}
				}
			};
			retrieveFuneralHomeInformation.execute();

		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while retrieving the information. Please try again later.");
			alertError.show();
		}
	}
	/**
	 * Sends the current form to the server as an update and, on success, moves on to
	 * FingerPrintActivity once the user acknowledges the dialog.
	 */
	public void updateFuneralHome(View view){
		try {
			// Empty fields are sent as empty strings, so every parameter of the update call is
			// present.
			String contactFromUser =  TextUtils.isEmpty(contact.getText()) ? "" : contact.getText().toString();
			String funeralhomeNameFromUser = TextUtils.isEmpty(funeralhomename.getText()) ? "" : funeralhomename.getText().toString();
			String addressFromUser =  TextUtils.isEmpty(address.getText()) ? "" : address.getText().toString();
			String cityFromUser = TextUtils.isEmpty(city.getText()) ? "" : city.getText().toString();
			String zipFromUser =  TextUtils.isEmpty(zip.getText()) ? "" : zip.getText().toString();
			String phoneFromUser = TextUtils.isEmpty(phone.getText()) ? "" : phone.getText().toString();
			String emailFromUser = TextUtils.isEmpty(email.getText()) ? "" : email.getText().toString();
			// Takes the spinner's display text, which is a state name from the GetStates response;
			// with no adapter or selection it sends an empty string.
			String stateFromUser = state.getSelectedItem() != null ? state.getSelectedItem().toString() : "";

			envelope=helper.getSoapSerializationEnvelopeByFuneralHomeInformation(contactFromUser,funeralhomeNameFromUser,addressFromUser,cityFromUser,stateFromUser,zipFromUser,phoneFromUser,emailFromUser,"UpdateFuneralHomeInformation");
			AsyncTask<String, Void, Boolean> updateFuneralHnome = new AsyncTask<String, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					barProgressDialog=helper.getProgressBar(ConfigurationActivity.this, "Please Wait", "We are currently processing the information.");
					barProgressDialog.show();
				}
				@Override
				protected Boolean doInBackground(String... arg0) {
					String SOAP_ACTION=SOAP_ACTION_SAVE;
					AndroidHttpTransport transportSE = new AndroidHttpTransport(Constant.URL, 90000);
					try {
						transportSE.call(SOAP_ACTION, envelope);
						SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
						// Boolean.valueOf returns true only for "true" in any letter case; any
						// other reply counts as a failed save.
						return Boolean.valueOf(response.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
					// Reached when the call or the cast throws, so a network error is reported the
					// same way as a false reply.
					return false;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					barProgressDialog.dismiss();
					final Intent intent=new Intent(ConfigurationActivity.this, FingerPrintActivity.class);
					// Local user info and the checkbox value are saved only after the server
					// confirms, so a failed save leaves the earlier stored values in place.
					if(result){
						helper.saveUserInfo(contact.getText().toString(), email.getText().toString());
						helper.saveCBValue(fhAndCrescentCB.isChecked());
						final AlertDialog alertErrorDialog=new AlertDialog.Builder(ConfigurationActivity.this).create();
						alertErrorDialog.setTitle("Success");
						alertErrorDialog.setMessage("The information is saved successfully");
						alertErrorDialog.setCancelable(true);
						alertErrorDialog.setButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								alertErrorDialog.dismiss();
								// Navigation waits for the OK button, so the success message is
								// seen before the next screen opens.
								startActivity(intent);
							}
						});
						alertErrorDialog.show();
					}else{
						AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while saving the infromation. Please try again later.");
						alertError.show();
					}
				}
			};
			updateFuneralHnome.execute();
		} catch (IOException e) {
			e.printStackTrace();
			AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while saving the infromation. Please try again later.");
			alertError.show();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while saving the infromation. Please try again later.");
			alertError.show();
		}
	}

	
	/**
	 * Loads the list of states from the server into the spinner and selects the entry that matches
	 * selectedState.
	 */
	private void loadSpinnerData(String selectedState){
		try {
			envelope=helper.getSoapSerializationEnvelopeOfState("GetStates");
			

			AsyncTask<String, String[], String[]> getStates = new AsyncTask<String, String[], String[]>(){
				String[] statesList=null;
				HashMap<String, String> map=new HashMap<String, String>();
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					barProgressDialog=helper.getProgressBar(ConfigurationActivity.this, "Please Wait", "We are currently retrieving the information.");
					barProgressDialog.show();
				}

				@Override
				protected String[] doInBackground(String... arg0) {
					String SOAP_ACTION=SOAP_ACTION_GET_STATES;
					
					try {		
						AndroidHttpTransport transportSE = new AndroidHttpTransport(Constant.URL, 90000);
						transportSE.call(SOAP_ACTION, envelope);

						SoapObject response = (SoapObject) envelope.getResponse();

						if(response!=null){

							for(int i=0;i<response.getPropertyCount();i++){
								SoapObject item = (SoapObject) response.getProperty(i);
								String statecode=item.getProperty(0).toString();
								String statename=item.getProperty(1).toString();
								map.put(statecode, statename);
								
							}

							// The array has one slot per response item, so its order is the
							// server's order and becomes the spinner's order.
							statesList = new String[response.getPropertyCount()];

							for (int i = 0; i < response.getPropertyCount(); i++)
							{
								SoapObject item = (SoapObject) response.getProperty(i);
								// Property 1 of each item is the text the spinner shows; property
								// 0 is only used as a map key.
								statesList[i] = item.getProperty(1).toString();
							}

						}
					}catch(Exception e){
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while retrieving the information. Please try again later.");
								alertError.show();
							}
						});
					}
					// Stays null when the call throws or the response is null, and onPostExecute
					// then shows the error alert.
					return statesList;
				}

				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					barProgressDialog.dismiss();
					if(result!=null){
						ArrayAdapter adapter = new ArrayAdapter(ConfigurationActivity.this,android.R.layout.simple_spinner_item, result);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// If no item matches, position 0 is selected. The match ignores case: a
						// stored "texas" selects an item "Texas".
						int spinnerPosition=0;
						for(int i=0;i<adapter.getCount();i++){
							String selItem=adapter.getItem(i).toString();
							if(selectedState.equalsIgnoreCase(selItem)){
								spinnerPosition=i;
								break;
							}
							
						}
						state.setAdapter(adapter);
						state.setSelection(spinnerPosition);
						state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							}
	
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								
							}
						});
					}else{
						AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while retrieving the information. Please try again later.");
						alertError.show();
					}

				}
			};
			getStates.execute();
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog alertError=helper.showErrorAlert(ConfigurationActivity.this, "Error", "Error occured while retrieving the information. Please try again later.");
			alertError.show();
		}	
	}
	
	/**
	 * Prefixes log lines with this activity's tag through the shared Utils logger.
	 */
	private void logi(String methodName, String message){
		Utils.logi(TAG, methodName, message);
	}
}
