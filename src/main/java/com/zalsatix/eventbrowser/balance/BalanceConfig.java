/*
 * Serializable balance configuration whose fields have no setters, so only deserialization fills
 * them. An absent currency or name reads as null.
 */
package com.zalsatix.eventbrowser.balance;

import java.io.Serializable;

public class BalanceConfig implements Serializable {

    private Currency mainPurchasableCurrency;

    public Currency getMainPurchasableCurrency() {
        return mainPurchasableCurrency;
    }

    public static class Currency implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
