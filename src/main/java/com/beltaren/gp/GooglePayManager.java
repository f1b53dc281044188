/*
 * Runs a Google Play in-app purchase and hands the receipt to a game server. `pay` stores the
 * order fields, checks them and, once billing setup has finished, queries the inventory. An owned
 * purchase of the same sku goes straight to server verification. Otherwise the item details are
 * fetched and the purchase flow is launched with a `$`-joined developer payload. After the server
 * confirms, the purchase is consumed, and only a successful consumption reports success. All steps
 * run through shared instance fields, so only one payment can be in progress at a time.
 */
package com.beltaren.gp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.beltaren.gp.google.BillingHelper;
import com.beltaren.gp.google.BillingResult;
import com.beltaren.gp.google.Inventory;
import com.beltaren.gp.google.Purchase;
import com.beltaren.gp.listener.ItemDetailsListener;
import com.beltaren.gp.listener.OnPayFinishListener;
import com.beltaren.gp.listener.PayStatusListener;
import com.beltaren.gp.utils.AesCipher;
import com.beltaren.gp.utils.AnalyticsTracker;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.HttpCallback;
import com.beltaren.gp.utils.HttpUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PayResultParser;
import com.beltaren.gp.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    /**
     * True only after `BillingHelper` reports a successful setup; `pay` and `queryItemDetails`
     * restart setup while it is false.
     */
    private  boolean setupFinished = false;

    private   boolean enabled = true;

    /**
     * Order fields written by `pay` and read later by the asynchronous listeners to build the
     * payload, so a second `pay` before the first completes overwrites them.
     */
    private  String coOrderId;
    private  String sdkUid;
    private  String serverId;
    private  String roleId;
    private  String coinCount;
    private  String gameId;
    /**
     * Filled from `price_currency_code` in the item details just before the purchase flow starts;
     * empty until then.
     */
    private  String currencyCode="";
    private  String extraText;
    private  String sku;
    private  int retryCount;
    private  IInAppBillingService billingService;
    /**
     * Set to 1 each time `setupBilling` runs; no other value is assigned here.
     */
    public  int initState = 0;
    /**
     * 初始化
     *
     * @param context
     */
    public void setupBilling(Context context) {
        initState = 1;
        setupFinished = false;
        LogUtil.i("base64EncodedPublicKey=  "+ GameUtil.getInstance().gmKey);
        // A new helper replaces any previous one on every call, built with the key held by
        // `GameUtil`.
        helper = new BillingHelper(context,GameUtil.getInstance().gmKey);
        if (!setupFinished) {
            helper.startSetup(new BillingHelper.SetupListener() {
                       @Override
                       public void onSetupFinished(BillingResult result) {
                           LogUtil.d("Setup finished");
                           // A failed setup leaves `setupFinished` false, so the next `pay` call
                           // starts setup again.
                           if (!result.isSuccess()) {
                               return;
                           }
                           if ((helper == null)){
                               return;

                           }
                           LogUtil.d("Setup successful. Querying inventory.");
                           setupFinished = true;
                       }
                   }
            );

        }
    }

    // 支付
    public void pay(Activity activity, String serverId, String roleId, String sdkUid, String sku, String text,
                                   OnPayFinishListener callback) {
        // A null text would be concatenated into the payload as the word "null", so it becomes
        // empty instead.
        if (text == null)
            text = "";
        resultCallback=callback;
        this.activity=activity;
        this.gameId = GameUtil.getInstance().gameId;
        // `coinCount` takes its value from `GameUtil`'s `currencyCode`, and it fills the second
        // payload field.
        this.coinCount = GameUtil.getInstance().currencyCode;
        this.roleId = roleId;
        this.sdkUid = sdkUid;
        this.serverId = serverId;
        this.extraText = text;
        this.coOrderId = GameUtil.getInstance().createOrderId(roleId);
        this.sku = sku;
        LogUtil.d("sku"+sku);
        LogUtil.d("Gameid: " + this.gameId + "roleId:"+ roleId + " sdkUid:"+sdkUid+
                " serverId:"+serverId+" coOrderId:"+coOrderId+"coin"+this.coinCount+"Ctext"+text);
        // Every early exit calls `onFinish` so the caller is released even though no purchase
        // began; a sku of "0" is rejected like an empty one.
        if (TextUtils.isEmpty(sku) || sku.equals("0")) {
            if (resultCallback != null) {
                resultCallback.onFinish();
            };
            Toast.makeText(activity,"sku不能为0或则NULL",Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(roleId)||TextUtils.isEmpty(sdkUid)||TextUtils.isEmpty(serverId)
                ||TextUtils.isEmpty(coOrderId)) {
            if (resultCallback != null) {
                resultCallback.onFinish();
            };
            Toast.makeText(activity,"请检查参数类型是否正确",Toast.LENGTH_SHORT).show();
            return;
        }
        // Without the Play Store package, billing cannot be reached, so the caller is simply
        // finished.
        if (!isGooglePlayInstalled(activity)) {
            if (callback!=null) callback.onFinish();
            return;
        }

       /*
       初始化是否成功
        */
        if (setupFinished) {
            try {
                helper.queryInventoryAsync(inventoryListener);
            } catch (BillingHelper.BillingException e) {
                showToast("Error querying inventory. Another async operation in progress.");
            }
        } else {
            setupBilling(activity);
            if (callback!=null){
                callback.onFinish();
            }
        }
    }

    private OnPayFinishListener resultCallback=null;

    private static GooglePayManager sInstance = null;


    // 获取单例工厂类实例
    public static GooglePayManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (sInstance == null) {
            synchronized (GooglePayManager.class) {
                if (sInstance == null) {
                    sInstance = new GooglePayManager();
                }
            }
        }
        return sInstance;
    }
    private Activity activity;
    BillingHelper helper;
    /**
     * Second step of `pay`: an owned purchase of the current sku that carries a payload is
     * verified with the server before anything new is bought. Otherwise the item details are
     * fetched and a purchase is launched.
     */
    BillingHelper.QueryInventoryListener  inventoryListener
            = new BillingHelper.QueryInventoryListener () {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            LogUtil.d("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if ((helper == null)) return;
            // Is it a failure?
            if (result.isFailure()) {
                showToast("Failed to query inventory: " + result);
                notifyFailure();
                return;
            }
            // Looks up the sku stored by the latest `pay` call, not a value passed with the query.
            Purchase purchase=inventory.getPurchase(sku);

            if (purchase != null  && verifyPurchase( purchase)) {
                LogUtil.d( " inventory query go to callback pay");
                handlePurchase(purchase);
            } else {
                // The list holds only the current sku, so the details response is expected to
                // contain a single entry and launch a single purchase flow.
                ArrayList<String> itemsku = new ArrayList<>();
                itemsku.add(sku);
                queryItemDetails(activity, itemsku, new ItemDetailsListener() {
                    @Override
                    public void onQuerySuccess(ArrayList<String> responseList) {
                        LogUtil.d("querySuccess");
                        if (responseList.size() == 0) {
                            notifyFailure();
                            LogUtil.i("queryFaile responseList 为 0 ");
                            return;
                        }
                        for (String thisResponse : responseList) {
                            try {
                                JSONObject object;
                                object = new JSONObject(thisResponse);
                                currencyCode = object.getString("price_currency_code");
                                PrefsUtil.put(activity,"currency_code", currencyCode);
                                LogUtil.d("currency_code"+currencyCode);
                                // Fields are joined in a fixed order that `verifyOrder` reads back
                                // by index. For example, with an empty `extraText` the payload is
                                // `7$C$s1$r9$u3$gem$o55$USD$`, which splits into 9 parts.
                                String developerPayload = gameId + "$" + coinCount + "$" + serverId + "$" + roleId + "$" + sdkUid
                                        + "$" + sku
                                        + "$" + coOrderId + "$"+ currencyCode +"$" + extraText;
                                // The result of this flow arrives in `purchaseListener`; 10001 is
                                // the request code passed to the helper.
                                helper.launchPurchaseFlow(activity, sku, 10001,
                                        purchaseListener, developerPayload);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (BillingHelper.BillingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onQueryFailure() {
                        notifyFailure();
                        LogUtil.i("queryFaile");
                    }
                });
                LogUtil.d("Initial inventory query finished; enabling main UI.");
            }
        }
    };

    /**
     * Final step of a payment: success and failure are reported to the listeners only once
     * consumption has completed.
     */
    BillingHelper.ConsumeFinishedListener  consumeListener
            = new BillingHelper.ConsumeFinishedListener () {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            LogUtil.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
            if ((helper == null)) return;
            if (result.isSuccess()) {
                LogUtil.d("Consumption successful. Provisioning.");
                notifySuccess();
            }else {
                notifyFailure();
                LogUtil.d("Consumption faile ");
            }
        }
    };
    /**
     * A completed purchase that carries a developer payload takes the same `handlePurchase` path
     * as an owned item found by the inventory query.
     */
    BillingHelper.PurchaseFinishedListener  purchaseListener
            = new BillingHelper.PurchaseFinishedListener () {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            LogUtil.d("Purchase finished: " + result + ", purchase: " + purchase);
            if ((helper == null)) return;
            if (result.isFailure()) {
                notifyFailure();
                return;
            }
            if (!verifyPurchase(purchase)) {
                showToast("Error purchasing. Authenticity verification failed.");

                return;
            }
            LogUtil.d("Purchase successful.");
            handlePurchase(purchase);
        }
    };
    void showToast(final String msg) {
        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();

    }
    // 查询商品详细信息
    public void queryItemDetails(final  Activity context,ArrayList<String> itemsku,
                                                 final ItemDetailsListener queryItemDetailsListener) {
        // The `ITEM_ID_LIST` key is what the billing service's `getSkuDetails` reads the requested
        // skus from.
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", itemsku);
        // When setup has not finished, setup is restarted and the listener is told the query
        // failed.
        if (!setupFinished){
            setupBilling(context);
            queryItemDetailsListener.onQueryFailure();
        }
        if (helper == null) {
            queryItemDetailsListener.onQueryFailure();
        } else if (helper != null) {
            billingService = helper.getService();
            if (billingService == null) {
                queryItemDetailsListener.onQueryFailure();
            } else {
                try {
                    // Uses billing API version 3 and the `inapp` type. The call runs synchronously
                    // on the calling thread, and the details come back as JSON strings under
                    // `DETAILS_LIST` when `RESPONSE_CODE` equals `RESULT_OK`.
                    Bundle skuDetails = billingService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
                    if (skuDetails.getInt("RESPONSE_CODE") == BillingHelper.RESULT_OK) {
                        queryItemDetailsListener.onQuerySuccess(skuDetails.getStringArrayList("DETAILS_LIST"));
                    } else {
                        LogUtil.d("reNum========" + retryCount);
                        queryItemDetailsListener.onQueryFailure();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Collects every installed package name and checks for the Play Store package,
     * `com.android.vending`.
     */
    private  boolean isGooglePlayInstalled(Activity context) {
        List<String> packageNames = new ArrayList<String>();
        List<PackageInfo> localPackages = getInstalledPackages(context);
        for (int i = 0; i < localPackages.size(); i++) {
            packageNames.add(localPackages.get(i).packageName);
        }
        if (!packageNames.contains("com.android.vending")) {
            return false;
        }
        return true;
    }
    /**
     * 处理谷歌返回订单数据
     *
     * @param purchase 谷歌返回数据
     */
    private void handlePurchase(Purchase purchase) {
        // A null purchase ends the payment as a failure before anything is sent to the server.
        if (purchase == null) {
            notifyFailure();
            LogUtil.i("purchase null ");
            return;
        }
        //支付成功，需要把谷歌返回订单数据提交给服务器验证。
        verifyOrder(purchase);
    }
    /**
     * Copies the package manager's list into a new list, with flags 0.
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        List<PackageInfo> packageInfoList = new ArrayList<PackageInfo>();
        List<PackageInfo> localPackages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < localPackages.size(); i++) {
            packageInfoList.add(localPackages.get(i));
        }

        return packageInfoList;
    }

    /**
     * 提交谷歌返回订单数据给到服务器
     *
     * @param purchase 谷歌返回订单数据
     */
    private  void verifyOrder(final Purchase purchase) {
        // The limit of -1 keeps trailing empty fields. For example, `a$b$$` yields 4 parts rather
        // than 2, so a payload with an empty `extraText` still has 9 parts.
        String payload = purchase.getDeveloperPayload();
        String[] payData = payload.split("\\$", -1);
        // Payloads of 2 to 8 parts cannot fill indices 0–8, so the purchase is consumed without a
        // server submission; `consumeListener` then reports the result.
        if (payData.length > 1 && payData.length < 9){
            Toast.makeText(activity,"paydata length error "+payData.length,Toast.LENGTH_SHORT).show();
            try {
                helper.consumeAsync(purchase, consumeListener);
            } catch (BillingHelper.BillingException e) {
                showToast("Error consuming gas. Another async operation in progress.");
            }
            return;
        }
        // payload 不含订单字段，直接消耗
        if (payData.length == 1) {
            try {
                helper.consumeAsync(purchase, consumeListener);
            } catch (BillingHelper.BillingException e) {
                showToast("Error consuming gas. Another async operation in progress.");
            }
            return;
        }
        String extraText2=gameId+"$"+coinCount+"$"+serverId+"$"+roleId+"$"+sdkUid+"$"+sku+"$"+ currencyCode+"$"+extraText;
        LogUtil.d("payData.length"+payData.length);
        // Indices mirror the order built in `inventoryListener`. With more than 9 parts, for
        // example when `extraText` itself contained `$`, only its first segment reaches index 8
        // and the rest is ignored.
        String payData_AppId = payData[0];
        String payData_CoinCount = payData[1];
        String payData_ServerId =payData[2];
        String payData_RoleId = payData[3];
        String payData_SdkUid = payData[4];
        String payData_Sku = payData[5];//good_id
        String payData_CoOrderId = payData[6];//p_orderid
        String payData_CurrencyCode = payData[7];
        String payData_CText =payData[8];//Ctext
        LogUtil.d("payload"+payload);
        LogUtil.d("purchase ==================sku:"+purchase.getSku());
        LogUtil.d("CurrencyCode=============+"+payData_CurrencyCode);
        // Form parameters for the server. The sku and the purchase's original JSON are encrypted
        // with `AesCipher`; the other fields are sent as they are.
        HashMap<String,String> receiptMap =new HashMap<>();
        AesCipher aesCipher = new AesCipher();

        receiptMap.put("gameid", payData_AppId);
        receiptMap.put("serverid", payData_ServerId);
        receiptMap.put("roleid", payData_RoleId);
        receiptMap.put("uid", payData_SdkUid);
        receiptMap.put("app_secret", GameUtil.getInstance().clientSecret);
        receiptMap.put("p_orderid", payData_CoOrderId);
        payData_Sku = payData_Sku == null ? "" :payData_Sku;
        receiptMap.put("good_id",aesCipher.encrypt(payData_Sku));
        receiptMap.put("signture", purchase.getSignature());
        receiptMap.put("receive_data",aesCipher.encrypt(purchase.getOriginalJson()));
        receiptMap.put("public_key", GameUtil.getInstance().gmKey);
        payData_CText = payData_CText == null ? "" :payData_CText;
        receiptMap.put("Ctext",payData_CText);
        // The log copy drops `app_secret` so the secret never appears in the debug output.
        HashMap<String,String> logMap = new HashMap<>(receiptMap);
        logMap.remove("app_secret");
        LogUtil.d("GET_GOOGLEPAYNOTIF 支付请求参数: " + logMap.toString());
        //支付成功，提交服务器验证
        HttpUtil.postWithParams(GameUtil.getInstance().googlePayNotifyUrl, receiptMap, new HttpCallback() {

            @Override
            public void onSuccess(String response, int id) {
                handleServerResponse(response,purchase);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.d("支付成功，提交服务器失败,尝试补单");
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error_request_again"),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handleServerResponse(String response, Purchase purchase) {
        LogUtil.d( "谷歌支付成功服务器返回数据 : " +response);
        // An empty or blank reply counts as a failure and leaves the purchase unconsumed.
        if (response == null||"".equals(response.trim())) {
            Toast.makeText(activity, MResource.getIdByName(activity,"string","request_order_error"),Toast.LENGTH_LONG).show();
            notifyFailure();
            return;
        }

        try {
            JSONObject jsonObject =new JSONObject(response);
            // `PayResultParser` turns the JSON into string entries; `Status`, `Code` and `amount`
            // are the keys read below.
            HashMap<String,String> resultmap= PayResultParser.parseResult(jsonObject);
            String state= resultmap.get("Status");
            //消耗商品
            if (state.equals("1")){
                Toast.makeText(activity, MResource.getIdByName(activity,"string","successful_recharge"),Toast.LENGTH_SHORT).show();//支付成功，服务器验证成功
                String price = resultmap.get("amount");
                try {
                    helper.consumeAsync(purchase, consumeListener);
                } catch (BillingHelper.BillingException e) {
                    showToast("Error consuming gas. Another async operation in progress.");
                    return;
                }
                AnalyticsTracker.getInstance().trackPurchase(activity,price,"googlePay");
            }else if (resultmap.get("Code").equals("401") ){
                Toast.makeText(activity,""+resultmap.get("Code"), Toast.LENGTH_LONG).show();
                LogUtil.i("参数缺失");
                notifyFailure();
            }else if (resultmap.get("Code").equals("402") ){
                Toast.makeText(activity,""+resultmap.get("Code"), Toast.LENGTH_LONG).show();
                LogUtil.i("订单验证不成功");
                notifyFailure();
            }else if (resultmap.get("Code").equals("403") ){
                Toast.makeText(activity,""+resultmap.get("Code"), Toast.LENGTH_LONG).show();
                LogUtil.i("支付不成功（退单、支付异常）");
                notifyFailure();
            }else if (resultmap.get("Code").equals("404") ){
                Toast.makeText(activity,""+resultmap.get("Code"), Toast.LENGTH_LONG).show();
                LogUtil.i("补单失败，订单验证不成功");
                notifyFailure();
            }else if (resultmap.get("Code").equals("405") ){
                Toast.makeText(activity,""+resultmap.get("Code"), Toast.LENGTH_LONG).show();
                LogUtil.i("补单失败，支付不成功（退单、支付异常）");
                notifyFailure();
            }else if (resultmap.get("Code").equals("406") ){
                Toast.makeText(activity,""+resultmap.get("Code"), Toast.LENGTH_LONG).show();
                LogUtil.i("接口内部错误");
                notifyFailure();
            }else if (resultmap.get("Code").equals("407") ){
                Toast.makeText(activity,""+resultmap.get("Code"), Toast.LENGTH_LONG).show();
                LogUtil.i("订单产生失败");
                notifyFailure();
            }else {
                notifyFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * A purchase passes this check whenever its developer payload is non-null; nothing else is
     * inspected.
     */
    boolean verifyPurchase(Purchase item) {
        boolean verifyValid = (item.getDeveloperPayload() != null);
        return verifyValid;
    }
    // 支付成功回调
    private void notifySuccess() {
        if (payStatusListener != null) {
            payStatusListener.onPaySuccess();
        }


        if (resultCallback != null) {
            resultCallback.onFinish();
        }

    }
    private PayStatusListener payStatusListener;

    /**
     * Replaces any earlier listener; only one receives the success and failure notices.
     */
    public void setListener(PayStatusListener payStatusListener) {
        this.payStatusListener = payStatusListener;
    }
    // 支付失败回调
    private void notifyFailure() {
        if (payStatusListener != null) {
            payStatusListener.onPayFailure();
        }

        if (resultCallback != null) {
            resultCallback.onFinish();
        }
    }
}
