/*
 * A read-only entry. An unset amount reads as 0 and an unset provider as null.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

/**
 * What a third-party provider paid in: the provider's name and the amount.
 */
public class ThirdPartyHistory {

    private String provider;
    private int amount;

    public String getProvider() {
        return provider;
    }

    public int getAmount() {
        return amount;
    }
}
