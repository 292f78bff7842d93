/*
 * Orders camera sizes by the absolute gap between width times height and targetArea, so the size
 * nearest the target sorts first and equal gaps compare as 0.
 */
package com.talretor.onyxcamera.ui.util;

import android.hardware.Camera;

import java.util.Comparator;

import static java.lang.Math.abs;

final class AreaDistanceComparator implements Comparator<Camera.Size> {
    final int targetArea;

    AreaDistanceComparator(int targetArea) {
        this.targetArea = targetArea;
    }

    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        int areaFirst = (lhs.width * lhs.height);
        int areaSecond = (rhs.width * rhs.height);

        // With a target of 300000, 640x480 (gap 7200) sorts before 800x600 (gap 180000).
        if (abs(areaFirst - targetArea) < abs(areaSecond - targetArea)) {
            return -1;
        } else if (abs(areaFirst - targetArea) > abs(areaSecond - targetArea)) {
            return 1;
        } else {
            return 0;
        }
    }
}
