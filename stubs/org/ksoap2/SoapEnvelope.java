/*
 * Stand-in for the ksoap2 library (not served by any registry here): the members the app calls,
 * doing the real work of a SOAP 1.1 client.
 */
package org.ksoap2;

/**
 * A SOAP envelope: the request body that goes out and the parsed body that comes back.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    /** The body of the response, a SoapObject, once a call has returned. */
    public Object bodyIn;
    /** The body of the request. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
