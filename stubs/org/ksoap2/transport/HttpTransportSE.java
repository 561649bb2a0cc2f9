/*
 * Stand-in for ksoap2-android's HttpTransportSE (the library is not served): posts a SOAP 1.2
 * envelope over HttpURLConnection and hands the reply's Body to the envelope.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /**
     * debug is never read in this stub, whereas ksoap2 uses it to keep requestDump and
     * responseDump.
     */
    public boolean debug;
    private ServiceConnection connection;

    /** ksoap2's default timeout, 20 s. */
    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * soapAction is ignored and the Content-Type is always SOAP 1.2, whereas ksoap2 sends the
     * action and picks the Content-Type by envelope version.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = envelope.write().getBytes(StandardCharsets.UTF_8);
        connection = null;
        HttpURLConnection con = getServiceConnection().connection;
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        con.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body);
        }
        int code = con.getResponseCode();
        try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream()) {
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document reply = factory.newDocumentBuilder().parse(in);
            NodeList bodies = reply.getElementsByTagNameNS(SoapEnvelope.ENV12, "Body");
            if (bodies.getLength() == 0) {
                throw new XmlPullParserException("no SOAP Body in reply (HTTP " + code + ")");
            }
            envelope.read((Element) bodies.item(0));
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    public ServiceConnection getServiceConnection() throws IOException {
        if (connection == null) {
            connection = new ServiceConnection((HttpURLConnection) new URL(url).openConnection());
        }
        return connection;
    }
}
