/*
 * Stand-in for the ksoap2-android SoapEnvelope (the library is not served here): the SOAP 1.1 version constant
 * and the body the transport fills in.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    /** What came back in the reply's Body: the response object, or a SoapFault. */
    public Object bodyIn;
    /** What goes out in the request's Body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
