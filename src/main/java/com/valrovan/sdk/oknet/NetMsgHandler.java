/*
 * Builds each fusion server request as a NetRequest: commonParams supplies the shared fields, each
 * create method adds its own, and sign sorts them by key, appends the AppKey and adds the MD5 as
 * the sign field. The signature covers every field present when sign runs, so a field added to the
 * returned map later is not covered. All methods are static and read the app id, versions and key
 * from FusionSdkContext, so those must be set before the first request.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.AndroidUtil;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * 生成融合服务器的请求：公共参数加各接口的参数，按key排序后用AppKey签名
 */
public class NetMsgHandler {

    public static NetRequest createInitRequest(Context context, String oaid) {
        Map<String, String> params = commonParams(context);
        // A null oaid is sent as an empty string, so the field is always present and signed.
        params.put("oaid", oaid == null ? "" : oaid);
        // Passing false means the stored package hash is reused, and the package file is read only
        // when none has been stored yet.
        params.put("source_md5", AndroidUtil.getSourceMd5(context, false));
        return sign(Constant.Api.INIT, params);
    }

    public static NetRequest createActivateRequest(Context context, String oaid) {
        Map<String, String> params = commonParams(context);
        params.put("oaid", oaid == null ? "" : oaid);
        return sign(Constant.Api.ACTIVATE, params);
    }

    public static NetRequest createLoginRequest(Context context, JSONObject loginParam) {
        Map<String, String> params = commonParams(context);
        params.put("data", loginParam.toString());
        return sign(Constant.Api.LOGIN, params);
    }

    public static NetRequest createOrderRequest(Context context, Map<String, String> order) {
        Map<String, String> params = commonParams(context);
        // Order fields are added after the common ones, so an order key with the same name as a
        // common field replaces its value.
        params.putAll(order);
        return sign(Constant.Api.ORDER, params);
    }

    public static NetRequest createReportBugRequest(Context context, String log) {
        Map<String, String> params = commonParams(context);
        params.put("log", log);
        return sign(Constant.Api.REPORT_BUG, params);
    }

    public static NetRequest createCheckUpdateRequest(Context context) {
        Map<String, String> params = commonParams(context);
        // If the package name cannot be resolved, the version code stays 0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.put("version_code", String.valueOf(versionCode));
        return sign(Constant.Api.CHECK_UPDATE_COMPAT, params);
    }

    private static Map<String, String> commonParams(Context context) {
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", FusionSdkContext.fusionAppId);
        params.put("ver", FusionSdkContext.fusionVer);
        params.put("ad_ver", FusionSdkContext.fusionAdVer);
        params.put("sdk_ver", Constant.SDK_VERSION);
        params.put("package", context.getPackageName());
        // Unix time in seconds: for example, 1700000000123 ms becomes "1700000000".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    /**
     * sign = md5(按key排序的 k=v 以&连接 + AppKey)
     */
    private static NetRequest sign(String api, Map<String, String> params) {
        Map<String, String> sorted = new TreeMap<>();
        StringBuilder sb = new StringBuilder();
        // Example: {time=5, app_id=a} gives "app_id=a&time=5" followed directly by the AppKey;
        // null values are signed and sent as empty strings.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            sorted.put(entry.getKey(), value);
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        sb.append(FusionSdkContext.fusionAppKey);
        try {
            sorted.put("sign", AndroidUtil.md5(new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (IOException e) {
        }
        return new NetRequest(api, sorted);
    }
}
