/*
 * Init reply whose data block carries the app name and the notice.
 */
package com.valrovan.sdk.dto;

/**
 * 初始化接口的应答
 */
public class InitResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public String app_name;
        public String notice;
    }
}
