/*
 * Stand-in for ksoap2-android's SoapObject (the library is not served): a method call with its
 * named parameters, written as XML.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a SOAP call's named parameters; toString here writes them as XML, unlike ksoap2's
 * SoapObject, whose toString gives a name{key=value; } summary.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String[]> properties = new ArrayList<>();
    boolean qualified = true;

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new String[]{name, value == null ? null : value.toString()});
        return this;
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<n0:").append(name).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
        String prefix = qualified ? "n0:" : "";
        for (String[] p : properties) {
            xml.append('<').append(prefix).append(p[0]).append('>');
            if (p[1] != null) {
                xml.append(escape(p[1]));
            }
            xml.append("</").append(prefix).append(p[0]).append('>');
        }
        return xml.append("</n0:").append(name).append('>').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
