package com.talretor.onyxcamera.licensing.device;

/**
 * The license_status values of the licensing service; only VALID lets a license pass.
 */
public enum LicenseStatus {
    VALID,
    INVALID,
    EXPIRED,
    REVOKED
}
