/*
 * Drives the car check screen from the dashboard. In each test startCheck links a new car and taps
 * the dashboard button, and the test starts the check activity from the captured intent and runs
 * it to a result. Where the result goes back, finishCheck hands it to the dashboard. The fields
 * dashboard and check are set by startCheck and read by finishCheck, so startCheck must come first
 * in each test. The default scenario gives six DTCs. NO_DTCS gives none, and a dongle that stops
 * answering leads to the timeout path.
 */
package io.zaltelor.zaltelor.features.car_checking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import io.zaltelor.standin.DongleStandIn;
import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.car_status_details.DBCarStatusDetailsActivity;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;

/** Checking the car from the dashboard with the linked dongle connected. */
@RunWith(AppTestRunner.class)
public class CarCheckingJobsTest {
    /**
     * A scenario in which the car reports no DTCs, used for the all-clear check.
     */
    private static final File NO_DTCS = new File("src/test/resources/scenarios/overheat_recent_trip.json");

    /**
     * Set by startCheck: the paused dashboard, and the for-result start that it made, whose intent
     * finishCheck needs to hand the result back.
     */
    private ActivityController<DBMainActivity> dashboard;
    private ShadowActivity.IntentForResult check;

    @Test
    public void checkCountsTheDtcsOfEachSectionAndExamineOpensTheRedGroup() {
        TestApp.bondDongle();
        startCheck();
        ActivityController<DBCarCheckingActivity> checking = Screens.start(check.intent);
        DBCarCheckingActivity activity = checking.get();
        assertEquals("Preparing System Checking", Screens.text(activity, R.id.tv_checking_status_text));

        runUntilResult(activity);
        // Six is the sum of the four section counts checked below: 1 + 1 + 2 + 2.
        assertEquals("6 Errors Found!", Screens.text(activity, R.id.tv_checking_status_text));
        assertEquals(Screens.color(R.color.db_red_wt_btn), ((TextView) activity.findViewById(R.id.tv_checking_status_text)).getCurrentTextColor());
        assertEquals("79/79", Screens.text(activity, R.id.tvp_process_count));
        // P1F3C; C0035; B0001 and U0100; P0133 and P0420
        assertEquals("1", Screens.text(activity, R.id.tvp_dtc_count_powertrain));
        assertEquals("1", Screens.text(activity, R.id.tvp_dtc_count_control));
        assertEquals("2", Screens.text(activity, R.id.tvp_dtc_count_electronic));
        assertEquals("2", Screens.text(activity, R.id.tvp_dtc_count_emission));
        assertTrue(Screens.same(activity.findViewById(R.id.db_status_button_check_frame_problem).getBackground(),
                R.drawable.background_car_checking_dismiss_red));

        // Examine is the button's label when DTCs were found; tap also checks that the screen
        // finished with RESULT_OK.
        Intent result = tap(activity, "Examine");
        finishCheck(result);
        // alert_list: control, powertrain and emission yellow, electronic red; the red entry
        // (electronic) opens its page before the yellow ones
        Intent details = shadowOf(dashboard.get()).getNextStartedActivity();
        // The dashboard reacts to the result by opening the details screen. Page 2 is the position
        // of "red" in the array checked below.
        assertEquals(DBCarStatusDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("page", -1));
        assertArrayEquals(new String[]{"yellow", "yellow", "red", "yellow", "blue"}, details.getStringArrayExtra("alert_list"));
    }

    @Test
    public void leavingDuringTheAnimationAndComingBackEndsTheOneCheck() {
        TestApp.bondDongle();
        startCheck();
        ActivityController<DBCarCheckingActivity> checking = Screens.start(check.intent);
        DBCarCheckingActivity activity = checking.get();
        // Stops the screen part way through the animation and brings it back a second later. The
        // status still reads Checking System, not Preparing, and the same check then ends with the
        // same six-DTC result.
        runUntilAnimating(activity);
        checking.pause().stop();
        TestApp.run(1000);
        checking.restart().resume();
        assertTrue(Screens.text(activity, R.id.tv_checking_status_text).startsWith("Checking System"));

        runUntilResult(activity);
        assertEquals("6 Errors Found!", Screens.text(activity, R.id.tv_checking_status_text));
        assertEquals("79/79", Screens.text(activity, R.id.tvp_process_count));
        assertEquals("2", Screens.text(activity, R.id.tvp_dtc_count_electronic));
    }

    @Test
    public void closingTheScreenDuringTheAnimationStopsIt() {
        TestApp.bondDongle();
        startCheck();
        ActivityController<DBCarCheckingActivity> checking = Screens.start(check.intent);
        DBCarCheckingActivity activity = checking.get();
        runUntilAnimating(activity);
        // After destroy, the process count that is read now must not change over three more
        // seconds of frames, so the animation no longer updates the views.
        checking.pause().stop().destroy();

        String count = Screens.text(activity, R.id.tvp_process_count);
        Screens.showFrames(activity, 3000);
        assertEquals(count, Screens.text(activity, R.id.tvp_process_count));
    }

