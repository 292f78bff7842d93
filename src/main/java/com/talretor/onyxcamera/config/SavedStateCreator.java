package com.talretor.onyxcamera.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for SetupTask.
 */
class SavedStateCreator implements Parcelable.Creator<OnyxInitializer.SetupTask> {

    final OnyxInitializer.SetupTask callback;

    SavedStateCreator(OnyxInitializer.SetupTask callback) {
        this.callback = callback;
    }

    @Override
    public OnyxInitializer.SetupTask createFromParcel(Parcel in) {
        // Restored tasks are built as inner instances of the initializer held by the given
        // callback, so they are bound to that same initializer. Android's CREATOR has none: the
        // initializer did not outlive the process, so there is no task to restore.
        if (callback == null) {
            in.readInt();
            return null;
        }
        return callback.initializer.new SetupTask(in);
    }

    @Override
    public OnyxInitializer.SetupTask[] newArray(int size) {
        return new OnyxInitializer.SetupTask[size];
    }
}
