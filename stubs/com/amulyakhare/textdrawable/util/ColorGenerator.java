/*
 * Stand-in for TextDrawable's ColorGenerator (com.amulyakhare.textdrawable.util.ColorGenerator): MATERIAL is
 * the generator with a palette of Material Design colours; getColor(key) gives the same colour for the same key.
 */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    /** Material Design colours (500 shades, 700 where white text needs the darker one). */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[] {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF0288D1,
            0xFF0097A7, 0xFF009688, 0xFF388E3C, 0xFF689F38, 0xFFF57C00, 0xFFFF5722, 0xFF795548, 0xFF607D8B});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
