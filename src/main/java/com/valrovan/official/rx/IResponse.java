/*
 * Three-step callback for a typed request: start, then either a result or an error.
 */
package com.valrovan.official.rx;

import com.valrovan.official.exception.ValroVanException;

/**
 * 账号服务器请求的回调，均在主线程回调
 */
public interface IResponse<T> {

    void onStart();

    void onComplete(T t);

    void onError(ValroVanException e);
}
