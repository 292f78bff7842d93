package com.talretor.onyxcamera.ui.util;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraOrientationUtil {
    private final static SparseIntArray orientationMap = new SparseIntArray();

    static {
        // Maps each Surface rotation constant to the degrees that getJpegOrientation adds to the
        // sensor orientation.
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    /**
     * Throw out sizes that are square;
     * use Collections.min() with the comparator to pick a size for the requested value
     */
    public static Size chooseOptimalSize(List<Size> sizeArray, int requestedValue) {
        Size theChosenSize;

        //remove the sizes whose width and height are equal
        List<Size> temp = new ArrayList<>(sizeArray);
        // The list is a copy, so the caller's list is never changed. Iterator.remove avoids the
        // ConcurrentModificationException that removing inside a for-each would cause.
        Iterator<Size> sizeIterator = temp.iterator();
        while (sizeIterator.hasNext()) {
            Size nextSize = sizeIterator.next();
            if (nextSize.getWidth() == nextSize.getHeight()) {
                sizeIterator.remove();
            }
        }

        //fall back to all sizes if only square ones are available
        List<Size> candidates = temp.isEmpty() ? sizeArray : temp;
        // sizeArray must not be empty, because Collections.min throws NoSuchElementException on an
        // empty list.
        theChosenSize = Collections.min(candidates, new ResolutionDistanceComparator(requestedValue));

        return theChosenSize;
    }

    public static int getJpegOrientation(int sensorOrientation, int deviceRotation) {
        // Example: ROTATION_0 maps to 90, and with sensor 90 this gives (90+90+270)%360 = 90. An
        // unmapped rotation counts as 0.
        return (orientationMap.get(deviceRotation) + sensorOrientation + 270) % 360;
    }

    public static class AreaComparator implements Comparator<Size> {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public int compare(Size lhs, Size rhs) {
            // The products are computed as long so large sizes cannot overflow int. signum folds
            // the long difference into -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
