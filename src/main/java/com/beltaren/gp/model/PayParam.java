/*
 * Public string fields for one payment; checkParam reports whether the required ones are filled.
 */
package com.beltaren.gp.model;

import android.text.TextUtils;

public class PayParam {

    public String serverId;
    public String roleid;
    public String sdkuid;
    public String cpOrderId;
    public String product;
    public String amount;
    public String googleSku;
    public String ctext;

    /** The fields that the pay flow refuses when empty. */
    public boolean checkParam() {
        // product and ctext are not checked and may be empty. TextUtils.isEmpty treats null and ""
        // alike.
        return !TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleid) && !TextUtils.isEmpty(sdkuid)
                && !TextUtils.isEmpty(cpOrderId) && !TextUtils.isEmpty(amount) && !TextUtils.isEmpty(googleSku);
    }
}
