/*
 * Backs the trip log list. Pages of trips are appended to a full list, and a tag filter derives
 * the shown list from that full list. Each shown row is bound into a reused list item view. Every
 * refresh, from notifyDataSetChanged or from a tag change, goes through the one Filter, whose
 * result replaces the shown list and then redraws. Binding the last row asks the reload listener
 * for more data. A row's options popup retags its trip through the data manager and refilters, so
 * the row moves in or out of the current view.
 */
package io.zaltelor.zaltelor.features.triplog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.crashlytics.android.Crashlytics;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBTripTag;
import io.zaltelor.zaltelor.features.triplog.views.TripLogListItem;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.model.TripDetail;
import io.zaltelor.zaltelor.utils.DBConversionUtils;
import io.zaltelor.zaltelor.utils.DBStringFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List adapter for the trip log. mTripDetailList holds every loaded trip; the filter's worker
 * thread reads it while the UI thread adds to it, so it is copied on write. mFilteredTripDetailList
 * holds the rows actually shown for the current tag, so all position-based methods index the
 * filtered list.
 */
public class DBTriplogAdapter extends BaseAdapter implements Filterable {
    private Context context;

    private List<TripDetail> mTripDetailList;
    private List<TripDetail> mFilteredTripDetailList;

    /**
     * Tag the shown list is filtered by. 0 shows every trip, while 1 and 2 are the business and
     * personal tags set from the popup.
     */
    private int mTripTag;
    private Filter mFilter;

    /**
     * Called when the last row is bound, so the owner can load and add more trips.
     */
    private DBOnReloadNeededListener mOnReloadNeededListener;


    public DBTriplogAdapter(Context context) {
        super();
        this.context = context;
        mTripTag = 0;
        mTripDetailList = new CopyOnWriteArrayList<>();
        mFilteredTripDetailList = new ArrayList<>();
    }

