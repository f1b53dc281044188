package com.beltaren.gp.listener;

public interface LoginResultListener {
    void onSuccess(String token, String isregit);
    void onError(String error);
}
