package com.seldara.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's metadata, sent to the server as parameters. The app's calls do not tell the
 * values' roles, so they go by their kind: one text, one number and five custom texts.
 */
public final class e_2 {
    final Map<String, String> params;

    private e_2(Map<String, String> params) {
        this.params = params;
    }

    public static final class a_2 {
        private final Map<String, String> params = new LinkedHashMap<>();

        public a_2 a(String text) {
            params.put("md_text", text);
            return this;
        }

        public a_2 a(int number) {
            params.put("md_number", Integer.toString(number));
            return this;
        }

        public a_2 a(String custom1, String custom2, String custom3, String custom4, String custom5) {
            String[] customs = {custom1, custom2, custom3, custom4, custom5};
            for (int i = 0; i < customs.length; i++) {
                params.put("md_custom" + (i + 1), customs[i]);
            }
            return this;
        }

        public e_2 a() {
            return new e_2(new LinkedHashMap<>(params));
        }
    }
}
