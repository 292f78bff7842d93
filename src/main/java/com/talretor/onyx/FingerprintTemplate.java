/*
 * A Java handle to a native fingerprint template holding data bytes, a quality value, a finger
 * location, an NFIQ score and a custom id, all read and written through coreJNI. Java
 * serialization stores those five values in a fixed order and rebuilds a new native object from
 * them on read, since the pointer fields are transient. FingerLocation is an enum-like class
 * backed by ints: the first constant takes its value from native code and each later one counts up
 * from it. Release follows the same owned-pointer scheme as the other handles.
 */
package com.talretor.onyx;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FingerprintTemplate implements Serializable {
	/**
	 * Changing this makes streams written under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;
private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FingerprintTemplate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FingerprintTemplate obj) {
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
        coreJNI.delete_FingerprintTemplate(swigCPtr);
      }
      // Zeroing the pointer keeps a second delete() or the finalizer from freeing it again.
      swigCPtr = 0;
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
      // Written order: data length, data bytes, quality, location value, NFIQ score, custom id;
      // readObject must read them in exactly this order.
      out.writeInt(getData().length);
      out.write(getData());
      out.writeInt(getQuality());
      out.writeInt(getFingerLocation().swigValue());
      out.writeInt(getNfiqScore());
      out.writeObject(getCustomId());
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
      // A negative length throws NegativeArraySizeException when the array is allocated.
      int length = in.readInt();

      byte[] data = new byte[length];
      // readFully blocks until all length bytes arrive, or throws EOFException if the stream ends
      // first.
      in.readFully(data, 0, length);
      int quality = in.readInt();
      // An int that matches no constant makes swigToEnum throw IllegalArgumentException.
      FingerLocation location = FingerLocation.swigToEnum(in.readInt());

      // No constructor of this class runs during deserialization, so the pointer is 0 until a
      // fresh owned native object is created here.
      swigCPtr = coreJNI.new_FingerprintTemplate__SWIG_1(data, quality, location.swigValue());
      swigCMemOwn = true;
      int nfiqScore = in.readInt();
      // NFIQ score and custom id can only be set once the native object exists, so they are read
      // after it is built.
      coreJNI.FingerprintTemplate_setNfiqScore(swigCPtr, this, nfiqScore);
      // A null custom id written by writeObject comes back as null.
      String customId = (String)in.readObject();
      coreJNI.FingerprintTemplate_setCustomId(swigCPtr, this, customId);
  }

  public FingerprintTemplate() {
    this(coreJNI.new_FingerprintTemplate__SWIG_0(), true);
  }

  public FingerprintTemplate(byte[] templateData, int quality, FingerprintTemplate.FingerLocation fingerLocation) {
    // A null fingerLocation throws NullPointerException at swigValue() before any native call.
    this(coreJNI.new_FingerprintTemplate__SWIG_1(templateData, quality, fingerLocation.swigValue()), true);
  }

  public FingerprintTemplate(byte[] arg0, int arg1) {
    this(coreJNI.new_FingerprintTemplate__SWIG_2(arg0, arg1), true);
  }

  public FingerprintTemplate(FingerprintTemplate original) {
    // Native copy of original; a null original passes pointer 0.
    this(coreJNI.new_FingerprintTemplate__SWIG_3(FingerprintTemplate.getCPtr(original), original), true);
  }

  public byte[] getData() {
    return coreJNI.FingerprintTemplate_getData(swigCPtr, this);
  }

  public FingerprintTemplate.FingerLocation getFingerLocation() {
    return FingerprintTemplate.FingerLocation.swigToEnum(coreJNI.FingerprintTemplate_getFingerLocation(swigCPtr, this));
  }

  public void setFingerLocation(FingerprintTemplate.FingerLocation fingerLocation) {
    coreJNI.FingerprintTemplate_setFingerLocation(swigCPtr, this, fingerLocation.swigValue());
  }

  public int getQuality() {
    return coreJNI.FingerprintTemplate_getQuality(swigCPtr, this);
  }

  public boolean isEmpty() {
    return coreJNI.FingerprintTemplate_isEmpty(swigCPtr, this);
  }

  public int getNfiqScore() {
    return coreJNI.FingerprintTemplate_getNfiqScore(swigCPtr, this);
  }

  public void setNfiqScore(int nfiqScore) {
    coreJNI.FingerprintTemplate_setNfiqScore(swigCPtr, this, nfiqScore);
  }

  public String getCustomId() {
    return coreJNI.FingerprintTemplate_getCustomId(swigCPtr, this);
  }

  public void setCustomId(String customId) {
    coreJNI.FingerprintTemplate_setCustomId(swigCPtr, this, customId);
  }

  /**
   * Enum-like class whose constants carry an int shared with native code.
   */
  public final static class FingerLocation {
    /**
     * Only this constant takes its value from native code, and it sets swigNext to one more. For
     * example, if native returns 0, LEFT_INDEX is 1, RIGHT_THUMB is 5 and UNKNOWN is 10.
     */
    public final static FingerprintTemplate.FingerLocation LEFT_THUMB = new FingerprintTemplate.FingerLocation("LEFT_THUMB", coreJNI.FingerprintTemplate_LEFT_THUMB_get());
    public final static FingerprintTemplate.FingerLocation LEFT_INDEX = new FingerprintTemplate.FingerLocation("LEFT_INDEX");
    public final static FingerprintTemplate.FingerLocation LEFT_MIDDLE = new FingerprintTemplate.FingerLocation("LEFT_MIDDLE");
    public final static FingerprintTemplate.FingerLocation LEFT_RING = new FingerprintTemplate.FingerLocation("LEFT_RING");
    public final static FingerprintTemplate.FingerLocation LEFT_LITTLE = new FingerprintTemplate.FingerLocation("LEFT_LITTLE");
    public final static FingerprintTemplate.FingerLocation RIGHT_THUMB = new FingerprintTemplate.FingerLocation("RIGHT_THUMB");
    public final static FingerprintTemplate.FingerLocation RIGHT_INDEX = new FingerprintTemplate.FingerLocation("RIGHT_INDEX");
    public final static FingerprintTemplate.FingerLocation RIGHT_MIDDLE = new FingerprintTemplate.FingerLocation("RIGHT_MIDDLE");
    public final static FingerprintTemplate.FingerLocation RIGHT_RING = new FingerprintTemplate.FingerLocation("RIGHT_RING");
    public final static FingerprintTemplate.FingerLocation RIGHT_LITTLE = new FingerprintTemplate.FingerLocation("RIGHT_LITTLE");
    public final static FingerprintTemplate.FingerLocation UNKNOWN = new FingerprintTemplate.FingerLocation("UNKNOWN");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static FingerprintTemplate.FingerLocation swigToEnum(int swigValue) {
      // Fast path: it works when each constant's value equals its index in swigValues, as in the
      // example above where values start at 0.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      // Otherwise a linear scan finds the constant by value.
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + FingerprintTemplate.FingerLocation.class + " with value " + swigValue);
    }

    private FingerLocation(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private FingerLocation(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private FingerLocation(String swigName, FingerprintTemplate.FingerLocation swigEnum) {
      this.swigName = swigName;
      // Copies the value of another constant, so two names can share one int.
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static FingerprintTemplate.FingerLocation[] swigValues = { LEFT_THUMB, LEFT_INDEX, LEFT_MIDDLE, LEFT_RING, LEFT_LITTLE, RIGHT_THUMB, RIGHT_INDEX, RIGHT_MIDDLE, RIGHT_RING, RIGHT_LITTLE, UNKNOWN };
    /**
     * Static initializers run in textual order, so this reset to 0 happens only after every
     * constant has taken its value.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
