/*
 * Immutable set of parameters built through Builder. SeldaRa merges its map into the player's
 * parameters.
 */
package com.seldara.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's metadata, sent to the server as parameters. The app's calls do not tell the
 * values' roles, so they go by their kind: one text, one number and five custom texts.
 */
public final class PlayerMetaData {
    final Map<String, String> params;

    private PlayerMetaData(Map<String, String> params) {
        this.params = params;
    }

    public static final class Builder {
        /**
         * Insertion order is kept, and setting a key twice replaces its value in place.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setText(String text) {
            params.put("md_text", text);
            return this;
        }

        public Builder setNumber(int number) {
            params.put("md_number", Integer.toString(number));
            return this;
        }

        /**
         * Values map by position, custom1 to md_custom1 through custom5 to md_custom5, and null
         * values are stored too.
         */
        public Builder setCustoms(String custom1, String custom2, String custom3, String custom4, String custom5) {
            String[] customs = {custom1, custom2, custom3, custom4, custom5};
            for (int i = 0; i < customs.length; i++) {
                params.put("md_custom" + (i + 1), customs[i]);
            }
            return this;
        }

        public PlayerMetaData build() {
            // Copies the map, so later Builder calls do not change an instance already built.
            return new PlayerMetaData(new LinkedHashMap<>(params));
        }
    }
}
