/*
 * A list header row that inflates its own layout into itself and shows a localized last-checked
 * label followed by how long ago the PIDs were checked. The epoch Date(0) serves as the no-data
 * marker and is shown as a dash.
 */
package io.zaltelor.zaltelor.features.engine_snapshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.utils.DateUtils;
import io.zaltelor.zaltelor.utils.TextViewPlus;

import java.util.Date;

public class DBEngineSnapshotListIntroItem extends RelativeLayout {
    private TextViewPlus mLastCheckedTextViewPlus;

    public DBEngineSnapshotListIntroItem(Context context) {
        super(context);
        // Inflation must come before initInstances, or findViewById would not find the text view.
        initInflate();
        initInstances();
    }

    public void initInflate() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.engine_snapshot_list_intro_item, this);
    }

    public void initInstances() {
        mLastCheckedTextViewPlus = (TextViewPlus) findViewById(R.id.engine_snapshot_intro_lastchecked_textview);
    }

    /**
     * Expects a non-null date; the adapter supplies Date(0) when it has no PIDs.
     */
    public void setEngineSnapshotLastCheckedTime(Date lastCheckedTime) {
        String resultString = getResources().getString(R.string.db_es_intro_lastchecked)+ " ";
        if (lastCheckedTime.getTime() == new Date(0).getTime()) {
            resultString += "-";
            mLastCheckedTextViewPlus.setText(resultString);
        } else {
            resultString += DateUtils.getTimePassedStringFromDateToNow(lastCheckedTime);
            mLastCheckedTextViewPlus.setText(resultString);
        }
    }
}
