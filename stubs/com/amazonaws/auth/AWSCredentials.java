/*
 * Stand-in for AWS credentials (cloud sign-in, not rebuilt): a guest identity.
 */
package com.amazonaws.auth;

public class AWSCredentials {
    private final String identity;

    public AWSCredentials(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
