/*
 * Supplies the main pager's page fragments and tab icons. getCount is the length of ICON, so the
 * ICON order and getItem's switch must stay aligned: 0 is car status, 1 reminder, 2 trip logs and
 * 3 engine snapshot.
 */
package io.zaltelor.zaltelor.features.main_page;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.car_status.DBV2CarStatusFragment;
import io.zaltelor.zaltelor.features.engine_snapshot.DBEngineSnapshotFragment;
import io.zaltelor.zaltelor.features.reminder.DBReminderFragment;
import io.zaltelor.zaltelor.features.triplog.DBTripLogsFragment;

public class DBMainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index order matches getItem positions and sets the page count. getDrawableId throws for any
     * position outside 0 to 3.
     */
    private static int[] ICON = new int[]{R.drawable.tab_car_status, R.drawable.tab_reminder, R.drawable.tab_trip, R.drawable.tab_engine_snapshot};
    public final String[] TITLE = new String[]{ "Car Status", "Reminder", "Trip Logs", "Engine Snapshot"};


    private Context context;

    public DBMainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return ICON.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No title is supplied for any position.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position. A
        // position outside 0 to 3 returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = DBV2CarStatusFragment.newInstance();
                break;
            case 1:
                fragment = DBReminderFragment.newInstance();
                break;
            case 2:
                fragment = DBTripLogsFragment.newInstance();
                break;

            case 3:
                fragment = DBEngineSnapshotFragment.newInstance();
                break;

        }
        return fragment;
    }

    public int getDrawableId(int position) {
        return ICON[position];
    }


}
