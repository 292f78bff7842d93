package com.talretor.onyxcamera.licensing.device;

import java.util.regex.Pattern;

/**
 * Checks the form of a license key before it is sent for validation: groups of letters and
 * digits joined by dashes, such as "AB12-CD34". Whether the key is licensed is for the server.
 */
public class LicenseKeyValidator {
    private static final Pattern FORM = Pattern.compile("[A-Za-z0-9]+(-[A-Za-z0-9]+)+");

    public static boolean isWellFormed(String licenseKey) {
        return licenseKey != null && FORM.matcher(licenseKey.trim()).matches();
    }
}
