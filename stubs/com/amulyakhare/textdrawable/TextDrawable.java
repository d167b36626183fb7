/*
 * Stand-in for TextDrawable (com.amulyakhare.textdrawable.TextDrawable):
 * a rounded-rectangle shape in one colour with a text (a letter, an emoji) drawn white in its middle.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public class TextDrawable extends ShapeDrawable {
    /**
     * Default typeface here, where the library's builder defaults to sans-serif-light.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int fontSize;

    private TextDrawable(String text, int color, int radius, int fontSize) {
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

    public static Builder builder() {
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

        public Builder beginConfig() {
            return this;
        }

        /** The font size in pixels. */
        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(text, color, radius, fontSize);
        }
    }
}
