/*
 * Draws a line of equal dots that runs along one edge of the view, turns down and finishes along
 * the last row, with a highlighted head that fades back into a tail. onSizeChanged records the
 * size. onDraw works out how many dots fit across and down, walks them one position at a time and
 * colors each by its distance behind highlightIndex. Every setter stores its value and calls
 * invalidate, so changing highlightIndex from outside repaints the line. totalDots returns the
 * position count using the same formula as onDraw.
 */
package io.zaltelor.zaltelor.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import io.zaltelor.zaltelor.R;

public class DottedLinkerView extends View {
    /**
     * Shared by every onDraw call to blend the highlight color toward the default color.
     */
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private final float DEFAULT_DIAMETER = 8f;
    private final int DEFAULT_COLOR_DEFAULT = Color.GRAY;
    private final int DEFAULT_COLOR_HIGHLIGHT = Color.CYAN;
    private final boolean DEFAULT_DRAW_RIGHT = true;
    private final boolean DEFAULT_DRAW_DOWN = true;
    private final float DEFAULT_CORNER_POINT = 0.5f;
    /**
     * With -1 no dot is highlighted, since onDraw tints only indices at or below highlightIndex.
     */
    private final int DEFAULT_HIGHLIGHT_INDEX = -1;
    private final int DEFAULT_TAIL_LENGTH = 7;
    private final int DEFAULT_MASK_THRESHOLD = 0;

    private final Paint mPaint = new Paint();
    /**
     * Width and height in pixels, kept from onSizeChanged. Both stay 0 until the first size
     * change.
     */
    private int w;
    private int h;

    private float diameter;
    private int dotDefaultColor;
    private int dotHighlightColor;
    private boolean drawRight;
    private boolean drawDown;
    private float cornerPoint;
    private int maskThreshold;
    private int highlightIndex;
    private int tailLength;

    public float getDiameter() {
        return diameter;
    }

    public void setDiameter(float diameter) {
        this.diameter = diameter;
        invalidate();
    }

    public int getDotDefaultColor() {
        return dotDefaultColor;
    }

    public void setDotDefaultColor(int dotDefaultColor) {
        this.dotDefaultColor = dotDefaultColor;
        invalidate();
    }

    public int getDotHighlightColor() {
        return dotHighlightColor;
    }

    public void setDotHighlightColor(int dotHighlightColor) {
        this.dotHighlightColor = dotHighlightColor;
        invalidate();
    }

    public boolean isDrawRight() {
        return drawRight;
    }

    public void setDrawRight(boolean drawRight) {
        this.drawRight = drawRight;
        invalidate();
    }

    public boolean isDrawDown() {
        return drawDown;
    }

    public void setDrawDown(boolean drawDown) {
        this.drawDown = drawDown;
        invalidate();
    }

    public int getHighlightIndex() {
        return highlightIndex;
    }

