/*
 * Runnable that starts one automatic one-shot capture on the fragment held by the given fragment
 * builder.
 */
package com.talretor.onyxcamera.config;

class AutoCaptureRunnable implements Runnable {
    final OnyxFragmentBuilder fragmentBuilder;

    AutoCaptureRunnable(OnyxFragmentBuilder fragmentBuilder) {
        this.fragmentBuilder = fragmentBuilder;
    }

    @Override
    public void run() {
        fragmentBuilder.onyxFragment.startOneShotAutoCapture();
    }
}
