/*
 * Stand-in for TextDrawable (com.amulyakhare.textdrawable.TextDrawable, obfuscated here as com.a.a.a_2):
 * a rounded-rectangle shape in one colour with a text (a letter, an emoji) drawn white in its middle.
 * a() is builder(); on the builder, a() beginConfig(), a(int) fontSize(px), b() endConfig() and
 * a(text, color, radius) buildRoundRect(text, color, radius).
 */
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public class a_2 extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int fontSize;

    private a_2(String text, int color, int radius, int fontSize) {
        super(new RoundRectShape(radii(radius), null, null));
        getPaint().setColor(color);
        this.text = text;
        this.fontSize = fontSize;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private static float[] radii(int radius) {
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return radii;
    }

    /** builder() */
    public static Builder a() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Without a font size the text takes half the smaller side.
        textPaint.setTextSize(fontSize < 0 ? Math.min(bounds.width(), bounds.height()) / 2f : fontSize);
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /** The library's one builder, both its shape builder and its config builder. */
    public static class Builder {
        private int fontSize = -1;

        Builder() {
        }

        /** beginConfig() */
        public Builder a() {
            return this;
        }

        /** fontSize(int), in pixels. */
        public Builder a(int size) {
            fontSize = size;
            return this;
        }

        /** endConfig() */
        public Builder b() {
            return this;
        }

        /** buildRoundRect(text, color, radius) */
        public a_2 a(String text, int color, int radius) {
            return new a_2(text, color, radius, fontSize);
        }
    }
}
