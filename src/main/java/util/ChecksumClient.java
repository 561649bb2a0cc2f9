/*
 * makeRequest sends params either as a form body (POST) or as the query string, reads the whole
 * reply line by line and parses it as JSON.
 */
package util;

import android.app.Activity;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the backend's checksum page: sends the URL-encoded form and parses the reply as one JSON
 * object (CHECKSUMHASH, ...). Any failure gives null.
 */
public class ChecksumClient {
    private final Activity activity;

    public ChecksumClient(Activity activity) {
        this.activity = activity;
    }

    public JSONObject makeRequest(String url, String method, String params) {
        try {
            HttpURLConnection con;
            // Only the exact string "POST" posts. Any other method, "post" included, becomes a
            // GET, such as url?amount=80.
            if (method.equals("POST")) {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = con.getOutputStream();
                os.write(params.getBytes("UTF-8"));
                os.close();
            } else {
                con = (HttpURLConnection) new URL(url + "?" + params).openConnection();
            }
            // A reply status of 400 or above makes getInputStream throw, so error pages also give
            // null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                reply.append(line).append('\n');
            }
            reader.close();
            con.disconnect();
            // The lines are rejoined with newlines, which JSON treats as whitespace; a reply that
            // is not a single JSON object throws and gives null.
            return new JSONObject(reply.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
