/*
 * Enlarges one view axis by the ratio of the two per-axis view-to-buffer scales and shifts it back
 * by half the growth, keeping the image centered on that axis.
 */
package com.talretor.onyxcamera.ui.transform;

import android.graphics.Matrix;

public class LetterboxTransform extends MatrixTransform {
    public LetterboxTransform() {
    }

    @Override
    public Matrix transform( int viewWidth, int viewHeight, int bufferWidth, int bufferHeight ) {
        float viewAspectRatio = (float) viewWidth / bufferWidth;
        float bufferAspectRatio = (float) viewHeight / bufferHeight;

        float viewRatio = Math.max( viewAspectRatio, bufferAspectRatio );
        float bufferRatio = Math.min( viewAspectRatio, bufferAspectRatio );

        float min = Math.min( viewWidth, viewHeight );

        float scaleX = 1;
        float scaleY;

        float deltax = 0;
        float deltay;

        // scaleY is always at least 1. For a 1080x1920 view and a 1080x1440 buffer, the axis
        // scales are 1 and 1.333, so scaleY is 1.333 and deltay is 1080 × (1 - 1.333) × 0.5 =
        // -180.
        scaleY = viewRatio / bufferRatio;
        deltay = min * ( 1 - scaleY ) * 0.5f;

        Matrix matrix = new Matrix();

        //Ratio scale down
        if ( viewWidth > viewHeight ) {
            matrix.setScale( scaleX, scaleY );
            matrix.postTranslate( deltax, deltay );
        } else {
            matrix.setScale( scaleY, scaleX );
            matrix.postTranslate( deltay, deltax );
        }

        return matrix;
    }
}
