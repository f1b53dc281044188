/*
 * Shows itself from the constructor with the given text. The close view dismisses it, and the back
 * key also works because cancelable keeps its default.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.beltaren.gp.utils.MResource;

/**
 * 活动说明：显示活动规则的文字
 */
public class ExplainDialog extends Dialog {

	public ExplainDialog(Activity activity, String explain) {
		super(activity, MResource.getIdByName(activity, "style", "Dialog"));
		setContentView(MResource.getIdByName(activity, "layout", "dialog_explain"));
		((TextView) findViewById(MResource.getIdByName(activity, "id", "explain_text"))).setText(explain);
		findViewById(MResource.getIdByName(activity, "id", "explain_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}
}
