/*
 * Holder for parsed profile settings. Customization keeps the support form's send-button colours
 * for its normal and pressed states.
 */
package com.privinex.sdk.rest.response;

/**
 * A publisher's ad-wall profile; the SDK's screens use only its colours.
 */
public class ADProfileResponse {
    /**
     * Colours as Color.parseColor reads them, such as "#RRGGBB".
     */
    public static class Customization {
        public String general_button_support_email_send_static;
        public String general_button_support_email_send_on_press;
    }
}
