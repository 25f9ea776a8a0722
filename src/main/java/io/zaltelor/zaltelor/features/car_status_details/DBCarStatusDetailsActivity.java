package io.zaltelor.zaltelor.features.car_status_details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.manager.DBCroutonManager;

/**
 * Car status details: one page per error group in the order Control, Powertrain, Electronic,
 * Emission, then the PIDs page. Started with the int extra "page" (the page to open) and the
 * String[] extra "alert_list" ("red", "yellow" or "blue" per page, in the same order), which
 * colours the tabs. The group rows are built with this activity as their context, which
 * CarStatusListItem needs for its report mail.
 */
public class DBCarStatusDetailsActivity extends ActionBarActivity {

    public static final String PAGE = "page";
    public static final String ALERT_LIST = "alert_list";
    public static final String RED = "red";
    public static final String YELLOW = "yellow";

    /**
     * Position of the PIDs page; positions 0 to 3 are the error group pages.
     */
    private static final int PAGE_PIDS = 4;

    private Toolbar toolbar;
    private LinearLayout tabsLayout;
    private ViewPager viewPager;
    private DetailsPagerAdapter adapter;

    private String[] alertList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_status_details_activity);

        alertList = getIntent().getStringArrayExtra(ALERT_LIST);

        initInstances();

        // After recreation the pager restores its own page.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(getIntent().getIntExtra(PAGE, 0));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void initInstances() {
        toolbar = (Toolbar) findViewById(R.id.car_status_details_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.car_status_details_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.car_status_details_viewpager);
        adapter = new DetailsPagerAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.car_status_details_pages));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        tabsLayout = (LinearLayout) findViewById(R.id.car_status_details_tabs);
        initTabs();
    }

    /**
     * One text tab per page, coloured by the page's entry in alert_list. A tap opens its page.
     */
    private void initTabs() {
        tabsLayout.removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(this);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextColor(getResources().getColor(getTabColorId(i)));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });

            tabsLayout.addView(tab,
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * Same colours as the severity colours of the group pages: red for "red", buttercup for
     * "yellow", bright turquoise otherwise.
     */
    private int getTabColorId(int position) {
        String alert = (alertList != null && position < alertList.length) ? alertList[position] : null;

        if (RED.equals(alert)) {
            return R.color.red;
        } else if (YELLOW.equals(alert)) {
            return R.color.buttercup;
        }
        return R.color.brightTurquoise;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View tab = tabsLayout.getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position
                    ? getResources().getColor(R.color.car_status_details_tab_selected)
                    : 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Croutons of the PIDs page show on this activity while it is resumed.
        DBCroutonManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        DBCroutonManager.getInstance().setCurrentActivity(null);
        super.onPause();
    }

    private static class DetailsPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles;

        DetailsPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            if (position == PAGE_PIDS) {
                return DBCarStatusDetailsPIDsListFragment.newInstance();
            }
            return GroupListFragment.newInstance(position);
        }
    }

    /**
     * One error group page: a list with DBCarStatusDetailsListAdapter for its page position.
     */
    public static class GroupListFragment extends Fragment {

        public static GroupListFragment newInstance(int page) {
            GroupListFragment fragment = new GroupListFragment();
            Bundle args = new Bundle();
            args.putInt(PAGE, page);
            fragment.setArguments(args);
            return fragment;
        }

        public GroupListFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Built on the activity, so every row gets DBCarStatusDetailsActivity as its context.
            ListView listView = new ListView(getActivity());
            listView.setAdapter(new DBCarStatusDetailsListAdapter(getActivity(), getArguments().getInt(PAGE)));
            return listView;
        }
    }
}
