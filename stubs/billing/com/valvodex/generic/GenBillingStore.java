package com.valvodex.generic;

/**
 * Stand-in for the app store's billing service, which is not to be had here: nothing can be
 * bought, so it answers that no product is purchased.
 */
public class GenBillingStore
{
    public boolean isPurchased (String productId)
    {
        return false;
    }
}
