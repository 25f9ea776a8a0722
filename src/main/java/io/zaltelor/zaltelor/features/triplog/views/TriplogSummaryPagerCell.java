/*
 * A compound view: each constructor inflates the cell layout into this vertical LinearLayout, then
 * keeps its title, number and unit text views, which the three setters fill with text given by the
 * caller.
 */
package io.zaltelor.zaltelor.features.triplog.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

/**
 * One cell of a trip log summary page: a title above a number and its unit.
 */
public class TriplogSummaryPagerCell extends LinearLayout {

    private TextView tvCellTitle;
    private TextView tvCellNumber;
    private TextView tvCellUnit;

    public TriplogSummaryPagerCell(Context context) {
        super(context);
        // Inflation has to come before initInstances, as findViewById only finds the child views
        // once the layout is attached to this cell.
        initInflate();
        initInstances();
    }

    public TriplogSummaryPagerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
    }

    public TriplogSummaryPagerCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflate();
        initInstances();
    }

    private void initInflate() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly as children of this cell.
        inflater.inflate(R.layout.triplog_summary_pager_cell, this);
    }

    private void initInstances() {
        tvCellTitle = (TextView) findViewById(R.id.tvCellTitle);
        tvCellNumber = (TextView) findViewById(R.id.tvCellNumber);
        tvCellUnit = (TextView) findViewById(R.id.tvCellUnit);
    }

    public void setTitle(String title) {
        tvCellTitle.setText(title);
    }

    /**
     * The number arrives already formatted as text; the cell does no formatting of its own.
     */
    public void setNumber(String number) {
        tvCellNumber.setText(number);
    }

    public void setUnit(String unit) {
        tvCellUnit.setText(unit);
    }
}
