/*
 * Process-wide singleton that gathers the player's parameters and opens the offer wall with an API
 * client carrying them. Its methods are synchronized, so parameter updates and launches do not
 * interleave.
 */
package com.seldara.android;

import android.content.Context;

import com.seldara.android.internal.network.AdApiClient;
import com.seldara.android.internal.offerwall.OfferWall;
import com.seldara.android.internal.offerwall.OfferWallActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's entry: the player's id and metadata, and the offer wall.
 */
public final class SeldaRa {
    /**
     * The SDK's server. The app names none, so the SDK chooses it.
     */
    public static final String BASE_URL = "https://api.seldara.example/";

    /**
     * Created eagerly when the class loads.
     */
    private static final SeldaRa instance = new SeldaRa();

    /**
     * Sent with every call to the server, after the common parameters.
     */
    private final Map<String, String> playerParams = new LinkedHashMap<>();

    private SeldaRa() {
    }

    public static SeldaRa get() {
        return instance;
    }

    public synchronized void setPlayerId(String playerId) {
        // A later call replaces the earlier id.
        playerParams.put("player_id", playerId);
    }

    public synchronized void setPlayerMetaData(PlayerMetaData metaData) {
        // Metadata keys overwrite earlier values of the same name; keys the metadata does not set
        // keep their values.
        playerParams.putAll(metaData.params);
    }

    /**
     * Opens the offer wall on a new screen, with a client for the server that carries the
     * player's parameters as they are now.
     */
    public synchronized void showOfferWall(Context context) {
        AdApiClient api = new AdApiClient(context, BASE_URL);
        api.setExtraParams(playerParams);
        // Only the application context is handed to OfferWall, while the launch itself uses the
        // caller's context.
        OfferWallActivity.launch(context, new OfferWall(context.getApplicationContext(), api));
    }
}
