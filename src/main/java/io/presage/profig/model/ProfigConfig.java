/*
 * Plain data holder that Gson fills from one element of the profig array; its public fields carry
 * the key, the data opt-in flag, the ads settings and the granted opt-ins.
 */
package io.presage.profig.model;

import java.util.List;

/**
 * The server's profile (profig) for one api key, as PresageSyncUtils.updateCacheProfile pushes it into the apps'
 * providers.
 */
public final class ProfigConfig {
    public String apiKey;
    public boolean dataOptin;
    public AdsConfig adsConfig;
    /** The opt-ins granted, such as "launch" and "ads". */
    public List<String> optins;

    public static final class AdsConfig {
        /** How long an ad may take; only a positive value is stored. */
        public float timeout;
    }
}
