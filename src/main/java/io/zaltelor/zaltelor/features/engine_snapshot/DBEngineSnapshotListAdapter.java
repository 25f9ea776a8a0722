/*
 * Feeds the engine snapshot ListView one synthetic intro row at position 0, followed by one row
 * per PidDetail, so position p shows list entry p - 1. getItem returns an empty String for the
 * intro, and getItemViewType tells the rows apart by the item's runtime type. getView then builds
 * or reuses the matching row view. After setPIDsDetailList swaps the list, the caller must call
 * notifyDataSetChanged.
 */
package io.zaltelor.zaltelor.features.engine_snapshot;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.zaltelor.zaltelor.model.PidDetail;

import java.util.Date;
import java.util.List;

public class DBEngineSnapshotListAdapter extends BaseAdapter {
    private static final int VIEWTYPE_INTRO = 0;
    private static final int VIEWTYPE_PIDSDETAIL = 1;
    private static final int NO_VIEWTYPE = -1;
    private Context mContext;
    private List<PidDetail> mPidDetailList;

    public DBEngineSnapshotListAdapter(Context context, List<PidDetail> pidDetailList) {
        mContext = context;
        mPidDetailList = pidDetailList;
    }

    public void setPIDsDetailList(List<PidDetail> list) {
        mPidDetailList = list;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the type ids 0 and 1, because ListView keeps recycled views separately per
        // type.
        return 2; // Intro + List data
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null)
            if (getItem(position) instanceof String) {
                return VIEWTYPE_INTRO;
            } else if (getItem(position) instanceof PidDetail) {
                return VIEWTYPE_PIDSDETAIL;
            } else {
                return NO_VIEWTYPE;
            }
        else {
            return NO_VIEWTYPE;
        }
    }

    @Override
    public int getCount() {
        // Example: three PIDs give 4 rows; a null list still gives the intro row alone.
        return mPidDetailList != null ? mPidDetailList.size() + 1 : 1; // + 1 because of Intro
    }

    @Override
    public Object getItem(int position) {
        // Position 2 maps to list index 1.
        return position == 0 ? "" : mPidDetailList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnValue = null;

        switch (getItemViewType(position)) {
            case VIEWTYPE_INTRO:
                returnValue = generateOrGetIntroView(convertView, parent);
                break;
            case VIEWTYPE_PIDSDETAIL:
                returnValue = generateOrGetPIDsDetailsView(position, convertView, parent);
                break;
        }

        return returnValue;
    }

    public View generateOrGetIntroView(View convertView, ViewGroup parent) {
        DBEngineSnapshotListIntroItem introView;
        // The cast relies on ListView passing back only a view of the same type as this row.
        if (convertView != null) {
            introView = (DBEngineSnapshotListIntroItem) convertView;
        } else {
            introView = new DBEngineSnapshotListIntroItem(parent.getContext());
        }

        // The header time is the first PID's check time; a null or empty list gives Date(0), which
        // the intro item shows as a dash.
        if (mPidDetailList != null && mPidDetailList.size() > 0) {
            introView.setEngineSnapshotLastCheckedTime(mPidDetailList.get(0).getCheckTime());
        } else {
            introView.setEngineSnapshotLastCheckedTime(new Date(0));
        }

        return introView;
    }

    public View generateOrGetPIDsDetailsView(int position, View convertView, ViewGroup parent) {
        DBEngineSnapshotListPIDItem pidItem;

        if (convertView != null) {
            pidItem = (DBEngineSnapshotListPIDItem) convertView;
        } else {
            pidItem = new DBEngineSnapshotListPIDItem(parent.getContext());
        }

        // getView routes only PidDetail rows here, so the cast normally succeeds; a failure is
        // only logged.
        PidDetail pidDetail = null;
        try {
            pidDetail = (PidDetail) getItem(position);
        } catch (ClassCastException exception) {
            Log.e("ZalteLor", exception.getStackTrace().toString());
        }
        pidItem.setPIDItemData(pidDetail);

        return pidItem;
    }
}
