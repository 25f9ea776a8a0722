/*
 * Supplies three summary pages, positions 0 to 2, each a new TriplogSummaryPagerFragment built
 * from its position, which picks today, 7 days or 30 days.
 */
package io.zaltelor.zaltelor.features.triplog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TriplogSummaryPagerAdapter extends FragmentPagerAdapter {
    public TriplogSummaryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TriplogSummaryPagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
