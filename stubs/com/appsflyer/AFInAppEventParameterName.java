// Stand-in for the AppsFlyer SDK's in-app event parameter names: only the constant this project uses.
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";

    private AFInAppEventParameterName() {
    }
}
