/*
 * Creates dialogs that use the style resource named Dialog. createLoadingDialog returns a
 * non-cancelable dialog that is not yet shown. Builder.create returns a DialogHelper with a
 * message, a positive button and an optional negative one. Neither method shows the dialog, so
 * callers must call show themselves.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltaren.gp.utils.MResource;

/**
 * The upgrade dialog (a message with an OK and an optional cancel button), built through Builder,
 * and the loading dialog.
 */
public class DialogHelper extends Dialog {

	public DialogHelper(Context context, int theme) {
		super(context, theme);
	}

	public static Dialog createLoadingDialog(Activity activity) {
		Dialog loading = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
		loading.setContentView(MResource.getIdByName(activity, "layout", "dialog_loading"));
		loading.setCancelable(false);
		return loading;
	}

	public static class Builder {
		private Context context;
		private String message;
		/**
		 * These listeners are DialogInterface.OnClickListener; they receive the dialog and
		 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
		 */
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		/** The cancel button shows only when a negative listener was set. */
		public DialogHelper create() {
			final DialogHelper dialog = new DialogHelper(context, MResource.getIdByName(context, "style", "Dialog"));
			View contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_helper"), null);
			((TextView) contentView.findViewById(MResource.getIdByName(context, "id", "message"))).setText(message);
			Button positiveButton = (Button) contentView.findViewById(MResource.getIdByName(context, "id", "positiveButton"));
			Button negativeButton = (Button) contentView.findViewById(MResource.getIdByName(context, "id", "negativeButton"));
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking does not dismiss the dialog; the listener must dismiss it if
					// needed, and with no listener the button does nothing.
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			if (negativeListener != null) {
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				// The negative button is removed from the layout entirely, not just left inactive.
				negativeButton.setVisibility(View.GONE);
			}
			// Without a cancel button the back key can't close the dialog either, so the positive
			// button is the only way out.
			dialog.setCancelable(negativeListener != null);
			dialog.setContentView(contentView);
			return dialog;
		}
	}
}
