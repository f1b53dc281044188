/*
 * Single entry point that a game calls for SDK setup, login, payment, promotion dialogs and
 * lifecycle forwarding. sdkInitialize builds one shared instance whose constructor sets up
 * GameUtil, analytics, Facebook, update checks and remote config, then reads the advertising id on
 * a background thread. initServiceInfo should follow once a role is known: it prepares billing and
 * shows the banner and float UI. Payment calls share the payStatus flag so only one Google
 * purchase runs at a time, and onDestroy releases billing and drops the instance so the next
 * sdkInitialize starts over.
 */
package com.beltaren.gp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.beltaren.gp.facebook.FacebookManager;
import com.beltaren.gp.floats.FloatManager;
import com.beltaren.gp.listener.FacebookQuantityListener;
import com.beltaren.gp.listener.OnActiveListener;
import com.beltaren.gp.listener.OnInitListener;
import com.beltaren.gp.listener.OnLoginListener;
import com.beltaren.gp.listener.OnPayFinishListener;
import com.beltaren.gp.listener.OnPermissionListener;
import com.beltaren.gp.listener.PayStatusListener;
import com.beltaren.gp.model.PayParam;
import com.beltaren.gp.permission.PermissionCallback;
import com.beltaren.gp.permission.PermissionManager;
import com.beltaren.gp.permission.PermissionRequest;
import com.beltaren.gp.purchase.FreePurchaseManager;
import com.beltaren.gp.ui.BannerDialog;
import com.beltaren.gp.ui.GiftDialog;
import com.beltaren.gp.ui.LoginDialog;
import com.beltaren.gp.ui.MessageDialog;
import com.beltaren.gp.ui.MolNewPayDialog;
import com.beltaren.gp.ui.MolPayDialog;
import com.beltaren.gp.ui.VnPayDialog;
import com.beltaren.gp.utils.AnalyticsTracker;
import com.beltaren.gp.utils.DialogUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;

import java.util.List;

public class PlaySDK {
    /**
     * Updated on every sdkInitialize call, even when the instance already exists, and not cleared
     * by onDestroy. getInstance, isShowFbEffect and onDestroy read this last stored activity.
     */
    private static Activity mActivity;
    private MessageDialog mMaterialDialog;
    private BannerDialog bannerDialog;

    private static PlaySDK instance;//单例模式
    /**
     * True when no Google purchase is in flight. A pay method sets it false before starting, and
     * only that purchase's onFinish callback sets it true again, so until then further pay calls
     * are ignored.
     */
    private boolean payStatus = true;

    private static String[] mPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Each name is both a remote-config boolean key and the Firebase Analytics event logged when
     * that key is true.
     */
    String purchase_3d = "purchase_3d", purchase_7d = "purchase_7d", purchase_15d = "purchase_15d";


    /**
     * The context must be an Activity, because initSDK and initData cast it to one.
     */
    public PlaySDK(Context context) {
        initSDK(context);
        getAdvertId(context);
    }



    /**
     * SDK初始化
     *
     */
    public static PlaySDK sdkInitialize(final Activity activity){
        mActivity = activity;
        if (instance==null) {
            synchronized (PlaySDK.class) {
                if (instance==null)
                    instance = new PlaySDK(activity);
            }
        }

        return instance;
    }


    /**
     * 获取实例
     *
     * @return
     */
    public static PlaySDK getInstance() {
        // Once onDestroy has cleared the instance, this rebuilds it with the activity last passed
        // to sdkInitialize.
        if (instance==null) {
            synchronized (PlaySDK.class) {
                if (instance==null)
                    sdkInitialize(mActivity);
            }
        }

        return instance;
    }

    public void initSDK(Context context) {
        // GameUtil is created with a context first, because initData and later calls use the
        // no-argument getInstance, which relies on it.
        GameUtil.getInstance(context);
        AnalyticsTracker.getInstance((Activity) context);
        initData(context);
    }


