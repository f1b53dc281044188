/*
 * Manages Facebook login, binding a Facebook token to a game account, and link sharing. One shared
 * instance holds a CallbackManager created in init. Login and share register their callbacks on
 * it, and the results only reach those callbacks when the host activity passes its results to
 * handleActivityResult. bindFacebookAccount is separate: it posts the token to the game's bind URL
 * and turns the JSON answer into a uid or an error code.
 */
package com.beltaren.gp.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.beltaren.gp.listener.FacebookLoginListener;
import com.beltaren.gp.listener.LoginResultListener;
import com.beltaren.gp.listener.ShareListener;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.HttpCallback;
import com.beltaren.gp.utils.HttpUtil;
import com.beltaren.gp.utils.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 登录、绑定游戏账号、分享
 */
public class FacebookManager {

	private static FacebookManager instance;
	private CallbackManager callbackManager;

	public static FacebookManager getInstance() {
		// Double-checked creation: the unlocked check skips the lock once the instance exists, and
		// the check inside the lock stops two threads from both creating one.
		if (instance == null) {
			synchronized (FacebookManager.class) {
				if (instance == null) {
					instance = new FacebookManager();
				}
			}
		}
		return instance;
	}

	//初始化facebook
	public void init(Context context) {
		// A new CallbackManager replaces any previous one, and callbacks registered on the old one
		// no longer receive results.
		callbackManager = CallbackManager.Factory.create();
	}

	//登录和分享的返回结果
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before init are dropped.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public AccessToken getAccessToken() {
		return AccessToken.getCurrentAccessToken();
	}

	//facebook登录
	public void login(Activity activity, final FacebookLoginListener listener) {
		// The callback goes through LoginManager's shared instance. Results of the login screen
		// reach it through handleActivityResult.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				LogUtil.d("facebook login userId:" + loginResult.getAccessToken().getUserId());
				listener.onSuccess();
			}

			@Override
			public void onCancel() {
				LogUtil.d("facebook login cancel");
				listener.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				LogUtil.d("facebook login error:" + error);
				listener.onError(error.getMessage());
			}
		});
		// Only the public_profile and email read permissions are requested.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
	}

	/**
	 * 用facebook token绑定（或注册）游戏账号，成功时返回游戏uid和是否新注册(isregit)
	 */
	public void bindFacebookAccount(Activity activity, String token, final LoginResultListener listener) {
		Map<String, String> maps = new HashMap<>();
		// The game id and client secret come from GameUtil's shared instance, so its values must
		// be loaded before binding.
		maps.put("Client_id", GameUtil.getInstance().gameId);
		maps.put("Client_secret", GameUtil.getInstance().clientSecret);
		maps.put("Access_token", token);
		HttpUtil.postWithParams(GameUtil.getInstance().bindFacebookUrl, maps, new HttpCallback() {
			@Override
			public void onSuccess(String response, int id) {
				LogUtil.d("bindfacebook:" + response);
				try {
					JSONObject json = new JSONObject(response);
					// Only a Status of exactly "1" counts as success. Any other value, including a
					// missing field, reports the Code field, which is empty when absent because
					// optString is used.
					if ("1".equals(json.optString("Status"))) {
						listener.onSuccess(json.optString("Uid"), json.optString("isregit"));
					} else {
						listener.onError(json.optString("Code"));
					}
				} catch (JSONException e) {
					// A body that is not JSON is reported to the listener as the exception text,
					// like a network failure.
					listener.onError(e.toString());
				}
			}

			@Override
			public void onFailure(Call call, Exception e, int id) {
				listener.onError(e.toString());
			}
		});
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	//facebook分享链接
	public void showShareDialog(Activity activity, String link, final ShareListener listener) {
		ShareDialog shareDialog = new ShareDialog(activity);
		// The share callback uses the same CallbackManager, so sharing also depends on init and on
		// handleActivityResult.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				listener.onSuccess();
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				listener.onError(error.getMessage());
			}
		});
		// The link string is parsed into the content URL as it is given.
		shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build());
	}
}
