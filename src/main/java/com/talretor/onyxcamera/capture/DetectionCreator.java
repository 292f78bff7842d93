/*
 * Rebuilds FingerDetection objects from a Parcel through its package-private Parcel constructor,
 * and makes typed arrays for the Parcelable framework.
 */
package com.talretor.onyxcamera.capture;

import android.os.Parcel;
import android.os.Parcelable;

final class DetectionCreator implements Parcelable.Creator<FingerDetection> {
    DetectionCreator() {
    }

    @Override
    public FingerDetection createFromParcel(Parcel in) {
        return new FingerDetection(in);
    }

    @Override
    public FingerDetection[] newArray(int size) {
        return new FingerDetection[size];
    }
}
