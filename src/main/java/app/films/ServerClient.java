/*
 * Sends GET requests to a fixed base address and returns the response body as one string, and also
 * shows simple alert dialogs. request() lifts the StrictMode thread policy, escapes spaces and
 * newlines, records the HTTP status in a static field and in a SetAndGet holder, and passes the
 * stream to readStream. Any failure returns the text "busy" instead of throwing an exception.
 */
package app.films;

import android.app.AlertDialog;
import android.content.Context;
import android.os.StrictMode;

import com.lanmevio.SetAndGet;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerClient {

	/**
	 * Every path given to request() is appended here, and a path starting with "/" produces a
	 * double slash.
	 */
	String baseUrl = "https://server.example/";

    /**
     * Static and shared by all instances; it is updated only by requests that succeed.
     */
    public static String lastResponseCode = "";

	/**
	 * Joins lines with no separator and stops at the first line containing "DOCTYPE", dropping
	 * that line and everything after it. Example: "abc" followed by "<!DOCTYPE html>" gives "abc".
	 */
	private String readStream(InputStream is) {
		String line;
		String result = "";
		
		BufferedReader bufferedReader = null;
		
		try {
		    bufferedReader = new BufferedReader(new InputStreamReader(is));

		    while ((line = bufferedReader.readLine()) != null) {
		    	if (line.contains("DOCTYPE")) {
		    		break;
		    	}
		    	result += line;
		    }
		} catch (IOException e) {
		    // On a read error, returns whatever was read up to that point.
		    e.printStackTrace();
		} finally {
		    if (bufferedReader != null) {
		        try {
		            bufferedReader.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}
		return result;
	}

	public String request(String url) {
		// permitAll() disables the StrictMode checks, including network access on the main thread,
		// for the calling thread from now on.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {
		    SetAndGet responseCodeHolder=new SetAndGet();

		    // Only spaces are escaped before joining, so characters such as "&" or "#" in the
		    // values pass through unchanged.
		    url = this.baseUrl+url.replaceAll(" ", "%20");
		    url = url.replaceAll("\n", "%20");
		    String responseString = "";
		    URL address;
		    address = new URL(url);
		    
		    HttpURLConnection con = (HttpURLConnection)address.openConnection();
		    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    con.setRequestMethod("GET");
		    // The read timeout is 50 seconds and the connect timeout 60 seconds.
		    con.setReadTimeout(50000);
		    con.setConnectTimeout(60000);
		    con.setDoOutput(true);
		    
		    // HttpURLConnection throws here for status 400 and above, so error responses end in
		    // "busy" and the status is not recorded.
		    InputStream is = new BufferedInputStream(con.getInputStream());
			int responseCode=con.getResponseCode();
			lastResponseCode=String.valueOf(responseCode);
			responseCodeHolder.setResponseCode(lastResponseCode);
		    responseString = readStream(is);
		    con.disconnect();
		    return responseString;
		} catch (Exception e) {
		    return "busy";
		}
	}

	  /**
	   * Builds a dialog that can only be closed with OK. It must be called on the UI thread, which
	   * is why BookingTask calls it from onPostExecute.
	   */
	  public void showMessage(String msg,Context context){
		     AlertDialog alertDialog=new AlertDialog.Builder(context)
				.setTitle("Server Acknoledgement").setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.setCancelable(false).create();
		     alertDialog.show();
         }


}
