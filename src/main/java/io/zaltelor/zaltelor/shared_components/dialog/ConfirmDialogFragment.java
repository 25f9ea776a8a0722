/*
 * Shows a yes/no confirmation dialog with a header and a description and reports the choice to the
 * fragment that opened it. newInstance packs the header, description and an id into the arguments.
 * onCreate and onCreateDialog copy them into fields, from the saved state after recreation or from
 * the arguments otherwise, and onSaveInstanceState writes the fields back under the same keys.
 * initInstance binds the fields to the inflated layout and wires each button to call the listener
 * and then dismiss. The caller must set a target fragment that implements ConfirmDialogListener
 * before the dialog is created.
 */
package io.zaltelor.zaltelor.shared_components.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

import io.zaltelor.zaltelor.R;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * These three keys serve both the arguments bundle and the saved-state bundle, so values move
     * between them without renaming.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_HEADER = "header";
    private static final String KEY_DESCRIPTION = "description";

    private String ID, HEADER, DESCRIPTION;
    private TextView tvHeader, tvDescription;
    private ButtonFlat btCancel, btConfirm;
    /**
     * Taken from the target fragment in onCreate, not from the host activity.
     */
    ConfirmDialogListener mListener;

    public interface ConfirmDialogListener{
        /**
         * isConfirm is true for the confirm button and false for cancel; tag is the id given to
         * newInstance, which lets one listener tell several dialogs apart.
         */
        void onConfirmClickListener(boolean isConfirm, String tag);
    }

    /**
     * The id is not shown; it only comes back as the tag in the listener call.
     */
    public static ConfirmDialogFragment newInstance(String Header, String Description, String id) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ID, id);
        args.putString(KEY_HEADER, Header);
        args.putString(KEY_DESCRIPTION, Description);
        fragment.setArguments(args);
        return fragment;
    }

    private String getCarId() {
        return getArguments().getString(KEY_ID);
    }

    private String getHeader() {
        return stringCheck(getArguments().getString(KEY_HEADER));
    }

    private String getDescription() {
        return stringCheck(getArguments().getString(KEY_DESCRIPTION));
    }

    /**
     * Maps null to an empty string so the text views never receive null; any other string, empty
     * or not, is returned unchanged.
     */
    private String stringCheck(String str){
        if (str == null){
            str = "";
        }else if (str.isEmpty()){
            str = "";
        }
        return str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the target fragment does not implement the interface, the cast fails and is
            // rethrown with a message naming the required interface.
            mListener = (ConfirmDialogListener) getTargetFragment();
        }catch (ClassCastException e){
            throw new ClassCastException("Calling fragment must implement " + "ConfirmDialogListener interface");
        }

        if (savedInstanceState != null){
            ID = savedInstanceState.getString(KEY_ID);
            HEADER = savedInstanceState.getString(KEY_HEADER);
            DESCRIPTION = savedInstanceState.getString(KEY_DESCRIPTION);
        }else {
            ID = getCarId();
            HEADER = getHeader();
            DESCRIPTION = getDescription();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.confirm_dialog_fragment,null);
        builder.setView(view);

        // Repeats the load done in onCreate so the fields are set before initInstance binds them
        // to the views.
        if (savedInstanceState != null){
            ID = savedInstanceState.getString(KEY_ID);
            HEADER = savedInstanceState.getString(KEY_HEADER);
            DESCRIPTION = savedInstanceState.getString(KEY_DESCRIPTION);
        }else {
            ID = getCarId();
            HEADER = getHeader();
            DESCRIPTION = getDescription();
        }

        initInstance(view);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the fields, not the arguments, keeps the values in use if the dialog is
        // recreated.
        outState.putString(KEY_ID, ID);
        outState.putString(KEY_HEADER, HEADER);
        outState.putString(KEY_DESCRIPTION, DESCRIPTION);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null){
            savedInstanceState.putString(KEY_ID, ID);
            savedInstanceState.putString(KEY_HEADER, HEADER);
            savedInstanceState.putString(KEY_DESCRIPTION, DESCRIPTION);
        }
    }

    private void initInstance(View rootView) {
        tvHeader = (TextView) rootView.findViewById(R.id.tvHeader);
        tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);
        btCancel = (ButtonFlat) rootView.findViewById(R.id.btCancel);
        btConfirm = (ButtonFlat) rootView.findViewById(R.id.btConfirm);

        tvHeader.setText(HEADER);
        tvDescription.setText(DESCRIPTION);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing; the cancel
                // and confirm handlers differ only in the boolean.
                mListener.onConfirmClickListener(false, ID);
                dismiss();
            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onConfirmClickListener(true, ID);
                dismiss();
            }
        });
    }





}
