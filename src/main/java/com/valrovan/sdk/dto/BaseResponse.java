/*
 * Fields shared by every fusion server reply, filled by Gson from the JSON body.
 */
package com.valrovan.sdk.dto;

/**
 * 融合服务器的应答：code为0表示成功，否则msg为错误信息
 */
public class BaseResponse {

    public int code;

    public String msg;
}
