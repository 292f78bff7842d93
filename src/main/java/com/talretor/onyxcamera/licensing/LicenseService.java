/*
 * Bound service that validates the stored license key when a client sends a registration message,
 * then pushes the result to every registered client's Messenger. IncomingHandler records each
 * replyTo and starts a LicenseChecker with the service itself as ResultCallback; onResult then
 * sends a message carrying 1 or 0 in arg1.
 */
package com.talretor.onyxcamera.licensing;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * A bound Service that checks the license when the client(s) bind to the service.
 */
public class LicenseService extends Service implements LicenseChecker.ResultCallback {
    private LicenseService service;
    private LicenseChecker.ResultCallback resultCallback;

    ArrayList<Messenger> clients = new ArrayList<>();
    final Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Get references to the service and to the ResultCallback
     */
    @Override
    public void onCreate() {
        // IncomingHandler reads both fields, so they are set here before any client message can
        // arrive.
        this.service = this;
        this.resultCallback = this;
    }

    @Override
    public void onResult(boolean status, String message) {
        // Iterates backwards so that removing a client whose send failed does not shift the
        // indices still to be visited.
        for (int i = clients.size()-1; i >= 0; i-- ) {
            try {
                // Only the status is sent; the message string from the checker is dropped.
                clients.get(i).send(Message.obtain(null, 1, status ? 1 : 0, 0));
            } catch (RemoteException e) {
                clients.remove(i);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each registration message adds the sender again and starts a new validation,
                    // whose result goes to all clients.
                    clients.add(msg.replyTo);

                    LicenseChecker licenseChecker = new LicenseChecker(resultCallback);
                    licenseChecker.validate(service, new LicensePrefs().getLicenseKey(service));
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
