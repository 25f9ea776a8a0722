/*
 * Hosts the main screen: a view pager of tab fragments linked to a sliding tab layout, plus an
 * options menu whose refresh item starts a DTC refresh. onCreateView builds the pager and tabs,
 * and each page change updates the host activity's toolbar title and, for most pages, sends a
 * tracking event. The refresh item's icon and enabled state are recomputed from DBDataManager's
 * device connection status and from whether the selected car is the connected car. That happens
 * when the menu is created, when page 0 is selected, and when a connection event arrives on the
 * bus. Bus subscriptions exist only between onResume and onPause, and the stored menu stays null
 * until onCreateOptionsMenu runs.
 */
package io.zaltelor.zaltelor.features.main_page;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.event.DBBluetoothDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBRefreshDTCStateChanged;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBFW104Handler;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.manager.DBMixpanelManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.views.SlidingTabLayout;
import io.zaltelor.zaltelor.views.ViewPageDisableSwipe;

public class DBMainFragment extends NestedActivityResultFragment{

  private ViewPageDisableSwipe viewPager;
  private DBMainPagerAdapter adapter;
  private SlidingTabLayout slidingTabLayout;

  private ActionMenuItemView menuItemRefesh;
  private Menu menu;

  public static DBMainFragment newInstance() {
    DBMainFragment fragment = new DBMainFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
    // called, so the refresh item would never appear.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.main_fragment, container, false);
    // Initialize the instances with the rootView
    initInstances(rootView);
    return rootView;
  }

  /**
   * Initialize the instances
   *
   * @param rootView inflated root view of this fragment
   */
  private void initInstances(View rootView){
    // viewpager
    viewPager = (ViewPageDisableSwipe) rootView.findViewById(R.id.viewPager);
    // The child fragment manager is used because the pages are fragments nested inside this
    // fragment.
    adapter = new DBMainPagerAdapter(getChildFragmentManager(), getActivity());
    slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidingTabLayout);
    //menu refresh
    menuItemRefesh = (ActionMenuItemView) rootView.findViewById(R.id.action_refresh);

    viewPager.setAdapter(adapter);

