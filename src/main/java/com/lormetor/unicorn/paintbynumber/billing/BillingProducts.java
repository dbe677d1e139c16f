package com.lormetor.unicorn.paintbynumber.billing;

/**
 * Product ids sold in the store: the one-off ad removal and the weekly subscription.
 */
public class BillingProducts {
    public static final String NO_ADS_SKU = "no_ads";
    public static final String WEEKLY_SKU = "weekly_subscription";
}
