/*
 * Java handle to a native NFIQ result, held by pointer in swigCPtr. The getters read through
 * coreJNI. delete frees the native object at most once, and only when this wrapper owns it, then
 * zeroes the pointer so later calls are no-ops.
 */
package com.talretor.onyx;

/**
 * NFIQ quality of a fingerprint image: the score from 1 (best) to 5 and the network's confidence.
 */
public class NfiqMetrics {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NfiqMetrics(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A zero pointer means the object was already deleted or never set, so finalize after an
    // explicit delete does nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coreJNI.delete_NfiqMetrics(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public NfiqMetrics() {
    this(coreJNI.new_NfiqMetrics(), true);
  }

  public int getNfiqScore() {
    return coreJNI.NfiqMetrics_getNfiqScore(swigCPtr, this);
  }

  public double getMlpScore() {
    return coreJNI.NfiqMetrics_getMlpScore(swigCPtr, this);
  }

}
