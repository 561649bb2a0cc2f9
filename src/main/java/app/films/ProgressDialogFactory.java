/*
 * Builds a non-cancelable spinner progress dialog at zero progress for a context; callers show and
 * dismiss it themselves.
 */
package app.films;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogFactory
{
	 public static ProgressDialog createProgressDialog(Context mContext) {		 
	        ProgressDialog dialog = new ProgressDialog(mContext, 0);
	        dialog.setCancelable(false);
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setProgress(0);
	        return dialog;
	    }
}
