/*
 * Shows the second double-beep instruction page, step 1 on the indicator, while a countdown from
 * the shared DBWalkthroughBeepTimer runs. While time remains, the page shows how long is left and
 * hides the exception button; once the countdown reaches zero it shows the button and a final
 * message. Confirm goes to the verify page, and the exception button opens the support page with
 * LIGHT_KEEP_BLINKING as the pairing error. The fragment is the timer's listener only between
 * onResume and onPause.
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
import io.zaltelor.zaltelor.constant.DBWTPairingError;
import io.zaltelor.zaltelor.features.walkthrough.DBWalkthroughActivity.DBWalkthroughPageName;
import io.zaltelor.zaltelor.features.walkthrough.DBWalkthroughActivity.DBWalkthroughStepFragment;
import io.zaltelor.zaltelor.utils.DBConversionUtils;
import io.zaltelor.zaltelor.utils.DBWalkthroughBeepTimer;

public class DBWalkthroughDoubleBeepAgainFragment extends DBWalkthroughStepFragment
        implements DBWalkthroughBeepTimer.DBWalkthroughBeepTimerListener {

    private Button mConfirmButton;
    private Button mExceptionButton;

    private View mViewContentGap;
    private TextView mMessageTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.walkthrough_beepagain_fragment, container, false);

        mConfirmButton = (Button)rootView.findViewById(R.id.db_wt_button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClicked();
            }
        });

        mExceptionButton = (Button)rootView.findViewById(R.id.db_wt_button_exception);
        mExceptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exceptionClicked();
            }
        });

        mViewContentGap = rootView.findViewById(R.id.view_content_gap);
        mMessageTextView = (TextView) rootView.findViewById(R.id.db_wt_message);

        // The countdown is started when the view is built and read immediately to choose the
        // initial layout.
        DBWalkthroughBeepTimer.getInstance().startSecondTimer();

        int timeLeft = DBWalkthroughBeepTimer.getInstance().getTimeLeftSecondTimer();
        // With time left, the gap is set to 110dp and the exception button is hidden;
        // showExceptionButton later sets the gap to 85dp when the button appears.
        if (timeLeft > 0) {
            RelativeLayout.LayoutParams gapParams =
                    (RelativeLayout.LayoutParams)mViewContentGap.getLayoutParams();
            gapParams.height = DBConversionUtils.pixelsFromDps(getActivity(), 110);
            mViewContentGap.setLayoutParams(gapParams);

            mExceptionButton.setVisibility(View.GONE);
            // onResume runs after view creation and replaces this db_wt_beep_message text with
            // db_wt_beepagain_message.
            mMessageTextView.setText(String.format(getString(R.string.db_wt_beep_message),
                    DBConversionUtils.timeLeftStrFromSeconds(timeLeft)));
        }

        return rootView;
    }

    @Override
    public int stepNum() {
        return 1;
    }

    // Timer

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so ticks never update a paused page; onPause removes the
        // listener.
        DBWalkthroughBeepTimer.getInstance().setSecondTimerListener(this);

        int timeLeft = DBWalkthroughBeepTimer.getInstance().getTimeLeftSecondTimer();
        // Catches up after a pause: it either refreshes the remaining time or, if the countdown
        // ended while the page was away, switches to the exception state.
        if (timeLeft > 0) {
            mMessageTextView.setText(
                    String.format(this.getString(R.string.db_wt_beepagain_message),
                            DBConversionUtils.timeLeftStrFromSeconds(timeLeft))
            );
        } else {
            showExceptionButton();
        }
    }

    @Override
    public void onPause() {
        DBWalkthroughBeepTimer.getInstance().setSecondTimerListener(null);
        super.onPause();
    }

    /**
     * The update is posted with runOnUiThread so views are touched only on the UI thread. Inside
     * the runnable the time is read again from the timer rather than taken from the parameter, so
     * the text shows the value at the moment it runs.
     */
    @Override //DBWalkthroughBeepTimerListener delegate method
    public void onTimerTick(int timeLeft) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int timeLeft = DBWalkthroughBeepTimer.getInstance().getTimeLeftSecondTimer();
                if (mMessageTextView != null) {
                    mMessageTextView.setText(
                            String.format(getString(R.string.db_wt_beepagain_message),
                                    DBConversionUtils.timeLeftStrFromSeconds(timeLeft))
                    );
                }

                // At zero or below, for example a final tick reading 0, the page switches to the
                // exception state.
                if (timeLeft <= 0) {
                    showExceptionButton();
                }
            }
        });
    }

    // Actions

    void confirmClicked() {
        DBWalkthroughActivity walkthroughActivity = (DBWalkthroughActivity) getActivity();
        walkthroughActivity.goToPage(DBWalkthroughPageName.VERIFY);
    }

    /**
     * The support fragment returned by goToPage has not yet been added, so pairingError is set
     * before the asynchronous commit runs.
     */
    void exceptionClicked() {
        DBWalkthroughActivity walkthroughActivity = (DBWalkthroughActivity) getActivity();
        DBWalkthroughSupportFragment supportFragment =
                (DBWalkthroughSupportFragment) walkthroughActivity.goToPage(DBWalkthroughPageName.SUPPORT);
        supportFragment.pairingError = DBWTPairingError.LIGHT_KEEP_BLINKING;
    }

    /**
     * Final state: the exception button is visible, the gap shrinks to 85dp, and the countdown
     * text is replaced by a fixed message. Calling this from both onResume and a tick gives the
     * same result.
     */
    private void showExceptionButton() {
        mExceptionButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams gapParams = (RelativeLayout.LayoutParams)mViewContentGap.getLayoutParams();
        gapParams.height = DBConversionUtils.pixelsFromDps(getActivity(), 85);
        mViewContentGap.setLayoutParams(gapParams);
        mMessageTextView.setText(getString(R.string.db_wt_beepagain_message_final));
    }
}
