/*
 * Stand-in for the crash-report kit (a reporting service, not rebuilt): reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
