/*
 * Order outcome: success carries a data string, and failure carries nothing.
 */
package com.beltaren.gp.listener;

public interface GoogleOrderListener {
    void onSuccess(String data);
    void onFailure();
}
