/*
 * Opens the web payment page on GameUtil's userPayDataUrl and passes null method and money, so
 * neither is added to the query.
 */
package com.beltaren.gp.ui;

import android.app.Activity;

import com.beltaren.gp.utils.GameUtil;

/**
 * 新版列表支付: 在网页支付页中打开该角色的支付列表
 */
public class MolNewPayDialog {

	public static void show(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
		MolPayDialog.open(activity, GameUtil.getInstance().userPayDataUrl, serverId, roleId, sdkUid, ctext, null, null);
	}
}
