/*
 * Empty common base for the matrix-producing Transform strategies; it adds nothing to the
 * interface.
 */
package com.talretor.onyxcamera.ui.transform;

public abstract class MatrixTransform implements Transform {
}
