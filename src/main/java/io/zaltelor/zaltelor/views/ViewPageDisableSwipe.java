package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping stays off until setPagingEnabled(true) is called.
 */
public class ViewPageDisableSwipe extends ViewPager {
    private boolean enableswipe;
    public ViewPageDisableSwipe(Context context) {
        super(context);
    }
    public ViewPageDisableSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enableswipe= false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // To Enable and Disable the Swipe of the tab
        if (this.enableswipe) {
            return super.onTouchEvent(event);
        }
        // Returning false means a drag is neither consumed nor intercepted, so child views still
        // get their touches.
        return false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enableswipe) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    // Custom method to set the swipe function to true or false depending on the variable that is passed
    public void setPagingEnabled(boolean enabled) {
        this.enableswipe = enabled;
    }
}
