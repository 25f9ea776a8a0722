package io.zaltelor.zaltelor.features.car_status;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.constant.DBErrorGroup;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.event.DBBatteryVoltageUpdated;
import io.zaltelor.zaltelor.event.DBCarProfileChanged;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBHiddenDTCsUpdated;
import io.zaltelor.zaltelor.event.DBRefreshUIRequest;
import io.zaltelor.zaltelor.event.DBTemperatureUpdated;
import io.zaltelor.zaltelor.features.car_status_details.DBCarStatusDetailsActivity;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.DBCarStatusManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.orm.Alarm;
import io.zaltelor.zaltelor.orm.CarDTCs;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.utils.DBConversionUtils;
import io.zaltelor.zaltelor.utils.DebugUtil;
import io.zaltelor.zaltelor.views.DottedLinkerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the overall status of the selected car: DTC groups, temperature and battery alarms,
 * last-check age and connectivity. All state is rebuilt from DBDataManager on resume and on bus
 * events. In the DEV build variant, connection, readout support, hidden DTCs and last-check time
 * come from the debug fields instead.
 */
public class DBV2CarStatusFragment extends Fragment {

    private static final String LOG_TAG = DBV2CarStatusFragment.class.getSimpleName();

    public static final String ALERT_LIST = "alert_list";
    public static final String PAGE = "page";

    public static final String RED = "red";
    public static final String YELLOW = "yellow";
    public static final String BLUE = "blue";

    public static final int REQUEST_ENGINE_CHECK = 401;

    /**
     * ERROR_LEVEL_1 and ERROR_LEVEL_2 pick the same images in every setter below.
     */
    private enum SeverityLevel {
        NORMAL,
        ERROR_LEVEL_1,
        ERROR_LEVEL_2,
        NOT_SUPPORTED
    }

    private View mRootView;

    // Buttons
    private View mCheckEngineButtonsGroup;
    private View mCheckEngineUpdatedButtonFrame;
    private Button mCheckEngineUpdatedButton;
    private View mCheckEngineOutdatedButtonFrame;
    private Button mCheckEngineOutdatedButton;
    private View mCheckEngineProblemButtonFrame;
    private Button mCheckEngineProblemButton;
    private View mSupportButtonFrame;
    private Button mSupportButton;

    // Car Images
    private TextView mStartCarTextView;
    private ImageView mCarImageView;
    private ImageView mPowertrainImageView;
    private ImageView mControlImageView;
    private ImageView mElectronicImageView;
    private ImageView mEmissionImageView;

    private ImageView mPowertrainIcon;
    private ImageView mControlIcon;
    private ImageView mTempIcon;
    private ImageView mElectronicIcon;
    private ImageView mEmissionIcon;
    private ImageView mBatteryIcon;
    private DottedLinkerView mPowertrainLinker;
    private DottedLinkerView mControlLinker;
    private DottedLinkerView mElectronicLinker;
    private DottedLinkerView mEmissionLinker;
    private TextView mTempTextView;
    private TextView mTempUnitTextView;
    private TextView mVoltTextView;
    private View mLastCheckedGroup;
    private ImageView mLastCheckedIndicator;
    private TextView mLastCheckedTimeTextView;
    private View mNotSupportedGroup;

    private View mFatalPopup;

    // Observers & Extra Data
    private View[] mCheckEngineClickableViews = new View[6];
    /**
     * mLinkers and mPulseAnims are parallel arrays: index 0 powertrain, 1 control, 2 electronic, 3
     * emission. A null slot in mPulseAnims means no animation is running on that linker.
     */
    private DottedLinkerView[] mLinkers = new DottedLinkerView[4];
    private ObjectAnimator[] mPulseAnims = new ObjectAnimator[4];
    private boolean hasFatalIssue = false;
    private Timer mLastCheckedTimer;
    private Timer mButtonSwitchTimer;
    /**
     * Selects which of the two button texts the next tick shows, 0 or 1.
     */
    private int mButtonSwitch = 0;
    /**
     * Set by loadOverallCarStatus and used as the group the fatal popup opens.
     */
    private int mFatalDTCGroup = 10; // 10 = n/a.
    private String[] alert_list;

    // Debug Groups
    private View mDebugGroup;
    private Button mDebugButtonReadOk;
    private Button mDebugButtonReadError;
    private Button mDebugButtonDtcOk;
    private Button mDebugButtonDtcError;
    private Button mDebugButtonConnectivityOk;
    private Button mDebugButtonConnectivityError;
    private Button mDebugButtonLastcheckOk;
    private Button mDebugButtonLastcheckError;


    // Fragment-level Debug Settings
    /**
     * Whether the last check time debug button should force an update to the
     * last check time.
     */
    private boolean mForceUpdateLastcheckOnLastcheckDebugClicked = true;

    /**
     * The offset to use for the "outdated" check-engine button state , in milliseconds.
     * It is 2 days (>= 48 hours).
     */
    private final long mDebugOutdateOffset = 2 * 24 * 60 * 60 * 1000;

    /**
     * Read in place of live data by the connection, readout, hidden-DTC and last-check helpers
     * when DebugUtil.isDev() is true. The debug buttons change them.
     */
    private boolean mDummyCanRead = true;
    private boolean mDummyHasDTCs = false;
    private boolean mDummyIsConnected = true;
    private Date mDummyLastCheckDate = new Date();


    public DBV2CarStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment DBV2CarStatusFragment.
     */
    public static DBV2CarStatusFragment newInstance() {
        DBV2CarStatusFragment fragment = new DBV2CarStatusFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.car_status_v2_fragment,
                              container,
                              false);

        // Group of check engine buttons.
        mCheckEngineButtonsGroup = mRootView.findViewById(R.id.db_status_check_buttons_group);

