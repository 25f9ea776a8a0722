/*
 * Shows one page of trip totals for the selected car profile over a time window set by the page
 * position: 1, 7 or 30 days. The position travels in the arguments bundle set by newInstance and
 * is read when the view is created. View creation then binds the views and fills them from a
 * single summary query. The headline is fuel efficiency in the profile's fuel unit, and four cells
 * show fuel used, distance, accumulated trip time and idle time.
 */
package io.zaltelor.zaltelor.features.triplog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBUnitFuel;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.features.triplog.views.TriplogSummaryPagerCell;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.model.TripDataSummary;
import io.zaltelor.zaltelor.utils.DBConversionUtils;
import io.zaltelor.zaltelor.utils.DBStringFormatter;

public class TriplogSummaryPagerFragment extends Fragment {

    /**
     * Page index 0, 1 or 2. Any other value leaves the window at 0 days and the time description
     * unset.
     */
    private int position;

    TextView tvMainNumber;
    TextView tvMainUnit;
    TextView tvMainTitle;
    TextView tvTimeDescription;
    TriplogSummaryPagerCell topLeftCell;
    TriplogSummaryPagerCell topRightCell;
    TriplogSummaryPagerCell bottomLeftCell;
    TriplogSummaryPagerCell bottomRightCell;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required here, so the fragment must be created through newInstance.
        position = getArguments().getInt("position");
        View rootView = inflater.inflate(R.layout.triplog_summary_pager_fragment, container, false);
        initInstances(rootView);
        return rootView;
    }

    /**
     * Every view is looked up before setTripDataSummaryValues runs, because it writes into all of
     * them.
     */
    private void initInstances(View rootView) {
        tvMainNumber = (TextView) rootView.findViewById(R.id.tv_main_number);
        tvMainUnit = (TextView) rootView.findViewById(R.id.tv_main_unit);
        tvMainTitle = (TextView) rootView.findViewById(R.id.tv_main_title);
        tvTimeDescription = (TextView) rootView.findViewById(R.id.tv_time_description);
        topLeftCell = (TriplogSummaryPagerCell) rootView.findViewById(R.id.top_left_cell);
        topRightCell = (TriplogSummaryPagerCell) rootView.findViewById(R.id.top_right_cell);
        bottomLeftCell = (TriplogSummaryPagerCell) rootView.findViewById(R.id.bottom_left_cell);
        bottomRightCell = (TriplogSummaryPagerCell) rootView.findViewById(R.id.bottom_right_cell);
        setTripDataSummaryValues(rootView.getContext());
    }

    private void setTripDataSummaryValues(Context context) {
        int amountOfDays = 0;
        switch (position) {
            case 0:
                amountOfDays = 1;
                tvTimeDescription.setText(R.string.today);
                break;
            case 1:
                amountOfDays = 7;
                tvTimeDescription.setText(R.string.last7days);
                break;
            case 2:
                amountOfDays = 30;
                tvTimeDescription.setText(R.string.last30days);
                break;
        }

        // The unit system and fuel unit come from the selected car profile, which must be set, and
        // the summary is queried for that profile's id.
        int distanceUnit = DBDataManager.getInstance().getSelectedCarProfile().getUnitSystem();
        short fuelUnit = DBDataManager.getInstance().getSelectedCarProfile().getUnitFuel();
        TripDataSummary tripDataSummary = DBDataManager.getInstance().queryTripDataSummaryInLastAmountOfDaysOfCarID(amountOfDays, DBDataManager.getInstance().getSelectedCarProfile().getId());
        // Totals arrive in metres and litres and are converted for display. The efficiency below
        // is computed from the raw totals, with the fuel unit choosing its form.
        double convertedTotalDistance = DBConversionUtils.convertDistanceFromMeters(tripDataSummary.getTotalDistance(), distanceUnit);
        double convertedTotalFuelUsed = DBConversionUtils.convertFuelUsedFromLitres(tripDataSummary.getTotalFuelUsed(), fuelUnit);
        Log.wtf("TRIP DISTANCE", amountOfDays + " days / raw distance " + tripDataSummary.getTotalDistance() + " / converted " + convertedTotalDistance);
        // Efficiency in the fuel unit, as each trip row has it, e.g. 150 km / 10 L = 15 km/l or
        // 6.7 l/100 km. Without fuel or distance in the window there is none, and 0 is shown.
        tvMainNumber.setText(DBStringFormatter.formatDecimal(convertedTotalFuelUsed > 0 && convertedTotalDistance > 0
                ? DBConversionUtils.calculateFuelEff(tripDataSummary.getTotalFuelUsed(), tripDataSummary.getTotalDistance(), fuelUnit) : 0));
        tvMainUnit.setText(DBUnitFuel.getStringFuelEffUnitFromShort(fuelUnit));

        topLeftCell.setTitle(context.getString(R.string.fuel_usage));
        topLeftCell.setNumber(DBStringFormatter.formatDecimal(convertedTotalFuelUsed));
        topLeftCell.setUnit(DBUnitFuel.getFuelUnitStringFromShort(fuelUnit));

        bottomLeftCell.setTitle(context.getString(R.string.distance));
        bottomLeftCell.setNumber(DBStringFormatter.formatDecimal(convertedTotalDistance));
        // distanceUnit indexes the unit names array directly, so it must be a valid index into
        // that array.
        bottomLeftCell.setUnit(DBUnitSystem.NAMES[distanceUnit]);

        topRightCell.setTitle(context.getString(R.string.accu_trip_time));
        // Trip time and idle time each get a number and a unit, both derived from the same total.
        topRightCell.setNumber(DBStringFormatter.formatTripTimeForTriplogSummary(tripDataSummary.getTotalTripTime()));
        topRightCell.setUnit(DBStringFormatter.tripTimeUnitForTriplogSummary(tripDataSummary.getTotalTripTime()));

        bottomRightCell.setTitle(context.getString(R.string.accu_idle_time));
        bottomRightCell.setNumber(DBStringFormatter.formatTripTimeForTriplogSummary(tripDataSummary.getTotalIdleTime()));
        bottomRightCell.setUnit(DBStringFormatter.tripTimeUnitForTriplogSummary(tripDataSummary.getTotalIdleTime()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Restores the position saved below. This runs after onCreateView, so the shown values were
     * already drawn using the arguments.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null)
            position = savedInstanceState.getInt("position");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that the arguments use.
        outState.putInt("position", position);
    }


    /**
     * Puts position into the arguments under the key that onCreateView reads. For example,
     * newInstance(1) gives the 7-day page.
     */
    public static TriplogSummaryPagerFragment newInstance(int position) {
        TriplogSummaryPagerFragment fragment = new TriplogSummaryPagerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
}
