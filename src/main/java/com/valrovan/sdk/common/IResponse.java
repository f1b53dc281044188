/*
 * The same start, result and error callback shape, with errors reported as
 * ValroVanFusionException.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * 融合服务器请求的回调，均在主线程回调
 */
public interface IResponse<T> {

    void onStart();

    void onComplete(T t);

    void onError(ValroVanFusionException lnfe);
}
