/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (the library is not served): the envelope
 * whose body is a SoapObject; dotNet puts the parameters in the method's namespace.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    public String write() {
        if (bodyOut instanceof SoapObject) {
            ((SoapObject) bodyOut).qualified = dotNet;
        }
        return super.write();
    }
}
