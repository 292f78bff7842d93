/*
 * Strategy interface that turns a view size and a camera buffer size into a Matrix for the
 * preview.
 */
package com.talretor.onyxcamera.ui.transform;

import android.graphics.Matrix;

public interface Transform {
    public Matrix transform( int viewWidth, int viewHeight, int bufferWidth, int bufferHeight );
}
