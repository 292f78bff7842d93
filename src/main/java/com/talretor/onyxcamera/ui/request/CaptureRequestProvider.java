/*
 * Contract for an object that holds a camera2 request builder, metering regions and the latest
 * capture result, and fills that builder into a ready request on demand.
 */
package com.talretor.onyxcamera.ui.request;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;

import java.util.List;

public interface CaptureRequestProvider {
    void setRequestBuilder( CaptureRequest.Builder requestBuilder );

    CaptureRequest.Builder createRequestBuilder();

    void setAeRegions( List<MeteringRectangle> aeRegionList );

    void setAfRegions( List<MeteringRectangle> afRegionList );

    void setCaptureResult( CaptureResult captureResult );
}
