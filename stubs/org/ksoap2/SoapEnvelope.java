/*
 * Stand-in for ksoap2-android's SoapEnvelope (the library is not served): a SOAP 1.2 envelope
 * that writes its outgoing body and keeps the result of the reply. Only the members the app calls.
 */
package org.ksoap2;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;

public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;
    public boolean dotNet;
    protected Object bodyOut;
    protected Element bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the first child of the reply's response element, or null when it has none. */
    public Object getResponse() throws IOException {
        if (bodyIn == null) {
            throw new IOException("no response");
        }
        if ("Fault".equals(bodyIn.getLocalName())) {
            // A fault is a plain IOException here; ksoap2 throws SoapFault, its IOException
            // subclass.
            throw new IOException("SOAP fault: " + bodyIn.getTextContent().trim());
        }
        for (Node n = bodyIn.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                // Gives the text as a String; ksoap2 gives a SoapPrimitive or SoapObject.
                return n.getTextContent();
            }
        }
        return null;
    }

    /** Writes the whole envelope around the outgoing body. */
    public String write() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"" + ENV12 + "\">"
                + "<soap12:Body>" + bodyOut + "</soap12:Body></soap12:Envelope>";
    }

    /** Takes the reply's Body: its first element is the response (or a Fault). */
    public void read(Element body) {
        bodyIn = null;
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                bodyIn = (Element) n;
                return;
            }
        }
    }
}
