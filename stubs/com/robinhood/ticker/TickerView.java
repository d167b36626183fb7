/*
 * Stand-in for Robinhood's Ticker (com.robinhood.ticker.TickerView): a view that draws its text and, when
 * the text changes, scrolls each column through its character list (setCharacterLists) from the old
 * character to the new one over the animation duration. Columns are aligned on the right. getText()
 * answers the text last set, as the library's does; setTextSize takes pixels.
 */
package com.robinhood.ticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Empty until setCharacterLists, and then every column just swaps its character at the halfway
     * point; the library's setText throws if no lists were set.
     */
    private String[] characterLists = new String[0];
    private String from = "";
    private String text = "";
    private float progress = 1f;

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray colors = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        paint.setColor(colors.getColor(0, Color.BLACK));
        colors.recycle();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        animator.setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = animation.getAnimatedFraction();
                if (progress >= 1f) {
                    from = text;
                    requestLayout();
                }
                invalidate();
            }
        });
    }

    public void setCharacterLists(String... lists) {
        characterLists = lists;
    }

    public void setAnimationDuration(long duration) {
        animator.setDuration(duration);
    }

    /** The text size in pixels. */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setText(String newText) {
        from = shown();
        text = newText;
        animator.cancel();
        progress = 0f;
        if (animator.getDuration() > 0) {
            animator.start();
        } else {
            progress = 1f;
            from = text;
        }
        requestLayout();
        invalidate();
    }

    public String getText() {
        return text;
    }

    /** The text on screen now: each right-aligned column part of the way from its old to its new character. */
    private String shown() {
        if (progress >= 1f) {
            return text;
        }
        int columns = Math.max(from.length(), text.length());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            int oldIndex = from.length() - columns + i;
            int newIndex = text.length() - columns + i;
            char oldChar = oldIndex >= 0 ? from.charAt(oldIndex) : 0;
            char newChar = newIndex >= 0 ? text.charAt(newIndex) : 0;
            char c = progress < 0.5f ? oldChar : newChar;
            for (int l = 0; newChar != 0 && l < characterLists.length; l++) {
                // A new column scrolls from the start of its list.
                int start = oldChar == 0 ? 0 : characterLists[l].indexOf(oldChar);
                int end = characterLists[l].indexOf(newChar);
                if (start >= 0 && end >= 0) {
                    // Only whole characters are drawn, each column jumping to the list character
                    // nearest its progress, where the library draws two characters sliding past
                    // each other.
                    c = characterLists[l].charAt(Math.round(start + (end - start) * progress));
                    break;
                }
            }
            if (c != 0) shown.append(c);
        }
        return shown.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(Math.max(paint.measureText(from), paint.measureText(text))) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String shown = shown();
        float x = getWidth() - getPaddingRight() - paint.measureText(shown);
        canvas.drawText(shown, x, getPaddingTop() - paint.getFontMetrics().ascent, paint);
    }
}
