package com.talretor.onyxcamera.ui;

import com.talretor.onyxcamera.capture.FingerListener;
import com.talretor.onyxcamera.config.OnyxConfiguration;

/**
 * What OnyxFragment hands to the camera preview: configuration, error callback, stability
 * timeout and finger listeners.
 */
public interface PreviewEventListener {
    void setConfiguration(OnyxConfiguration configuration);

    void setErrorCallback(OnyxConfiguration.ErrorCallback errorCallback);

    void setTimeout(long timeout);

    void setImageCallback(FingerListener imageCallback);
}
