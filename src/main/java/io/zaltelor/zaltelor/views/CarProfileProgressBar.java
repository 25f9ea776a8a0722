/*
 * Fills its whole area with a horizontal two-color gradient and, when marked unfinished, measures
 * itself at half the width it is offered. The colors and the finished flag come from setters, and
 * the flag can also be read from XML. setProgress sets all three and asks for a new layout and a
 * redraw, while the single setters only store values. Each draw builds a fresh gradient sized to
 * the current width.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import io.zaltelor.zaltelor.R;

public class CarProfileProgressBar extends View {
    private LinearGradient linearGradient;
    private Paint paint;
    private int startColor;
    private int stopColor;
    /**
     * Defaults to finished, so the bar takes its full width unless told otherwise.
     */
    private boolean isProfileFinish = true;

    public CarProfileProgressBar(Context context) {
        super(context);
        init();
    }

    public CarProfileProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs, 0);
        init();
    }

    public CarProfileProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithAttrs(attrs, defStyle);
        init();
    }

    private void init() {
        // Makes the system call onDraw for this view.
        setWillNotDraw(false);
        paint = new Paint();
        // getWidth is still 0 here, so onDraw creates its own gradient at the laid-out width.
        linearGradient = new LinearGradient(0, 0, getWidth(), 0, startColor, stopColor, Shader.TileMode.MIRROR);
    }

    private void initWithAttrs(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CarProfileProgressBarStyleable, defStyle, 0);

        try {
            // A missing attribute keeps the finished default of true.
            isProfileFinish = a.getBoolean(R.styleable.CarProfileProgressBarStyleable_isCarPrgFinsh, true);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 400 px wide, startColor sits at x = 0 and stopColor at x = 400, so the colors follow
        // width changes.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor, stopColor, Shader.TileMode.MIRROR));
        canvas.drawPaint(paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An unfinished profile only fills half of the available width
        if (!isProfileFinish) {
            // Takes the spec size whatever its mode, so 600 px offered gives a bar 300 px wide at
            // the offered height.
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(desiredWidth / 2, desiredHeight);
        }
    }

    public void setGradientColor(int startColor, int stopColor) {
        this.startColor = startColor;
        this.stopColor = stopColor;
    }

    public void setIsFinsh(boolean isProfileFinish) {
        this.isProfileFinish = isProfileFinish;
    }

    /**
     * requestLayout is needed because the flag changes the measured width, and invalidate repaints
     * the new colors.
     */
    public void setProgress(int startColor, int stopColor, boolean isProfileFinish) {
        this.startColor = startColor;
        this.stopColor = stopColor;
        this.isProfileFinish = isProfileFinish;

        requestLayout();
        invalidate();
    }
}
