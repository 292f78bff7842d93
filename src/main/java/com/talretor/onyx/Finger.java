/*
 * A Java handle to a native finger object that holds only a pointer and an ownership flag. Every
 * query and mutation forwards to coreJNI with that pointer and this object, and the native side
 * does the work. delete() frees the native memory only when this handle owns it, and finalize()
 * calls it as a fallback, so a handle can be released by hand or by the garbage collector.
 */
package com.talretor.onyx;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Size;

public class Finger {
  /**
   * Native address; 0 means the handle has been released or never pointed anywhere.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Finger(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Finger obj) {
    // A null Finger maps to pointer 0, so native code receives a null pointer rather than a Java
    // exception.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, and the pointer is zeroed after it, so a
        // second call (or the finalizer) frees nothing twice.
        swigCMemOwn = false;
        coreJNI.delete_Finger(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Finger() {
    // Public constructors create a new native object and own it, so delete() will free it.
    this(coreJNI.new_Finger__SWIG_0(), true);
  }

  public Finger(RotatedRect arg0) {
    this(coreJNI.new_Finger__SWIG_1(arg0), true);
  }

  public boolean isValid() {
    return coreJNI.Finger_isValid(swigCPtr, this);
  }

  public Mat getFingerMask(Size arg0) {
    return coreJNI.Finger_getFingerMask(swigCPtr, this, arg0);
  }

  public Mat getBoundedFingerMask(Size arg0) {
    return coreJNI.Finger_getBoundedFingerMask(swigCPtr, this, arg0);
  }

  public Rect getRect() {
    return coreJNI.Finger_getRect(swigCPtr, this);
  }

  public Rect getClampedRect(Size arg0) {
    return coreJNI.Finger_getClampedRect(swigCPtr, this, arg0);
  }

  public float angle() {
    return coreJNI.Finger_angle(swigCPtr, this);
  }

  public Size size() {
    return coreJNI.Finger_size(swigCPtr, this);
  }

  public Point center() {
    return coreJNI.Finger_center(swigCPtr, this);
  }

  public void scaleFinger(float arg0) {
    // Changes the native object in place; this handle keeps pointing at the same object.
    coreJNI.Finger_scaleFinger(swigCPtr, this, arg0);
  }

}
