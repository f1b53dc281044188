/*
 * Base class for a channel SDK adapter. Subclasses supply the channel's own steps, the login
 * parameters and the payment hand-off, while this class runs the two fusion server requests.
 * doFusionSdkLogin turns getLoginParam into a login request and reports uid and token, or the
 * error, through CallbackHandler. pay posts an order request and hands the reply's data object to
 * parseOrderAndPay.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Properties;

/**
 * 渠道SDK的适配：渠道登录后调用doFusionSdkLogin完成融合登录；pay先向融合服务器下单，再由parseOrderAndPay调起渠道支付
 */
public abstract class ThridPartyPlatform {

    /** 融合登录时getLoginParam出错 */
    public static final int ERROR_LOGIN_PARAM = -201;

    public abstract void init(Activity activity, Properties sdkParams, CallbackHandler.OnInitListener initListener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener exitListener);

    public abstract void setRoleData(Context cxt, GameRoleBean role);

    /**
     * 融合登录请求的渠道参数（data字段）
     */
    protected abstract JSONObject getLoginParam(String... args) throws JSONException;

    /**
     * 融合服务器下单的结果（订单）交给渠道支付
     */
    protected abstract void parseOrderAndPay(Context activity, JsonObject json, CallbackHandler.OnChargeListener listener);

    /**
     * 融合登录：把渠道登录的结果（getLoginParam）交给融合服务器，结果通过CallbackHandler回调游戏
     */
    public void doFusionSdkLogin(Activity activity, String... args) {
        JSONObject loginParam;
        try {
            // If building the parameters throws, the login fails with ERROR_LOGIN_PARAM and no
            // request is sent.
            loginParam = getLoginParam(args);
        } catch (JSONException e) {
            CallbackHandler.onLoginFailure(ERROR_LOGIN_PARAM, Constant.Message.PLATFORM_LOGIN_FAIL);
            return;
        }
        OkHttpAsyncTask<JsonObject> loginTask = new OkHttpAsyncTask<>(new IResponse<JsonObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(JsonObject t) {
                JsonObject data = t.getAsJsonObject("data");
                // Both uid and token are read as strings from the data object of the reply.
                CallbackHandler.onLoginSuccess(data.get("uid").getAsString(), data.get("token").getAsString());
            }

            @Override
            public void onError(ValroVanFusionException lnfe) {
                CallbackHandler.onLoginFailure(lnfe.getCode(), lnfe.getMessage());
            }
        }, JsonObject.class, activity, true);
        loginTask.execute(NetMsgHandler.createLoginRequest(activity, loginParam));
    }

    /**
     * 支付：order为下单参数（uid、role_id、server_id、product_id、product_name、amount、cp_order_id等），
     * 融合服务器下单成功后交给parseOrderAndPay，失败回调listener
     */
    public void pay(final Activity activity, Map<String, String> order, final CallbackHandler.OnChargeListener listener) {
        OkHttpAsyncTask<JsonObject> orderTask = new OkHttpAsyncTask<>(new IResponse<JsonObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(JsonObject t) {
                // Only the reply's data object reaches parseOrderAndPay, together with the
                // listener unchanged, which may be null.
                parseOrderAndPay(activity, t.getAsJsonObject("data"), listener);
            }

            @Override
            public void onError(ValroVanFusionException lnfe) {
                // The listener is optional; with a null listener, a failed order is not reported.
                if (listener != null) {
                    listener.onChargeFailure(lnfe.getCode(), lnfe.getMessage());
                }
            }
        }, JsonObject.class, activity, true);
        orderTask.execute(NetMsgHandler.createOrderRequest(activity, order));
    }

    public Object invokeMethod(Activity activity, String signal, String arg) {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * These lifecycle hooks do nothing here; a subclass overrides only the ones it needs.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
