/*
 * Walkthrough step where the user picks metric or US units with two toggle buttons and then
 * confirms to move on to the fuel unit page. The choice is kept in the shared walkthrough profile
 * info. On view creation the stored unit is read and passed through the same handler the buttons
 * use, so the highlighted button matches the stored value from the start.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBUnitSystem;

public class DBWalkthroughSpeedUnitFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
{
    private Button mButtonKm;
    private Button mButtonMiles;
    private Button mButtonConfirm;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.walkthrough_speed_unit_fragment, container, false);

        mButtonKm = (Button) rootView.findViewById(R.id.button_wt_km);
        mButtonKm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                unitClicked(DBUnitSystem.METRIC);
            }
        });

        mButtonMiles = (Button) rootView.findViewById(R.id.button_wt_mph);
        mButtonMiles.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                unitClicked(DBUnitSystem.US);
            }
        });

        mButtonConfirm = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mButtonConfirm.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                confirmClicked();
            }
        });

        // Must run after all buttons are looked up, because unitClicked restyles both toggle
        // buttons.
        initialize();

		return rootView;
	}

	@Override
	public int stepNum()
	{
		return 2;
	}

    private void initialize()
    {
        short unitSystemShort = getWalkthroughProfileInfo().getUnitSystemShort();
        unitClicked(unitSystemShort);
    }

    /**
     * Highlights the chosen toggle and writes the unit back to the profile info. Any value other
     * than US counts as metric and is normalised before saving, so a stored short that matches
     * neither constant is shown with km selected and rewritten as METRIC.
     */
    void unitClicked(short unit)
    {
        if (unit == DBUnitSystem.US) {

            mButtonKm.setBackgroundResource(R.drawable.button_wt_toggle_deselected);
            mButtonKm.setTextColor(getResources().getColor(R.color.db_wt_toggle_button_text_normal));
            mButtonMiles.setBackgroundResource(R.drawable.button_wt_toggle_selected);
            mButtonMiles.setTextColor(getResources().getColor(R.color.white));
        } else {
            unit = DBUnitSystem.METRIC;
            mButtonMiles.setBackgroundResource(R.drawable.button_wt_toggle_deselected);
            mButtonMiles.setTextColor(getResources().getColor(R.color.db_wt_toggle_button_text_normal));
            mButtonKm.setBackgroundResource(R.drawable.button_wt_toggle_selected);
            mButtonKm.setTextColor(getResources().getColor(R.color.white));
        }
        // Saving happens on every call, including the one from initialize, so opening the page
        // stores the normalised unit even if no button is tapped.
        getWalkthroughProfileInfo().setUnitSystemStringFromShort(unit);
    }

    void confirmClicked()
    {
        getWalkthroughActivity().goToPage(DBWalkthroughActivity.DBWalkthroughPageName.FUEL_UNIT);
    }
}
