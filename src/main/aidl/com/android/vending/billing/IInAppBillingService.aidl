package com.android.vending.billing;

import android.os.Bundle;

/**
 * The Play Store in-app billing service, API version 3. Replies carry RESPONSE_CODE, 0 meaning OK.
 */
interface IInAppBillingService {
    /** 0 when the Play Store supports this API version and item type for the package. */
    int isBillingSupported(int apiVersion, String packageName, String type);

    /** ITEM_ID_LIST in; DETAILS_LIST out, one JSON object per known sku. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle);

    /** BUY_INTENT out: the purchase screen, started for a result. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    /** The owned items: INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    /** Consumes an owned item by its purchase token, so that it can be bought again. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
