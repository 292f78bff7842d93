/*
 * Declares the callbacks that report reader events: connection changes, battery level, image,
 * template and barcode transfers, and device errors. SICIFMIDInternal keeps one implementation in
 * its listener field.
 */
package com.welsaza.SICIFMID;

import android.graphics.Bitmap;

/**
 * Image and barcode each have size, data and checksum callbacks, while templates have only size
 * and data.
 */
public interface SICIFMIDListener {

  public abstract void ifmidDidConnect();
  public abstract void ifmidDidDisconnect();
  public abstract void ifmidDidGetBatteryLevel(int _batteryLevel);
  public abstract void ifmidDidGetImageSize(int _imageSize);
  public abstract void ifmidDidGetImage(Bitmap bm);    
  public abstract void ifmidDidGetImageProgress(float progress);
  public abstract void ifmidDidGetCheckSum(byte[] checksum);
  public abstract void ifmidDidGetTemplateSize(int _tSize);
  public abstract void ifmidDidGetTemplate(byte [] _tData);          
  public abstract void ifmidDidGetBarcodeSize(int _bSize);
  public abstract void ifmidDidGetBarcode(byte[] _bData);
  public abstract void ifmidDidGetBarcodeCheckSum(byte[] checksum);
  public abstract void ifmidDidGetDeviceError(String _error);

}
