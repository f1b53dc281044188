/*
 * Runs a Facebook share-for-gift event inside a LinearLayout. On creation it queries the share
 * endpoint, then shows the event picture and the state of the gift button, and the player can
 * share the event link through FacebookManager. Replies are parsed on the HTTP callback into
 * messages for ShareHandler, which updates the views on the handler's thread. After a successful
 * share the local gift quantity may be lowered, and a second request reports the share; its reply
 * then marks the button as sent. shareData, hasPosted and isSent carry state between the first
 * query, the share and that report.
 */
package com.beltaren.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltaren.gp.utils.MResource;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.beltaren.gp.facebook.FacebookManager;
import com.beltaren.gp.listener.ShareListener;
import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.DialogUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.HttpCallback;
import com.beltaren.gp.utils.HttpUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UIShareLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * Codes for ShareHandler: picture data, an error code, no event, event still open, and gift
	 * already sent.
	 */
	private final int msgData = 0x01;
	private final int msgError = 0x02;
	private final int msgNoEvent = 0x03;
	private final int msgNotEnded = 0x06;
	private final int msgEnded = 0x07;
	
	private Activity activity;
	private ShareHandler handler;
	
	private ImageView giftImage;
	private Button giftButton;
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	String shareExplain;
	private TextView directionView;
	
	/**
	 * Set only when a reply says the gift was already sent. It stops onShareSuccess from lowering
	 * the stored quantity.
	 */
	private boolean isSent;
	
	private int sendCount;
	String serverId;
	String uid;
	String roleId;
	private String content;
	
	private enum ShareMode {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}
	
	private ShareMode mode = ShareMode.NONE;
	// 分享成功后为true
	private boolean hasPosted;
	HashMap<String,String> shareData;
	
	/**
	 * initViews must run first so the views exist. The handler must exist before postShare(null),
	 * the first query, because its reply is routed through the handler.
	 */
	public UIShareLayout(Activity activity,String serverId,String roleId,String uid,String content,int sendCount) {
		super(activity);
		this.activity = activity;
		this.serverId = serverId;
		this.roleId = roleId;
		this.uid = uid;
		this.sendCount = sendCount;
		this.content = content;
		initViews();
		handler = new ShareHandler();
		initImageLoader(activity);
		postShare(null);
	}
	
	public UIShareLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	private void initViews() {
		View view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "layout_share_gift"), null);
		this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		giftImage = (ImageView) findViewById(MResource.getIdByName(activity, "id", "img_share_gift"));
		giftImage.setBackgroundColor(Color.parseColor("#FDF7EB"));
		giftButton = (Button) findViewById(MResource.getIdByName(activity, "id", "img_gift_has_sended"));
		directionView = (TextView) findViewById(MResource.getIdByName(activity, "id", "img_activite_direction"));
		directionView.setOnClickListener(this);
		giftButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		int directionId = MResource.getIdByName(activity, "id", "img_activite_direction");
		// Both ids are looked up by name on each click. The gift button also ignores taps that
		// ClickUtil reports as fast before it opens the share dialog.
		int giftButtonId = MResource.getIdByName(activity, "id", "img_gift_has_sended");
		if (id == directionId) {
			new ExplainDialog(activity, shareExplain);
		} else if (id == giftButtonId) {
			if (ClickUtil.isFastClick(v.getId())) {
				return;
			}
			shareToFacebook();
		}
	}

	/**
	 * Initializes the process-wide ImageLoader with lower-than-normal thread priority, one cached
	 * size per image in memory, MD5 disc file names and newest-first task order. It then keeps the
	 * singleton and display options that cache in memory and on disc.
	 */
	public void initImageLoader(Context context) {  
	    //先获取一个初始化容器的配置实例  
	    ImageLoaderConfiguration configuration =new ImageLoaderConfiguration.Builder(context)  
	    .threadPriority(Thread.NORM_PRIORITY-2)
	    .denyCacheImageMultipleSizesInMemory()  
	    .discCacheFileNameGenerator(new Md5FileNameGenerator())  
	    .tasksProcessingOrder(QueueProcessingType.LIFO)  
	    .writeDebugLogs() // Remove for release app  
	    .build();  
      
	    ImageLoader.getInstance().init(configuration);
	    imageLoader = ImageLoader.getInstance();
	    imageOptions =  new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		} 
	
	/**
	 * A null sendPack is the plain event query. sendpack and shareid are added only when sendPack
	 * is given and hasPosted is true. For example, postShare("1") after a share sends sendpack=1
	 * with shareid taken from shareData; in other cases both are left out.
	 */
	private void postShare(String sendPack) {
		Map<String,String> params=new HashMap<String,String>();
		params.put("Client_id", GameUtil.getInstance().gameId);
		params.put("Client_secret", GameUtil.getInstance().clientSecret);
		if (sendPack != null) {
			if (hasPosted) {
				params.put("sendpack", sendPack);
				params.put("shareid", shareData.get("id"));
			}
		}
		params.put("uid", uid);
		params.put("serverid", serverId);
		params.put("roleid", roleId);
		params.put("Ctext", content);
		HttpUtil.postWithParams(GameUtil.getInstance().fbShareUrl, params, new HttpCallback() {
			@Override
			public void onSuccess(String data, int requestId) {
				LogUtil.d("facebook share response:"+data);
				handleShareResponse(data);
			}
			
			// Failure only shows the network error. No message reaches the handler, so the views
			// keep their state.
			@Override
			public void onFailure(Call call, Exception e, int requestId) {
				DialogUtil.showMessageRes(activity,  MResource.getIdByName(activity, "string", "network_error"));
			}
		});
	}
	
	private void handleShareResponse(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			String status = jObj.optString("Status");
			String code = jObj.optString("Code");
			// Status "0" shows Code as an error toast, "1" means there is no event, and "2"
			// carries the event fields. Other statuses are ignored.
			if ("0".equals(status)) {
				Message msg = handler.obtainMessage();
				msg.obj = code;
				msg.what = msgError;
				handler.sendMessage(msg);
			} else if ("1".equals(status)) {
				handler.sendEmptyMessage(msgNoEvent);
			} else if ("2".equals(status)) {
				// A new map replaces the old one on every status "2" reply, so later shares and
				// reports use the latest id and link.
				shareData = new HashMap<String,String>();
				shareData.put("title", jObj.optString("title"));
				shareData.put("atitle", jObj.optString("atitle"));
				shareData.put("id", jObj.optString("id"));
				shareData.put("comtent", jObj.optString("comtent"));
				shareData.put("sharelink", jObj.optString("sharelink"));
				shareData.put("sharepic", jObj.optString("sharepic"));
				shareData.put("sharelogo", jObj.optString("sharelogo"));
				shareData.put("isend", jObj.optString("isend"));
				shareData.put("iso", jObj.optString("iso"));
				shareExplain = jObj.optString("shareExplain");
				
				// The isend message is queued before the picture message, so the button look is
				// set first. An isend other than "0" or "1" leaves the button unchanged.
				if (!TextUtils.isEmpty(jObj.optString("isend"))) {
					if ("0".equals(jObj.optString("isend"))) {
						handler.sendEmptyMessage(msgNotEnded);
					} else if ("1".equals(jObj.optString("isend"))) {
						handler.sendEmptyMessage(msgEnded);
					}
				}
				
				Message msg = handler.obtainMessage();
				msg.obj = shareData;
				msg.what = msgData;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void showToast(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		DialogUtil.showMessage(activity, msg);
	}
	
	// 分享成功 设置礼物的数量和
	private void onShareSuccess() {
		if (!isSent) {
			// Reads the stored quantity, with -1 as the default, and writes it back one lower: 3
			// becomes 2, and an absent value becomes -2.
			Integer count = (Integer) PrefsUtil.get(activity, "quantity", -1) - 1;
			PrefsUtil.put(activity, "quantity", count);
		}
		// hasPosted must be set before postShare("1"); otherwise the request would omit sendpack
		// and shareid.
		hasPosted = true;
		postShare("1");
	}
	
	private void onShareEventChecked() {
	}
	
	private void shareToFacebook() {
		// Uses shareData from the last status "2" reply; only the share link is passed to the
		// dialog. Before such a reply there is nothing to share.
		if (shareData == null) {
			return;
		}
		FacebookManager.getInstance().showShareDialog(activity, shareData.get("sharelink"), new ShareListener() {
			@Override
			public void onSuccess() {
				onShareSuccess();
			}
			
			@Override
			public void onCancel() {
				// Cancel and error only show fixed messages; hasPosted and the stored quantity
				// stay unchanged.
				DialogUtil.showMessage(activity, "Publish cancelled");
			}
			
			@SuppressLint("DefaultLocale") @Override
			public void onError(String msg) {
				DialogUtil.showMessage(activity, "Error posting story");
			}
		});
	}
	
	@SuppressLint("HandlerLeak") 
	class ShareHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			switch (msg.what) {
			case msgData:
				@SuppressWarnings("unchecked")
				HashMap<String, String> data = (HashMap<String, String>) msg.obj;
				// Loads the event picture from the sharepic URL into the gift image, using the
				// shared display options.
				imageLoader.displayImage(data.get("sharepic"), giftImage, imageOptions);
				break;
			case msgError:
				showToast((String) msg.obj);
				break;
			case msgNotEnded:
				giftButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "gift_immediate_share"));
				giftButton.setText(MResource.getIdByName(activity, "string", "share_gift_send"));
				break;
			case msgEnded:
				// isSent is set here, on the handler thread, when the reply's isend is "1".
				isSent = true;
				giftButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "gift_has_sended"));
				giftButton.setText(MResource.getIdByName(activity, "string", "share_gift_hadsend"));
				break;
			case msgNoEvent:
				onShareEventChecked();
				// A status "1" reply means there is no event before any share. After a successful
				// share the same reply confirms the report, and the button switches to its sent
				// look.
				if (!hasPosted) {
					DialogUtil.showMessageRes(activity, MResource.getIdByName(activity, "string", "has_no_share_event"));
				} else {
					giftButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "gift_has_sended"));
					giftButton.setText(MResource.getIdByName(activity, "string", "share_gift_hadsend"));
				}
				break;
			}
		}
	}
}
