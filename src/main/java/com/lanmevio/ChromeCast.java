/*
 * Plays a film or TV channel stream on a Cast receiver picked with the action bar route button. On
 * creation, the activity reads the cast type from the application object. If a network is present,
 * it runs loadContent to fetch the stream address and poster name from the server. Choosing a
 * route builds the listener and remote player, then connects a GoogleApiClient whose callback
 * launches the receiver application and registers the player's message channel. The play button
 * then loads the stream onto the receiver. endSession tears everything down on app disconnect,
 * connection failure, route loss and destroy.
 */
package com.lanmevio;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.squareup.picasso.Picasso;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import com.google.android.gms.common.ConnectionResult;

import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;

import app.films.BackgroundTask;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaMetadata;

public class ChromeCast extends AppCompatActivity {
	    private Cast.Listener mCastClientListener;
	    private MediaRouter mMediaRouter;
	    private MediaRouteSelector mMediaRouteSelector;
	    private CastDevice mSelectedDevice;
	    
	    private GoogleApiClient mApiClient;
	    private MediaRouter.Callback mMediaRouterCallback;
	    private RemoteMediaPlayer mRemoteMediaPlayer;
	    /**
	     * Set when the connection is suspended, so that the next onConnected rejoins through
	     * restoreSession instead of launching the receiver application again.
	     */
	    private boolean mWaitingForReconnect = false;
	    /**
	     * True only after a load succeeds. It gates play/pause, seeking and the play button's
	     * choice between loading and toggling. endSession and route loss clear it.
	     */
	    private boolean mApplicationStarted;

	    private Button button;
	    private Button buttonRewind;
	    private Button buttonFastforward;
	    private Button buttonVolumeUp;
	    private Button buttonVolumeDown;
	    private TextView textView;

	    private TextView textView_musician;
	    private TextView chromeCast_filmName;
	   private ImageButton imageButton;
	    
	final Context context = this;
	/**
	 * Set after this activity launches the receiver application. endSession stops the application
	 * and unregisters the channel only while this is true.
	 */
	private boolean mStopSessionState = false;
	 ServerClient httpClient = new ServerClient();
		Cursor cursor = null;
		private MfdcApp app;
		private String imageName;
		private DbTools dbTools = new DbTools();
		final String tableName = "tblStoreItems";
		/**
		 * Stream address written by the fetch methods and read by loadMedia. Being static, it is
		 * shared by every instance of this activity.
		 */
		static String videoUrl = "";
		
		/**
		 * Selects what loadContent runs: 1 loads the stream onto the receiver, 2 fetches film
		 * info, 3 fetches channel info and 5 toggles playback, while 4 and 6 do nothing.
		 * onPostExecute shows the poster only for 2 or 3.
		 */
		private int state = 0;
		// repeated fetches after a non-200 answer, at most three
		private int fetchRetries = 0;
		
		
	 /**
	  * Follows the receiver's player state through status updates. updatePlayPause reads it to
	  * choose between pause and play.
	  */
	 private boolean playing;

	protected ProgressDialog progressDialog; 
	 
	/**
	 * Asks the server for a number, multiplies it by a random seven-digit value and appends that
	 * value as text. For example, response 12 and random 1234567 give 14814804, then
	 * 148148041234567. Any exception, such as a non-numeric response, leaves the empty string.
	 */
	private String makeAuthToken(String filmName ) {
		
		
		String token = "";
		
				try {
						String response = httpClient.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + filmName);
						long authToken = Long.parseLong(response);
						long randomValue = Long.parseLong(randomNumber());
						token = String
								.valueOf(authToken * randomValue);

						token = token + String.valueOf(randomValue);
				} catch (Exception e) {
				}
		
