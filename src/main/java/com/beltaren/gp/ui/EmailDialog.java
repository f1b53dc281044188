/*
 * Builds a themed dialog from a layout looked up by name and wires its positive and cancel buttons
 * to optional DialogInterface listeners. Listeners must be set on the Builder first, because
 * create() reads them once while inflating and returns the dialog without showing it. Each button
 * passes clicks to its listener unless ClickUtil reports a fast repeat. Nothing here dismisses the
 * dialog, so a listener has to do that itself.
 */
package com.beltaren.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.MResource;

public class EmailDialog extends Dialog {

	public EmailDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private EmailDialog dialog;
		
		private TextView positiveButton, cancelButton;
		private View contentView;
		
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Call this before create(); a listener set afterwards is never attached to the button.
		 */
		public Builder setPositiveButton(OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}
		public Builder setCancelButton(OnClickListener listener) {
			this.cancelListener = listener;
			return this;
		}

		/**
		 * The style, layout and button ids are resolved by name through MResource, and any
		 * exception during that lookup or inflation is only printed.
		 */
		public EmailDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {
				dialog = new EmailDialog(context, MResource.getIdByName(context, "style", "Dialog"));
				contentView = inflater.inflate(MResource.getIdByName(context, "layout", "dialog_email_layout"), null);
				dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				positiveButton = (TextView) contentView.findViewById(MResource.getIdByName(context, "id", "positiveButton"));
				cancelButton = (TextView) contentView.findViewById(MResource.getIdByName(context, "id", "cancelButton"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A button with no listener gets no click handler, so tapping it does nothing.
			if (positiveListener != null) {
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((ClickUtil.isFastClick(v.getId()))) {
							return;
						} else {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			}
			if (cancelListener != null) {
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((ClickUtil.isFastClick(v.getId()))) {
							return;
						} else {
							// Cancel clicks report BUTTON_NEGATIVE and pass the builder's dialog
							// as the DialogInterface.
							cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			}
			
			dialog.setContentView(contentView);
			return dialog;
		}
	}
}