    /**
     * 上传角色信息
     * @param context
     * @param serverId
     * @param roleId
     * @param sdkUid
     * @param listener
     */
    public void initServiceInfo(Activity context, String serverId, String roleId, String sdkUid, OnActiveListener listener){
        // Billing is set up here rather than at SDK start, so any purchase call should come after
        // this method.
        initpay(context);
        //banner显示
        if( ((String)PrefsUtil.get(context, "isShowBanner", "0")).equals("1")){
            bannerDialog = new BannerDialog(context, serverId, roleId, sdkUid, "");
        }
        if( ((String)PrefsUtil.get(context, "isShowFloat", "0")).equals("1")){
            FloatManager.getInstance(context).show(serverId, roleId, sdkUid);
        }

        // Uses the gameId and clientSecret held by GameUtil; listener receives the result.
        GameUtil.getInstance().fetchActiveInfo(context, GameUtil.getInstance().gameId, GameUtil.getInstance().clientSecret, serverId, roleId, sdkUid, listener);
    }


    /**
     * 谷歌默认支付
     */
    public void googlePay(Activity activity, String serverId, String roleId, String sdkUid, String productCode, String googlePrice) {
        // A tap while a purchase is pending does nothing and gives no message.
        if (payStatus) {
            payStatus = false;
            GooglePayManager.getInstance().pay(activity, serverId, roleId, sdkUid, productCode, googlePrice, new OnPayFinishListener() {
                @Override
                public void onFinish() {
                    payStatus = true;
                }
            });
        }
    }

    /**
     * 设置支付监听
     */
    public void setOnGooglePayListener(PayStatusListener listener) {
        // Both managers get the same listener, because googlePay goes through GooglePayManager
        // while googleplayV3 and the PayParam form of vnPay go through PayManager.
        PayManager.getInstance().setListener(listener);
        GooglePayManager.getInstance().setListener(listener);

    }

    public void freePurchase(Activity activity, PayParam payParam){
        FreePurchaseManager.getInstance().startFreePurchase(activity, payParam);
    }


    /**
     * 融合列表支付
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     */
    public void morePay(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        MolPayDialog.show(activity, serverId, roleId, sdkUid, ctext);
    }



    /**
     * 新版列表支付
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     * @param ctext
     */
    public void morenNewPay(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        MolNewPayDialog.show(activity, serverId, roleId, sdkUid, ctext);
    }



    /**
     * 越南列表支付
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     */
    public void vnPay(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        AnalyticsTracker.getInstance().trackBeginCheckout(activity);

        // The fifth argument is "0" here and "1" in vnMPay, which is the only difference between
        // the two entry points.
        VnPayDialog.show(activity,serverId,roleId,sdkUid,"0",ctext);
    }

    public void googleplayV3(Activity activity, PayParam payParam){
        // A null payParam returns silently, while one that fails checkParam shows a message.
        if (payParam == null) {
            return;
        }
        if (!payParam.checkParam()) {
            DialogUtil.showMessage(activity, "payParam is null");
            return;
        }
        // Checkout is tracked before the payStatus check, so a call ignored during a pending
        // purchase is still counted.
        AnalyticsTracker.getInstance().trackBeginCheckout(activity);
        if (payStatus) {
            payStatus = false;
            PayManager.getInstance().pay(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.product, payParam.amount, payParam.cpOrderId, payParam.googleSku, payParam.ctext,  new OnPayFinishListener() {
                @Override
                public void onFinish() {
                    payStatus = true;
                }
            });
        }
    }

    public void vnPay(Activity activity, PayParam payParam){
        if (payParam == null) {
            return;
        }
        if (!payParam.checkParam()) {
            DialogUtil.showMessage(activity, "payParam is null");
            return;
        }
        // The "gamepay" manifest meta-data picks the route. When it is missing it falls back to
        // "egoogle", which runs the same Google flow as googleplayV3; any other value opens the
        // MolPayDialog list.
        String gamepay = GameUtil.getMetaData(activity,"gamepay") == null ? "egoogle" : GameUtil.getMetaData(activity,"gamepay");
        AnalyticsTracker.getInstance().trackBeginCheckout(activity);
        if (!gamepay.equals("egoogle")){
            MolPayDialog.show(activity,payParam.serverId,payParam.roleid,payParam.sdkuid,payParam.ctext);
        }else {
            if (payStatus) {
                payStatus = false;
                PayManager.getInstance().pay(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.product, payParam.amount, payParam.cpOrderId,payParam.googleSku, payParam.ctext,  new OnPayFinishListener() {
                    @Override
                    public void onFinish() {
                        payStatus = true;
                    }
                });
            }
        }
    }

