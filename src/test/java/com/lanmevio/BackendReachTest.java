package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.films.ServerClient;
import backend.Backend;

/** The backend stand-in answers the app's own clients, and a test's Java call reaches the instance that serves. */
@RunWith(AppTestRunner.class)
public class BackendReachTest {
    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void serverClientGetsAKeyNumberAndTheKeyIsChecked() {
        ServerClient client = new ServerClient();
        long n = Long.parseLong(client.request("authenticationApi.aspx?rid=registration&did=demo-verified&phoneno=9000000001&filmName=Nongallamdai"));
        assertEquals("200", ServerClient.lastResponseCode);
        long r = 1234567;
        String key = Long.toString(n * r) + r;
        assertEquals("Ok", client.request("api.aspx?rid=check&did=demo-verified&filmname=Nongallamdai&key=" + key));
        assertEquals("No", client.request("api.aspx?rid=check&did=demo-verified&filmname=Imagi Laija&key=" + key));
        assertEquals("invalid key", client.request("api.aspx?rid=check&did=demo-verified&filmname=Nongallamdai&key=" + (n * r + 1) + r));
        // a path written with a leading "/" reaches the stand-in as "//..."
        assertTrue(client.request("/api_channelList.aspx?limit=0&size=10").startsWith("Manipur News FREE,manipur_news.png,CH01,"));
    }

    @Test
    public void soapCallThroughKsoap2GetsTheCatalogue() throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", "readProductDetails");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE("https://www.activation-service.example/Activation.asmx", MfdcApp.timeoutMillis);
        transport.call("http://tempuri.org/readProductDetails", envelope);
        JSONObject reply = new JSONObject("{" + envelope.getResponse() + "}");
        transport.getServiceConnection().disconnect();
        assertEquals("Ok", reply.getJSONArray("resultCount").getJSONObject(0).getString("status"));
        assertEquals(Backend.film("HBV101").productName,
                reply.getJSONArray("tblproductdetails").getJSONObject(0).getString("ProductName"));
    }

    @Test
    public void markPaidFromTheTestIsSeenByTheServingInstance() throws Exception {
        // the test sees the very class that the run's listener started, not a sandbox copy
        assertNotSame(getClass().getClassLoader(), Backend.class.getClassLoader());
        ServerClient client = new ServerClient();
        String orderId = client.request("api_GenerateOrderID.aspx?rid=0&did=demo-verified");
        assertTrue(orderId, orderId.startsWith("PG"));
        assertEquals("TXN_FAILURE", orderStatus(orderId));
        assertTrue(Backend.markPaid(orderId));
        assertEquals("TXN_SUCCESS", orderStatus(orderId));
        assertFalse(Backend.requests().isEmpty());
    }

    private static String orderStatus(String orderId) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", "OrderStatus");
        request.addProperty("RMN", "9000000001");
        request.addProperty("Deviceid", "demo-verified");
        request.addProperty("orderID", orderId);
        request.addProperty("ProductCode", "HBV101");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE("https://www.service.example/Activation.asmx", MfdcApp.timeoutMillis);
        transport.call("http://tempuri.org/OrderStatus", envelope);
        JSONObject reply = new JSONObject("{" + envelope.getResponse() + "}");
        return reply.getJSONArray("result").getJSONObject(0).getString("TxnStatus");
    }
}
