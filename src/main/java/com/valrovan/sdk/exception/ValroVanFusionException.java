/*
 * Checked error carrying a numeric code beside its message; the code is either one of
 * OkHttpAsyncTask's local error constants or the server's reply code.
 */
package com.valrovan.sdk.exception;

/**
 * 融合SDK的错误：错误码与提示信息
 */
public class ValroVanFusionException extends Exception {

    private int code;

    public ValroVanFusionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
