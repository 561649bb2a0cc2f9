/*
 * Fetches a film's download link from a server, downloads the file to external storage with resume
 * support, and runs a registration check before opening the offline player. onCreate takes the
 * film name from the application object, sets state to 100 and calls fetchDownloadLink. That
 * task's background half leaves an outcome code in state (97, 98 or 99), and its UI half turns the
 * code into link text and a button label. The progress button then either shows the hidden
 * progress dialog, starts startFileDownload, or sets state 777 and reruns fetchDownloadLink to do
 * the check and launch OfflinePlayer. The static state field is the only channel between the
 * background and UI halves, so it must be set before each execute call.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import app.films.BackgroundTask;
import app.films.ProgressBackgroundTask;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;

public class OfflineDownloader extends AppCompatActivity
{
	// region Fields
	private MfdcApp app;
	/**
	 * Sends every server request made here: the key registration, the link lookup and the play
	 * check.
	 */
	ServerClient serverClient = new ServerClient();
	final Context context = this;
	Activity activity = this;
	/**
	 * Mode and outcome code shared by the background and UI halves of fetchDownloadLink. 100 asks
	 * for the link and 777 runs the play check. 99, 98 and 97 are link outcomes, 666 means not
	 * registered, and 909 sets the "Show" label. It is static, so every instance of this activity
	 * shares it.
	 */
	static private int state = 0;
	private TextView linkView;
	private Button progressButton;
	/**
	 * Built by onCreateDialog(0) and updated by publishProgress; it must exist before any progress
	 * arrives.
	 */
	private ProgressDialog downloadDialog;
	/**
	 * Shown in onPreExecute of the link task and dismissed at the end of its onPostExecute.
	 */
	protected ProgressDialog busyDialog;
	String pageUrl = "";
	//downloadPageButton
	private Button downloadPageButton;
	/**
	 * Set to the server's reply, and replaced by the Location header when the link answers with a
	 * 301 or 302.
	 */
	private String downloadUrl = "";
	/**
	 * Only used as a prefix to strip from pageUrl when building file names.
	 */
	String baseUrl = "https://downloads.example/shjdasd4554bxbuybgyubujshcnnj/OfflineVideo.aspx?pName=";
	//region download fields
	private long pendingBytes = 0;
	private long lastProgress = 0;
	/**
	 * Expected full size of the file. It is compared with the local file's length to choose "Play
	 * Now" or "Resume" and to judge whether a download succeeded. getContentLength returns -1 when
	 * the size is unknown, and -1 never matches a file length.
	 */
	private long totalBytes = 0;
	/**
	 * Length of the partly downloaded file, used as the start of the HTTP Range request.
	 */
	private long resumeOffset = 0;
	private int pendingCount = 0;
	// endregion

	private String buildKey(String id) {
	    // The token is the server's number times a random 7-digit number, followed by that random
	    // number. With a server number of 12 and a random value of 1234567, it is "14814804" +
	    // "1234567" = "148148041234567". Any failure, such as a reply that is not a number,
	    // returns the empty string.
	    String token = "";
	    try {
	        // The registration request carries the device ID, the phone number and the film id.
	        // parseLong throws on a non-numeric reply, and the catch block then leaves the token
	        // empty.
	        long serverNumber = Long.parseLong(serverClient.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + id));
	        long randomValue = Long.parseLong(randomSuffix());
	        token = String.valueOf(serverNumber * randomValue);
	        token += String.valueOf(randomValue);
	    } catch (Exception e) {
	        // ignore
	    }
	    return token;
	}
					
	/**
	 * Returns true only when the active network uses cellular, Wi-Fi or Ethernet transport (API 29
	 * and up), or when the older NetworkInfo reports it as connected and available. A null
	 * context, or any other transport such as Bluetooth, gives false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		if (context == null) return false;
					
	    ConnectivityManager connectivityManager =
	        (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
			
		if (connectivityManager != null) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	            // New API (API 29+)
	            Network activeNetwork = connectivityManager.getActiveNetwork();
	            NetworkCapabilities capabilities =
	                connectivityManager.getNetworkCapabilities(activeNetwork);
	            if (capabilities != null) {
	                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
	                    return true;
	                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
	                    return true;
	                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
	                    return true;
	            }
	        } else {
	            // Old deprecated way (below API 29)
	            try {
	                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
	                if (activeNetwork != null &&
	                    activeNetwork.isConnected() &&
	                    activeNetwork.isAvailable())
	                {
	                    return true;
	                }
	            } catch (Exception e) {
	                // Prevent crash in worst cases
	            }
	        }
	    }
	        return false;
	}
					
	private String randomSuffix() {
	    SecureRandom random = new SecureRandom();
	    // nextInt(9000000) yields 0 to 8999999, so adding 1000000 gives 1000000 to 9999999, always
	    // seven digits.
	    return String.valueOf(random.nextInt(9000000) + 1000000); // 7 digits
	}


	// region Lifecycle / UI Events

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinedownloader);
		// Keeps the screen on while the activity is visible, so long downloads are not cut off by
		// the device sleeping.
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Toolbar toolbar = findViewById(R.id.dwnld_toolbar);
		
		setSupportActionBar(toolbar);
		// The application object must be an MfdcApp; it supplies the film name, the device data
		// and the content mode.
		app = (MfdcApp) context.getApplicationContext();
		progressButton = findViewById(R.id.btnProgressBar);

		downloadPageButton = findViewById(R.id.downloadpage);
		downloadPageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://downloads.example/download"));
				startActivity(myIntent);
			}
		});
		
		linkView = findViewById(R.id.downloadlink);
					
		// pageUrl is read before the network check, so the button handlers have a film name even
		// when offline.
		pageUrl = app.getDownloadFilmName().toString();
		if (!isNetworkAvailable(context)) {
			Toast.makeText(getApplicationContext(), "No Internet!", Toast.LENGTH_SHORT).show();
		} else {
			// doInBackground dispatches on state, so state must be 100 before the link fetch
			// starts.
			state = 100;
			fetchDownloadLink();
		}

		progressButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The button label selects the mode. "Play Now" is set only when the local file
				// size equals totalBytes, either by the link fetch or by the completion dialog.
				// "Show" brings back the hidden dialog of the download that is running.
				if(progressButton.getText().toString().equals("Show"))
				{
					showDialog(0);
				}
				else if(progressButton.getText().toString().equals("Play Now"))
				{
					// Rebuilds the local file name so the player gets the same path the download
					// wrote to.
					String fileName = pageUrl.replace(baseUrl, "");
					fileName += ".mp4";
					fileName = fileName.replace("%20", " ");

					if(app.getContentMode().equals("1"))
					{
                        fileName = fileName.replace(".mp4", "@pre.mp4");
					}

					app.setOfflineFilePath(Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/" + fileName);

					String playPageUrl = fileName.replace(".mp4", "").replace("_", " ").trim();
					
					playPageUrl = playPageUrl.replace("+", " ");
					
					app.setOfflineFilmName(playPageUrl);
				 	// State 777 makes fetchDownloadLink run the registration check instead of the
				 	// link lookup.
				 	state = 777;
					fetchDownloadLink();
				}
				else
				{
				    if(app.getContentMode().equals("1"))
				    {
						// In content mode "1" the fetched URL is copied to the label first, so the
						// "NA" test below checks that URL.
						linkView.setText(downloadUrl);
						
						if(linkView.getText().toString().equals("NA"))
						{
							Toast.makeText(getApplicationContext(), "Download Link Not Available", Toast.LENGTH_SHORT).show();
							return;
						}
						String fileName = pageUrl.replace(baseUrl, "");
						fileName += ".mp4";
						fileName = fileName.replace("%20", " ");
						
						if(app.getContentMode().equals("1"))
						{
							fileName = fileName.replace(".mp4", "@pre.mp4");	
						}
				
						// Without both storage permissions it asks for them and returns; the user
						// has to tap again after granting to start the download.
						if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) 
						{
							ActivityCompat.requestPermissions
							(
								activity, new String[] 
								{
									android.Manifest.permission.READ_EXTERNAL_STORAGE,
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE
								},
								1
							);
							// Permissions not granted, request them
							return; // Exit and wait for permission result
						}
				    }
				    else
				    {
						// This branch tests whatever onPostExecute of the link task last wrote to
						// the label.
						if(linkView.getText().toString().equals("NA"))
						{
							Toast.makeText(getApplicationContext(), "Download Link Not Available", Toast.LENGTH_SHORT).show();
							return;
						}
						String fileName = pageUrl.replace(baseUrl, "");
						fileName += ".mp4";
						fileName = fileName.replace("%20", " ");

						if(app.getContentMode().equals("1"))
						{
							fileName = fileName.replace(".mp4", "@pre.mp4");
						}
				    }
					// Appends to any existing file, so a "Resume" tap continues from the bytes
					// already on disk.
					startFileDownload(downloadUrl);
				}		
			}	
		});
	}
	
	/**
	 * For id 0 it builds a horizontal 0 to 100 progress dialog that cannot be cancelled. Its
	 * "Hide" button dismisses it and relabels the button "Show". showDialog keeps the dialog for
	 * that id, so later showDialog(0) calls show this same instance again.
	 */
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 0:
				downloadDialog = new ProgressDialog(this);
				downloadDialog.setMessage("Downloading file. Please wait...");
				downloadDialog.setIndeterminate(false);
				downloadDialog.setMax(100);
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadDialog.setCancelable(false);
			
				downloadDialog.setCanceledOnTouchOutside(false);
				
				
				downloadDialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, "Hide", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						progressButton.setText("Show");
						dialog.dismiss();
					}
				});
				
				downloadDialog.show();
				return downloadDialog;
			 default:
			    return null;
		 }
	}
	// endregion

	// region Helper Methods

	void fetchDownloadLink()
	{
		// The background half reads state to pick its job and leaves an outcome code. The UI half
		// reads that code, updates the label and button, and dismisses busyDialog.
		new BackgroundTask(activity)
		{
			
			@Override
			public void doInBackground()
			{
				if (state == 100)
				{
					try
					{
						if(app.getContentMode().equals("1"))
						{
							String key = buildKey(pageUrl.replace(baseUrl, "").trim());
							// In content mode "1" the link is looked up by the app's film name
							// instead of by pageUrl.
							String reply = serverClient.request("premiereDownloadLink.aspx?filmname=" + app.getFilmName());
							// A reply containing "Exception" maps to 99, and a reply of two
							// characters or fewer maps to 98. For example, "NA" has length 2 and
							// counts as not yet generated.
							if (reply.contains("Exception"))
							{
								state = 99;
								return;
							}
							else if (reply.length() <= 2)
							{
								state = 98;
								return;
							}
							else
							{
								// State becomes 97 before the URL work, so an exception below
								// still reports success, with downloadUrl holding the raw reply.
								state = 97;
								downloadUrl = reply;
								URL linkUrl = new URL(downloadUrl);
                                
								HttpURLConnection con = (HttpURLConnection) linkUrl.openConnection();
								
								con = (HttpURLConnection) linkUrl.openConnection();
								con.connect();
								// Detect if there is a redirect
                                int status = con.getResponseCode();
                                String contentType = con.getContentType();
								
                                // Only 302 and 301 are handled, and only one hop; the Location
                                // target becomes the URL that is both shown and downloaded.
                                boolean redirect = status == HttpURLConnection.HTTP_MOVED_TEMP
                                || status == HttpURLConnection.HTTP_MOVED_PERM;

                                if (redirect)
                                {
                                    String newUrl = con.getHeaderField("Location");
									linkUrl = new URL(newUrl);
									downloadUrl = newUrl;
								}

								con = (HttpURLConnection) linkUrl.openConnection();
								// The size comes from a fresh connection to the final URL and is
								// stored in totalBytes for the file comparison in onPostExecute.
								totalBytes = con.getContentLength();
							}
						}
						else
						{
							String key = buildKey(pageUrl.replace(baseUrl, "").trim());
							// The link request carries buildKey's token, which is empty if
							// registration failed.
							String reply = serverClient.request("api.aspx?rid=downloadLink&did=" + app.getDeviceID().toString() + "&filmname=" + pageUrl.replace(baseUrl, "") + "&key=" + key);
							if (reply.contains("Exception"))
							{
								state = 99;
								return;
							}
							else if (reply.length() <= 2)
							{
								state = 98;
								return;
							}
							else
							{
								state = 97;
								downloadUrl = reply;
								URL linkUrl = new URL(downloadUrl);
                                
								HttpURLConnection con = (HttpURLConnection) linkUrl.openConnection();
								
								con = (HttpURLConnection) linkUrl.openConnection();
								con.connect();
								// Detect if there is a redirect
                                int status = con.getResponseCode();
                                String contentType = con.getContentType();
								
                                boolean redirect = status == HttpURLConnection.HTTP_MOVED_TEMP
                                || status == HttpURLConnection.HTTP_MOVED_PERM;

                                if (redirect)
                                {
                                    String newUrl = con.getHeaderField("Location");
									linkUrl = new URL(newUrl);
									downloadUrl = newUrl;
								}

								con = (HttpURLConnection) linkUrl.openConnection();
								totalBytes = con.getContentLength();
							}
						}
					}
					catch (Exception e)
					{}

				}
				else if (state == 777)
				{
					try
					{
						// State is reset first, so a failed request leaves 0 and the UI half only
						// dismisses busyDialog.
						state = 0;
						String key = buildKey(app.getFilmName());
						String reply = "false";
						if (app.getOfflineFilmName().contains("@pre"))
							reply = serverClient.request("api_my_programlist_authentication.aspx?rid=check&did=" + app.getDeviceID().toString() + "&productname=" + app.getOfflineFilmName().toString() + "&key=" + key);
						else
							reply = serverClient.request("api.aspx?rid=check&did=" + app.getDeviceID().toString() + "&filmname=" + app.getOfflineFilmName().toString() + "&key=" + key);

						// Only an exact "Ok" reply starts OfflinePlayer. Any other reply sets 666,
						// which shows the not-registered message.
						if (reply.equals("Ok"))
						{
							app.setPlaylistId("app");
							Intent intent = new Intent(context, OfflinePlayer.class);
							context.startActivity(intent);
						}
						else
						{
							state = 666;
						}
					}
					catch (Exception e)
					{}
				}
			}

			@Override
			public void onPostExecute()
			{
				if (state == 99)
				{
					// Outcome codes are reset to 0 so a later run does not reuse them.
					state = 0;
					linkView.setText("Please try after some time, Server is getting Busy, if the problem continue, please contact us");
					progressButton.setEnabled(false);
				}
				else if (state == 98)
				{
					state = 0;
					progressButton.setEnabled(false);
					linkView.setText("Download Link is not yet generated, wait for some time...");
				}
				else if (state == 97)
				{
					state = 0;
					progressButton.setEnabled(true);
					linkView.setText(downloadUrl);
					String fileName = pageUrl.replace(baseUrl, "");
					fileName += ".mp4";
					fileName = fileName.replace("%20", " ");
					if(app.getContentMode().equals("1"))
					{
						fileName = fileName.replace(".mp4", "@pre.mp4");
					}

					File file = new File(Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/" + fileName);
					
					// A file of the expected size gets "Play Now" and a shorter or longer one gets
					// "Resume". If no file exists, the label is left as it is.
					if(file.exists() && totalBytes == file.length())
					{
						progressButton.setText("Play Now");
					}
					if(file.exists() && totalBytes != file.length())
					{
						progressButton.setText("Resume");
					}
				}
				else if (state == 666)
				{
					serverClient.showMessage("Your Device Is not Register for this Film, Please Contact 00000000000", context);
				}
				else if (state == 909)
				{
					progressButton.setText("Show");
				}
				// Runs after every outcome, including 0 and 666, so the busy dialog never stays
				// up.
				busyDialog.dismiss();

			}

			@Override
			public void onPreExecute()
			{
				// A new busy dialog is made on every run, replacing the field's earlier value.
				busyDialog = ProgressDialogFactory.createProgressDialog(context);
				busyDialog.setCanceledOnTouchOutside(false);
				busyDialog.setCancelable(false);
				if (busyDialog.isShowing())
					busyDialog.dismiss();
				if (busyDialog != null)
					busyDialog.show();
			}
		}.execute();
	}
	void startFileDownload(String url)
	{
	    // onPreExecute shows progress dialog 0, the background half appends bytes and reports
	    // percentages, and onPostExecute judges the result by comparing the file size with
	    // totalBytes.
	    new ProgressBackgroundTask(activity)
	    {
			
	    	@Override
	    	public String doInBackground()
			{
				String fileName = pageUrl.replace(baseUrl, "");
				fileName += ".mp4";
				fileName = fileName.replace("%20", " ");
				
				if(app.getContentMode().equals("1"))
				{
					fileName = fileName.replace(".mp4", "@pre.mp4");	
				}
	    		try
				{
	    			File file = new File(Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/" + fileName);

	    			// A missing file is created along with its folders and the download starts at
	    			// 0; an existing file's length becomes the resume point.
	    			if (!file.exists())
					{
	    				file.getParentFile().mkdirs();
	    				file.createNewFile();
	    				resumeOffset = 0;
	    			}
					else
					{
	    				resumeOffset = file.length();
	    			}

	    			URL fileUrl = new URL(url);
					URLConnection connection = fileUrl.openConnection();
					// This asks only for the remaining bytes; with 5,000,000 bytes on disk the
					// header is "bytes=5000000-".
					connection.setRequestProperty("Range", "bytes=" + resumeOffset + "-");
					connection.connect();

					// The full size is the remaining length plus the offset. For example,
					// 15,000,000 + 5,000,000 = 20,000,000, which becomes totalBytes for the final
					// check.
					long fileLength = connection.getContentLength() + resumeOffset;
					totalBytes = fileLength;
					InputStream input = connection.getInputStream();
					// The stream is opened in append mode, so new bytes follow the existing part
					// instead of overwriting it.
					FileOutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/" + fileName, true);

					byte data[] = new byte[1024];
					long total = resumeOffset;
					int count;
					while ((count = input.read(data)) != -1)
					{
						total += count;
						// The percentage is computed in long arithmetic before the int cast. With
						// 10,000,000 of 20,000,000 bytes written, it is 1,000,000,000 / 20,000,000
						// = 50.
						publishProgress("" + (int) ((total * 100) / (fileLength)));
						output.write(data, 0, count);
					}

					output.flush();

					output.close();
					input.close();
	    		}
				catch (Exception e)
				{
					// Any failure is only logged, and onPostExecute then judges the download by
					// the file size alone.
					Log.e("Error: ", e.getMessage());
				}

				return null;
	        }
			
	        @Override
	        public void onPostExecute()
			{
				String fileName = pageUrl.replace(baseUrl, "");
                fileName += ".mp4";
                fileName = fileName.replace("%20", " ");
				
				if(app.getContentMode().equals("1"))
                {
                    fileName = fileName.replace(".mp4", "@pre.mp4");	
                }

				File file = new File(Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/" + fileName);
				AlertDialog alertDialog;
				
				// An empty file counts as a failed download and the user is pointed to the
				// download page.
				if(file.length() == 0)
				{
					alertDialog = new AlertDialog.Builder(context).setMessage("Download Fail, Please Click On Download Page Link").setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					}).create();
	                
	                alertDialog.show();
					dismissDialog(0);
					return;
				}
				
				// A size mismatch is also reported as a failure; the partial file stays on disk,
				// so the next link fetch labels the button "Resume".
				if(totalBytes != file.length())
				{
					alertDialog = new AlertDialog.Builder(context).setMessage("Download Fail, Please Click On Download Page Link").setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					}).create();
					alertDialog.show();
					dismissDialog(0);
					return;
				}
				else
				{
					alertDialog = new AlertDialog.Builder(context).setMessage("Download Completed, FilmHub").setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// "Play Now" is set only once the user confirms the completion
							// message.
							progressButton.setText("Play Now");
							dialog.cancel();
						}
					}).create();
					alertDialog.show();
					dismissDialog(0);
				}	
				
				
	        }
			
	        @Override
	        public void onPreExecute()
			{
	            // The first showDialog(0) call runs onCreateDialog, so downloadDialog exists
	            // before any progress is published.
	            showDialog(0);
	        }
			
	        protected void publishProgress(String... progress)
			{
	            // Each value is the percent string built in the download loop, parsed back to an
	            // int for the dialog.
	            downloadDialog.setProgress(Integer.parseInt(progress[0]));
	
	        }	
	    } .execute();
	}
	// endregion
}