		return token;
				
					
	
		
	}

	/**
	 * Sends the opposite of the current state to the receiver and sets the button image to match:
	 * a pause shows the play image, a play shows the pause image. It does nothing before a
	 * successful load. The playing flag changes only when the status listener hears back.
	 */
	private void updatePlayPause() {
		if (null != mRemoteMediaPlayer && mApplicationStarted) {
			int background = R.drawable.play_chromecast;
			if (playing) {
				mRemoteMediaPlayer.pause(mApiClient);

				background = R.drawable.play_chromecast;
			} else {
				mRemoteMediaPlayer.play(mApiClient);
				background = R.drawable.pause;
			}
			button.setBackgroundResource(background);
		}
	}


	/**
	 * From Android 10 on, the active network counts only if it uses cellular, Wi-Fi or Ethernet
	 * transport. Earlier versions accept any active network that is connected and available. A
	 * null context, a missing service or no active network gives false.
	 */
	public  static boolean isNetworkAvailable(final Context context) 
	{
	    if (context == null)
	        return false;       

	    final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	    if (connectivityManager != null) {

//	        for android 10 or over need to use connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
	            if (capabilities != null) {
	                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
	                    // Mobile network
	                    return true;
	                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
	                    // Wifi
	                    return true;
	                }
	                else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
	                    // Ethernet
	                    return true;
	                }
	            }

	        } else {
	            // this looks for any active connection
	            try {

	                final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
	                if (null != activeNetwork) {

	                    if (activeNetwork.isConnected() && activeNetwork.isAvailable())
	                        return true;
	                }

	            } catch (Exception ex) {
	            }
	        }
	    }
	    return false;

	}

	/**
	 * Builds the listener handed to the cast options in startCastSession, so it must exist before
	 * that call. Only a receiver application disconnect acts, by ending the session.
	 */
	private void createCallback() {
		mCastClientListener = new Cast.Listener() {
			@Override
			public void onApplicationDisconnected(int statusCode) {
				endSession();
			}

			@Override
			public void onApplicationStatusChanged() {
			}

			@Override
			public void onVolumeChanged() {
			}
		};
	}

	/**
	 * The selector limits discovery to devices that can run the receiver application named by the
	 * app_id string resource. onResume registers the callback, and onCreateOptionsMenu gives the
	 * selector to the route button.
	 */
	private void setupRouter() {
		mMediaRouter = MediaRouter.getInstance(getApplicationContext());
		
		mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.app_id))).build();
		mMediaRouterCallback = new MediaRouterCallback();
		
	}

	/**
	 * A new player is made for each route selection. Its status listener keeps the playing flag in
	 * step with the receiver.
	 */
	private void setupCastClient() {
		mRemoteMediaPlayer = new RemoteMediaPlayer();
		mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
			@Override
			public void onStatusUpdated() {
				MediaStatus status = mRemoteMediaPlayer.getMediaStatus();
				playing = (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);

			}
		});

		mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
			@Override
			public void onMetadataUpdated() {

			}
		});
	}

	/**
	 * Needs mSelectedDevice and mCastClientListener set first. Connecting is asynchronous: success
	 * arrives in ConnectionCallbacks.onConnected and failure in ConnectionFailedListener.
	 */
	private void startCastSession() {
		Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice,
				mCastClientListener);
		Cast.CastOptions apiOptions = apiOptionsBuilder.build();

		ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks();
		ConnectionFailedListener connectionFailedListener = new ConnectionFailedListener();
		GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this)
				.addApi(Cast.API, apiOptions).addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener);

		mApiClient = apiClientBuilder.build();

		mApiClient.connect();
	}

	/**
	 * Hands the selector to the route button's action provider, so the button offers only matching
	 * Cast devices.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.my_media_route_button_menu_item, menu); 
		
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item_online); 

		
		MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem); 

		
		mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector); 

		return true;
	}

	/**
	 * nextInt(9000000) yields 0 to 8999999, so adding 1000000 gives 1000000 to 9999999. The suffix
	 * makeAuthToken appends is therefore always seven digits.
	 */
	private String randomNumber() {
		final SecureRandom random = new SecureRandom();
		return (String.valueOf(random.nextInt(9000000) + 1000000));

	}


	@Override
	public void onDestroy() {
		endSession();
		mMediaRouter.removeCallback(mMediaRouterCallback);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The route callback is removed when the activity is finishing, so discovery keeps its
		// callback across ordinary pauses; onDestroy removes it when the activity goes without
		// finishing, as on a rotation.
		if (isFinishing()) {
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}
		super.onPause();
	}

	/**
	 * Active scanning makes the router probe for devices while the activity is in front. This
	 * registration pairs with the removals in onPause and onDestroy.
	 */
	@Override
	protected void onResume() {
		super.onResume(); 

		mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
				MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN); 

			
		
	}

	/**
	 * In onRouteSelected, the listener and player are created and the device is read from the
	 * route extras before startCastSession builds the options from them.
	 */
	private class MediaRouterCallback extends MediaRouter.Callback { 
		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) { 
			createCallback();
			setupCastClient();
			mSelectedDevice = CastDevice.getFromBundle(info.getExtras()); 


			startCastSession();
		}

		/**
		 * Resetting the image and the started flag makes the next play press load the stream
		 * again.
		 */
		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) { 
			endSession();
			mSelectedDevice = null;
			button.setBackgroundResource(R.drawable.play_chromecast);
			
			mApplicationStarted = false;
		}
	}

	/**
	 * After a suspension, the existing session is rejoined through restoreSession with the hint
	 * bundle. Otherwise the receiver application is launched without relaunching a running one. On
	 * success, the application is marked for stopping and the player channel is registered.
	 */
	private class ConnectionCallbacks implements
			GoogleApiClient.ConnectionCallbacks { 
		@Override
		public void onConnected(Bundle hint) {
			if (mWaitingForReconnect) {
				mWaitingForReconnect = false;
				restoreSession(hint);
			} else {
				try {
					Cast.CastApi.launchApplication(mApiClient,
							getString(R.string.app_id), false)
							.setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
								@Override
								public void onResult(Cast.ApplicationConnectionResult result) {
									if (result.getStatus().isSuccess()) {
										result.getApplicationMetadata();
										result.getSessionId();
										result.getApplicationStatus();
										result.getWasLaunched();
										mStopSessionState = true;

										
										restoreSession(null);
									}
								}
							});
				} catch (Exception e) {

				}

			}

		}

		@Override
		public void onConnectionSuspended(int cause) {
			mWaitingForReconnect = true;
		}
	}

	/**
	 * Any connection failure clears the session state, so a later route selection starts from
	 * scratch.
	 */
	private class ConnectionFailedListener implements
			GoogleApiClient.OnConnectionFailedListener { 
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			endSession();

		}
	}

	/**
	 * If the reconnection hint reports that the receiver application is no longer running, the
	 * session ends. Otherwise the remote player is registered on its namespace so that load, play,
	 * seek and volume commands reach the receiver. A null bundle, as after a fresh launch, always
	 * takes the register branch.
	 */
	private void restoreSession(Bundle bundle) {
		boolean relaunch = false;
		if (bundle != null) {
			relaunch = bundle
					.getBoolean("com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING");
		}

		if (relaunch) {
			endSession();

		} else {
			try {
				Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mRemoteMediaPlayer.getNamespace(),
						mRemoteMediaPlayer);
			} catch (IOException e) {
			} catch (NullPointerException e) {

			}

		}
	}


	/**
	 * Describes videoUrl as a buffered MP4 movie and asks the receiver to load it with autoplay
	 * on. Only a successful result marks the application started and shows the pause image. It
	 * runs from loadContent when state is 1.
	 */
	private void loadMedia() {

		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		movieMetadata.putString(MediaMetadata.KEY_TITLE,
				getString(R.string.video_title));

		MediaInfo mediaInfo = new MediaInfo.Builder(videoUrl)
				.setContentType(getString(R.string.content_type_mp4))
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(movieMetadata).build();
		try {
			mRemoteMediaPlayer
					.load(mApiClient, mediaInfo, true).setResultCallback(
							new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
								@Override
								public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
									if (result.getStatus().isSuccess()) {
										mApplicationStarted = true;
										button.setBackgroundResource(R.drawable.pause);
									}
								}
							});
		} catch (Exception e) {

		}
	}

	/**
	 * Stops the receiver application and unregisters the channel only when this activity launched
	 * it, then disconnects and drops the client. The device and started flag are reset even
	 * without a client, so repeated calls only clear fields.
	 */
	private void endSession() {
		if ((mApiClient != null)) {
			if (mStopSessionState == true) {
				try {
					Cast.CastApi cast = Cast.CastApi;
					cast.stopApplication(mApiClient);
					if (mRemoteMediaPlayer != null) {
						cast.removeMessageReceivedCallbacks(mApiClient, mRemoteMediaPlayer.getNamespace());
						// With the player null, the seek and volume handlers skip until a new
						// route selection creates another.
						mRemoteMediaPlayer = null;
					}
				} catch (IOException e) {

				}

				mStopSessionState = false;

			}
			if (mApiClient.isConnected()) {
				mApiClient.disconnect();

			}
			mApiClient = null;
		}
		mSelectedDevice = null;
		mApplicationStarted = false;

	}

	/**
	 * The application's cast type picks the first step: vod fetches film info and tvchannel
	 * fetches channel info. Any other type fetches nothing, and without a network only a toast
	 * appears. Exceptions from this block are swallowed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chrome_cast);
		

		setSupportActionBar((Toolbar) findViewById(R.id.mr_toolbar));
		app = (MfdcApp) getApplicationContext();

		chromeCast_filmName = (TextView) findViewById(R.id.chromeCast_filmName);
		textView_musician = (TextView) findViewById(R.id.CastName);
		textView = (TextView) findViewById(R.id.txt_details);
		imageButton = (ImageButton) findViewById(R.id.filmPoster);


		chromeCast_filmName.setText(app.getFilmName());
		try {
					if(app.getCastType().equals("vod"))
					{
						if (isNetworkAvailable(this.context) == true) 
						{
							
							
					  state = 2;
						loadContent();
						} else {
						Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT)
								.show();
					}
					}
					else if(app.getCastType().equals("tvchannel"))
					{
						if (isNetworkAvailable(this.context) == true) 
						{
							
							
							  state = 3;
								loadContent();
								} else {
								Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT)
										.show();
							}
					}

		} catch (Exception e) {

		}

		button = (Button) findViewById(R.id.button);
		buttonFastforward =  (Button) findViewById(R.id.buttonForWard);
		buttonRewind =  (Button) findViewById(R.id.buttonBackWard);
		buttonVolumeUp =  (Button) findViewById(R.id.buttonVolumeUp);
		buttonVolumeDown =  (Button) findViewById(R.id.buttonVolumeDown);

		
		// The player's positions are in milliseconds, so 10000 moves ten seconds ahead, for
		// example from 65000 to 75000.
		buttonFastforward.setOnClickListener( new View.OnClickListener()
        {
          @Override
          public void onClick( View v )
          {        state = 3;
        	  
        	  if (null != mRemoteMediaPlayer && mApplicationStarted) {
        	  long newPosition = mRemoteMediaPlayer.getApproximateStreamPosition() + 10000;/*seconds Forward*/
              mRemoteMediaPlayer.seek(mApiClient, newPosition, 1);        
        	  }
          }
        } );
		// Moves ten seconds back from the estimated position, for example from 65000 to 55000
		// milliseconds.
		buttonRewind.setOnClickListener( new View.OnClickListener()
        {
          @Override
          public void onClick( View v )
          {       
        	  if (null != mRemoteMediaPlayer && mApplicationStarted) {
        	  long newPosition = mRemoteMediaPlayer.getApproximateStreamPosition() - 10000;/*seconds rewind*/
              mRemoteMediaPlayer.seek(mApiClient, newPosition, 1);        
        	  }
          }
        } );
		// Steps the receiver's reported volume by 0.1 on its 0 to 1 scale, so 0.95 becomes 1.0
		// rather than 1.05. Nothing happens until the player has a status.
		buttonVolumeUp.setOnClickListener( new View.OnClickListener()
        {
          @Override
          public void onClick( View v )
          {       
        	MediaStatus status = mRemoteMediaPlayer == null ? null : mRemoteMediaPlayer.getMediaStatus();
        	if (status != null) {
        	  // volume may not go above one
        	  double increasedVolume = Math.min(1, status.getStreamVolume()+ .1);
              mRemoteMediaPlayer.setStreamVolume(mApiClient,  increasedVolume);
        	}
          }
        } );

		// With the lower bound, a volume of 0.05 becomes 0 rather than -0.05.
		buttonVolumeDown.setOnClickListener( new View.OnClickListener()
        {
          @Override
          public void onClick( View v )
          {       
        	  MediaStatus status = mRemoteMediaPlayer == null ? null : mRemoteMediaPlayer.getMediaStatus();
        	  if (status != null) {
        		  // volume may not go below zero
        		  double decreasedVolume = Math.max(0, status.getStreamVolume() - .1);
        		  mRemoteMediaPlayer.setStreamVolume(mApiClient, decreasedVolume);
        	  }
          }
        } );
		// Before a successful load, a press runs loadMedia through loadContent with state 1.
		// Afterwards it toggles playback directly.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mApplicationStarted == false) {

						  state = 1;
							loadContent();
			
				} else {
					updatePlayPause();
				}
			}
		});

		// The router and selector made here are used by onResume and onCreateOptionsMenu, so this
		// must run in onCreate.
		setupRouter();


	}
	
	 /**
	  * Runs the step chosen by state inside a BackgroundTask, showing a non-cancelable progress
	  * dialog in onPreExecute and dismissing it in onPostExecute. state is read again in
	  * onPostExecute, so a change while the task runs alters what is shown.
	  */
	 void loadContent() {

		   new BackgroundTask(this) {
		 
		   @Override
		   public void doInBackground() {
		      
		   if (state == 1) {
				loadMedia();
			} else if (state == 2) {
				fetchMovieInfo();
			}else if (state == 3) {
				fetchTvChannelInfo();
			}
			else if (state == 4) {
			}else if (state == 5) {
				updatePlayPause();
			}else if (state == 6) {
			}
		   
		   
		   }
		   @Override
		   public void onPreExecute() {
		   progressDialog = ProgressDialogFactory.createProgressDialog(context);
				
			
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				
				if (progressDialog != null) {
						progressDialog.show();
				}
				
		   }
		  
		   @Override
		   public void onPostExecute() {
		   
			   // For a film, imageName is the file name picked by fetchMovieInfo; for a channel,
			   // it is the path returned by the server.
			   if (state == 3 || state == 2) {				
				   String url = ("https://films.example/p_images/"
							+ imageName);

					Picasso.get().load(url).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation)
							.into(imageButton);

					
					textView_musician.setText(app.getFilmName());
					textView.setText("");
				} 
		   progressDialog.dismiss();
		   }
		 
		 }.execute();
		 }

	 /**
	  * Opens a stream to the address and closes it at once. Any exception, including a malformed
	  * address or a failed connection, counts as unreachable.
	  */
	 public boolean isUrlReachable(String url) {
		  try {
		    URL u = new URL(url);
		    u.openStream().close();
		    return true;
		  } catch (Exception ex) {
		    return false;
		  }
		}

	 
