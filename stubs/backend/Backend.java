/*
 * Stand-in for the app's backend, which can't be had: the SOAP 1.2 service .../Activation.asmx and the .aspx pages,
 * images and files on the placeholder *.example hosts. One HTTPS server on 127.0.0.1:443 answers every host; the JVM
 * reaches it through a hosts file and a trust store (stubs/backend/hosts, build/cert.sh). It works on its own small
 * data (the .csv and .properties files next to this one) and keeps its state in memory: devices, keys, OTPs, orders
 * and their payment status, purchases, support messages, ratings, location reports, registrations.
 *
 * Tests reach the same instance through the static hooks below (the test runner shares package "backend" with the
 * class loader that started it). Every order starts unpaid; only markPaid, a Java call, makes one paid.
 */
package backend;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class Backend {

    // ---- records (public fields: a test may change them) ----

    public static final class Film {
        public String autoId, productCode, productName, imageName, price, quality, dateOfEntry, description,
                category, subscription, hitPoint, cast, story, offline;
    }

    public static final class Premiere {
        public String kind, pcode, productName, image, mrp, url, mode, onlyOffline, description, offline;
        public LocalDateTime showTime;
        public LocalDate releaseDate;
        public int duration, seats;

        public LocalDateTime endTime() {
            return showTime.plusMinutes(duration);
        }
    }

    public static final class Channel {
        public String name, code, image, stream;

        public boolean free() {
            return name.contains("FREE");
        }
    }

    public static final class Plan {
        public String planCode, planName, noOfDevice, validity, accessLimit, premiere, amount;
    }

    public static final class Device {
        public String did, phone = "", verification = "new", plan = "", trackingFlag = "0", autoId = "0", otp;
        public LocalDate planExpiry;

        public boolean subscribed() {
            return !plan.isEmpty() && planExpiry != null && !planExpiry.isBefore(LocalDate.now());
        }
    }

    public static final class Order {
        public String id, kind, did = "", phone = "", productName = "", pcode = "", amount = "", days = "", rid = "";
        /** "new" (id handed out), "unpaid" (registered by api_newpayment), "paid" (only through markPaid). */
        public String status = "new";
        public String txnId = "";
        public final List<String> reports = new ArrayList<>();

        public boolean paid() {
            return status.equals("paid");
        }
    }

    public static final class Purchase {
        public String did, productName, productCode;
    }

    // ---- state ----

    static final Properties settings = new Properties();
    static final List<Film> films = new ArrayList<>();
    static final List<Premiere> premieres = new ArrayList<>();
    static final List<Channel> channels = new ArrayList<>();
    static final List<Plan> plans = new ArrayList<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final List<Purchase> purchases = new ArrayList<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, Long> keys = new LinkedHashMap<>();
    static final List<Map<String, String>> supportMessages = new ArrayList<>();
    static final List<Map<String, String>> ratings = new ArrayList<>();
    static final List<Map<String, String>> locations = new ArrayList<>();
    static final List<Map<String, String>> registrations = new ArrayList<>();
    static final List<String> requests = new ArrayList<>();
    static int nextOrder;
    static final SecureRandom random = new SecureRandom();

    private static Http server;

    private Backend() {
    }

    // ---- lifecycle ----

    /** Starts the server once per JVM (later calls do nothing); loads the data files. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            reset();
            Media.rsa();
            SSLContext ssl = serverContext();
            int port = Integer.getInteger("backend.port", 443);
            server = bind(ssl, port);
            probe(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // already closed
            }
            server = null;
        }
    }

    /** Runs the stand-in on its own until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + Integer.getInteger("backend.port", 443));
        Thread.currentThread().join();
    }

    /** Forgets all state and reloads the data files. */
    public static synchronized void reset() {
        try {
            Path dir = Paths.get(System.getProperty("backend.dir", "stubs/backend"));
            settings.clear();
            try (Reader r = Files.newBufferedReader(dir.resolve("settings.properties"), StandardCharsets.UTF_8)) {
                settings.load(r);
            }
            films.clear();
            for (Map<String, String> row : csv(dir.resolve("films.csv"))) {
                Film f = new Film();
                f.autoId = row.get("AutoId");
                f.productCode = row.get("ProductCode");
                f.productName = row.get("ProductName");
                f.imageName = row.get("ImageName");
                f.price = row.get("Price");
                f.quality = row.get("Quality");
                f.dateOfEntry = row.get("DateOfEntry");
                f.description = row.get("Description");
                f.category = row.get("Category");
                f.subscription = row.get("Subscription");
                f.hitPoint = row.get("HitPoint");
                f.cast = row.get("Cast");
                f.story = row.get("Story");
                f.offline = row.get("Offline");
                films.add(f);
            }
            premieres.clear();
            for (Map<String, String> row : csv(dir.resolve("premieres.csv"))) {
                Premiere p = new Premiere();
                p.kind = row.get("Kind");
                p.pcode = row.get("PCode");
                p.productName = row.get("ProductName");
                p.image = row.get("Image");
                p.mrp = row.get("MRP");
                p.showTime = dateTime(row.get("ShowTime"));
                p.duration = Integer.parseInt(row.get("Duration"));
                p.seats = Integer.parseInt(row.get("Seats"));
                p.releaseDate = date(row.get("ReleaseDate"));
                p.url = row.get("Url");
                p.mode = row.get("Mode");
                p.onlyOffline = row.get("OnlyOffline");
                p.description = row.get("Description");
                p.offline = row.get("Offline");
                premieres.add(p);
            }
            channels.clear();
            for (Map<String, String> row : csv(dir.resolve("channels.csv"))) {
                Channel c = new Channel();
                c.name = row.get("Name");
                c.code = row.get("Code");
                c.image = row.get("Image");
                c.stream = row.get("Stream");
                channels.add(c);
            }
            plans.clear();
            for (Map<String, String> row : csv(dir.resolve("plans.csv"))) {
                Plan p = new Plan();
                p.planCode = row.get("PlanCode");
                p.planName = row.get("PlanName");
                p.noOfDevice = row.get("NoOfDevice");
                p.validity = row.get("Validity");
                p.accessLimit = row.get("AccessLimit");
                p.premiere = row.get("Premiere");
                p.amount = row.get("Amount");
                plans.add(p);
            }
            devices.clear();
            for (Map<String, String> row : csv(dir.resolve("devices.csv"))) {
                Device d = addDevice(row.get("DeviceId"), row.get("Phone"), row.get("Verification"));
                d.plan = row.get("Plan");
                d.planExpiry = row.get("PlanExpiry").isEmpty() ? null : date(row.get("PlanExpiry"));
                d.trackingFlag = row.get("TrackingFlag");
                d.autoId = row.get("AutoId");
            }
            purchases.clear();
            for (Map<String, String> row : csv(dir.resolve("purchases.csv"))) {
                own(row.get("DeviceId"), row.get("ProductCode"));
            }
            orders.clear();
            keys.clear();
            supportMessages.clear();
            ratings.clear();
            locations.clear();
            registrations.clear();
            requests.clear();
            nextOrder = Integer.parseInt(setting("FirstOrder"));
        } catch (IOException e) {
            throw new IllegalStateException("backend data files", e);
        }
    }

    // ---- hooks for tests ----

    /** Marks an order paid and gives the device what it paid for; false when the order is unknown or already paid. */
    public static synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid()) {
            return false;
        }
        o.status = "paid";
        o.txnId = "TXN" + o.id.replaceAll("\\D", "") + (100 + random.nextInt(900));
        Plan plan = plan(o.kind);
        if (plan != null && !o.did.isEmpty()) {
            Device d = device(o.did);
            if (d == null) {
                d = addDevice(o.did, o.phone, "verify");
            }
            d.plan = plan.planCode;
            int days = o.days.matches("\\d+") ? Integer.parseInt(o.days) : Integer.parseInt(plan.validity);
            d.planExpiry = LocalDate.now().plusDays(days);
        } else if (!o.did.isEmpty()) {
            Premiere p = premiere(o.pcode.replace("_1", ""));
            if (p == null) {
                p = premiere(o.productName);
            }
            Film f = film(o.productName);
            if (o.kind.equals("PG") && f != null) {
                own(o.did, f.productCode);
            } else if (p != null) {
                own(o.did, p.pcode);
                p.seats--;
            }
        }
        return true;
    }

    /** The OTP the stand-in issued for the device and has not yet seen confirmed, or null. */
    public static synchronized String otpFor(String did) {
        Device d = device(did);
        return d == null ? null : d.otp;
    }

    /** Adds (or replaces) a device; a device that is not verified gets an OTP. */
    public static synchronized Device addDevice(String did, String phone, String verification) {
        Device d = new Device();
        d.did = did;
        d.phone = phone;
        d.verification = verification;
        if (!verification.equals("verify")) {
            d.otp = newOtp();
        }
        devices.put(did, d);
        return d;
    }

    public static synchronized Device device(String did) {
        return devices.get(did);
    }

    public static synchronized String setting(String key) {
        return settings.getProperty(key, "");
    }

    /** Changes a value of settings.properties, e.g. setting("UpdateData", "6"). */
    public static synchronized void setting(String key, String value) {
        settings.setProperty(key, value);
    }

    public static synchronized Film film(String name) {
        for (Film f : films) {
            if (f.productName.equalsIgnoreCase(name.trim()) || f.productCode.equalsIgnoreCase(name.trim())) {
                return f;
            }
        }
        return null;
    }

    public static synchronized Premiere premiere(String nameOrCode) {
        for (Premiere p : premieres) {
            if (p.pcode.equalsIgnoreCase(nameOrCode.trim()) || p.productName.equalsIgnoreCase(nameOrCode.trim())) {
                return p;
            }
        }
        return null;
    }

    public static synchronized Channel channel(String name) {
        for (Channel c : channels) {
            if (c.name.equalsIgnoreCase(name.trim()) || c.code.equalsIgnoreCase(name.trim())) {
                return c;
            }
        }
        return null;
    }

    public static synchronized Plan plan(String code) {
        for (Plan p : plans) {
            if (p.planCode.equals(code)) {
                return p;
            }
        }
        return null;
    }

    public static synchronized Order order(String id) {
        return orders.get(id);
    }

    public static synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public static synchronized List<Purchase> purchases(String did) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : purchases) {
            if (p.did.equals(did)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Gives a device a film or premiere (by name or code) as if it had bought it. */
    public static synchronized void own(String did, String nameOrCode) {
        Purchase p = new Purchase();
        p.did = did;
        Film f = film(nameOrCode);
        Premiere pr = premiere(nameOrCode);
        p.productCode = f != null ? f.productCode : pr != null ? pr.pcode : nameOrCode;
        p.productName = f != null ? f.productName : pr != null ? pr.productName : nameOrCode;
        for (Purchase q : purchases) {
            if (q.did.equals(did) && q.productCode.equals(p.productCode)) {
                return;
            }
        }
        purchases.add(p);
    }

    /** Adds a channel after the listed ones: image <code>.png, stream live_<code>.m3u8; FREE in the name = free. */
    public static synchronized Channel addChannel(String name, String code) {
        Channel c = new Channel();
        c.name = name;
        c.code = code;
        c.image = code.toLowerCase() + ".png";
        c.stream = "https://vod.example/hls/live_" + code + ".m3u8";
        channels.add(c);
        return c;
    }

    /** Adds a premiere show (Rs. 50, 150 minutes, 100 seats, online) with image <pcode>.png and stream <pcode>.m3u8. */
    public static synchronized Premiere addPremiere(String pcode, String name, LocalDateTime showTime) {
        Premiere p = new Premiere();
        p.kind = "premiere";
        p.pcode = pcode;
        p.productName = name;
        p.image = pcode.toLowerCase() + ".png";
        p.mrp = "50";
        p.showTime = showTime.withNano(0);
        p.duration = 150;
        p.seats = 100;
        p.releaseDate = showTime.toLocalDate();
        p.url = "https://vod.example/hls/" + pcode + ".m3u8";
        p.mode = "online";
        p.onlyOffline = "0";
        p.description = "";
        p.offline = "No";
        premieres.add(p);
        return p;
    }

    /** Each: did, phoneno, textBody. */
    public static synchronized List<Map<String, String>> supportMessages() {
        return copy(supportMessages);
    }

    /** Each: did, pcode, rating. */
    public static synchronized List<Map<String, String>> ratings() {
        return copy(ratings);
    }

    /** Each: did, phone, Long, Lat. */
    public static synchronized List<Map<String, String>> locations() {
        return copy(locations);
    }

    /** deviceRegister.aspx calls, each: rid, did, phoneno, version/otp. */
    public static synchronized List<Map<String, String>> registrations() {
        return copy(registrations);
    }

    /** Every request seen, "GET path?query" or "SOAP method {params}". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The plain bytes of a film's (or premiere's) download, before the stand-in encrypts them. */
    public static byte[] plainFile(String name) {
        return Media.plain(name);
    }

    /** Decrypts what the app encrypted with the RSA key page's public key (base64 in, text out). */
    public static String rsaDecrypt(String base64) {
        return Media.rsaDecrypt(base64);
    }

    // ---- shared helpers ----

    static synchronized boolean owns(String did, String code) {
        for (Purchase p : purchases) {
            if (p.did.equals(did) && p.productCode.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    static synchronized boolean subscribed(String did) {
        Device d = device(did);
        return d != null && d.subscribed();
    }

    /** A film plays for its buyer and for every subscriber. */
    static synchronized boolean mayWatch(String did, Film f) {
        return f != null && (owns(did, f.productCode) || subscribed(did));
    }

    /** A premiere plays for who booked it and for subscribers of a plan that opens premieres. */
    static synchronized boolean mayWatch(String did, Premiere p) {
        if (p == null) {
            return false;
        }
        Device d = device(did);
        Plan plan = d != null && d.subscribed() ? plan(d.plan) : null;
        return owns(did, p.pcode) || (plan != null && plan.premiere.equals("Yes"));
    }

    static synchronized long issueKey(String did) {
        return keys.computeIfAbsent(did, k -> 100000L + random.nextInt(900000));
    }

    /** The device a key was made for (key = N*r followed by r, r of 7 digits), or null when it fits none. */
    static synchronized String keyOwner(String key) {
        if (key == null || !key.matches("-?\\d{8,}")) {
            return null;
        }
        long r = Long.parseLong(key.substring(key.length() - 7));
        long product;
        try {
            product = Long.parseLong(key.substring(0, key.length() - 7));
        } catch (NumberFormatException e) {
            return null;
        }
        for (Map.Entry<String, Long> e : keys.entrySet()) {
            if (e.getValue() * r == product) {
                return e.getKey();
            }
        }
        return null;
    }

    /** True when the key was made from the number issued to this device. */
    static synchronized boolean keyFits(String did, String key) {
        String owner = keyOwner(key);
        return owner != null && owner.equals(did);
    }

    static synchronized String newOrderId(String prefix) {
        Order o = new Order();
        o.id = prefix + (nextOrder++);
        o.kind = prefix;
        orders.put(o.id, o);
        return o.id;
    }

    static String newOtp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    static synchronized void log(String line) {
        requests.add(line);
    }

    static synchronized void record(List<Map<String, String>> list, Map<String, String> entry) {
        list.add(new LinkedHashMap<>(entry));
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) {
            out.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        }
        return out;
    }

    static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** "dd/MM/yyyy HH:mm:ss", "today+N HH:mm:ss" or "now+Nm"/"now-Nm". */
    static LocalDateTime dateTime(String s) {
        if (s.startsWith("now")) {
            return LocalDateTime.now().withNano(0).plusMinutes(Long.parseLong(s.substring(3, s.length() - 1)));
        }
        if (s.startsWith("today")) {
            String[] parts = s.split(" ");
            return date(parts[0]).atTime(LocalTime.parse(parts[1]));
        }
        return LocalDateTime.parse(s, SHOW_TIME);
    }

    /** "yyyy-MM-dd" or "today+N". */
    static LocalDate date(String s) {
        return s.startsWith("today") ? LocalDate.now().plusDays(Long.parseLong(s.substring(5))) : LocalDate.parse(s);
    }

    private static List<Map<String, String>> csv(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    // ---- HTTPS ----

    private static SSLContext serverContext() throws Exception {
        // Pinned to the JDK's providers: Robolectric puts Conscrypt first, and a JDK server on Conscrypt's
        // context fails its handshakes.
        char[] pass = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Binds the port; while another test JVM holds it, waits for it (backend.bindWaitSeconds, 600 by default). */
    private static Http bind(SSLContext ssl, int port) throws Exception {
        long until = System.currentTimeMillis() + 1000L * Integer.getInteger("backend.bindWaitSeconds", 600);
        boolean told = false;
        while (true) {
            try {
                return new Http(ssl, port, Backend::handle);
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                if (!told) {
                    System.err.println("backend stand-in: 127.0.0.1:" + port + " is busy, waiting for it");
                    told = true;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** One handshake right away, on the JDK's own TLS, so the server's TLS is set up before anything else. */
    private static void probe(int port) throws Exception {
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            socket.startHandshake();
        }
    }

    private static Http.Response handle(Http.Request req) {
        try {
            if (req.path.toLowerCase().endsWith(".asmx")) {
                return Soap.handle(req);
            }
            return Web.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            return new Http.Response(500, "text/plain; charset=utf-8", "error: " + e);
        }
    }
}
