/*
 * Either reports a limit together with a tips string, or reports no limit.
 */
package com.beltaren.gp.listener;

public interface PayLimitListener {
    void onLimit(String tips);
    void onNoLimit();
}
