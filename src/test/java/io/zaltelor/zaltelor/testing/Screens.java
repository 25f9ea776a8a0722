package io.zaltelor.zaltelor.testing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;

/**
 * The host's part for the screen tests: starting screens as the app does and reading what a
 * screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /** Starts DBMainActivity with the splash screen's extra for a connected device, and lays it out. */
    public static ActivityController<DBMainActivity> startDashboard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DBMainActivity.class)
                .putExtra("do_not_show_bluetooth_list", true);
        ActivityController<DBMainActivity> controller = Robolectric.buildActivity(DBMainActivity.class, intent).setup();
        TestApp.run(100);
        return controller;
    }

    /**
     * Waits until the realtime part of the default scenario has been played: its low-battery
     * alarm comes a frame after the coolant temperature that makes the status 6.
     */
    public static void waitForBatteryAlarm(CarProfile car) {
        TestApp.runUntil(() -> DBDataManager.getInstance().getLatestAlarmBatteryVoltageOfCarID(car.getId()) > 0, 10000);
    }

    /** Starts the activity that the intent names, as Android does after startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            TestApp.run(100);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the app's clock for a while in display frames and draws the window in each, as the
     * display does (a scrolling view such as the drawer moves while it is drawn).
     */
    public static void showFrames(Activity activity, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        for (long shown = 0; shown < millis; shown += 16) {
            TestApp.run(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Installs a mail app: an activity that takes ACTION_SENDTO with mailto: addresses, and
     * ACTION_SEND of plain text (a shared text with an attachment).
     */
    public static void installMailApp() {
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.ComposeActivity");
        ShadowPackageManager packageManager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(mailApp);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        packageManager.addIntentFilterForActivity(mailApp, sendTo);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        send.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(mailApp, send);
    }

    /** Scrolls the open number-picker dialog with the tag to the value and confirms it. */
    public static void pick(FragmentActivity activity, String tag, String value) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        NumberPicker numberPicker = (NumberPicker) picker.getDialog().findViewById(R.id.numberPicker);
        numberPicker.setValue(Arrays.asList(numberPicker.getDisplayedValues()).indexOf(value));
        picker.getDialog().findViewById(R.id.btConfirm).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with the id under the parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the activity's TextView with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first ListView under the view, depth first (a popup menu's list); null when there is none. */
    public static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row of the list, as it shows them when scrolled through. */
    public static List<String> rowTexts(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.addAll(texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** True when the image view shows the drawable resource (drawables of one resource share their state). */
    public static boolean shows(ImageView view, int drawableId) {
        return same(view.getDrawable(), drawableId);
    }

    public static boolean same(Drawable drawable, int drawableId) {
        return drawable != null && drawable.getConstantState()
                == RuntimeEnvironment.getApplication().getResources().getDrawable(drawableId).getConstantState();
    }

    public static int color(int colorId) {
        return RuntimeEnvironment.getApplication().getResources().getColor(colorId);
    }
}
