// Stand-in for the store's billing service (com.android.billing), which no registry serves and no
// store backs here: a purchase never goes through, so nothing is ever paid. Tests may install a
// subclass with setInstance().
package com.android.billing;

import android.app.Activity;

public class BillingService {
    private static BillingService instance = new BillingService();

    public static BillingService getInstance() {
        return instance;
    }

    public static void setInstance(BillingService service) {
        instance = service;
    }

    /** Answers whether sku was paid for; there is no store, so never. */
    public boolean purchase(Activity activity, String sku) {
        return false;
    }
}
