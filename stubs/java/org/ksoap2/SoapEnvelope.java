// Stand-in for the ksoap2-android library (org.ksoap2): only what this app's code calls.
package org.ksoap2;

/** A SOAP envelope: the outgoing body object and, after a call, the incoming one. */
public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;

    /** What is sent: set by setOutputSoapObject. */
    public Object bodyOut;

    /** What came back: the first element of the reply's soap:Body, filled in by the transport. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
