/*
 * Shows a dialog titled with label and fills its list with the items GameUtil fetches for the
 * given method; the constructor shows the dialog and starts the first fetch straight away. On
 * success the list gets a VnPayItemAdapter carrying the stored order fields, method and url. On
 * failure the load button appears, and tapping it hides the button, shows the progress bar and
 * fetches again.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltaren.gp.adapter.VnPayItemAdapter;
import com.beltaren.gp.listener.VnBankPayListener;
import com.beltaren.gp.model.VnPayData;
import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.MResource;

/**
 * 银行、钱包支付页: 列出该支付方式的商品; 点击商品以 url 为通知地址打开网页支付页
 */
public class PayMethodPage implements View.OnClickListener {
	private Dialog dialog;
	private Activity activity;
	private String serverId;
	private String roleId;
	private String userId;
	private String extra;
	private String method;
	private String url;
	private ListView payListView;
	private ProgressBar progressBar;
	private Button loadButton;

	public PayMethodPage(Activity activity, String serverId, String roleId, String userId, String extra, String method, String url, String label) {
		this.activity = activity;
		this.serverId = serverId;
		this.roleId = roleId;
		this.userId = userId;
		this.extra = extra;
		this.method = method;
		this.url = url;

		dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_pay_method"));
		((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_title"))).setText(label);
		payListView = (ListView) dialog.findViewById(MResource.getIdByName(activity, "id", "listview_pay"));
		progressBar = (ProgressBar) dialog.findViewById(MResource.getIdByName(activity, "id", "progressBar"));
		loadButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_load"));
		dialog.findViewById(MResource.getIdByName(activity, "id", "iv_back")).setOnClickListener(this);
		loadButton.setOnClickListener(this);
		dialog.show();
		loadPayList();
	}

	/**
	 * Both callbacks hide the progress bar. The adapter receives the serverId, roleId, userId,
	 * extra, method and url kept in the fields, which is why the constructor stores them.
	 */
	private void loadPayList() {
		GameUtil.getInstance().fetchVnBankPayData(activity, method, new VnBankPayListener() {

			@Override
			public void onSuccess(VnPayData data) {
				progressBar.setVisibility(View.GONE);
				payListView.setAdapter(new VnPayItemAdapter(activity, serverId, roleId, userId, extra, data, ImageLoader.getInstance(), null, method, url));
			}

			@Override
			public void onFailure() {
				progressBar.setVisibility(View.GONE);
				loadButton.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A second tap on the same view within a second is dropped, so a quick double tap on the
		// load button starts one fetch, not two.
		if (ClickUtil.isFastDoubleClick(v.getId())) {
			return;
		}
		if (v.getId() == MResource.getIdByName(activity, "id", "iv_back")) {
			dialog.dismiss();
		} else {
			loadButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadPayList();
		}
	}
}
