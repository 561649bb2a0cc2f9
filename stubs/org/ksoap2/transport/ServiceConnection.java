/*
 * Stand-in for ksoap2-android's ServiceConnection (the library is not served): the HTTP
 * connection that HttpTransportSE hands out.
 */
package org.ksoap2.transport;

import java.net.HttpURLConnection;

/**
 * A concrete class here, whereas ksoap2's ServiceConnection is an interface.
 */
public class ServiceConnection {
    final HttpURLConnection connection;

    ServiceConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void disconnect() {
        connection.disconnect();
    }
}
