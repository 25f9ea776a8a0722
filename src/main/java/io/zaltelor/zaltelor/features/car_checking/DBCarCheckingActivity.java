/*
 * Runs a full-screen vehicle check: it asks a handler to refresh the car's trouble codes, then
 * plays a staged animation that walks through four error groups and ends on a result the caller
 * reads back. Requesting codes and showing the preparing state happen in onStart. A bus event, or
 * a three-second fallback timer when the request could not be sent or in dev builds, either enters
 * the timeout state or loads per-group code counts and starts the sequence. The sequence chains
 * runAnimationLoop, doneAnimatingProcess and animateOutSection through timer and animation
 * callbacks, sharing the section, step and count fields, until enterResultPhase shows the outcome.
 * The dismiss button or the timeout dialog then returns success, has-codes and contact-support
 * flags through finishResult.
 */
package io.zaltelor.zaltelor.features.car_checking;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBErrorGroup;
import io.zaltelor.zaltelor.event.DBRefreshDTCStateChanged;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBFW104Handler;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.orm.CarDTCs;
import io.zaltelor.zaltelor.utils.ButtonPlus;
import io.zaltelor.zaltelor.utils.DebugUtil;
import io.zaltelor.zaltelor.views.DottedLinkerView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Leaving the screen is only possible through the dismiss button or the timeout dialog, because
 * back presses are swallowed. Every UI change is expected on the main thread; background timer and
 * bus callbacks post their work through runOnUiThread.
 */
public class DBCarCheckingActivity extends Activity {

    /**
     * Screen states held in mAnimationState. The normal flow is PREPARING, then CHECKING, then
     * NO_ERROR or ERROR_FOUND. TIMEOUT can be entered while preparing. dismissButtonPressed and
     * onStart branch on these values.
     */
    private final int ANIMATION_STATE_PREPARING = 0;
    private final int ANIMATION_STATE_TIMEOUT = 1;
    private final int ANIMATION_STATE_CHECKING = 2;
    private final int ANIMATION_STATE_NO_ERROR = 3;
    private final int ANIMATION_STATE_ERROR_FOUND = 4;

    private TextView tvCheckingStatusText;
    private TextView tvCheckingStatusSubText;

    private View viewProgressBar;
    private TextView tvpProcessCount;
    private View frontViewProgressbar;

    private DottedLinkerView dlvPowertrain;
    private DottedLinkerView dlvControl;
    private DottedLinkerView dlvElectronic;
    private DottedLinkerView dlvEmission;

    private ImageView dbStatusIconPowertrain;
    private ImageView dbStatusIconControl;
    private ImageView dbStatusIconElectronic;
    private ImageView dbStatusIconEmission;

    private ImageView dbStatusFigurePowertrain;
    private ImageView dbStatusFigureControl;
    private ImageView dbStatusFigureElectronic;
    private ImageView dbStatusFigureEmission;

    private ImageView ivIconTickPowertrain;
    private ImageView ivIconTickControl;
    private ImageView ivIconTickElectronic;
    private ImageView ivIconTickEmission;

    private TextView tvpProcessDescription;
    private TextView tvpTitlePowertrain;
    private TextView tvpTitleControl;
    private TextView tvpTitleEmission;
    private TextView tvpTitleElectronic;

    private TextView tvpDtcCountPowertrain;
    private TextView tvpDtcCountElectronic;
    private TextView tvpDtcCountControl;
    private TextView tvpDtcCountEmission;

    private ViewGroup lgDismissButton;
    private ButtonPlus bpDismissButton;

    /**
     * Background timer that appends 0 to 3 dots to the status title once per second. It is null
     * whenever no dot animation runs, and that null check stops a second timer from being started.
     */
    private Timer mCheckingStatusTimer;
    /**
     * Dot count for the next tick. It cycles 0, 1, 2, 3 and back to 0.
     */
    private int mCheckingStatusDotsState;
    /**
     * Status title without dots. setCheckingStatusText keeps it current, so each tick and the stop
     * call rebuild the text from the latest title.
     */
    private String mCheckingStatusTextStringNoDots;

    private int mAnimationState;

    // order of DBCarCheckingSectionTitles error group index
    private int mAnimatingSectionOrder;
    /**
     * Index of the current step inside the current section's checklist. It is reset to 0 when a
     * section ends, and runAnimationLoop starts the section's entry animation only when this is 0.
     */
    private int mAnimatingProcess;
    /**
     * Steps finished across all sections, shown as "n/total" and used to move the front progress
     * bar.
     */
    private int mAllAnimatedProcessSum;

    // Error groups: 0 powertrain, 1 control, 2 electronic, 3 emission
    private int[] SECTION_CHECKING_ORDER = new int[]{0, 2, 1, 3};

    /**
     * Code counts reported for each error group, indexed by group. The sequence reveals these and
     * enterResultPhase judges the outcome from them.
     */
    private int[] mCarDtcCount = new int[]{0, 0, 0, 0};
    /**
     * Codes revealed so far in the animation, indexed by group. runAnimationLoop compares it with
     * mCarDtcCount to decide how many hits are still due.
     */
    private int[] mFoundCarDtcCount = new int[]{0, 0, 0, 0};

    /**
     * Linker views indexed by error group rather than by the order they are laid out in the
     * screen.
     */
    private DottedLinkerView[] mLinkers = new DottedLinkerView[4];
    /**
     * One animator slot per error group. It holds whichever mask or pulse animator is active on
     * that linker, and null means the slot is free. The start methods only create an animator when
     * the slot is null.
     */
    private ObjectAnimator[] mPulseAnims = new ObjectAnimator[4];

