package com.talretor.onyxcamera.licensing.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generates a device unique ID
 */
public class DeviceIdentifier {
    /**
     * Holds the last context passed to getDeviceId so buildDeviceString can read it; every call
     * replaces it.
     */
    static Context appContext;

    /**
     * Gets the device id of the device running this application
     *
     * @param context application context
     * @return a unique device id
     */
    public static String getDeviceId(Context context) {
        // Must be set before buildDeviceString, which reads the content resolver from it.
        appContext = context;
        return buildDeviceString();
    }

    /**
     * Builds the device id using the manufacturer provided device information.
     *
     * @return the unique device id
     */
    private static String buildDeviceString() {
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The fields are appended in a fixed order; adding, removing or reordering any of them
        // changes the hash, so every device gets a different id.
        deviceId += Build.BOARD;
        deviceId += Build.BRAND;
        deviceId += Build.CPU_ABI;
        deviceId += Build.CPU_ABI2;
        deviceId += Build.DEVICE;
        deviceId += Build.HARDWARE;
        deviceId += Build.MANUFACTURER;
        deviceId += Build.MODEL;
        deviceId += Build.SERIAL;

        // The hash gives a fixed-length id whatever the length of the concatenated string.
        return sha1Hex(deviceId);
    }

    /**
     * Converts the passed in string to a sha1 encoded hex string using a upper case format
     *
     * @param input the input to convert
     * @return the sha1 encoded hex string
     */
    public static String sha1Hex(String input) {
        //Get SHA encoder helper and the bytes of input
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] raw = null;
        try {
            raw = sha.digest(input.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //Buffer to hold the converted bytes
        StringBuilder buffer = new StringBuilder();

        //Convert each byte and append it to the buffer
        for (byte b : raw) {
            // Two upper-case hex digits per byte, negative bytes included (-1 becomes "FF"), so
            // the 20-byte SHA-1 digest always gives 40 characters.
            buffer.append(String.format("%02X", b));
        }


        return buffer.toString();
    }
}
