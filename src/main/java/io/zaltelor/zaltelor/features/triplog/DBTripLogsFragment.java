/*
 * Shows the user's trip records as one list, newest first, and fetches older batches from the data
 * manager only when the list adapter asks for more. initInstances wires everything together: the
 * filter popup, the month header, the adapter, the summary pager and the first batch of trips.
 * Paging state is shared through oldestTripDate, the start date of the oldest loaded trip, and
 * alreadyLoadAllTrips, which stops further queries after an empty batch. Scrolling keeps the three
 * month labels in step with the top visible trip and hides or shows the summary section. A bus
 * refresh event, received only between onStart and onStop, clears the list and restarts paging
 * from scratch.
 */
package io.zaltelor.zaltelor.features.triplog;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.event.DBRefreshUIRequest;
import io.zaltelor.zaltelor.features.triplog.export_trips.DBTripLogsExportActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.model.TripDetail;
import io.zaltelor.zaltelor.utils.DBConversionUtils;
import io.zaltelor.zaltelor.views.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class DBTripLogsFragment extends NestedActivityResultFragment {
    /**
     * Bundle key under which the summary section's shown or hidden state survives recreation of
     * the view.
     */
    private final static String TAG_SUMMARY_SHOWING = "summary_showing";

    private static int LIMIT = 20;

    private View mSummaryView;

    private ListView listView;

    private DBTriplogAdapter adapter;
    private ImageButton btnDateLeft;
    private ImageButton btnDateRight;

    private List<TripDetail> detailList;
    /**
     * Read for the current time at the moment the fragment was created, not when a query runs.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Date of the trip whose month the header shows. It stays null until a trip is shown, and both
     * month buttons do nothing while it is null.
     */
    Date currentMonthDate;
    private TextView tvThisMonthString;
    private TextView tvNextMonthString;
    private TextView tvLastMonthString;
    String oldMonthString;

    private TriplogSummaryPagerAdapter summaryAdapter;
    private CustomViewPager summaryViewPager;
    private CircleIndicator summaryPagerIndicator;

    private int summarySelectedPage;

    /**
     * Paging cursor: the start date of the oldest trip added so far, passed to the next query.
     * Null means nothing has been loaded yet.
     */
    private Date oldestTripDate;

    /**
     * Numeric filter code that drives the popup's checked row, the menu icon and the adapter's tag
     * filter.
     */
    private int mFilterState;
    /**
     * Set once a batch comes back empty, so later reload requests from the adapter skip the
     * database until a refresh event clears it.
     */
    private boolean alreadyLoadAllTrips;

    /**
     * Mirrors mSummaryView's visibility, so show and hide calls only act on a real change.
     */
    private boolean mIsSummaryViewShowing = true;

    private ViewGroup rlFilterTripsBg;
    private ViewGroup llFilterTrips;
    private ViewGroup llFilterShowAll;
    private ViewGroup llFilterBusiness;
    private ViewGroup llFilterPersonal;

    private ImageView ivShowAllStatusIcon;
    private ImageView ivBusinessStatusIcon;
    private ImageView ivPersonalStatusIcon;


    public static DBTripLogsFragment newInstance() {
        DBTripLogsFragment fragment = new DBTripLogsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty public constructor lets the framework recreate the fragment; newInstance is the
     * normal entry point.
     */
    public DBTripLogsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        mFilterState = 0; // 0: all, 1: business, 2: personal
        alreadyLoadAllTrips = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.triplog_fragment, container, false);
        initInstances(rootView);
        return rootView;
    }

    private void initInstances(View rootView) {
        // The filter section is set up first, and its rows show the initial state from onCreate.
        // Its click listener uses adapter, which is created further down, but clicks only happen
        // after this method returns.
        initFilterSection(rootView);

        // Init 'View' instance(s) with rootView.findViewById here
        btnDateLeft = (ImageButton) rootView.findViewById(R.id.btnDateLeft);
        btnDateRight = (ImageButton) rootView.findViewById(R.id.btnDateRight);

        listView = (ListView) rootView.findViewById(R.id.listView);

        detailList = DBDataManager.getInstance().queryTripDetails(calendar.getTime());


        adapter = new DBTriplogAdapter(getActivity());

        tvThisMonthString = (TextView) rootView.findViewById(R.id.tvThisMonthString);
        tvNextMonthString = (TextView) rootView.findViewById(R.id.tvNextMonthString);
        tvLastMonthString = (TextView) rootView.findViewById(R.id.tvLastMonthString);

        View.OnClickListener lastMonthClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No trips shown yet, so there is no month to move from
                if (currentMonthDate == null) {
                    return;
                }
                Calendar cal = Calendar.getInstance();
                // The month buttons step relative to the header's month, not to the list's exact
                // scroll position.
                cal.setTime(currentMonthDate);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);

                // First day of the current month
                Calendar cal1 = new GregorianCalendar(year, month, 1);

                // Trips are paged from newest to oldest, so older months may not be loaded yet and
                // must be fetched before the adapter is asked for a position in them. For example,
                // with March in the header, cal1 is March 1. Batches load until the oldest trip is
                // no later than March 1, and the scroll then targets the newest trip before that
                // day, which is in February.
                loadMoreTripsUntilBefore(cal1.getTime());

                int position = adapter.getFistPositionOfBefore(cal1.getTime());

                // The offset of -5 pixels places the target row slightly above the list's top
                // edge.
                listView.smoothScrollToPositionFromTop(position, -5);
            }
        };
        btnDateLeft.setOnClickListener(lastMonthClickListener);
        tvLastMonthString.setOnClickListener(lastMonthClickListener);

        View.OnClickListener nextMonthClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No trips shown yet, so there is no month to move from
                if (currentMonthDate == null) {
                    return;
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(currentMonthDate);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);

                // First day of the month after next
                Calendar cal1 = new GregorianCalendar(year, month, 1);
                // Going forward needs no loading, because newer months were loaded before older
                // ones. With March in the header, cal1 becomes May 1, so the first trip before it
                // is the newest April trip.
                cal1.add(Calendar.MONTH, 2);

                int position = adapter.getFistPositionOfBefore(cal1.getTime());

                listView.smoothScrollToPositionFromTop(position, -5);
            }
        };
        btnDateRight.setOnClickListener(nextMonthClickListener);
        tvNextMonthString.setOnClickListener(nextMonthClickListener);

        listView.setAdapter(adapter);

        adapter.setOnReloadNeededListener(new DBOnReloadNeededListener() {
            @Override
            public void onReloadNeeded() {
                // Need to load another batch of data
                if(!alreadyLoadAllTrips) {
                    // loadMoreTrips returns false only for an empty batch. From then on, reload
                    // requests are ignored until onRefreshUiRequestReceived resets the flag.
                    boolean didLoadTrips = loadMoreTrips();
                    if(!didLoadTrips)
                        alreadyLoadAllTrips = true;
                }
            }
        });

        summaryAdapter = new TriplogSummaryPagerAdapter(getChildFragmentManager());
        summaryViewPager = (CustomViewPager) rootView.findViewById(R.id.vp_triplog_summary);
        summaryPagerIndicator = (CircleIndicator) rootView.findViewById(R.id.indicator_triplog_summary);

        summaryViewPager.setAdapter(summaryAdapter);
        // The indicator is bound after the pager has its adapter, so it can read the page count.
        summaryPagerIndicator.setViewPager(summaryViewPager);

        mSummaryView = rootView.findViewById(R.id.summaryScrollSection);

        oldestTripDate = null; // Reset oldest date
        loadMoreTrips();        // Load trips from now

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The summary comes back only when scrolling stops, the last seen first item was
                // index 0, and that row's top is within 1 pixel of the list's top. That means the
                // list is scrolled fully up.
                if (listView.getChildAt(0) != null) {
                    if (scrollState == SCROLL_STATE_IDLE && mLastFirstVisibleItem == 0) {
                        if (listView.getChildAt(0).getTop() <= 1) {
                            showSummaryView();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // setMonthViewToListItemAtPosition reads an item, so an empty adapter must be
                // skipped.
                if(adapter.getCount() > 0) {
                    int firstPosition = view.getFirstVisiblePosition();
                    setMonthViewToListItemAtPosition(firstPosition);
                }

                // Any downward move of the first visible index hides the summary. Scrolling back
                // up does not show it until the idle check above passes.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    hideSummaryView();
                }

                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getActivity(), position + "", Toast.LENGTH_SHORT).show();
            }
        });

        // Set initial month string view
        if(adapter.getCount() > 0) {
            setMonthViewToListItemAtPosition(0);
        }
    }

    private void showSummaryView() {
        // onScroll fires many times per gesture. This guard keeps each state change to a single
        // visibility change and list refresh.
        if (!mIsSummaryViewShowing) {
            mSummaryView.setVisibility(View.VISIBLE);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            mIsSummaryViewShowing = true;
        }
    }

    private void hideSummaryView() {
        if (mIsSummaryViewShowing) {
            mSummaryView.setVisibility(View.GONE);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            mIsSummaryViewShowing = false;
        }
    }

    private void initFilterSection(View rootView) {
        rlFilterTripsBg = (ViewGroup) rootView.findViewById(R.id.rl_filter_trips_bg);
        llFilterTrips = (ViewGroup) rootView.findViewById(R.id.ll_filter_trips);
        llFilterShowAll = (ViewGroup) rootView.findViewById(R.id.ll_filter_show_all);
        llFilterBusiness = (ViewGroup) rootView.findViewById(R.id.ll_filter_business);
        llFilterPersonal = (ViewGroup) rootView.findViewById(R.id.ll_filter_personal);

        /**
         * Use ImageView to show selected status
         */
        ivShowAllStatusIcon = (ImageView) llFilterShowAll.findViewById(R.id.iv_show_all_status);
        ivBusinessStatusIcon = (ImageView) llFilterBusiness.findViewById(R.id.iv_business_status);
        ivPersonalStatusIcon = (ImageView) llFilterPersonal.findViewById(R.id.iv_personal_status);

        // Runs once the three status icons are found, because it writes into them.
        setFilterViewStateUi();

        // The popup starts hidden, and the options menu toggles it by checking for GONE.
        rlFilterTripsBg.setVisibility(View.GONE);
        llFilterTrips.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /* [Notice]
                 * Consume the touch event specific for filter popup
                 */
                return true;
            }
        });
        rlFilterTripsBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /* [Notice]
                 * Touching outside the popup dismisses it
                 */
                dismissFilterPopup();
                return true;
            }
        });

        View.OnClickListener filterButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unknown view id falls back to 0, the show-all filter.
                int filterState = 0;
                switch (v.getId()) {
                    case R.id.ll_filter_show_all: filterState = 0; break;
                    case R.id.ll_filter_business: filterState = 1; break;
                    case R.id.ll_filter_personal: filterState = 2; break;
                }

                // Choosing the filter that is already active only closes the popup, with no
                // adapter or menu update.
                if (mFilterState != filterState) {
                    mFilterState = filterState;

                    setFilterViewStateUi();
                    // Invalidating the menu makes onCreateOptionsMenu run again, so the toolbar
                    // icon matches the new filter.
                    getActivity().invalidateOptionsMenu();
                    adapter.setmTripTag(mFilterState);
                }
                dismissFilterPopup();
            }
        };
        llFilterShowAll.setOnClickListener(filterButtonOnClickListener);
        llFilterBusiness.setOnClickListener(filterButtonOnClickListener);
        llFilterPersonal.setOnClickListener(filterButtonOnClickListener);
    }

    /**
     * All three rows are first reset to dimmed with an arrow, then the row matching mFilterState
     * is made opaque with a tick. A value outside 0 to 2 leaves every row dimmed.
     */
    private void setFilterViewStateUi() {
        Drawable arrowRightDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.arrow_right_selector);
        Drawable checkDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_tick);

        llFilterShowAll.setAlpha(0.5f);
        llFilterBusiness.setAlpha(0.5f);
        llFilterPersonal.setAlpha(0.5f);

        ivShowAllStatusIcon.setImageDrawable(arrowRightDrawable);
        ivBusinessStatusIcon.setImageDrawable(arrowRightDrawable);
        ivPersonalStatusIcon.setImageDrawable(arrowRightDrawable);

        switch (mFilterState) {
            case 0:
                llFilterShowAll.setAlpha(1f);
                ivShowAllStatusIcon.setImageDrawable(checkDrawable);
                break;
            case 1:
                llFilterBusiness.setAlpha(1f);
                ivBusinessStatusIcon.setImageDrawable(checkDrawable);
                break;
            case 2:
                llFilterPersonal.setAlpha(1f);
                ivPersonalStatusIcon.setImageDrawable(checkDrawable);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so repeated calls after invalidateOptionsMenu do
        // not add the items twice.
        menu.clear();
        inflater.inflate(R.menu.menu_triplogs, menu);

        /**
         * Change the icon of 'action_filter_trips' depend on the #mFilterState value
         */
        final MenuItem filterMenuItem = menu.findItem(R.id.action_filter_trips);
        int filterIconId;
        switch (mFilterState) {
            // Any code other than 1 or 2 shows the all-trips icon.
            case 1: filterIconId = R.drawable.icon_filter_business; break;
            case 2: filterIconId = R.drawable.icon_filter_personal; break;
            case 0:
            default:
                filterIconId = R.drawable.icon_filter_all;
        }
        filterMenuItem.setIcon(filterIconId);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only items that are not handled here are passed to the superclass, and its result is
        // returned.
        boolean handled = true;
        switch (item.getItemId()) {
            /**
             * Once taping on the 'action_filter_trips', we will handle to show or hide
             * the filter popup
             */
            case R.id.action_filter_trips:
                if (rlFilterTripsBg.getVisibility() == View.GONE) {
                    showFilterPopup();
                } else {
                    dismissFilterPopup();
                }
                break;
            case R.id.action_export_trips:
                Intent exportTripsIntent = new Intent(getActivity(), DBTripLogsExportActivity.class);
                startActivity(exportTripsIntent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void showFilterPopup() {
        rlFilterTripsBg.setVisibility(View.VISIBLE);
    }

    private void dismissFilterPopup() {
        rlFilterTripsBg.setVisibility(View.GONE);
    }


    private void refreshAdapter() {
        List<TripDetail> list = DBDataManager.getInstance().queryTripDetails(calendar.getTime());

        adapter.setmTripDetailList(list);
        adapter.notifyDataSetChanged();

    }

    /**
     * Load the next batch of trips older than the oldest loaded trip and add them to the listview.
     *
     * @return true when found new trips and add to listview
     */
    private boolean loadMoreTrips() {
        List<TripDetail> list;
        boolean loaded = true;
        // The query starts from the cursor, which is null on the first call and after a refresh.
        list = DBDataManager.getInstance().queryTripDetailsAllDay(oldestTripDate, 1);
        if (list.size() > 0) {
            Log.wtf("TLFr", "size " + list.size());
            // The last element of the batch is treated as the oldest, so the cursor only moves
            // backward if the query returns trips newest first.
            TripDetail oldestTripDetail = list.get(list.size() - 1);
            oldestTripDate = oldestTripDetail.getStartDate();

            adapter.addTripDetailList(list);
            adapter.notifyDataSetChanged();
        }
        else {
            // An empty batch leaves the cursor and the adapter unchanged.
            loaded = false;
        }
        return loaded;
    }

    /**
     * Load more trips from DB until the oldest loaded trip date is not after the input date
     * or no more trips are found
     *
     * @param date Input date
     */
    private void loadMoreTripsUntilBefore(Date date) {
        List<TripDetail> list;
        boolean didLoad = false;
        // The loop ends when nothing has been loaded yet (null cursor), when the cursor is no
        // longer after the target date, or when a batch comes back empty. For example, with the
        // cursor at March 10 and a target of March 1, one batch whose oldest trip starts February
        // 25 ends the loop.
        while (oldestTripDate != null && oldestTripDate.after(date)) {
            list = DBDataManager.getInstance().queryTripDetailsAllDay(oldestTripDate, 1);
            if (list.size() > 0) {
                didLoad = true;
                Log.wtf("TLFr", "size " + list.size());
                TripDetail oldestTripDetail = list.get(list.size() - 1);
                oldestTripDate = oldestTripDetail.getStartDate();

                adapter.addTripDetailList(list);
            }
            else {
                break;
            }
        }

        // The adapter is notified once after all batches, instead of after each one.
        if(didLoad) {
            // notify adapter if have add data
            adapter.notifyDataSetChanged();
        }
    }

    private void setMonthViewToListItemAtPosition(int position) {
        // Callers only pass a valid position, after checking that the adapter is not empty.
        final TripDetail tripDetail = (TripDetail) adapter.getItem(position);
        setMonthView(tripDetail.getStartDate());
    }

    private void setMonthView(Date date) {
        // "MMMM" gives the full month name in the default locale, with no year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM");

        String currentMonthString = simpleDateFormat.format(date);

        // The labels are rebuilt only when the month changes, since onScroll calls this on every
        // scroll step.
        if (currentMonthDate == null || !DBConversionUtils.sameMonth(date, currentMonthDate)) {
            Calendar cal = Calendar.getInstance();
            // Counting months as year * 12 + month gives each month of each year its own number.
            // March of one year and March of the next differ by 12, so only the present month of
            // the present year matches.
            int presentMonth = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);

            cal.setTime(date);
            int dateMonth = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
            Calendar cal1 = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
            // cal1 now holds the first day of the previous month. Adding 2 below moves it to the
            // month after the shown one.
            cal1.add(Calendar.MONTH, -1);
            tvLastMonthString.setText(simpleDateFormat.format(cal1.getTime()));
            // The next label is left blank when the shown date's month equals the present month,
            // counted with its year.
            if(presentMonth != dateMonth) {
                cal1.add(Calendar.MONTH, 2);
                tvNextMonthString.setText(simpleDateFormat.format(cal1.getTime()));
            }
            else {
                tvNextMonthString.setText("");
            }

            oldMonthString = currentMonthString;

            // Stored after the labels are set. The month buttons use it as their reference point.
            currentMonthDate = date;
            tvThisMonthString.setText(currentMonthString);

        }
    }

    private String getDateString(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("cccc");
        return simpleDateFormat.format(date).toString();
    }

    private String getDateNumber(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d");
        return simpleDateFormat.format(date).toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering while started, and unregistering in onStop, means bus events only arrive
        // while the fragment is visible.
        DBMainBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DBMainBus.getInstance().unregister(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // If no value was saved, the summary shows by default.
            mIsSummaryViewShowing = savedInstanceState.getBoolean(TAG_SUMMARY_SHOWING, true);
        }
        // The new view shows the summary as the flag says, so the next scroll hides or shows it.
        mSummaryView.setVisibility(mIsSummaryViewShowing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written before the superclass saves its state.
        outState.putBoolean(TAG_SUMMARY_SHOWING, mIsSummaryViewShowing);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onRefreshUiRequestReceived(DBRefreshUIRequest event) {
        // Only trip-log requests are handled. The list is emptied and the cursor and the end flag
        // are reset, so paging restarts from the newest trips as on first load. The current filter
        // is kept.
        if (event.getUINumber() == DBRefreshUIRequest.TRIP_LOG) {
            adapter.clearData();
            oldestTripDate = null;
            alreadyLoadAllTrips = false;
            loadMoreTrips();
        }
    }

}
