/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the outgoing SoapObject as a SOAP 1.1
 * request and reads the reply's first Body element, whose first child is the method's result.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET services take the properties in the method's namespace (unqualified elements otherwise). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result of the call: the text of the reply's first result element. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // Only the first property comes back, as the plain String read from the reply; ksoap2
        // wraps simple values in SoapPrimitive and returns a Vector of every property when the
        // body holds more than one.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public String write() {
        SoapObject out = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>")
                .append('<').append(out.getName()).append(" xmlns=\"").append(out.getNamespace()).append("\">");
        for (int i = 0; i < out.getPropertyCount(); i++) {
            String name = out.getPropertyName(i);
            Object value = out.getProperty(i);
            xml.append('<').append(name).append(dotNet ? ">" : " xmlns=\"\">")
                    .append(value == null ? "" : escape(value.toString())).append("</").append(name).append('>');
        }
        xml.append("</").append(out.getName()).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** Reads the reply into bodyIn: a SoapObject holding the result texts, or a SoapFault. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = -1;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (depth < 0 && "Body".equals(name)) {
                    depth = parser.getDepth();
                } else if (depth > 0 && parser.getDepth() == depth + 1) {
                    if ("Fault".equals(name)) {
                        bodyIn = readFault(parser);
                        return;
                    }
                    SoapObject response = new SoapObject(parser.getNamespace(), name);
                    int level = parser.getDepth();
                    while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == level)) {
                        if (event == XmlPullParser.START_TAG && parser.getDepth() == level + 1) {
                            String property = parser.getName();
                            // nextText throws XmlPullParserException when the property has child
                            // elements, where ksoap2 builds a nested SoapObject for them.
                            response.addProperty(property, parser.nextText());
                        }
                    }
                    bodyIn = response;
                    return;
                }
            }
            event = parser.next();
        }
    }

    private static SoapFault readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
        String code = null;
        String text = null;
        int level = parser.getDepth();
        int event;
        while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == level)) {
            if (event == XmlPullParser.START_TAG) {
                if ("faultcode".equals(parser.getName())) {
                    code = parser.nextText();
                } else if ("faultstring".equals(parser.getName())) {
                    text = parser.nextText();
                }
            }
        }
        // Only faultcode and faultstring are read here; faultactor and detail, which ksoap2 also
        // keeps, are skipped.
        return new SoapFault(code, text);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
