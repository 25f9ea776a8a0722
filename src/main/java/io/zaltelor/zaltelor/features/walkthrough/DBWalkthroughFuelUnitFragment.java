/*
 * Lets the user choose a fuel-economy unit, with the choices depending on the unit system saved in
 * the walkthrough profile. US offers US or UK gallons, and any other system offers km/L or
 * L/100km. The left and right toggle buttons are mapped through mChoices to unit codes. A tap
 * highlights that button and writes its code to the profile. initialize sets labels and mChoices,
 * then preselects a button from the saved fuel unit. Confirm logs the profile and opens the
 * MILEAGE page.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBUnitFuel;
import io.zaltelor.zaltelor.constant.DBUnitSystem;

public class    DBWalkthroughFuelUnitFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
{
    private Button mButtonChoiceLeft;
    private Button mButtonChoiceRight;
    private Button mButtonConfirm;
    private TextView    mTextViewTitle;
    private TextView    mTextViewMessage;

    /**
     * Index 0 is the left button's unit code and index 1 the right's. It starts as the metric pair
     * and is replaced in initialize.
     */
    private short[] mChoices = choicesMetric();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.walkthrough_fuel_unit_fragment,
                                         container, false);
        mButtonConfirm = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { confirmClicked(); }
        });
        
        mButtonChoiceLeft = (Button) rootView.findViewById(R.id.button_wt_choice_0);
        mButtonChoiceLeft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { choiceLeftClicked(); }
        });
        mButtonChoiceRight = (Button) rootView.findViewById(R.id.button_wt_choice_1);
        mButtonChoiceRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { choiceRightClicked(); }
        });


        mTextViewTitle = (TextView) rootView.findViewById(R.id.db_wt_title);
        mTextViewMessage = (TextView) rootView.findViewById(R.id.db_wt_message);

        initialize();
        return rootView;
    }

    private void    initialize()
    {
        short   unitSystemShort = getWalkthroughProfileInfo().getUnitSystemShort();
        short   fuelUnitShort   = getWalkthroughProfileInfo().getFuelUnitShort();
        if (unitSystemShort == DBUnitSystem.US) {
            mTextViewTitle.setText(getString(R.string.db_wt_fuelunit_mph_title));
            mTextViewMessage.setText(getString(R.string.db_wt_fuelunit_mph_message));
            mButtonChoiceLeft.setText(getString(R.string.db_wt_fuelunit_mph_choice_us));
            mButtonChoiceRight.setText(getString(R.string.db_wt_fuelunit_mph_choice_uk));
            // mChoices must be set before the choice handler runs, because that handler writes
            // mChoices[0] or mChoices[1] to the profile.
            mChoices = choicesUS();
            // Only a saved UK gallon unit selects the right button. Any other value, including an
            // unset one, selects the left button, so a unit is always written to the profile when
            // the view is built.
            if (fuelUnitShort == DBUnitFuel.UKGallon)
                choiceRightClicked();
            else
                choiceLeftClicked();
        }
        else {
            mTextViewTitle.setText(getString(R.string.db_wt_fuelunit_km_title));
            mTextViewMessage.setText(getString(R.string.db_wt_fuelunit_km_message));
            mButtonChoiceLeft.setText(getString(R.string.db_wt_fuelunit_km_choice_kml));
            mButtonChoiceRight.setText(getString(R.string.db_wt_fuelunit_km_choice_l100));
            mChoices = choicesMetric();
            // Only L100KM selects the right button here, and every other saved value falls to km/L
            // on the left.
            if (fuelUnitShort == DBUnitFuel.L100KM)
                choiceRightClicked();
            else
                choiceLeftClicked();
        }
    }

    private short[]   choicesMetric()
    {
        short[] choices = {DBUnitFuel.KML, DBUnitFuel.L100KM};

        return choices;
    }

    private short[]   choicesUS()
    {
        short[] choices = {DBUnitFuel.USGallon, DBUnitFuel.UKGallon};

        return choices;
    }

    void    choiceLeftClicked()
    {
        // Deselects the other button before selecting this one, so the pair behaves as a two-way
        // toggle whose selection always matches the profile value.
        mButtonChoiceRight.setBackgroundResource(R.drawable.button_wt_toggle_deselected);
        mButtonChoiceRight.setTextColor(getResources().getColor(R.color.db_wt_toggle_button_text_normal));
        mButtonChoiceLeft.setBackgroundResource(R.drawable.button_wt_toggle_selected);
        mButtonChoiceLeft.setTextColor(getResources().getColor(R.color.white));
        getWalkthroughProfileInfo().setFuelUnitStringFromShort(mChoices[0]);
    }

    void    choiceRightClicked()
    {
        mButtonChoiceLeft.setBackgroundResource(R.drawable.button_wt_toggle_deselected);
        mButtonChoiceLeft.setTextColor(getResources().getColor(R.color.db_wt_toggle_button_text_normal));
        mButtonChoiceRight.setBackgroundResource(R.drawable.button_wt_toggle_selected);
        mButtonChoiceRight.setTextColor(getResources().getColor(R.color.white));
        getWalkthroughProfileInfo().setFuelUnitStringFromShort(mChoices[1]);
    }

    void    confirmClicked()
    {
        // Logs the profile as it stands after the fuel unit choice, then moves on to the MILEAGE
        // page.
        getWalkthroughProfileInfo().logInfo();
        getWalkthroughActivity().goToPage(DBWalkthroughActivity.DBWalkthroughPageName.MILEAGE);
    }
    
    @Override
    public int stepNum() { return 2; }
}