    public void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
        invalidate();
    }

    public int getTailLength() {
        return tailLength;
    }

    public void setTailLength(int tailLength) {
        this.tailLength = tailLength;
        invalidate();
    }

    public float getCornerPoint() {
        return cornerPoint;
    }

    public void setCornerPoint(float cornerPoint) {
        this.cornerPoint = cornerPoint;
        invalidate();
    }

    public int getMaskThreshold() {
        return maskThreshold;
    }

    public void setMaskThreshold(int maskThreshold) {
        this.maskThreshold = maskThreshold;
        invalidate();
    }


    /**
     * Only the XML constructors exist. Defaults are set first and then overwritten by any
     * attributes present.
     */
    public DottedLinkerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize();
        initializeWithAttrs(context, attrs);
    }

    public DottedLinkerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initialize();
        initializeWithAttrs(context, attrs);
    }

    private void initialize() {
        // The blue set here is replaced for each dot in onDraw before anything is drawn.
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(1f);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStyle(Paint.Style.FILL);

        diameter = DEFAULT_DIAMETER;
        dotDefaultColor = DEFAULT_COLOR_DEFAULT;
        dotHighlightColor = DEFAULT_COLOR_HIGHLIGHT;
        drawRight = DEFAULT_DRAW_RIGHT;
        drawDown = DEFAULT_DRAW_DOWN;
        highlightIndex = DEFAULT_HIGHLIGHT_INDEX;
        tailLength = DEFAULT_TAIL_LENGTH;
        cornerPoint = DEFAULT_CORNER_POINT;
        maskThreshold = DEFAULT_MASK_THRESHOLD;
    }

    private void initializeWithAttrs(final Context context, final AttributeSet attrs) {
        // Only six attributes are read here. highlightIndex, tailLength and maskThreshold keep
        // their defaults unless their setters are called.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DottedLinkerView);

        // Looping over getIndexCount visits only attributes actually set in XML, so unset ones
        // keep the defaults from initialize.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
            case R.styleable.DottedLinkerView_diameter:
                // The value is converted to whole pixels. The fallback is DEFAULT_DIAMETER taken
                // as pixels.
                diameter = a.getDimensionPixelSize(attr, (int) DEFAULT_DIAMETER);
                break;
            case R.styleable.DottedLinkerView_dotDefaultColor:
                dotDefaultColor = a.getColor(attr, DEFAULT_COLOR_DEFAULT);
                break;
            case R.styleable.DottedLinkerView_dotHighlightColor:
                dotHighlightColor = a.getColor(attr, DEFAULT_COLOR_HIGHLIGHT);
                break;
            case R.styleable.DottedLinkerView_drawRight:
                drawRight = a.getBoolean(attr, DEFAULT_DRAW_RIGHT);
                break;
            case R.styleable.DottedLinkerView_drawDown:
                drawDown = a.getBoolean(attr, DEFAULT_DRAW_DOWN);
                break;
            case R.styleable.DottedLinkerView_cornerPoint:
                cornerPoint = a.getFloat(attr, DEFAULT_CORNER_POINT);
                break;
            }
        }
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        Point drawPoint = new Point();
        // Dots are one diameter wide with one diameter of gap, and at least one fits each way. For
        // example, w=100 and diameter=8 give (100−8)/16+1 = 6.75, cast to 6, and h=40 gives
        // (40−8)/16+1 = 3.
        int xAmount = (int) Math.max(1, ((w-diameter)/(diameter*2f))+1);
        int yAmount = (int) Math.max(1, ((h-diameter)/(diameter*2f))+1);
        // The corner dot is shared by the horizontal and vertical runs, hence the minus one: 6+3−1
        // = 8 in the example.
        int totalAmount = xAmount+yAmount-1;
        int xIndex = 0;
        int yIndex = 0;
        for (int index = 0; index<totalAmount; index++) {
            // color
            int color;
            // A dot is tinted when it lies at most tailLength places behind highlightIndex and not
            // past it. With highlightIndex 5 and tailLength 7, dot 5 gets fraction 0, the pure
            // highlight color, and dot 0 gets 5/8, most of the way to the default color.
            if (highlightIndex-index<=tailLength && index<=highlightIndex) {
                color = interpolateColor(dotHighlightColor, dotDefaultColor, (highlightIndex-index)/(((float)tailLength)+1f));
                mPaint.setColor(color);
            } else {
                mPaint.setColor(dotDefaultColor);
            }

            // point
            drawPoint.x = (int) (drawRight?diameter*2f*xIndex + 0 : w - diameter - diameter*2f*xIndex);
            // With drawRight the run starts at the left edge and moves right; otherwise it is
            // mirrored so the first dot touches the right edge. drawDown does the same on the
            // vertical axis.
            drawPoint.y = (int) (drawDown?diameter*2f*yIndex + 0 : h - diameter - diameter*2f*yIndex);

            // draw
            if (index < totalAmount-maskThreshold) {
                // drawPoint is the dot's top-left corner, so the center is offset by the radius.
                canvas.drawCircle(drawPoint.x+(diameter/2f), drawPoint.y+(diameter/2f), diameter/2f, mPaint);
            }

            // next point
            if (xIndex < Math.floor(xAmount*cornerPoint) || yIndex == yAmount-1) {
                xIndex++;
            } else {
                yIndex++;
            }
        }
    }

    /**
     * Repeats onDraw's count, including dots hidden by maskThreshold. Before the first size change
     * w and h are 0, and any positive diameter gives 0.5 per axis, raised to 1, for a total of 1.
     */
    public int totalDots() {
        int xAmount = (int) Math.max(1, ((w-diameter)/(diameter*2f))+1);
        int yAmount = (int) Math.max(1, ((h-diameter)/(diameter*2f))+1);
        return xAmount+yAmount-1;
    }

    /**
     * ArgbEvaluator blends each ARGB channel: lerp 0 returns a and lerp 1 returns b.
     */
    private int interpolateColor(int a, int b, float lerp) {
        return (int) argbEvaluator.evaluate(lerp, a, b);
    }
}
