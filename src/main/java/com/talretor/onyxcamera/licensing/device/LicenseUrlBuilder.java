package com.talretor.onyxcamera.licensing.device;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the query string of a license validation request, to be appended to the licensing URL.
 */
public class LicenseUrlBuilder {

    public static String buildQuery(String licenseKey, String deviceId, int usageCount, String sync) {
        return "license_key=" + encode(licenseKey)
                + "&device_id=" + encode(deviceId)
                + "&usage_count=" + usageCount
                + "&sync=" + encode(sync);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
