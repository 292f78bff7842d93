/*
 * Stand-in for the AWS mobile client (cloud sign-in, not rebuilt).
 */
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
