/*
 * Builds and immediately shows a two-page gift dialog. The constructor puts the share page at
 * index 0 and the like page at index 1 in a LayoutPagerAdapter, attaches the adapter to the pager,
 * and wires the two tabs and the close view to onClick. onClick maps each tab to a fixed page
 * index, so the order of the addPage calls and the indices used in onClick must stay in step.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.beltaren.gp.adapter.LayoutPagerAdapter;
import com.beltaren.gp.utils.MResource;

/**
 * 礼包界面：分享礼包页和点赞礼包页，左右滑动或点标签切换
 */
public class GiftDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private ViewPager viewPager;

	public GiftDialog(Activity activity, String serverId, String roleId, String sdkUid) {
		super(activity, MResource.getIdByName(activity, "style", "Dialog"));
		this.activity = activity;
		setContentView(MResource.getIdByName(activity, "layout", "dialog_gift"));
		LayoutPagerAdapter adapter = new LayoutPagerAdapter(activity);
		// 分享页先建：它初始化ImageLoader，点赞页的列表也用它
		adapter.addPage(new UIShareLayout(activity, serverId, roleId, sdkUid, "", 0));
		adapter.addPage(new UILikeLayout(activity, serverId, roleId, sdkUid, "", 0));
		viewPager = (ViewPager) findViewById(MResource.getIdByName(activity, "id", "gift_pager"));
		viewPager.setAdapter(adapter);
		findViewById(MResource.getIdByName(activity, "id", "gift_tab_share")).setOnClickListener(this);
		findViewById(MResource.getIdByName(activity, "id", "gift_tab_like")).setOnClickListener(this);
		findViewById(MResource.getIdByName(activity, "id", "gift_close")).setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName(activity, "id", "gift_tab_share")) {
			viewPager.setCurrentItem(0);
		} else if (id == MResource.getIdByName(activity, "id", "gift_tab_like")) {
			viewPager.setCurrentItem(1);
		} else {
			dismiss();
		}
	}
}
