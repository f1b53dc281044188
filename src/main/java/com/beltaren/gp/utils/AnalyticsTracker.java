/*
 * Fans each app event out to up to three SDKs (AppsFlyer, the Facebook app events logger and
 * Firebase Analytics) from one lazily built singleton. getInstance(Activity) must run first: it
 * stores the activity statically and builds the instance. The constructor gives AppsFlyer the
 * device's Android ID, debug logging and GameUtil's currency, then logs gg_sdk_init to Firebase.
 * The no-argument getInstance reuses that stored activity. Login tracking keeps a per-user flag in
 * PrefsUtil, so registration events fire only on a user's first login on this device.
 */
package com.beltaren.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    private static AnalyticsTracker instance = null;
    /**
     * Overwritten on every getInstance(Activity) call, even after the singleton exists; the
     * no-argument getInstance falls back to it when no instance has been built yet.
     */
    private static Activity activity;
    /**
     * Set once in the constructor; every method that logs to Firebase depends on it.
     */
    private FirebaseAnalytics firebaseAnalytics;
    public static AnalyticsTracker getInstance(Activity app) {
        activity = app;
        // Double-checked: the outer test skips locking once the instance exists, and the inner
        // test stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(app);
                }
            }
        }
        return instance;
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    // Delegates to the Activity overload with the last stored activity, which does
                    // the construction.
                    getInstance(activity);
                }
            }
        }
        return instance;
    }

    public AnalyticsTracker(Activity app) {
        LogUtil.d("LanucherMonitor=========================");
        AppsFlyerLib.getInstance().setAndroidIdData(getAndroidId(app));
        AppsFlyerLib.getInstance().setDebugLog(true);
        // AppsFlyer gets the currency only here, while the Facebook and Firebase purchase events
        // read GameUtil's currencyCode afresh on each call.
        AppsFlyerLib.getInstance().setCurrencyCode(GameUtil.getInstance().currencyCode);
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(app);

        Bundle params = new Bundle();
        // Empty Bundle: the event carries no parameters.
        firebaseAnalytics.logEvent("gg_sdk_init", params);
    }

    /**
     * Sends only an AppsFlyer purchase event with the revenue string as given; unlike
     * trackPurchase it applies no filtering and logs nothing to Facebook or Firebase.
     */
    public void trackRevenue(Context ctx, String revenue) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        AppsFlyerLib.getInstance().trackEvent(ctx, AFInAppEventType.PURCHASE, eventValue);
    }
    public void trackPurchase(Context ctx, String revenue, String productId) {
        // Skips tracking when revenue is empty or the text null in either case; any other
        // non-numeric text passes and reaches the numeric parsing below, which throws
        // NumberFormatException.
        if(revenue.equals("") || revenue.equals("null") || revenue.equals("NULL")){
            return;
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);

        AppsFlyerLib.getInstance().trackEvent(ctx, AFInAppEventType.PURCHASE, eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
        // Facebook gets revenue as a BigDecimal and Firebase as a double, so "4.99" is sent as
        // 4.99 to both, with the same currency code.
        logger.logPurchase(new BigDecimal(revenue), Currency.getInstance(GameUtil.getInstance().currencyCode));

        Bundle params = new Bundle();
        params.putDouble("value",  Double.parseDouble(revenue));
        params.putString(FirebaseAnalytics.Param.CURRENCY, GameUtil.getInstance().currencyCode);
        firebaseAnalytics.logEvent("gg_purchase", params);

    }
    /**
     * Logs an initiated-checkout event with no parameters to all three SDKs.
     */
    public void trackBeginCheckout(Context ctx) {
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(ctx, AFInAppEventType.INITIATED_CHECKOUT, eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);

        Bundle params = new Bundle();
        firebaseAnalytics.logEvent("begin_checkout", params);

    }

    public void setUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * Always sends sdk_login_completed to AppsFlyer and sets the AppsFlyer customer user id first;
     * platformName is not used.
     */
    public void trackLogin(Context ctx, String userId, String platformName) {

        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(ctx, "sdk_login_completed", eventValue);

        setUserId(userId);


        // The flag defaults to "1" when the key is absent, so a user id not yet stored here takes
        // the first branch; the key is per user, e.g. firestLoginGame_42 for user id 42.
        String firstOpenFlag = (String) PrefsUtil.get(ctx, "firestLoginGame_"+userId,"1");
        if(firstOpenFlag.equals("1")) {
            LogUtil.d("打点注册和登录");
            // The flag is cleared and committed before any event is sent, so every later call for
            // this user takes the login-only branch.
            PrefsUtil.put(ctx, "firestLoginGame_"+userId, "0");

            HashMap<String, Object> registrationValues = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(ctx, "Registration", registrationValues);

            AppEventsLogger registrationLogger = AppEventsLogger.newLogger(ctx);
            registrationLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

            HashMap<String, Object> loginValues = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(ctx, AFInAppEventType.LOGIN, loginValues);

            AppEventsLogger loginLogger = AppEventsLogger.newLogger(ctx);
            loginLogger.logEvent("name"); //fb
            loginLogger.logEvent("fb_mobile_complete_login");

            Bundle signUpParams = new Bundle();
            firebaseAnalytics.logEvent("sign_up", signUpParams);
            Bundle loginParams = new Bundle();
            firebaseAnalytics.logEvent("login", loginParams);
        }else{
            LogUtil.d("打点登录");
            HashMap<String, Object> loginValues = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(ctx, AFInAppEventType.LOGIN, loginValues);

            AppEventsLogger loginLogger = AppEventsLogger.newLogger(ctx);
            loginLogger.logEvent("name"); //fb
            loginLogger.logEvent("fb_mobile_complete_login");

            Bundle loginParams = new Bundle();
            firebaseAnalytics.logEvent("login", loginParams);
        }


    }

    /**
     * Logs registration and login events unconditionally, without reading or updating the per-user
     * flag that trackLogin uses; userId and platformName are unused.
     */
    public void trackRegistration(Context ctx, String userId, String platformName) {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(ctx, "sdk_login_completed", eventValue);

        HashMap<String, Object> registrationValues = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(ctx, "Registration", registrationValues);

        AppEventsLogger registrationLogger = AppEventsLogger.newLogger(ctx);
        registrationLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

        Bundle params = new Bundle();
        firebaseAnalytics.logEvent("sign_up", params);
        // One empty Bundle is reused for all three Firebase events.
        firebaseAnalytics.logEvent("login", params);
        firebaseAnalytics.logEvent("gg_sdk_login_completed", params);
    }

    /**
     * Reads ANDROID_ID from Settings.Secure and, only when that is null, reads the same key from
     * Settings.System; the result can still be null.
     */
    public  String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ?Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID)  : androidId;
    }


    /**
     * Prefixes the event name per SDK: for level_up, Firebase gets gg_level_up, Facebook
     * fb_level_up and AppsFlyer plain level_up, all without parameters.
     */
    public void trackEvent(Context context,String eventName) {
        LogUtil.d("track 打点");
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent("gg_"+eventName, params);

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_"+eventName);



        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
    }
}
