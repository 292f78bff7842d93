/*
 * Holds the error kind, the message and an optional cause, which Onyx passes to the configured
 * error callback.
 */
package com.talretor.onyxcamera.config;

import android.support.annotation.Keep;

import lombok.AllArgsConstructor;
import lombok.Data;

@Keep
@Data
@AllArgsConstructor
public class OnyxError {
    public OnyxConfiguration.ErrorCallback.Error error;
    public String errorMessage;
    public Exception exception;
}
