/*
 * Reuses the platform pattern. Use matcher(text).matches() to check a whole address, since find()
 * also accepts an address inside other text.
 */
package de.zalmenex.lifeslide.core;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The pattern a whole e-mail address must match.
 */
public final class EmailValidator {

    public static final Pattern pattern = Patterns.EMAIL_ADDRESS;

    private EmailValidator() {
    }
}
