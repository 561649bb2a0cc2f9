/*
 * Part of the backend stand-in: a small HTTP/1.1 server over TLS. The JDK's own server can't be used: the app sends
 * paths that start with "//" (https://server.example//api_channelList.aspx), which it reads as an authority and
 * rejects before any handler runs.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

final class Http {

    static final class Request {
        String method, path, rawQuery;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static final class Response {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Response(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    Http(SSLContext ssl, int port, Function<Request, Response> handler) throws IOException {
        socket = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s, handler));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    void close() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    /** Answers requests on one connection until the client closes it or asks to. */
    private static void serve(Socket s, Function<Request, Response> handler) {
        try (Socket c = s) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                Request req = read(in, out);
                if (req == null) {
                    return;
                }
                Response res = handler.apply(req);
                // Only a "Connection: close" header ends the connection here. Under HTTP/1.1's
                // rules, a server closes after an HTTP/1.0 request that lacks "keep-alive"; this
                // server keeps that connection open too, until the 30-second read timeout or the
                // client closes it.
                boolean close = "close".equalsIgnoreCase(req.header("connection"));
                write(out, req, res, close);
                if (close) {
                    return;
                }
            }
        } catch (SocketTimeoutException e) {
            // idle connection
        } catch (IOException e) {
            // client went away
        }
    }

    private static Request read(InputStream in, OutputStream out) throws IOException {
        String line = line(in);
        while (line != null && line.isEmpty()) {
            line = line(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        Request req = new Request();
        req.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        req.rawQuery = q < 0 ? null : target.substring(q + 1);
        req.path = decodePath(q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                // A header sent twice keeps only its last value, because each put replaces the
                // earlier one. HTTP would instead join the repeated values with commas.
                req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(req.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(req.header("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                line(in);
            }
            for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                // trailers
            }
            req.body = body.toByteArray();
        } else if (req.header("content-length") != null) {
            req.body = in.readNBytes(Integer.parseInt(req.header("content-length")));
        }
        return req;
    }

    private static void write(OutputStream out, Request req, Response res, boolean close) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(res.code).append(' ').append(reason(res.code)).append("\r\n");
        h.append("Content-Type: ").append(res.type).append("\r\n");
        h.append("Content-Length: ").append(res.body.length).append("\r\n");
        res.headers.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
        if (close) {
            h.append("Connection: close\r\n");
        }
        h.append("\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!req.method.equals("HEAD")) {
            out.write(res.body);
        }
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }

    /** One line without its CRLF, or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** Percent-decoding of a path ("+" stays a plus). */
    private static String decodePath(String raw) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] bytes = raw.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                try {
                    b.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                    // a lone percent sign
                }
            }
            b.write(bytes[i]);
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
