package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits the view's own width (and height). setTextSize
 * sets the largest size the text may take; the shown size never goes above it or below 8sp.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    private TextPaint measurePaint;
    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize;
    private boolean resizing;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        measurePaint = new TextPaint();
        // The size from XML or the theme is the largest size until setTextSize says otherwise.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        needsResize = true;
    }

    /**
     * Sets the largest text size. The text is shown at this size when it fits, smaller otherwise.
     */
    @Override
    public void setTextSize(int unit, float size) {
        // TextView's own constructor may call this before init has run.
        if (!resizing) {
            maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
            needsResize = true;
        }
        super.setTextSize(unit, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            int availableWidth = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int availableHeight = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(availableWidth, availableHeight);
        }
    }

    /**
     * Steps down from the largest size, one pixel at a time, to the first size that fits.
     */
    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (measurePaint == null || text == null || text.length() == 0 || width <= 0 || maxTextSize <= 0) {
            return;
        }

        float size = maxTextSize;
        while (size > minTextSize && !textFits(text, size, width, height)) {
            size -= 1;
        }
        if (size < minTextSize) {
            size = minTextSize;
        }

        needsResize = false;
        if (size != getTextSize()) {
            resizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        }
    }

    private boolean textFits(CharSequence text, float size, int width, int height) {
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);

        // A single line only has to fit the width.
        if (getMaxLines() == 1) {
            return measurePaint.measureText(text, 0, text.length()) <= width;
        }

        StaticLayout layout = new StaticLayout(text, measurePaint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return height <= 0 || layout.getHeight() <= height;
    }
}
