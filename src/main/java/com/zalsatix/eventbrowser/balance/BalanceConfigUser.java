/*
 * Callback for the balance configuration; IliApplication passes null when loading fails.
 */
package com.zalsatix.eventbrowser.balance;

public interface BalanceConfigUser {
    void onConfigReady(BalanceConfig config);
}
