/*
 * Shows itself from the constructor. A tap on the banner text dismisses it and opens GiftDialog
 * with the stored server, role and uid, while the close view only dismisses it.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltaren.gp.utils.MResource;

/**
 * 进入游戏后的活动banner：点banner打开礼包界面，点关闭或destroy()时消失
 */
public class BannerDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private String serverId;
	private String roleId;
	private String sdkUid;

	/**
	 * text为banner上的文字，为空时用默认文字
	 */
	public BannerDialog(Context context, String serverId, String roleId, String sdkUid, String text) {
		super(context, MResource.getIdByName(context, "style", "Dialog"));
		// The cast needs an Activity context; the activity is kept for GiftDialog and for the id
		// lookup in onClick.
		this.activity = (Activity) context;
		this.serverId = serverId;
		this.roleId = roleId;
		this.sdkUid = sdkUid;
		setContentView(MResource.getIdByName(context, "layout", "dialog_banner"));
		TextView banner = (TextView) findViewById(MResource.getIdByName(context, "id", "banner_text"));
		// An empty or null text keeps the layout's default banner wording.
		if (!TextUtils.isEmpty(text)) {
			banner.setText(text);
		}
		banner.setOnClickListener(this);
		findViewById(MResource.getIdByName(context, "id", "banner_close")).setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Both views share this listener, so the view id decides what happens; any id other than
		// banner_text just closes.
		if (v.getId() == MResource.getIdByName(activity, "id", "banner_text")) {
			new GiftDialog(activity, serverId, roleId, sdkUid);
		}
	}

	/**
	 * Checks isShowing first, so calling it on a banner that is already closed does nothing.
	 */
	public void destroy() {
		if (isShowing()) {
			dismiss();
		}
	}
}
