/*
 * Every entry point ends in open, which appends the order fields to a base URL and loads the
 * result in a full-screen WebView dialog. show uses the fixed payment URL, while the two
 * constructors pass a caller-supplied URL plus a method and, in one case, an amount. The
 * constructed object keeps no state, so constructing one only serves to call open.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.MResource;

/**
 * 网页支付页: 在 WebView 中打开支付地址, 地址带上订单信息(游戏、区服、角色、用户、透传参数, 以及支付方式和金额)。
 * 短信、vimomo、点卡用服务器下发的地址; 银行、钱包用其通知地址和所选商品的金额; show 为融合列表支付。
 */
public class MolPayDialog {

	public static void show(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
		open(activity, GameUtil.paymentFixUrl, serverId, roleId, sdkUid, ctext, null, null);
	}

	public MolPayDialog(Activity activity, String serverId, String roleId, String userId, String extra, String method, String url) {
		open(activity, url, serverId, roleId, userId, extra, method, null);
	}

	public MolPayDialog(Activity activity, String serverId, String roleId, String sdkUid, String extra, String method, String notifyUrl, String money) {
		open(activity, notifyUrl, serverId, roleId, sdkUid, extra, method, money);
	}

	/**
	 * Each call makes a new dialog. gameid, serverid, roleid, uid and ctext are always appended,
	 * each value encoded by Uri.Builder, while method and money are added only when non-null; a
	 * base URL that already has a query keeps it and gets these fields after it.
	 */
	static void open(Activity activity, String url, String serverId, String roleId, String userId, String ctext, String method, String money) {
		Uri.Builder builder = Uri.parse(url).buildUpon()
				.appendQueryParameter("gameid", GameUtil.getInstance().gameId)
				.appendQueryParameter("serverid", serverId)
				.appendQueryParameter("roleid", roleId)
				.appendQueryParameter("uid", userId)
				.appendQueryParameter("ctext", ctext);
		if (method != null) {
			builder.appendQueryParameter("method", method);
		}
		if (money != null) {
			builder.appendQueryParameter("money", money);
		}
		String payUrl = builder.build().toString();
		LogUtil.d("pay page: " + payUrl);

		final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_molpay"));
		WebView webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "webview_pay"));
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link and redirect navigation inside this WebView instead of
		// handing it to an outside browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(payUrl);
		dialog.findViewById(MResource.getIdByName(activity, "id", "iv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Sized after show(), once the window exists, so it fills the screen in both directions.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
