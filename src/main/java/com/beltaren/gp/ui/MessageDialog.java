/*
 * Wraps an Android Dialog built from the dialog_message layout. The constructor looks up the
 * title, message and two button views once, and each setter writes to one of them and returns
 * this, so calls chain before show(). The title and buttons are only ever switched to VISIBLE, so
 * any that stay unset keep the visibility the layout gives them.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltaren.gp.utils.MResource;

/**
 * A message with a title and up to two buttons; the setters chain.
 */
public class MessageDialog {

	private Dialog dialog;
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;

	public MessageDialog(Activity activity) {
		dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_message"));
		titleView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "title"));
		messageView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "message"));
		positiveButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "positiveButton"));
		negativeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "negativeButton"));
	}

	public MessageDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public MessageDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}

	public MessageDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	/**
	 * The listener replaces any earlier one, and a click does not dismiss the dialog by itself;
	 * the listener has to call dismiss() if the dialog should close.
	 */
	public MessageDialog setPositiveButton(String text, View.OnClickListener listener) {
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
		positiveButton.setVisibility(View.VISIBLE);
		return this;
	}

	public MessageDialog setNegativeButton(String text, View.OnClickListener listener) {
		negativeButton.setText(text);
		negativeButton.setOnClickListener(listener);
		negativeButton.setVisibility(View.VISIBLE);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