    public void vnMPay(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        VnPayDialog.show(activity,serverId,roleId,sdkUid,"1",ctext);
    }


    public void goGooglePlay(Context context, String pkgName) {
        GameUtil.getInstance().openMarket(context, pkgName);
    }


    public void getFacebookQuantity(Context context, String serverId, String roleId, String sdkUid, FacebookQuantityListener listener) {
        GameUtil.getInstance().getFacebookQuantity(context, serverId, roleId, sdkUid, listener);
    }


    /**
     * 转盘入口
     */
    public void startForGift(Activity activity, String serverId, String role, String sdkUid) {

        new GiftDialog(activity, serverId, role, sdkUid);
    }


    /**
     * 是否开启登陆
     *
     * @param flag
     */
    public void setAutoLoginStauts(Context context, boolean flag) {

        // The context is cast to Activity for FloatManager, so a non-Activity context here throws
        // ClassCastException.
        GameUtil.getInstance().saveAutoLogin(context, flag);
        if (FloatManager.getInstance((Activity) context) != null) {
            FloatManager.getInstance((Activity) context).hide();
        }

    }


    /**
     * 是否显示更多支付按钮
     * 0:不显示，1：显示
     */
    public Boolean isShowMorePay(Context activity) {
        // Only the exact string "1" gives true; a missing value, "0" or anything else gives false.
        String isShow = (String) PrefsUtil.get(activity, "paymentflag", "0");
        LogUtil.d("paymentflag＝＝＝＝＝＝＝" + isShow);
        if ("1".equals(isShow)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 是否显示FaceBook按钮
     * fbflag,0:不显示，1：显示
     */
    public Boolean isShowFbButton(Context activity) {
        String isShow = (String) PrefsUtil.get(activity, "fbflag", "0");
        LogUtil.d("fbflag＝＝＝＝＝＝＝" + isShow);
        if ("1".equals(isShow)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when any one of the share, invite or like flags is "1".
     */
    public Boolean isShowFbEffect(Context context) {
        String shareflag = (String) PrefsUtil.get(context, "fbshare", "0");
        String inviteflag = (String) PrefsUtil.get(context, "fbinvite", "0");
        // Unlike the other two flags, this one is read through the stored static activity and
        // defaults to "1". For example, with no stored values at all, shareflag and inviteflag are
        // "0" but likeflag is "1", so the method returns true.
        String likeflag = (String) PrefsUtil.get(mActivity, "isLiked", "1");
        if ("1".equals(shareflag) || "1".equals(inviteflag) || "1".equals(likeflag)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否显示Evaluate按钮
     * rateflag,0:不显示，1：显示
     */
    public Boolean isShowEvalButton(Context activity) {
        String isShow = (String) PrefsUtil.get(activity, "rateflag", "0");
        LogUtil.d("rateflag＝＝＝＝＝＝＝" + isShow);
        if ("1".equals(isShow)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否打开 morepay
     */
    public Boolean isOpenMorePay(Context activity) {
        return GameUtil.isIpType(activity);
    }


    //判断支付币种是不是台币
    public static Boolean isTWDCurrency(Context context) {
        return GameUtil.isLocalCurrency(context);
    }


    /**
     * 初始化数据
     *
     * @param activity
     */
    public void initData(Context activity) {
        // Steps run in this order: print the key hash, set up Facebook, start the upgrade check,
        // then start remote config. The upgrade callbacks are empty, so its outcome does not
        // change anything here.
        LogUtil.d("initData");
        //获取keyhash值
        GameUtil.getInstance().printKeyHash(activity);
        //初始化facebook
        FacebookManager.getInstance().init(activity);
        //检查更新
        GameUtil.getInstance().checkUpgrade(activity, new OnInitListener() {
            @Override
            public void onUpgrade() {
            }

            @Override
            public void onNoUpgrade() {
            }
        });

        initRemoteConfig((Activity) activity);

    }



    /**
     * 远程配置
     *
     * @param activity
     */
    public void initRemoteConfig(Activity activity) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // Minimum fetch interval in seconds: 3600 s, so at most one network fetch per hour; calls
        // within the hour use cached values.
        long cacheExpiration = 3600; // 1 hour in seconds.

        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(cacheExpiration).build());

        // The defaults XML is looked up by resource name at runtime; its values apply until a
        // fetched config is activated.
        remoteConfig.setDefaultsAsync(MResource.getIdByName(activity, "xml", "remote_config_defaults"));

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // The flags below are checked whether or not the fetch succeeded, so after
                        // a failure they come from the last activated config or the defaults.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            LogUtil.d("Config params Successful ");

                        } else {
                            LogUtil.d("Config params failed ");

                        }

                        // Each true flag logs its event with an empty Bundle, and this repeats on
                        // every SDK initialization.
                        if (remoteConfig.getBoolean(purchase_3d)) {
                            FirebaseAnalytics.getInstance(activity).logEvent(purchase_3d, new Bundle());
                            LogUtil.d("Config params  " + purchase_3d);

                        }
                        if (remoteConfig.getBoolean(purchase_7d)) {
                            FirebaseAnalytics.getInstance(activity).logEvent(purchase_7d, new Bundle());
                            LogUtil.d("Config params  " + purchase_7d);
                        }
                        if (remoteConfig.getBoolean(purchase_15d)) {
                            FirebaseAnalytics.getInstance(activity).logEvent(purchase_15d, new Bundle());
                            LogUtil.d("Config params  " + purchase_15d);
                        }



                    }
                });
    }

    public void onPause(){

    }

    /**
     * Every result goes to Facebook first; only request code 10001 is also passed to both billing
     * managers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        //facebook分享
        FacebookManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        //pay付款
        if (requestCode == 10001) {
            PayManager.getInstance().handleActivityResult(requestCode, resultCode, data);
            // GooglePayManager's helper is null until billing has been set up, so the check avoids
            // a NullPointerException.
            if (GooglePayManager.getInstance().helper != null) GooglePayManager.getInstance().helper.handleActivityResult(requestCode, resultCode, data);
        }
    }


    public void login(Activity activity, OnLoginListener listener){
        new LoginDialog(activity,listener);
    }


    public void getAdvertId(final Context context) {

        // The advertising id lookup blocks and must not run on the main thread, so it runs on a
        // new thread. Any failure is only printed, and the id is then not stored.
        new Thread(new Runnable() {
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (adInfo != null) {
                    try {
                        //获取google  id
                        PrefsUtil.put(context.getApplicationContext(), "advertId", "" + adInfo.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void initpay(Activity activity ){
        // Billing is set up only when Google Play is available on the device; otherwise both
        // managers stay unset.
        if (PayManager.getInstance().hasGooglePlay(activity)) {
            PayManager.getInstance().init(activity);
            GooglePayManager.getInstance().setupBilling(activity);
        }
    }



    public void onDestroy() {
        LogUtil.d("onDestroy");

        PayManager.getInstance().release();
        // Clearing the instance makes the next sdkInitialize or getInstance build a new one and
        // run initialization again.
        instance = null;
        GameUtil.getInstance().clearInstance();
        if (bannerDialog != null) {
            bannerDialog.destroy();
        }
        // The float is hidden through the static activity, because onDestroy takes no context.
        if (FloatManager.getInstance(mActivity) != null) {
            FloatManager.getInstance(mActivity).hide();
        }
    }

    /**
     * @param activity 动态请求全新权限的验证,可以指定权限
     */
    public void requestNewPermission(Activity activity, String[] permissions, final OnPermissionListener permissionListener){
        // Prompt and button texts are loaded by resource name from the host app. Only onGranted
        // reaches permissionListener; onDenied just logs, so a caller is never told about a
        // denial.
        PermissionManager.getInstance(activity).request(new PermissionRequest.Builder()
                        .permissions(permissions)
                        .deniedMessage(activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_failed")))
                        .cancelText(activity.getString(MResource.getIdByName(activity, "string", "permission_cancel")))
                        .settingText(activity.getString(MResource.getIdByName(activity, "string", "permission_setting")))
                        .message(activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_failed")))
                        .resumeText(activity.getString(MResource.getIdByName(activity, "string", "permission_resume")))
                        .build(),
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        LogUtil.d("onGranted");
                        if (permissionListener != null) {
                            permissionListener.onSuccess();
                        }
                    }
                    @Override
                    public void onDenied(final List<String> permissions) {
                        LogUtil.d("onDenied");
                    }
                });
    }


}