    // Page changes are observed through the tab layout's listener, which is set right after the
    // tab layout is linked to the pager.
    slidingTabLayout.setViewPager(viewPager);
    slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }
      // Each case passes its own position to the toolbar title update. Only position 0 also
      // re-evaluates the refresh item, and position 3 sends no tracking event.
      @Override public void onPageSelected(int position) {
        // This cast assumes the host is DBMainActivity; any other host throws ClassCastException
        // here.
        DBMainActivity mainActivity = (DBMainActivity) getActivity();
        switch (position){
          case 0:
            mainActivity.updateToolBarTitleForPagePosition(0);
            checkAndSetDtcMenuItemRefreshOnCondition();
            DBMixpanelManager.getInstance().track("View OverallStatus");
            break;

          case 1:
            mainActivity.updateToolBarTitleForPagePosition(1);
            DBMixpanelManager.getInstance().track("View Reminder");
            break;

          case 2:
            mainActivity.updateToolBarTitleForPagePosition(2);
            DBMixpanelManager.getInstance().track("View Triplog");
            break;

          case 3:
            mainActivity.updateToolBarTitleForPagePosition(3);
            break;
        }
      }
      @Override public void onPageScrollStateChanged(int i) {
      }
    });
    // Any checkupReminderId extra other than -1 opens the Reminder tab (position 1) on creation.
    // The id value itself is not used here.
    long checkupReminderId = getActivity().getIntent().getLongExtra("checkupReminderId", -1);
    if (checkupReminderId != -1) {
      viewPager.setCurrentItem(1);
    }
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clearing first leaves only the menu_main items. The menu is kept so later events can change
    // the refresh icon, and its state is set at once.
    menu.clear();
    inflater.inflate(R.menu.menu_main, menu);
    this.menu = menu;
    checkAndSetDtcMenuItemRefreshOnCondition();
  }

  /**
   * Refresh is grayed and disabled before the request, so it can't be pressed again while a
   * refresh runs. If refreshDtc reports failure, the state is recomputed from the connection and
   * false is returned. Otherwise the item stays gray until a DBRefreshDTCStateChanged event with
   * state 5 arrives.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_refresh) {
      setRefreshIconGrayAndDisabled();
      boolean success = DBFW104Handler.getInstance().refreshDtc();
      if (!success) {
        checkAndSetDtcMenuItemRefreshOnCondition();
        return false;
      } else {
        DBMixpanelManager.getInstance().track("Refresh DTC");
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Events posted while the fragment is paused are not delivered to it.
    DBMainBus.getInstance().register(this);
  }

  @Override
  public void onPause() {
    DBMainBus.getInstance().unregister(this);
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Subscribe
  public void onZaltelorDeviceConnectionChanged(DBZaltelorDeviceConnectionChanged event) {
    checkAndSetDtcMenuItemRefreshOnCondition();
  }

  @Subscribe
  public void onBluetoothStateChanged(DBBluetoothDeviceConnectionChanged event) {
    checkAndSetDtcMenuItemRefreshOnCondition();
  }

  @Subscribe
  public void onRefreshDtcStateChanged(DBRefreshDTCStateChanged event) {
    // Only state 5 re-enables the item; any other state leaves it unchanged.
    if (event.getState() == 5) {
      setRefreshIconBlueAndEnabled();
    }
  }

  /**
   * The item is blue and enabled only when the device status is at least RECEIVING_REALTIME_DATA
   * and the connected car id equals the selected profile's id. Every other case, including no
   * connected car, makes it gray and disabled. Before the menu exists, nothing happens.
   */
  private void checkAndSetDtcMenuItemRefreshOnCondition() {
    if (menu != null) {
      Log.wtf("refresh button", "refresh button " + DBDataManager.getInstance()
          .getZaltelorDeviceConnectionStatus());
      if (DBDataManager.getInstance().getZaltelorDeviceConnectionStatus()
          >= DBConnectionStatus.RECEIVING_REALTIME_DATA) {
        // if car is selected is that same connected car then it should be blue
        CarProfile selectedCarProfile = DBDataManager.getInstance().getSelectedCarProfile();
        Long connectedId = DBDataManager.getInstance().getConnectedCarId();
        if (connectedId != null) {
          // Comparing long values rather than the Long objects avoids an identity comparison.
          if (selectedCarProfile.getId().longValue() == connectedId.longValue()) {
            setRefreshIconBlueAndEnabled();
          } else {
            setRefreshIconGrayAndDisabled();
          }
        } else {
          setRefreshIconGrayAndDisabled();
        }
      } else {
        setRefreshIconGrayAndDisabled();
      }
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  /*
  MENU SYNC MANAGER
   */

  private void setRefreshIconGrayAndDisabled() {
    // isAdded guards getActivity, which the drawable lookup needs. Callers reach this method only
    // where menu is set: checkAndSetDtcMenuItemRefreshOnCondition checks it, and
    // onOptionsItemSelected runs on a created menu.
    if (isAdded()) {
      MenuItem item = menu.findItem(R.id.action_refresh);
      if (item != null) {
        item.setIcon(
            ContextCompat.getDrawable(getActivity(), R.drawable.icon_refresh_grey));
        item.setEnabled(false);
      }
    }
  }

  private void setRefreshIconBlueAndEnabled() {
    // A refresh can end before the menu is made; onCreateOptionsMenu sets the item then.
    if (isAdded() && menu != null) {
      MenuItem item = menu.findItem(R.id.action_refresh);
      if (item != null) {
        item.setIcon(
            ContextCompat.getDrawable(getActivity(), R.drawable.icon_refresh_blue));
        item.setEnabled(true);
      }
    }
  }
}
