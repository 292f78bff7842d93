/*
 * Leaves width alone and scales height about the view center by the preview aspect ratio times the
 * view aspect ratio.
 */
package com.talretor.onyxcamera.ui.transform;

import android.graphics.Matrix;

public class StretchTransform extends MatrixTransform {
    @Override
    public Matrix transform( final int viewWidth, final int viewHeight, final int previewWidth, final int previewHeight ) {
        Matrix matrix = new Matrix();

        float ratio = (float) previewWidth / (float) previewHeight;

        float scaleX = 1;
        // For a 1280x720 preview in a 1080x1080 view, scaleY = 1.778 × 1 = 1.778, so height grows
        // by about 78% around the middle.
        float scaleY = ratio * viewWidth / viewHeight;

        matrix.setScale( scaleX, scaleY, (float) viewWidth / 2f, (float) viewHeight / 2f );

        return matrix;
    }
}
