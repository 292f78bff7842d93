/*
 * Stand-in for the AWS mobile client (cloud sign-in, not rebuilt): signs in as a guest with the
 * given configuration.
 */
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {
    private static AWSMobileClient instance;
    private AWSConfiguration configuration;
    private AWSCredentials credentials;

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    public void initialize(Context context, AWSConfiguration configuration, Callback<UserStateDetails> callback) {
        this.configuration = configuration;
        this.credentials = new AWSCredentials("guest");
        // Always reports a guest state at once and never calls onError; the library reports the
        // real sign-in state asynchronously.
        callback.onResult(new UserStateDetails("GUEST"));
    }

    public AWSCredentials getAWSCredentials() {
        return credentials;
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }
}
