// Stand-in for the AppsFlyer SDK's in-app event names: only the constants this project uses.
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
    public static final String LOGIN = "af_login";

    private AFInAppEventType() {
    }
}
