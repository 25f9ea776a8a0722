/*
 * Main screen activity. It hosts the content fragment and the drawer fragment, and keeps the
 * toolbar title, subtitle and Bluetooth icon in step with the selected car profile and the current
 * page. It also routes results from child activities. A device-list result starts a connection
 * through DBDeviceManager. An engine-check result either sets a flag for the status page or opens
 * a support email. After that, every result is queued on ActivityResultBus. On resume it refreshes
 * the toolbar and registers with the main bus and the crouton manager, and on pause it undoes
 * both.
 */
package io.zaltelor.zaltelor.features.main_page;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.event.DBBluetoothDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBNewZaltelorDeviceConnected;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBShowAlarmPopup;
import io.zaltelor.zaltelor.features.car_checking.DBCarCheckingActivity;
import io.zaltelor.zaltelor.features.car_status.DBV2CarStatusFragment;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;
import io.zaltelor.zaltelor.features.walkthrough.DBWalkthroughActivity;
import io.zaltelor.zaltelor.manager.Contextor;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBDeviceManager;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.utils.TextViewPlus;

public class DBMainActivity extends ActionBarActivity
        implements DBDrawerFragment.DrawerCarProfileListener{

    private static final String LOG_TAG = DBMainActivity.class.getSimpleName();

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private Toolbar mToolbar;
    private TextViewPlus mToolbarTitleTextView, mToolbarSuptitleTextView;
    private ImageView mToolbarBTIconImageView;
    private String mTitleCarInfo;

    /**
     * Page index, set by updateToolBarTitleForPagePosition. It starts at 0, so the car header is
     * shown until another page is chosen.
     */
    private int mCurrentSelectedPagePos;

  // Should start status details if Check Engine success and has DTCs
  private boolean shouldStartStatusDetailsActivity = false;
  /**
   * Set in onActivityResult after a successful engine check, true only when DTCs were reported.
   * Cleared by disableShouldStartStatusDetailsActivity or by a later check that finds none.
   */
  public boolean shouldStartStatusDetailsActivity() {
    return shouldStartStatusDetailsActivity;
  }
  public void disableShouldStartStatusDetailsActivity() {
    shouldStartStatusDetailsActivity = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main_activity);

    // Fragments are added only on first creation. After recreation the fragment manager restores
    // them, and adding them again would stack duplicates in both containers.
    if (savedInstanceState == null) {
      getSupportFragmentManager()
              .beginTransaction()
              .add(R.id.contentContainer,
                      DBMainFragment.newInstance())
              .add(R.id.drawerContainer,
                      DBDrawerFragment.newInstance())
              .commit();
    }

    initInstance();

    // Callers that have just connected, or autoconnected, pass true; the list opens only on
    // first creation and when the caller asks for it with false.
    if (savedInstanceState == null && !getIntent().getBooleanExtra("do_not_show_bluetooth_list", true)) {
      showDeviceListPage();
    }
  }

  private void showDeviceListPage() {
    Intent intent = new Intent(this, DBDeviceListActivity.class);
    intent.putExtra(getString(R.string.key_db_device_list_activity_state),
            DBDeviceListActivity.DeviceListActivityState.WT_NORMAL);
    // The result is handled under 384 in onActivityResult.
    startActivityForResult(intent, 384);
  }

  /**
   * Contextor is initialised before anything else. The toolbar's built-in title is set empty
   * because the title is drawn in the custom text views found below.
   */
  private void initInstance() {
    Contextor.getInstance().init(this);

    drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

    mToolbar = (Toolbar) findViewById(R.id.main_activity_toolbar);
    mToolbar.setNavigationIcon(R.drawable.ic_blue_menu);
    mToolbar.setTitle("");
    setSupportActionBar(mToolbar);

    mToolbarTitleTextView = (TextViewPlus) findViewById(R.id.main_activity_title);
    mToolbarSuptitleTextView = (TextViewPlus) findViewById(R.id.main_activity_subtitle);
    mToolbarBTIconImageView = (ImageView) findViewById(R.id.main_activity_icon_bt);

    refreshDataChange();
  }

  /**
   * The header is rebuilt only while page 0 is showing. mTitleCarInfo keeps the chosen title so
   * that updateToolBarTitleForPagePosition can restore it when the user returns to page 0. The
   * fallback is the same as the drawer header: with no name, the make shows over the model;
   * otherwise the name shows over "make model", or over the make alone.
   */
  private void refreshDataChange() {
    // Update Car Profile header name
    if (mCurrentSelectedPagePos == 0) {
      CarProfile carProfile = DBDataManager.getInstance().getSelectedCarProfile();

      // Format name
      String name = carProfile.getCarName();
      String make = carProfile.getCarMake();
      String model = carProfile.getcarModel();

      if (name == null || name.isEmpty()) {
        mTitleCarInfo = make;
        mToolbarTitleTextView.setText(make);
        mToolbarSuptitleTextView.setText(model);

      } else {
        mTitleCarInfo = name;
        mToolbarTitleTextView.setText(mTitleCarInfo);

        if (model == null || model.isEmpty()) {
          mToolbarSuptitleTextView.setText(make);
        } else {
          mToolbarSuptitleTextView.setText(String.format("%s %s", make, model));
        }
      }

      updateToolbarBTIcon();
    }
  }

  /**
   * Pages 1 to 3 get fixed titles, and every non-zero page hides the subtitle and the icon. Any
   * other non-zero position keeps the previous title text, because the switch has no default.
   */
  public void updateToolBarTitleForPagePosition(int pagePosition) {
    mCurrentSelectedPagePos = pagePosition;

    if (pagePosition == 0) {
      // Uses the cached title instead of reading the profile again, so it shows what the last
      // refreshDataChange computed.
      mToolbarTitleTextView.setText(mTitleCarInfo);
      mToolbarSuptitleTextView.setVisibility(View.VISIBLE);
      mToolbarBTIconImageView.setVisibility(View.VISIBLE);

    } else {
      mToolbarSuptitleTextView.setVisibility(View.GONE);
      mToolbarBTIconImageView.setVisibility(View.GONE);

      switch (pagePosition) {
        case 1:
          mToolbarTitleTextView.setText("Reminder");
          break;
        case 2:
          mToolbarTitleTextView.setText("Trip Log");
          break;
        case 3:
          mToolbarTitleTextView.setText("Engine Snapshot");
          break;
      }
    }
  }

  @SuppressWarnings("deprecation")
  private void updateToolbarBTIcon() {
    // Status 4 and above means the device is connected
    if(DBDataManager.getInstance().getZaltelorDeviceConnectionStatus()
            >= DBConnectionStatus.CONNECTED_LOGGED_IN) {
      mToolbarBTIconImageView.setImageResource(R.drawable.icon_bt);
    } else {
      mToolbarBTIconImageView.setImageResource(R.drawable.icon_bt_gray);
    }
  }

  // Compose support mail with recipients, subject and message from resources
  public void composeSupportEmail() {
    composeEmail(getResources().getStringArray(R.array.db_support_recipients),
            getString(R.string.db_status_support_mail_subject),
            getString(R.string.db_status_support_mail_message));
  }

  /**
   * ACTION_SENDTO with a bare mailto: URI narrows the handlers to email apps. When no app can
   * handle it, the request is only logged and the user sees nothing.
   */
  public void composeEmail(String[] addresses, String subject, String message) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, message);
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    } else {
      Log.d(LOG_TAG, "Mail Activity Not Found");
    }
  }

  public void showEngineCheckPage() {
    Intent intent = new Intent(this, DBCarCheckingActivity.class);
    startActivityForResult(intent, DBV2CarStatusFragment.REQUEST_ENGINE_CHECK);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Device list result: on RESULT_OK, the returned intent is passed to DBDeviceManager.connect
    // as it is.
    if (requestCode == 384) {
      if (resultCode == RESULT_OK) {
        DBDeviceManager.getInstance().connect(data);
      }
    } else if (requestCode == DBV2CarStatusFragment.REQUEST_ENGINE_CHECK) {
      if (resultCode == RESULT_OK) {
        // The extra defaults to false, so a result without it counts as a failed check.
        boolean success = data.getBooleanExtra(
                getString(R.string.key_db_car_check_success), false);

        // Show engine DTCs if has
        if (success) {
          final boolean hasDtcs = data.getBooleanExtra(
                  getString(R.string.key_db_car_check_has_dtcs), false);
          if (hasDtcs) {
            shouldStartStatusDetailsActivity = true;
          } else {
            shouldStartStatusDetailsActivity = false;
          }

          // Show contact support mail
        } else {
          // After a failed check, the support email opens only when the checker asked for it.
          final boolean shouldContactSupport = data.getBooleanExtra(
                  getString(R.string.key_db_car_check_contact_support), false);
          if (shouldContactSupport) {
            composeSupportEmail();
          }
        }
      }

    } else {
      // Only request codes not handled above reach the superclass.
      super.onActivityResult(requestCode, resultCode, data);
    }

    // Posted for every request code, including the two handled above, so ActivityResultBus
    // subscribers see every result.
    ActivityResultBus.getInstance().postQueue(
            new ActivityResultEvent(requestCode, resultCode, data));
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The toolbar's navigation icon arrives as android.R.id.home and opens the drawer from the
      // left edge.
      drawerLayout.openDrawer(Gravity.LEFT);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

    @Override
    public void onSelectProfileListener(Long profileId) {
        // Called by the drawer after a selection. Rebuilds the toolbar header from the newly
        // selected profile if page 0 is showing.
        refreshDataChange();
    }

  @Override
  protected void onResume() {
    super.onResume();
    // The refresh runs before bus registration, so changes made while the activity was paused
    // still reach the toolbar.
    refreshDataChange();
    Log.i("Crouton", "Main activity set to crouton");
    DBCroutonManager.getInstance().setCurrentActivity(this);
    DBMainBus.getInstance().register(this);
  }

  @Override
  protected void onPause() {
    // Clears the crouton activity and unregisters before super.onPause, so no bus event reaches
    // this activity while it is paused.
    DBCroutonManager.getInstance().setCurrentActivity(null);
    DBMainBus.getInstance().unregister(this);
    super.onPause();
  }

  // -----------------------------------------------------------------------------------
  // Bus Events
  @Subscribe
  public void onZaltelorDeviceConnectionChanged(DBZaltelorDeviceConnectionChanged event) {
    // Both connection events only re-read the stored status and redraw the icon; the event
    // contents are not used.
    updateToolbarBTIcon();
  }

  @Subscribe
  public void onBluetoothStateChanged(DBBluetoothDeviceConnectionChanged event) {
    updateToolbarBTIcon();
  }

  /**
   * A device that is not linked to a car has sent its ID while a car is selected. Confirming opens
   * the walkthrough at its verify page for that device.
   */
  @Subscribe
  public void onNewZaltelorDeviceConnected(DBNewZaltelorDeviceConnected event) {
    // The dialog uses this activity as its context. It can only be triggered while the activity is
    // registered, between onResume and onPause.
    new AlertDialog.Builder(this)
            .setTitle(R.string.db_new_device_dialog_title)
            .setMessage(R.string.db_new_device_dialog_message)
            .setPositiveButton(R.string.db_new_device_dialog_button_positive, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(DBMainActivity.this, DBWalkthroughActivity.class);
                intent.putExtra("access_page", DBWalkthroughActivity.DBWalkthroughPageName.VERIFY);
                startActivity(intent);
              }
            })
            .setNegativeButton(R.string.db_new_device_dialog_button_negative, null)
            .show();
  }

  @Subscribe
  public void onAlarmPopUpTriggered(DBShowAlarmPopup alarmPopup) {
    // The event gets this activity as its context right before show, so the popup belongs to
    // whichever activity is registered when the event is posted.
    alarmPopup.setContext(this);
    alarmPopup.show();
  }
}
