/*
 * Runs the walkthrough's countdown page: it shows the time left on the shared
 * DBWalkthroughBeepTimer singleton's first timer and, once that reaches zero, swaps to a final
 * message and reveals the exception button. onCreateView starts the timer and lays out the
 * countdown state. onResume and onPause register and clear this fragment as the timer's listener,
 * so ticks arrive only while the page is in the foreground. Confirm and exception both open the
 * device list page, with different states. The optional skip button jumps to the VERIFY page.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;
import io.zaltelor.zaltelor.utils.DBConversionUtils;
import io.zaltelor.zaltelor.utils.DBWalkthroughBeepTimer;

/**
 * Receives countdown ticks through the timer listener interface, but only between onResume and
 * onPause.
 */
public class DBWalkthroughDoubleBeepFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
                                             implements DBWalkthroughBeepTimer.DBWalkthroughBeepTimerListener {
    
    static private final String LOG_TAG = DBWalkthroughDoubleBeepFragment.class.getSimpleName();
    
    private Button mConfirmButton;
    private Button mExceptionButton;
    private Button mSkipButton;
    /**
     * Spacer above the buttons whose height is switched in code: 110dp while counting down with
     * the exception button hidden, 85dp once the exception button is shown.
     */
    private View   mViewContentGap;
    private TextView mMessageTextView;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.walkthrough_beep_fragment,
                                         container, false);
        mConfirmButton = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { confirmClicked(); }
            });
        mExceptionButton = (Button) rootView.findViewById(R.id.db_wt_button_exception);
        mExceptionButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { exceptionClicked(); }
            });
        mSkipButton = (Button) rootView.findViewById(R.id.db_wt_button_skip);
        // The skip button is optional in the layout, so it is wired only if the inflated view
        // contains one.
        if (null != mSkipButton) {
            mSkipButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { skipClicked(); }
            });
        }
        mViewContentGap             = rootView.findViewById(R.id.view_content_gap);
        mMessageTextView = (TextView)rootView.findViewById(R.id.db_wt_message);

        // if user comes back to this fragment, modify UI accordingly
        DBWalkthroughBeepTimer.getInstance().startFirstTimer();
        // Reads the time left after starting the timer. If it is still positive, the countdown
        // layout is applied. Otherwise the layout's own defaults stay until onResume calls
        // showExceptionButton.
        int timeLeft = DBWalkthroughBeepTimer.getInstance().getTimeLeftFirstTimer();
        if (timeLeft > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    mViewContentGap.getLayoutParams();
            layoutParams.height = DBConversionUtils.pixelsFromDps(getActivity(), 110);
            mViewContentGap.setLayoutParams(layoutParams);
            mExceptionButton.setVisibility(View.GONE);
            mMessageTextView.setText(String.format(getString(R.string.db_wt_beep_message),
                            DBConversionUtils.timeLeftStrFromSeconds(timeLeft)));

        }
        return rootView;
    }

    public void onResume() {
        super.onResume();
        // Ticks that fired while paused were not delivered, so onResume re-reads the time left to
        // refresh the text, or switches to the final state if time has run out.
        DBWalkthroughBeepTimer.getInstance().setFirstTimerListener(this);
        int timeLeft = DBWalkthroughBeepTimer.getInstance().getTimeLeftFirstTimer();
        if (timeLeft > 0) {
            mMessageTextView.setText(String.format(getString(R.string.db_wt_beep_message),
                            DBConversionUtils.timeLeftStrFromSeconds(timeLeft)));
        } else {
            showExceptionButton();
        }
    }

    public void onPause() {
        // Clears the listener before the fragment pauses, so tick callbacks stop reaching a page
        // that is not in the foreground.
        DBWalkthroughBeepTimer.getInstance().setFirstTimerListener(null);
        super.onPause();
    }

    /**
     * Confirm and exception lead to the same device list page and differ only in the state passed:
     * WT_NORMAL here, WT_EXCEPTION below.
     */
    void    confirmClicked()
    {
        ((DBWalkthroughActivity)getActivity()).showDeviceListPage(DBDeviceListActivity.DeviceListActivityState.WT_NORMAL);
    }
    
    void    exceptionClicked()
    {
        ((DBWalkthroughActivity)getActivity()).showDeviceListPage(DBDeviceListActivity.DeviceListActivityState.WT_EXCEPTION);
    }
    
    void    skipClicked()
    {
        ((DBWalkthroughActivity)getActivity()).goToPage(DBWalkthroughActivity.DBWalkthroughPageName.VERIFY);
    }

    /**
     * Final state of the page: exception button visible, gap reduced to 85dp and the message
     * without a time placeholder. Calling it more than once leaves the same result.
     */
    private void showExceptionButton() {
        mExceptionButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                mViewContentGap.getLayoutParams();
        layoutParams.height = DBConversionUtils.pixelsFromDps(getActivity(), 85);
        mViewContentGap.setLayoutParams(layoutParams);
        mMessageTextView.setText(getString(R.string.db_wt_beep_message_final));
    }

    /**
     * Step index reported to the host activity: the plug-in page is 0, this page is 1, and the
     * later setup pages are 2.
     */
    @Override
    public int stepNum() { return 1; }

    @Override
    public void onTimerTick(int timeLeft) {
        // The UI changes are posted through runOnUiThread, so view updates happen on the main
        // thread whatever thread the timer calls from.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The time left is read from the timer again instead of using the callback
                // argument, so the text and the zero check use the same value.
                int timeLeft = DBWalkthroughBeepTimer.getInstance().getTimeLeftFirstTimer();
                if (null != mMessageTextView) {
                    mMessageTextView.setText(String.format(getString(R.string.db_wt_beep_message),
                            DBConversionUtils.timeLeftStrFromSeconds(timeLeft)));
                }
                if (timeLeft <= 0) {
                    showExceptionButton();
                }
            }
        });
    }
}
