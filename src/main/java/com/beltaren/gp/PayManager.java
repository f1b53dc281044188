/*
 * Runs one Google Play in-app purchase for a game and reports it to the game server. pay stores
 * the order fields and queries the billing inventory. If the inventory already holds a purchase of
 * the sku, that purchase is redeemed. Otherwise queryItemDetails reads the price currency, a
 * server order is created, and the purchase flow is launched with a $-joined developer payload.
 * startPayment splits that payload and posts an encrypted order to the callback URL. verifyOrder
 * then consumes the purchase, and consumption fires the status listener and the finish callback,
 * so init's asynchronous setup must finish before pay can query anything.
 */
package com.beltaren.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.beltaren.gp.google.BillingHelper;
import com.beltaren.gp.google.BillingResult;
import com.beltaren.gp.google.Inventory;
import com.beltaren.gp.google.Purchase;
import com.beltaren.gp.listener.GoogleOrderListener;
import com.beltaren.gp.listener.ItemDetailsListener;
import com.beltaren.gp.listener.OnPayFinishListener;
import com.beltaren.gp.listener.PayStatusListener;
import com.beltaren.gp.utils.AnalyticsTracker;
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds a single order's fields at a time; a second pay call overwrites them
 * while callbacks from the first may still read them.
 */
public class PayManager {

	private static PayManager instance;
	private Activity activity;
	private String sku;
	private String productId;


	/**
	 * Cleared by init and set only by a successful setup callback while helper is non-null; pay
	 * and queryItemDetails check it before using the billing service.
	 */
	private boolean setupDone = false;
	private boolean enabled = true;
	private PayStatusListener statusListener;
	private OnPayFinishListener resultCallback;

