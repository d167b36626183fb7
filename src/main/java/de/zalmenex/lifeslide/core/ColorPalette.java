/*
 * A single shared palette of eight fixed colours. An index taken modulo colors.size() cycles
 * through it: row 11 gives 11 % 8 = 3, which is orange.
 */
package de.zalmenex.lifeslide.core;

import java.util.Arrays;
import java.util.List;

/**
 * The colours (ARGB) that list rows are told apart by, the same as the app's colour resources.
 */
public final class ColorPalette {

    public static final ColorPalette instance = new ColorPalette();

    /**
     * Arrays.asList makes a fixed-size list, so set works but add and remove throw
     * UnsupportedOperationException.
     */
    public final List<Integer> colors = Arrays.asList(
            0xFF009688, // teal_500
            0xFF2196F3, // blue_500
            0xFF9C27B0, // purple_500
            0xFFFF9800, // orange_500
            0xFFF44336, // red_500
            0xFF81C784, // green_300
            0xFFFFCA28, // amber_400
            0xFF9E9E9E  // grey_500
    );

    private ColorPalette() {
    }
}
