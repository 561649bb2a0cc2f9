/*
 * Part of the backend stand-in: the SOAP 1.2 service Activation.asmx (namespace http://tempuri.org/). The app's
 * client (ksoap2, envelope version 120) sends no SOAPAction, so the method is the Body's first element. Each answer
 * is <XResponse><XResult>TEXT</XResult></XResponse>, TEXT being a JSON object's members without the outer braces
 * (the app adds them), with every field the app reads.
 */
package backend;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import backend.Backend.Device;
import backend.Backend.Film;
import backend.Backend.Order;
import backend.Backend.Plan;
import backend.Backend.Premiere;
import backend.Backend.Purchase;
import backend.Json.Raw;

final class Soap {
    static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    static final int PAGE = 5;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private Soap() {
    }

    static Http.Response handle(Http.Request req) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(req.body));
        Element call = null;
        Node b = doc.getElementsByTagNameNS("*", "Body").item(0);
        for (Node n = b == null ? null : b.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                call = (Element) n;
                break;
            }
        }
        String method = call == null ? "" : call.getLocalName();
        Map<String, String> p = new LinkedHashMap<>();
        for (Node n = call == null ? null : call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        Backend.log("SOAP " + method + " " + p);
        String result;
        synchronized (Backend.class) {
            result = call(method, p);
        }
        String xml;
        int code = 200;
        if (result == null) {
            code = 500;
            xml = "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"en\">Unknown method " + esc(method) + "</soap:Text></soap:Reason></soap:Fault>";
        } else {
            xml = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(result)
                    + "</" + method + "Result></" + method + "Response>";
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV12 + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + xml + "</soap:Body></soap:Envelope>";
        return new Http.Response(code, "application/soap+xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** The result text of one method, or null for a method the service doesn't have. */
    static String call(String method, Map<String, String> p) {
        switch (method) {
            case "ReadDeaviceStatus": return readDeviceStatus(get(p, "did"));
            case "readProductDetails": return readProductDetails();
            case "ReadMyActiveData": return readMyActiveData(get(p, "did"));
            case "checknewversion": return checkNewVersion(get(p, "version"));
            case "ReadSubscriptionStatus": return readSubscriptionStatus(get(p, "did"));
            case "ReadPrimiereData": return premieres(get(p, "todaydate"), "tblProgramList", 0, Integer.MAX_VALUE);
            case "ReadPrimiereData_Custom": return premieres(get(p, "todaydate"), "result", number(get(p, "size")), PAGE);
            case "PreBookingData": return preBookings(get(p, "todaydate"));
            case "readProductDetails_custom": return productPage(get(p, "type"), number(get(p, "size")), get(p, "phrase"));
            case "readProductStatus_single": return productStatus(get(p, "DeviceID"), get(p, "FilmName"));
            case "checkPreTvData": return preTvData(get(p, "did_p"), get(p, "pcode_p"), get(p, "filmname_p"));
            case "readPreBookingStatus": return preBookingStatus(get(p, "DID"), get(p, "PCode"));
            case "Search": return search(get(p, "text"));
            case "SearchComplete": return searchComplete(get(p, "text"));
            case "readSubscriptionPlan_mobile": return subscriptionPlans(get(p, "did"));
            case "OrderStatus": return orderStatus(get(p, "orderID"));
            default: return null;
        }
    }

    // Startup: verification state of the device; an unknown device is a new one and gets an OTP.
    static String readDeviceStatus(String did) {
        Device d = Backend.device(did);
        if (d == null) {
            d = Backend.addDevice(did, "", "new");
        }
        if (!d.verification.equals("verify") && d.otp == null) {
            d.otp = Backend.newOtp();
        }
        return Json.members(
                "otpstatus", list(Json.obj("otpverification", d.verification)),
                "resultCount", list(Json.obj("status", d.subscribed() ? "Ok" : "No")),
                "result", list(Json.obj("phoneNo", d.phone, "trackingFlag", d.trackingFlag)));
    }

    static String readProductDetails() {
        List<Raw> rows = new ArrayList<>();
        for (Film f : Backend.films) {
            rows.add(Json.obj("AutoId", f.autoId, "ImageName", f.imageName, "ProductName", f.productName,
                    "Price", f.price, "Quality", f.quality, "DateOfEntry", f.dateOfEntry, "Description", f.description,
                    "Category", f.category, "Subscription", f.subscription, "HitPoint", f.hitPoint));
        }
        return Json.members("resultCount", list(Json.obj("status", rows.isEmpty() ? "No" : "Ok")),
                "tblproductdetails", Json.arr(rows));
    }

    static String readMyActiveData(String did) {
        List<Raw> rows = new ArrayList<>();
        for (Purchase p : Backend.purchases(did)) {
            rows.add(Json.obj("ProductName", p.productName, "DID", p.did, "ProductCode", p.productCode));
        }
        return Json.members("resultCount", list(Json.obj("status", rows.isEmpty() ? "No" : "Ok")),
                "result", Json.arr(rows));
    }

    static String checkNewVersion(String version) {
        boolean older = number(version) < number(Backend.setting("LatestVersion"));
        return Json.members("resultCount", list(Json.obj("status", older ? "new" : "old")),
                "versioncheck", list(Json.obj("UpdateData", Backend.setting("UpdateData"),
                        "livelink", Backend.setting("livelink"), "AdUrl", Backend.setting("AdUrl"),
                        "skipornot", Backend.setting("skipornot"), "PremierSub", Backend.setting("PremierSub"))));
    }

    static String readSubscriptionStatus(String did) {
        Device d = Backend.device(did);
        boolean on = d != null && d.subscribed();
        return Json.members("resultCount", list(Json.obj("status", on ? "Ok" : "No")),
                "result", list(Json.obj("subscriptiontype", on ? d.plan : "0", "phoneNo", d == null ? "" : d.phone,
                        "trackingFlag", d == null ? "0" : d.trackingFlag, "AutoId", d == null ? "0" : d.autoId)));
    }

    /** Premieres whose show has not ended before the given day, by show time, from an offset. */
    static String premieres(String today, String listKey, int offset, int count) {
        LocalDate day = day(today);
        List<Premiere> shows = new ArrayList<>();
        for (Premiere p : Backend.premieres) {
            if (p.kind.equals("premiere") && !p.endTime().toLocalDate().isBefore(day)) {
                shows.add(p);
            }
        }
        shows.sort(Comparator.comparing(p -> p.showTime));
        List<Raw> rows = new ArrayList<>();
        for (int i = offset; i < shows.size() && rows.size() < count; i++) {
            Premiere p = shows.get(i);
            rows.add(Json.obj("ProductName", p.productName, "Image", p.image, "PCode", p.pcode, "MRP", p.mrp,
                    "ShowTime", p.showTime.format(Backend.SHOW_TIME)));
        }
        return Json.members("resultCount", list(Json.obj("status", rows.isEmpty() ? "No" : "Ok")),
                listKey, Json.arr(rows));
    }

    static String preBookings(String today) {
        LocalDate day = day(today);
        List<Raw> rows = new ArrayList<>();
        for (Premiere p : Backend.premieres) {
            if (p.kind.equals("prebooking") && !p.releaseDate.isBefore(day)) {
                rows.add(Json.obj("ProductName", p.productName, "Image", p.image, "PCode", p.pcode, "MRP", p.mrp,
                        "ShowTime", p.showTime.format(Backend.SHOW_TIME), "DateOfReleasing", p.releaseDate.format(DAY)));
            }
        }
        return Json.members("preBookCount", list(Json.obj("status", rows.isEmpty() ? "No" : "Ok")),
                "tblPreBookingList", Json.arr(rows));
    }

    /** latest: newest first; popular: most hits first; any other type: the films whose genre or category holds the phrase. */
    static String productPage(String type, int offset, String phrase) {
        List<Film> list = new ArrayList<>(Backend.films);
        list.sort(Comparator.comparing((Film f) -> f.dateOfEntry).thenComparing(f -> number(f.autoId)).reversed());
        if (type.equalsIgnoreCase("popular")) {
            list.sort(Comparator.comparing((Film f) -> number(f.hitPoint)).reversed());
        } else if (!type.equalsIgnoreCase("latest")) {
            String word = (phrase.isEmpty() ? type : phrase).toLowerCase(Locale.ROOT);
            list.removeIf(f -> !f.description.toLowerCase(Locale.ROOT).contains(word)
                    && !f.category.toLowerCase(Locale.ROOT).contains(word));
        }
        List<Raw> rows = new ArrayList<>();
        for (int i = offset; i < list.size() && rows.size() < PAGE; i++) {
            Film f = list.get(i);
            rows.add(Json.obj("ProductName", f.productName, "ImageName", f.imageName, "Quality", f.quality,
                    "Price", f.price));
        }
        return Json.members("resultCount", list(Json.obj("status", rows.isEmpty() ? "No" : "Ok")),
                "StoreData", Json.arr(rows));
    }

    /** OK with the stream for a device that may watch the film, NO without it. */
    static String productStatus(String did, String name) {
        Film f = Backend.film(name);
        if (f == null) {
            return Json.members("StoreData", Json.arr(new ArrayList<>()), "resultCount", list(Json.obj("status", "NO")));
        }
        boolean watch = Backend.mayWatch(did, f);
        return Json.members("StoreData", list(Json.obj("ImageName", f.imageName, "Description", f.story,
                        "ChromeCastLink", watch ? Web.vodStream(f) : "", "Cast", f.cast)),
                "resultCount", list(Json.obj("status", watch ? "OK" : "NO")));
    }

    /**
     * ok: the device booked the show; alertconfirm: its plan opens premieres, to be confirmed; no: to be booked.
     * The link is given from the show time on.
     */
    static String preTvData(String did, String pcode, String name) {
        Premiere p = Backend.premiere(pcode.replace("_1", ""));
        if (p == null) {
            p = Backend.premiere(name);
        }
        if (p == null) {
            return Json.members("result", list(Json.obj("status", "no", "description", "", "rating", "0")));
        }
        String status = Backend.owns(did, p.pcode) ? "ok" : Backend.mayWatch(did, p) ? "alertconfirm" : "no";
        boolean open = !status.equals("no") && !LocalDateTime.now().isBefore(p.showTime);
        return Json.members("result", list(Json.obj("status", status, "url", open ? p.url : "", "mode", p.mode,
                "OnlyOffline", p.onlyOffline, "rating", rating(p.pcode), "DateOfReasling",
                p.showTime.format(Backend.SHOW_TIME), "adornot", "0", "description", p.description)));
    }

    static String preBookingStatus(String did, String pcode) {
        return Json.members("resultCount", list(Json.obj("status", Backend.owns(did, pcode) ? "Ok" : "No")));
    }

    /** Names holding the text, each with its type. */
    static String search(String text) {
        String word = text.trim().toLowerCase(Locale.ROOT);
        List<Raw> rows = new ArrayList<>();
        for (Film f : Backend.films) {
            if (!word.isEmpty() && f.productName.toLowerCase(Locale.ROOT).contains(word)) {
                rows.add(Json.obj("ProductName", f.productName, "Type", "Movie"));
            }
        }
        for (Premiere p : Backend.premieres) {
            if (!word.isEmpty() && p.productName.toLowerCase(Locale.ROOT).contains(word)) {
                rows.add(Json.obj("ProductName", p.productName, "Type", "Premiere"));
            }
        }
        return Json.members("result", Json.arr(rows));
    }

    /** The titles equal to the text (case ignored). */
    static String searchComplete(String text) {
        List<Raw> rows = new ArrayList<>();
        for (Film f : Backend.films) {
            if (f.productName.equalsIgnoreCase(text.trim())) {
                rows.add(Json.obj("ImageName", f.imageName, "ProductName", f.productName, "PCode", f.productCode,
                        "Cast", f.cast, "Price", f.price));
            }
        }
        for (Premiere p : Backend.premieres) {
            if (p.productName.equalsIgnoreCase(text.trim())) {
                rows.add(Json.obj("ImageName", p.image, "ProductName", p.productName, "PCode", p.pcode,
                        "Cast", p.description, "Price", p.mrp));
            }
        }
        return Json.members("result", Json.arr(rows));
    }

    /** The plans, and the device's plan status: "No" when it has none running. */
    static String subscriptionPlans(String did) {
        Device d = Backend.device(did);
        String status = d != null && d.subscribed() ? d.plan + " valid till " + d.planExpiry : "No";
        List<Raw> rows = new ArrayList<>();
        for (Plan p : Backend.plans) {
            rows.add(Json.obj("PlanCode", p.planCode, "PlanName", p.planName, "NoOfDevice", p.noOfDevice,
                    "Validity", p.validity, "AccessLimit", p.accessLimit, "Premiere", p.premiere, "Amount", p.amount));
        }
        return Json.members("resultCount", list(Json.obj("status", status)), "result", Json.arr(rows));
    }

    /** What the backend knows of an order's payment: unpaid unless a test marked it paid. */
    static String orderStatus(String orderId) {
        Order o = Backend.order(orderId);
        String txnStatus = o == null ? "TXN_FAILURE" : o.paid() ? "TXN_SUCCESS" : "TXN_FAILURE";
        String msg = o == null ? "Order not found" : o.paid() ? "Txn Success" : "Payment not received";
        return Json.members("result", list(Json.obj("ORDER_ID", orderId, "TXNID", o == null ? "" : o.txnId,
                "RespMsg", msg, "TxnStatus", txnStatus)));
    }

    static String rating(String pcode) {
        int n = 0;
        double sum = 0;
        for (Map<String, String> r : Backend.ratings) {
            if (r.getOrDefault("pcode", "").equalsIgnoreCase(pcode)) {
                try {
                    sum += Double.parseDouble(r.get("rating"));
                    n++;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / n);
    }

    private static Raw list(Raw one) {
        List<Raw> l = new ArrayList<>();
        l.add(one);
        return Json.arr(l);
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    static int number(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (Exception e) {
            return LocalDate.now();
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