	private String gameId;
	private String roleId;
	private String sdkUid;
	private String serverId;
	private String amount;
	private String coOrderId;
	private String ctext;
	private String coin;
	/**
	 * Overwritten by each sku-details response and written into the tenth payload field.
	 */
	private String currencyCode = "";// 当前商品价格的币种
	private int retryCount;
	private IInAppBillingService billingService;
	public int status = 0;// init 时置为 1，release 时置为 0
	/**
	 * Set to null by release; every billing listener returns early when it finds null here.
	 */
	BillingHelper helper;



	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static PayManager getInstance(){
		if (instance == null){
			synchronized (PayManager.class){
				if (instance == null){
					instance = new PayManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds a fresh BillingHelper on each call; setup completes asynchronously, so setupDone is
	 * still false when this method returns.
	 */
	public void init(Context context) {
		status = 1;
		setupDone = false;

		LogUtil.i("base64EncodedPublicKey=  " + GameUtil.getInstance().gmKey);

		helper = new BillingHelper(context, GameUtil.getInstance().gmKey);
		if (!setupDone) {
			helper.startSetup(new BillingHelper.SetupListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					LogUtil.d("Setup finished");
					// On a failed setup setupDone stays false, so the next pay call restarts init
					// instead of querying.
					if (result.isSuccess() == false) {
						return;
					}
					// Have we been disposed of in the meantime? If so, quit.
					if (helper == null) return;
					LogUtil.d("Setup successful. Querying inventory.");
					setupDone = true;
				}
			});
		}
	}


	/**
	 * First step of an order after pay; decides between redeeming an owned purchase and starting a
	 * new one.
	 */
	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {

		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			LogUtil.d("Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (helper == null)
				return;

			if (result.isFailure()) {
				showError("Failed to query inventory: " + result);
				notifyFailure();
				return;
			}
			// A purchase of this sku that was never consumed reappears here, for example after an
			// earlier server callback failed; redeeming it avoids buying an item the store still
			// counts as owned.
			Purchase gasPurchase = inventory.getPurchase(sku);
			if (gasPurchase != null && isPurchaseValid(gasPurchase)) {
				LogUtil.d( " inventory query go to callback pay");
				handlePurchase(gasPurchase);
				return;
			} else {
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(sku);
				queryItemDetails(activity, skuList, new ItemDetailsListener() {

					@Override
					public void onQuerySuccess(final ArrayList<String> responseList) {
						// An empty list means the store returned no details for the requested sku.
						LogUtil.d("querySuccess");
						if (responseList.size() == 0) {
							notifyFailure();
							LogUtil.i("queryFaile responseList 为 0 ");
							return;
						}
						// Each details entry creates its own server order and purchase flow; the
						// request carried only sku.
						for (String thisResponse : responseList) {
                            JSONObject object;
                            try {
                                object = new JSONObject(thisResponse);

                                // getString throws when the field is absent, which jumps to the
                                // catch below without launching anything.
                                currencyCode = object.getString("price_currency_code");

                                PrefsUtil.put(activity, "currency_code", currencyCode);
                                LogUtil.d("currency_code" + currencyCode);

                                GameUtil.getInstance().createGoogleOrder(activity, gameId, serverId, roleId, sdkUid, productId, amount, coOrderId, sku, coin, ctext,
                                        new GoogleOrderListener() {

                                            @Override
                                            public void onFailure() {
                                                notifyFailure();
                                            }

                                            @Override
                                            public void onSuccess(String data) {
                                                try {
                                                    JSONObject json = new JSONObject(data);
                                                    String status =   json.optString("status");
                                                    String code = json.optString("code");
                                                    String message=  json.optString("message");
													// The server accepts the order only when status is
													// "1" and code is "100"; its data field is a JSON
													// string that is parsed a second time.
													if(status.equals("1")&& code.equals("100")){
														JSONObject jsonOrderinfo=new JSONObject(json.optString("data"));
														String ey_orderid=jsonOrderinfo.optString("ey_order_id");
														String co_order_id = jsonOrderinfo.optString("cp_order_id");
														String orderSku=jsonOrderinfo.optString("sku");
														String payAmout=jsonOrderinfo.optString("amount");

														// Blank server values fall back to the amount and
														// sku given to pay.
														if (GameUtil.isBlank(payAmout)){
															payAmout=amount;
														}

														if (GameUtil.isBlank(orderSku)){
															orderSku=sku;
														}

														// String.split drops trailing empty strings, so an
														// empty last field would leave 11 parts and
														// startPayment's split[11] would fail; the literal
														// keeps 12.
														if (GameUtil.isBlank(ctext)){
															ctext="ctext";
														}

														// Twelve fields in the order startPayment reads
														// them. For example,
														// "7$USD$s1$r9$u3$4.99$p1$co55$gp02$USD$ey8$ctext"
														// splits into 12 parts with split[5] = "4.99".
														// startPayment reads index 3 as Uid and index 4 as
														// Lnid. Any field containing "$" shifts every later
														// field.
														String developerPayload = gameId + "$" + coin + "$" + serverId + "$"
																+ roleId + "$" + sdkUid + "$" + payAmout + "$" + productId
																+ "$" + co_order_id + "$" + orderSku + "$" + currencyCode + "$"+ey_orderid+"$"+ ctext;
														try {
															// Request code 10001 comes back through
															// handleActivityResult, which hands the result to
															// the helper, and the helper reports to
															// mPurchaseFinishedListener.
															helper.launchPurchaseFlow(activity,
																	orderSku, 10001,
																	mPurchaseFinishedListener,
																	developerPayload);

														} catch (BillingHelper.BillingException e) {
															e.printStackTrace();
														}

													}else{
														// A refused order ends immediately, and the server's
														// message is shown.
														notifyFailure();
														DialogUtil.showMessage(activity, "" + message);
													}
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
					}

					@Override
					public void onQueryFailure() {
						notifyFailure();
						LogUtil.i("queryFaile");
						Toast.makeText(activity, "40001", Toast.LENGTH_SHORT).show();
					}
				});
			}
			LogUtil.d("Initial inventory query finished; enabling main UI.");
		}
	};


	/**
	 * Final step of each order: consuming lets the sku be bought again, and the result picks
	 * notifySuccess or notifyFailure.
	 */
	BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase,
                      BillingResult result) {
			LogUtil.d("Consumption finished. Purchase: " + purchase + ", result: "
					+ result);

			// if we were disposed of in the meantime, quit.
			if (helper == null) {
				return;
			}

			if (result.isSuccess()) {
				LogUtil.d("Consumption successful. Provisioning.");

				notifySuccess();
			} else {
				notifyFailure();
				LogUtil.d("Consumption faile ");
			}
		}


	};

	/**
	 * Receives the purchase flow result; a purchase that passes isPurchaseValid goes on to the
	 * server report.
	 */
	BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result,
                      Purchase purchase) {
			LogUtil.d("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (helper == null) return;

			if (result.isFailure()) {
				notifyFailure();
				return;
			}

			// A purchase without a payload shows an error but fires neither listener.
			if (!isPurchaseValid(purchase)) {
				showError("Error purchasing. Authenticity verification failed.");
				return;
			}
			LogUtil.d("Purchase successful.");
			handlePurchase(purchase);
		}

	};

	/**
	 * @param host
	 *            activity
	 * @param serverId
	 *            1
	 * @param roleId
	 *            游戏角色
	 * @param productId
	 *            1个月装备-50元购买
	 * @param amount
	 *            50元
	 * @param coOrderId
	 *            CP订单号
	 * @param sku
	 *            传入默认经过约定的sku 例入 ： com.beltaren.gp02
	 */
	public void pay(Activity host,  String serverId , String roleId, String sdkUid, String productId, String amount, String coOrderId, String sku, String ctext,OnPayFinishListener resultCallback) {
		// Null ctext becomes empty here; a blank ctext is later replaced before the payload is
		// built.
		if(ctext == null ){
			ctext ="";
		}
		this.resultCallback = resultCallback;
		this.activity = host;
		// gameId and coin come from the GameUtil singleton, not from the arguments.
		gameId = GameUtil.getInstance().gameId;
		coin = GameUtil.getInstance().currencyCode;
		this.productId = productId;
		this.roleId = roleId;
		this.sdkUid = sdkUid;
		this.amount = amount;
		this.coOrderId = coOrderId;
		this.serverId = serverId;
		this.ctext = ctext;
		this.sku = sku;
		LogUtil.d("sku" + this.sku);
		LogUtil.d("Gameid: " + gameId + "roleId:" + this.roleId + " sdkUid:" + this.sdkUid + " serverId:" + serverId + " coOrderId:" + coOrderId + " amount:" + amount + " product:" + productId + "coin" + coin+"Ctext"+ctext);
		// An empty sku or "0" is rejected; only onFinish fires, not the status listener.
		if (TextUtils.isEmpty(sku)||sku.equals("0") ) {
			OnPayFinishListener callback=this.resultCallback;
			if (callback!=null)callback.onFinish();
			DialogUtil.showMessage(host, "sku不能为0或则NULL");
			return;
		}
		// roleId, sdkUid, serverId, coOrderId and amount must all be non-empty; productId and
		// ctext are not checked.
		if (!TextUtils.isEmpty(this.roleId) && !TextUtils.isEmpty(this.sdkUid) && !TextUtils.isEmpty(this.serverId) && !TextUtils.isEmpty(this.coOrderId) && !TextUtils.isEmpty(this.amount)) {
			// Without the Play Store package only onFinish fires, and no message is shown.
			if (!hasGooglePlay(host)) {
				if (this.resultCallback!=null)this.resultCallback.onFinish();
				return;
			}
			// The inventory query is asynchronous; a BillingException here means another helper
			// operation is still running.
			if(setupDone){
				try {
					helper.queryInventoryAsync(inventoryListener);
				} catch (BillingHelper.BillingException e) {
					showError("Error querying inventory. Another async operation in progress.");
				}
			}else{
				// The order is not queued: setup restarts, the caller is told the call has
				// finished, and pay must be called again once setup succeeds.
				init(host);
				OnPayFinishListener callback=this.resultCallback;
				if (callback!=null)callback.onFinish();
			}
			return;
		}
		OnPayFinishListener callback=this.resultCallback;
		if (callback!=null)callback.onFinish();
		DialogUtil.showMessage(host, "请检查参数类型是否正确");
	}

    void showError(String message) {

		DialogUtil.showMessage(this.activity, message);
	}

	/**
	 * 查询商品信息
	 * 
	 * @param act
	 * @param listener
	 */
	public void queryItemDetails(final Activity act, final ArrayList<String> skuList, final ItemDetailsListener listener) {
		// ITEM_ID_LIST is the bundle key the billing service reads the skus from.
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		if(setupDone==false){
			init(act);
			listener.onQueryFailure();
		}
		if (helper==null) {
			listener.onQueryFailure();
			return;
		}
		
		if (helper!=null) {
			billingService=helper.getService();
		}
		
		if (billingService==null) {
			listener.onQueryFailure();
			return;
		}
		Bundle skuDetails;
		try {
			// Synchronous call on the caller's thread using billing API version 3 for "inapp"
			// items. RESPONSE_CODE holds the status and DETAILS_LIST holds one JSON string per
			// sku. A RemoteException is only printed, and the listener gets no call.
			skuDetails = billingService.getSkuDetails(3, act.getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == BillingHelper.RESULT_OK) {

				listener.onQuerySuccess(skuDetails.getStringArrayList("DETAILS_LIST"));
				
			} else {
				LogUtil.d("reNum========" + retryCount);
				listener.onQueryFailure();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 处理activity返回结果
	 * @param requestCode
	 * 请求码
	 * @param resultCode
	 * 处理码
	 * @param data
	 * 返回内容
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		// Forward the host Activity's onActivityResult here; the helper decides whether the
		// request is its own. Nothing happens after release.
		LogUtil.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		try {
			if (helper == null) return;
			// Pass on the activity result to helper for handling
			if (helper.handleActivityResult(requestCode, resultCode, data)) {
				LogUtil.d("onActivityResult handled by IABUtil.");
			}

		}catch (Exception e){

			e.printStackTrace();
		}
	}
	/**
	 * 判断谷歌商店是否存在
	 */
	public boolean hasGooglePlay(Activity act) {
		// Looks for com.android.vending, the Play Store package, among all installed package
		// names.
		List<String> pNames = new ArrayList<String>();
		List<PackageInfo> pInfo = getInstalledPackages(act);
		for (int i = 0; i < pInfo.size(); i++) {
			pNames.add(pInfo.get(i).packageName);
		}
		if (!pNames.contains("com.android.vending")) {
			return false;
		} else {
			return true;
		}
	}



	private void handlePurchase(final Purchase gasPurchase) {
		// A null purchase ends the order as a failure without contacting the server.
		if(gasPurchase==null){
			notifyFailure();
			LogUtil.i("purchase null ");
			return;
		}
		startPayment(gasPurchase);
	}

	/**
	 * 反初始化
	 */
	public void release() {
		// Listeners that fire after this see helper as null and return without notifying anyone.
		status = 0;
		if (helper != null) {
			helper = null;
		}
	}

	/**
	 * Copies the package manager's list, passing flags 0 so no extra package details are
	 * requested.
	 */
	public static List<PackageInfo> getInstalledPackages(Context context) {

		List<PackageInfo> mPackageinfos = new ArrayList<PackageInfo>();
		List<PackageInfo> packageinfos = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packageinfos.size(); i++) {

			mPackageinfos.add(packageinfos.get(i));
		}

		return mPackageinfos;
	}

	/**
	 * Returns true whenever the purchase carries any developer payload, whatever its content.
	 */
	boolean isPurchaseValid(Purchase purchase) {
		String data = purchase.getDeveloperPayload();
		if (data != null) {
			return true;
		}
		return false;
	}

	/**
	 * The status listener runs first, then the finish callback; either may be unset.
	 */
	private void notifySuccess() {
		if (statusListener != null) {
			statusListener.onPaySuccess();
		}
		if (resultCallback != null) {
			resultCallback.onFinish();
		}
	}

	private void notifyFailure() {
		if (statusListener != null) {
			statusListener.onPayFailure();
		}
		if (resultCallback != null) {
			resultCallback.onFinish();
		}
	}

	public void setListener(PayStatusListener payStatusListener) {
		statusListener = payStatusListener;
	}

	/**
	 * Rebuilds the order from the payload stored with the purchase, not from the fields of the
	 * current pay call, so a purchase left over from an earlier order reports that order's values.
	 */
	private void startPayment(final Purchase purchase) {
		String payData = purchase.getDeveloperPayload();
		String payAmout = "";
		String[] split = payData.split("\\$");
		if (split.length<0 && split.length > 12 ){
			DialogUtil.showMessage(activity, "paydata length error " + split.length);
			try {
				helper.consumeAsync(purchase, consumeListener);
			} catch (BillingHelper.BillingException e) {
				showError("Error consuming gas. Another async operation in progress.");
			}
			return;
		}
			// A payload with no "$" is consumed without a server report, and a successful consume
			// still ends in notifySuccess.
			if (split.length == 1) {
				try {
					helper.consumeAsync(purchase, consumeListener);
				} catch (BillingHelper.BillingException e) {
					showError("Error consuming gas. Another async operation in progress.");
				}
				return;
			}

			LogUtil.d("payData.length" + split.length);
			String clientId = split[0];
			String coin = split[1];
			String serverId = split[2];
			String uid = split[3];
			String lnid = split[4];
			payAmout = split[5];
			String product = split[6];
			String coOrderId = split[7];
			String payNowSku = split[8];
			String currencyPayCode = split[9];
			String ey_order_id = split[10];
			String ctext = split[11];
			LogUtil.d("payAmout" + payAmout);
			LogUtil.d("payload" + payData);
			LogUtil.d("purchase ==================sku:" + purchase.getSku());
			LogUtil.d("CurrencyCode=============+" + currencyPayCode);

			// Prepending "" turns whatever PrefsUtil returns into a String.
			String hdid = "" + PrefsUtil.get(activity, "android_device_id", "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Success", "1");
			params.put("Mode", "1");
			params.put("Coin", coin);
			params.put("Product", product);
			params.put("Uid", uid);
			params.put("Amount", payAmout);
			params.put("Coorderid", coOrderId);
			params.put("Sku", purchase.getSku());
			params.put("Lnid", lnid);
			params.put("Client_id", clientId);
			params.put("Isfix", "0");
			// Gorid is the store's order id; the signature, original JSON and token sent below
			// describe the receipt itself.
			params.put("Gorid", purchase.getOrderId());
			params.put("ServerId", serverId);
			params.put("Ctext", ctext);
			params.put("hdid", hdid);
			params.put("tax", "0");
			params.put("CurrencyPayCode",currencyPayCode);
			params.put("version", GameUtil.getVersionName(activity));
			params.put("advertiserid", (String) PrefsUtil.get(activity.getApplicationContext(), "advertId", ""));
			params.put("appsflyer_id",AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
			params.put("signture", purchase.getSignature());
			params.put("OriginalJson", purchase.getOriginalJson());
			params.put("package_name", purchase.getPackageName());
			params.put("receipt_token", purchase.getToken());
			params.put("pay_account_region", "0");
			params.put("ey_order_id",ey_order_id);

			//订单信息
			String order_info = GameUtil.encryptParams(params);
			// The whole parameter map travels as one encrypted order_info value.
			HashMap<String,String> map = new HashMap<>();
			map.put("order_info",order_info);
			// On network failure the purchase stays unconsumed, so the next inventory query for
			// this sku sends it again.
			HttpUtil.postWithParams(GameUtil.getInstance().googleCallbackUrl, map, new HttpCallback() {
				@Override
				public void onSuccess(String response, int id) {
					verifyOrder(response, purchase);
				}
				@Override
				public void onFailure(Call call, Exception e, int id) {
					notifyFailure();
					LogUtil.d("SECOND_REQUEST " + "Call" + call + "Exception " + e.toString() + "id " + id);
					LogUtil.d("支付成功，提交服务器失败,尝试重新请求");
					DialogUtil.showMessageRes(activity, MResource.getIdByName(activity, "string", "network_error_request_again"));
				}
			});
		}

		private void verifyOrder(String response, final Purchase purchase) {
			String result;
			// A null or blank response is treated as a failed order.
			if (response != null && !"".equals(response.trim())) {
				result = response;
				LogUtil.d("服务器返回数据 : " + result);
				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					String message = json.optString("message");
					String code = json.optString("code");
					String AfTrack = json.optString("AfTrack");
					// On success the purchase is consumed, and notifySuccess comes later from
					// consumeListener.
					if (status.equals("1")) {
						DialogUtil.showMessageRes(activity, MResource.getIdByName(activity, "string", "successful_recharge"));

						String payData = purchase.getDeveloperPayload();
						String payAmout = "";
						String[] split = payData.split("\\$");
						if (split.length<0 && split.length > 12 ){
							DialogUtil.showMessage(activity, "paydata length error " + split.length);
							return;
						}

						String serverId = split[2];
						String uid = split[3];
						String lnid = split[4];
						// The reported amount is the payload's sixth field, which may be the
						// server's amount rather than the one given to pay.
						payAmout = split[5];
						String af_report_topup = (String) PrefsUtil.get(activity, "af_report_topup", "0");

						// Revenue tracking runs only when the stored af_report_topup flag is "1";
						// trackPurchase runs on every success.
						if (af_report_topup.equals("1")) {
							LogUtil.d( "开启客户端AF打点");
							AnalyticsTracker.getInstance().trackRevenue(activity, payAmout);
						}
						AnalyticsTracker.getInstance().trackPurchase(activity,payAmout,"googlePay");
						LogUtil.v("请求成功    mHelper是否为空: " + (helper == null));
						try {
							helper.consumeAsync(purchase, consumeListener);
						} catch (BillingHelper.BillingException e) {
							showError("Error consuming gas. Another async operation in progress.");
							return;
						}
					} else {
						// The failure is reported at once, before any consume below.
						notifyFailure();
						DialogUtil.showMessage(activity, code + ":" + message);
						// Code 409, the order already credited, and 466 also consume the purchase
						// so it is not sent again; any other code leaves it unconsumed for the
						// next inventory query.
						if (code.equals("409")){
							LogUtil.i("服务端已加过元宝");
							try {
								helper.consumeAsync(purchase, consumeListener);
							} catch (BillingHelper.BillingException e) {
								showError("Error consuming gas. Another async operation in progress.");
								return;
							}
						}else if (code.equals("466")){
							LogUtil.i("黑名单支付失败");
							try {
								helper.consumeAsync(purchase, consumeListener);
							} catch (BillingHelper.BillingException e) {
								showError("Error consuming gas. Another async operation in progress.");
								return;
							}
						}
					}

				} catch (Exception e) {
					// Parse or other errors are only printed, so neither listener fires.
					e.printStackTrace();
				}
			} else {
				// The host activity is read from the shared field, which the latest pay call may
				// have replaced.
				Activity host = activity;
				DialogUtil.showMessageRes(host, MResource.getIdByName(host, "string", "request_order_error"));
				notifyFailure();
			}

		}

}
