/*
 * Picks a text size by starting at fullTextSize and stepping down one pixel at a time until fits
 * reports that the text fits the padded area, or the size falls to 8px or below. Each setter and
 * each size change reruns that search from the stored full size, never from the current size, so
 * text that gets shorter grows back.
 */
package com.garbevan.guesswordfr;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks from the full size until it fits the view.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    private float fullTextSize;
    private boolean singleLineResize = false;

    public AutoResizeTextView(Context context) {
        super(context);
        // Starts as the size the view was built with, in pixels, until setTextSizeFull replaces
        // it.
        fullTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fullTextSize = getTextSize();
    }

    /** The largest text size, in pixels: size scaled by the screen density. */
    public void setTextSizeFull(int size, float density) {
        fullTextSize = size * density;
        resizeText();
    }

    public void setTextAutoSize(CharSequence text) {
        setText(text);
        resizeText();
    }

    public void SetSigleLineAutoResize(boolean singleLine) {
        singleLineResize = singleLine;
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    private void resizeText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = fullTextSize;
        // Before layout the view has zero size, so the full size is applied with no measuring.
        if (width > 0 && height > 0) {
            TextPaint paint = new TextPaint(getPaint());
            // Whole-pixel steps: a full size of 24 tries 24, 23, and so on, and stops at 8 even if
            // 8 still does not fit.
            while (size > MIN_TEXT_SIZE && !fits(paint, size, width, height))
                size -= 1;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        CharSequence text = getText();
        // In single-line mode only the unwrapped text width and one line's font spacing are
        // checked; otherwise the text is wrapped at width and the total height is compared.
        if (singleLineResize)
            return paint.measureText(text, 0, text.length()) <= width && paint.getFontSpacing() <= height;
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height;
    }
}
