/*
 * Builds a themed single-button dialog from a layout resolved by name. Taps on its positive area
 * go to a DialogInterface listener, which must be set on the Builder before create(). Repeated
 * taps that ClickUtil flags as fast are dropped. The dialog is returned unshown and is never
 * dismissed here.
 */
package com.beltaren.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.MResource;

public class NormalDialog extends Dialog {

	public NormalDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private LinearLayout positiveButton;
		
		private OnClickListener positiveListener;
		private View contentView;
		private NormalDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}
		
		public NormalDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			try {
				dialog = new NormalDialog(context, MResource.getIdByName(context, "style", "Dialog"));
				contentView = inflater.inflate(MResource.getIdByName(context, "layout", "dialog_normal_layout"), null);
				dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				// The positive control is a LinearLayout rather than a button, so the whole row
				// takes the click.
				positiveButton = (LinearLayout) contentView.findViewById(MResource.getIdByName(context, "id", "positiveButton"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Without a listener the area gets no click handler; with one, each accepted tap calls
			// it with BUTTON_POSITIVE.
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
			dialog.setContentView(contentView);
			return dialog;
		}
	}
}
