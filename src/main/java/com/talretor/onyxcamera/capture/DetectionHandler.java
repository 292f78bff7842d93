/*
 * Delivers each FingerDetection posted as a Message object to every registered FingerListener, in
 * registration order, on the thread of the handler's looper.
 */
package com.talretor.onyxcamera.capture;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class DetectionHandler extends Handler {
    private ArrayList<FingerListener> listeners = new ArrayList<>();

    public DetectionHandler() {
    }

    /**
     * Nulls are dropped; a listener added twice is called twice per message.
     */
    public void addListener(FingerListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }

    }

    @Override
    public void handleMessage(Message inputMessage) {
        if (!this.listeners.isEmpty()) {
            for (FingerListener listener : this.listeners) {
                listener.onFingerDetected((FingerDetection)inputMessage.obj);
            }
        }

    }
}
