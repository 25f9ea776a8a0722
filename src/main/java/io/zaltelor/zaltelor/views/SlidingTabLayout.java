package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.zaltelor.zaltelor.features.main_page.DBMainPagerAdapter;

/**
 * Tab strip for the main pager: one icon tab per page, taken from the adapter's
 * DBMainPagerAdapter.getDrawableId(position), since the pages have no text titles. The pager's
 * swiping is off, so a tap on a tab is what changes the page. The selected tab is marked with
 * setSelected, so a selector icon can show it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_VIEW_PADDING_DIPS = 12;

    private LinearLayout tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        super(context);
        initInstances();
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInstances();
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInstances();
    }

    private void initInstances() {
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width, so the tabs share it equally.
        setFillViewport(true);

        tabStrip = new LinearLayout(getContext());
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The listener receives the pager's page callbacks after the strip has marked the selected
     * tab. It may be set before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page. The pager's adapter must be a DBMainPagerAdapter and must be set
     * before this call. The tab of the pager's current page starts selected.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        DBMainPagerAdapter adapter = (DBMainPagerAdapter) viewPager.getAdapter();
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView tabView = new ImageView(getContext());
            tabView.setImageResource(adapter.getDrawableId(i));
            tabView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setContentDescription(adapter.TITLE[i]);
            tabView.setOnClickListener(new TabClickListener(i));

            tabStrip.addView(tabView,
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }

        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private class TabClickListener implements OnClickListener {
        private final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The pager then reports the change through InternalViewPagerListener.
            viewPager.setCurrentItem(position);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
