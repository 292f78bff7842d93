package com.talretor.onyxcamera.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import timber.log.Timber;

public class InternetChecker {
    public interface InternetCheckListener {
        /**
         * @param isConnectedToInternet true if the host could be resolved; false otherwise
         * @param error the error that caused the failure, if any; otherwise, null
         */
        void onInternetChecked(boolean isConnectedToInternet, Exception error);
    }

    private InternetCheckListener listener;

    /**
     * Each call starts a new thread and replaces the stored listener, so overlapping checks report
     * to the latest listener. The callback runs on the background thread.
     */
    public void checkInternet(InternetCheckListener listener) {
        this.listener = listener;

        new Thread(new ConnectivityRunnable(this)).start();
    }

    final void performCheck() {
        try {
            // A successful DNS lookup reports true. UnknownHostException reports false along with
            // the exception.
            InetAddress ipAddr = InetAddress.getByName("google.com");

            if(!ipAddr.equals("")) {
                listener.onInternetChecked(true, null);
            }
        } catch (UnknownHostException e) {
            Timber.e(e, "Internet not available.");
            listener.onInternetChecked(false, e);
        }
    }
}
