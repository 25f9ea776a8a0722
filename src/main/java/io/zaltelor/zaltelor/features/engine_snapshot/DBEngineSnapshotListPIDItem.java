/*
 * One list row for a PidDetail: it inflates its layout into itself, then fills four text views
 * with the name, the value with its unit, the reference value and the description.
 */
package io.zaltelor.zaltelor.features.engine_snapshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.model.PidDetail;
import io.zaltelor.zaltelor.utils.TextViewPlus;

public class DBEngineSnapshotListPIDItem extends RelativeLayout {
    private TextViewPlus mPIDNameTextView;
    private TextViewPlus mPIDValueTextView;
    private TextViewPlus mPIDRefValueTextView;
    private TextViewPlus mPIDDescriptionTextView;

    public DBEngineSnapshotListPIDItem(Context context) {
        super(context);
        // Inflate first so the lookups in initInstances find the text views.
        initInflate();
        initInstances();
    }

    public void initInflate() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.engine_snapshot_list_pid_item, this);
    }

    public void initInstances() {
        mPIDNameTextView = (TextViewPlus) findViewById(R.id.engine_snapshot_pid_name_textview);
        mPIDValueTextView = (TextViewPlus) findViewById(R.id.engine_snapshot_pid_value_textview);
        mPIDRefValueTextView = (TextViewPlus) findViewById(R.id.engine_snapshot_pid_ref_textview);
        mPIDDescriptionTextView = (TextViewPlus) findViewById(R.id.engine_snapshot_pid_desc_textview);
    }

    /**
     * Called on every bind, including recycled rows, so all four fields are overwritten each time.
     */
    public void setPIDItemData(PidDetail pidDetail) {
        mPIDNameTextView.setText(pidDetail.getName());
        // If getValue yields a fractional number, the cast drops the fraction: 12.7 with unit V
        // shows as 12 V.
        String valAndUnit = ((int) pidDetail.getValue()) + " " + pidDetail.getUnit();
        mPIDValueTextView.setText(valAndUnit);
        mPIDRefValueTextView.setText(pidDetail.getRefVal());
        mPIDDescriptionTextView.setText(pidDetail.getDesc());
    }
}