    /**
     * One-shot countdown that delays the end of each checklist step. doneAnimatingProcess cancels
     * it and clears it, and onDestroy cancels it as well.
     */
    private CountDownTimer processAnimationTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.car_checking_activity);

        lgDismissButton = (ViewGroup) findViewById(R.id.db_status_button_check_frame_problem);
        bpDismissButton = (ButtonPlus) findViewById(R.id.db_status_button_check_problem);

        // A single listener serves both the button frame and the inner button, so a tap on either
        // one routes to the same state-based handling.
        View.OnClickListener dismissOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissButtonPressed();
            }
        };
        lgDismissButton.setOnClickListener(dismissOnClickListener);
        bpDismissButton.setOnClickListener(dismissOnClickListener);

        tvCheckingStatusText = (TextView) findViewById(R.id.tv_checking_status_text);
        tvCheckingStatusSubText = (TextView) findViewById(R.id.tv_checking_status_subtext);

        viewProgressBar = findViewById(R.id.view_progress_bar);
        frontViewProgressbar = findViewById(R.id.front_view_progress_bar);

        dlvPowertrain = (DottedLinkerView) findViewById(R.id.db_status_linker_powertrain);
        dlvElectronic = (DottedLinkerView) findViewById(R.id.db_status_linker_electronic);
        dlvControl = (DottedLinkerView) findViewById(R.id.db_status_linker_control);
        dlvEmission = (DottedLinkerView) findViewById(R.id.db_status_linker_emission);

        // Filled by group index (0 powertrain, 1 control, 2 electronic, 3 emission), so lookups
        // like mLinkers[group] line up with mCarDtcCount and the group constants.
        mLinkers[0] = dlvPowertrain;
        mLinkers[1] = dlvControl;
        mLinkers[3] = dlvEmission;
        mLinkers[2] = dlvElectronic;

        dbStatusIconPowertrain = (ImageView) findViewById(R.id.db_status_icon_powertrain);
        dbStatusIconElectronic = (ImageView) findViewById(R.id.db_status_icon_electronic);
        dbStatusIconControl = (ImageView) findViewById(R.id.db_status_icon_control);
        dbStatusIconEmission = (ImageView) findViewById(R.id.db_status_icon_emission);

        dbStatusFigurePowertrain = (ImageView) findViewById(R.id.db_status_powertrain_imageview);
        dbStatusFigureElectronic = (ImageView) findViewById(R.id.db_status_electronic_imageview);
        dbStatusFigureControl = (ImageView) findViewById(R.id.db_status_control_imageview);
        dbStatusFigureEmission = (ImageView) findViewById(R.id.db_status_emission_imageview);

        ivIconTickPowertrain = (ImageView) findViewById(R.id.iv_icon_tick_powertrain);
        ivIconTickElectronic = (ImageView) findViewById(R.id.iv_icon_tick_electronic);
        ivIconTickControl = (ImageView) findViewById(R.id.iv_icon_tick_control);
        ivIconTickEmission = (ImageView) findViewById(R.id.iv_icon_tick_emission);

        tvpProcessDescription = (TextView) findViewById(R.id.tvp_process_description);

        tvpTitlePowertrain = (TextView) findViewById(R.id.tvp_title_powertrain);
        tvpTitleControl = (TextView) findViewById(R.id.tvp_title_control);
        tvpTitleEmission = (TextView) findViewById(R.id.tvp_title_emission);
        tvpTitleElectronic = (TextView) findViewById(R.id.tvp_title_electronic);

        tvpDtcCountPowertrain = (TextView) findViewById(R.id.tvp_dtc_count_powertrain);
        tvpDtcCountElectronic = (TextView) findViewById(R.id.tvp_dtc_count_electronic);
        tvpDtcCountControl = (TextView) findViewById(R.id.tvp_dtc_count_control);
        tvpDtcCountEmission = (TextView) findViewById(R.id.tvp_dtc_count_emission);

        tvpProcessCount = (TextView) findViewById(R.id.tvp_process_count);

        // Sets the starting visibility of the views before onStart begins the check.
        initUi();
    }

    /**
     * Puts the screen in its pre-check look: no dismiss button, no step counter, no per-group
     * count badges, ticks or linkers, and no step description. Later phases reveal these one at a
     * time.
     */
    private void initUi() {
        setDismissButtonVisibility(View.INVISIBLE);
        setProcessCountVisibility(View.INVISIBLE);

        tvpDtcCountPowertrain.setVisibility(View.GONE);
        tvpDtcCountElectronic.setVisibility(View.GONE);
        tvpDtcCountControl.setVisibility(View.GONE);
        tvpDtcCountEmission.setVisibility(View.GONE);

        ivIconTickPowertrain.setVisibility(View.INVISIBLE);
        ivIconTickControl.setVisibility(View.INVISIBLE);
        ivIconTickElectronic.setVisibility(View.INVISIBLE);
        ivIconTickEmission.setVisibility(View.INVISIBLE);

        mLinkers[0].setVisibility(View.INVISIBLE);
        mLinkers[1].setVisibility(View.INVISIBLE);
        mLinkers[2].setVisibility(View.INVISIBLE);
        mLinkers[3].setVisibility(View.INVISIBLE);

        tvpProcessDescription.setVisibility(View.INVISIBLE);
    }

    /**
     * The button is only made visible in the timeout and result states, so the preparing and
     * checking cases are never reached from the UI. Result flags by state: timeout gives
     * success=false, no-error gives success only, and error-found gives success plus has-codes.
     */
    private void dismissButtonPressed() {

        if (mAnimationState == ANIMATION_STATE_TIMEOUT) {
            finishResult(false, false, false);
        }

        switch (mAnimationState) {
            case ANIMATION_STATE_TIMEOUT:
                finishResult(false, false, false);
                break;

            case ANIMATION_STATE_NO_ERROR:
                finishResult(true, false, false);
                break;

            case ANIMATION_STATE_ERROR_FOUND:
                finishResult(true, true, false);
                break;

            // No need to handle preparing and checking, disabled.
            case ANIMATION_STATE_PREPARING:
            case ANIMATION_STATE_CHECKING:
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Init
     */

    @Override
    protected void onStart() {
        // The bus is registered before the refresh is fired, so a fast response event is not
        // missed.
        super.onStart();
        DBMainBus.getInstance().register(this);

        // Start checking process, unless its animation runs: a return to the screen finds it
        // going on.
        if (mAnimationState != ANIMATION_STATE_CHECKING) {
            // Any state other than CHECKING, including a finished result or a timeout, starts a
            // fresh request when the screen comes back.
            fireRefreshDtc();
        }
    }

    /**
     * In dev builds primaryResult stays false, so the fallback timer always fires after 3 s and
     * loads zero simulated codes. In other builds a false return from refreshDtc leads to the
     * timeout state without a dialog. A true return leaves the next step to the bus event handled
     * in requestStateChanged.
     */
    private void fireRefreshDtc() {
        boolean primaryResult = false;
        if (!DebugUtil.isDev()) {
            primaryResult = DBFW104Handler.getInstance().refreshDtc();
        }

        // The preparing state is entered whether or not the request went out, so the dots
        // animation covers the wait either way.
        startPreparingAnimation();

        // If sending failed, set timer;
        if (!primaryResult) {
            // A java.util.Timer runs its task on a background thread, so the state change is
            // posted back to the UI thread.
            Timer faultTimer = new Timer();
            faultTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!DebugUtil.isDev()) {
                                enterTimeoutErrorState(false);
                            } else {
                                SIMULATEqueryCarDTCintoMembers();
                            }
                        }
                    });
                }
            }, 3000);
        }
    }

    /**
     * private Methods - Logic
     */

    private void enterTimeoutErrorState(boolean showTimeoutDialog) {

        // When called from the bus path this already runs on the UI thread, where runOnUiThread
        // executes the dialog at once instead of queuing it.
        if (showTimeoutDialog) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTimeoutDialog();
                }
            });
        }

        // Stop timer from changing dots text

        stopCheckingStatusDotsTimer();

        // Go to timeout state

        mAnimationState = ANIMATION_STATE_TIMEOUT;
        final String timeoutTitleToSet = "Something Has Gone Wrong";

        // Changing the title while the dots timer is stopped leaves it without dots; the red
        // colour and the subtext mark the failure.
        setCheckingStatusText(timeoutTitleToSet);
        setCheckingStatusTextColor(true);
        setCheckingStatusSubtextVisible(true);

        // GONE removes the progress bar from the layout, not only from view.
        setProgressBarVisible(false);

        setDismissButtonVisibility(View.VISIBLE);
        setDismissButtonText("Dismiss");
        setDismissButtonColor(true);

        // All four linkers are hidden whatever stage the animation had reached.
        setDlvPowertrainVisible(false);
        setDlvControlVisible(false);
        setDlvElectronicVisible(false);
        setDlvEmissionVisible(false);

    }

    /**
     * Shows the preparing title with cycling dots and hides the front progress bar until checking
     * begins.
     */
    private void startPreparingAnimation() {

        mAnimationState = ANIMATION_STATE_PREPARING;
        final String preparingTitle = "Preparing System Checking";

        setCheckingStatusText(preparingTitle);
        startCheckingStatusDotsTimer();

        // Animation effect
        // [Invisible]
        frontViewProgressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Entry point of the check animation, always posted to the UI thread after the code counts are
     * loaded. It restarts the dots on the checking title, zeroes the found counts and the step
     * counter, then runs the first step of the first section in SECTION_CHECKING_ORDER.
     */
    private void startAnimationSequence() {

        // Animation effect
        // [Invisible] -> [Visible]
        mAnimationState = ANIMATION_STATE_CHECKING;
        frontViewProgressbar.setVisibility(View.VISIBLE);

        // Animation checking status
        // "..." -> "Checking System" -> "Checking System." -> ".." -> ...
        stopCheckingStatusDotsTimer();
        // Both counters must be 0 here so runAnimationLoop plays the first section's entry
        // animation.
        mAnimatingSectionOrder = 0;
        mAnimatingProcess = 0;
        final String checkingTitle = "Checking System";
        setCheckingStatusText(checkingTitle);
        startCheckingStatusDotsTimer();

        mFoundCarDtcCount[0] = 0;
        mFoundCarDtcCount[1] = 0;
        mFoundCarDtcCount[2] = 0;
        mFoundCarDtcCount[3] = 0;

        // Animation progress Sum count
        // [Invisible] -> [0/total] + Animate Front ViewProgressBar
        mAllAnimatedProcessSum = 0;
        // Also moves the front progress bar back to the left edge, since the translation is
        // derived from this count.
        setProcessCountNumber(mAllAnimatedProcessSum); // reset process count
        setProcessCountVisibility(View.VISIBLE);

        runAnimationLoop();
    }

    /**
     * Runs one checklist step. It shows the step's description, decides whether the step reveals a
     * code, and after a random 0–200 ms delay applies the hit and calls doneAnimatingProcess,
     * which either loops back here or closes the section. Entry animations play only on a
     * section's first step.
     */
    private void runAnimationLoop() {

        final int animatingErrorGroupSection = SECTION_CHECKING_ORDER[mAnimatingSectionOrder];
        if (mAnimatingProcess == 0) {
            animateInSection(animatingErrorGroupSection);
        }

        double rand = Math.random();
        double delayRandomRange = 0.2;
        // Delay in milliseconds, uniform from 0 to 200. Example: rand 0.5 gives 0.2 * 0.5 * 1000 =
        // 100 ms.
        double delay = (0.0 + delayRandomRange * rand) * 1000;

        boolean hitDTC = false;
        int sectionProgressSize =
                DBCarCheckingSectionTitles
                        .getChecklistArrayForDBErrorGroup(animatingErrorGroupSection).length;
        // Steps still to run in this section, counting the current one.
        int stepsLeft = sectionProgressSize - mAnimatingProcess;

        /**
         * If end is close, hit the last dtc, else, random decide whether it has dtc
         * */
        double ran = Math.random();
        int dtcToBeDiscovered =
                mCarDtcCount[animatingErrorGroupSection] - mFoundCarDtcCount[animatingErrorGroupSection];
        // Steps that can still pass without a code. When it reaches 0 every remaining step must
        // hit, and when no codes are left it equals stepsLeft and no step can hit.
        int processToSkip = stepsLeft - dtcToBeDiscovered;

        // Chance of a hit is dtcToBeDiscovered / stepsLeft. Example: 5 steps left with 2 codes due
        // gives processToSkip 3, so a hit needs ran >= 0.6, a 40% chance. If more codes are due
        // than steps remain, processToSkip goes negative and every step hits.
        if (processToSkip == 0 || (processToSkip < stepsLeft && ran >= processToSkip * 1.0 / stepsLeft)) {
            hitDTC = true; // If not hit DTC, do not change icon
        }

        String processDescription =
                DBCarCheckingSectionTitles
                        .getChecklistArrayForDBErrorGroup(animatingErrorGroupSection)[mAnimatingProcess];
        // Updates the description under the section title for the step now running.
        setProcressDescription(processDescription);

        final boolean finalHitDTC = hitDTC;
        // Using the whole delay as the tick interval means onTick does nothing useful, and
        // onFinish marks the end of the step. With a 0 ms delay the step ends on the next
        // main-thread pass.
        processAnimationTimer = new CountDownTimer((long) delay, (long) delay) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                // A hit turns the group's icon, figure and linker highlight red and raises its
                // visible count. Once red, the group stays red for the rest of the sequence.
                if (finalHitDTC) {
                    changeErrorGroupIconToRed(animatingErrorGroupSection);
                    changeErrorGroupFigureToRed(animatingErrorGroupSection);
                    setLinkerRedColorForErrorGroup(animatingErrorGroupSection);
                    incrementFoundDtcCountForErrorGroup(animatingErrorGroupSection);
                }

                doneAnimatingProcess();
            }
        };
        processAnimationTimer.start();
    }

    /**
     * Brings a section into focus. It turns the figure and linker blue, masks the linker in,
     * slides the section title up, and places the step description at the title's position with a
     * fade-in. When the slide ends, the linker's repeating pulse starts.
     */
    private void animateInSection(final int animatingErrorGroupSection) {

        // The group must be one of the four handled groups, because getTitleForSection returns
        // null for any other value and sectionTitle.getY() would then fail.
        changeErrorGroupFigureToBlue(animatingErrorGroupSection);
        setLinkerBlueColorForErrorGroup(animatingErrorGroupSection);

        // Linker mask-in animation

        if (mLinkers[animatingErrorGroupSection] != null &&
                mPulseAnims[animatingErrorGroupSection] == null) {

            mLinkers[animatingErrorGroupSection].setVisibility(View.VISIBLE);
            mPulseAnims[animatingErrorGroupSection] =
                    ObjectAnimator.ofInt(mLinkers[animatingErrorGroupSection],
                            "maskThreshold",
                            mLinkers[animatingErrorGroupSection].totalDots(), 0);
            mPulseAnims[animatingErrorGroupSection].setDuration(200);
            mPulseAnims[animatingErrorGroupSection].setInterpolator(null);
            mPulseAnims[animatingErrorGroupSection].setRepeatCount(0);
            mPulseAnims[animatingErrorGroupSection].start();
        }

        Animation titleUp = AnimationUtils.loadAnimation(DBCarCheckingActivity.this, R.anim.slide_up);
        titleUp.setDuration(300);
        // fillAfter keeps the title at its slid-up position after the animation ends, until the
        // slide-down replaces it.
        titleUp.setFillAfter(true);

        titleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                changeErrorGroupIconToBlue(animatingErrorGroupSection);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The 200 ms mask-in has ended by the time this 300 ms slide finishes. Freeing the
                // slot lets runLinkerPulseAnimForErrorGroup start the pulse, which it refuses to
                // do while the slot is taken.
                mPulseAnims[animatingErrorGroupSection] = null;
                runLinkerPulseAnimForErrorGroup(animatingErrorGroupSection);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final View sectionTitle = getTitleForSection(animatingErrorGroupSection);

        // Y is read before the slide starts, so the description lands on the title's laid-out
        // position.
        float sectionTitleY = sectionTitle.getY();
        tvpProcessDescription.setY(sectionTitleY);
        tvpProcessDescription.setVisibility(View.VISIBLE);

        Animation fadeIn = AnimationUtils.loadAnimation(DBCarCheckingActivity.this, R.anim.abc_fade_in);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        tvpProcessDescription.startAnimation(fadeIn);

        sectionTitle.startAnimation(titleUp);
    }

    /**
     * Finishes one step. It bumps the overall counter, clears the step timer and advances the step
     * index. When the section's checklist is done it moves to the next section and runs the exit
     * animation; otherwise it runs the next step right away.
     */
    private void doneAnimatingProcess() {

        // Animation progress Sum count
        // [Invisible] -> [0/total] + Animate Front ViewProgressBar
        incrementAllAnimationProcess();

        // The timer has already finished; cancelling and clearing it just drops the reference, so
        // onDestroy has nothing stale to cancel.
        processAnimationTimer.cancel();
        processAnimationTimer = null;
        mAnimatingProcess += 1;

        int animatingErrorGroupSection = SECTION_CHECKING_ORDER[mAnimatingSectionOrder];
        int sectionProgressSize =
                DBCarCheckingSectionTitles
                        .getChecklistArrayForDBErrorGroup(animatingErrorGroupSection).length;

        // go to next section
        if (mAnimatingProcess >= sectionProgressSize) {
            mAnimatingProcess = 0;
            // The order index is advanced before animateOutSection runs, which is why that method
            // reads the section at index minus one.
            mAnimatingSectionOrder += 1;
            animateOutSection();
        }
        // run loop
        else {
            runAnimationLoop();
        }
    }

    /**
     * Closes the section just finished: it fades out the description, slides the title down, stops
     * the pulse, and masks the linker out. Groups with no reported codes get a tick and a grey
     * figure. When the slide ends, it either enters the result phase after the last section or
     * starts the next section's first step.
     */
    private void animateOutSection() {

        // mAnimatingSectionOrder was already incremented in doneAnimatingProcess, so minus one
        // points at the section being closed.
        final int lastErrorGroup = SECTION_CHECKING_ORDER[mAnimatingSectionOrder - 1];
        Animation titleDown = AnimationUtils.loadAnimation(DBCarCheckingActivity.this, R.anim.slide_down);
        titleDown.setDuration(300);
        titleDown.setFillAfter(true);

        titleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The grey figure is applied again once the slide has ended, for groups with no
                // reported codes.
                if (mCarDtcCount[lastErrorGroup] == 0) {
                    changeErrorGroupFigureToGrey(lastErrorGroup);
                }

                // finished sequence
                if (mAnimatingSectionOrder >= SECTION_CHECKING_ORDER.length) {

                    // Stopping the timer puts the title back without dots before enterResultPhase
                    // replaces it.
                    stopCheckingStatusDotsTimer();
                    enterResultPhase();
                }
                // continue
                else {

                    // mAnimatingProcess is 0 here, so this first step also plays the next
                    // section's entry animation.
                    runAnimationLoop();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        View sectionTitle = getTitleForSection(lastErrorGroup);

        Animation fadeOut = AnimationUtils.loadAnimation(DBCarCheckingActivity.this, R.anim.abc_fade_out);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        tvpProcessDescription.startAnimation(fadeOut);
        sectionTitle.startAnimation(titleDown);

        // The pulse must be cancelled and its slot freed first; otherwise the mask-out below would
        // see a taken slot and be skipped.
        stopLinkerPulseAnimForErrorGroup(lastErrorGroup);
        if (mCarDtcCount[lastErrorGroup] == 0) {
            showTickOfErrorGroup(lastErrorGroup);
            changeErrorGroupFigureToGrey(lastErrorGroup);
        }

        // Linker mask-out animation

        if (mLinkers[lastErrorGroup] != null && mPulseAnims[lastErrorGroup] == null) {

            mLinkers[lastErrorGroup].setVisibility(View.VISIBLE);
            mPulseAnims[lastErrorGroup] =
                    ObjectAnimator.ofInt(mLinkers[lastErrorGroup], "maskThreshold",
                            0, mLinkers[lastErrorGroup].totalDots());
            mPulseAnims[lastErrorGroup].setDuration(200);
            mPulseAnims[lastErrorGroup].setInterpolator(null);
            mPulseAnims[lastErrorGroup].setRepeatCount(0);
            mPulseAnims[lastErrorGroup].start();
        }
    }

    /**
     * Keeps the counter text and the progress bar in step with the number of finished steps.
     */
    private void incrementAllAnimationProcess() {
        mAllAnimatedProcessSum++;
        setProcessCountNumber(mAllAnimatedProcessSum);
    }

    /**
     * Picks the result from the reported totals in mCarDtcCount rather than the revealed counts.
     * It sets the state the dismiss button acts on and shows the button.
     */
    private void enterResultPhase() {

        Log.wtf("CHECKING PHASE", "ENTER RESULT PHASE");
        if (allDtcCount() > 0) {

            // There is error
            mAnimationState = ANIMATION_STATE_ERROR_FOUND;
            setDismissButtonColor(true);
            setDismissButtonText("Examine");

            int allDtcCount = 0;
            for (int i = 0; i < mCarDtcCount.length; i++) {
                allDtcCount += mCarDtcCount[i];
            }
            // Example: 1 gives "1 Error Found!" and 3 gives "3 Errors Found!".
            String checkingToSet =
                    allDtcCount + " Error" + (allDtcCount > 1 ? "s" : "") + " Found!";
            setCheckingStatusText(checkingToSet);
            setCheckingStatusTextColor(true);
        } else {

            // there is no error
            mAnimationState = ANIMATION_STATE_NO_ERROR;
            setDismissButtonColor(false);
            setDismissButtonText("Okay");

            final String checkingStatusText = "Your Car Is In Good Shape";
            setCheckingStatusText(checkingStatusText);
            setCheckingStatusTextColor(false);
        }

        // Hide process count
        setProcessCountVisibility(View.INVISIBLE);
        setDismissButtonVisibility(View.VISIBLE);
    }

    /**
     * Sum of the reported codes across all groups.
     */
    private int allDtcCount() {
        int sum = 0;
        for (int i = 0; i < mCarDtcCount.length; i++) {
            sum += mCarDtcCount[i];
        }
        return sum;
    }

    /**
     * private Methods - UI
     */
    private void startCheckingStatusDotsTimer() {
        // The first tick runs at once with 0 dots, then every 1000 ms. The tasks run on the
        // Timer's own thread, so changeTitleOnTick posts its work to the UI thread.
        if (mCheckingStatusTimer == null) {
            mCheckingStatusDotsState = 0;
            mCheckingStatusTimer = new Timer();
            mCheckingStatusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    changeTitleOnTick();
                }
            }, 0, 1 * 1000);
        }
    }

    private void stopCheckingStatusDotsTimer() {
        // purge drops the cancelled tasks from the queue. Clearing the field allows a later start
        // to create a new timer.
        if (mCheckingStatusTimer != null) {
            mCheckingStatusTimer.cancel();
            mCheckingStatusTimer.purge();
            mCheckingStatusTimer = null;

            // Puts the title back without dots, so the screen is not left showing a partial dot
            // count.
            if (mCheckingStatusTextStringNoDots != null) {
                setCheckingStatusText(mCheckingStatusTextStringNoDots);
            }
        }
    }

    /**
     * Builds the title plus the current number of dots, then advances the count. Example: title
     * "Checking System" with state 2 shows "Checking System.." and the next tick uses 3.
     */
    private void changeTitleOnTick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String checkingTextToSet = mCheckingStatusTextStringNoDots;
                for (int i = 0; i < mCheckingStatusDotsState; i++) {
                    checkingTextToSet += ".";
                }
                tvCheckingStatusText.setText(checkingTextToSet);

                // Ticks already queued on the UI thread may still run once after the timer has
                // been stopped.
                mCheckingStatusDotsState = (mCheckingStatusDotsState + 1) % 4;
            }
        });
    }

    /**
     * Each of these switches maps an error-group constant to its own view. Any unknown group is
     * ignored by the default case.
     */
    private void changeErrorGroupIconToRed(int errorGroup) {
        switch (errorGroup) {
            case DBErrorGroup.POWERTRAIN:
                dbStatusIconPowertrain.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_powertrain_checking_red));
                break;

            case DBErrorGroup.CONTROL:
                dbStatusIconControl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_control_checking_red));
                break;

            case DBErrorGroup.ELECTRONIC:
                dbStatusIconElectronic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_electronic_checking_red));
                break;

            case DBErrorGroup.EMISSION:
                dbStatusIconEmission.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_emission_checking_red));
                break;

            default:
                break;
        }
    }

    private void changeErrorGroupIconToBlue(int errorGroup) {
        switch (errorGroup) {
            case DBErrorGroup.POWERTRAIN:
                dbStatusIconPowertrain.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_powertrain_checking_blue));
                break;

            case DBErrorGroup.CONTROL:
                dbStatusIconControl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_control_checking_blue));
                break;

            case DBErrorGroup.ELECTRONIC:
                dbStatusIconElectronic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_electronic_checking_blue));
                break;

            case DBErrorGroup.EMISSION:
                dbStatusIconEmission.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_emission_checking_blue));
                break;

            default:
                break;
        }
    }

    private void changeErrorGroupIconToGrey(int errorGroup) {
        switch (errorGroup) {
            case DBErrorGroup.POWERTRAIN:
                dbStatusIconPowertrain.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_powertrain_checking_grey));
                break;

            case DBErrorGroup.CONTROL:
                dbStatusIconControl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_control_checking_grey));
                break;

            case DBErrorGroup.ELECTRONIC:
                dbStatusIconElectronic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_electronic_checking_grey));
                break;

            case DBErrorGroup.EMISSION:
                dbStatusIconEmission.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_emission_checking_grey));
                break;

            default:
                break;
        }
    }

    private void changeErrorGroupFigureToRed(int errorGroup) {
        switch (errorGroup) {
            case DBErrorGroup.POWERTRAIN:
                dbStatusFigurePowertrain.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_powertrain_red));
                break;

            case DBErrorGroup.CONTROL:
                dbStatusFigureControl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_control_red));
                break;

            case DBErrorGroup.ELECTRONIC:
                dbStatusFigureElectronic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_electronic_red));
                break;

            case DBErrorGroup.EMISSION:
                dbStatusFigureEmission.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_emission_red));
                break;

            default:
                break;
        }
    }

    private void changeErrorGroupFigureToBlue(int errorGroup) {
        switch (errorGroup) {
            case DBErrorGroup.POWERTRAIN:
                dbStatusFigurePowertrain.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_powertrain_blue));
                break;

            case DBErrorGroup.CONTROL:
                dbStatusFigureControl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_control_blue));
                break;

            case DBErrorGroup.ELECTRONIC:
                dbStatusFigureElectronic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_electronic_blue));
                break;

            case DBErrorGroup.EMISSION:
                dbStatusFigureEmission.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_emission_blue));
                break;

            default:
                break;
        }
    }

    private void changeErrorGroupFigureToGrey(int errorGroup) {
        switch (errorGroup) {
            case DBErrorGroup.POWERTRAIN:
                dbStatusFigurePowertrain.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_powertrain_grey));
                break;

            case DBErrorGroup.CONTROL:
                dbStatusFigureControl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_control_grey));
                break;

            case DBErrorGroup.ELECTRONIC:
                dbStatusFigureElectronic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_electronic_grey));
                break;

            case DBErrorGroup.EMISSION:
                dbStatusFigureEmission.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_car_emission_grey));
                break;

            default:
                break;
        }
    }

    /**
     * Marks a group that finished with no reported codes.
     */
    private void showTickOfErrorGroup(int errorGroup) {
        switch (errorGroup) {
            case DBErrorGroup.POWERTRAIN:
                ivIconTickPowertrain.setVisibility(View.VISIBLE);
                break;

            case DBErrorGroup.CONTROL:
                ivIconTickControl.setVisibility(View.VISIBLE);
                break;

            case DBErrorGroup.ELECTRONIC:
                ivIconTickElectronic.setVisibility(View.VISIBLE);
                break;

            case DBErrorGroup.EMISSION:
                ivIconTickEmission.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Returns the title view that slides for a group, or null when the group is not one of the
     * four handled ones.
     */
    private View getTitleForSection(int errorGroup) {
        View result = null;
        switch (errorGroup) {

            case DBErrorGroup.POWERTRAIN:
                result = tvpTitlePowertrain;
                break;

            case DBErrorGroup.CONTROL:
                result = tvpTitleControl;
                break;

            case DBErrorGroup.ELECTRONIC:
                result = tvpTitleElectronic;
                break;

            case DBErrorGroup.EMISSION:
                result = tvpTitleEmission;
                break;

            default:
                break;

        }

        return result;
    }

    private void setProcressDescription(String processDescription) {
        tvpProcessDescription.setText(processDescription);
    }

    /**
     * INVISIBLE keeps each linker's space in the layout, so the other views do not move when
     * linkers are hidden.
     */
    private void setDlvPowertrainVisible(boolean visible) {
        dlvPowertrain.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setDlvElectronicVisible(boolean visible) {
        dlvElectronic.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setDlvControlVisible(boolean visible) {
        dlvControl.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setDlvEmissionVisible(boolean visible) {
        dlvEmission.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Every title change goes through here so the dots timer appends to the latest text.
     */
    private void setCheckingStatusText(String text) {
        mCheckingStatusTextStringNoDots = text;
        tvCheckingStatusText.setText(text);
    }

    /**
     * Red marks a failure or found codes; the other colour is used for the good-shape result.
     */
    private void setCheckingStatusTextColor(boolean red) {
        int redColorId = R.color.db_red_wt_btn;
        int masala1ColorId = R.color.masala1;

        int selectedColorId = red ? redColorId : masala1ColorId;
        tvCheckingStatusText.setTextColor(getResources().getColor(selectedColorId));
    }

    /**
     * GONE removes the subtext from the layout when it is hidden.
     */
    private void setCheckingStatusSubtextVisible(boolean visible) {
        tvCheckingStatusSubText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setProgressBarVisible(boolean visible) {
        viewProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setDismissButtonVisibility(int visibility) {
        lgDismissButton.setVisibility(visibility);
    }

    private void setDismissButtonText(String text) {
        bpDismissButton.setText(text);
    }

    private void setProcessCountVisibility(int visibility) {
        tvpProcessCount.setVisibility(visibility);
    }

    /**
     * Moves the front bar right in proportion to progress using integer arithmetic. Example: width
     * 600, total 20 and count 5 give 600 * 5 / 20 = 150 px. Before layout, getWidth() returns 0,
     * so the bar stays at 0.
     */
    private void setProcessCountNumber(int numberToSet) {

        int width = viewProgressBar.getWidth();

        frontViewProgressbar.setTranslationX(
                width * numberToSet / DBCarCheckingSectionTitles.allProcessCount()
        );
        String textToSet = numberToSet + "/" + DBCarCheckingSectionTitles.allProcessCount();
        tvpProcessCount.setText(textToSet);
    }

    /**
     * The background is set on the frame, which is also the visible part of the button.
     */
    private void setDismissButtonColor(boolean red) {

        int redBackgroundDrawableId = R.drawable.background_car_checking_dismiss_red;
        int blueBackgroundDrawableId = R.drawable.background_car_checking_dismiss_blue;

        int selectedBackgroundDrawbleId = red ? redBackgroundDrawableId : blueBackgroundDrawableId;
        lgDismissButton.setBackgroundResource(selectedBackgroundDrawbleId);
    }

    /**
     * The count is raised before its badge is shown, so the first hit shows "1".
     */
    private void incrementFoundDtcCountForErrorGroup(int errorGroup) {

        mFoundCarDtcCount[errorGroup] += 1;
        switch (errorGroup) {
            case DBErrorGroup.POWERTRAIN:
                tvpDtcCountPowertrain.setVisibility(View.VISIBLE);
                tvpDtcCountPowertrain.setText("" + mFoundCarDtcCount[errorGroup]);
                break;

            case DBErrorGroup.CONTROL:
                tvpDtcCountControl.setVisibility(View.VISIBLE);
                tvpDtcCountControl.setText("" + mFoundCarDtcCount[errorGroup]);
                break;

            case DBErrorGroup.EMISSION:
                tvpDtcCountEmission.setVisibility(View.VISIBLE);
                tvpDtcCountEmission.setText("" + mFoundCarDtcCount[errorGroup]);
                break;

            case DBErrorGroup.ELECTRONIC:
                tvpDtcCountElectronic.setVisibility(View.VISIBLE);
                tvpDtcCountElectronic.setText("" + mFoundCarDtcCount[errorGroup]);
                break;

            default:
                break;
        }
    }

    /**
     * Starts the repeating pulse for a group if its slot is free. It animates highlightIndex from
     * 0 to the dot total plus tail length every 1000 ms, linearly; a repeat count of -1 is
     * ValueAnimator.INFINITE, so it runs until stopLinkerPulseAnimForErrorGroup cancels it.
     */
    private void runLinkerPulseAnimForErrorGroup(int errorGroup) {
        if (mLinkers[errorGroup] != null && mPulseAnims[errorGroup] == null) {

            mLinkers[errorGroup].setVisibility(View.VISIBLE);
            mPulseAnims[errorGroup] =
                    ObjectAnimator.ofInt(mLinkers[errorGroup], "highlightIndex",
                            0, mLinkers[errorGroup].totalDots() + mLinkers[errorGroup].getTailLength());
            mPulseAnims[errorGroup].setDuration(1000);
            mPulseAnims[errorGroup].setInterpolator(null);
            mPulseAnims[errorGroup].setRepeatCount(-1);
            mPulseAnims[errorGroup].start();
        }
    }

    /**
     * Cancels the pulse, clears its listeners, frees the slot and sets the highlight to -1. It
     * does nothing when the slot is already free.
     */
    private void stopLinkerPulseAnimForErrorGroup(int errorGroup) {
        if (mLinkers[errorGroup] == null || mPulseAnims[errorGroup] == null) {
            return;
        }

        mLinkers[errorGroup].setVisibility(View.INVISIBLE);
        mPulseAnims[errorGroup].removeAllListeners();
        mPulseAnims[errorGroup].cancel();
        mPulseAnims[errorGroup] = null;
        mLinkers[errorGroup].setHighlightIndex(-1);
    }

    /**
     * The linker must already be in mLinkers for the group, because the colour setters are called
     * on it directly.
     */
    private void setLinkerBlueColorForErrorGroup(int erorrGroup) {
        DottedLinkerView linker = mLinkers[erorrGroup];
        linker.setDotDefaultColor(getResources().getColor(R.color.alto1));
        linker.setDotHighlightColor(getResources().getColor(R.color.car_status_linker_highlight_blue));
    }

    /**
     * Called on a hit. The red highlight then shows in the pulse for the rest of the section.
     */
    private void setLinkerRedColorForErrorGroup(int erorrGroup) {
        DottedLinkerView linker = mLinkers[erorrGroup];
        linker.setDotDefaultColor(getResources().getColor(R.color.alto1));
        linker.setDotHighlightColor(getResources().getColor(R.color.car_status_linker_highlight_red));
    }

    /** Lifecycle */

    @Override
    protected void onResume() {
        super.onResume();
        // The crouton manager gets this activity as its current screen only while it is in the
        // foreground; it is cleared again in onPause.
        DBCroutonManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DBCroutonManager.getInstance().setCurrentActivity(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the register call in onStart, so bus events stop arriving while the screen is
        // not visible.
        DBMainBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dots timer and the step countdown would go on touching this screen's views.
        stopCheckingStatusDotsTimer();
        // The step timer is null between steps, so the null check is needed here.
        if (processAnimationTimer != null) {
            processAnimationTimer.cancel();
        }
    }

    /** AlertDialog */

    private void showTimeoutDialog() {
        String title = this.getString(R.string.db_car_check_timeout_alert_title);
        String message = this.getString(R.string.db_car_check_timeout_alert_message);
        String posBtn = this.getString(R.string.db_car_check_timeout_button_positive);
        String negBtn = this.getString(R.string.db_car_check_timeout_button_negative);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finishResult(false, false, true);
            }
        });
        builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finishResult(false, false, false);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /** DTC refresh response */

    @Subscribe
    public void requestStateChanged(DBRefreshDTCStateChanged event) {

        // 6: request timed out, 5: response finished
        if (event.getState() == 6) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enterTimeoutErrorState(true);
                }
            });
        } else if (event.getState() == 5) {
            // The UI hand-off happens inside queryCarDTCintoMembers, so this call may still run
            // off the main thread.
            queryCarDTCintoMembers();
        }
    }

    /**
     * Reads the stored codes for each group index and keeps only the counts. The counts must be
     * set before startAnimationSequence, because the hit decisions and the result read them.
     */
    private void queryCarDTCintoMembers() {
        DBDataManager dataManager = DBDataManager.getInstance();

        List<CarDTCs> powertrainDTCs =
                dataManager.getCarDTCsForErrorGroup(0);
        List<CarDTCs> controlDTCs =
                dataManager.getCarDTCsForErrorGroup(1);
        List<CarDTCs> electronicDTCs =
                dataManager.getCarDTCsForErrorGroup(2);
        List<CarDTCs> emissionDTCs =
                dataManager.getCarDTCsForErrorGroup(3);

        mCarDtcCount[0] = powertrainDTCs.size();
        mCarDtcCount[1] = controlDTCs.size();
        mCarDtcCount[2] = electronicDTCs.size();
        mCarDtcCount[3] = emissionDTCs.size();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startAnimationSequence();
            }
        });
    }

    private void SIMULATEqueryCarDTCintoMembers() {
        mCarDtcCount[0] = 0;
        mCarDtcCount[1] = 0;
        mCarDtcCount[2] = 0;
        mCarDtcCount[3] = 0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startAnimationSequence();
            }
        });
    }

    /** Result */

    private void finishResult(boolean success, boolean hasDTCs, boolean shouldContactSupport) {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.key_db_car_check_success), success);
        intent.putExtra(getString(R.string.key_db_car_check_contact_support), shouldContactSupport);
        intent.putExtra(getString(R.string.key_db_car_check_has_dtcs), hasDTCs);

        setResult(RESULT_OK, intent);
        finish();
    }

    /** Back */

    @Override
    public void onBackPressed() {
        // Back press is disabled
    }
}
