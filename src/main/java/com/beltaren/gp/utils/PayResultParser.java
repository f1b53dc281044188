/*
 * Copies five fields of a payment-result JSON object into a string map under the same key names.
 */
package com.beltaren.gp.utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PayResultParser {
    public static HashMap<String, String> parseResult(JSONObject jsonResponse) {
        HashMap<String, String> map = new HashMap<String, String>();
        // optString yields an empty string for a missing key, so the map always holds all five
        // keys and never a null value. Keys are case-sensitive, so a "status" key would not match
        // "Status".
        String Status=jsonResponse.optString("Status");
        String Code=jsonResponse.optString("Code");
        String p_orderid=jsonResponse.optString("p_orderid");
        String amount=jsonResponse.optString("amount");
        String Lnorderid=jsonResponse.optString("Lnorderid");
        
        map.put("Status", Status);
        map.put("Code", Code);
        map.put("p_orderid", p_orderid);
        map.put("amount", amount);
        map.put("Lnorderid", Lnorderid);
        
        
        return map;
    }
}
