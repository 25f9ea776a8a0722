/*
 * Collects the vehicle's engine type and engine capacity and stores both in the walkthrough's
 * shared profile info, then moves on to the SPEED_UNIT page. The engine type is one of four toggle
 * buttons, and the button's visible label is the value saved. Capacity is chosen from a picker
 * dialog. Its result comes back through onDataPickerSelected and is parsed from the chosen label
 * into an int. initialize restores both values from the profile whenever the view is created.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.shared_components.dialog.DBDataPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class    DBWalkthroughEngineFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
{

    Button mButtonTypeGasoline;
    Button mButtonTypeDiesel;
    Button mButtonTypeHybrid;
    Button mButtonTypeLPG;

    Button mButtonEngineCap;
    Button mButtonConfirm;

    /**
     * Holds the four type buttons so engineTypeButtonClicked can reset every one before
     * highlighting the chosen button.
     */
    Button[]    mEngineTypeButtons = new Button[4];

    private static final String TAG_ENGINE_CAPACITY = "EngineCapacity";
    /**
     * Sentinel stored in the profile when no capacity has been chosen, and paired with the
     * placeholder button text.
     */
    private static final int engineCapacityDefault = -1;

    /**
     * Built in onCreateView. The same array is passed to the picker dialog and later indexed by
     * the picker's value, so the two must stay identical.
     */
    private String[] ENGINE_CAPACITY_LIST;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.walkthrough_engine_fragment,
                container, false);


        mButtonTypeGasoline = (Button) rootView.findViewById(R.id.button_wt_gasoline);
        mButtonTypeGasoline.setOnClickListener(new EngineTypeClickListener());
        mButtonTypeDiesel = (Button) rootView.findViewById(R.id.button_wt_diesel);
        mButtonTypeDiesel.setOnClickListener(new EngineTypeClickListener());
        mButtonTypeHybrid = (Button) rootView.findViewById(R.id.button_wt_hybrid);
        mButtonTypeHybrid.setOnClickListener(new EngineTypeClickListener());
        mButtonTypeLPG = (Button) rootView.findViewById(R.id.button_wt_lpg);
        mButtonTypeLPG.setOnClickListener(new EngineTypeClickListener());

        mEngineTypeButtons[0] = mButtonTypeGasoline;
        mEngineTypeButtons[1] = mButtonTypeDiesel;
        mEngineTypeButtons[2] = mButtonTypeHybrid;
        mEngineTypeButtons[3] = mButtonTypeLPG;
        
        //initialize engine capacity array, 700cc-5000cc in 100cc steps
        ENGINE_CAPACITY_LIST = getEngineCapacity(700, 5000, 100, "cc");
        mButtonEngineCap = (Button) rootView.findViewById(R.id.button_wt_engine_capacity);
        mButtonEngineCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only shows the list. The choice is delivered later to
                // onDataPickerSelected with TAG_ENGINE_CAPACITY as its tag.
                DBDataPickerDialogFragment fragment = DBDataPickerDialogFragment.newInstance(
                        ENGINE_CAPACITY_LIST, getResources().getString(R.string.engine_capacity));

                fragment.show(getActivity().getSupportFragmentManager(), TAG_ENGINE_CAPACITY);
            }
        });
        
        mButtonConfirm = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { confirmClicked(); }
        });
        
        // Runs last, because it highlights buttons and sets text on views assigned above.
        initialize();
        return rootView;
    }

    private void initialize()
    {
        // initialize button highlighting
        String typeStr = getWalkthroughProfileInfo().getEngineType();
        // An unset type defaults to the gasoline label. A stored string matching none of the four
        // labels also falls back to the gasoline button below.
        if (TextUtils.isEmpty(typeStr)) {
            typeStr = getString(R.string.db_wt_engine_gasoline_button);
        }
        Button selectedTypeButton = engineTypeButtonFromString(typeStr);
        if (null == selectedTypeButton) {
            selectedTypeButton = mButtonTypeGasoline;
        }
        // Routing through the click handler also writes the type back to the profile, so a
        // defaulted gasoline choice is saved even if the user never taps a button.
        engineTypeButtonClicked(selectedTypeButton);

        int capacity = getWalkthroughProfileInfo().getEngineCap();
        // Any zero or negative stored capacity is normalised to -1, and the button shows the
        // placeholder instead of a number.
        if (capacity <= 0) {
            getWalkthroughProfileInfo().setEngineCap(engineCapacityDefault);
            mButtonEngineCap.setText(getString(R.string.db_wt_engine_capacity_button_placeholder));
        }
        else {
            // Uses the same "N cc" form as the picker entries, so the button text looks alike
            // whether it was restored or picked.
            mButtonEngineCap.setText(capacity + " cc");
        }
    }
    
    private String[] getEngineCapacity(int start, int stop, int step, String unit)
    {
        List<String> value = new ArrayList<>();
        int count = 0;
        // The loop includes stop when (stop - start) is a multiple of step. For 700..5000 by 100
        // that gives 44 entries, "700 cc" through "5000 cc". The step must be positive for the
        // loop to end.
        for(int st = start; st <= stop; st += step) {
            value.add(String.valueOf(st) + " " + unit);
            count += 1;
        }
        String[] stringArray = new String[value.size()];

        return value.toArray(stringArray);
    }

    private String engineTypeStringFromButton(Button btn)
    {
        // The saved type is the button's displayed text, so the stored value depends on the
        // current string resources. engineTypeButtonFromString compares against those same
        // resources to map it back.
        return btn.getText().toString();
    }

    private Button  engineTypeButtonFromString(String str)
    {
        Button  button = null;
        if (str.equals(getString(R.string.db_wt_engine_gasoline_button)))   button = mButtonTypeGasoline;
        else if (str.equals(getString(R.string.db_wt_engine_diesel_button))) button = mButtonTypeDiesel;
        else if (str.equals(getString(R.string.db_wt_engine_hybrid_button))) button = mButtonTypeHybrid;
        else if (str.equals(getString(R.string.db_wt_engine_lpg_button))) button = mButtonTypeLPG;
        return button;
    }

    private void engineTypeButtonClicked(Button btn)
    {
        getWalkthroughProfileInfo().setEngineType(engineTypeStringFromButton(btn));

        // update the UI buttons
        for (Button aButton : mEngineTypeButtons) {
            // Resets all four buttons first, then highlights only the clicked one, so exactly one
            // type appears selected.
            aButton.setBackgroundResource(R.drawable.button_wt_toggle_deselected);
            aButton.setTextColor(getResources().getColor(R.color.db_wt_toggle_button_text_normal));
        }

        btn.setBackgroundResource(R.drawable.button_wt_toggle_selected);
        btn.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onDataPickerSelected(NumberPicker numberPicker, String tag) {
        super.onDataPickerSelected(numberPicker, tag);
        // The base class handles the picker callback too, so only results tagged with this page's
        // capacity tag are used here.
        if (tag.contentEquals(TAG_ENGINE_CAPACITY)) {
            // The picker value is used as an index into ENGINE_CAPACITY_LIST. For example, value 3
            // gives "1000 cc".
            String pickedCapStr = ENGINE_CAPACITY_LIST[numberPicker.getValue()];
            mButtonEngineCap.setText(pickedCapStr);

            // get the integer part of the engine capacity
            String enginCap[] = pickedCapStr.split(" ");
            // Splitting "1000 cc" on the space gives "1000" in slot 0. If slot 0 is empty, "-1" is
            // used, which matches engineCapacityDefault.
            if(enginCap[0] == null || enginCap[0].isEmpty())
                pickedCapStr = "-1";    // there is an error
            else
                pickedCapStr = enginCap[0];

            int intEngineCapacity = Integer.parseInt(pickedCapStr);
            getWalkthroughProfileInfo().setEngineCap(intEngineCapacity);
        }
    }

    /**
     * One listener class serves all four type buttons. It casts the clicked view back to a Button
     * and passes it on.
     */
    class EngineTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            engineTypeButtonClicked((Button) view);
        }
    }

    void    confirmClicked()
    {
        getWalkthroughActivity().goToPage(DBWalkthroughActivity.DBWalkthroughPageName.SPEED_UNIT);
    }

    @Override
    public int stepNum() { return 2; }
}
