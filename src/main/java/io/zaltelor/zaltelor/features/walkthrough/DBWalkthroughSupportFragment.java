/*
 * Shows a help page after a failed pairing. onCreate restores pairingError from the saved state,
 * and onCreateView picks the title and message from it once. The confirm button asks the
 * walkthrough activity to show the device list page in its normal state. A later change to
 * pairingError does not alter a view that is already built.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBWTPairingError;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;

/**
 * Help page shown when pairing fails. The text follows pairingError (DBWTPairingError), and
 * confirm opens the device list again.
 */
public class DBWalkthroughSupportFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
{
    /**
     * The Bundle key under which pairingError is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_PAIRING_ERROR = "pairingError";

    /**
     * Set by the caller right after goToPage, before the asynchronous commit builds the view. It
     * is not in the arguments, so it is kept in the saved state.
     */
    public int pairingError = DBWTPairingError.DEVICE_NOT_FOUND;

    private Button mConfirmButton;
    private TextView mTitleTextView;
    private TextView mMessageTextView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Passing the current value as the default keeps it when the key is absent from the
            // bundle.
            pairingError = savedInstanceState.getInt(KEY_PAIRING_ERROR, pairingError);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.walkthrough_support_fragment, container, false);

        mTitleTextView = (TextView) rootView.findViewById(R.id.db_wt_title);
        mMessageTextView = (TextView) rootView.findViewById(R.id.db_wt_message);
        mConfirmButton = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                confirmClicked();
            }
        });

        // Only LIGHT_KEEP_BLINKING gets its own text. DEVICE_NOT_FOUND and any other code show the
        // device-not-found text.
        if (pairingError == DBWTPairingError.LIGHT_KEEP_BLINKING) {
            mTitleTextView.setText(R.string.db_wt_support_title_light_keep_blinking);
            mMessageTextView.setText(R.string.db_wt_support_message_light_keep_blinking);
        } else {
            mTitleTextView.setText(R.string.db_wt_support_title_device_not_found);
            mMessageTextView.setText(R.string.db_wt_support_message_device_not_found);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Written before super so the value is in the bundle that onCreate gets after the fragment
        // is re-created.
        outState.putInt(KEY_PAIRING_ERROR, pairingError);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int stepNum()
    {
        return 1;
    }

    void confirmClicked()
    {
        getWalkthroughActivity().showDeviceListPage(DBDeviceListActivity.DeviceListActivityState.WT_NORMAL);
    }
}
