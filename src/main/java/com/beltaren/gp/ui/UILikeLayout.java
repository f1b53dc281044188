/*
 * Shows a gift list for a Facebook like event inside a LinearLayout built for one activity and
 * player. The Activity constructor inflates the views, starts a spinner, then posts the player's
 * ids to the like endpoint. The reply is parsed on the callback and turned into messages for
 * LikeHandler, which updates the list, the like button and the spinner on the handler's thread.
 * The explanation text and like link from the last parsed reply are kept in fields and read later
 * by the click handlers.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltaren.gp.adapter.LikeListAdapter;
import com.beltaren.gp.utils.DialogUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.HttpCallback;
import com.beltaren.gp.utils.HttpUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UILikeLayout extends LinearLayout implements View.OnClickListener{
	/**
	 * Message codes understood by LikeHandler: list data, a server error code, and a request to
	 * make the like button visible.
	 */
	private final int msgData = 0x01;
	private final int msgError = 0x02;
	private final int msgNoEvent = 0x03;
	
	private Activity activity;
	private LikeHandler handler;
	
	private ProgressWheel progressWheel;
	private ListView listView;
	private RelativeLayout listLayout;
	private TextView directionView;
	private TextView likeView;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private String explain,likeLink;
	
	private String serverId;
	private String uid;
	private String roleId;
	private int requestType;
	private String content;

	/**
	 * The order matters: initViews creates the handler and views that the reply handling started
	 * by requestLike relies on.
	 */
	public UILikeLayout(Activity activity,String serverId,String roleId,String uid,String content,int requestType) {
		super(activity);
		this.activity = activity;
		this.serverId = serverId;
		this.roleId = roleId;
		this.uid = uid;
		this.requestType = requestType;
		this.content = content;
		initViews();
		initImageLoader();
		requestLike();

	}
	
	/**
	 * Used for XML inflation. It only calls super, so no views, handler or request are set up.
	 */
	public UILikeLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initViews() {
		// The handler binds to the Looper of the thread that builds the layout, so queued reply
		// messages are handled on that thread.
		handler = new LikeHandler();
		View view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "layout_like_gift"), null);
		this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		progressWheel = (ProgressWheel) findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
		listLayout = (RelativeLayout) findViewById(MResource.getIdByName(activity, "id", "layout_list"));
		listView = (ListView) findViewById(MResource.getIdByName(activity, "id", "like_listview"));
		directionView = (TextView) findViewById(MResource.getIdByName(activity, "id", "img_activite_direction"));
		listLayout.setBackgroundColor(Color.parseColor("#FDF7EB"));
		likeView = (TextView) findViewById(MResource.getIdByName(activity, "id", "like_view"));
		
		// The spinner is started 50 ms later through the view's message queue, not at once.
		progressWheel.postDelayed(new Runnable() {
			@Override
			public void run() {
				showProgress();
			}
		}, 50);
		likeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 调转facebook点赞页面
				 */
				GameUtil.getInstance().openFacebookPage(activity, likeLink);
				// Opening the like page stores "isLiked" as "0" in prefs, without checking whether
				// the page was actually liked.
				PrefsUtil.put(activity, "isLiked", "0");
			}
		});
		directionView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The id is resolved by name on every click. Only the explanation link reacts, showing the
		// Explain text from the last parsed reply; that text is null until a reply has been
		// parsed.
		int directionId =  MResource.getIdByName(activity, "id", "img_activite_direction");
		if (id == directionId) {
			new ExplainDialog(activity,this.explain);
		}
		
	}
	
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Reuses the ImageLoader singleton without configuring it here. The options cache images
		// in memory and on disc and apply EXIF orientation.
		imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
	}
	
	/**
	 * 从服务器获取点赞礼包数据
	 */
	private void requestLike() {
		Map<String,String> params=new HashMap<String,String>();
		params.put("Client_id", GameUtil.getInstance().gameId);
		params.put("Client_secret", GameUtil.getInstance().clientSecret);
		params.put("uid", uid);
		params.put("serverid", serverId);
		params.put("roleid", roleId);
		params.put("Ctext", content);
		// On success the raw body goes to handleLikeResponse. On failure the callback shows the
		// network error string and stops the spinner directly.
		HttpUtil.postWithParams(GameUtil.getInstance().fbLikeUrl, params, new HttpCallback() {
			@Override
			public void onSuccess(String data, int requestId) {
				LogUtil.d("FACEBOOK_LIKE"+data);
				handleLikeResponse(data);
			}
			
			@Override
			public void onFailure(Call call, Exception e, int requestId) {
				DialogUtil.showMessageRes(activity,  MResource.getIdByName(activity, "string", "network_error"));
				hideProgress();
			}
		});
	}
	
	private void handleLikeResponse(String response) {
		// An empty or null body only stops the spinner; no message is sent, so the like button
		// stays as it was.
		if (TextUtils.isEmpty(response)) {
			hideProgress();
			return;
		}
		try {
			JSONObject jObj = new JSONObject(response);
			String status = jObj.optString("Status");
			String code = jObj.optString("Code");
			explain = jObj.optString("Explain");
			likeLink = jObj.optString("Likelink");
			// The like button is shown for every parsable reply, whatever its status.
			handler.sendEmptyMessage(msgNoEvent);
			// Status "0" reports the server's Code as error text and "2" carries the gift list.
			// Any other status sends only the visibility message and leaves the spinner running.
			if ("0".equals(status)) {
				Message msg = handler.obtainMessage();
				msg.obj = code;
				msg.what = msgError;
				handler.sendMessage(msg);
			} else if ("2".equals(status)) {
				List<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
				JSONArray dArray = jObj.optJSONArray("Data");
				// Each Data entry becomes a map with the keys id, title, logo, comtent and
				// complete. The fields are read with optString, so missing ones become empty
				// strings; for example, {"id":7} gives id "7" and four empty values.
				for (int i = 0; i < dArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String,String>();
					JSONObject jsonObj = dArray.optJSONObject(i);
					map.put("id", jsonObj.optString("id"));
					map.put("title", jsonObj.optString("title")); 
					map.put("logo", jsonObj.optString("logo")); 
					map.put("comtent", jsonObj.optString("comtent")); 
					map.put("complete", jsonObj.optString("complete")); 
					data.add(map);
				}
				Message msg = handler.obtainMessage();
				msg.obj = data;
				msg.what = msgData;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			// A body that is not valid JSON is logged and, like an empty one, stops the spinner.
			e.printStackTrace();
			hideProgress();
		}
	}
	
	private void showError(String msg) {
		// An empty code only stops the spinner. Otherwise the code text is shown as a message, and
		// the handler stops the spinner afterwards anyway.
		if (TextUtils.isEmpty(msg)) {
			hideProgress();
			return;
		}
		DialogUtil.showMessage(activity, ""+msg);
	}
	
	private void showProgress() {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
		}
	}

	private void hideProgress() {
		if (progressWheel != null) {
			progressWheel.stopSpinning();
			progressWheel.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("HandlerLeak") 
	class LikeHandler extends Handler {
		@SuppressLint("UseValueOf") @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Builds a new adapter from the parsed maps each time, replacing any earlier list,
			// then stops the spinner.
			case msgData:
				@SuppressWarnings("unchecked")
				List<HashMap<String, String>> data = (List<HashMap<String,String>>) msg.obj;
				LikeListAdapter adapter = new LikeListAdapter(activity, data , imageLoader, imageOptions);
				listView.setAdapter(adapter);
				hideProgress();
				break;
			case msgError:
				if (msg.obj != null) {
					showError((String) msg.obj);
				}
				hideProgress();
				break;
			case msgNoEvent:
				likeView.setVisibility(View.VISIBLE);
				break;
			case 200:
				showProgress();
				break;
			}
		}
	}
}
