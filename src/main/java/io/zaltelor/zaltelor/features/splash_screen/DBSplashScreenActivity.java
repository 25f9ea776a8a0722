/*
 * Shows a full-screen splash with the app version and, after three seconds, moves on to the main
 * dashboard or, when no car profile is selected, to the upsell walkthrough. With a car profile
 * selected, onCreate starts Bluetooth autoconnect to the last connected device's name, unless that
 * device or its name is missing. The delayed runnable then stops autoconnect before opening the
 * dashboard, passing a flag that tells the dashboard whether to hide its Bluetooth device list.
 * Both delayed navigations are posted on one Handler, whose pending callbacks onDestroy clears.
 */
package io.zaltelor.zaltelor.features.splash_screen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.castel.obd.util.SinoUtils;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.features.walkthrough.DBUpsellActivity;
import io.zaltelor.zaltelor.manager.Contextor;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBDeviceManager;
import io.zaltelor.zaltelor.manager.DBMixpanelManager;
import io.zaltelor.zaltelor.orm.DeviceProfile;

public class DBSplashScreenActivity extends Activity {

    DBDeviceManager dbDeviceManager;
    DBDataManager dbDataManager;
    TextView tvVersionName;
    /**
     * Created on the main thread with the activity and kept as a field so onDestroy can cancel
     * what was posted on it.
     */
    private Handler mDelayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Contextor.getInstance().init(this);
        // requestWindowFeature must run before setContentView, or Android throws; together with
        // the fullscreen flag it hides both the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DBMixpanelManager.getInstance().track("Launch app");

        setContentView(R.layout.splash_screen_activity);
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        // Fallback label that stays in place when the package lookup throws.
        String versionName = "-";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersionName.setText(versionName);

        DBCroutonManager.getInstance().setDisplayDensity(getResources().getDisplayMetrics().density);

        dbDeviceManager = DBDeviceManager.getInstance();
        dbDataManager = DBDataManager.getInstance();

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.aqua));
        }


        if (DBDataManager.getInstance().haveCarProfileSelected()) // A car profile is selected: go to the main dashboard
        {
            // Skip autoconnect when there is no last connected device or it has no bluetooth name
            boolean skipAutoconnect = false;
            DeviceProfile lastConnectedDeviceProfile = DBDataManager.getInstance().getOrCreateDefaultUser().getLastConnectedDeviceProfile();
            if (lastConnectedDeviceProfile == null) {
                skipAutoconnect = true;
            } else if (SinoUtils.isEmpty(lastConnectedDeviceProfile.getBluetoothDeviceName())) {
                skipAutoconnect = true;
            }
            // Copied into a final local so the anonymous runnable can read it.
            final boolean finalSkipAutoConnect = skipAutoconnect;

            if (!skipAutoconnect) {
                try {
                    // initBluetooth throws when the device has no Bluetooth or it is switched off;
                    // in either case autoconnect is not started and the timed navigation below
                    // still runs.
                    DBDeviceManager.getInstance().initBluetooth();
                    DBDeviceManager.getInstance().autoconnect(lastConnectedDeviceProfile.getBluetoothDeviceName());
                } catch (DBDeviceManager.BluetoothNotAvailableException e) {
                    e.printStackTrace();
                } catch (DBDeviceManager.BluetoothIsDisabledException e) {
                }
            }

            // Wait for 3 seconds, then stop autoconnecting and go to Main Activity
            Runnable goToMainDashboardRunnable = new Runnable() {
                @Override
                public void run() {
                    // There are three outcomes. If the service is available and autoconnect was
                    // skipped, the dashboard opens with false. If the service is available and
                    // autoconnect was started, autoconnect is stopped and the dashboard opens with
                    // true. If the service is not available, the dashboard opens with true
                    // whichever path was taken.
                    if (DBDeviceManager.getInstance().isBlutoothServiceInitedAndAvailable()) {
                        if (finalSkipAutoConnect) {
                            gotoMainDashboard(false);
                            return;
                        }
                        DBDeviceManager.getInstance().stopAutoConnect();
                    }
                    gotoMainDashboard(true);
                }
            };
            // The delay is 3000 ms, the same as on the walkthrough path.
            mDelayHandler.postDelayed(goToMainDashboardRunnable, 3000);
        }
        else {

            // Wait for 3 seconds, then go to walkthrough screen
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoWalkThroughActivity();
                }
            }, 3000);
        }

    }

    @Override
    protected void onDestroy() {
        // Leaving within the 3 seconds drops the pending switch to the next screen.
        mDelayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void gotoMainDashboard(boolean dontShowBtList) {
        Intent i = new Intent(DBSplashScreenActivity.this, DBMainActivity.class);
        // The receiving activity must read this boolean under the same key string.
        i.putExtra("do_not_show_bluetooth_list", dontShowBtList);
        startActivity(i);

        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void gotoWalkThroughActivity() {
        Intent i = new Intent(DBSplashScreenActivity.this, DBUpsellActivity.class);
        startActivity(i);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