    /**
     * Shared by every row's options button. The button's tag holds the row's TripDetail, and
     * indexOf finds that trip's place in the shown list.
     */
    private View.OnClickListener mOnItemOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TripDetail tripDetail = (TripDetail) v.getTag();
            showPopup(v.getContext(), v, tripDetail.getId(), mFilteredTripDetailList.indexOf(tripDetail));

        }
    };

    /**
     * No row is selectable as a whole; interaction goes through each row's options button.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Replaces the loaded trips in the full list only, so the caller must call
     * notifyDataSetChanged to refilter the shown rows.
     */
    public void setmTripDetailList(List<TripDetail> mTripDetailList) {
        this.mTripDetailList.clear();
        addTripDetailList(mTripDetailList);
    }

    /**
     * Reverses the given list in place before appending, so the caller's list is changed too.
     * After reversal, its first trip is flagged to draw a date header. An empty list adds nothing.
     */
    public void addTripDetailList(List<TripDetail> mTripDetailList) {
        if (mTripDetailList.size() > 0) {
            Collections.reverse(mTripDetailList);
            mTripDetailList.get(0).setShowDateHeader(true);
            this.mTripDetailList.addAll(mTripDetailList);
        }
    }

    /**
     * Starts an asynchronous refilter with the current tag, then redraws at once with the old
     * shown list. The new rows appear when publishResults redraws again.
     */
    @Override
    public void notifyDataSetChanged() {
        getFilter().filter("" + mTripTag);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Every row is the same TripLogListItem view.
        return 1;
    }

    @Override
    public int getCount() {
        return (mFilteredTripDetailList != null) ? mFilteredTripDetailList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFilteredTripDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binding the last row is the signal to load more. For example, with 20 shown rows,
        // position 19 fires the listener each time it is bound.
        if (position == getCount() - 1) {
            if (mOnReloadNeededListener != null) {
                mOnReloadNeededListener.onReloadNeeded();
            }
        }
        TripDetail td = null;
        TripLogListItem tripLogListItem;
        // A recycled row view is rebound rather than created again.
        if (convertView != null) {
            tripLogListItem = (TripLogListItem) convertView;
        } else {
            tripLogListItem = new TripLogListItem(parent.getContext());
        }
        try {
            td = (TripDetail) getItem(position);
        } catch (ClassCastException e) {
            Log.e("ZalteLor", e.getStackTrace().toString());
        }
        // Trip tag 0 (untagged) is also the fallback when no trip was read.
        Drawable tripTagDrawable = DBTripTag.getDrawableForTag(parent.getContext(), (td != null) ? td.getTripTag() : 0);
        String tripDateString = generateTripDateString(td.getStartDate(), td.getEndDate());
        String tripTotalTime = generateTotalTripTimeString(td.getStartDate(), td.getEndDate());
        String tripFuelEffNumber = DBStringFormatter.formatDecimal(td.getEfficiency());
        String tripFuelEffUnit = td.getFuelEffUnitString();
        String tripFuelUsageNumber = DBStringFormatter.formatDecimal(td.getFuelConsumed());
        String tripFuelUsageUnit = td.getFuelUsageUnit();
        String tripDistance = DBStringFormatter.formatDecimal(td.getDistance());
        String tripDistanceUnit = td.getDistanceUnitString();

        tripLogListItem.setTripItem(tripTagDrawable, tripTotalTime, tripDateString,
                tripFuelEffNumber, tripFuelEffUnit, tripFuelUsageNumber, tripFuelUsageUnit,
                tripDistance, tripDistanceUnit);
        tripLogListItem.setOptionsTag(td);
        tripLogListItem.setOptionsOnClickListener(mOnItemOptionClickListener);
        // Set on every bind, because a recycled view may still carry the previous row's header
        // state.
        tripLogListItem.setShowDateHeader(td.isShowDateHeader());
        if (td.isShowDateHeader()) {
            // sameDay compares the trip's start with the current time, so the header can mark
            // today's trips.
            boolean sameDay = DBConversionUtils.sameDay(td.getStartDate(), new Date());
            tripLogListItem.setDateOnHeader(generateHeaderDate(td.getStartDate()), sameDay);
        }
        return tripLogListItem;
    }

    /**
     * Full weekday name and day of month in the default locale, e.g. a trip on Tuesday the 14th
     * gives "Tuesday 14".
     */
    private String generateHeaderDate(Date startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d");
        return sdf.format(startDate);
    }

    /**
     * Duration in whole minutes, truncated. For example, a trip lasting 5,730,000 ms gives "95
     * min".
     */
    private String generateTotalTripTimeString(Date startTime, Date endTime) {
        long diff = endTime.getTime() - startTime.getTime();

        long diffHours = diff / (60 * 60 * 1000);
        long diffMinutes = diff / (60 * 1000);

        int intAccuTripTimeHour = (int) diffHours;
        int intAccuTripTimeMinute = (int) diffMinutes;

        return (String.format("%d min", intAccuTripTimeMinute));
    }

    /**
     * Start and end as 12-hour clock times with an AM/PM marker, e.g. "08:05 AM - 08:40 AM".
     */
    private String generateTripDateString(Date startDate, Date endDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        return simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate);
    }

    public void setOnReloadNeededListener(DBOnReloadNeededListener onReloadNeededListener) {
        mOnReloadNeededListener = onReloadNeededListener;
    }

    /**
     * Empties only the full list; the shown list stays as it is until the next refilter.
     */
    public void clearData() {
        mTripDetailList.clear();
    }

    /**
     * Scans the shown list from the top and returns the index of the first trip that starts before
     * date, or the list size if none does. For example, start dates on the 10th, 9th and 7th with
     * date = 8th give 2.
     */
    public int getFistPositionOfBefore(Date date) {
        int i = 0;
        for (; i < mFilteredTripDetailList.size(); i++) {
            TripDetail td = mFilteredTripDetailList.get(i);
            if (td.getStartDate().before(date)) {
                break;
            }
        }
        return i;
    }

    /**
     * position indexes the shown list as it was when the popup opened, and the click handler below
     * reuses that index.
     */
    private void showPopup(Context context, View v, final Long id, final int position) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.triplogs_item_popup_menu, popup.getMenu());
        // Hide the menu entry for the tag the trip already has
        switch (mFilteredTripDetailList.get(position).getTripTag()) {
            case 1:
                popup.getMenu().removeItem(R.id.action_tag_business);
                break;
            case 2:
                popup.getMenu().removeItem(R.id.action_tag_personal);
                break;
            case 0:
                popup.getMenu().removeItem(R.id.action_remove_tag);
                break;
        }
        popup.show();
        // Menu ids map to tags 1, 2 and 0. Any other item leaves tag at -1, and the click is
        // reported as not handled.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int tag = -1;
                switch (item.getItemId()) {
                    case R.id.action_tag_business:
                        tag = 1;
                        break;
                    case R.id.action_tag_personal:
                        tag = 2;
                        break;
                    case R.id.action_remove_tag:
                        tag = 0;
                        break;
                }
                if (tag != -1) {
                    Log.wtf("TAGGING", String.valueOf(id) + " "+ tag +" p"+position);
                    // The tag is first persisted. It is then set on the same TripDetail object
                    // that the full list holds, so the refilter sees the new tag. For example,
                    // under filter 1, retagging a trip to 2 drops its row.
                    DBDataManager.getInstance().tagTrip(id, tag);
                    TripDetail newTripItem = mFilteredTripDetailList.get(position);
                    newTripItem.setTripTag(tag);
                    mFilteredTripDetailList.set(position, newTripItem);
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * One filter for the adapter, so its runs go through one worker in order and the last one
     * published is the latest tag's.
     */
    @Override
    public Filter getFilter() {
        if (mFilter != null) {
            return mFilter;
        }
        mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is the tag as a decimal string. If it does not parse, the failure
                // is logged to Crashlytics and tag 0 shows every trip.
                int tag = 0;
                try {
                    tag = Integer.parseInt((String) constraint);
                } catch (NumberFormatException e) {
                    Crashlytics.getInstance();
                    Crashlytics.logException(e);
                }
                FilterResults filterResults = new FilterResults();
                // Tag 0 shows all trips
                if (tag == 0) {
                    // The full list itself becomes the shown list rather than a copy, so the two
                    // share items and size.
                    filterResults.values = mTripDetailList;
                    filterResults.count = mTripDetailList.size();
                } else {
                    // Holds the same TripDetail objects as the full list, in the same order.
                    ArrayList<TripDetail> tempFilteredTripDetailList = new ArrayList<>();
                    for (TripDetail td : mTripDetailList) {
                        if (td.getTripTag() == tag) {
                            tempFilteredTripDetailList.add(td);
                        }
                    }
                    filterResults.values = tempFilteredTripDetailList;
                    filterResults.count = tempFilteredTripDetailList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches produce a List of trips, so the cast holds.
                mFilteredTripDetailList = (List<TripDetail>) results.values;
                // Calls the base notify directly, because the overridden one would start another
                // filter run and loop.
                DBTriplogAdapter.super.notifyDataSetChanged();
            }
        };
        return mFilter;
    }

    public int getmTripTag() {
        return mTripTag;
    }

    /**
     * Refilters only when the tag actually changes; publishResults does the redraw.
     */
    public void setmTripTag(int mTripTag) {
        if (this.mTripTag != mTripTag) {
            this.mTripTag = mTripTag;
            getFilter().filter("" + this.mTripTag);
        }
    }
}
