/*
 * Shows a support dialog in which the user picks a problem, checks the phone number and sees the
 * device ID. Pressing OK builds a text message and sends it to the server on a BackgroundTask,
 * while tapping the link starts the LiveSupport screen through the same task. showSupportDialog
 * must be called first because it sets the activity and app fields that the other methods use. The
 * status field tells the background task which of the two paths to take.
 */
package app.films;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevio.LiveSupport;
import com.lanmevio.MfdcApp;
import com.lanmevio.R;

public class SupportDialog {
		final String version="4.6";
		private Spinner spinner;
		private Activity activity;
		private MfdcApp app;
		private TextView linkView;
		/**
		 * 1 means send the message, 900 means open LiveSupport; it is reset to 0 only after a
		 * successful send.
		 */
		private int status=0;
		ServerClient apiClient=new ServerClient();
		private String problem="";
		private String phoneNumber="";
		private String deviceId="";
		private String message="";
		
		/**
		 * Static, so it is shared across instances; each submission creates a new dialog and
		 * dismisses it afterwards.
		 */
		static ProgressDialog progressDialog;

		public void sendSupportMessage(){
			// Only the message text is URL-encoded; the device ID and phone number are inserted
			// into the query as they are.
			String url="api_support.aspx?did="+app.getDeviceID()+"&phoneno="+app.getPhoneNumber()+"&textBody="+Uri.encode(message);
			apiClient.request(url);
			}
		
				void submitSupportRequest(){
					new BackgroundTask(activity){
						@Override
						public void doInBackground(){
						 try{ 
							// Any other status value does nothing in the background step.
							if(status==1){
								sendSupportMessage();
							}else if(status==900){
								Intent intent=new Intent(activity,LiveSupport.class);
								activity.startActivity(intent);
								}
						}catch(Exception e){}
					}
							@Override
							public void onPostExecute() {
								if(status==1){
									// Status 1 is cleared here so that a later link tap starting
									// at 900 is not confused with a send.
									status=0;Toast.makeText(activity, "Sended Successfully...", Toast.LENGTH_SHORT).show();
								}
								progressDialog.dismiss();
							} 

	    	@Override
	    	public void onPreExecute(){
				progressDialog = ProgressDialogFactory.createProgressDialog(activity);
		    	progressDialog.setCanceledOnTouchOutside(false);
		    	progressDialog.setCancelable(false);
		        // The dialog was just created, so this check normally finds it not showing.
		        if(progressDialog.isShowing())progressDialog.dismiss();
				if(progressDialog!=null)progressDialog.show();
			}
		}.execute();			
		}
	
	public void showSupportDialog(Activity act){
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.my_support);	
		activity=act;
		app=(MfdcApp)activity.getApplicationContext();
		spinner = (Spinner) dialog.findViewById(R.id.spinner1);
		// The first entry is a placeholder that the OK handler rejects.
		String[] arry={"--Select--","Paid But Could Not Watch","Offline File Could Not Watch","Could Not make Payment","App Crash","Buffering"};
		ArrayAdapter arrayAdapter = new ArrayAdapter(activity,android.R.layout.simple_spinner_dropdown_item,arry);
		spinner.setAdapter(arrayAdapter);
		
		Button okBtn=(Button)dialog.findViewById(R.id.mydevice_ok);
		linkView=(TextView)dialog.findViewById(R.id.Linkview);
		linkView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				status=900;
				submitSupportRequest();
		    	dialog.dismiss();
		    	
			}
		});
		Button cancelBtn=(Button)dialog.findViewById(R.id.Cancel);
		final EditText phoneNumberView=(EditText) dialog.findViewById(R.id.editText1);
		final TextView deviceIdView=(TextView) dialog.findViewById(R.id.textView7);
		phoneNumberView.setText(app.getPhoneNumber());
		deviceIdView.setText(app.getDeviceID());
		okBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				 String selectedName = spinner.getSelectedItem().toString();
			    	// Keeps the dialog open and shows a prompt until a real problem is chosen.
			    	if(selectedName.equals("--Select--")){
			    		Toast.makeText(activity, "Please Select your problem..."	, Toast.LENGTH_SHORT).show();
			    	}else{
			    		problem=spinner.getSelectedItem().toString();
			    		phoneNumber=phoneNumberView.getText().toString();
			    		deviceId=deviceIdView.getText().toString();
			    		// Lines are joined with CRLF, for example "Support", the phone number, the
			    		// device ID and then "Buffering".
			    		message="Support \r\n"+
			    				phoneNumber+"\r\n"+
			    				deviceId+"\r\n"+
			    				problem;
			    		status=1;
			    		submitSupportRequest();
						dialog.dismiss();
			    	}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
		    	dialog.dismiss();
			}
		});
		dialog.show();
	}
	

	
	}
