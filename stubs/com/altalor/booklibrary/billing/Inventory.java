/*
 * Stand-in for the billing helper's inventory (see IabHelper): the products owned.
 */
package com.altalor.booklibrary.billing;

import java.util.Set;

public class Inventory {

    private final Set<String> purchasedSkus;

    Inventory(Set<String> purchasedSkus) {
        this.purchasedSkus = purchasedSkus;
    }

    public boolean hasPurchase(String sku) {
        return purchasedSkus.contains(sku);
    }
}
