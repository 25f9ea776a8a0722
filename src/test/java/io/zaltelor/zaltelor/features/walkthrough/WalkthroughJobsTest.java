/*
 * Drives the app under Robolectric from its launch through the upsell screen, the paged
 * walkthrough, the device list, code verification, car profile set-up and the initialization
 * screen, checking what each page shows and where each click leads. The helpers build on each
 * other. openUpsell launches the app, openWalkthrough skips the upsell, pairToVerifyPage clicks
 * through to the device list and picks the dongle, passVerification jumps past the verify check,
 * and openInitialization fills in a profile to reach initialization. Time moves only through
 * TestApp's run helpers and main-looper idling. Private fields of the beep timer, the texture
 * video view and the database instance are read or set by reflection.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.zaltelor.standin.DongleStandIn;
import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.car_profile.DBCarProfileActivity;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.features.walkthrough.DBWalkthroughActivity.DBWalkthroughStepFragment;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.ShadowDongleDevice;
import io.zaltelor.zaltelor.testing.TestApp;
import io.zaltelor.zaltelor.utils.DBWalkthroughBeepTimer;
import io.zaltelor.zaltelor.utils.TextureVideoView;

/** Jobs 2-6: the upsell, pairing, verification, the car profile behind it and initialization. */
@RunWith(AppTestRunner.class)
public class WalkthroughJobsTest {
    /**
     * Bonded again before every test; its device ID, prefixed with "DBBL", is what the app should
     * hold as the pending device after pairing.
     */
    private DongleStandIn dongle;

    @Before
    public void setUp() {
        // pickDongle expects this dongle as the single row of the device list.
        dongle = TestApp.bondDongle();
    }

    /**
     * Covers all four upsell paths: the looping background clip, the play button's full-screen
     * video that closes itself, the offer button's browser intent, and skip into the walkthrough.
     */
    @Test
    public void upsellPlaysItsVideosOpensTheOfferAndSkipsToTheWalkthrough() throws Exception {
        ActivityController<DBUpsellActivity> upsell = openUpsell();

        // The player is read from the view's private field so that its shadow can report whether
        // it was started, not just prepared.
        MediaPlayer background = (MediaPlayer) field(TextureVideoView.class, "mMediaPlayer")
                .get(upsell.get().findViewById(R.id.upsell_bg_video_view));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(background).getState());
        assertTrue(background.isLooping());

        click(upsell.get(), upsell.get().getString(R.string.db_upsell_button_play));
        // Passing the upsell controller lets TestApp check that the video activity was started
        // from that screen.
        ActivityController<DBUpsellVideoActivity> video = TestApp.startedActivity(DBUpsellVideoActivity.class, upsell);
        // The host's video view plays nothing: the clip is there and playing, then it ends.
        VideoView clip = (VideoView) video.get().findViewById(R.id.upsell_video_view);
        assertTrue(clip.isPlaying());
        assertTrue(shadowOf(clip).getVideoURIString().endsWith("/" + R.raw.zaltelor_upsell_video));
        assertFalse(video.get().isFinishing());
        // Calls the registered completion listener directly, as the clip's end would, with a null
        // player; the activity must be finishing only after this call.
        shadowOf(clip).getOnCompletionListener().onCompletion(null);
        assertTrue(video.get().isFinishing());
        // Puts the upsell back in the resumed state after the video activity closes, before the
        // next button is searched for by its visible text.
        upsell.resume();

        click(upsell.get(), upsell.get().getString(R.string.db_upsell_button_offer));
        // Takes the next queued intent started on the application, which here is the one fired by
        // the offer button.
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertEquals("http://offer.example/", offer.getDataString());

