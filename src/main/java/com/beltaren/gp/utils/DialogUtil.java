/*
 * Shows short messages and confirmations through MessageDialog or Toast. The text can be given
 * directly, as a resource id, or as a string resource name looked up through MResource. Every
 * dialog is stored in one static field before it is shown, and each OK or cancel listener
 * dismisses whatever that field holds when clicked, which is the most recently created dialog.
 */
package com.beltaren.gp.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.beltaren.gp.listener.ConfirmCallback;
import com.beltaren.gp.ui.MessageDialog;

public class DialogUtil {
	/**
	 * Shared by all methods and overwritten on each call.
	 */
	static MessageDialog dialog;

	public static void showMessage(final Activity activity, String msg){	
		// Only on system versions "7.1.1" and "7.1.2" does the message appear as a dismissable
		// dialog; on any other version it is a short Toast.
		if(SystemUtil.getSystemVersion().equals("7.1.1")||SystemUtil.getSystemVersion().equals("7.1.2")){
			dialog = new MessageDialog(activity).setMessage(msg).setCancelable(true).setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	dialog.dismiss();
	            }
	        });
			dialog.show();
		}else{
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as showMessage, but takes a string resource id; the Toast branch passes the id straight
	 * to Toast.
	 */
	public static void showMessageRes(final Activity activity, int msgId){
		if(SystemUtil.getSystemVersion().equals("7.1.1")||SystemUtil.getSystemVersion().equals("7.1.2")){
			String message=activity.getResources().getString(msgId);
			dialog = new MessageDialog(activity).setMessage(message).setCancelable(true).setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	dialog.dismiss();
	            }
	        });
			dialog.show();
		}else{
			Toast.makeText(activity, msgId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always a dialog, whatever the system version.
	 */
	public static void showDialog(final Activity activity, String msg){		
		dialog = new MessageDialog(activity).setMessage(msg).setCancelable(true).setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	dialog.dismiss();
		    }
		});
		dialog.show();
	}

	public static void showDialogResName(final Activity activity, String msgName){
		// A name that isn't a string resource makes MResource return 0, and getString(0) then
		// throws Resources.NotFoundException.
		String message=activity.getResources().getString(MResource.getIdByName(activity, "string", msgName));
		dialog = new MessageDialog(activity).setMessage(message).setCancelable(true).setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	dialog.dismiss();
		    }
		});
		dialog.show();
	}

	public static void showMessageWithSuffix(final Activity activity, String msgName,String suffix){
		String message=activity.getResources().getString(MResource.getIdByName(activity, "string", msgName));
		// Appended with no separator, e.g. a resource text "Balance: " plus suffix "100" gives
		// "Balance: 100".
		message=message+suffix;
		dialog = new MessageDialog(activity).setMessage(message).setCancelable(true).setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	dialog.dismiss();
		    }
		});
		dialog.show();
	}
	
	public static void showConfirm(final Activity activity, String msgName,final ConfirmCallback callback){
		String message=activity.getResources().getString(MResource.getIdByName(activity, "string", msgName));
		dialog = new MessageDialog(activity).setMessage(message).setCancelable(true).setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	// The callback runs before the dialog is dismissed; the cancel button only
		    	// dismisses and never calls the callback.
		    	callback.onConfirm();
		    	dialog.dismiss();
		    }
		}).setNegativeButton(activity.getString(MResource.getIdByName(activity, "string", "float_setting_cancel")), new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	dialog.dismiss();
		    }
		});
		dialog.show();
	}
}
