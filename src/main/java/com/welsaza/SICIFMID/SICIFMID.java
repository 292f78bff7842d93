/*
 * Finds one USB reader with a fixed vendor and product id pair and wraps it in a
 * SICIFMID_LOW_LEVEL, through which every acquisition, download, battery and listener request
 * passes. connect takes the device from a USB_DEVICE_ATTACHED intent, or else the first matching
 * device in the UsbManager list, then registers a receiver that drops the wrapper when that reader
 * is detached. close unregisters the receiver and releases the wrapper. All these steps share the
 * one field holding the wrapper, and every forwarding method does nothing while it is null.
 */
package com.welsaza.SICIFMID;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * The empty SICIFMIDListener callbacks let an instance be passed wherever a listener that ignores
 * every event is wanted.
 */
public class SICIFMID implements SICIFMIDListener
{
    /**
     * Null whenever no matching reader is loaded; connect, the detach receiver and close are the
     * only places that write it.
     */
    SICIFMID_LOW_LEVEL mySICIFMID_L_L_Accessory = null;
    PendingIntent pendingIntent = null;

    public static String TAG = "com.welsaza.SICIFMID";

    /**
     * close must come after connect, because close unregisters the receiver registered here.
     */
    public void connect(Context context, Intent intent)
    {
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(intent.getAction())) //If the SICIFMID was attached when the activity started by the intent, Load the SICIFMID.
        {
            // On the attached path only the intent's device is tried, so a non-matching device
            // leaves the field null without scanning the device list.
            UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
            mySICIFMID_L_L_Accessory = loadDemo(context, device);
        }
        else //Search the currently connected devices to see if the SICIFMID is there.
        {
            UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            for (UsbDevice device : usb.getDeviceList().values())
            {
                // A non-matching device yields null, so the field ends up holding the first
                // matching device in map iteration order, or null if none match.
                mySICIFMID_L_L_Accessory = loadDemo(context, device);

                if (mySICIFMID_L_L_Accessory != null)
                {
                    break;
                }
            }
        }


        //Register the broadcast receiver to be able to receive attached/detached messages.
        IntentFilter filter = new IntentFilter();
        // The receiver is registered even when no reader was found. Its onReceive acts only on
        // detach, so a reader attached later is not loaded until connect runs again.
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        context.registerReceiver(receiver, filter);

