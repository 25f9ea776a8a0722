/*
 * Draws a horizontal bar as two rounded rectangles: a full-size background and an inset foreground
 * whose right edge follows a whole-number percentage. setProcessColor stores the percentage, picks
 * a gradient and background colour from three bands split at 66 and 100, rebuilds the rects and
 * asks for a redraw. onSizeChanged rebuilds the rects and, once a colour has been set, the
 * gradient, because both depend on the current size. onDraw only paints what those two paths left
 * in the fields.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import io.zaltelor.zaltelor.R;

public class ReminderProgressBar extends View {
    public static float radius = 20;

    private Paint paintForeground;
    private Paint paintBackground;
    private Shader LinearGradient;
    private int BackgroundColor;

    RectF rectFBackground;
    RectF rectFForeground;
    private int percentage;

    public ReminderProgressBar(Context context) {
        super(context);
        initInstances();
    }

    public ReminderProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInstances();
        initWithAttrs(attrs, 0);
    }

    public ReminderProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInstances();
        initWithAttrs(attrs, 0);
    }
    private void initInstances() {
        // Clears the skip-drawing flag so that onDraw is called.
        setWillNotDraw(false);

        paintBackground = new Paint();
        paintForeground = new Paint();
        paintForeground.setAntiAlias(true);
        // Before layout the width and height are 0, so these first rects are empty until
        // onSizeChanged replaces them.
        rectFCalculate();
    }
    private void initWithAttrs(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.ReminderProgressBarStyleable, defStyle, 0);

        // The array is recycled without any values being read; the following initInstances builds
        // new paints that replace the ones the constructor made.
        a.recycle();
        initInstances();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rects depend on the height and width, so they are rebuilt on every resize.
        rectFCalculate();
        // So is the gradient, which a colour set before the first layout spans over width 0.
        if (LinearGradient != null) setProcessColor(percentage);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The height is halved in integer arithmetic before the float conversion, so height 61
        // gives rx 30 and ry about 26.8; rx at half the height turns the background ends into
        // semicircles.
        float rx = getHeight() / 2;
        float ry = rx / 1.12f;
        canvas.drawRoundRect(rectFBackground, rx, rx, paintBackground);
        canvas.drawRoundRect(rectFForeground, ry, ry, paintForeground);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width, height;
        // The spec sizes are used whatever their mode, so wrap_content gets the full available
        // size instead of a size based on content.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

    }
    /**
     * Each branch builds the gradient from the current width, so a call made before layout depends
     * on onSizeChanged to build it again at the real width.
     */
    public void setProcessColor(int percentage){
        this.percentage = percentage;
        if(this.percentage <= 66) {
            // The gradient runs from x 0 to the full width; MIRROR only matters where the
            // foreground reaches past that width, which happens above 100 percent.
            LinearGradient = new LinearGradient(0, 0, getWidth(), 0, getResources().getColor(R.color.dodgerBlue2), getResources().getColor(R.color.aqua2), Shader.TileMode.MIRROR);
            BackgroundColor = getResources().getColor(R.color.mabel);
            rectFCalculate();
        }else if(this.percentage > 66 && this.percentage < 100) {
            LinearGradient = new LinearGradient(0, 0, getWidth(), 0, getResources().getColor(R.color.blazeOrange), getResources().getColor(R.color.supernova), Shader.TileMode.MIRROR);
            BackgroundColor = getResources().getColor(R.color.peachCream);
            rectFCalculate();
        }else if(this.percentage >= 100) {
            LinearGradient = new LinearGradient(0, 0, getWidth(), 0, getResources().getColor(R.color.scarlet1), getResources().getColor(R.color.wildStrawberry), Shader.TileMode.MIRROR);
            BackgroundColor = getResources().getColor(R.color.pippin);
            rectFCalculate();
        }
        paintBackground.setColor(BackgroundColor);
        paintForeground.setShader(LinearGradient);
        // invalidate schedules onDraw with the new paints and rects.
        requestLayout();
        invalidate();
    }

    /**
     * In the view's own coordinates, as onDraw's canvas has them. Example: height 60 gives base 10;
     * with percentage 40, width 500 gives a subtraction of 490 × 0.6 = 294, so the foreground right
     * edge is 196. Above 100 the subtraction turns negative and the foreground reaches past the
     * background.
     */
    private void rectFCalculate(){
        int base = getHeight()/6;
        double _percent = (double)this.percentage/100;
        _percent = 1 - _percent;
        int foreground_width = (getWidth() - 10);
        double lengthSubtract = foreground_width * _percent;
        rectFBackground = new RectF(0, 0, getWidth(), getHeight());
        rectFForeground = new RectF(base, base, getWidth() - base - (int) lengthSubtract, getHeight() - base);
    }
}
