package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Support ViewPager used for the trip log's summary pages, so that a CircleIndicator can follow
 * it. It behaves as a plain ViewPager.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
