/*
 * Shared constants for the SOAP web service: the namespace that Helper puts on every request
 * object, the endpoint, and the operation names, each string being the exact name sent to the
 * service. DeviceId is the one mutable field, and it must be assigned before Helper builds
 * requests.
 */
package com.evtavia.crescentfingerprintapp.utils;

public class Constant {
    // SOAP actions
    public static final String IsDeviceIdExisting = "IsDeviceIdExisting";
    public static final String NAMESPACE = "http://tempuri.org/";
    /** The service's address; the system property fingerprint.service.url points it elsewhere. */
    public static final String URL = System.getProperty("fingerprint.service.url",
            "https://www.prints-service.example/FingerPrint/Service.asmx");
    public static final String SOAP_ACTION = "http://tempuri.org/";
    public static final String SaveAndSendEmailtoFuneralHome = "SaveAndSendEmailtoFuneralHome";
    public static final String SaveAndSendEmailToCrescentAndFH ="SaveAndSendEmailToCrescentAndFH";
    public static final String GetFuneralHomeInformation = "GetFuneralHomeInformation";
    public static final String SaveFuneralHomeInformation = "SaveFuneralHomeInformation";
    public static final String UpdateFuneralHomeInformation = "UpdateFuneralHomeInformation";
    public static final String GetStates = "GetStates";
    public static final String RequestRating = "RequestRating";
    public static final String SaveAppRating = "SaveAppRating";
    /**
     * The service operation is the string value, so this constant sends SaveUser whatever its Java
     * name says.
     */
    public static final String SignUpUser = "SaveUser";
    public static final String ForgotPassword = "forGotPassword";
    public static final String LoginUser = "LoginUser";
    public static final String SetGoogleOrderId = "SetGoogleOrderId";
    public static final String PurchaseSubscriber = "purchaseSubscriber";

    /**
     * Assigned at runtime, not here; every Helper envelope builder except
     * getSoapSerializationEnvelopeOfState calls toString() on it, so while it is null those
     * builders throw NullPointerException.
     */
    public static String DeviceId;
    public static final String FINGER_LOCATION_KEY = "FingerLocKey";

}
