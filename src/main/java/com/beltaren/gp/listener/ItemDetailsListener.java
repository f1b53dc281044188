/*
 * Query outcome: success hands over a list of response strings, and failure carries nothing.
 */
package com.beltaren.gp.listener;

import java.util.ArrayList;

public interface ItemDetailsListener {
    void onQuerySuccess(ArrayList<String> responseList);
    void onQueryFailure();
}
