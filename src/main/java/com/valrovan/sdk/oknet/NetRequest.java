/*
 * Holds an API path and the form fields posted to it; both references are final.
 */
package com.valrovan.sdk.oknet;

import java.util.Map;

/**
 * 一个融合服务器请求：接口路径（Constant.Api）与已签名的参数
 */
public class NetRequest {

    public final String api;

    public final Map<String, String> params;

    public NetRequest(String api, Map<String, String> params) {
        this.api = api;
        this.params = params;
    }
}