        click(upsell.get(), upsell.get().getString(R.string.db_upsell_button_skip));
        ActivityController<DBWalkthroughActivity> walkthrough = TestApp.startedActivity(DBWalkthroughActivity.class, upsell);
        // Skipping opens the walkthrough at its first page, the start-engine step.
        assertTrue(page(walkthrough) instanceof DBWalkthroughStartEngineFragment);
    }

    @Test
    public void pairingFindsTheDongleAndOpensTheVerifyPage() throws Exception {
        ActivityController<DBWalkthroughActivity> walkthrough = openWalkthrough();
        clickConfirm(walkthrough);
        assertTrue(page(walkthrough) instanceof DBWalkthroughPluginFragment);
        clickConfirm(walkthrough);
        // Two confirms move the walkthrough from start engine through plug in to the double-beep
        // page.
        assertTrue(page(walkthrough) instanceof DBWalkthroughDoubleBeepFragment);

        TextView message = (TextView) pageView(walkthrough, R.id.db_wt_message);
        // The countdown starts at "2:00 minutes"; waiting up to 3000 ms of run time for "1:59"
        // shows that the timer is ticking and updating the message.
        assertTrue(message.getText().toString(), message.getText().toString().contains("2:00 minutes"));
        TestApp.runUntil(() -> message.getText().toString().contains("1:59 minutes"), 3000);
        Button exception = (Button) pageView(walkthrough, R.id.db_wt_button_exception);
        // The exception button stays hidden while the countdown runs and is shown only after
        // passBeepTime runs it out, together with the final beep message.
        assertEquals(View.GONE, exception.getVisibility());
        passBeepTime("timeLeftFirstTimer");
        assertEquals(View.VISIBLE, exception.getVisibility());
        assertEquals(walkthrough.get().getString(R.string.db_wt_beep_message_final), message.getText().toString());

        clickConfirm(walkthrough);
        ActivityController<DBDeviceListActivity> deviceList = TestApp.startedActivity(DBDeviceListActivity.class, walkthrough);
        pickDongle(deviceList);
        // Picking the row leaves the pending ID as the "DBBL" prefix plus the dongle's own device
        // ID, not yet verified.
        assertEquals("DBBL" + dongle.getDeviceId(), DBDataManager.getInstance().getUnverifiedDeviceID());
        TestApp.returnTo(walkthrough, deviceList.get());

        // Coming back from a successful device list moves the walkthrough on to the verify page.
        assertTrue(page(walkthrough) instanceof DBWalkthroughVerifyFragment);
    }

    /**
     * Follows the help branches: no beep leads to the beep-again page, a blinking light leads to
     * support, and a dongle that never answers leads to a second support text.
     */
    @Test
    public void failedDeviceListAndBlinkingLightLeadToTheirHelp() throws Exception {
        ActivityController<DBWalkthroughActivity> walkthrough = openWalkthrough();
        clickConfirm(walkthrough);
        clickConfirm(walkthrough);
        // Once the first timer runs out, the exception button on the double-beep page becomes
        // visible and clickable.
        passBeepTime("timeLeftFirstTimer");

        // No beep heard: the list is asked again, and the dongle is found
        assertTrue(pageView(walkthrough, R.id.db_wt_button_exception).performClick());
        ActivityController<DBDeviceListActivity> deviceList = TestApp.startedActivity(DBDeviceListActivity.class, walkthrough);
        pickDongle(deviceList);
        TestApp.returnTo(walkthrough, deviceList.get());
        // A second successful pick after the exception path lands on the beep-again page instead
        // of verify.
        assertTrue(page(walkthrough) instanceof DBWalkthroughDoubleBeepAgainFragment);
        TextView message = (TextView) pageView(walkthrough, R.id.db_wt_message);
        // The beep-again message has the remaining time formatted into its placeholder, so a fresh
        // "2:00 minutes" shows that the second countdown started from full.
        assertEquals(String.format(walkthrough.get().getString(R.string.db_wt_beepagain_message), "2:00 minutes"), message.getText().toString());
        assertEquals(View.GONE, pageView(walkthrough, R.id.db_wt_button_exception).getVisibility());
        // The beep-again page uses its own timer field, so this run-out is separate from the first
        // one.
        passBeepTime("timeLeftSecondTimer");
        assertEquals(walkthrough.get().getString(R.string.db_wt_beepagain_message_final), message.getText().toString());

        // the light keeps blinking
        assertTrue(pageView(walkthrough, R.id.db_wt_button_exception).performClick());
        // The exception button on the beep-again page leads to the support page with the
        // blinking-light title and message.
        assertTrue(page(walkthrough) instanceof DBWalkthroughSupportFragment);
        assertEquals(walkthrough.get().getString(R.string.db_wt_support_title_light_keep_blinking), ((TextView) pageView(walkthrough, R.id.db_wt_title)).getText().toString());
        assertEquals(walkthrough.get().getString(R.string.db_wt_support_message_light_keep_blinking), ((TextView) pageView(walkthrough, R.id.db_wt_message)).getText().toString());

        // The support page's retry opens the list again; now the dongle is unplugged and never answers
        ShadowDongleDevice.unplugAll();
        // On the support page, confirm retries by opening the device list again.
        clickConfirm(walkthrough);
        deviceList = TestApp.startedActivity(DBDeviceListActivity.class, walkthrough);
        ListView list = (ListView) deviceList.get().findViewById(R.id.device_list_listview);
        // The row is still listed, but with the dongle unplugged the 30000 ms run only lets the
        // connection attempt fail; the test does not wait for the list to finish.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestApp.run(30000);
        TestApp.returnTo(walkthrough, deviceList.get());
        // A failed list sends the walkthrough to the same support page class, now with the
        // device-not-found texts.
        assertTrue(page(walkthrough) instanceof DBWalkthroughSupportFragment);
        assertEquals(walkthrough.get().getString(R.string.db_wt_support_title_device_not_found), ((TextView) pageView(walkthrough, R.id.db_wt_title)).getText().toString());
        assertEquals(walkthrough.get().getString(R.string.db_wt_support_message_device_not_found), ((TextView) pageView(walkthrough, R.id.db_wt_message)).getText().toString());
    }

    /**
     * Types the dongle's code, then a code with a wrong last character, and checks that the page
     * stays put and that both inputs were logged to the cloud database.
     */
    @Test
    public void verificationRefusesEveryCodeAndRecordsTheWrongOnes() throws Exception {
        ActivityController<DBWalkthroughActivity> walkthrough = pairToVerifyPage();
        String id = DBDataManager.getInstance().getUnverifiedDeviceID();
        // the code printed on the dongle: the last five characters of its ID
        String code = id.substring(15);

        // The five single-character boxes are collected in order so that focus movement can be
        // checked box by box.
        EditText[] inputs = new EditText[5];
        int[] ids = {R.id.db_wt_verify_input_0, R.id.db_wt_verify_input_1, R.id.db_wt_verify_input_2, R.id.db_wt_verify_input_3, R.id.db_wt_verify_input_4};
        for (int i = 0; i < 5; i++) {
            inputs[i] = (EditText) pageView(walkthrough, ids[i]);
        }
        inputs[0].requestFocus();
        // Each box must hold the focus before its character is typed, so one character moves the
        // focus to the next box.
        for (int i = 0; i < 5; i++) {
            assertTrue("input " + i + " has the focus", inputs[i].isFocused());
            inputs[i].setText(code.substring(i, i + 1));
        }
        View confirm = pageView(walkthrough, R.id.db_wt_button_confirm);
        // Even with the matching code in all five boxes, confirm stays unclickable and dimmed to
        // alpha 0.3.
        assertFalse(confirm.isClickable());
        assertEquals(0.3f, confirm.getAlpha(), 0.001f);

        // Clearing the last box moves the focus back one box, to the fourth.
        inputs[4].setText("");
        assertTrue(inputs[3].isFocused());
        // A wrong last character also leaves confirm unclickable, and the page stays on verify.
        inputs[4].setText("Z");
        assertFalse(confirm.isClickable());
        assertTrue(page(walkthrough) instanceof DBWalkthroughVerifyFragment);

        // One record for each full entry: the first holds the connected ID and the true code, the
        // second the code with "Z" as its last character.
        List<Map<String, Object>> records = incorrectIdInputs();
        assertEquals(2, records.size());
        assertEquals(id, records.get(0).get("currentConnectedDeviceID"));
        assertEquals(code, records.get(0).get("inputDeviceID"));
        assertEquals(code.substring(0, 4) + "Z", records.get(1).get("inputDeviceID"));
    }

    @Test
    public void newCarProfileIsCreatedLinkedAndSynced() throws Exception {
        ActivityController<DBWalkthroughActivity> walkthrough = pairToVerifyPage();
        // passVerification skips the refused check and opens the create-profile page directly.
        passVerification(walkthrough, DBWalkthroughActivity.DBWalkthroughPageName.CREATE_CAR_PROFILE);

        View confirm = pageView(walkthrough, R.id.db_wt_button_confirm);
        // Entering only the make keeps confirm unclickable; after model and year are also entered,
        // confirm becomes clickable.
        assertFalse(confirm.isClickable());
        ((EditText) pageView(walkthrough, R.id.profile_make_edittext)).setText("Honda");
        assertFalse(confirm.isClickable());
        ((EditText) pageView(walkthrough, R.id.profile_model_edittext)).setText("Jazz");
        ((EditText) pageView(walkthrough, R.id.profile_year_edittext)).setText("2012");
        assertTrue(confirm.isClickable());
        clickConfirm(walkthrough);

        assertTrue(page(walkthrough) instanceof DBWalkthroughEngineFragment);
        // After choosing diesel, the capacity button shows its placeholder until a value is picked
        // from the "EngineCapacity" picker; the picked label then replaces the placeholder.
        assertTrue(pageView(walkthrough, R.id.button_wt_diesel).performClick());
        Button capacity = (Button) pageView(walkthrough, R.id.button_wt_engine_capacity);
        assertEquals(walkthrough.get().getString(R.string.db_wt_engine_capacity_button_placeholder), capacity.getText().toString());
        assertTrue(capacity.performClick());
        Screens.pick(walkthrough.get(), "EngineCapacity", "1400 cc");
        assertEquals("1400 cc", capacity.getText().toString());
        clickConfirm(walkthrough);

        // Choosing mph makes the next page offer the US fuel units; the second of those choices is
        // taken.
        assertTrue(pageView(walkthrough, R.id.button_wt_mph).performClick());
        clickConfirm(walkthrough);
        assertEquals(walkthrough.get().getString(R.string.db_wt_fuelunit_mph_choice_us), ((Button) pageView(walkthrough, R.id.button_wt_choice_0)).getText().toString());
        assertTrue(pageView(walkthrough, R.id.button_wt_choice_1).performClick());
        clickConfirm(walkthrough);

        // With miles chosen, the mileage unit label reads " miles", with a leading space.
        assertEquals(" miles", ((TextView) pageView(walkthrough, R.id.profile_mileage_unit_textview)).getText().toString());
        // Confirming with the mileage box empty asks in a dialog; the negative button keeps the
        // user on the mileage page to type a value.
        clickConfirm(walkthrough);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(walkthrough.get().getString(R.string.db_wt_mileage_dialog_title_us), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(page(walkthrough) instanceof DBWalkthroughMileageFragment);
        ((EditText) pageView(walkthrough, R.id.profile_mileage_edittext)).setText("50000");
        clickConfirm(walkthrough);

        CarProfile car = DBDataManager.getInstance().getSelectedCarProfile();
        assertEquals("Honda", car.getCarMake());
        assertEquals("Jazz", car.getcarModel());
        assertEquals("2012", car.getCarMakeYear());
        assertEquals("Diesel", car.getEngineType());
        // The picker's "1400 cc" is stored as the number 1400.
        assertEquals(1400, car.getEngineCapacity());
        // The mph path stores unit system 1, and the second US fuel choice stores fuel unit 3.
        assertEquals(1, car.getUnitSystem());
        assertEquals(3, car.getUnitFuel());
        // 50000 entered in miles comes back as 80467200, which is 50000 × 1609.344, the number of
        // metres in 50000 miles.
        assertEquals(80467200, car.getMileage());
        // The link is kept on both sides: the profile's attached device points back to this
        // profile and carries the pending ID.
        assertEquals(car.getId(), car.getAttachedDevice().getAttachToCar().getId());
        assertEquals(DBDataManager.getInstance().getUnverifiedDeviceID(), car.getAttachedDevice().getDeviceID());
        // The walkthrough finishes after the last confirm; the initialization check continues in
        // the helper.
        assertTrue(walkthrough.get().isFinishing());

        followInitializationToTheDashboard();
    }

    /**
     * Leaving the engine and distance pages untouched keeps their defaults, and accepting the
     * dialog starts without a mileage.
     */
    @Test
    public void metricProfileKeepsItsDefaultsAndMayStartWithoutMileage() {
        ActivityController<DBWalkthroughActivity> walkthrough = pairToVerifyPage();
        passVerification(walkthrough, DBWalkthroughActivity.DBWalkthroughPageName.CREATE_CAR_PROFILE);
        ((EditText) pageView(walkthrough, R.id.profile_make_edittext)).setText("Skoda");
        ((EditText) pageView(walkthrough, R.id.profile_model_edittext)).setText("Fabia");
        // Three confirms pass the car details, the engine page with nothing chosen, and the
        // distance-unit page with its default.
        clickConfirm(walkthrough);
        clickConfirm(walkthrough);
        clickConfirm(walkthrough);

        assertEquals(walkthrough.get().getString(R.string.db_wt_fuelunit_km_choice_kml), ((Button) pageView(walkthrough, R.id.button_wt_choice_0)).getText().toString());
        assertEquals(walkthrough.get().getString(R.string.db_wt_fuelunit_km_choice_l100), ((Button) pageView(walkthrough, R.id.button_wt_choice_1)).getText().toString());
        assertTrue(pageView(walkthrough, R.id.button_wt_choice_1).performClick());
        clickConfirm(walkthrough);
        assertEquals(" km", ((TextView) pageView(walkthrough, R.id.profile_mileage_unit_textview)).getText().toString());
        clickConfirm(walkthrough);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(walkthrough.get().getString(R.string.db_wt_mileage_dialog_title_metric), shadowOf(ask).getTitle().toString());
        // The positive button accepts an empty mileage; the idle runs the work it posts before the
        // profile is read.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CarProfile car = DBDataManager.getInstance().getSelectedCarProfile();
        assertEquals("Skoda", car.getCarMake());
        assertEquals("Gasoline", car.getEngineType());
        // Untouched defaults come back as gasoline, capacity -1, unit system 0 and mileage 0; the
        // second metric fuel choice stores fuel unit 1.
        assertEquals(-1, car.getEngineCapacity());
        assertEquals(0, car.getUnitSystem());
        assertEquals(1, car.getUnitFuel());
        assertEquals(0, car.getMileage());
        TestApp.startedActivity(DBInitializationActivity.class);
    }

    @Test
    public void existingCarProfileIsPickedFromTheListAndLinked() throws Exception {
        // A profile created before pairing makes passVerification go to the page for an existing
        // profile; "Family car" is the name shown in its list row.
        CarProfile earlier = DBDataManager.getInstance().createCarProfile("Toyota", "Corolla", "2009", "Family car", "Gasoline", 1600, (short) 0, (short) 1, 120000);
        ActivityController<DBWalkthroughActivity> walkthrough = pairToVerifyPage();
        passVerification(walkthrough, DBWalkthroughActivity.DBWalkthroughPageName.CAR_PROFILE_EXISTS);

        // On that page, the exception button opens the profile list, which holds exactly the one
        // earlier profile.
        assertTrue(pageView(walkthrough, R.id.db_wt_button_exception).performClick());
        ActivityController<DBCarProfileActivity> profiles = TestApp.startedActivity(DBCarProfileActivity.class, walkthrough);
        ListView list = (ListView) profiles.get().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Family car", ((TextView) row.findViewById(R.id.tvCarName)).getText().toString());
        // Picking the row opens a confirm dialog fragment tagged "dialog"; the idle lets the
        // fragment transaction run before the lookup.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment confirm = (DialogFragment) profiles.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Confirm matching between this device and car profile?", ((TextView) confirm.getDialog().findViewById(R.id.tvHeader)).getText().toString());
        confirm.getDialog().findViewById(R.id.btConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CarProfile car = DBDataManager.getInstance().getSelectedCarProfile();
        // The earlier profile, not a new one, becomes the selected profile and is linked to the
        // pending device; the list activity then finishes.
        assertEquals(earlier.getId(), car.getId());
        assertEquals(DBDataManager.getInstance().getUnverifiedDeviceID(), car.getAttachedDevice().getDeviceID());
        assertTrue(profiles.get().isFinishing());

        followInitializationToTheDashboard();
    }

    @Test
    public void faqOnTheInitializationScreenAnswersAQuestion() {
        ActivityController<DBInitializationActivity> init = openInitialization();

        // Tapping the FAQ container opens a list with one row for each entry of the questions
        // array.
        assertTrue(init.get().findViewById(R.id.db_init_faq_instruction_container).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ListView questions = (ListView) init.get().findViewById(R.id.faq_listview);
        String[] asked = init.get().getResources().getStringArray(R.array.db_faq_questions);
        assertEquals(asked.length, questions.getAdapter().getCount());
        // Opens the third question, at index 2.
        questions.performItemClick(questions.getChildAt(2), 2, questions.getAdapter().getItemId(2));
        shadowOf(Looper.getMainLooper()).idle();

        // the screen is turned: the answer is shown again
        init.recreate();
        // After the controller recreates the activity, the same question and its answer from the
        // answers array are shown again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked[2], ((TextView) init.get().findViewById(R.id.faq_question_textview)).getText().toString());
        assertEquals(init.get().getResources().getStringArray(R.array.db_faq_answers)[2],
                ((TextView) init.get().findViewById(R.id.faq_answer_textview)).getText().toString());
        // Back from the answer returns to the question list instead of closing the screen.
        init.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(init.get().findViewById(R.id.faq_listview));
    }

    @Test
    public void initializationIsNotDoneWhenTheLinkDropsRightAfterTheSync() {
        ActivityController<DBInitializationActivity> init = openInitialization();
        // Waits for status 6, the same value followInitializationToTheDashboard waits for before
        // it expects the synced message, then drops the link at once.
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 6, 30000);
        TestApp.disconnectDongle();
        // 3000 ms is the delay after which the dashboard helper sees the completed title; here the
        // title stays unchanged and confirm stays unclickable.
        TestApp.run(3000);

        assertEquals(init.get().getString(R.string.db_init_title), ((TextView) init.get().findViewById(R.id.db_init_title)).getText().toString());
        assertFalse(init.get().findViewById(R.id.db_init_button_confirm).isClickable());
    }

    // A new car profile through the walkthrough, then the initialization screen it opens.
    private static ActivityController<DBInitializationActivity> openInitialization() {
        // Uses the defaults on every page; four confirms pass the car details, engine,
        // distance-unit and fuel-unit pages to reach mileage.
        ActivityController<DBWalkthroughActivity> walkthrough = pairToVerifyPage();
        passVerification(walkthrough, DBWalkthroughActivity.DBWalkthroughPageName.CREATE_CAR_PROFILE);
        ((EditText) pageView(walkthrough, R.id.profile_make_edittext)).setText("Honda");
        ((EditText) pageView(walkthrough, R.id.profile_model_edittext)).setText("Jazz");
        for (int page = 0; page < 4; page++) {
            clickConfirm(walkthrough);
        }
        ((EditText) pageView(walkthrough, R.id.profile_mileage_edittext)).setText("1000");
        clickConfirm(walkthrough);
        return TestApp.startedActivity(DBInitializationActivity.class);
    }

    // The initialization screen follows the connection to synced, then its confirm opens the dashboard.
    private static void followInitializationToTheDashboard() {
        // Expects the initialization screen that the walkthrough or profile list started last.
        ActivityController<DBInitializationActivity> init = TestApp.startedActivity(DBInitializationActivity.class);
        TextView message = (TextView) init.get().findViewById(R.id.db_init_message_textview);
        List<String> shown = new ArrayList<>();
        // Polls up to 30000 ms, logging each change of the message so that the short-lived syncing
        // text is still seen, even though only the synced text is left at the end.
        TestApp.runUntil(() -> {
            String text = message.getText().toString();
            // A text is appended only when it differs from the last one logged, so repeated polls
            // add nothing.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
            return DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 6;
        }, 30000);
        // Lets the screen handle what the last status change posted before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(init.get().getString(R.string.db_init_message_synced), message.getText().toString());
        assertTrue(shown.toString(), shown.contains(init.get().getString(R.string.db_init_message_syncing)));
        View confirm = init.get().findViewById(R.id.db_init_button_confirm);
        assertFalse(confirm.isClickable());

        // Confirm becomes clickable and the title changes to completed only after another 3000 ms
        // with the link still up.
        TestApp.run(3000);
        assertEquals(init.get().getString(R.string.db_init_title_completed), ((TextView) init.get().findViewById(R.id.db_init_title)).getText().toString());
        assertTrue(confirm.isClickable());
        confirm.performClick();
        // Confirm opens the dashboard and finishes the initialization screen.
        ActivityController<DBMainActivity> main = TestApp.startedActivity(DBMainActivity.class);
        assertTrue(init.get().isFinishing());
        assertFalse(main.get().isFinishing());
    }

    // The walkthrough through pairing: start engine, plug in, double beep, the device list.
    private static ActivityController<DBWalkthroughActivity> pairToVerifyPage() {
        // Three confirms pass start engine, plug in and the double-beep page, without waiting out
        // the beep timer.
        ActivityController<DBWalkthroughActivity> walkthrough = openWalkthrough();
        clickConfirm(walkthrough);
        clickConfirm(walkthrough);
        clickConfirm(walkthrough);
        ActivityController<DBDeviceListActivity> deviceList = TestApp.startedActivity(DBDeviceListActivity.class, walkthrough);
        pickDongle(deviceList);
        TestApp.returnTo(walkthrough, deviceList.get());
        assertTrue(page(walkthrough) instanceof DBWalkthroughVerifyFragment);
        return walkthrough;
    }

    /**
     * Where the verify page's confirm leaves the walkthrough once the check has passed: the
     * pending device kept as its profile, its ID held as the code to link, the next page open
     * with Back blocked. The check itself stays in force: no code passes it.
     */
    private static void passVerification(ActivityController<DBWalkthroughActivity> walkthrough, DBWalkthroughActivity.DBWalkthroughPageName next) {
        // The pending ID gets a device profile, is set as the profile's verification code, and the
        // chosen page is opened directly with Back turned off on it.
        String id = DBDataManager.getInstance().getUnverifiedDeviceID();
        assertNotNull(DBDataManager.getInstance().getOrCreateDeviceProfile(id));
        walkthrough.get().getProfileInfo().setVerificationCode(id);
        walkthrough.get().goToPage(next).canGoBack = false;
        // Lets the page change commit before callers look up the current page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the cloud database holds under IncorrectIDInput, in the order of pushing.
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> incorrectIdInputs() throws Exception {
        // Reads the map held in the database instance's private root field; with no
        // IncorrectIDInput key, the result is an empty list.
        Map<String, Object> root = (Map<String, Object>) field(FirebaseDatabase.class, "root").get(FirebaseDatabase.getInstance());
        Map<String, Object> records = (Map<String, Object>) root.get("IncorrectIDInput");
        List<Map<String, Object>> list = new ArrayList<>();
        if (records != null) {
            for (Object record : records.values()) {
                list.add((Map<String, Object>) record);
            }
        }
        return list;
    }

    // The app's start, then the upsell screen.
    private static ActivityController<DBUpsellActivity> openUpsell() {
        // After launch, 3000 ms of run time pass before the upsell screen is expected.
        TestApp.launch();
        TestApp.run(3000);
        return TestApp.startedActivity(DBUpsellActivity.class);
    }

    // The upsell's skip, then the walkthrough at its start-engine page.
    private static ActivityController<DBWalkthroughActivity> openWalkthrough() {
        ActivityController<DBUpsellActivity> upsell = openUpsell();
        click(upsell.get(), upsell.get().getString(R.string.db_upsell_button_skip));
        return TestApp.startedActivity(DBWalkthroughActivity.class, upsell);
    }

    // Picks the dongle's row and waits until the list has its answer.
    private static void pickDongle(ActivityController<DBDeviceListActivity> deviceList) {
        // Fails unless the list shows exactly one row labelled with the dongle's name, then waits
        // up to 30000 ms for the list to finish after the pick.
        ListView list = (ListView) deviceList.get().findViewById(R.id.device_list_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(TestApp.DONGLE_NAME, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        TestApp.runUntil(() -> deviceList.get().isFinishing(), 30000);
    }

    // The user waits out the beep page's two minutes (the last two seconds of them in real time).
    private static void passBeepTime(String timeLeftField) throws Exception {
        // Sets the timer's remaining-time field to 2 and waits up to 5000 ms for the ticks to
        // bring it to 0 or below; the extra 100 ms lets the page show what follows the last tick.
        field(DBWalkthroughBeepTimer.class, timeLeftField).setInt(DBWalkthroughBeepTimer.getInstance(), 2);
        TestApp.runUntil(() -> field(DBWalkthroughBeepTimer.class, timeLeftField).getInt(DBWalkthroughBeepTimer.getInstance()) <= 0, 5000);
        TestApp.run(100);
    }

    private static DBWalkthroughStepFragment page(ActivityController<DBWalkthroughActivity> walkthrough) {
        // Idling first commits pending page changes, so the tag lookup finds the current page
        // rather than the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return (DBWalkthroughStepFragment) walkthrough.get().getSupportFragmentManager().findFragmentByTag("PAGE_FRAGMENT_TAG");
    }

    private static View pageView(ActivityController<DBWalkthroughActivity> walkthrough, int id) {
        // Searches only the current page's views; the non-null check makes a wrong page fail at
        // the lookup rather than later.
        View view = page(walkthrough).getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static void clickConfirm(ActivityController<DBWalkthroughActivity> walkthrough) {
        // performClick is true only when a click listener handled the click; the idle then runs
        // the page change it posted.
        assertTrue(pageView(walkthrough, R.id.db_wt_button_confirm).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, String text) {
        // Searches the whole window for a shown view whose text matches exactly and clicks it.
        View view = findByText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: returns the first shown TextView, including buttons, whose full text
     * equals the given text, or null if none matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField searches only the given class, not its superclasses; setAccessible lets
        // the tests read and set private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