/**
 * On a 200 response, the body becomes the stream address. Otherwise the method calls itself with a
 * fresh token. fetchRetries is shared with the channel fetch and not reset, so at most three
 * retries happen per activity instance. The poster name is the film name without spaces plus .png
 * when that image is reachable, otherwise .jpg: "My Film" gives MyFilm.png.
 */
void fetchMovieInfo()
{

	
	try {
		String authToken = makeAuthToken(app.getFilmName());
		String returnedString = httpClient.request("api_chromecast.aspx?filmname="
			    + app.getFilmName() + "&key=" + authToken);
		if (ServerClient.lastResponseCode.equals("200")) {
		
			videoUrl = returnedString;
			
		} else if (++fetchRetries <= 3) {
			fetchMovieInfo();
		}
		
		
		
	} catch (Exception e) {
		
	}
	
	if (this.isUrlReachable("https://films.example/p_images/"
			+ (app.getFilmName()).replace(" ", "")
			+ ".png")) {
		imageName = (app.getFilmName()).replace(" ", "")
				+ ".png";
	} else {
		imageName = (app.getFilmName()).replace(" ", "")
				+ ".jpg";

	}
	
}
/**
 * A 200 body is read as image,stream. The first field, with spaces turned into %20, becomes
 * imageName and the second becomes videoUrl, so "a b.png,s1" gives a%20b.png and s1. A body
 * without a comma throws at data[1], which is swallowed, leaving both unchanged.
 */
void fetchTvChannelInfo()
{
	
try {
		
		String authToken = makeAuthToken(app.getFilmName());
		String returnedString = httpClient.request("api_tv_chromecast.aspx?filmname=" + app.getFilmName() + "&key=" + authToken);
		if (ServerClient.lastResponseCode.equals("200")) { 
		String[] data = returnedString.split(",");
				
				String url = data[0].replace(" ", "%20");
				String media = data[1];
				
					imageName = url;
				

				videoUrl = media;
				
		} else if (++fetchRetries <= 3) {
			 fetchTvChannelInfo();
		   
		}
		
		
		

	} catch (Exception e) {
		
	}


	
}
	   
	  

	
}
