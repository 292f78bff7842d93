/*
 * Stand-in for the AWS mobile client (cloud sign-in, not rebuilt): the signed-in state.
 */
package com.amazonaws.mobile.client;

public class UserStateDetails {
    private final String userState;

    public UserStateDetails(String userState) {
        this.userState = userState;
    }

    public String getUserState() {
        return userState;
    }
}
