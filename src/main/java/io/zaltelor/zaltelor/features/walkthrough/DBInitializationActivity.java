/*
 * Drives the device connection screen by mapping the numeric connection status to a screen state
 * and redrawing the views for that state. The status is read from the data manager on each resume
 * and comes from bus events while the activity is in the foreground. A failure event, or a
 * 45-second timeout while disconnected, switches to an error screen that leads to the device list.
 * Reaching the synced range shows a synced screen and, 3 seconds later, a completed screen whose
 * confirm button opens the main page. mInitState is saved across recreation, but the completed and
 * failed screens are drawn without changing it.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.event.DBCommunicationFailed;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reflects the state of the device connection during setup and updates the screen accordingly.
 */
public class DBInitializationActivity extends FragmentActivity {

    private static final String LOG_TAG = DBInitializationActivity.class.getSimpleName();

    private static final String KEY_STATE = "state";

    /**
     * Milliseconds between reaching the synced range and showing the completed screen.
     */
    private static final int DELAY = 3000;

    private static final String FAQ_TAG = "FAQ";

    /**
     * DISCONNECTED has no case of its own in setState and is drawn like CONNECTING. Enums are
     * Serializable, which lets the state go into the saved Bundle.
     */
    enum DBInitState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        SYNCING,
        SYNCED,
        DONE,
        INITIALIZING,
        FAILED
    }

    private Button mConfirmButton;
    private View mDoneGroup;
    private View mFaqInstructionGroup;
    private ImageView mHappyImageView;
    private ImageView mLogoImageView;
    private TextView mMessageTextView;
    private TextView mTitleTextView;

    /**
     * Created while the activity is constructed on the main thread, so the posted done runnable
     * runs on the main thread.
     */
    private Handler mDelayHandler = new Handler();
    /**
     * Non-null only while a timeout is scheduled; startTimeoutTimer checks it so that it never
     * schedules twice.
     */
    private Timer mTimeoutTimer = null;

    /**
     * Starts as CONNECTING, which setStateFromStatus requires before it will show the CONNECTED
     * screen.
     */
    private DBInitState mInitState = DBInitState.CONNECTING;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Override activity life-cycle
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load activity's screen layout
        setContentView(R.layout.initialization_activity);

        // Set up view elements
        mTitleTextView = (TextView) findViewById(R.id.db_init_title);
        mConfirmButton = (Button) findViewById(R.id.db_init_button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClicked();
            }
        });
        mFaqInstructionGroup = findViewById(R.id.db_init_faq_instruction_container);
        mMessageTextView = (TextView) findViewById(R.id.db_init_message_textview);
        mDoneGroup = findViewById(R.id.db_init_message_done_box);
        mLogoImageView = (ImageView) findViewById(R.id.db_init_img);
        mHappyImageView = (ImageView) findViewById(R.id.db_init_happy);

        if (savedInstanceState != null) {
            // Restores the state saved by onSaveInstanceState. The setState call below draws it at
            // once, and onResume then replaces it with the live status.
            mInitState = (DBInitState) savedInstanceState.getSerializable(KEY_STATE);
        }

        setState(mInitState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_STATE, mInitState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the current status before registering, so the screen is correct even if no change
        // event arrives after resume.
        int deviceConnectionState = DBDataManager.getInstance().getZaltelorDeviceConnectionStatus();
        setStateFromStatus(deviceConnectionState);

        // Registered only between onResume and onPause, so no bus events reach the views while the
        // activity is paused.
        DBMainBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        DBMainBus.getInstance().unregister(this);

        // A done switch can be pending only while mInitState is SYNCED. Removing it here keeps the
        // completed screen from being drawn while paused, and after resume a status in the synced
        // range posts it again.
        if (mInitState == DBInitState.SYNCED) {
            mDelayHandler.removeCallbacks(mProcessCompletedRunnable);
        }
        // onResume starts the timeout again if the status is still below 2.
        stopTimeoutTimer();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // View handlers
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void faqInstructionClicked(View v) {
        // Show FAQ list
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                        R.animator.slide_in_left, R.animator.slide_out_right)
                .replace(R.id.db_init_faq_container, new DBFaqListFragment(), FAQ_TAG)
                .addToBackStack(null)
                .commit();
    }

    void confirmClicked() {
        Intent i = new Intent(this, DBMainActivity.class);
        // Clears the existing task so the main page becomes the only activity, then finishes this
        // screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("do_not_show_bluetooth_list", true);
        startActivity(i);
        finish();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Otto event handler
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onZaltelorDeviceConnectionChanged(DBZaltelorDeviceConnectionChanged event) {

        // Otto calls this for each posted connection change while the activity is registered, and
        // the status is mapped the same way as on resume.
        int status = event.getConnectionStatus();
        setStateFromStatus(status);
    }

    @Subscribe
    public void onDeviceConnectionFailed(DBCommunicationFailed event) {
        // Shows the error screen without changing mInitState or stopping the timeout timer.
        setStateFailed();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Timer management
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void startTimeoutTimer() {
        // Allows only one timeout at a time, so repeated disconnected reports do not restart the
        // count: reports at 0 s and at 30 s still fail at 45 s.
        if (mTimeoutTimer == null) {
            mTimeoutTimer = new Timer();
            mTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's background thread, and setStateFailed hands the view
                    // work to the UI thread.
                    setStateFailed();
                }
            }, 45 * 1000);
        }
    }

    private void stopTimeoutTimer() {
        if (mTimeoutTimer != null) {
            // cancel stops the pending task and purge drops it from the queue. Clearing the field
            // lets the next startTimeoutTimer create a new Timer, since a cancelled Timer cannot
            // schedule again.
            mTimeoutTimer.cancel();
            mTimeoutTimer.purge();
            mTimeoutTimer = null;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helpers
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Maps the numeric device connection status (0..6 and above) to a screen state
    private void setStateFromStatus(int status) {

        // Ranges: below 2 disconnected, 2 connecting, 3 initializing, 4 connected, 5 syncing, 6
        // and above synced. Only below 2 starts the timeout; every other range stops it. Below 6
        // a pending switch to DONE is dropped.
        if (status < DBConnectionStatus.RECEIVING_REALTIME_DATA) {
            // Any status below the synced range cancels a queued done switch. For example, a
            // status of 6 followed by a drop to 5 within 3 s leaves the syncing screen instead of
            // the completed one.
            mDelayHandler.removeCallbacks(mProcessCompletedRunnable);
        }
        if (status < DBConnectionStatus.HANDSHAKING) {
            setState(DBInitState.DISCONNECTED);
            startTimeoutTimer();
        }
        if (status >= DBConnectionStatus.HANDSHAKING && status < DBConnectionStatus.RESETTING) {
            setState(DBInitState.CONNECTING);
            stopTimeoutTimer();
        }
        if (status >= DBConnectionStatus.RESETTING && status < DBConnectionStatus.CONNECTED_LOGGED_IN) {
            setState(DBInitState.INITIALIZING);
            stopTimeoutTimer();
        }
        // Applies only when the current state is CONNECTING. From any other state, a status in
        // this range leaves the screen and the timeout as they were, though a queued done switch
        // is still removed above.
        if (status >= DBConnectionStatus.CONNECTED_LOGGED_IN && status < DBConnectionStatus.SYNCING && mInitState == DBInitState.CONNECTING) {
            setState(DBInitState.CONNECTED);
            stopTimeoutTimer();
        }
        if (status >= DBConnectionStatus.SYNCING && status < DBConnectionStatus.RECEIVING_REALTIME_DATA) {
            setState(DBInitState.SYNCING);
            stopTimeoutTimer();
        }
        if (status >= DBConnectionStatus.RECEIVING_REALTIME_DATA) {
            setState(DBInitState.SYNCED);
            stopTimeoutTimer();

            // Each report of 6 or more posts another delayed switch to DONE. onPause and a later
            // report below 6 remove all pending ones.
            mDelayHandler.postDelayed(mProcessCompletedRunnable, DELAY);
        }
    }

    /**
     * Draws the completed screen directly, so mInitState stays SYNCED after the switch.
     */
    private Runnable mProcessCompletedRunnable = new Runnable() {
        @Override
        public void run() {
            setStateDone();
        }
    };

    private void setState(DBInitState initState) {

        // Stored before drawing, so onSaveInstanceState and the CONNECTED check see the new state
        // even though the drawing is posted to the UI thread.
        mInitState = initState;

        switch (mInitState) {
            case CONNECTING:
                setStateConnecting();
                break;
            case CONNECTED:
                setStateConnected();
                break;
            case SYNCING:
                setStateSyncing();
                break;
            case SYNCED:
                setStateSynced();
                break;
            case DONE:
                setStateDone();
                break;
            case INITIALIZING:
                setStateInitializing();
                break;
            case FAILED:
                setStateFailed();
                break;
            // Reached by DISCONNECTED.
            default:
                setStateConnecting();
                break;

        }
    }

    /**
     * Each drawing method sets the same set of views, so the screen depends only on the latest
     * call, and runOnUiThread lets the timer thread call these methods too.
     */
    private void setStateConnecting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTitleTextView.setText(R.string.db_init_title);

                mDoneGroup.setVisibility(View.GONE);

                mMessageTextView.setVisibility(View.VISIBLE);
                mMessageTextView.setText(R.string.db_init_message_connecting);
                mMessageTextView.setOnClickListener(null);

                mFaqInstructionGroup.setVisibility(View.VISIBLE);

                mLogoImageView.setImageResource(R.drawable.img_zaltelor_logo_lg_blue);
                // Logo opacity grows with progress: 0.1 while connecting, 0.4 when connected or
                // initializing, 0.7 while syncing, and 1 when synced or done.
                mLogoImageView.setAlpha(0.1f);

                mHappyImageView.setVisibility(View.INVISIBLE);

                mConfirmButton.setAlpha(0.3f);
                // Faded and not clickable until the completed screen enables it.
                mConfirmButton.setClickable(false);
            }
        });
    }

    private void setStateConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTitleTextView.setText(R.string.db_init_title);

                mDoneGroup.setVisibility(View.GONE);

                mMessageTextView.setVisibility(View.VISIBLE);
                mMessageTextView.setText(R.string.db_init_message_connected);
                mMessageTextView.setOnClickListener(null);

                mFaqInstructionGroup.setVisibility(View.VISIBLE);

                mLogoImageView.setImageResource(R.drawable.img_zaltelor_logo_lg_blue);
                mLogoImageView.setAlpha(0.4f);

                mHappyImageView.setVisibility(View.INVISIBLE);

                mConfirmButton.setAlpha(0.3f);
                mConfirmButton.setClickable(false);

            }
        });
    }

    private void setStateSyncing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTitleTextView.setText(R.string.db_init_title);

                mDoneGroup.setVisibility(View.GONE);

                mMessageTextView.setVisibility(View.VISIBLE);
                mMessageTextView.setText(R.string.db_init_message_syncing);
                mMessageTextView.setOnClickListener(null);

                mFaqInstructionGroup.setVisibility(View.VISIBLE);

                mLogoImageView.setImageResource(R.drawable.img_zaltelor_logo_lg_blue);
                mLogoImageView.setAlpha(0.7f);

                mHappyImageView.setVisibility(View.INVISIBLE);

                mConfirmButton.setAlpha(0.3f);
                mConfirmButton.setClickable(false);
            }
        });
    }

    private void setStateSynced() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTitleTextView.setText(R.string.db_init_title);

                mDoneGroup.setVisibility(View.GONE);

                mMessageTextView.setVisibility(View.VISIBLE);
                mMessageTextView.setText(R.string.db_init_message_synced);
                mMessageTextView.setOnClickListener(null);

                mFaqInstructionGroup.setVisibility(View.VISIBLE);

                mLogoImageView.setImageResource(R.drawable.img_zaltelor_logo_lg_blue);
                mLogoImageView.setAlpha(1f);

                mHappyImageView.setVisibility(View.INVISIBLE);

                mConfirmButton.setAlpha(0.3f);
                mConfirmButton.setClickable(false);
            }
        });
    }

    private void setStateDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTitleTextView.setText(R.string.db_init_title_completed);

                mDoneGroup.setVisibility(View.VISIBLE);

                mMessageTextView.setVisibility(View.GONE);
                mMessageTextView.setOnClickListener(null);

                mFaqInstructionGroup.setVisibility(View.GONE);

                mLogoImageView.setImageResource(R.drawable.img_zaltelor_logo_lg_blue);
                mLogoImageView.setAlpha(1f);

                mHappyImageView.setVisibility(View.VISIBLE);

                mConfirmButton.setAlpha(1f);
                mConfirmButton.setClickable(true);
            }
        });
    }

    private void setStateInitializing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTitleTextView.setText(R.string.db_init_title);

                mDoneGroup.setVisibility(View.GONE);

                mMessageTextView.setVisibility(View.VISIBLE);
                mMessageTextView.setText(R.string.db_init_message_initializing);
                mMessageTextView.setOnClickListener(null);

                mFaqInstructionGroup.setVisibility(View.VISIBLE);

                mLogoImageView.setImageResource(R.drawable.img_zaltelor_logo_lg_blue);
                mLogoImageView.setAlpha(0.4f);

                mHappyImageView.setVisibility(View.INVISIBLE);

                mConfirmButton.setAlpha(0.3f);
                mConfirmButton.setClickable(false);

            }
        });
    }

    private void setStateFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTitleTextView.setText(R.string.db_init_title_error);

                mDoneGroup.setVisibility(View.GONE);

                mMessageTextView.setVisibility(View.VISIBLE);
                // The message is built from an HTML string resource and, on this screen only, can
                // be tapped to open the device list.
                mMessageTextView.setText(Html.fromHtml(getString(R.string.db_init_message_reconnect_html)));
                mMessageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseBluetoothClicked();
                    }
                });

                mFaqInstructionGroup.setVisibility(View.VISIBLE);

                mLogoImageView.setImageResource(R.drawable.img_zaltelor_logo_lg_red);
                mLogoImageView.setAlpha(1f);

                mHappyImageView.setVisibility(View.INVISIBLE);

                mConfirmButton.setAlpha(0.3f);
                mConfirmButton.setClickable(false);
            }
        });
    }

    private void chooseBluetoothClicked() {
        showDeviceListPage();
    }

    private void showDeviceListPage() {
        Intent i = new Intent(this, DBDeviceListActivity.class);
        i.putExtra(getString(R.string.key_db_device_list_activity_state),
                DBDeviceListActivity.DeviceListActivityState.WT_NORMAL);
        // Opens the device list in its normal walkthrough mode with request code 384.
        startActivityForResult(i, 384);
    }

}
