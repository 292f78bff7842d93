/*
 * Sends a bitmap to a remote prediction service and reports a liveness score. check stores the
 * bitmap and starts a plain thread running RequestStarter, which creates a PredictTask. The task
 * encodes the bitmap as PNG, posts it, reads the "liveness" number from the JSON reply into the
 * checker's field, and passes that value or -1.0 to the listener. The bitmap and the score live on
 * the checker, so overlapping checks on one instance share them.
 */
package com.talretor.onyxcamera.liveness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/*
LivenessChecker makes a rest request to a URL, passing in the bitmap as the file content. It
returns the liveness value from the results.
 */

public class LivenessChecker {
    private Bitmap bitmap;
    /**
     * Set only by a successful request; onPostExecute reads it only when the task reports success.
     */
    double liveness = 0.0;
    LivenessListener listener;

    public LivenessChecker(LivenessListener listener) {
        this.listener = listener;
    }

    // check starts the async thread for doing the liveness check
    public void check(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        startRequest(context);
    }

    private void startRequest(Context context) {
        new Thread(new RequestStarter(this, context)).start();
    }

    @SuppressLint("StaticFieldLeak")
    public class PredictTask extends AsyncTask<String, Void, Boolean> {
        public final MediaType imageType = MediaType.get("image/png; charset=utf-8");
        final String resultKey = "liveness";

        public PredictTask() {
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            String url = urls[0];
            // Stays false unless the response succeeds, has a body, and holds a "liveness" value
            // getDouble can read; onPostExecute uses it to tell success from failure.
            Boolean result = false;
            OkHttpClient client = new OkHttpClient();
            byte[] content = encodeBitmap();

            try {
                RequestBody body = RequestBody.create(imageType, content);
                Request request = (new Request.Builder()).url(url).post(body).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String predictionJsonString = response.body().source().readUtf8();
                    if (predictionJsonString != null) {
                        JSONObject predictionJson = new JSONObject(predictionJsonString);
                        // getDouble throws JSONException when the key is missing or not a number,
                        // which lands in the catch below and leaves result false.
                        liveness = predictionJson.getDouble(resultKey);
                        result = true;
                    }
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                Timber.e("IOException while doing JSONAsyncTask");
            } catch (JSONException e) {
                e.printStackTrace();
                Timber.e("JSONException while doing JSONAsyncTask");
            }

            return result;
        }

        private byte[] encodeBitmap() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the listener is called there.
            super.onPostExecute(result);
            // A failed request gives the listener -1.0, the value that marks a failed check.
            if(LivenessChecker.this.listener != null) {
                LivenessChecker.this.listener.onLivenessResult(result ? LivenessChecker.this.liveness : -1.0D);
            }

        }
    }

    public interface LivenessListener {
        void onLivenessResult(double liveness);
    }
}
