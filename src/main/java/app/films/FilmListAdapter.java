/*
 * Shows a scrolling list of films whose rows can be bought, played, cast, downloaded or shared,
 * with null list entries drawn as a loading spinner. Row buttons and the popup menu store the
 * chosen film name on the shared MfdcApp object, set the action code and call launchSelection.
 * That method runs a BackgroundTask that may ask the server for a key through computeKey, then
 * starts the matching screen. The action code, boundView and the static progress dialog are shared
 * by all rows, so the most recent tap and the most recently created row decide what happens.
 */
package app.films;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevio.Browser;
import com.lanmevio.ChromeCast;
import com.lanmevio.MfdcApp;
import com.lanmevio.OfflineDownloader;
import com.lanmevio.ProductView;
import com.lanmevio.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.security.SecureRandom;

public class FilmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	

	/**
	 * View type codes returned by getItemViewType and matched in onCreateViewHolder; a null film
	 * entry selects TYPE_LOADING.
	 */
	private final int TYPE_ITEM=0;
	private final int TYPE_LOADING=1;
	private OnLoadMoreListener loadMoreListener;
	private Activity activity;
	private List<FilmItem> curfilms;
	private boolean loading;
	private int visibleThreshold = 5;
	/**
	 * The action code read by launchSelection: 1 buy, 2 poster tap, 3 play, 4 download, 5 share, 6
	 * cast.
	 */
	private int lastVisibleItem, firstVisibleItem,action=0;
	private MfdcApp app;
	/**
	 * Root view of the most recently created FilmViewHolder; its context is used for the progress
	 * dialog and the share chooser.
	 */
	private View boundView;
	/**
	 * Static, so a single dialog reference is shared by every adapter instance; onPreExecute
	 * replaces it and onPostExecute dismisses whichever one it holds then.
	 */
	static ProgressDialog progressDialog;
	ServerClient apiClient=new ServerClient();
	/**
	 * The RecyclerView must already have a LinearLayoutManager, because the cast below fails for
	 * any other layout manager.
	 */
	public FilmListAdapter(RecyclerView recyclerView,List<FilmItem> data,Activity activityFrom) {
		this.curfilms=data;
		activity=activityFrom;
		app = (MfdcApp) activity.getApplicationContext();
		final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                     // Despite the field name, this holds the total item count, not a position.
                     firstVisibleItem = linearLayoutManager.getItemCount();
                     lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible row is within five of the end, for example 20
                    // items with row 15 visible gives 20 <= 20; loading then blocks further calls.
                    if (!loading && firstVisibleItem <= lastVisibleItem+visibleThreshold) {
                        if (loadMoreListener!= null) {
                        	loadMoreListener.onLoadMore();
                        }
                        loading = true;
                }
            }
        });
	}	
	

@Override
public int getItemCount() {
	return (curfilms == null) ? 0 : curfilms.size();
}
	
@Override
public int getItemViewType(int position) {
	return (curfilms.get(position) == null) ? TYPE_LOADING : TYPE_ITEM;
}
@Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
	if (holder instanceof FilmViewHolder){
		final FilmItem feedItem = curfilms.get(position);	
        ((FilmViewHolder) holder).titleView.setText(feedItem.getTitle());
        // Picasso shows the progress animation while the poster loads and the error drawable if
        // loading fails.
        Picasso.get().load(feedItem.getPosterName()).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation)
        .into(((FilmViewHolder) holder).posterView);          
        ((FilmViewHolder) holder).qualityView.setText(feedItem.getQuality());   
        ((FilmViewHolder) holder).priceView.setText(feedItem.getPricing());
 	} else if(holder instanceof LoadingViewHolder) ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);  
	}
