/*
 * Shared singleton that validates form fields, builds ksoap2 request envelopes for the service,
 * wraps the app's SharedPreferences, and creates dialogs and store intents for activities. The
 * form validators mark each bad EditText with an error and keep checking, so one call reports
 * every failing field and then returns false. Each envelope builder names a SoapObject after the
 * methodName it is given, adds that operation's properties, and passes it through getSoapEnvelope,
 * which also stores the result in the envelope field. The preference methods open the "crescent"
 * file lazily through the Activity given to init, so init must run before any of them.
 */
package com.evtavia.crescentfingerprintapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Spinner;

import com.evtavia.crescentfingerprintapp.FingerPrintActivity;

import java.io.IOException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Helper class, implemented as SINGLETON
 */
public class Helper {

    private static Helper mSelf;
    /**
     * Set only by init; initPreference casts it to Activity, so it has to be an Activity context.
     */
    private Context context;
    /**
     * Holds whichever envelope was built last; every builder overwrites it and also returns it.
     */
    private SoapSerializationEnvelope envelope;

    private Helper() {
        // Prevents instantiation
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Helper getInstance() {
        if (mSelf == null) {
            mSelf = new Helper();
        }
        return mSelf;
    }

    public void init(Context mContext) {
        context = mContext;
    }

    /**
     * pref and editor start null and are filled together by initPreference on the first call to
     * any preference method; the same editor is then reused for every write.
     */
    private SharedPreferences pref = null;
    SharedPreferences.Editor editor = null;


    /**
     * Checks all fields in order without stopping at the first failure; because each failing field
     * calls requestFocus, the last failing one keeps focus, e.g. a blank city plus a 9-character
     * phone leaves focus on the phone. The state spinner is not checked. Returns true only when no
     * field failed.
     */
    public boolean validateFuneralHomeData(EditText editText_funeralHome,
                                           EditText editText_address,
                                           EditText editText_city,
                                           Spinner spinner_state,
                                           EditText editText_zip,
                                           EditText editText_contact,
                                           EditText editText_phoneNumber,
                                           EditText editText_email) {
        boolean isValid = true;
        // check name
        if (TextUtils.isEmpty(editText_funeralHome.getText().toString())) {
            editText_funeralHome.setError("Funeral Home is a required field");
            editText_funeralHome.requestFocus();
            isValid = false;
        } else {
            // Clearing matters because the same EditText may still show a message from an earlier
            // failed validation.
            editText_funeralHome.setError(null);
        }

        // check address
        if (TextUtils.isEmpty(editText_address.getText().toString())) {
            editText_address.setError("Address is a required field");
            editText_address.requestFocus();
            isValid = false;
        } else {
            editText_address.setError(null);
        }

        // check city
        if (TextUtils.isEmpty(editText_city.getText().toString())) {
            editText_city.setError("City is a required field");
            editText_city.requestFocus();
            isValid = false;
        } else {
            editText_city.setError(null);
        }

        // check zip has at least 5 characters
        if (editText_zip.getText().toString().length() < 5 || TextUtils.isEmpty(editText_zip.toString())) {
            editText_zip.setError("Please provide valid zip number");
            editText_zip.requestFocus();
            isValid = false;
        } else {
            editText_zip.setError(null);
        }

        // check contact
        if (TextUtils.isEmpty(editText_contact.getText().toString())) {
            editText_contact.setError("Contact is a required field");
            editText_contact.requestFocus();
            isValid = false;
        } else {
            editText_contact.setError(null);
        }

        // check phone is valid phone number
        if (editText_phoneNumber.getText().toString().length() < 10 || TextUtils.isEmpty(editText_phoneNumber.toString())) {
            editText_phoneNumber.setError("Please provide valid phone number");
            editText_phoneNumber.requestFocus();
            isValid = false;
        } else {
            editText_phoneNumber.setError(null);
        }

        // Empty and malformed are reported with different messages; validateEmail also accepts
        // several addresses separated by semicolons.
        if (TextUtils.isEmpty(editText_email.getText().toString())) {
            editText_email.setError("Email is a required field");
            editText_email.requestFocus();
            isValid = false;
        } else if (!validateEmail(editText_email.getText().toString())) {
            editText_email.setError("Please provide valid Email Address");
            editText_email.requestFocus();
            isValid = false;
        } else {
            editText_email.setError(null);
        }
        return isValid;
    }

    public boolean validateEmail(String email) {
        boolean isValid = true;

        StringTokenizer st = new StringTokenizer(email, ";");

        while (st.hasMoreTokens()) {
            String s = st.nextToken().toString();
            if(!Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Unlike the funeral-home check, the names are trimmed first, so a name of only spaces counts
     * as empty; both fields are always checked and the last failing one gets focus.
     */
    public boolean validateUserData(EditText editText_firstName,
                                    EditText editText_lastName) {
        boolean isValid = true;
        // check first name
        if (TextUtils.isEmpty(editText_firstName.getText().toString().trim())) {
            editText_firstName.setError("First Name is a required field");
            editText_firstName.requestFocus();
            isValid = false;
        } else {
            editText_firstName.setError(null);
        }

        // check last name
        if (TextUtils.isEmpty(editText_lastName.getText().toString().trim())) {
            editText_lastName.setError("Last Name is a required field");
            editText_lastName.requestFocus();
            isValid = false;
        } else {
            editText_lastName.setError(null);
        }
        return isValid;
    }


    /**
     * Builds a request whose only property is deviceId.
     */
    public SoapSerializationEnvelope getSoapSerializationEnvelopeByTheDeviceId(String methodName) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        soapObject.addProperty("deviceId", Constant.DeviceId.toString());
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    /**
     * Builds a request with no properties; it is the only builder here that never reads
     * Constant.DeviceId.
     */
    public SoapSerializationEnvelope getSoapSerializationEnvelopeOfState(String methodName) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    /**
     * Adds deviceId and then the thirteen given fields in a fixed order. The property strings,
     * such as imageBase64string with a lower-case s, are the names sent in the request, so
     * renaming a Java parameter changes nothing while editing a property string changes the
     * request.
     */
    public SoapSerializationEnvelope getSoapSerializationEnvelopeByDeceasedPersonInformation(String deceasedLastName,
                                                                                             String deceasedFirstName,
                                                                                             String deceasedMiddleInitial,
                                                                                             String dob,
                                                                                             String dod,
                                                                                             String po,
                                                                                             String type,
                                                                                             String side,
                                                                                             String fingerType, String salesPerson,
                                                                                             String imageBase64String,
                                                                                             String methodName, String saveMode, String deceasedFingerType) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        // Standard output receives the device id before any property is added.
        System.out.println("DEvice id ===" + Constant.DeviceId.toString());
        soapObject.addProperty("deviceId", Constant.DeviceId.toString());

        soapObject.addProperty("deceasedLastName", deceasedLastName);
        soapObject.addProperty("deceasedFirstName", deceasedFirstName);
        soapObject.addProperty("deceasedMiddleInitial", deceasedMiddleInitial);
        soapObject.addProperty("dob", dob);
        soapObject.addProperty("dod", dod);
        soapObject.addProperty("po", po);
        soapObject.addProperty("type", type);
        soapObject.addProperty("side", side);
        soapObject.addProperty("fingerType", fingerType);
        soapObject.addProperty("salesPerson", salesPerson);
        soapObject.addProperty("imageBase64string", imageBase64String);
        soapObject.addProperty("saveMode", saveMode);
        soapObject.addProperty("deceasedFingerType", deceasedFingerType);

        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    public SoapSerializationEnvelope saveSoapSerializationEnvelopeForAppRatingInfo(int ratingStatus, String methodName) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        soapObject.addProperty("deviceId", Constant.DeviceId.toString());
        // Appending "" sends the rating as text, e.g. 1 becomes "1".
        soapObject.addProperty("ratingStatus", ratingStatus + "");
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    /**
     * full_name is sent under the property name username, and deviceId is sent after the password.
     */
    public SoapSerializationEnvelope getSoapSerializationEnvelopeForSignUp(String methodName,
                                                                           String full_name,
                                                                           String email,
                                                                           String password,
                                                                           String googlePlayToken) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        System.out.println("DEvice id ===" + Constant.DeviceId.toString());
        soapObject.addProperty("username", full_name);
        soapObject.addProperty("email", email);
        soapObject.addProperty("password", password);
        soapObject.addProperty("deviceId", Constant.DeviceId.toString());
        soapObject.addProperty("googlePlayToken", googlePlayToken);
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    public SoapSerializationEnvelope getSoapSerializationEnvelopeForLogin(String methodName,
                                                                          String full_name,
                                                                          String password) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        // Login sends only userName and password; the device id is read here just for printing,
        // yet a null Constant.DeviceId still throws at this line.
        System.out.println("DEvice id ===" + Constant.DeviceId.toString());
        soapObject.addProperty("userName", full_name);
        soapObject.addProperty("password", password);
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    public SoapSerializationEnvelope getSoapSerializationEnvelopeForForgotPassword(String methodName,
                                                                                   String email) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        // As in login, the device id is only printed; the request carries the email alone.
        System.out.println("DEvice id ===" + Constant.DeviceId.toString());
        soapObject.addProperty("email", email);
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    public SoapSerializationEnvelope getSoapSerializationEnvelopeForSubscribe(String methodName,
                                                                              String userId,
                                                                              boolean isSubscribe) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        System.out.println("DEvice id ===" + Constant.DeviceId.toString());
        soapObject.addProperty("userId", userId);
        // purchaseFlag goes in as a Boolean object, whereas ratingStatus is converted to text
        // first.
        soapObject.addProperty("purchaseFlag", isSubscribe);
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }


    /**
     * Shared last step of every builder: wraps the SoapObject in a SOAP 1.1 envelope and stores it
     * in the envelope field before returning it.
     */
    private SoapSerializationEnvelope getSoapEnvelope(SoapObject soapObject)
            throws IOException, XmlPullParserException {
        envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet switches ksoap2 to the encoding style that .NET services expect; implicitTypes
        // omits xsi:type attributes, and setAddAdornments(false) omits the id and root attributes
        // on the body.
        envelope.dotNet = true;
        envelope.implicitTypes =true;
        envelope.setAddAdornments(false);
        envelope.setOutputSoapObject(soapObject);

        return envelope;
    }

    /**
     * The parameters are plain strings despite their editText_ names, so callers pass text already
     * read from the views. The contact comes first, before the funeral home name, and a caller
     * that swaps them sends each value under the wrong property.
     */
    public SoapSerializationEnvelope getSoapSerializationEnvelopeByFuneralHomeInformation(
            String editText_contact,
            String editText_funeralHome,
            String editText_address,
            String editText_city,
            String spinner_state,
            String editText_zip,
            String editText_phoneNumber,
            String editText_email,
            String methodName
    ) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        soapObject.addProperty("deviceId", Constant.DeviceId.toString());
        soapObject.addProperty("contactPerson", editText_contact);
        soapObject.addProperty("funeralHomeName", editText_funeralHome);
        soapObject.addProperty("address", editText_address);
        soapObject.addProperty("city", editText_city);
        soapObject.addProperty("state", spinner_state);
        soapObject.addProperty("zip", editText_zip);
        soapObject.addProperty("phone", editText_phoneNumber);
        soapObject.addProperty("emailAddress", editText_email);
        // deviceDetail is one string of the form {Hardware:<device name>,version:<field name>},
        // where the version is the name of the Build.VERSION_CODES field at index SDK_INT, found
        // by reflection.
        soapObject.addProperty("deviceDetail", "{Hardware:" + getDeviceName() +
                ",version:" +
                Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName() + "}");
        // deviceType is added as an int, not as text.
        soapObject.addProperty("deviceType", 2);

        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    /**
     * Sends orderId under the property googleOrderId, along with deviceId.
     */
    public SoapSerializationEnvelope getSoapSerializationEnvelopeForOrderID(String methodName, String orderId) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        soapObject.addProperty("deviceId", Constant.DeviceId.toString());
        soapObject.addProperty("googleOrderId", orderId);
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }

    /**
     * Same shape as getSoapSerializationEnvelopeByTheDeviceId, with deviceId as the only property.
     */
    public SoapSerializationEnvelope getSoapEnvelopeToDisplayReatingDialog(String methodName
    ) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(Constant.NAMESPACE, methodName);
        soapObject.addProperty("deviceId", Constant.DeviceId.toString());
        envelope = getSoapEnvelope(soapObject);
        return envelope;
    }


    /**
     * Returns the dialog without showing it, so the caller must call show(). Tapping OK dismisses
     * it and, when the activity is a FingerPrintActivity, then starts that activity's
     * rating-display task; for any other activity OK only dismisses.
     */
    public AlertDialog showSuccessAlert(final Activity activity, String title, String message) {
        final AlertDialog alertErrorDialog = new AlertDialog.Builder(
                activity).create();
        alertErrorDialog.setTitle(title);
        alertErrorDialog.setMessage(message);
        alertErrorDialog.setCancelable(true);

        alertErrorDialog.setButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertErrorDialog.dismiss();
                        if (activity instanceof FingerPrintActivity)
                            ((FingerPrintActivity) activity).executeAsyncRatingDisplayTask();
                    }
                });
        return alertErrorDialog;
    }


    /**
     * Like showSuccessAlert, but OK only dismisses; it is also returned without being shown.
     */
    public AlertDialog showErrorAlert(Activity activity, String title, String message) {
        final AlertDialog alertErrorDialog = new AlertDialog.Builder(
                activity).create();
        alertErrorDialog.setTitle(title);
        alertErrorDialog.setMessage(message);
        alertErrorDialog.setCancelable(true);

        alertErrorDialog.setButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertErrorDialog.dismiss();
                    }
                });
        return alertErrorDialog;
    }

    /**
     * Not cancelable, so the back key cannot close it; the caller must show it and dismiss it when
     * the work ends.
     */
    public ProgressDialog getProgressBar(Activity activity,
                                         String title, String Message) {
        ProgressDialog progressBar = new ProgressDialog(activity);
        progressBar.setTitle(title);
        progressBar.setCancelable(false);
        progressBar.setMessage(Message);

        return progressBar;

    }

    /**
     * Returns true when the system reports any active network, without checking whether it is
     * connected; getActiveNetworkInfo returns null when there is none.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Casts the stored context to Activity, so a non-Activity context causes a ClassCastException
     * and a missing init causes a NullPointerException. Every key lives in the private "crescent"
     * file.
     */
    private void initPreference() {
        pref = ((Activity) context).getSharedPreferences("crescent", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Stores the two values as a JSON array string under userInfo, e.g. ["name","mail"]; commit
     * writes synchronously before returning.
     */
    public void saveUserInfo(String full_name, String email) {
        if (pref == null || editor == null) {
            initPreference();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(full_name);
        jsonArray.put(email);
        editor.putString("userInfo", jsonArray.toString());
        editor.commit();
    }

    /**
     * Parses userInfo back into an array of name then email; when the key is absent, the default
     * array text is parsed instead. If parsing throws, the stack trace is printed and null is
     * returned, so callers must handle null.
     */
    public JSONArray getUserInfo() {
        if (pref == null || editor == null) {
            initPreference();
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(pref.getString("userInfo", "[" + "user"
                    + ", " + "user@user.com" + "]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * A read-then-write increment: readPrintCount returns 0 when the key is missing, so the first
     * call stores 1 and the next stores 2.
     */
    public void savePrintCount() {
        if (pref == null || editor == null) {
            initPreference();
        }
        editor.putInt("print_count", readPrintCount() + 1);
        editor.commit();
    }

    public int readPrintCount() {
        if (pref == null || editor == null) {
            initPreference();
        }
        return pref.getInt("print_count", 0);
    }

    /**
     * Removes every key in the file, including userInfo, print_count and cb_fh_crescent, not only
     * the user data.
     */
    public void clearPreference() {
        if (pref == null || editor == null) {
            initPreference();
        }
        editor.clear();
        editor.commit();
    }

    /**
     * Persists a checkbox state under cb_fh_crescent; getCBValue returns false until this has been
     * saved.
     */
    public void saveCBValue(Boolean isCheck) {
        if (pref == null || editor == null) {
            initPreference();
        }
        editor.putBoolean("cb_fh_crescent", isCheck);
        editor.commit();
    }

    public boolean getCBValue() {
        if (pref == null || editor == null) {
            initPreference();
        }
        return pref.getBoolean("cb_fh_crescent", false);
    }

    /**
     * Tries the store app first through a market: URI; if no app handles it, the
     * ActivityNotFoundException branch opens the store's web page instead. NO_HISTORY keeps the
     * store screen off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate
     * task; the fallback intent sets no flags.
     */
    public void launchRatingFlow(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /**
     * Removes only the key_name3 entry and leaves every other key in place.
     */
    public void removePreference() {
        if (pref == null || editor == null) {
            initPreference();
        }
        editor.remove("key_name3");
        editor.commit();
    }

    /**
     * Skips repeating the maker when the model already starts with it: manufacturer "maker" with
     * model "X100" gives "Maker X100", and model "maker X100" also gives "Maker X100". The
     * startsWith test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character and keeps the rest, e.g. "maker" becomes "Maker"; null
     * or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
