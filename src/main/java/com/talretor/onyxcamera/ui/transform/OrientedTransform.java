/*
 * Rotates a camera buffer by the display orientation, scales the rotated buffer to the view and
 * shifts it up by a third of the view height.
 */
package com.talretor.onyxcamera.ui.transform;

import android.graphics.Matrix;

public class OrientedTransform extends MatrixTransform {
    private int rotation;

    public OrientedTransform( int rotation ) {
        this.rotation = rotation;
    }

    @Override
    public Matrix transform( int viewWidth, int viewHeight, int bufferWidth, int bufferHeight ) {
        Matrix matrix = new Matrix();

        switch ( rotation ) {
            case 270:
            case -90:
                // For 270, translating by -bufferWidth before rotating lands the result in
                // 0..bufferHeight by 0..bufferWidth, and the 90 case does the same with
                // -bufferHeight. Other rotations get no pre-shift.
                matrix.postTranslate( -bufferWidth, 0 );
                break;
            case 90:
            case -270:
                matrix.postTranslate( 0, -bufferHeight );
                break;
        }

        matrix.postRotate( rotation );

        // Width and height are crossed because the buffer is now rotated. With the view height
        // tripled by the caller, a 600-pixel texture gives 1800 here and an upward shift of 600.
        matrix.postScale( (float) viewWidth / bufferHeight, (float) viewHeight / bufferWidth );
        matrix.postTranslate( 0, -viewHeight / 3.0f );

        return matrix;
    }
}
