/*
 * Stand-in for TextDrawable's ColorGenerator (com.amulyakhare.textdrawable.util.ColorGenerator, obfuscated
 * here as com.a.a.a.a_2): b is the MATERIAL generator, a palette of Material Design colours; a(key) is
 * getColor(key), the same colour for the same key.
 */
package com.a.a.a;

public class a_2 {
    /** MATERIAL: Material Design colours (500 shades, 700 where white text needs the darker one). */
    public static final a_2 b = new a_2(new int[] {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF0288D1,
            0xFF0097A7, 0xFF009688, 0xFF388E3C, 0xFF689F38, 0xFFF57C00, 0xFFFF5722, 0xFF795548, 0xFF607D8B});

    private final int[] colors;

    private a_2(int[] colors) {
        this.colors = colors;
    }

    /** getColor(key) */
    public int a(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
