/*
 * Stand-in for the Airpay SDK's inquiry answer parser (the SDK is not served): reads
 * TRANSACTIONSTATUS, MESSAGE and APTRANSACTIONID out of the answer, XML elements (the RESPONSE
 * wrapper already removed) or the keys of a JSON object. No TRANSACTIONSTATUS: getResponse() is null.
 */
package util;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.TransactionResponse;

public class ResponseParser {
    private final String text;
    private TransactionResponse response;

    public ResponseParser(String text) {
        this.text = text;
    }

    public void parse() {
        String status = field("TRANSACTIONSTATUS");
        if (status == null) {
            return;
        }
        response = new TransactionResponse(status, field("MESSAGE"), field("APTRANSACTIONID"));
    }

    public TransactionResponse getResponse() {
        return response;
    }

    private String field(String name) {
        if (text.trim().startsWith("{")) {
            try {
                JSONObject object = new JSONObject(text);
                return object.has(name) ? object.getString(name) : null;
            } catch (Exception e) {
                return null;
            }
        }
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1).trim() : null;
    }
}
