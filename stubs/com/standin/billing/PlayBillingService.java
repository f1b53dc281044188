// Stand-in for the Play Store's in-app billing service (the IInAppBillingService binder that
// BillingHelper binds for com.android.vending.billing.InAppBillingService.BIND). It knows the
// skus it is told of, keeps the owned purchases until they are consumed, and answers unpaid:
// a purchase ends cancelled unless the caller's own setPaid(true) says otherwise. A test or the
// example binds it for the billing intent (Robolectric's service binding) and hands the purchase
// screen's answer (finishPurchase) to onActivityResult.
package com.standin.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingService extends IInAppBillingService.Stub {

    private static final int OK = 0, USER_CANCELED = 1, UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            ERROR = 6, ALREADY_OWNED = 7, NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> skus = new LinkedHashMap<>();
    /** Owned purchase data by sku. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private boolean paid;
    private String pendingSku, pendingPackage, pendingPayload;
    private int orders;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /** Makes a sku known, with its price in a currency. */
    public synchronized void addSku(String sku, String price, String currency) throws JSONException {
        // The SDK's details also carry title, description and price_amount_micros, and its price
        // is a formatted price; here price is only the amount, a space and the currency code.
        skus.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price", price + " " + currency).put("price_currency_code", currency));
    }

    /** Whether the purchase screen pays (default: it is cancelled). */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * The purchase screen's answer to the last buy intent: fills data as onActivityResult gets
     * it and returns the result code. A paid purchase is then owned until consumed.
     */
    public synchronized int finishPurchase(Intent data) throws JSONException {
        if (pendingSku == null) {
            data.putExtra("RESPONSE_CODE", ERROR);
            return Activity.RESULT_CANCELED;
        }
        String sku = pendingSku;
        pendingSku = null;
        if (!paid) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return Activity.RESULT_CANCELED;
        }
        JSONObject purchase = new JSONObject().put("orderId", "GPA.standin-" + (++orders))
                .put("packageName", pendingPackage).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString());
        if (pendingPayload != null) {
            purchase.put("developerPayload", pendingPayload);
        }
        owned.put(sku, purchase.toString());
        data.putExtra("RESPONSE_CODE", OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
        return Activity.RESULT_OK;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 with type inapp answers OK here; the Play billing service also
        // supports subs and later API versions.
        return apiVersion == 3 && "inapp".equals(type) ? OK : UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        int response = isBillingSupported(apiVersion, packageName, type);
        reply.putInt("RESPONSE_CODE", response == OK && asked == null ? ERROR : response);
        if (reply.getInt("RESPONSE_CODE") != OK) {
            return reply;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : asked) {
            if (skus.containsKey(sku)) {
                details.add(skus.get(sku).toString());
            }
        }
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        if (response == OK && !skus.containsKey(sku)) {
            response = ITEM_UNAVAILABLE;
        } else if (response == OK && owned.containsKey(sku)) {
            response = ALREADY_OWNED;
        }
        reply.putInt("RESPONSE_CODE", response);
        if (response == OK) {
            pendingSku = sku;
            pendingPackage = packageName;
            pendingPayload = developerPayload;
            Intent screen = new Intent("com.standin.billing.PURCHASE").putExtra("sku", sku);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String> e : owned.entrySet()) {
            items.add(e.getKey());
            data.add(e.getValue());
            signatures.add(sign(e.getValue()));
        }
        // No INAPP_CONTINUATION_TOKEN is ever set, so every owned purchase comes in one reply,
        // where the Play service may page them with a continuation token.
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> e : owned.entrySet()) {
            if (e.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                owned.remove(e.getKey());
                return OK;
            }
        }
        return NOT_OWNED;
    }

    /** The stand-in's signature: a SHA-256 digest of the purchase data (no Play key here). */
    private static String sign(String purchaseData) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(purchaseData.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
