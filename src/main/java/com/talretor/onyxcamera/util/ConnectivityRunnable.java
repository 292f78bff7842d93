/*
 * Calls the checker's performCheck on whatever thread runs it; InternetChecker.checkInternet runs
 * it on a new thread.
 */
package com.talretor.onyxcamera.util;

class ConnectivityRunnable implements Runnable {
    final InternetChecker checker;

    ConnectivityRunnable(InternetChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        checker.performCheck();
    }
}
