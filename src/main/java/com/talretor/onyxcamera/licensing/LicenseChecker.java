/*
 * Validates a license key against a remote endpoint and reports the outcome through
 * ResultCallback. checkAndValidate and validate store the context and build a URL from the
 * configured base, the key, the device id and a usage count. runRequest then starts a worker
 * thread whose LicenseRequestRunnable calls requestValidation, which checks connectivity before
 * ValidationStarter runs ValidationTask. The task fetches and parses the JSON and records the
 * status in LicensePrefs. appContext and resultCallback are shared with ValidationStarter and the
 * inner task, so appContext must be set before a request starts.
 */
package com.talretor.onyxcamera.licensing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.talretor.onyxcamera.config.remote.RemoteConfigReader;
import com.talretor.onyxcamera.licensing.device.DeviceIdentifier;
import com.talretor.onyxcamera.licensing.device.LicenseStatus;
import com.talretor.onyxcamera.licensing.device.LicenseUrlBuilder;
import com.talretor.onyxcamera.util.InternetChecker;

public class LicenseChecker {
    /**
     * Set by both entry points and read later by ValidationTask and ValidationStarter for
     * preferences and error strings.
     */
    Context appContext;
    ResultCallback resultCallback;

    public interface ResultCallback {
        void onResult(boolean status, String message);
    }

    public LicenseChecker(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void checkAndValidate(Context appContext, String licenseKey) {
        this.appContext = appContext;

        int usageCount = 0;

        // A missing usage count reads as the empty string and leaves usageCount at 0; a stored
        // value that isn't a decimal integer makes Integer.valueOf throw NumberFormatException.
        String lastKnownUsageCount = new LicensePrefs().getUsageCount(appContext);
        if (StringUtils.isNotEmpty(lastKnownUsageCount)) {
            usageCount = Integer.valueOf(lastKnownUsageCount);
        }
        // With no recorded usage, success is reported at once on the calling thread and no network
        // call is made; a stored count of 3 instead sends usage 3 in the query.
        if (usageCount > 0) {
            runRequest(buildValidationUrl(appContext, licenseKey, usageCount));// Start URL request thread
        } else {
            resultCallback.onResult(true, null);
        }
    }

    public void validate(Context appContext, String licenseKey) {
        this.appContext = appContext;
        // Unlike checkAndValidate, this always contacts the server and sends a usage count of 0.
        int usageCount = 0;

        runRequest(buildValidationUrl(appContext, licenseKey, usageCount));// Start URL request thread
    }

    /**
     * Builds the validation URL from the configured base URL (or the default one) and the license query.
     */
    @NonNull
    private String buildValidationUrl(Context appContext, String licenseKey, int usageCount) {
        String baseLicensingUrl = RemoteConfigReader.getLicensingUrl(appContext);
        // The fallback base already ends in the query separator, so the built query is appended
        // directly.
        if (baseLicensingUrl == null) {
            baseLicensingUrl = "https://licensing.example/api/v1/validate?";
        }
        return baseLicensingUrl + LicenseUrlBuilder.buildQuery(licenseKey, DeviceIdentifier.getDeviceId(appContext), usageCount, "false");
    }

    /**
     * Check the network and, if it is available, start the validation task.
     */
    final void requestValidation(String url) {
        InternetChecker tester = new InternetChecker();
        tester.checkInternet(new ValidationStarter(this, url));
    }

    /**
     * Kick off a new Thread to check the license
     */
    private void runRequest(String url) {
        // The request leaves the caller's thread at once, and the result comes back only through
        // resultCallback.
        new Thread(new LicenseRequestRunnable(this, url)).start();
    }

    @SuppressLint("StaticFieldLeak")
    public class ValidationTask extends AsyncTask<String, Void, Boolean> {

        /**
         * What happens in the Thread outside of the UI thread
         *
         * @param params the validation URL as the first element
         * @return whether the license is valid
         */
        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            // Stays false for an unsuccessful HTTP status, a parse error or any status other than
            // valid; only a parsed status changes the stored last result.
            Boolean result = false;

            OkHttpClient client = new OkHttpClient();
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String jsonData = response.body().source().readUtf8();
                    if (jsonData != null) {
                        JSONObject jObject = new JSONObject(jsonData);
                        // Expects a body shaped like {"data": {"license_status": ...}}; a missing
                        // key throws JSONException, which is handled below.
                        JSONObject dataObj = jObject.getJSONObject(this.dataKey);
                        String licenseStatus = dataObj.getString(this.statusKey);
                        if (licenseStatus != null) {
                            LicensePrefs prefs = new LicensePrefs();
                            // The comparison ignores case, so any casing of the valid status is
                            // accepted; every other value is stored as "false", which
                            // isLastResultInvalid later reads.
                            if (LicenseStatus.VALID.toString().equalsIgnoreCase(licenseStatus)) {
                                result = true;
                                prefs.setLastStatusResult(appContext, "true");
                            } else {
                                prefs.setLastStatusResult(appContext, "false");
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The message is delivered with a false result in onPostExecute; a non-2xx
                // response leaves it null.
                errorMessage = "IOException while doing JSONAsyncTask";
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = "JSONException while doing JSONAsyncTask";
            }

            return result;
        }

        private String errorMessage = null;
        final String statusKey = "license_status";
        final String dataKey = "data";

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground; a null callback drops the result.
            if (resultCallback != null) {
                resultCallback.onResult(result, errorMessage);
            }
        }
    }
}
