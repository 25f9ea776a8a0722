/*
 * Shows a dialog with a header and a wheel of string choices and, on confirm, hands the picker to
 * the host activity. newInstance stores the choices and the header in the arguments. onCreate and
 * onCreateDialog load them into fields, from the saved state after recreation or from the
 * arguments otherwise, and onSaveInstanceState writes them back. initInstances maps the strings
 * onto picker positions and wires the confirm button. The host activity must implement
 * DataPickerDialogListener; onAttach checks this.
 */
package io.zaltelor.zaltelor.shared_components.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

import io.zaltelor.zaltelor.R;

public class DBDataPickerDialogFragment extends DialogFragment {
    /**
     * Public, unlike the display-value key.
     */
    public static final String KEY_HEADER = "header";
    private static final String KEY_DISPLAY_VALUE = "DisplayValue";

    private String HEADER;
    private ButtonFlat btConfirm;
    private NumberPicker numberPicker;
    private TextView tvDialogHeader;
    private String[] DISPLAY_VALUE;

    /**
     * Set in onAttach from the host activity.
     */
    DataPickerDialogListener mListener;
    public interface DataPickerDialogListener{
        /**
         * Receives the picker itself, so the listener reads the chosen position with getValue and
         * maps it back to its own array; tag is the tag the fragment was shown with.
         */
        void onDataPickerSelectListener(NumberPicker numberPicker ,String tag);
    }

    public static DBDataPickerDialogFragment newInstance(String[] values, String header) {
        DBDataPickerDialogFragment fragment = new DBDataPickerDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_DISPLAY_VALUE, values);
        args.putString(KEY_HEADER, header);
        fragment.setArguments(args);
        return fragment;
    }

    private String[] getArgsDisplayValue() {

        return getArguments().getStringArray(KEY_DISPLAY_VALUE);
    }

    private String getHeader(){
        return getArguments().getString(KEY_HEADER);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws ClassCastException when the activity does not implement the
            // listener; it is rethrown with a message naming the activity.
            mListener = (DataPickerDialogListener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString()+ " must implement NumberPickerDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            HEADER = savedInstanceState.getString(KEY_HEADER);
            DISPLAY_VALUE = savedInstanceState.getStringArray(KEY_DISPLAY_VALUE);
        }else {
            HEADER = getHeader();
            DISPLAY_VALUE = getArgsDisplayValue();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.data_picker_dialog_fragment,null);
        builder.setView(view);
        // Reloads the fields so they are set before initInstances reads them.
        if (savedInstanceState != null){
            HEADER = savedInstanceState.getString(KEY_HEADER);
            DISPLAY_VALUE = savedInstanceState.getStringArray(KEY_DISPLAY_VALUE);
        }else {
            HEADER = getHeader();
            DISPLAY_VALUE = getArgsDisplayValue();
        }
        initInstances(view);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_HEADER, HEADER);
        outState.putStringArray(KEY_DISPLAY_VALUE, DISPLAY_VALUE);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null){
            HEADER = savedInstanceState.getString(KEY_HEADER);
            DISPLAY_VALUE = savedInstanceState.getStringArray(KEY_DISPLAY_VALUE);
        }
    }

    private void initInstances(View rootView) {
        numberPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker);
        tvDialogHeader = (TextView) rootView.findViewById(R.id.tvDialogHeader);
        btConfirm = (ButtonFlat) rootView.findViewById(R.id.btConfirm);

        numberPicker.setDisplayedValues(DISPLAY_VALUE);
        // Positions run from 0 to length minus 1, one per string; for {"A","B","C"} the range is 0
        // to 2, and position 1 shows "B".
        numberPicker.setMaxValue(DISPLAY_VALUE.length - 1);
        numberPicker.setMinValue(0);
        // Blocks focus on the picker's text field, so the value changes only by scrolling and
        // cannot be typed.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tvDialogHeader.setText(HEADER);

        // Read once here; the click passes this tag so a host that shows several pickers can tell
        // which one answered.
        final String tags = getTag();

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDataPickerSelectListener(numberPicker, tags);
                dismiss();
            }
        });
    }
}
