/*
 * Works with two server endpoints under GameUtil's baseUrl, using the same base parameters built
 * from a PayParam. One fetches the activity state, saves two status values and opens RefundDialog.
 * The other claims a refund or a gift pack and reports through PayResultCallback. Both treat a
 * Status of "1" as success. The first only logs HTTP errors and bad JSON, while the second reports
 * them as failures.
 */
package com.beltaren.gp.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.beltaren.gp.listener.PayResultCallback;
import com.beltaren.gp.model.PayParam;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.HttpCallback;
import com.beltaren.gp.utils.HttpUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.PrefsUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费购买活动：向游戏服务器查询退款/礼包状态并打开 RefundDialog，领取退款或礼包
 */
public class FreePurchaseManager {
    private static FreePurchaseManager instance;

    /**
     * Lazy creation without locking; the class holds no state, so any instance behaves the same.
     */
    public static FreePurchaseManager getInstance() {
        if (instance == null) {
            instance = new FreePurchaseManager();
        }
        return instance;
    }

    /**
     * Base parameters shared by both calls; refundFreePurchase adds type on top. Values from
     * payParam go in as they are, nulls included.
     */
    private HashMap<String, String> params(Activity activity, PayParam payParam) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameid", GameUtil.getInstance(activity).gameId);
        params.put("uid", payParam.sdkuid);
        params.put("serverid", payParam.serverId);
        params.put("roleid", payParam.roleid);
        params.put("sku", payParam.googleSku);
        return params;
    }

    /**
     * 查询活动状态，保存 refund_status 和 giftpack_status，然后打开活动弹窗
     */
    public void startFreePurchase(final Activity activity, final PayParam payParam) {
        String url = GameUtil.getInstance(activity).baseUrl + "freepurchase.php";
        HttpUtil.postWithParams(url, params(activity, payParam), new HttpCallback() {
            @Override
            public void onSuccess(String response, int id) {
                LogUtil.d("freepurchase response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Any status other than "1" ends quietly: nothing is saved and no dialog
                    // opens.
                    if (!"1".equals(json.optString("Status"))) {
                        return;
                    }
                    // Saved before the dialog is created; a missing key is stored as an empty
                    // string.
                    PrefsUtil.put(activity, "refund_status", json.optString("refund_status"));
                    PrefsUtil.put(activity, "giftpack_status", json.optString("giftpack_status"));
                    String pic = json.optString("pic");
                    // An empty or missing pic is passed as null rather than as an empty string.
                    new RefundDialog(activity, TextUtils.isEmpty(pic) ? null : pic, payParam);
                } catch (JSONException e) {
                    LogUtil.d("freepurchase error:" + e);
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.d("freepurchase onError" + e);
            }
        });
    }

    /**
     * 领取退款（type "1"）或礼包（type "2"）
     */
    public void refundFreePurchase(Activity activity, PayParam payParam, String type, final PayResultCallback callback) {
        HashMap<String, String> params = params(activity, payParam);
        params.put("type", type);
        String url = GameUtil.getInstance(activity).baseUrl + "freepurchaserefund.php";
        HttpUtil.postWithParams(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".equals(json.optString("Status"))) {
                        callback.onSuccess(response);
                    } else {
                        // Uses Msg when present, otherwise the whole response text, as the failure
                        // reason.
                        callback.onFail(json.optString("Msg", response));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is passed back unchanged as the error.
                    callback.onFail(response);
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null on.
                callback.onFail(String.valueOf(e.getMessage()));
            }
        });
    }
}
