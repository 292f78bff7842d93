/*
 * A java.util.List view over a native vector of Finger objects. Size, indexing, replacement and
 * range removal forward to coreJNI, so AbstractList's inherited iteration and search work on top
 * of them. Appending goes through push_back, because add is not overridden and AbstractList's add
 * throws UnsupportedOperationException. Ownership and release follow the same pointer-plus-flag
 * scheme as Finger.
 */
package com.talretor.onyx;

import java.util.AbstractList;
import java.util.Collection;

public class FingerVector extends AbstractList<Finger> {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FingerVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FingerVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Frees the native vector once; the flag and pointer are reset so repeated calls do
        // nothing.
        coreJNI.delete_FingerVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves room for the whole collection first, then appends each element in iteration order.
   */
  FingerVector(Collection<Finger> other) {
      this();
      reserve(other.size());
      for (Finger element : other) {
         push_back(element);
      }
   }
  public FingerVector() {
    this(coreJNI.new_FingerVector__SWIG_0(), true);
  }

  public FingerVector(long n) {
    // Creates a native vector holding n elements.
    this(coreJNI.new_FingerVector__SWIG_1(n), true);
  }

  public FingerVector(FingerVector other) {
    // Copies the other vector on the native side; a null argument passes pointer 0.
    this(coreJNI.new_FingerVector__SWIG_2(FingerVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return coreJNI.FingerVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    coreJNI.FingerVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return coreJNI.FingerVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    coreJNI.FingerVector_clear(swigCPtr, this);
  }

  public void push_back(Finger x) {
    // A null Finger is passed as pointer 0.
    coreJNI.FingerVector_push_back(swigCPtr, this, Finger.getCPtr(x), x);
  }

  public Finger get(int i) {
    // The returned handle does not own its native object, so deleting it frees nothing.
    return new Finger(coreJNI.FingerVector_get(swigCPtr, this, i), false);
  }

  public Finger set(int i, Finger val) {
    // The returned handle owns the native object the native call gives back, so deleting it frees
    // that object.
    return new Finger(coreJNI.FingerVector_set(swigCPtr, this, i, Finger.getCPtr(val), val), true);
  }

  public int size() {
    return coreJNI.FingerVector_size(swigCPtr, this);
  }

  public void removeRange(int from, int to) {
    // Removes elements from index from up to, but not including, to; clear() bypasses it with its
    // own native call.
    coreJNI.FingerVector_removeRange(swigCPtr, this, from, to);
  }

}
