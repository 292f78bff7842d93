/*
 * Declares an empty package-private class with no members.
 */
package com.talretor.onyxcamera.config;

class EmptyHolder {
}
