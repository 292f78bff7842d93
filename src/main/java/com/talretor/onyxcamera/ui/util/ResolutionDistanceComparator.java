/*
 * Orders camera sizes by how far their pixel area lies from a fixed target area, nearest first, so
 * a minimum search over them yields the closest size.
 */
package com.talretor.onyxcamera.ui.util;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;

import java.util.Comparator;

final class ResolutionDistanceComparator implements Comparator<Size> {
    final int targetArea;
    ResolutionDistanceComparator(final int targetArea) {
        this.targetArea = targetArea;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int compare(final Size lhsItem, final Size rhsItem) {
        final int lhsArea = lhsItem.getWidth() * lhsItem.getHeight();
        final int rhsArea = rhsItem.getWidth() * rhsItem.getHeight();
        // Equal distances compare as 0 whether the areas lie above or below the target; e.g. with
        // target 2,000,000, areas 1,900,000 and 2,100,000 tie.
        if (Math.abs(lhsArea - targetArea) < Math.abs(rhsArea - targetArea)) return -1;
        else if (Math.abs(lhsArea - targetArea) > Math.abs(rhsArea - targetArea)) return 1;
        else return 0;
    }
}
