/*
 * Platform binding that uses only the official account SDK. init runs the fusion init through
 * InitialManager, then fetches the account server's init data into ValroVanContext.initResultBean,
 * and tells the game it succeeded only after both steps. login resumes the last stored user by
 * token, or logs in as a guest when there is none, and passes the resulting uid and token to the
 * fusion login. Logout and exit answer at once, role data is ignored and every payment request
 * fails.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.oknet.NetRequest;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只接官方账号SDK的平台：登录用最近登录用户的token登录，没有登录记录时游客登录，再做融合登录；
 * 没有渠道支付
 */
public class ValroVanPlatform extends ThridPartyPlatform {

	protected static final String TAG = "ValroVanPlatform";

	/** 账号服务器的初始化接口：是否提示未绑定的用户绑定 */
	private static final String API_ACCOUNT_INIT = "/sdk/account/init";

	@Override
	public void init(final Activity activity, Properties sdkParams,
			final CallbackHandler.OnInitListener initListener) {
		InitialManager.getInstance(activity).init(activity, new IResponse<InitResult>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(InitResult t) {
				// 融合初始化完成后取账号SDK的初始化结果
				new OkHttpAsyncTask<>(new IResponse<JsonObject>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(JsonObject json) {
						ValroVanContext.initResultBean = new Gson().fromJson(json.get("data"), ValroVanContext.InitResultBean.class);
						if (initListener != null) {
							initListener.onSuccess();
						}
					}

					@Override
					public void onError(ValroVanFusionException lnfe) {
						LogUtil.e(TAG, "account init: " + lnfe.getCode() + " " + lnfe.getMessage());
					}
				}, JsonObject.class, activity, false).execute(new NetRequest(API_ACCOUNT_INIT, new HashMap<String, String>()));
			}

			@Override
			public void onError(ValroVanFusionException lnfe) {
				// A failure in either init step is only logged; initListener is not called, so the
				// game receives no init result.
				LogUtil.e(TAG, "init: " + lnfe.getCode() + " " + lnfe.getMessage());
			}
		});
	}

	@Override
	public void login(final Activity activity) {
		LoginPresenter presenter = new LoginPresenter(activity, new LoginContract.View() {
			@Override
			public void onLoginSuccess(UserBean user) {
				doFusionSdkLogin(activity, user.getUnion_uid(), user.getLogin_token());
			}

			@Override
			public void showError(String msg) {
				// Account SDK errors reach the game's login listener with code -202 and the SDK's
				// message.
				CallbackHandler.onLoginFailure(-202, msg);
			}
		});
		UserBean last = presenter.getLastUser();
		if (last != null) {
			presenter.doTokenLogin(last);
		} else {
			presenter.doGuestLogin();
		}
	}

	@Override
	public void logout(Activity activity) {
		CallbackHandler.onLogoutSuccess();
	}

	@Override
	public void exit(Activity activity, CallbackHandler.OnExitListener exitListener) {
		if (exitListener != null) {
			exitListener.onGameExit();
		}
	}

	@Override
	public void setRoleData(Context cxt, GameRoleBean role) {
		// 账号SDK不收集角色信息
	}

	@Override
	protected JSONObject getLoginParam(String... args) throws JSONException {
		JSONObject json = new JSONObject();
		// args[0] is stored as uid and args[1] as token, so at least two arguments are required.
		json.put("uid", args[0]);
		json.put("token", args[1]);
		return json;
	}

	@Override
	protected void parseOrderAndPay(Context activity, JsonObject json, CallbackHandler.OnChargeListener listener) {
		// 账号SDK没有支付渠道
		if (listener != null) {
			listener.onChargeFailure(-203, Constant.Message.NO_PAYMENT);
		}
	}
}
