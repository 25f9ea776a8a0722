/*
 * Walks the app's screens in a loop that starts from the launcher intent. Each round builds and
 * sets up the activity that the intent names and runs 500 ms of the app's work. It then prints and
 * draws the screen and polls in 100 ms steps for the next activity that the app starts in its own
 * package. The walk ends when a wait passes with no new activity, or after MAX_SCREENS rounds.
 */
package io.zaltelor.zaltelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.zaltelor.zaltelor.features.splash_screen.DBSplashScreenActivity;
import io.zaltelor.zaltelor.testing.TestApp;

/**
 * The start example: starts the app as Android does, from its launcher activity, with the dongle
 * stand-in bonded and playing the default scenario; lets the app's own timers run, follows each
 * activity that the app starts, prints the visible text of each screen and writes a PNG of it to
 * target/start/. Run it with: mvn -B test -Dtest=StartApp (the normal test run leaves it out).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Bounds the walk, so an app that keeps starting activities still ends after six screens.
     */
    private static final int MAX_SCREENS = 6;
    /**
     * waitForNextActivity polls 100 times with TestApp.run(100) between polls before it takes the
     * app as settled.
     */
    private static final long QUIET_MILLIS = 10000;

    @Test
    public void start() throws IOException {
        TestApp.bondDongle();
        File dir = new File("target/start");
        dir.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DBSplashScreenActivity.class);
        // The intent from each round picks the next activity. The loop ends once a null comes
        // back, or after screen 6.
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = activityClass(intent);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs 500 ms of the app's pending work before the screen is read, so text set just
            // after startup is shown.
            TestApp.run(500);
            show(activity, screen, dir);
            intent = waitForNextActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app's timers until it starts an activity of its own; null when it starts none. */
    private static Intent waitForNextActivity() {
        for (long waited = 0; waited < QUIET_MILLIS; waited += 100) {
            // Intents that the app starts for other packages are taken off the queue and skipped,
            // so only this package's screens are followed.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return next;
            }
            TestApp.run(100);
        }
        return null;
    }

    private static void show(Activity activity, int screen, File dir) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // Draws the decor view at its laid-out size. The file name, for example
        // 03-DBMainActivity.png, starts with the zero-padded screen number, so the pictures sort
        // in order.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png.getPath() + ")");
    }

    /**
     * Walks the view tree depth first, in child order, and skips any view that is not shown,
     * together with its whole subtree. Blank texts are dropped and line breaks are flattened, so
     * each text prints on one line.
     */
    private static void collectText(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), texts);
            }
        }
    }
}
