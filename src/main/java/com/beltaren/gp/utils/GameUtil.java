/*
 * Central singleton for a game SDK: it loads the game's identity (base URL, game id, client
 * secret, channel, currency) from manifest meta-data or, failing that, string resources, then
 * derives every server endpoint from the base URL. The network helpers post form maps through
 * HttpUtil and report to listener interfaces. getInstance(Context) must run first: it builds the
 * object, stores the static appContext used by getInstance(), and starts the asynchronous fetch
 * that fills gmKey. Feature switches returned by checkUpgrade and fetchActiveInfo are saved
 * through PrefsUtil, and the is...Enabled readers return only their defaults until those responses
 * have been stored.
 */
package com.beltaren.gp.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.L;
import com.beltaren.gp.listener.FacebookQuantityListener;
import com.beltaren.gp.listener.GoogleOrderListener;
import com.beltaren.gp.listener.OnActiveListener;
import com.beltaren.gp.listener.OnInitListener;
import com.beltaren.gp.listener.PayLimitListener;
import com.beltaren.gp.listener.VnBankPayListener;
import com.beltaren.gp.listener.VnMappedListener;
import com.beltaren.gp.model.VnPayData;
import com.beltaren.gp.ui.DialogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil {

	/**
	 * Lazily built shared instance; clearInstance nulls it so the next getInstance(Context)
	 * rereads the configuration and fetches the key again.
	 */
	private static GameUtil instance;
	/**
	 * Replaced on every getInstance(Context) call, not only the first, so it holds the Context of
	 * the most recent caller; getInstance(), the upgrade dialog and the advertising-id lookup all
	 * use it.
	 */
	public static Context appContext;
	/**
	 * Static handle to the "googlekey" preferences file, set in the constructor; fetchGoogleKey
	 * writes the server key into it under "key".
	 */
	private static SharedPreferences prefs;

	/**
	 * Every endpoint is this prefix with a script name appended directly, with no separator, so
	 * the value needs a trailing slash for the paths to resolve.
	 */
	public String baseUrl;

	public String gameId;

	public String clientSecret;

	public String channel;
	public String currencyCode;

	/**
	 * Set synchronously only on the resource fallback path; otherwise it stays null until
	 * fetchGoogleKey's callback assigns either the server key or the resource value.
	 */
	public String gmKey;

	public String userPayDataUrl;

	public String googleKeyUrl;

	public String upgradeUrl;

	public String mappedUrl;

	public String rechargeUrl;

	public String googlePayNotifyUrl;

	public String googleCallbackUrl;

	public String authorizeUrl;

	public String regUrl;

	public String paycallbackUrl;

	public String pushHdInfoUrl;

	public String pushLogsUrl;

	public String checkFacebookUrl;

	public String bindFacebookUrl;

	public String storeFacebookUrl;

	public String fbLikeUrl;

	public String fbShareUrl;

	public String fbInviteUrl;

	public String fbInviteAltUrl;

	public String fbActiveInfoUrl;

	/**
	 * Static unlike the other URLs, so it keeps the value from the most recent construction even
	 * after clearInstance.
	 */
	public static String paymentFixUrl;

	public String localListUrl;

	public String googleVerifyUrl;

	public String checkGooglePayUrl;

	public String fbShareAltUrl;

	public String localCurrencyUrl;

	public String getPwdUrl;

	public String activeInfoUrl;

	public String payLimitUrl;


	public String fbLoginEvent = "fb_mobile_complete_login";

	public int count = 0;

	private GameUtil() {

	}
	/**
	 * Package of the Play Store app; openMarket pins its market intent to this package so no other
	 * handler of market URIs receives it.
	 */
	public final String marketPackage = "com.android.vending";

	/**
	 * With a null context nothing is assigned, and because getInstance caches the result, every
	 * later caller gets that empty instance until clearInstance is called.
	 */
	private GameUtil(Context context) {


		if (null != context) {
			prefs = context.getSharedPreferences("googlekey", Context.MODE_PRIVATE);
			LogUtil.d("GameUtil init＝＝＝＝＝＝＝＝＝＝＝");

			// Meta-data is tried first; getMetaData returns null for any missing key, which is
			// what triggers the resource fallback below.
			baseUrl = getMetaData(context, "GAME_URL");
			gameId = getMetaData(context, "GAME_GAME_ID");
			clientSecret = getMetaData(context, "GAME_CLIENT_SECRET");
			// A missing GCANNEL entry gives the default channel "cgoogle"; otherwise the meta-data
			// is read a second time for the value.
			channel= (getMetaData(context, "GCANNEL")==null) ? "cgoogle" : getMetaData(context, "GCANNEL");
			LogUtil.d("GCANNEL"+channel);
			String currency=context.getResources().getString(
					MResource.getIdByName(context, "string", "currency_code"));
			currencyCode=(currency == null) ? "USD" : currency;

			// Only a missing game id switches sources, and then all four values, including the
			// base URL read above, are replaced by string resources. gmKey gets an initial value
			// only on this path.
			if (gameId == null) {
				baseUrl=context.getResources().getString(
						MResource.getIdByName(context, "string", "game_url"));
				gameId = context.getResources().getString(
						MResource.getIdByName(context, "string", "game_id"));
				clientSecret = context.getResources().getString(
						MResource.getIdByName(context, "string", "game_client_secret"));
				gmKey=context.getResources().getString(
						MResource.getIdByName(context, "string", "game_gm_key"));
			}


			// All endpoints below are plain concatenations, so a null baseUrl yields strings
			// starting with "null" rather than throwing.
			userPayDataUrl = baseUrl + "getuserpaydata.php";
			googleKeyUrl = baseUrl +  "googlekey.php";

			upgradeUrl=baseUrl +  "upgrade.php";
			mappedUrl=baseUrl +  "getMapped.php";
			rechargeUrl=baseUrl +  "getRechange.php";
			googlePayNotifyUrl=baseUrl +  "googlePayNotify.php";
			googleCallbackUrl=baseUrl +  "v2/payment/google_callback.php";
			// Must stay after googleKeyUrl is assigned, because fetchGoogleKey posts to that
			// field; moved above it, the request would go to a null URL.
			fetchGoogleKey(context, gameId);
			authorizeUrl=baseUrl +  "authorize.php";
			regUrl=baseUrl +  "reg.php";
			paycallbackUrl=baseUrl +  "android_paycallback.php";
			pushHdInfoUrl=baseUrl +  "pushHdInfo.php";
			pushLogsUrl=baseUrl +  "pushlogs.php";
			checkFacebookUrl=baseUrl +  "checkfacebook.php";
			bindFacebookUrl=baseUrl +  "bindfacebook.php";
			storeFacebookUrl=baseUrl +  "storefacebook.php";
			fbLikeUrl=baseUrl +  "fblike.php";
			fbShareUrl=baseUrl +  "fbshare.php";
			fbInviteUrl=baseUrl +  "fbinvite.php";
			// Points to the same script as fbInviteUrl; fbShareAltUrl below likewise matches
			// fbShareUrl.
			fbInviteAltUrl=baseUrl +  "fbinvite.php";
			fbActiveInfoUrl=baseUrl +  "fbactiveinfo.php";
			paymentFixUrl=baseUrl +  "android_paymentfix.php";
			localListUrl=baseUrl +  "getlocallist.php";
			googleVerifyUrl=baseUrl +  "googleverification.php";
			checkGooglePayUrl=baseUrl +  "checkgooglepay.php";
			fbShareAltUrl=baseUrl +  "fbshare.php";
			localCurrencyUrl=baseUrl +  "getlocalcurrency.php";
			getPwdUrl=baseUrl +  "getmypwd.php";
			activeInfoUrl=baseUrl +  "activeinfo.php";
			payLimitUrl=baseUrl +  "paylimit.php";


			LogUtil.d("GameUtil end＝＝＝＝＝＝＝＝＝＝＝ "+localListUrl);
		}
	}

	/**
	 * Only the static reference is dropped; callers that already hold the old object keep using
	 * it.
	 */
	public void clearInstance() {
		instance = null;
	}

	/**
	 * Double-checked locking: only the first caller, or the first after clearInstance, constructs;
	 * later calls only refresh appContext.
	 */
	public static GameUtil getInstance(Context context) {
		appContext = context;
		if (instance == null) {
			synchronized (GameUtil.class) {
				if (instance == null) {
					instance = new GameUtil(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Delegates to getInstance(Context) with the stored appContext; the nested synchronized block
	 * takes the same class monitor, which Java locks allow re-entering. If no Context was ever
	 * supplied, appContext is null and an empty instance gets cached.
	 */
	public static GameUtil getInstance() {
		if (instance == null) {
			synchronized (GameUtil.class) {
				if (instance == null) {
					instance = GameUtil.getInstance(appContext);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the text after ".com/" when the split gives exactly two pieces, so "host.com/page/"
	 * gives "page/". When there is no match, split[1] throws inside the try and the result is "";
	 * a null url also ends in "". A null context returns null.
	 */
	public static String extractPageId(Context context, String url) {
		if (null == context)
			return null;

		Log.d("Split string: ", url+" ");
		try {
			String[] split = url.split(".com/");
			Log.d("Split string: ", split[1]+" ");
			url = split.length==2 ? split[1] : "";
		} catch (Exception e) {
			url = "";
		}
		return url;
	}

	/**
	 * A blank URL is replaced by a default page URL before the page id is extracted.
	 */
	public void openFacebookPage(Context context,String url){
		if (GameUtil.isBlank(url)) {
			url = "https://www.facebook.com/100000000000000/";
		}
		String id=extractPageId(context, url);
		try {
			// Looking up the Facebook app's package doubles as the install check: if it is absent,
			// NameNotFoundException is caught below and nothing is opened.
			int versionCode = context.getApplicationContext().getPackageManager()
					.getPackageInfo("com.facebook.katana", 0).versionCode;
			LogUtil.d("versionCode"+versionCode);
			// A non-empty page id opens the app's page scheme directly; otherwise the version code
			// decides between the app's web-modal scheme (at or above 3002850) and a plain browser
			// intent.
			if(!id.isEmpty()){
				Uri uri = Uri.parse("fb://page/" + id);
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else{
				if (versionCode >= 3002850 && !url.isEmpty()) {
					Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} else {
					Uri uri = Uri.parse(url);
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		} catch (ActivityNotFoundException e1) {
			// When no activity can handle the app scheme, the plain URL is retried once; a second
			// failure is swallowed.
			try {
				Uri uri = Uri.parse(url);
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e2) {
				e2.getMessage();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.getMessage();
		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Sends game id, version name, package name and isios=0. A network failure is only logged and
	 * the listener is never called, so callers must not block waiting for a callback.
	 */
	public void checkUpgrade(final Context context, final OnInitListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameId);
		params.put("version",getVersionName(context));
		params.put("currentbuildid", context.getPackageName());
		params.put("isios", "0");
		LogUtil.d("getUpGradeGame" + params);
		HttpUtil.postWithParams(upgradeUrl, params,new HttpCallback() {

			@Override
			public void onFailure(Call call, Exception e, int id) {

				LogUtil.d("UpGradeGame error" + e);
			}
			@Override
			public void onSuccess(String response, int id) {
				try {
					JSONObject json = new JSONObject(response);
					String Status = json.optString("Status");
					String uprDesc = json.optString("uprDesc");
					final String buildId = json.optString("urlBuildid");
					String isSwitch = json.optString("switch");
					String isUpdate = json.optString("isUpdate");
					String is_fbbutton=json.optString("is_fbbutton");
					String isLoginBtn=json.optString("isLoginBtn");
					String isShowFloat=json.optString("isShowFloat");
					String thirdPay=json.optString("thirdPay");
					

					LogUtil.d("response:" + response);

					String isShowBanner = json.optString("isShowBanner");
					
					// Display flags are persisted before Status is checked, so they are stored
					// even when no upgrade dialog follows.
					PrefsUtil.put(context, "isShowBanner", isShowBanner);
					PrefsUtil.put(context,"isLoginBtn",isLoginBtn);
					PrefsUtil.put(context,"isFbButton",is_fbbutton);
					PrefsUtil.put(context,"isShowFloat",isShowFloat);
					PrefsUtil.put(context,"thirdPay",thirdPay);


					if (Status.equals("1")) {
						if (isSwitch.equals("1")) {
							// The dialog is built on the static appContext, the Context of the
							// most recent getInstance(Context) call, not on the context argument.
							DialogHelper.Builder customBuilder = new DialogHelper.Builder(
									GameUtil.appContext);
							customBuilder.setMessage(uprDesc);
							customBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// urlBuildid is opened as a web link when it has an http or
									// https scheme; otherwise it is treated as a package name for
									// the store.
									if(buildId.startsWith("http://") || buildId.startsWith("https://")){
										Uri uri=Uri.parse(buildId);
										Intent  intent= new Intent(Intent.ACTION_VIEW,uri);
										context.startActivity(intent);
									}else{
										openMarket(context,buildId);
									}
								}
							});
							// Only isUpdate "0" adds a dismiss button; any other value leaves the
							// update button as the only choice.
							if (isUpdate.equals("0")) {
								customBuilder
										.setNegativeButton(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
							}
							DialogHelper dialog = customBuilder.create();
							dialog.show();
							// onUpgrade fires right after the dialog is shown, not after the user
							// picks a button.
							listener.onUpgrade();

						} else {
							listener.onNoUpgrade();
						}
					} else {
						listener.onNoUpgrade();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					listener.onNoUpgrade();
				}
				LogUtil.d("response" + response);

			}
		});
	}
	/**
	 * Returns "" when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		String version = "";
		try {
			pi = pm.getPackageInfo(context.getApplicationContext()
					.getPackageName(), PackageManager.GET_SIGNATURES); //获取当前正在运行的包的相关信息
			version = pi.versionName; //版本号

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

	/**
	 * Logs one Base64 SHA digest per signing certificate; Base64.DEFAULT ends each value with a
	 * newline. Lookup and digest failures are swallowed silently.
	 */
	public void printKeyHash(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : pi.signatures) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				String KeyHash = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
				LogUtil.d("KeyHash:" + KeyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}



	}

	/**
	 * A network failure reports 404 through the same onResult used for counts, so listeners must
	 * treat 404 as a sentinel rather than a count.
	 */
	public void getFacebookQuantity(final Context context,String Serverid,String Roleid,String userId,final FacebookQuantityListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Client_id",gameId);
		params.put("Client_secret", clientSecret);
		params.put("uid", userId);
		params.put("serverid",Serverid);
		params.put("roleid", Roleid);

		HttpUtil.postWithParams(fbActiveInfoUrl, params,new HttpCallback() {
			@Override
			public void onSuccess(String response, int id) {
				parseFacebookQuantity(response, context, listener);
			}
			@Override
			public void onFailure(Call call, Exception e, int id) {
				LogUtil.d("getFacebookQuantity error" + e);		
				listener.onResult(404);
			}

		});


	}

	/**
	 * An empty response produces no callback. Status "0" only shows the server's Code as a toast,
	 * and any other status besides "1" does nothing at all.
	 */
	private static void parseFacebookQuantity(String response,Context context,FacebookQuantityListener listener){
		if(TextUtils.isEmpty(response)){
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			String status = json.optString("Status");
			if(status.equals("0")){
				String code = json.optString("Code");
				showToast(code, context);
			}else if(status.equals("1")){
				String share = json.optString("Share");
				String invite = json.optString("Invite");
				String like = json.optString("Like");

				// Counts the Share, Invite and Like flags equal to "1", then subtracts one when
				// the stored isLiked is "0" (the default "1" subtracts nothing). Example: Share=1,
				// Invite=0, Like=1 with isLiked "0" gives 2 - 1 = 1; all zeros with isLiked "0"
				// gives -1.
				int quantity = 0;
				if(share.equals("1")){
					quantity = quantity + 1;
				}
				if(invite.equals("1")){
					quantity = quantity + 1;
				}
				if(like.equals("1")){
					quantity = quantity + 1;
				}
				boolean isLiked = "0".equals(PrefsUtil.get(context, "isLiked", "1"));
				if (isLiked) {
					quantity = quantity - 1;
				}
				listener.onResult(quantity);
				// The count is saved only after the listener has been called.
				PrefsUtil.put(context, "quantity", quantity);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The gameId parameter shadows the field, so the caller's value is sent.
	 */
	public void createGoogleOrder(final Context context,String gameId,String serverId,String roleId,
								  String userId,String productName,String amount,String cp_order_id,String sku,
								  String currency,String itemType,final GoogleOrderListener listener){

		Map<String, String> params=new HashMap<String, String>();
		try {
			params.put("game_id", gameId);
			params.put("user_id", userId);
			params.put("server_id",serverId);
			params.put("role_id",roleId);
			params.put("cp_order_id", cp_order_id);
			params.put("sku", sku);
			params.put("product_name", productName);
			params.put("amount", amount);
			params.put("currency",currency);

			// order_info is the encrypted query string of the nine fields added above; it is added
			// afterwards, so the encrypted text never contains itself, while the request still
			// carries the plain fields alongside it.
			String orderInfo = encryptParams(params);
			params.put("order_info",orderInfo);
			LogUtil.d("google order map=" + params);

			// The URL is built from the singleton's baseUrl rather than a precomputed field. Any
			// exception thrown before this post is only printed, and the listener gets no call.
			HttpUtil.postWithParams(GameUtil.getInstance().baseUrl+"v2/payment/google_order.php", params, new HttpCallback() {
				@Override
				public void onSuccess(String response, int id) {
					LogUtil.i("谷歌下单接口： " + response);
					listener.onSuccess(response);
				}

				@Override
				public void onFailure(Call call, Exception e, int id) {
					listener.onFailure();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty code shows no toast.
	 */
	private static void showToast(String code , Context c) {
		if(TextUtils.isEmpty(code)){
			return;
		}
		Toast.makeText(c, "" + code, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whitespace-only strings count as blank because of trim().
	 */
	public static boolean isBlank(String Str) {
		if ((null == Str) || "".equals(Str.trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Joins pairs as key=value&, then drops the final '&': {a=1, b=2} becomes "a=1&b=2&", then
	 * "a=1&b=2". Pairs follow the map's iteration order, which a HashMap does not tie to insertion
	 * order. A null map gives "", and an encryption failure also gives "".
	 */
	public static String encryptParams(Map<String, String> bizParams) {
		if(null == bizParams) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		String result="";
		for(String key:bizParams.keySet()) {
			builder.append(key +"=" + bizParams.get(key) +"&");
		}
		String bizStr = builder.toString();
		// Callers must pass at least one entry: for an empty map the string is empty, and
		// substring(0, -1) throws outside the try block.
		bizStr = bizStr.substring(0, bizStr.length() -1);
		try {
			AesCipher aesCipher = new AesCipher();
			result = aesCipher.encrypt(bizStr);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Runs asynchronously, so gmKey is assigned only once a callback arrives. Every path that does
	 * not yield a non-empty server key falls back to the game_gm_key string resource.
	 */
	public void fetchGoogleKey(final Context context,String gameId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameId);
		params.put("buildid", context.getPackageName());

		HttpUtil.postWithParams(googleKeyUrl, params,new HttpCallback() {

			@Override
			public void onFailure(Call call, Exception e, int id) {
				LogUtil.d("getGoogleKey error" + e);

				gmKey=context.getResources().getString(
						MResource.getIdByName(context, "string", "game_gm_key"));
			}
			@Override
			public void onSuccess(String response, int id) {
				try {
					JSONObject json = new JSONObject(response);
					String Status = json.optString("Status");
					if ("1".equals(Status)) {
						String googlekey = json.optString("googlekey");
						// The key is written to preferences before the emptiness check, so an
						// empty server key is stored there while gmKey still takes the resource
						// value.
						prefs.edit().putString("key", googlekey).commit();
						gmKey=TextUtils.isEmpty(googlekey) ? context.getResources().getString(
								MResource.getIdByName(context, "string", "game_gm_key")) : googlekey;
					}else {
						gmKey=context.getResources().getString(
								MResource.getIdByName(context, "string", "game_gm_key"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					gmKey=context.getResources().getString(
							MResource.getIdByName(context, "string", "game_gm_key"));
				}
			}
		});
	}
	/**
	 * Returns null for a missing key, for an app without a meta-data bundle (the resulting
	 * NullPointerException is caught) or for a failed lookup.
	 */
	public static String getMetaData(Context context, String metaDataName) {
		String value;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(metaDataName);
		} catch (Exception e) {
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	/**
	 * Stored under "flag2" in the "MyCount" preferences file, which the IP-type, local-currency
	 * and device-info code also read.
	 */
	public void saveAutoLogin(Context context, boolean autoLogin){
		SharedPreferences sp = context.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("flag2", autoLogin);
		editor.commit();
	}
	
	/**
	 * Returns true only if the pinned market intent starts. Otherwise it opens the store's web
	 * page and returns false even when that succeeds; if no activity handles that intent either,
	 * the second startActivity throws out of the method.
	 */
	public boolean openMarket(Context context, String packageName) {
		Uri uri= Uri.parse("market://details?id="+packageName);
		Intent intentMarket=new Intent(Intent.ACTION_VIEW,uri);
		intentMarket.setPackage(marketPackage);
		try {
			context.startActivity(intentMarket);
			return true;
		} catch (Exception e) {
			L.w(e.getMessage(),e);
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
		return false;
	}





	/**
	 * Only a stored "ip" value of exactly "1" gives true; a missing entry reads as "" and gives
	 * false.
	 */
	public static Boolean isIpType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("MyCount",
				Context.MODE_PRIVATE);
		String ipType=sp.getString("ip", "");
		LogUtil.d("ipType＝＝＝＝＝＝＝" + ipType);
		if ("1".equals(ipType)){

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Same rule as isIpType, applied to the "localc" entry.
	 */
	public static Boolean isLocalCurrency(Context context){
		SharedPreferences sp = context.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
		String currencytype=sp.getString("localc", "");
		LogUtil.d("CurrencyType＝＝＝＝＝＝＝" + currencytype);
		if ("1".equals(currencytype)){
			return true;
		} else {
			return false;
		}

	}




	/**
	 * The channel parameter shadows the field, so the caller's channel is sent.
	 */
	public void fetchVnBankPayData(final Context context,final String channel,final VnBankPayListener listener){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameId);
		params.put("channel", channel);

		HttpUtil.postWithParams(rechargeUrl, params,
				new HttpCallback() {

					@Override
					public void onSuccess(String response, int id) {
						LogUtil.d("initVNBankPayData response:" + response);
						// Every non-success outcome, whether empty body, parse error, a status
						// other than "1" or a null status that makes equals throw, ends in
						// onFailure, so the listener always gets exactly one callback.
						if(null == response || response.equals("")) {
							listener.onFailure();
						} else {
							try {
								Gson gson = new Gson();
								VnPayData bankData = gson.fromJson(response, VnPayData.class);

								String status=bankData.getStatus();
								if(status.equals("1")){
									listener.onSuccess(bankData);
								}else{
									listener.onFailure();
								}

							} catch (Exception e) {
								LogUtil.d("initVNBankPayData error:" + e);
								listener.onFailure();
							}
						}
					}
					@Override
					public void onFailure(Call call, Exception e, int id) {
						LogUtil.d("initVNPayData error" + e);
						listener.onFailure();
					}

				});
	}

	/**
	 * Reports onNoLimit on every non-limit path, including network and parse errors, so payment
	 * proceeds unless the server explicitly answers with Code "300".
	 */
	public void fetchPayLimit(Context context,String serverId,String roleId,String userId,final PayLimitListener listener){
		String AndroidId= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameId);
		params.put("userid", userId);
		params.put("serverid", serverId);
		params.put("roleid", roleId);
		params.put("isios", "0");
		params.put("deviceid",AndroidId);
		AesCipher aesCipher = null;
		try {
			aesCipher = new AesCipher();
			HashMap<String, String> nparams=new HashMap<String, String>();

			// Unlike encryptParams, this encrypts the map's toString() form, "{key=value,
			// key=value}", with braces and comma-space separators. If the cipher throws, the catch
			// below only prints it and the listener gets no call.
			nparams.put("payload",aesCipher.encrypt(params.toString()));

			HttpUtil.postWithParams(payLimitUrl, nparams, new HttpCallback() {
				@Override
				public void onFailure(Call call, Exception e, int id) {
					LogUtil.d("paylimit onError"+e);
					listener.onNoLimit();
				}

				@Override
				public void onSuccess(String response, int id) {
					LogUtil.d("paylimit response"+response);
					if(null == response || response.equals("")) {
						listener.onNoLimit();
					} else {
						try {
							JSONObject json = new JSONObject(response);
							String Code=json.optString("Code");
							if ("300".equals(Code)){
								String tips=json.optString("Tips");
								listener.onLimit(tips);
							} else {
								listener.onNoLimit();
							}
						} catch (Exception e){
							listener.onNoLimit();
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}



		
	}

	/**
	 * 获取越南渠道映射信息
	 */
	public void fetchVnMappedData(Context context,String serverId,String roleId,String userId,
								  final VnMappedListener listener){
		// Same flow as fetchVnBankPayData, with a null, empty, unparsable or non-"1" status
		// response calling onFailure, but it posts identity, role and version data to mappedUrl.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameId);
		params.put("app_secret", clientSecret);
		params.put("uid", userId);
		params.put("serverid", serverId);
		params.put("roleid", roleId);
		params.put("version", getVersionName(context));
		params.put("equipment", "android");

		// 日志中不输出密钥
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("app_secret");
		LogUtil.d("hashMap========"+logParams);
		HttpUtil.postWithParams(mappedUrl, params,
				new HttpCallback() {

					@Override
					public void onSuccess(String response, int id) {
						if(null == response || response.equals("")) {
							listener.onFailure();
						} else {
							try {
								LogUtil.d("GET_VNMAPPED response" + response);
								Gson gson = new Gson();
								VnPayData vnMapped = gson.fromJson(response,
										VnPayData.class);
								String status = vnMapped.getStatus();
								if (status.equals("1")) {
									listener.onSuccess(vnMapped);
								} else {
									listener.onFailure();
								}

							} catch (Exception e) {
								LogUtil.d("GET_VNMAPPED error:" + e);
								listener.onFailure();
							}
						}
					}
					@Override
					public void onFailure(Call call, Exception e, int id) {
						LogUtil.d("initVNPayData error" + e);
						listener.onFailure();
					}

				});
	}

	/**
	 * Temporarily enables the drawing cache with a transparent background and copies the cache
	 * bitmap so the result survives destroyDrawingCache; the view's previous caching flag and
	 * background colour are restored afterwards.
	 */
	public static Bitmap captureView(View view) {
	    view.clearFocus();
	    view.setPressed(false);
	    // 能够画缓存
	    boolean willNotCache = view.willNotCacheDrawing();
	    view.setWillNotCacheDrawing(false);
	    int color = view.getDrawingCacheBackgroundColor();
	    view.setDrawingCacheBackgroundColor(0);
	    // A cache built with a non-zero background colour is destroyed first, so the rebuild below
	    // uses the transparent background.
	    if (color != 0) {
	        view.destroyDrawingCache();
	    }
	    view.buildDrawingCache();
	    Bitmap cacheBitmap = view.getDrawingCache();
	    // This early return skips the restore steps, leaving the view with caching enabled and a
	    // background colour of 0.
	    if (cacheBitmap == null) {
	        return null;
	    }
	    Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
	    view.destroyDrawingCache();
	    view.setWillNotCacheDrawing(willNotCache);
	    view.setDrawingCacheBackgroundColor(color);
	    return bitmap;
	}

	/**
	 * Writes a full-quality JPEG named by the current milliseconds into a folder at the
	 * external-storage root, registers it with MediaStore, then broadcasts a media scan for the
	 * file.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		// 创建文件夹
		File appDir = new File(Environment.getExternalStorageDirectory(), "Pic1618");
		if (!appDir.exists()) {
			// mkdir creates only this one level; a failure here surfaces later as the
			// FileNotFoundException caught below.
			appDir.mkdir();
		}

		// 图片名称
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 把文件插入到系统图库
		try {
			// Runs even when the write above failed; in that case the missing file makes this call
			// throw FileNotFoundException, which is caught.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
	}

	/**
	 * 静默上传(收集或更新)玩家终端信息
	 * @param context
	 * @param username 用户名
	 * @param password 密码，加密后保存
	 * @param userId  用户ID
	 */
	public void uploadDeviceInfo(final Context context,final String username,final String password,final String userId){

		// Runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and throws
		// IllegalStateException when called on the main thread. Any failure leaves adInfo null,
		// and the advertising id is then left out.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameUtil.appContext);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}

				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				String deviceId = "";
				// Without the phone-state permission deviceId stays "", which equals the default
				// used for the cached value below.
				boolean hasPhoneStatePermission = (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
				if (hasPhoneStatePermission) {
					try {
						deviceId = telephonyManager.getDeviceId();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}

				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				String android_mac_address = wifiManager.getConnectionInfo().getMacAddress();

				String version = Build.VERSION.RELEASE;

				SharedPreferences sp = context.getSharedPreferences("MyCount", Context.MODE_PRIVATE);

				String cached_deviceId = sp.getString("android_device_id", "");
				String cached_mac_address = sp.getString("android_mac_address", "");
				// When both the device id and the MAC address match the cached values, only the
				// username and encrypted password are updated and nothing is uploaded. Example: on
				// a first run the cached MAC is "", so any non-empty MAC forces an upload; a null
				// device id never equals the cached "" and uploads every time.
				if(cached_deviceId.equals(deviceId)
						&&cached_mac_address.equals(android_mac_address)){
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", username);
					editor.putString("password", encryptString(password));
					editor.commit();
				}else{
					HashMap<String, String> params = new HashMap<String, String>();

					// Each non-null identifier goes both into the request and into the cache, so a
					// later call with the same device id and MAC takes the no-upload branch.
					SharedPreferences.Editor editor = sp.edit();
					if (adInfo!=null) {
						String ad_id = adInfo.getId();
						if(ad_id != null){
							params.put("android_advertising_id", ad_id);
							editor.putString("android_advertising_id", ad_id);
						}
					}

					if(deviceId != null){
						params.put("android_device_id", deviceId);
						editor.putString("android_device_id", deviceId);
					}

					if(androidId != null){
						params.put("android_android_id", androidId);
						editor.putString("android_android_id", androidId);
					}

					if(android_mac_address != null){
						params.put("android_mac_address", android_mac_address);
						editor.putString("android_mac_address", android_mac_address);
					}

					if(username != null){
						params.put("username", username);
						editor.putString("username", username);
					}

					if(userId != null){
						params.put("userid", userId);
						editor.putString("userid", userId);
					}

					if(gameId != null){
						params.put("gameid",gameId);
						editor.putString("gameid", gameId);
					}

					params.put("devicetype","2");

					if(version != null){
						params.put("version", version);
						editor.putString("version", version);
					}

					// The password is saved locally on both branches but never added to the
					// uploaded params.
					editor.putString("password", encryptString(password));
					editor.commit();

					LogUtil.d("TELPHONE_INFO=========" + params);
					// The server response is ignored either way; the local cache was already
					// committed before the post.
					HttpUtil.postWithParams(pushHdInfoUrl, params, new HttpCallback() {
						@Override
						public void onSuccess(String response, int id) {
						}

						@Override
						public void onFailure(Call call, Exception e, int id) {
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns "" on any cipher failure, so callers cannot tell a failure from an empty result.
	 */
	public String encryptString(String string){
		try {
			return new AesCipher().encrypt(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}



	public String createOrderId(String productId) {
		String timeSeconds=String.valueOf(System.currentTimeMillis()/1000);
		// Math.random() lies in [0, 1), so number is in [1, 10) and numbers in [10000, 99999]; a
		// random of 0.5 gives 5.5, then 55000. Orders for the same product in the same second
		// differ only by this part.
		double number = Math.random() * 9 + 1;
		int  numbers= (int) (number * 10000);
		String orderid = GameUtil.getInstance().gameId+"_" +timeSeconds+"_"+productId+"_"+numbers +  "_gp";
		LogUtil.i("SDK生成订单号: " + orderid);

		return orderid;
	}


	/**
	 * When the secure setting returns null, the same key name is looked up in Settings.System as a
	 * fallback.
	 */
	public String getAndroidId(Context context){
		String AndroidId= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (AndroidId != null){
			return AndroidId;
		} else {
			return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}



	/**
	 * The gameId parameter shadows the field and is the one sent. Network failures and Status
	 * values other than "1" store nothing and do not call the listener.
	 */
	public void fetchActiveInfo(final Context context,String gameId,String gameKey,final String serverId,final String roleId,
								final String userId,final OnActiveListener listener){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameid", gameId);
        params.put("gamekey",gameKey);
        params.put("uid", userId);
        params.put("serverid",serverId);
        params.put("roleid",roleId);
        params.put("os","1");
		params.put("version",getVersionName(context));
			// Reads a previously stored advertising id from PrefsUtil; "" when none was saved.
			String advertId=(String) PrefsUtil.get(context.getApplicationContext(), "advertId","");
			params.put("advertiserid",advertId);
		params.put("android_id",getAndroidId(context));
		params.put("appsflyer_id",AppsFlyerLib.getInstance().getAppsFlyerUID(context));


		String token = FirebaseInstanceId.getInstance().getToken();
		LogUtil.d("token:"+token);
		String dtoken = "";
		// "nutoken" records whether a Firebase token exists. The token is sent as dtoken only when
		// it exists and "tokenf" is still at its default "0"; otherwise an empty dtoken is sent.
		if(token!=null&&!token.equals("")){
			PrefsUtil.put(context,"nutoken","1");
			if(PrefsUtil.get(context,"tokenf","0").equals("0")){
				dtoken = FirebaseInstanceId.getInstance().getToken();
			}
		}else{
			PrefsUtil.put(context,"nutoken","0");
		}

		params.put("dtoken",dtoken);

		// 日志中不输出游戏密钥
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("gamekey");
		LogUtil.d("map:" + logParams);
        HttpUtil.postWithParams(activeInfoUrl, params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response, int id) {
                        LogUtil.d("getActiveinfo response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.optString("Status");
                            String Share = jsonObject.optString("Share");
                            String Invite = jsonObject.optString("Invite");
                            String Like = jsonObject.optString("Like");
                            String cnpaymentflag=jsonObject.optString("cnpaymentflag");
                            String rateflag=jsonObject.optString("rateflag");
                            String paymentflag=jsonObject.optString("paymentflag");
                            String fbflag=jsonObject.optString("fbflag");
							String topuplimit=jsonObject.optString("topup_limit");



                            if ("1".equals(Status)) {
								// All eight flags are stored before the listener is called,
								// because the four booleans passed to it are read back from these
								// same preferences.
								PrefsUtil.put(context, "fbshare", Share);
								PrefsUtil.put(context, "fbinvite", Invite);
								PrefsUtil.put(context, "fblike", Like);
								PrefsUtil.put(context, "cnpaymentflag", cnpaymentflag);
								PrefsUtil.put(context, "rateflag", rateflag);
								PrefsUtil.put(context, "paymentflag", paymentflag);
								PrefsUtil.put(context, "fbflag", fbflag);
								PrefsUtil.put(context, "topup_limit", topuplimit);
								if (listener!=null){
									listener.onSuccessful(isFbEnabled(context), isFbRewardEnabled(context), isPaymentEnabled(context),isRateEnabled(context));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {


                    }
                });

    }

    /**
     * 由activieInfo判断是否开启支付
     */

    public Boolean isPaymentEnabled(Context context) {
        // Defaults to "0", so payment reads as disabled until fetchActiveInfo has stored a "1".
        String paymentflag = (String) PrefsUtil.get(context, "paymentflag", "0");
        LogUtil.d("paymentflag＝＝＝＝＝＝＝" + paymentflag);
        if ("1".equals(paymentflag)) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * 由activieInfo判断是否显示facebook按钮
	 */

	public Boolean isFbEnabled(Context context) {
		// Defaults to "0", so the button stays hidden until fetchActiveInfo has stored fbflag.
		String fbflag = (String) PrefsUtil.get(context, "fbflag", "0");
		LogUtil.d("fbflag＝＝＝＝＝＝＝" + fbflag);
		if ("1".equals(fbflag)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * 由activieInfo存值决定是否开启facebook增值
     */

    public Boolean isFbRewardEnabled(Context context) {
        // The stored fblike flag is not consulted; the third test reads "isLiked", whose default
        // "1" makes this return true even before fetchActiveInfo has stored anything.
        String share = (String) PrefsUtil.get(context, "fbshare", "0");
        String invite = (String) PrefsUtil.get(context, "fbinvite", "0");
        String isLiked = (String) PrefsUtil.get(context, "isLiked", "1");
        if (("1".equals(share)) || ("1".equals(invite)) ||
                ("1".equals(isLiked))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 由activieInfo决定是否开启good rating
     */

    public Boolean isRateEnabled(Context context) {
        // Defaults to "0", so rating stays off until fetchActiveInfo has stored rateflag "1".
        String rateflag = (String) PrefsUtil.get(context, "rateflag", "0");
        LogUtil.d("rateflag＝＝＝＝＝＝＝" + rateflag);
        if ("1".equals(rateflag)) {
            return true;
        } else {
            return false;
        }
    }





}
