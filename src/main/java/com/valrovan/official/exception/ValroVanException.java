/*
 * Checked exception that carries a numeric code next to the message; getCode reads the code back.
 */
package com.valrovan.official.exception;

/**
 * 账号SDK的错误：错误码与提示信息
 */
public class ValroVanException extends Exception {

    private int code;

    public ValroVanException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