        // Up-to-date check engine button.
        mCheckEngineUpdatedButtonFrame = mRootView.findViewById(R.id.db_status_button_check_frame_updated);
        mCheckEngineUpdatedButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEngineClicked();
            }
        });
        mCheckEngineUpdatedButton = (Button) mRootView.findViewById(R.id.db_status_button_check_updated);
        mCheckEngineUpdatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEngineClicked();
            }
        });

        // Outdated check engine button.
        mCheckEngineOutdatedButtonFrame = mRootView.findViewById(R.id.db_status_button_check_frame_outdated);
        mCheckEngineOutdatedButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEngineClicked();
            }
        });
        mCheckEngineOutdatedButton = (Button) mRootView.findViewById(R.id.db_status_button_check_outdated);
        mCheckEngineOutdatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEngineClicked();
            }
        });

        // Problem check engine button (for unread/hidden dtc's).
        mCheckEngineProblemButtonFrame = mRootView.findViewById(R.id.db_status_button_check_frame_problem);
        mCheckEngineProblemButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEngineClicked();
            }
        });
        mCheckEngineProblemButton = (Button) mRootView.findViewById(R.id.db_status_button_check_problem);
        mCheckEngineProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEngineClicked();
            }
        });

        // Button and frame both call checkEngineClicked, so all six are dimmed and disabled
        // together by updateConnectivityState.
        mCheckEngineClickableViews[0] = mCheckEngineUpdatedButton;
        mCheckEngineClickableViews[1] = mCheckEngineUpdatedButtonFrame;
        mCheckEngineClickableViews[2] = mCheckEngineOutdatedButton;
        mCheckEngineClickableViews[3] = mCheckEngineOutdatedButtonFrame;
        mCheckEngineClickableViews[4] = mCheckEngineProblemButton;
        mCheckEngineClickableViews[5] = mCheckEngineProblemButtonFrame;

        mSupportButtonFrame = mRootView.findViewById(R.id.db_status_button_support_frame);
        mSupportButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportClicked();
            }
        });
        mSupportButton = (Button) mRootView.findViewById(R.id.db_status_button_support);
        mSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportClicked();
            }
        });

        // Car images.
        mStartCarTextView = (TextView) mRootView.findViewById(R.id.db_status_startcar_textview);
        mCarImageView = (ImageView) mRootView.findViewById(R.id.db_status_car_imageview);
        mPowertrainImageView = (ImageView) mRootView.findViewById(R.id.db_status_powertrain_imageview);
        mControlImageView = (ImageView) mRootView.findViewById(R.id.db_status_control_imageview);
        mElectronicImageView = (ImageView) mRootView.findViewById(R.id.db_status_electronic_imageview);
        mEmissionImageView = (ImageView) mRootView.findViewById(R.id.db_status_emission_imageview);

        // Hot images.
        mPowertrainIcon = (ImageView) mRootView.findViewById(R.id.db_status_icon_powertrain);
        mControlIcon = (ImageView) mRootView.findViewById(R.id.db_status_icon_control);
        mTempIcon = (ImageView) mRootView.findViewById(R.id.db_status_icon_temp);
        mElectronicIcon = (ImageView) mRootView.findViewById(R.id.db_status_icon_electronic);
        mEmissionIcon = (ImageView) mRootView.findViewById(R.id.db_status_icon_emission);
        mBatteryIcon = (ImageView) mRootView.findViewById(R.id.db_status_icon_battery);

        // Each icon goes to its issue page.
        mPowertrainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCarStatusDetailActivity(0);
            }
        });

        mControlIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCarStatusDetailActivity(1);
            }
        });

        mTempIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCarStatusDetailActivity(0);
            }
        });

        mElectronicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCarStatusDetailActivity(2);
            }
        });

        mEmissionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCarStatusDetailActivity(3);
            }
        });

        mBatteryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCarStatusDetailActivity(2);
            }
        });

        // Linkers.
        mPowertrainLinker = (DottedLinkerView) mRootView.findViewById(R.id.db_status_linker_powertrain);
        mControlLinker = (DottedLinkerView) mRootView.findViewById(R.id.db_status_linker_control);
        mElectronicLinker = (DottedLinkerView) mRootView.findViewById(R.id.db_status_linker_electronic);
        mEmissionLinker = (DottedLinkerView) mRootView.findViewById(R.id.db_status_linker_emission);

        mLinkers[0] = mPowertrainLinker;
        mLinkers[1] = mControlLinker;
        mLinkers[2] = mElectronicLinker;
        mLinkers[3] = mEmissionLinker;

        // Temperature.
        mTempTextView = (TextView) mRootView.findViewById(R.id.db_status_temp_value_textview);
        mTempUnitTextView = (TextView) mRootView.findViewById(R.id.db_status_temp_unit_textview);

        // Voltage.
        mVoltTextView = (TextView) mRootView.findViewById(R.id.db_status_voltage_value_textview);

        // Last-checked text.
        mLastCheckedGroup = mRootView.findViewById(R.id.db_status_lastchecked_group);
        mLastCheckedIndicator = (ImageView) mRootView.findViewById(R.id.db_status_lastchecked_indicator);
        mLastCheckedTimeTextView = (TextView) mRootView.findViewById(R.id.db_status_lastchecked_time_textview);

        // "Not supported" message.
        mNotSupportedGroup = mRootView.findViewById(R.id.db_status_notsupported_group);

        mFatalPopup = mRootView.findViewById(R.id.db_status_fatal_popup);
        mFatalPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fatalPopupClicked();
            }
        });

        // Debug buttons, shown in DEV build variant only.
        mDebugGroup = mRootView.findViewById(R.id.debug_area);
        mDebugButtonReadOk = (Button) mRootView.findViewById(R.id.debug_read_ok);
        mDebugButtonReadError = (Button) mRootView.findViewById(R.id.debug_read_error);
        mDebugButtonDtcOk = (Button) mRootView.findViewById(R.id.debug_dtc_ok);
        mDebugButtonDtcError = (Button) mRootView.findViewById(R.id.debug_dtc_error);
        mDebugButtonConnectivityOk = (Button) mRootView.findViewById(R.id.debug_connection_ok);
        mDebugButtonConnectivityError = (Button) mRootView.findViewById(R.id.debug_connection_error);
        mDebugButtonLastcheckOk = (Button) mRootView.findViewById(R.id.debug_lastcheck_ok);
        mDebugButtonLastcheckError = (Button) mRootView.findViewById(R.id.debug_lastcheck_error);

        mDebugButtonReadOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDummyCanRead = true;
                reloadPageData();
            }
        });
        mDebugButtonReadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDummyCanRead = false;
                reloadPageData();
            }
        });

        mDebugButtonDtcOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDummyHasDTCs = false;
                // Posted through the bus rather than applied directly, so it follows the same path
                // as a real event. It arrives only while the fragment is registered.
                DBHiddenDTCsUpdated message = new DBHiddenDTCsUpdated();
                message.setHasHiddenDTCs(mDummyHasDTCs);
                DBMainBus.getInstance().post(message);
            }
        });
        mDebugButtonDtcError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDummyHasDTCs = true;
                DBHiddenDTCsUpdated message = new DBHiddenDTCsUpdated();
                message.setHasHiddenDTCs(mDummyHasDTCs);
                DBMainBus.getInstance().post(message);
            }
        });

        mDebugButtonConnectivityOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDummyIsConnected = true;
                DBZaltelorDeviceConnectionChanged message = new DBZaltelorDeviceConnectionChanged(DBConnectionStatus.RECEIVING_REALTIME_DATA);
                DBMainBus.getInstance().post(message);
            }
        });
        mDebugButtonConnectivityError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDummyIsConnected = false;
                DBZaltelorDeviceConnectionChanged message = new DBZaltelorDeviceConnectionChanged(DBConnectionStatus.DISCONNECTED);
                DBMainBus.getInstance().post(message);
            }
        });

        mDebugButtonLastcheckOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDummyLastCheckDate = new Date();
                // Without the forced update, the new date shows only on the next 30-second tick.
                if (mForceUpdateLastcheckOnLastcheckDebugClicked) {
                    updateLastCheckedAndHiddenDTCsState(hasHiddenDTCs());
                }
            }
        });
        mDebugButtonLastcheckError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 * 24 * 60 * 60 * 1000 = 172 800 000 ms, computed in int but within range. Two
                // days back gives days = 2, so the outdated state shows.
                mDummyLastCheckDate = new Date(System.currentTimeMillis() - mDebugOutdateOffset);
                if (mForceUpdateLastcheckOnLastcheckDebugClicked) {
                    updateLastCheckedAndHiddenDTCsState(hasHiddenDTCs());
                }
            }
        });

        // Show debug buttons only in DEV build variant.
        if (DebugUtil.isDev()) {
            mDebugGroup.setVisibility(View.VISIBLE);
        } else {
            mDebugGroup.setVisibility(View.GONE);
        }
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume. Timers and animators are stopped here because
        // their tasks touch views and would otherwise keep running while the fragment is not
        // visible.
        DBMainBus.getInstance().unregister(this);
        stopButtonSwitchTimer();
        stopLastCheckedTimer();
        stopPulseAnimForAllLinkers();
    }

    @Override
    public void onResume() {
        super.onResume();
        startLastCheckedTimer();
        loadOverallCarStatus();
        // The timer started above also runs this at delay 0 from its own thread. Both calls post
        // to the UI thread and produce the same state.
        updateLastCheckedAndHiddenDTCsState(hasHiddenDTCs());
        if (mRootView != null) {
            // Posted so onFirstDrawn runs after the view has been laid out, not during onResume.
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    onFirstDrawn();
                }
            });
        }
        // Registered last and unregistered in onPause, so bus events posted while paused are lost.
        // The loads above catch up on resume.
        DBMainBus.getInstance().register(this);
        // The host activity must be a DBMainActivity or this cast throws ClassCastException.
        // alert_list is read below, so loadOverallCarStatus above must keep running first or the
        // loop meets a null array.
        if (((DBMainActivity) getActivity()).shouldStartStatusDetailsActivity()) {
            ((DBMainActivity) getActivity()).disableShouldStartStatusDetailsActivity();
            int firstColoredBubblePosition = 0;
            // The first red entry's position is used, otherwise the first yellow one, otherwise 0.
            // The index is into alert_list, whose order is control, powertrain, electronic,
            // emission, then a fixed blue slot, so it is converted to its group number.
            for (int i = 0; i < alert_list.length; ++i) {
                if (alert_list[i].equals("red")) {
                    firstColoredBubblePosition = i;
                    break;
                }
            }
            for (int i = 0; i < alert_list.length; ++i) {
                if (alert_list[i].equals("yellow") && !alert_list[firstColoredBubblePosition].equals("red")) {
                    firstColoredBubblePosition = i;
                    break;
                }
            }
            goToCarStatusDetailActivity(DBCarStatusManager.getInstance().convertPositionToErrorGroupId(firstColoredBubblePosition));
        }
    }

    protected void onFirstDrawn() {
        updateConnectivityState();
    }


    /**
     * Starts the timer that updates the "last checked" field (and updates it once immediately).
     */
    private void startLastCheckedTimer() {
        if (mLastCheckedTimer == null) {
            mLastCheckedTimer = new Timer();
            // java.util.Timer runs the task on its own thread; updateLastCheckedAndHiddenDTCsState
            // moves to the UI thread itself. The first run is immediate, then one every 30 000 ms.
            // The null check keeps repeated resumes from stacking a second timer.
            mLastCheckedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateLastCheckedAndHiddenDTCsState(hasHiddenDTCs());
                }
            }, 0, 30000);   // Update every 30 seconds.

        }
    }

    /**
     * Stops the last checked timer.
     */
    private void stopLastCheckedTimer() {
        if (mLastCheckedTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startLastCheckedTimer builds a fresh one.
            mLastCheckedTimer.cancel();
            mLastCheckedTimer.purge();
            mLastCheckedTimer = null;
        }
    }

    /** Starts the timer that switches the text displayed in the check engine button(s).*/
    private void startButtonSwitchTimer() {
        if (mButtonSwitchTimer == null) {
            mButtonSwitchTimer = new Timer();
            // Same threading as the last-checked timer. Each tick flips the button text, so a full
            // cycle through both texts takes 6 seconds.
            mButtonSwitchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    buttonSwitchTick();
                }
            }, 0, 3000);    // Every 3 seconds.
        }
    }

    /** Stops the timer that switches the text displayed in the check engine button(s). */
    private void stopButtonSwitchTimer() {
        if (mButtonSwitchTimer != null) {
            mButtonSwitchTimer.cancel();
            mButtonSwitchTimer.purge();
            mButtonSwitchTimer = null;
        }
    }

    /**
     * A single "tick" of the button switch cycle. Runs on UI thread.
     */
    private void buttonSwitchTick() {
        // The tick arrives on the timer thread, and the activity may already be gone. isAdded
        // guards the runnable, which runs later on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // Both the outdated and the problem button are updated on every tick,
                        // whichever one is visible.
                        if (mButtonSwitch == 0) {
                            mCheckEngineOutdatedButton.setText(getString(R.string.db_status_button_check_outdated_0));
                            mCheckEngineOutdatedButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_lightning, 0, 0, 0);
                            mCheckEngineProblemButton.setText(getString(R.string.db_status_button_check_problem_0));
                            mCheckEngineProblemButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_lightning, 0, 0, 0);
                        } else {
                            mCheckEngineOutdatedButton.setText(getString(R.string.db_status_button_check_outdated_1));
                            mCheckEngineOutdatedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            mCheckEngineProblemButton.setText(Html.fromHtml(getString(R.string.db_status_button_check_problem_1_html)));
                            mCheckEngineProblemButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        // Alternates 0, 1, 0, ... The value survives a stop and restart, so the
                        // cycle resumes where it left off.
                        mButtonSwitch = (mButtonSwitch + 1) % 2;
                    }
                }
            });
        }
    }

    /**
     * Takes the user to the Check Engine wizard page.
     */
    private void checkEngineClicked() {
        goToCarCheckPage();
    }

    /**
     * Same behavior as {@code checkEngineClicked()}, but handles the support button.
     */
    private void supportClicked() {
        goToCarCheckPage();
    }

    public void goToCarCheckPage() {
        ((DBMainActivity) getActivity()).showEngineCheckPage();
    }

    private void fatalPopupClicked() {
        goToCarStatusDetailActivity(mFatalDTCGroup);

    }

    /**
     * Whenever some event occurs, call this method to reload the entire page data.
     */
    public void reloadPageData() {
        // Called from bus handlers and debug buttons. runOnUiThread runs at once on the UI thread
        // and queues otherwise. getActivity() must be non-null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadOverallCarStatus();
                updateLastCheckedAndHiddenDTCsState(hasHiddenDTCs());
                updateConnectivityState();
            }
        });
    }

    /**
     * Loads the overall car status (all DB related alarm data).
     */
    private void loadOverallCarStatus() {
        DBDataManager dataManager = DBDataManager.getInstance();

        // Update UI.
        setPowertrainIconBySeverity(SeverityLevel.NORMAL);
        // Everything is reset to the normal look first. The code below only ever raises a part to
        // an error state, so without this reset a part that was red for an earlier load or another
        // car profile would stay red.
        setControlIconBySeverity(SeverityLevel.NORMAL);
        setElectronicIconBySeverity(SeverityLevel.NORMAL);
        setEmissionIconBySeverity(SeverityLevel.NORMAL);
        setTemperatureIconBySeverity(SeverityLevel.NORMAL);
        setBatteryIconBySeverity(SeverityLevel.NORMAL);
        setNormalColorForLinker(mPowertrainLinker);
        setNormalColorForLinker(mControlLinker);
        setNormalColorForLinker(mElectronicLinker);
        setNormalColorForLinker(mEmissionLinker);
        setPowertrainImageViewBySeverity(SeverityLevel.NORMAL);
        setControlImageViewBySeverity(SeverityLevel.NORMAL);
        setElectronicImageViewBySeverity(SeverityLevel.NORMAL);
        setEmissionImageViewBySeverity(SeverityLevel.NORMAL);
        mFatalPopup.setVisibility(View.GONE);
        hasFatalIssue = false;

        // Populate new data.
        CarProfile profile = dataManager.getSelectedCarProfile();
        double voltageValue = dataManager.getLatestAlarmBatteryVoltageOfCarID(profile.getId());
        // A voltage of exactly 0 is treated as no reading and shown as "--.-". Otherwise one
        // decimal is kept, e.g. 12.46 becomes "12.5". String.format uses the default locale, so
        // the separator may be a comma.
        if (voltageValue == 0) {
            mVoltTextView.setText("--.-");
        } else {
            mVoltTextView.setText(String.format("%.1f", voltageValue));
        }

        int errorPowertrainLv1Count = 0;
        int errorControlLv1Count = 0;
        int errorElectronicLv1Count = 0;
        int errorEmissionLv1Count = 0;

        int errorPowertrainLv2Count = 0;
        int errorControlLv2Count = 0;
        int errorElectronicLv2Count = 0;
        int errorEmissionLv2Count = 0;

        int totalDTCsLV1 = 0;
        int totalDTCsLV2 = 0;

        List<Alarm> emissionAlarmList = dataManager.getAlarmWithoutEliminateByErrorgroup(DBErrorGroup.EMISSION);
        List<Alarm> temperatureAlarmlist = dataManager.getAlarmWithoutEliminateByErrorgroup(DBErrorGroup.POWERTRAIN);
        List<Alarm> batteryAlarmList = dataManager.getAlarmWithoutEliminateByErrorgroup(DBErrorGroup.ELECTRONIC);

        ArrayList<CarDTCs> allCarDTCs = new ArrayList<>();
        ArrayList<Alarm> alarmList = new ArrayList<>();
        alarmList.addAll(temperatureAlarmlist);
        alarmList.addAll(batteryAlarmList);
        alarmList.addAll(emissionAlarmList);

        int alarmEmissionNum = emissionAlarmList.size();
        int alarmTemperatureNum = temperatureAlarmlist.size();
        int alarmBatteryNum = batteryAlarmList.size();

        // Alarms are folded into the level totals even when DTC readout is unsupported: emission
        // and battery alarms count as level 1, temperature alarms as level 2. One temperature
        // alarm is therefore enough to set hasFatalIssue and show the fatal popup below.
        totalDTCsLV1 += alarmEmissionNum + alarmBatteryNum;
        totalDTCsLV2 += alarmTemperatureNum;

        if (isDTCsReadoutSupported()) {
            mCheckEngineButtonsGroup.setVisibility(View.VISIBLE);
            mLastCheckedGroup.setVisibility(View.VISIBLE);
            mSupportButtonFrame.setVisibility(View.GONE);
            mNotSupportedGroup.setVisibility(View.GONE);
            // Posted to the view's queue, so the animators start after the pending layout pass
            // rather than inside this call.
            if (mRootView != null) {
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked here, since a reload's connectivity update runs before this.
                        if (isConnectedToCurrentCar()) {
                            runPulseAnimForAllLinkers();
                        }
                    }
                });
            }
            // Determine what color each icon should be, and set the correct image views.
            // These counts are kept track of for future use if we need to
            // conditionally do stuff based on their values.
            List<CarDTCs> powertrainCarDTCsList = dataManager.getCarDTCsForErrorGroup(DBErrorGroup.POWERTRAIN);
            List<CarDTCs> controlCarDTCsList = dataManager.getCarDTCsForErrorGroup(DBErrorGroup.CONTROL);
            List<CarDTCs> electronicCarDTCsList = dataManager.getCarDTCsForErrorGroup(DBErrorGroup.ELECTRONIC);
            List<CarDTCs> emissionCarDTCsList = dataManager.getCarDTCsForErrorGroup(DBErrorGroup.EMISSION);

            allCarDTCs.addAll(powertrainCarDTCsList);
            allCarDTCs.addAll(controlCarDTCsList);
            allCarDTCs.addAll(electronicCarDTCsList);
            allCarDTCs.addAll(emissionCarDTCsList);

            for (CarDTCs dtc : powertrainCarDTCsList) {
                if (dtc.getSeverityLV() == 1) {
                    errorPowertrainLv1Count++;
                    totalDTCsLV1++;
                } else if (dtc.getSeverityLV() == 2) {
                    errorPowertrainLv2Count++;
                    totalDTCsLV2++;
                }
            }
            for (CarDTCs dtc : controlCarDTCsList) {
                if (dtc.getSeverityLV() == 1) {
                    errorControlLv1Count++;
                    totalDTCsLV1++;
                } else if (dtc.getSeverityLV() == 2) {
                    errorControlLv2Count++;
                    totalDTCsLV2++;
                }
            }
            for (CarDTCs dtc : electronicCarDTCsList) {
                if (dtc.getSeverityLV() == 1) {
                    errorElectronicLv1Count++;
                    totalDTCsLV1++;
                } else if (dtc.getSeverityLV() == 2) {
                    errorElectronicLv2Count++;
                    totalDTCsLV2++;
                }
            }
            for (CarDTCs dtc : emissionCarDTCsList) {
                if (dtc.getSeverityLV() == 1) {
                    errorEmissionLv1Count++;
                    totalDTCsLV1++;
                } else if (dtc.getSeverityLV() == 2) {
                    errorEmissionLv2Count++;
                    totalDTCsLV2++;
                }
            }

            // Any DTC of level 1 or 2 paints the group red with ERROR_LEVEL_2; ERROR_LEVEL_1 is
            // never used for the four groups. DTCs whose level is neither 1 nor 2 are not counted
            // anywhere.
            if (errorPowertrainLv1Count + errorPowertrainLv2Count > 0) {
                setPowertrainIconBySeverity(SeverityLevel.ERROR_LEVEL_2);
                setPowertrainImageViewBySeverity(SeverityLevel.ERROR_LEVEL_2);
                setErrorColorForLinker(mPowertrainLinker);
            }
            if (errorControlLv1Count + errorControlLv2Count > 0) {
                setControlIconBySeverity(SeverityLevel.ERROR_LEVEL_2);
                setControlImageViewBySeverity(SeverityLevel.ERROR_LEVEL_2);
                setErrorColorForLinker(mControlLinker);
            }
            if (errorElectronicLv1Count + errorElectronicLv2Count > 0) {
                setElectronicIconBySeverity(SeverityLevel.ERROR_LEVEL_2);
                setElectronicImageViewBySeverity(SeverityLevel.ERROR_LEVEL_2);
                setErrorColorForLinker(mElectronicLinker);
            }
            // Emission also turns red on emission alarms alone, with no DTC present.
            if (errorEmissionLv1Count + errorEmissionLv2Count + alarmEmissionNum > 0) {
                setEmissionIconBySeverity(SeverityLevel.ERROR_LEVEL_2);
                setEmissionImageViewBySeverity(SeverityLevel.ERROR_LEVEL_2);
                setErrorColorForLinker(mEmissionLinker);
            }

            // Reset to 10 on every load so a group that has cleared no longer drives the popup.
            // Priority is powertrain, then control, electronic, emission: each check fires only
            // while the value is still 10, so the first match wins. Only level-2 DTCs count, plus
            // temperature alarms, which are charged to powertrain. If nothing matches, 10 stays
            // and goToCarStatusDetailActivity falls back to page 0.
            mFatalDTCGroup = 10; // n/a

            // Figure out if there is a fatal issue.
            // Fatal issue determination goes in order:
            // (0) Powertrain hot, (1) Control hot, (2) Electronic hot, (3) Emission hot.
            if (mFatalDTCGroup == 10 && (errorPowertrainLv2Count > 0 || alarmTemperatureNum > 0)) {
                mFatalDTCGroup = 0;
            }
            if (mFatalDTCGroup == 10 && errorControlLv2Count > 0) {
                mFatalDTCGroup = 1;
            }
            if (mFatalDTCGroup == 10 && errorElectronicLv2Count > 0) {
                mFatalDTCGroup = 2;
            }
            if (mFatalDTCGroup == 10 && errorEmissionLv2Count > 0) {
                mFatalDTCGroup = 3;
            }
        } else {
            // DTC readout is not supported: show the support button and grey out the icons.
                mCheckEngineButtonsGroup.setVisibility(View.GONE);
                mLastCheckedGroup.setVisibility(View.GONE);
                mSupportButtonFrame.setVisibility(View.VISIBLE);
                mNotSupportedGroup.setVisibility(View.VISIBLE);
            if (mRootView != null) {
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        stopPulseAnimForAllLinkers();
                    }
                });
            }
            setPowertrainIconBySeverity(SeverityLevel.NOT_SUPPORTED);
            setControlIconBySeverity(SeverityLevel.NOT_SUPPORTED);
            setElectronicIconBySeverity(SeverityLevel.NOT_SUPPORTED);
            setEmissionIconBySeverity(SeverityLevel.NOT_SUPPORTED);
            // Only a temperature alarm can be fatal here, and it is charged to powertrain.
            mFatalDTCGroup = alarmTemperatureNum > 0 ? 0 : 10;
        }
        // Temperature and battery icons follow alarms only, so they are set outside the readout
        // branch and still change colour when DTC readout is unsupported.
        if (alarmTemperatureNum > 0) {
            setTemperatureIconBySeverity(SeverityLevel.ERROR_LEVEL_2);
        }
        if (alarmBatteryNum > 0) {
            setBatteryIconBySeverity(SeverityLevel.ERROR_LEVEL_1);
        }

        if (totalDTCsLV2 > 0) {
            hasFatalIssue = true;
            mFatalPopup.setVisibility(View.VISIBLE);
        }

        // Must run after hasFatalIssue is settled above, since the car image reads it.
        updateCarImage();

        // Per-group colour for the detail page. Alarms join the DTC counts here: temperature
        // alarms as level 2 for powertrain, battery alarms as level 1 for electronic, emission
        // alarms as level 1 for emission. When readout is unsupported all DTC counts stay 0, so
        // only alarms can colour an entry.
        String powertrainString = errorColorStringBySeverity(errorPowertrainLv1Count,
                errorPowertrainLv2Count + alarmTemperatureNum);
        String controlString = errorColorStringBySeverity(errorControlLv1Count,
                errorControlLv2Count);
        String electronicString = errorColorStringBySeverity(errorElectronicLv1Count + alarmBatteryNum,
                errorElectronicLv2Count);
        String emissionString = errorColorStringBySeverity(errorEmissionLv1Count + alarmEmissionNum,
                errorEmissionLv2Count);
        // Fixed order: control, powertrain, electronic, emission, then a constant BLUE entry.
        // goToCarStatusDetailActivity maps groups to pages against this order, so both must change
        // together. The same array is also published on DBDataManager.
        alert_list = new String[]{ controlString, powertrainString, electronicString, emissionString, BLUE };
        DBDataManager.getInstance().alert_list = alert_list;
    }

    private String errorColorStringBySeverity(int numLv1, int numLv2) {
        // Level 2 beats level 1: (3, 1) gives red, (2, 0) yellow, (0, 0) blue.
        String str = BLUE;
        if (numLv2 > 0) {
            str = RED;
        } else if (numLv1 > 0) {
            str = YELLOW;
        }
        return str;
    }

    /**
     * Updates the view parts related to the DB's connectivity state.
     * Used to communicate out-of-range and/or connectivity status.
     */
    private void updateConnectivityState() {
        // When disconnected, the check-engine buttons are dimmed to 30 % opacity and made
        // non-clickable. Pulses run only when connected and readout is supported.
        if (isConnectedToCurrentCar()) {
            for (int i = 0; i < mCheckEngineClickableViews.length; i++) {
                mCheckEngineClickableViews[i].setAlpha(1.0f);
                mCheckEngineClickableViews[i].setClickable(true);
            }

            mStartCarTextView.setVisibility(View.INVISIBLE);
            if (isDTCsReadoutSupported()) {
                runPulseAnimForAllLinkers();
            } else {
                stopPulseAnimForAllLinkers();
            }
        } else {
            stopPulseAnimForAllLinkers();

            for (int i = 0; i < mCheckEngineClickableViews.length; i++) {
                mCheckEngineClickableViews[i].setAlpha(0.3f);
                mCheckEngineClickableViews[i].setClickable(false);
            }

            mStartCarTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the last-checked indicator (updated vs outdated)
     * and the button state (which buttons are visible based on
     * hidden/unread DTCs and last-checked time).
     * @param hasHiddenDTCs whether the vehicle has hidden DTCs.
     */
    private void updateLastCheckedAndHiddenDTCsState(final boolean hasHiddenDTCs) {
        // May be called from the timer thread or the UI thread; the body always runs on the UI
        // thread. getActivity() must be non-null at the call.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Date lastDate = getLastCheckDateTime();
                // No recorded check is mapped to the epoch. The text then shows "--", and the
                // difference counts as thousands of days, so the outdated state applies.
                if (lastDate == null) {
                    lastDate = new Date(0);
                }

                long currentMillis = new Date().getTime();
                long lastCheckedMillis = lastDate.getTime();
                long diffMillis = currentMillis - lastCheckedMillis;

                // Splits the difference into whole units. For example, 90 061 000 ms gives 1 day,
                // 1 h, 1 min and 1 s, shown as "A day ago" and outdated. 86 400 000 fits in an
                // int, so these divisors do not overflow. A last-check time in the future gives a
                // negative difference with no unit above 0, shown as "A few seconds ago".
                long days = diffMillis / (1000 * 60 * 60 * 24);
                diffMillis = diffMillis % (1000 * 60 * 60 * 24);
                long hours = diffMillis / (1000 * 60 * 60);
                diffMillis = diffMillis % (1000 * 60 * 60);
                long minutes = diffMillis / (1000 * 60);
                diffMillis = diffMillis % (1000 * 60);
                long seconds = diffMillis / (1000);

                boolean is_outdated = false;

                String passedTimeString;
                if (lastDate.getTime() == 0) {
                    passedTimeString = "--";
                } else {
                    passedTimeString = timePassedStringFromDiff(days, hours, minutes, seconds);
                }
                mLastCheckedTimeTextView.setText(passedTimeString);

                // Outdated means at least 24 hours since the last check.
                if (days > 0) {
                    is_outdated = true;
                }

                if (is_outdated) {
                    mLastCheckedIndicator.setImageResource(R.drawable.img_update_indicator_outdated);
                    mLastCheckedTimeTextView.setTextColor(getResources().getColor(R.color.pumpkin));
                } else {
                    mLastCheckedIndicator.setImageResource(R.drawable.img_update_indicator_updated);
                    mLastCheckedTimeTextView.setTextColor(getResources().getColor(R.color.dodgerBlue1));
                }

                updateCarImage();

                // Hidden DTCs take priority over the outdated state. The alternating-text timer
                // runs only while the problem or outdated button is showing.
                if (hasHiddenDTCs) {
                    mCheckEngineUpdatedButtonFrame.setVisibility(View.GONE);
                    mCheckEngineOutdatedButtonFrame.setVisibility(View.GONE);
                    mCheckEngineProblemButtonFrame.setVisibility(View.VISIBLE);
                    startButtonSwitchTimer();
                } else if (is_outdated) {
                    mCheckEngineUpdatedButtonFrame.setVisibility(View.GONE);
                    mCheckEngineOutdatedButtonFrame.setVisibility(View.VISIBLE);
                    mCheckEngineProblemButtonFrame.setVisibility(View.GONE);
                    startButtonSwitchTimer();
                } else {
                    mCheckEngineUpdatedButtonFrame.setVisibility(View.VISIBLE);
                    mCheckEngineOutdatedButtonFrame.setVisibility(View.GONE);
                    mCheckEngineProblemButtonFrame.setVisibility(View.GONE);
                    stopButtonSwitchTimer();
                }
            }
        });
    }

    /**
     * Red when hidden DTCs or a fatal issue exist, blue otherwise, grey when readout is
     * unsupported. hasFatalIssue is only refreshed by loadOverallCarStatus, so this reflects the
     * last load.
     */
    private void updateCarImage() {
        // Update the car image.
        if (isDTCsReadoutSupported()) {
            if (hasHiddenDTCs() || hasFatalIssue()) {
                mCarImageView.setImageResource(R.drawable.img_car_red);
            } else {
                mCarImageView.setImageResource(R.drawable.img_car_blue);
            }
        } else {
            mCarImageView.setImageResource(R.drawable.img_car_grey);
        }
    }

    /**
     * Goes to the car status detail page for the given group.
     * @param group The group to consider when calculating the target page, beginning at 0.
     */
    private void goToCarStatusDetailActivity(int group) {
        // Powertrain (group 0) and control (group 1) swap places to match the order of alert_list;
        // groups 2 to 4 map to the same page. Any other value, including 10 for no fatal group,
        // opens page 0. alert_list is passed as it stood after the last load.
        int pageNumber = 0;
        switch (group) {
            case 0: {
                pageNumber = 1;
                break;
            }
            case 1: {
                pageNumber = 0;
                break;
            }
            case 2: {
                pageNumber = 2;
                break;
            }
            case 3: {
                pageNumber = 3;
                break;
            }
            case 4: {
                pageNumber = 4;
                break;
            }
        }
        Intent intent = new Intent(getActivity(), DBCarStatusDetailsActivity.class);
        intent.putExtra(PAGE, pageNumber);
        intent.putExtra(ALERT_LIST, alert_list);
        startActivity(intent);
    }

    /**
     * Handler for car profile switch events.
     * @param event
     */
    @Subscribe
    public void carProfileChanged(DBCarProfileChanged event) {
        reloadPageData();
    }

    /**
     * Handler for zaltelor connection state events.
     * @param event
     */
    @Subscribe
    public void onZaltelorDeviceConnectionChanged(DBZaltelorDeviceConnectionChanged event) {
        // 6 is the status the debug "ok" button posts and leads to a full reload. 0 is what the
        // "error" button posts and only refreshes connectivity. Other values are ignored.
        switch (event.getConnectionStatus()) {
            case DBConnectionStatus.DISCONNECTED: {
                updateConnectivityState();
                break;
            }
            case DBConnectionStatus.RECEIVING_REALTIME_DATA: {
                reloadPageData();
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onRefreshUIRequest(DBRefreshUIRequest event) {
        if (event.getUINumber() == DBRefreshUIRequest.CAR_STATUS_FRAGMENT) {
            // Only requests for UI number 0 are handled, and only when the stored connection
            // status is 6 or higher.
            if (DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() >= DBConnectionStatus.RECEIVING_REALTIME_DATA) {
                reloadPageData();
            }
        }
    }

    /**
     * Handler for DTC readout events (for when hidden DTCs exist).
     * @param event
     */
    @Subscribe
    public void onHiddenDTCsUpdated(DBHiddenDTCsUpdated event) {
        boolean hasHiddenDTCs = event.hasHiddenDTCs();
        updateLastCheckedAndHiddenDTCsState(hasHiddenDTCs);
    }

    @Subscribe
    public void onTemperatureUpdated(DBTemperatureUpdated event) {
        short unitSystem = getCarProfile().getUnitSystem();
        int temperature = event.getValue();
        // Unit system 1 selects Fahrenheit, and the cast truncates, so 98.6 shows as 98. Any other
        // value shows Celsius unchanged.
        if (unitSystem == DBUnitSystem.US) {
            double fahrenheit = DBConversionUtils.celsiusToFahrenheit(temperature);
            mTempTextView.setText("" + (int)fahrenheit);
            mTempUnitTextView.setText(getString(R.string.db_status_unit_temp_us));
        } else {
            mTempTextView.setText("" + temperature);
            mTempUnitTextView.setText(getString(R.string.db_status_unit_temp_metric));
        }
    }

    /**
     * Handler for battery updated events.
     * @param event
     */
    @Subscribe
    public void onBatteryVoltageUpdated(DBBatteryVoltageUpdated event) {
        double voltage = event.getValue();
        // "%.01f" formats like "%.1f": one decimal, default locale. Unlike loadOverallCarStatus,
        // this handler shows 0 as "0.0" rather than "--.-".
        mVoltTextView.setText(String.format("%.01f", voltage));
    }

    /**
     * @return {@code true} if the DB is connected (uses the debug flag if the app is built under
     * the Dev flavor).
     */
    private boolean isConnectedToCurrentCar() {
        if (DebugUtil.isDev()) {
            return mDummyIsConnected;
        } else {
            return DBDataManager.getInstance().isCurrentSelectedCarNowConnected();
        }
    }

    /**
     * @return {@code true} if the vehicle profile supports DTC readout (this method uses the
     * debug flag if the app is built under the Dev flavor).
     */
    private boolean isDTCsReadoutSupported() {
        if (DebugUtil.isDev()) {
            return mDummyCanRead;
        } else {
            return getCarProfile().isAbleToReadDTCs();
        }
    }

    /**
     * @return{@code true} if the car has hidden DTCs, but only uses the debug flag
     * if the app is built in Dev.
     */
    private boolean hasHiddenDTCs() {
        if (DebugUtil.isDev()) {
            return mDummyHasDTCs;
        } else {
            return getCarProfile().isHasHiddenDTCs();
        }
    }

    /**
     * Gets the user's last check time (in Date object form).
     * @return last check time, or null if there is no last check time.
     */
    private Date getLastCheckDateTime() {
        if (DebugUtil.isDev()) {
            return mDummyLastCheckDate;
        } else {
            return getCarProfile().getLastCheckTime();
        }
    }

    /**
     * @return {@code true} if the car has fatal DTCs. This method ignores debug settings.
     */
    private boolean hasFatalIssue() {
        return hasFatalIssue;
    }

    /**
     * Gets the currently selected car profile.
     * @return The currently selected {@code CarProfile}.
     */
    private CarProfile getCarProfile() {
        return DBDataManager.getInstance().getSelectedCarProfile();
    }

    /**
     * Runs the pulse animation for all linkers, if they currently don't have anything running.
     */
    private void runPulseAnimForAllLinkers() {
        for (int i = 0; i < mLinkers.length; i++) {
            // Slots that already hold an animator are skipped, so repeated calls do not stack
            // animations. The index runs from 0 to totalDots + tailLength, so the highlighted tail
            // travels fully past the last dot before repeating.
            if (mLinkers[i] != null && mPulseAnims[i] == null) {
                mPulseAnims[i] = ObjectAnimator.ofInt(
                        mLinkers[i],
                        "highlightIndex",
                        new int[]{ 0, mLinkers[i].totalDots() + mLinkers[i].getTailLength() }
                );
                mPulseAnims[i].setDuration(1000);
                // A null interpolator makes the animator linear, giving an even sweep speed.
                mPulseAnims[i].setInterpolator(null);
                mPulseAnims[i].setRepeatCount(ObjectAnimator.INFINITE);
                mPulseAnims[i].start();
            }
        }
    }

    /**
     * Stops all pulse animations for all linkers.
     */
    private void stopPulseAnimForAllLinkers() {
        for (int i = 0; i < mLinkers.length; i++) {
            if (mLinkers[i] != null && mPulseAnims[i] != null) {
                // Listeners are removed before cancel so no end callback fires. The slot is nulled
                // so runPulseAnimForAllLinkers can start a new animator later.
                mPulseAnims[i].removeAllListeners();
                mPulseAnims[i].cancel();
                mPulseAnims[i] = null;
                mLinkers[i].setHighlightIndex(-1);
            }
        }
    }

    /**
     * Applies the normal color scheme for a specified linker.
     * @param linker The linker whose colors we are setting.
     */
    private void setNormalColorForLinker(final DottedLinkerView linker) {
        // The normal and error schemes share the default dot colour; only the highlight colour
        // differs.
        linker.setDotDefaultColor(getResources().getColor(R.color.alto1));
        linker.setDotHighlightColor(getResources().getColor(R.color.car_status_linker_highlight_blue));
    }

    /**
     * Applies the error color scheme for a specified linker.
     * @param linker The linker whose colors we are setting.
     */
    private void setErrorColorForLinker(final DottedLinkerView linker) {
        linker.setDotDefaultColor(getResources().getColor(R.color.alto1));
        linker.setDotHighlightColor(getResources().getColor(R.color.car_status_linker_highlight_red));
    }

    /**
     * Takes last check time diffs and converts them to a suitable
     * time passed string.
     * @param days
     * @param hours
     * @param minutes
     * @param seconds
     * @return The time passed string.
     */
    private String timePassedStringFromDiff(long days, long hours, long minutes, long seconds) {
        // Only the largest nonzero unit is used, e.g. 3 days 5 hours reads "3 days ago". Anything
        // under one minute reads "A few seconds ago", so seconds never appear in the text.
        if (days > 0) {
            if (days > 1) {
                return days + " days ago";
            } else {
                return "A day ago";
            }
        } else if (hours > 0) {
            if (hours > 1) {
                return hours + " hours ago";
            } else {
                return "An hour ago";
            }
        } else if (minutes > 0) {
            if (minutes > 1) {
                return minutes + " minutes ago";
            } else {
                return "A minute ago";
            }
        } else {
            return "A few seconds ago";
        }
    }

    /**
     * Modifies which image is being used for the powertrain status icon.
     * Definitions for {@code sl}:
     * NORMAL:          Use the blue (safe) mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setPowertrainIconBySeverity(final SeverityLevel sl) {
        // Switching on a null level throws NullPointerException. The default branch is reached
        // only by enum constants not listed here.
        switch (sl) {
            case NORMAL: {
                mPowertrainIcon.setImageResource(R.drawable.img_powertrain_dtc_blue);
                break;
            }
            case ERROR_LEVEL_1: {
                mPowertrainIcon.setImageResource(R.drawable.img_powertrain_dtc_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mPowertrainIcon.setImageResource(R.drawable.img_powertrain_dtc_red);
                break;
            }
            case NOT_SUPPORTED: {
                mPowertrainIcon.setImageResource(R.drawable.img_powertrain_dtc_grey);
                break;
            }
            default: {
                mPowertrainIcon.setImageResource(R.drawable.img_powertrain_dtc_blue);
                break;
            }
        }
    }

    /**
     * Modifies which image is being used for the control status icon.
     * Definitions for {@code sl}:
     * NORMAL:          Use the blue (safe) mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setControlIconBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mControlIcon.setImageResource(R.drawable.img_control_dtc_blue);
                break;
            }
            case ERROR_LEVEL_1: {
                mControlIcon.setImageResource(R.drawable.img_control_dtc_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mControlIcon.setImageResource(R.drawable.img_control_dtc_red);
                break;
            }
            case NOT_SUPPORTED: {
                mControlIcon.setImageResource(R.drawable.img_control_dtc_grey);
                break;
            }
            default: {
                mControlIcon.setImageResource(R.drawable.img_control_dtc_blue);
                break;
            }
        }
    }

    /**
     * Modifies which image is being used for the electronic status icon.
     * Definitions for {@code sl}:
     * NORMAL:          Use the blue (safe) mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setElectronicIconBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mElectronicIcon.setImageResource(R.drawable.img_electronic_dtc_blue);
                break;
            }
            case ERROR_LEVEL_1: {
                mElectronicIcon.setImageResource(R.drawable.img_electronic_dtc_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mElectronicIcon.setImageResource(R.drawable.img_electronic_dtc_red);
                break;
            }
            case NOT_SUPPORTED: {
                mElectronicIcon.setImageResource(R.drawable.img_electronic_dtc_grey);
                break;
            }
            default: {
                mElectronicIcon.setImageResource(R.drawable.img_electronic_dtc_blue);
                break;
            }
        }
    }

    /**
     * Modifies which image is being used for the emission status icon.
     * Definitions for {@code sl}:
     * NORMAL:          Use the blue (safe) mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setEmissionIconBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mEmissionIcon.setImageResource(R.drawable.img_emission_dtc_blue);
                break;
            }
            case ERROR_LEVEL_1: {
                mEmissionIcon.setImageResource(R.drawable.img_emission_dtc_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mEmissionIcon.setImageResource(R.drawable.img_emission_dtc_red);
                break;
            }
            case NOT_SUPPORTED: {
                mEmissionIcon.setImageResource(R.drawable.img_emission_dtc_grey);
                break;
            }
            default: {
                mEmissionIcon.setImageResource(R.drawable.img_emission_dtc_blue);
                break;
            }
        }
    }

    /**
     * Modifies which image is being used for the temperature status icon.
     * Definitions for {@code sl}:
     * NORMAL:          Use the blue (safe) mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setTemperatureIconBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mTempIcon.setImageResource(R.drawable.img_temp_dtc_blue);
                break;
            }
            case ERROR_LEVEL_1: {
                mTempIcon.setImageResource(R.drawable.img_temp_dtc_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mTempIcon.setImageResource(R.drawable.img_temp_dtc_red);
                break;
            }
            case NOT_SUPPORTED: {
                mTempIcon.setImageResource(R.drawable.img_temp_dtc_grey);
                break;
            }
            default: {
                mTempIcon.setImageResource(R.drawable.img_temp_dtc_blue);
                break;
            }
        }
    }

    /**
     * Modifies which image is being used for the battery status icon.
     * Definitions for {@code sl}:
     * NORMAL:          Use the blue (safe) mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setBatteryIconBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mBatteryIcon.setImageResource(R.drawable.img_battery_dtc_blue);
                break;
            }
            case ERROR_LEVEL_1: {
                mBatteryIcon.setImageResource(R.drawable.img_battery_dtc_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mBatteryIcon.setImageResource(R.drawable.img_battery_dtc_red);
                break;
            }
            case NOT_SUPPORTED: {
                mBatteryIcon.setImageResource(R.drawable.img_battery_dtc_grey);
                break;
            }
            default: {
                mBatteryIcon.setImageResource(R.drawable.img_battery_dtc_blue);
                break;
            }
        }
    }


    /**
     * Modifies which image is being used for the powertrain part of the car image.
     * Definitions for {@code sl}:
     * NORMAL:          Use the greyed out mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setPowertrainImageViewBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mPowertrainImageView.setImageResource(R.drawable.img_car_powertrain_grey);
                break;
            }
            case ERROR_LEVEL_1: {
                mPowertrainImageView.setImageResource(R.drawable.img_car_powertrain_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mPowertrainImageView.setImageResource(R.drawable.img_car_powertrain_red);
                break;
            }
            case NOT_SUPPORTED: {
                mPowertrainImageView.setImageResource(R.drawable.img_car_powertrain_grey);
                break;
            }
            default: {
                mPowertrainImageView.setImageResource(R.drawable.img_car_powertrain_grey);
                break;
            }
        }
    }

    /**
     * Modifies which image is being used for the control part of the car image.
     * Definitions for {@code sl}:
     * NORMAL:          Use the greyed out mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setControlImageViewBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mControlImageView.setImageResource(R.drawable.img_car_control_grey);
                break;
            }
            case ERROR_LEVEL_1: {
                mControlImageView.setImageResource(R.drawable.img_car_control_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mControlImageView.setImageResource(R.drawable.img_car_control_red);
                break;
            }
            case NOT_SUPPORTED: {
                mControlImageView.setImageResource(R.drawable.img_car_control_grey);
                break;
            }
            default: {
                mControlImageView.setImageResource(R.drawable.img_car_control_grey);
                break;
            }
        }
    }

    /**
     * Modifies which image is being used for the electronic part of the car image.
     * Definitions for {@code sl}:
     * NORMAL:          Use the greyed out mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setElectronicImageViewBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mElectronicImageView.setImageResource(R.drawable.img_car_electronic_grey);
                break;
            }
            case ERROR_LEVEL_1: {
                mElectronicImageView.setImageResource(R.drawable.img_car_electronic_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mElectronicImageView.setImageResource(R.drawable.img_car_electronic_red);
                break;
            }
            case NOT_SUPPORTED: {
                mElectronicImageView.setImageResource(R.drawable.img_car_electronic_grey);
                break;
            }
            default: {
                mElectronicImageView.setImageResource(R.drawable.img_car_electronic_grey);
                break;
            }
        }
    }

    /**
     * Modifies which image is being used for the emission part of the car image.
     * Definitions for {@code sl}:
     * NORMAL:          Use the greyed out mode image.
     * ERROR_LEVEL_1:   Use the red (error) mode image.
     * ERROR_LEVEL_2:   Use the red (error) mode image.
     * NOT_SUPPORTED:   Use the greyed out mode image.
     * @param sl The severity level of the errors to convey with this image.
     */
    private void setEmissionImageViewBySeverity(final SeverityLevel sl) {
        switch (sl) {
            case NORMAL: {
                mEmissionImageView.setImageResource(R.drawable.img_car_emission_grey);
                break;
            }
            case ERROR_LEVEL_1: {
                mEmissionImageView.setImageResource(R.drawable.img_car_emission_red);
                break;
            }
            case ERROR_LEVEL_2: {
                mEmissionImageView.setImageResource(R.drawable.img_car_emission_red);
                break;
            }
            case NOT_SUPPORTED: {
                mEmissionImageView.setImageResource(R.drawable.img_car_emission_grey);
                break;
            }
            default: {
                mEmissionImageView.setImageResource(R.drawable.img_car_emission_grey);
                break;
            }
        }
    }

}
