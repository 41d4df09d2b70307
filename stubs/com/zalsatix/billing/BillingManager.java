// Stands in for the store's billing service: nothing is ever paid for.
package com.zalsatix.billing;

public class BillingManager {
    public boolean isPurchased(String productId) {
        return false;
    }
}