        // The broadcast uses the package name plus ".USB_PERMISSION" as its action, with request
        // code 0 and no flags.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + ".USB_PERMISSION"), 0);
    }

    //Broadcast receiver function that accepts detached messages and responds to them.
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        // Runs on the main thread for each attach or detach broadcast the filter admits.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            UsbDevice device = null;

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
            {
                device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Only a detached reader (the ids loadDemo accepts) clears the accessory.
                if (device != null && device.getVendorId() == 1240 && device.getProductId() == 516)
                {
                    //If an SICIFMID was detached, accept the detach.
                    if (mySICIFMID_L_L_Accessory != null)
                    {
                        // Posts message 2321 with arguments 0, 0 and Integer 0 to the accessory's
                        // commandAnswerHandler, then closes it. Once the field is cleared,
                        // isConnected returns false and the forwarding methods do nothing.
                        mySICIFMID_L_L_Accessory.commandAnswerHandler.obtainMessage(2321, 0, 0, Integer.valueOf(0)).sendToTarget();
                        mySICIFMID_L_L_Accessory.close();
                        mySICIFMID_L_L_Accessory = null;
                    }
                }
            }

        }
    };

    /**
     * Calling close with no earlier connect makes unregisterReceiver throw
     * IllegalArgumentException, since the receiver was never registered.
     */
    public void close(Context context)
    {
        //Unregister the broadcast receiver from the attached/detached messages.
        context.unregisterReceiver(receiver);
        // The next connect loads the reader again.
        if (mySICIFMID_L_L_Accessory != null)
        {
            mySICIFMID_L_L_Accessory.close();
            mySICIFMID_L_L_Accessory = null;
        }
    }

    /**
     * Returns a new wrapper only for the fixed vendor and product id pair, otherwise null, which
     * connect treats as not found. A null device throws NullPointerException.
     */
    public static SICIFMID_LOW_LEVEL loadDemo(Context context, UsbDevice device)
    {
        SICIFMID_LOW_LEVEL accessory = null;

        if ((device.getVendorId() == 1240) && (device.getProductId() == 516))
        {
            accessory = new SICIFMID_LOW_LEVEL(context, device);
        }
        return accessory;
    }

    /**
     * This and the forwarding methods below return silently, with no error, when no reader is
     * loaded.
     */
    public void getBatteryLevel()
    {
        if( mySICIFMID_L_L_Accessory != null)mySICIFMID_L_L_Accessory.getBatteryLevel();
    }

    public void startAquireImage() {
        if( mySICIFMID_L_L_Accessory != null) mySICIFMID_L_L_Accessory.startAquireImage();
    }

    public void startAquireTemplate() {
        if( mySICIFMID_L_L_Accessory != null) mySICIFMID_L_L_Accessory.startAquireTemplate();
    }
    public void startAquireBarcode()
    {
        if( mySICIFMID_L_L_Accessory != null)mySICIFMID_L_L_Accessory.startAquireBarcode();
    }
    public void startDownloadAquiredImage()
    {
        if( mySICIFMID_L_L_Accessory != null)mySICIFMID_L_L_Accessory.startDownloadAquiredImage();
    }
    public void startDownloadAquiredBarcode()
    {
        if( mySICIFMID_L_L_Accessory != null)mySICIFMID_L_L_Accessory.startDownloadAquiredBarcode();
    }
    public void startDownloadAquiredTemplate()
    {
        if( mySICIFMID_L_L_Accessory != null)mySICIFMID_L_L_Accessory.startDownloadAquiredTemplate();
    }

    /**
     * Reports false with no reader loaded; otherwise it reports whatever the wrapper's isConnected
     * returns.
     */
    public boolean isConnected()
    {
        Boolean IsConnected = false;
        if( mySICIFMID_L_L_Accessory != null)
            IsConnected = mySICIFMID_L_L_Accessory.isConnected();
        else
            IsConnected = false;

        return IsConnected;
    }

    /**
     * The listener goes only to the current wrapper and is not kept here. With no wrapper it is
     * dropped, and a wrapper loaded by a later connect does not get it, so setListener has to be
     * called again after each connect.
     */
    public void setListener(SICIFMIDListener	listener )
    {
        if(mySICIFMID_L_L_Accessory != null)   mySICIFMID_L_L_Accessory.setListener(listener);
    }

    //Empty listener implementations.
    @Override
    public void ifmidDidGetBatteryLevel(int batteryLevel) {}


    @Override
    public void ifmidDidGetDeviceError(String erroMessage) {}

    @Override
    public void ifmidDidConnect() {}

    @Override
    public void ifmidDidDisconnect() {}

    @Override
    public void ifmidDidGetImageSize(int iSize) {}

    @Override
    public void ifmidDidGetTemplateSize(int iSize) {}

    @Override
    public void ifmidDidGetImage(Bitmap bmp) {}

    @Override
    public void ifmidDidGetImageProgress(float fProgressInPercent) {}

    @Override
    public void ifmidDidGetCheckSum(byte[] bArrayContainingCheckSum) {}

    @Override
    public void ifmidDidGetBarcode(byte[] bArrayContainingBarcodeString) {}

    @Override
    public void ifmidDidGetBarcodeSize(int iSize) {}

    @Override
    public void ifmidDidGetBarcodeCheckSum(byte[] bArrayContainingCheckSum) {}

    @Override
    public void ifmidDidGetTemplate(byte[] bArrayContainingTemplate) {}
}