@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
	RecyclerView.ViewHolder viewHolder = null;
	View view;
	 // Only 0 and 1 come from getItemViewType, so the null return below is never reached through
	 // this adapter.
	 if(viewType==TYPE_ITEM){
		view = LayoutInflater.from(activity).inflate(R.layout.horizontal_list_view_row, viewGroup, false);
	    viewHolder = new FilmViewHolder(view);
	}else if (viewType==TYPE_LOADING){
	    view = LayoutInflater.from(activity).inflate(R.layout.item_loading, viewGroup, false);
	    viewHolder = new LoadingViewHolder(view);
	    }
    return viewHolder;
}	

 /**
  * Asks the server for a number about the device, phone and film, multiplies it by a random
  * seven-digit value, and appends that value. For example, reply 12 and random 1234567 give
  * 14814804 followed by 1234567. Any failure, such as a non-numeric reply, is caught and leaves
  * the key as the empty string.
  */
 private String computeKey(String extra){
		String key="";
		try{
			String reply=apiClient.request("authenticationApi.aspx?rid=registration&"+
					"did="+app.getDeviceID()+"&phoneno="+app.getPhoneNumber()+"&filmName="+extra);
			long serverNumber=Long.parseLong(reply);
			long randomValue=Long.parseLong(generateRandom());
			// The multiplication is done in a long, so a server number above about 9.2e11 wraps
			// around without any error.
			long product=serverNumber*randomValue;
			key=String.valueOf(product);
			key+=String.valueOf(randomValue);
			}catch(Exception e){}
			return key;
	   }
	
	 private String generateRandom(){
		String temp;
		SecureRandom rand=new SecureRandom();
		// nextInt(9000000) gives 0 to 8999999, so adding 1000000 always yields 1000000 to 9999999,
		// exactly seven digits.
		int id=rand.nextInt(9000000) + 1000000;
		temp=String.valueOf(id); 
		return temp;
	   }
	
 /**
  * Reads the action field when the background work runs, so the caller must set action and the
  * film name on app first.
  */
 void launchSelection(){
		new BackgroundTask(activity){
			@Override
			public void doInBackground(){
			 try{ 
				 Intent intent=null;
				// Buy and play both open the Browser on a registration URL that carries a freshly
				// computed key.
				if((action==1)|(action==3)){
					String key=computeKey(app.getFilmName());
				    app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did="+app.getDeviceID()+"&"+
				    		"phoneno="+app.getPhoneNumber()+"&approvemode=Online&"+
				    		"filmname="+app.getFilmName()+"&key="+key);
					intent=new Intent(activity,Browser.class);
							}
				else if(action==2){
					intent=new Intent(activity,ProductView.class);
					}
				else if(action==4){
					intent=new Intent(activity,OfflineDownloader.class);
					}
				else if(action!=6){
					return;
					}
				else{
					String key=computeKey(app.getFilmName());
				    String response = apiClient.request("api.aspx?rid=onlinedeviceRegistration&did="+app.getDeviceID()+"&"+
				    		"phoneno="+app.getPhoneNumber()+"&approvemode=Online&"+
				    		"filmname="+app.getFilmName()+"&key="+key+"&chromecast=chromecast");
					// Only the exact reply "ok" opens ChromeCast; any other reply falls back to
					// the Browser with a second, newly computed key.
					if(response.equals("ok")){
						app.setCastType("vod");
						intent=new Intent(activity,ChromeCast.class);
		        }else{
					String browserKey=computeKey(app.getFilmName());
				    app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did="+app.getDeviceID()+"&"+
				    		"phoneno="+app.getPhoneNumber()+"&approvemode=Online&"+
				    		"filmname="+app.getFilmName()+"&key="+browserKey);
					intent=new Intent(activity,Browser.class);
		        	}
		        }
				// Any exception above is swallowed, so no screen opens and no message is shown.
				activity.startActivity(intent);
			}catch(Exception e){}
			}
	    	@Override
	    	public void onPostExecute() {
	    		progressDialog.dismiss();
			} 
	    	@Override
	    	public void onPreExecute(){
				// Uses boundView's context, so at least one film row must have been created before
				// any action can run.
				progressDialog = ProgressDialogFactory.createProgressDialog(boundView.getContext());
		    	progressDialog.setCanceledOnTouchOutside(false);
		    	progressDialog.setCancelable(false);
				if(progressDialog!=null)progressDialog.show();
			}
		}.execute();						
}
	

	
	/**
	 * Writes the poster bitmap as a PNG to the public Downloads folder under a timestamped name
	 * and returns its file Uri. It returns null when the image is not a BitmapDrawable or when
	 * writing fails.
	 */
	public Uri saveShareImage(ImageView view) {
		Uri uri = null;
		  if (view.getDrawable() instanceof BitmapDrawable) {
		       Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
		        try {
		           File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
		            file.getParentFile().mkdirs();
		           FileOutputStream out = new FileOutputStream(file);
		            // PNG is lossless, so the quality value 90 has no effect.
		            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		           out.close();
		           uri = Uri.fromFile(file);
		       } catch (IOException e) {
		           e.printStackTrace();
		       }
		   }
		    return uri;
		}
	
	 /**
	  * Holds one film row's views and wires all of its click handlers once, at creation time; the
	  * handlers read the title and price from the views, not from the bound FilmItem.
	  */
	 private class FilmViewHolder extends RecyclerView.ViewHolder{
		 public TextView titleView,qualityView,priceView;
		 public ImageButton posterView;  
		 public Button buyButton,trailerButton,menuButton;
		 public FilmViewHolder(View view) {
		 	super(view);
		 	boundView=view;
		    titleView = (TextView) view.findViewById(R.id.filmName);
		    menuButton=(Button)view.findViewById(R.id.menu_item_raw);
		    posterView = (ImageButton) view.findViewById(R.id.filmPoster);
		    qualityView=(TextView)view.findViewById(R.id.Quality);
		    priceView=(TextView)view.findViewById(R.id.Pricing);
		    buyButton=(Button)view.findViewById(R.id.buyBtn);
		    trailerButton=(Button)view.findViewById(R.id.trailerBtn);
		    // A device name of "0" labels the button PLAY; any other name labels it BUY, and both
		    // labels lead to action 1.
		    if(app.getDeviceName().equals("0")) buyButton.setText("PLAY");
		    else buyButton.setText("BUY");
		    try{
			    menuButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PopupMenu popupMenu =new PopupMenu(activity,v);
						popupMenu.getMenuInflater().inflate(R.menu.pop_up_raw_menu, popupMenu.getMenu());
						popupMenu.show();
						
						// Implement click listener for PopupMenu
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
							
					        @Override
					        public boolean onMenuItemClick(MenuItem clicked) {
					                switch (clicked.getItemId()) {
					                case R.id.play:
					                	// The device ID is compared with the text "null", so a
					                	// stored string of that value blocks play, cast, poster
					                	// and buy.
					                	if(app.getDeviceID().equals("null")){
				    	    				Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
				    	    				}else{
					                	action=3;app.setFilmName(titleView.getText().toString());
					                	launchSelection();
				    	    				}break;
				                    case R.id.cast:
				                    	if(app.getDeviceID().equals("null")){
				    	    				Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
				    	    				}else{
				    	    		action=6;app.setFilmName(titleView.getText().toString());
				    	    		launchSelection();
				    	    				}break;
				                   case R.id.shareFilm:
				                	   action=5;
				                		// The share Uri is also stored on app; it is null if the
				                		// poster could not be saved.
				                		Uri path=saveShareImage(posterView);
										app.setTempFilePath(String.valueOf(path));//Assigning Image Uri
										try{
				                   	 StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
										StrictMode.setVmPolicy(builder.build());
										Intent i= new Intent();
										i.setAction(Intent.ACTION_SEND);
										i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//Adding Read permission to share image through Intent
										i.setType("image/*");
										String shareText = "Watch" + System.getProperty("line.separator") + 
										titleView.getText()+" - A Manipuri Feature Film "+ System.getProperty("line.separator") 
										+ titleView.getText() + "MFDC-A Mobile Film Distribution Center is an only Android app"
										+ " which provide Manipuri films in online." + System.getProperty("line.separator") 
										+ "Click below link To install the app" + System.getProperty("line.separator")+ 
										" https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN";
										i.putExtra(Intent.EXTRA_TEXT, shareText);
										i.putExtra(Intent.EXTRA_STREAM, path);
										// The chooser uses boundView's context, which may belong
										// to a different row than the one tapped.
										boundView.getContext().startActivity(Intent.createChooser(i, "Share Image"));
										}catch(Exception e){}
				                		break;
				                    case R.id.download:
				                    	action=4;app.setDownloadFilmName(titleView.getText().toString());
				                    	launchSelection();break;
				                    case R.id.songs:
				                    	Toast.makeText(activity, "Coming soon", Toast.LENGTH_LONG).show();break;
				                    }
					                return true;}});}});
				    }catch(Exception e){}
		    // Tapping the poster clears the content mode and records the shown price before
		    // opening ProductView through action 2.
		    posterView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						app.setContentMode("0");
						app.setPrice(priceView.getText().toString());
						if(app.getDeviceID().equals("null")){
	    	    				Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
	    	    				}else{
						action=2;app.setFilmName(titleView.getText().toString());
						launchSelection();}
					}
				});
		    // Buy sets content mode "0" but, unlike the poster tap, does not record the price.
		    buyButton.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					app.setContentMode("0");
					if(app.getDeviceID().equals("null")){
    	    				Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
    	    				}else{
				    action=1;app.setFilmName(titleView.getText().toString());
					launchSelection();}
				}
			});
	}
		}
	private class LoadingViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;
		public LoadingViewHolder(View v) {
		super(v);
		    progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		}
		}
	}
