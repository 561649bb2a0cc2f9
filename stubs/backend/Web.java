/*
 * Part of the backend stand-in: the plain pages. The app's GETs (app.films.ServerClient, which also sets doOutput, so
 * they may come as POSTs with an empty body) get bare text answers; pages meant for the app's browser get minimal
 * HTML showing what they were asked; images, stream playlists and film files are served under p_images/, hls/,
 * files/ and cast/. Parameter names are taken case-blind. Gated calls carry key = N*r followed by r, N being what
 * authenticationApi.aspx issued to the device: a wrong key is refused with "invalid key".
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Channel;
import backend.Backend.Device;
import backend.Backend.Film;
import backend.Backend.Order;
import backend.Backend.Plan;
import backend.Backend.Premiere;
import backend.Backend.Purchase;

final class Web {
    static final String HTML = "text/html; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";
    static final String REFUSED = "invalid key";

    private Web() {
    }

    /** A reply: its type and body. */
    private static final class Reply {
        final String type;
        final String body;

        Reply(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    static Http.Response handle(Http.Request req) {
        String path = req.path;
        Backend.log(req.method + " " + path + (req.rawQuery == null ? "" : "?" + req.rawQuery));
        Map<String, String> p = params(req.rawQuery);
        String type = req.header("content-type");
        if (req.body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params(new String(req.body, StandardCharsets.UTF_8)).forEach(p::putIfAbsent);
        }
        String lower = path.toLowerCase(Locale.ROOT);
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (lower.contains("/p_images/")) {
            return image(file);
        } else if (lower.startsWith("/hls/")) {
            return playlist(file);
        } else if (lower.startsWith("/files/")) {
            return filmFile(req, file, true);
        } else if (lower.startsWith("/cast/")) {
            return filmFile(req, file, false);
        }
        Reply r;
        synchronized (Backend.class) {
            r = answer(file.toLowerCase(Locale.ROOT), file, p);
        }
        return r == null ? new Http.Response(404, TEXT, "not found") : new Http.Response(200, r.type, r.body);
    }

    private static Reply answer(String name, String file, Map<String, String> p) {
        String did = p.getOrDefault("did", "");
        String key = p.getOrDefault("key", "");
        switch (name) {
            case "authenticationapi.aspx":
                return text(p.getOrDefault("rid", "").equals("registration") && !did.isEmpty()
                        ? String.valueOf(Backend.issueKey(did)) : "invalid");
            case "deviceregister.aspx":
                return text(deviceRegister(p));
            case "api_location.aspx":
                Backend.record(Backend.locations, pick(p, "did", "phone", "long", "lat"));
                return text("ok");
            case "api_subscriptionstatus.aspx":
                return text(Backend.subscribed(did) ? "1" : "0");
            case "api_channellist.aspx":
                return text(channelList(Soap.number(p.getOrDefault("limit", "0")), Soap.number(p.getOrDefault("size", "10"))));
            case "api_getchannelurl.aspx": {
                if (!Backend.keyFits(did, key)) {
                    return text(REFUSED);
                }
                Channel c = Backend.channel(p.getOrDefault("channelname", ""));
                return text(c == null ? "nochannel" : c.free() || Backend.subscribed(did) ? c.stream : "Please Subscribe");
            }
            case "api_tv_chromecast.aspx": {
                String owner = Backend.keyOwner(key);
                Channel c = Backend.channel(p.getOrDefault("filmname", ""));
                if (owner == null) {
                    return text(REFUSED);
                }
                return text(c == null ? "nochannel" : c.free() || Backend.subscribed(owner) ? c.image + "," + c.stream : "no");
            }
            case "api_chromecast.aspx": {
                String owner = Backend.keyOwner(key);
                Film f = Backend.film(p.getOrDefault("filmname", ""));
                if (owner == null) {
                    return text(REFUSED);
                }
                return text(Backend.mayWatch(owner, f) ? castUrl(f.productCode) : "no");
            }
            case "api.aspx":
                return api(p, did, key);
            case "api_programauthentication.aspx": {
                Premiere pr = Backend.premiere(p.getOrDefault("pcode", "").replace("_1", ""));
                if (!Backend.mayWatch(p.getOrDefault("deviceid", ""), pr)) {
                    return text("nodata");
                }
                return text(LocalDateTime.now().isAfter(pr.endTime()) ? "ended" : pr.url);
            }
            case "api_my_programlist_authentication.aspx": {
                if (!Backend.keyFits(did, key)) {
                    return text(REFUSED);
                }
                Premiere pr = Backend.premiere(p.getOrDefault("productname", "").replace("@pre", ""));
                return text(Backend.mayWatch(did, pr) ? "Ok" : "No");
            }
            case "premieredownloadlink.aspx": {
                Premiere pr = Backend.premiere(p.getOrDefault("filmname", "").replace("@pre", ""));
                return text(pr != null && pr.offline.equals("Yes") ? fileUrl(pr.productName) : "NA");
            }
            case "api_generateorderid.aspx": {
                String prefix = orderPrefix(p.getOrDefault("rid", ""));
                if (prefix == null) {
                    return text("norid");
                }
                String id = Backend.newOrderId(prefix);
                Backend.order(id).did = did;
                Backend.order(id).rid = p.getOrDefault("rid", "");
                return text(id);
            }
            case "api_generatesubscriptionorderid.aspx": {
                Plan plan = Backend.plan(p.getOrDefault("rid", ""));
                if (plan == null) {
                    return text("noplan");
                }
                String id = Backend.newOrderId(plan.planCode);
                Backend.order(id).did = did;
                Backend.order(id).rid = plan.planCode;
                return text(id);
            }
            case "api_newpayment.aspx":
                return text(newPayment(p, did, key));
            case "api_paymentstatus_newpayment.aspx": {
                Order o = Backend.order(p.getOrDefault("orderid", ""));
                return text(o == null ? "noorder" : o.paid() ? "paid" : "unpaid");
            }
            case "api_support.aspx":
                Backend.record(Backend.supportMessages, pick(p, "did", "phoneno", "textbody"));
                return text("ok");
            case "api_rating.aspx":
                Backend.record(Backend.ratings, pick(p, "did", "pcode", "rating"));
                return text("ok");
            case "ccavenue_status.aspx": {
                Order o = Backend.order(p.getOrDefault("orderid", ""));
                if (o == null) {
                    return text("noorder");
                }
                o.reports.add(p.getOrDefault("status", ""));
                return text("ok");
            }
            case "getrsa.aspx": {
                if (!p.getOrDefault("access_code", "").equals(Backend.setting("ccavenue.access_code"))) {
                    return text("!ERROR!Invalid access code");
                }
                return text(Backend.order(p.getOrDefault("order_id", "")) == null
                        ? "!ERROR!Invalid order id" : Media.publicKey());
            }
            case "ccavresponsehandler.aspx": {
                Order o = Backend.order(p.getOrDefault("order_id", p.getOrDefault("orderid", "")));
                String status = o == null ? "Failure" : o.paid() ? "Success" : "Failure";
                return page("Payment result", "<p>Order " + h(o == null ? "?" : o.id) + "</p><p>order_status=" + status + "</p>");
            }
            case "generatechecksum.aspx":
                return text(Json.obj("CHECKSUMHASH", Media.checksum(p, Backend.setting("paytm.merchant_key")),
                        "ORDER_ID", p.getOrDefault("order_id", ""), "payt_STATUS", "1").text);
            case "verifychecksum.aspx": {
                boolean valid = Media.checksum(p, Backend.setting("paytm.merchant_key")).equals(p.getOrDefault("checksumhash", ""));
                return page("Verify checksum", "<p>IS_CHECKSUM_VALID=" + (valid ? "Y" : "N") + "</p>");
            }
            case "api_airpay_inquiry.aspx":
                return text(airpayInquiry(p));
            case "live.aspx":
                return page("Live: " + p.getOrDefault("filmname", ""), "<video controls autoplay width=\"100%\" src=\""
                        + h(p.getOrDefault("url", "")) + "\"></video><p>" + h(p.getOrDefault("filmname", "")) + "</p>");
            case "download":
                return page("MFDC downloads", "<p>Download the MFDC app and your offline films here.</p>");
            default:
                return name.endsWith(".aspx") ? browserPage(file.substring(0, file.length() - 5), p) : null;
        }
    }

    /** registration: the device asks for an OTP (sent to its phone); otp: the OTP typed in, "ok" when it matches. */
    private static String deviceRegister(Map<String, String> p) {
        String did = p.getOrDefault("did", "");
        String phone = p.getOrDefault("phoneno", "");
        Backend.record(Backend.registrations, pick(p, "rid", "did", "phoneno", "version", "otp"));
        Device d = Backend.device(did);
        if (p.getOrDefault("rid", "").equals("otp")) {
            if (d == null || d.otp == null || !d.otp.equals(p.getOrDefault("otp", ""))) {
                return "invalid";
            }
            d.verification = "verify";
            d.otp = null;
            if (!phone.isEmpty() && !phone.equals("null")) {
                d.phone = phone;
            }
            return "ok";
        }
        if (d == null) {
            d = Backend.addDevice(did, "", "new");
        }
        if (!phone.isEmpty() && !phone.equals("null")) {
            d.phone = phone;
        }
        if (!d.verification.equals("verify") && d.otp == null) {
            d.otp = Backend.newOtp();
        }
        return "ok";
    }

    /** size rows of three channels from the channel at limit: name,image,code for each, comma joined. */
    private static String channelList(int limit, int size) {
        List<String> out = new ArrayList<>();
        for (int i = limit; i < Backend.channels.size() && i < limit + size * 3; i++) {
            Channel c = Backend.channels.get(i);
            out.add(c.name + "," + c.image + "," + c.code);
        }
        return out.isEmpty() ? "programempty" : String.join(",", out);
    }

    private static Reply api(Map<String, String> p, String did, String key) {
        String rid = p.getOrDefault("rid", "");
        String name = p.getOrDefault("filmname", "");
        boolean keyOk = Backend.keyFits(did, key);
        Film f = Backend.film(name);
        switch (rid) {
            case "onlinedeviceRegistration":
                if (p.containsKey("chromecast")) {
                    return text(!keyOk ? REFUSED : Backend.mayWatch(did, f) ? "ok" : "no");
                }
                return page("Buy " + name, keyOk && f != null
                        ? (Backend.mayWatch(did, f) ? "<p>" + h(f.productName) + " is already yours on device " + h(did) + ".</p>"
                        : "<p>" + h(f.productName) + ": Rs. " + h(f.price) + " (" + h(f.quality) + ") for device " + h(did) + "</p>")
                        : "<p>" + (keyOk ? "No such film." : "Request refused: invalid key.") + "</p>");
            case "validitycheck": {
                Channel c = Backend.channel(name);
                return text(!keyOk ? REFUSED : c != null && (c.free() || Backend.subscribed(did)) ? "ok" : "no");
            }
            case "check": {
                if (!keyOk) {
                    return text(REFUSED);
                }
                Premiere pr = Backend.premiere(name.replace("@pre", ""));
                return text(Backend.mayWatch(did, f) || Backend.mayWatch(did, pr) ? "Ok" : "No");
            }
            case "downloadLink":
                if (!keyOk) {
                    return text(REFUSED);
                }
                return text(f != null && f.offline.equals("Yes") ? fileUrl(f.productName) : "NA");
            default: { // pages such as the booking page (rid=mobiletheater), which the premiere lists open without a key
                Premiere pr = Backend.premiere(p.getOrDefault("pcode", "").replace("_1", ""));
                if (pr == null) {
                    pr = Backend.premiere(name);
                }
                String what = pr != null ? "<p>" + h(pr.productName) + ", show " + pr.showTime.format(Backend.SHOW_TIME)
                        + ", Rs. " + h(p.getOrDefault("rate", pr.mrp)) + ", seats left " + pr.seats + "</p>"
                        : f != null ? "<p>" + h(f.productName) + "</p>" : "";
                return page(rid + " " + name, (keyOk || !p.containsKey("key") ? "" : "<p>Request refused: invalid key.</p>") + what + params(p));
            }
        }
    }

    private static String orderPrefix(String rid) {
        switch (rid) {
            case "0": return "PG";
            case "1": return "PGL";
            case "10": return "PREB";
            case "5": return "ALLS";
            default: return null;
        }
    }

    /** Registers what an order is for and who pays it; the order stays unpaid. */
    private static String newPayment(Map<String, String> p, String did, String key) {
        if (!Backend.keyFits(did, key)) {
            return REFUSED;
        }
        Order o = Backend.order(p.getOrDefault("orderid", ""));
        if (o == null) {
            return "noorder";
        }
        if (o.paid()) {
            return "paid";
        }
        String rid = p.getOrDefault("rid", "");
        String name = p.getOrDefault("filmname", "");
        String pcode = p.getOrDefault("pcode", "");
        String rate = p.getOrDefault("rate", "");
        String days = p.getOrDefault("days", "");
        if (rid.equals("onlinedeviceRegistration")) {
            Film f = Backend.film(name);
            if (f == null) {
                return "nofilm";
            }
            name = f.productName;
            pcode = f.productCode;
            rate = f.price;
        } else if (rid.equals("mobiletheater")) {
            Premiere pr = Backend.premiere(pcode.replace("_1", ""));
            if (pr == null) {
                pr = Backend.premiere(name);
            }
            if (pr == null) {
                return "noshow";
            }
            name = pr.productName;
            rate = rate.isEmpty() ? pr.mrp : rate;
        } else {
            Plan plan = Backend.plan(o.kind);
            if (plan == null) {
                plan = Backend.plan(pcode);
            }
            if (plan == null) {
                return "noplan";
            }
            rate = rate.isEmpty() ? plan.amount : rate;
            days = days.matches("\\d+") ? days : plan.validity;
        }
        o.did = did;
        o.phone = p.getOrDefault("phoneno", "");
        o.productName = name;
        o.pcode = pcode;
        o.amount = rate;
        o.days = days;
        o.rid = rid;
        o.status = "unpaid";
        return "ok";
    }

    /** The order's status for the Airpay inquiry: the order id plain in "orderid", or in "enc" as JSON (plain or base64). */
    private static String airpayInquiry(Map<String, String> p) {
        String id = p.getOrDefault("orderid", "");
        String enc = p.getOrDefault("enc", "");
        if (id.isEmpty() && !enc.isEmpty()) {
            String json = enc.trim().startsWith("{") ? enc : decodeBase64(enc);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"orderid\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
            id = m.find() ? m.group(1) : "";
        }
        Order o = Backend.order(id);
        String status = o == null ? "503" : o.paid() ? "200" : "400";
        return Json.obj("TRANSACTIONID", id, "APTRANSACTIONID", o == null ? "" : o.txnId,
                "AMOUNT", o == null ? "" : o.amount, "TRANSACTIONSTATUS", status,
                "MESSAGE", o == null ? "No record" : o.paid() ? "Success" : "Transaction not completed").text;
    }

    private static String decodeBase64(String s) {
        try {
            return new String(java.util.Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The pages the app opens in its browser: each shows what it was asked, with what the backend holds on it. */
    private static Reply browserPage(String name, Map<String, String> p) {
        String did = p.getOrDefault("did", "");
        StringBuilder b = new StringBuilder();
        Device d = Backend.device(did);
        switch (name.toLowerCase(Locale.ROOT)) {
            case "trackorder":
                b.append("<table border=\"1\"><tr><th>Order</th><th>Product</th><th>Amount</th><th>Status</th></tr>");
                for (Order o : Backend.orders.values()) {
                    if (o.did.equals(did)) {
                        b.append("<tr><td>").append(h(o.id)).append("</td><td>").append(h(o.productName)).append("</td><td>")
                                .append(h(o.amount)).append("</td><td>").append(o.paid() ? "paid" : "unpaid").append("</td></tr>");
                    }
                }
                b.append("</table>");
                break;
            case "my film":
            case "mysubscription":
                b.append("<p>Plan: ").append(d != null && d.subscribed() ? h(d.plan) + " till " + d.planExpiry : "none").append("</p><ul>");
                for (Purchase x : Backend.purchases(did)) {
                    b.append("<li>").append(h(x.productName)).append("</li>");
                }
                b.append("</ul>");
                break;
            case "devicemanager":
            case "devicelogout":
            case "myreferral":
                b.append(d == null ? "<p>Unknown device.</p>" : "<p>Device " + h(d.did) + ", phone " + h(d.phone)
                        + ", " + h(d.verification) + ", referral code " + h(d.autoId) + "</p>");
                break;
            case "subscription":
                for (Plan x : Backend.plans) {
                    b.append("<p>").append(h(x.planName)).append(": Rs. ").append(h(x.amount)).append(", ")
                            .append(h(x.validity)).append(" days</p>");
                }
                break;
            case "offlinevideo": {
                Film f = Backend.film(p.getOrDefault("pname", ""));
                b.append(f == null ? "<p>No such film.</p>" : "<p>" + h(f.productName) + "</p>");
                break;
            }
            default:
                break;
        }
        return page(name, b + params(p));
    }

    static String vodStream(Film f) {
        return "https://vod.example/hls/" + f.productCode + ".m3u8";
    }

    private static String castUrl(String code) {
        return "https://vod.example/cast/" + code + ".mp4";
    }

    private static String fileUrl(String title) {
        return "https://downloads.example/files/" + title.replace(" ", "%20") + ".mp4";
    }

    private static Http.Response image(String name) {
        String bare = name.replaceFirst("^poster_", "");
        String stem = bare.replaceFirst("\\.(png|jpg)$", "");
        boolean known;
        synchronized (Backend.class) {
            known = false;
            for (Film f : Backend.films) {
                known |= f.imageName.equals(bare) || f.productName.replace(" ", "").equalsIgnoreCase(stem);
            }
            for (Premiere p : Backend.premieres) {
                known |= p.image.equals(bare) || p.productName.replace(" ", "").equalsIgnoreCase(stem);
            }
            for (Channel c : Backend.channels) {
                known |= c.image.equals(bare);
            }
        }
        if (!known) {
            return new Http.Response(404, TEXT, "no such image");
        }
        boolean poster = name.startsWith("poster_");
        return new Http.Response(200, "image/png", Media.png(stem, poster ? 120 : 96, poster ? 160 : 96));
    }

    /** A playlist for a known film, premiere, channel or the promo; the segments are not served. */
    private static Http.Response playlist(String file) {
        String code = file.replaceFirst("\\.m3u8$", "");
        boolean known, live = code.startsWith("live_");
        synchronized (Backend.class) {
            known = code.equals("promo") || Backend.film(code) != null || Backend.premiere(code) != null
                    || (live && Backend.channel(code.substring(5)) != null);
        }
        if (!known) {
            return new Http.Response(404, TEXT, "no such stream");
        }
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++) {
            m.append("#EXTINF:10.0,\n").append(code).append('_').append(i).append(".ts\n");
        }
        if (!live) {
            m.append("#EXT-X-ENDLIST\n");
        }
        return new Http.Response(200, "application/vnd.apple.mpegurl", m.toString());
    }

    /** A film's file: encrypted for download (with Range support), or plain for the cast receiver. */
    private static Http.Response filmFile(Http.Request req, String file, boolean encrypted) {
        String title = file.replaceFirst("\\.mp4$", "");
        String known = null;
        synchronized (Backend.class) {
            Film f = Backend.film(title);
            Premiere p = Backend.premiere(title);
            if (f != null && (!encrypted || f.offline.equals("Yes"))) {
                known = f.productName;
            } else if (p != null && p.offline.equals("Yes")) {
                known = p.productName;
            }
        }
        if (known == null) {
            return new Http.Response(404, TEXT, "no such file");
        }
        byte[] data = encrypted ? Media.encrypted(known) : Media.plain(known);
        String range = req.header("range");
        Http.Response res;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] se = range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0]);
            int end = se[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(se[1]), data.length - 1);
            if (start >= data.length || start > end) {
                res = new Http.Response(416, TEXT, new byte[0]);
                res.headers.put("Content-Range", "bytes */" + data.length);
                return res;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            res = new Http.Response(206, "video/mp4", part);
            res.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        } else {
            res = new Http.Response(200, "video/mp4", data);
        }
        res.headers.put("Accept-Ranges", "bytes");
        return res;
    }

    private static Reply text(String s) {
        return new Reply(TEXT, s);
    }

    private static Reply page(String title, String content) {
        return new Reply(HTML, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + h(title) + "</title></head>"
                + "<body><h1>" + h(title) + "</h1>" + content + "</body></html>\n");
    }

    private static String params(Map<String, String> p) {
        StringBuilder b = new StringBuilder("<dl>");
        p.forEach((k, v) -> b.append("<dt>").append(h(k)).append("</dt><dd>").append(h(v)).append("</dd>"));
        return b.append("</dl>").toString();
    }

    private static Map<String, String> pick(Map<String, String> p, String... names) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String n : names) {
            if (p.containsKey(n)) {
                m.put(n, p.get(n));
            }
        }
        return m;
    }

    static Map<String, String> params(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return p;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k).toLowerCase(Locale.ROOT), decode(v));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String h(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
