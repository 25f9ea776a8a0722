/*
 * Asks for the vehicle's current mileage as a whole number, labelled in miles or km according to
 * the profile's unit system. Confirm parses the text into the profile. It then either creates the
 * profile and starts initialization, or, if the field was left empty, first shows a dialog asking
 * the user to confirm. Tapping the unit label focuses the field and requests the soft keyboard.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBUnitSystem;

public class    DBWalkthroughMileageFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
{
    private Button      mButtonConfirm;
    private EditText    mEditTextMileage;
    private TextView    mTextViewUnit;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.walkthrough_mileage_fragment,
                                         container, false);
        mButtonConfirm = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { confirmClicked(); }
        });
        mEditTextMileage = (EditText) rootView.findViewById(R.id.profile_mileage_edittext);
        mTextViewUnit = (TextView) rootView.findViewById(R.id.profile_mileage_unit_textview);
        mTextViewUnit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { unitTextViewClicked(); }
        });

        initialize();
        return rootView;
    }

    private void    initialize()
    {
        // The unit text starts with a space so it sits apart from the number beside it.
        if (getWalkthroughProfileInfo().getUnitSystemShort() == DBUnitSystem.US)
            mTextViewUnit.setText(" miles");
        else
            mTextViewUnit.setText(" km");
    }
    
    private void    saveMileageToProfile()
    {
        long    mileage = 0;
        // get text
        try {
            // Any text that Long.parseLong rejects stores 0. That covers empty text, a decimal
            // such as "12.5", letters, and values beyond the long range.
            mileage = Long.parseLong(mEditTextMileage.getText().toString());
        }
        catch (Exception   ex) {
            mileage = 0;
        }
        getWalkthroughProfileInfo().setMileage(mileage);
    }
    
    private void showMileageConfirmationDialog()
    {
        // prepare the dialog box
        String  title;
        // The dialog title differs by unit system, and the message and button labels are shared.
        if (getWalkthroughProfileInfo().getUnitSystemShort() == DBUnitSystem.US)
            title = getString(R.string.db_wt_mileage_dialog_title_us);
        else
            title = getString(R.string.db_wt_mileage_dialog_title_metric);
        String  message = getString(R.string.db_wt_mileage_dialog_message);
        String  posBtn = getString(R.string.db_wt_mileage_dialog_button_positive);
        String  negBtn = getString(R.string.db_wt_mileage_dialog_button_negative);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // close the dialog and move on to the initialization sequence
                dialog.dismiss();
                // Positive answer: the mileage (already saved as 0) stands, and the profile is
                // created.
                getWalkthroughActivity().createProfileAndGoToInitialization();
            }
        });

        // Negative answer: closes the dialog and leaves the user on this page to type a mileage.
        builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void unitTextViewClicked() {
        mEditTextMileage.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a user-initiated request after the field has
        // taken focus.
        imm.showSoftInput(mEditTextMileage, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The mileage is saved before the branch. Only a completely empty field triggers the dialog,
     * so text such as "abc" is stored as 0 and goes straight on to profile creation.
     */
    void    confirmClicked()
    {
        // save mileage to profile info
        saveMileageToProfile();

        // if no mileage was entered, ask the user to confirm before
        // moving on to the initialization sequence
        if (mEditTextMileage.getText().length() == 0)
            showMileageConfirmationDialog();
        else
            getWalkthroughActivity().createProfileAndGoToInitialization();
    }
    
    @Override
    public int stepNum() { return 2; }
}
