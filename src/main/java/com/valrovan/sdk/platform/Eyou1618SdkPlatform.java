/*
 * Connects PlaySDK to the ThridPartyPlatform contract: init starts the SDK, login keeps the SDK
 * uid and passes it to the shared fusion login, and setRoleData stores role and server ids.
 * Payment runs either through parseOrderAndPay, which builds a PayParam from the order JSON and
 * the saved role, or through the "vnPay" signal of invokeMethod. Calls need an order: login fills
 * mUid and setRoleData fills the role fields that both payment paths read. Of the lifecycle hooks,
 * only destroy and activity results reach the SDK.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.beltaren.gp.GamePermission;
import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.listener.OnActiveListener;
import com.beltaren.gp.listener.OnLoginListener;
import com.beltaren.gp.listener.OnPermissionListener;
import com.beltaren.gp.model.PayParam;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Eyou1618SdkPlatform extends ThridPartyPlatform {

	protected static final String TAG = "Eyou1618PlaySdkPlatform";
	
	protected static final String PAY_IDENTIFY = "eyou1618play";
	
	protected String mRoleid,mUid,mServerId;
	
	private boolean isMorePay = false, isFbEffect = false, isShowFb = false, isShowEval = false, isTWD = false;
	private GameRoleBean mGameRoleBean;
	
	
	@Override
	public void init(Activity activity, Properties sdkParams,
			final CallbackHandler.OnInitListener initListener) {
		// Init success is reported as soon as sdkInitialize returns, without waiting on any SDK
		// callback, and sdkParams is not read.
		PlaySDK.sdkInitialize(activity);
		if(initListener != null){
			initListener.onSuccess();
		}
	}

	@Override
	public void login(final Activity activity) {
			PlaySDK.getInstance().login(activity, new OnLoginListener() {
				
				@Override
				public void onLoginSuccessful(String sdkUid) {
					// Saved for setRoleData and both payment paths, which hand it back to PlaySDK.
					mUid = sdkUid;
					doFusionSdkLogin(activity, sdkUid);
					Log.e(TAG, "loginSuccessful-"+mUid);
				}
				
				@Override
				public void onLoginFailed(String msg) {
					// Failures go to the shared handler with code -202 and the SDK's message.
					CallbackHandler.onLoginFailure(-202, msg);
				}
			});
	}

	@Override
	public void logout(Activity activity) {
		// Clears the SDK's auto-login status, then reports logout success at once without waiting
		// on the SDK.
		PlaySDK.getInstance().setAutoLoginStauts(activity, false);
		CallbackHandler.onLogoutSuccess();
	}

	@Override
	public void exit(Activity activity, CallbackHandler.OnExitListener exitListener) {
		if (exitListener != null) {
			exitListener.onGameExit();
		}
	}

	@Override
	public void setRoleData(final Context cxt, GameRoleBean role) {
		mRoleid = role.getRoleid();
		mServerId = role.getServer_id();
		// Underscores are dropped, so "s_12" becomes "s12"; a null server id would throw here, and
		// cxt must be an Activity for the cast below.
		mServerId = mServerId.replace("_", "");
		mGameRoleBean = role;
		// Only role updates of type "3" register service info with the SDK; other types just
		// refresh the stored fields.
		if ("3".equals(role.getType())) {// 提交数据
			PlaySDK.getInstance().initServiceInfo((Activity) cxt, mServerId, mRoleid, mUid, new OnActiveListener() {

				@Override
				public void onSuccessful(boolean isFbShow, boolean isFbEffectShow, boolean isMorePayShow, boolean isEvalShow) {
					isShowFb = isFbShow;
					isMorePay = isMorePayShow;
					isFbEffect = isFbEffectShow;
					isShowEval = isEvalShow;
					isTWD = PlaySDK.isTWDCurrency(cxt);
					Log.e(TAG, "onSuccessful");
				}
			});
		}
	}

	@Override
	public void onCreate(final Activity activity) {
		GamePermission.init(activity, new OnPermissionListener() {

			@Override
			public void onSuccess() {
				Log.e(TAG, "GamePermission onSuccess");
			}
		});
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {
		PlaySDK.getInstance().onDestroy();
	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		PlaySDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected JSONObject getLoginParam(String... args)throws JSONException {
		JSONObject json = new JSONObject();
		try {
			// With no args the index error is caught, and an empty object is returned.
			json.put("uid",args[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void parseOrderAndPay(Context activity, JsonObject json, CallbackHandler.OnChargeListener listener) {
		// sku stays empty when config or its ext field is missing, because the exception is
		// ignored.
		String sku = "";
		try {
			JsonObject configObj = json.get("config").getAsJsonObject();
			sku = configObj.get("ext").getAsString();
		} catch (Exception e) {
		}
		Log.e(TAG, "sku:"+sku);
		PayParam payParam = new PayParam();
		// Needs setRoleData to have run first; this server id keeps its underscores, unlike
		// mServerId.
		payParam.serverId = mGameRoleBean.getServer_id();
		payParam.roleid = mGameRoleBean.getRoleid();
		payParam.sdkuid = mUid;
		payParam.cpOrderId = json.get("order_id").getAsString();
		payParam.product = json.get("order_name").getAsString();
		payParam.amount = json.get("gold").getAsString();
		payParam.googleSku = sku;
		payParam.ctext = "";
		PlaySDK.getInstance().vnPay((Activity)activity,payParam);
	}

	@Override
	public Object invokeMethod(final Activity activity, String signal, String arg) {
		// The signals are checked independently, and every call returns null.
		if ("goGooglePlay".equals(signal)) {// 去google商店
			PlaySDK.getInstance().goGooglePlay(activity, activity.getPackageName());
		}
		if ("vnPay".equals(signal)) {
			// Runs on the UI thread with the ids saved by login and setRoleData and an empty extra
			// argument.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PlaySDK.getInstance().vnPay(activity,mServerId,mRoleid,mUid,"");
					Log.e(TAG, "vnPay--"+mServerId+"/"+mRoleid+"/"+mUid);
				}
			});
		}
		
		return null;
	}

}
