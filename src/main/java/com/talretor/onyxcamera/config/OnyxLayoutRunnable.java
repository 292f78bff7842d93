/*
 * Runs on the UI thread to attach an Onyx instance's fragment. It adds a full-size container view
 * to the Activity, commits a transaction that places the fragment in that container and executes
 * it at once. Only then does it mark the fragment as created, which lets Onyx.capture proceed.
 */
package com.talretor.onyxcamera.config;

import android.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.talretor.onyxcamera.R;

class OnyxLayoutRunnable implements Runnable {
    final Onyx onyx;

    OnyxLayoutRunnable(Onyx onyx) {
        this.onyx = onyx;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams fragmentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        onyx.onyxConfig.getActivityForRunningConfiguredOnyx().addContentView(
                onyx.onyxConfig.getActivityForRunningConfiguredOnyx().getLayoutInflater()
                        .inflate(R.layout.fragment_container, null), fragmentParams);

        final FragmentTransaction transaction = onyx.onyxConfig.getActivityForRunningConfiguredOnyx()
                .getFragmentManager().beginTransaction();

        transaction.add(R.id.fragment_container, onyx.onyxFragment, "onyxFragment");

        transaction.commit();
        // Executing pending transactions right away attaches the fragment before the flag below is
        // set.
        onyx.onyxConfig.getActivityForRunningConfiguredOnyx().getFragmentManager()
                .executePendingTransactions();

        onyx.onyxFragmentCreated = true;
    }
}
