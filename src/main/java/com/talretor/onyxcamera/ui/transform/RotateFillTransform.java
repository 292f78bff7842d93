/*
 * Rotates the buffer about its own center by the given angle, then scales it so its longer side
 * spans the view width and its shorter side the view height.
 */
package com.talretor.onyxcamera.ui.transform;

import android.graphics.Matrix;

public class RotateFillTransform extends MatrixTransform {
    private int rotation;

    public RotateFillTransform( int rotation ) {
        this.rotation = rotation;
    }

    @Override
    public Matrix transform( int viewWidth, int viewHeight, int bufferWidth, int bufferHeight ) {
        Matrix matrix = new Matrix();

        float previewWidth = bufferWidth;
        float previewHeight = bufferHeight;

        float min = Math.min( previewWidth, previewHeight );
        float max = Math.max( previewWidth, previewHeight );

        matrix.postRotate( rotation, previewWidth / 2f, previewHeight / 2f );

        // For example, a 1280x720 buffer in a 640x720 view scales by 0.5 horizontally and 1.0
        // vertically; this scale is about the origin, not the center.
        matrix.postScale( viewWidth / max, viewHeight / min );

        return matrix;
    }
}
