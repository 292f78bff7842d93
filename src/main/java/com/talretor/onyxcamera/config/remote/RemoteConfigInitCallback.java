/*
 * Passes the outcome of AWSMobileClient initialization back to RemoteConfigManager: success builds
 * the DynamoDB mapper and starts the load thread, while failure is logged and still reported as
 * ready.
 */
package com.talretor.onyxcamera.config.remote;

import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;

class RemoteConfigInitCallback implements Callback<UserStateDetails> {

    final RemoteConfigManager manager;

    RemoteConfigInitCallback(RemoteConfigManager manager){
        this.manager = manager;
    }

    @Override
    public void onResult(final UserStateDetails result) {
        manager.initMapper();
    }

    @Override
    public void onError(Exception e) {
        manager.onInitFailure(e);
    }
}