    @Test
    public void checkWithoutDtcsTicksEverySectionAndOkayGoesBack() {
        // Passing a file to bondDongle replaces the default scenario with one that has no DTCs.
        TestApp.bondDongle(NO_DTCS);
        startCheck();
        DBCarCheckingActivity activity = Screens.<DBCarCheckingActivity>start(check.intent).get();

        runUntilResult(activity);
        assertEquals("Your Car Is In Good Shape", Screens.text(activity, R.id.tv_checking_status_text));
        // With no DTCs, every section shows its tick.
        for (int tick : new int[]{R.id.iv_icon_tick_powertrain, R.id.iv_icon_tick_control, R.id.iv_icon_tick_electronic, R.id.iv_icon_tick_emission}) {
            assertEquals(View.VISIBLE, activity.findViewById(tick).getVisibility());
        }
        assertTrue(Screens.same(activity.findViewById(R.id.db_status_button_check_frame_problem).getBackground(),
                R.drawable.background_car_checking_dismiss_blue));

        // Okay is the label when nothing was found. The result says the check succeeded with no
        // DTCs, and the dashboard then starts no activity.
        Intent result = tap(activity, "Okay");
        assertTrue(result.getBooleanExtra(activity.getString(R.string.key_db_car_check_success), false));
        assertFalse(result.getBooleanExtra(activity.getString(R.string.key_db_car_check_has_dtcs), true));
        finishCheck(result);
        assertNull(shadowOf(dashboard.get()).getNextStartedActivity());
    }

    @Test
    public void checkWithASilentDongleTimesOutAndContactSupportOpensTheMail() {
        DongleStandIn dongle = TestApp.bondDongle();
        startCheck();
        Screens.installMailApp();
        // Silenced only after startCheck, so linking the car still gets answers and only the check
        // itself meets silence.
        dongle.setAnswering(false);
        DBCarCheckingActivity activity = Screens.<DBCarCheckingActivity>start(check.intent).get();

        // 20 s of the app's time is enough for the check to stop waiting. The screen then shows
        // the failure text, the Dismiss button and the timeout dialog.
        TestApp.run(20000);
        assertEquals("Something Has Gone Wrong", Screens.text(activity, R.id.tv_checking_status_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_checking_status_subtext).getVisibility());
        assertEquals("Dismiss", Screens.text(activity, R.id.db_status_button_check_problem));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.db_car_check_timeout_alert_title), shadowOf(dialog).getTitle().toString());

        // The dialog's positive button finishes the check with a result that makes the dashboard
        // start an ACTION_SENDTO mailto: intent addressed to support, with the support subject.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(100);
        assertTrue(activity.isFinishing());
        finishCheck(shadowOf(activity).getResultIntent());
        Intent mail = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@zaltelor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.db_status_support_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Links a new car to the dongle, starts the dashboard and taps its check button (the car
     * reads no DTCs yet, so it is the "Check Again" one); the dashboard goes to the background.
     */
    private void startCheck() {
        // The car is linked before the dashboard starts, so the dashboard opens with the car
        // already linked.
        TestApp.connectAndLinkNewCar();
        dashboard = Screens.startDashboard();
        dashboard.get().findViewById(R.id.db_status_button_support).performClick();
        // The tap must start the check for a result with request code 401. The same intent also
        // sits on the plain started-activity queue, and reading it there removes it, so later
        // getNextStartedActivity calls on the dashboard see only what comes after the check.
        check = shadowOf(dashboard.get()).getNextStartedActivityForResult();
        assertEquals(DBCarCheckingActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(401, check.requestCode);
        assertEquals(check.intent, shadowOf(dashboard.get()).getNextStartedActivity());
        // Pausing the dashboard matches it going to the background while the check screen is in
        // front; finishCheck resumes it.
        dashboard.pause();
    }

    /** Hands the check's result to the dashboard, which then comes back to the front. */
    private void finishCheck(Intent result) {
        // receiveResult gives RESULT_OK and the result to the dashboard by way of the check's
        // intent. The 100 ms run then lets the dashboard act on it, for example by starting the
        // details screen.
        shadowOf(dashboard.get()).receiveResult(check.intent, Activity.RESULT_OK, result);
        dashboard.resume();
        TestApp.run(100);
    }

    /** Waits for the device's answer, then shows the animation until the result is there. */
    private static void runUntilResult(DBCarCheckingActivity activity) {
        // Waits up to 20 s for the status to leave Preparing, then shows frames 500 ms at a time
        // until the result button is visible. It fails after 60 s of frames. For example, a result
        // after 2.3 s of animation takes five rounds.
        TestApp.runUntil(() -> !Screens.text(activity, R.id.tv_checking_status_text).startsWith("Preparing"), 20000);
        View button = activity.findViewById(R.id.db_status_button_check_frame_problem);
        for (int shown = 0; button.getVisibility() != View.VISIBLE; shown += 500) {
            assertTrue("no result after " + shown + " ms", shown < 60000);
            Screens.showFrames(activity, 500);
        }
    }

    /**
     * Waits for the device's answer and shows the first half second of the animation. Meanwhile
     * the display's frames come only as the app's clock is run: the host's frames move the clock
     * on by themselves, so the whole animation could pass while the answer is handled.
     */
    private static void runUntilAnimating(DBCarCheckingActivity activity) {
        // Frames are unpaused again before this method returns, so the rest of the test runs them
        // as usual.
        ShadowChoreographer.setPaused(true);
        TestApp.runUntil(() -> activity.findViewById(R.id.tvp_process_count).getVisibility() == View.VISIBLE, 20000);
        Screens.showFrames(activity, 500);
        ShadowChoreographer.setPaused(false);
    }

    /** Taps the result button with the text and returns the result of the check. */
    private static Intent tap(DBCarCheckingActivity activity, String label) {
        // The label is checked before the tap, so a test that expects Okay fails on Examine
        // instead of going down the wrong path.
        assertEquals(label, Screens.text(activity, R.id.db_status_button_check_problem));
        activity.findViewById(R.id.db_status_button_check_problem).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
