/*
 * Drawer fragment that shows a header for the selected car and a list of every car profile.
 * Tapping a row opens a popup menu with two choices: open the profile edit form for a result, or
 * make that profile the selected one. Both paths redraw the list and the header. Selecting also
 * notifies the host activity through DrawerCarProfileListener and posts DBCarProfileChanged on the
 * main bus. While started, the fragment listens for device connection changes so it can redraw
 * each row's connection marker.
 */
package io.zaltelor.zaltelor.features.main_page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.event.DBCarProfileChanged;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.features.car_profile.DBCarProfileFormActivity;
import io.zaltelor.zaltelor.features.setting.DBV2SettingsActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.orm.CarProfile;

public class DBDrawerFragment extends NestedActivityResultFragment {
  /**
   * These extras go to the edit form: MODE is set to EDIT, and PROFILE_ID carries the profile to
   * edit.
   */
  public static final String EDIT = "edit";
  /**
   * Request code for the edit form. onActivityResult acts on this code only when the result is
   * RESULT_OK.
   */
  public static final int EDIT_CAR_PROFILE = 2;
  public static final String MODE = "mode";
  public static final String PROFILE_ID = "profile_id";

  private ListView listView;
  private DBDrawerCarProfileListAdapter adapter;

  private TextView btnSetting;
  private TextView tvCarName;
  private TextView tvCarBrand;

  /**
   * Attaches an empty arguments bundle, because the fragment takes no parameters.
   */
  public static DBDrawerFragment newInstance() {
    DBDrawerFragment fragment = new DBDrawerFragment();

    Bundle arguments = new Bundle();
    fragment.setArguments(arguments);

    return fragment;
  }

  /**
   * The framework needs a public no-argument constructor to recreate the fragment.
   */
  public DBDrawerFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.drawer_fragment, container, false);
    initInstances(rootView);
    return rootView;
  }

  /**
   * setProfileHeader writes to both header text views, so it has to run last, after they have been
   * looked up.
   */
  private void initInstances(View rootView) {
    tvCarName = (TextView) rootView.findViewById(R.id.tvCarName);
    tvCarBrand = (TextView) rootView.findViewById(R.id.tvCarBrand);
    btnSetting = (TextView) rootView.findViewById(R.id.btnSetting);
    listView = (ListView) rootView.findViewById(R.id.listViewDrawer);
    adapter = new DBDrawerCarProfileListAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new onCarProfileClickListener());

    btnSetting.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gotoSetting();
      }
    });

    setProfileHeader();
  }

  // -----------------------------------------------------------------------------------
  // Sub View Onclick

  private void gotoSetting() {
    Intent intent = new Intent(getActivity(), DBV2SettingsActivity.class);
    startActivity(intent);
  }

  // -----------------------------------------------------------------------------------
  // OnAttach

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // mListener is used when a profile is selected. A host that does not implement the interface
      // fails here on attach, not later at selection time.
      mListener = (DrawerCarProfileListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Calling fragment must implement DrawerCarProfileListener interface");
    }
  }

  /**
   * With no name, the make becomes the title and the model the subtitle. With a name, the subtitle
   * is the make and model joined by a space, or the make alone when the model is empty. For
   * example, name "Daily", make "A" and model "B" give "Daily" over "A B".
   */
  private void setProfileHeader() {
    CarProfile carProfile = DBDataManager.getInstance().getSelectedCarProfile();

    // Format name
    String name = carProfile.getCarName();
    String make = carProfile.getCarMake();
    String model = carProfile.getcarModel();

    if (name == null || name.isEmpty()) {
      tvCarName.setText(make);
      tvCarBrand.setText(model);

    } else {
      tvCarName.setText(name);

      if (model == null || model.isEmpty()) {
        tvCarBrand.setText(make);
      } else {
        tvCarBrand.setText(String.format("%s %s", make, model));
      }
    }
  }

  private class onCarProfileClickListener implements android.widget.AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      final CarProfile carProfile = (CarProfile)adapterView.getItemAtPosition(position);
      // The popup is anchored to the row's name view, not to the whole row.
      showPopup(view.findViewById(R.id.tvProfileName), carProfile);
    }
  }

  private void showToast(String text) {
    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
  }

  // -----------------------------------------------------------------------------------
  // Lifecycle

  @Override
  public void onStart() {
    // The stored connection status is pulled once and fed to the same handler that bus events use.
    // Only then is the bus registered, so the rows are current even if no event arrived while the
    // fragment was stopped. onStop undoes the registration.
    super.onStart();

    // Refresh states
    refreshDeviceStates();

    // Register bus
    DBMainBus.getInstance().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();

    // Unregister bus
    DBMainBus.getInstance().unregister(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Choosing edit launches the form for a result. Choosing select stores the profile and redraws
   * the rows and the header. The listener call and the bus post run only when the profile has an
   * id.
   */
  public void showPopup(View anchor, final CarProfile profile) {
    PopupMenu popup = new PopupMenu(getActivity(), anchor);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.drawer_car_profile_item_popup_menu, popup.getMenu());
    popup.show();
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_car_profile_edit:
            gotoEditCarProfile(profile.getId());
            break;
          case R.id.action_car_profile_select:
            DBDataManager.getInstance().setSelectedCarProfile(profile);
            adapter.notifyDataSetChanged();
            setProfileHeader();
            // Notify the activity and bus subscribers of the new selection
            if (profile.getId() != null) {
              // The id is unboxed into a primitive only after the null check above.
              final long id = profile.getId();
              mListener.onSelectProfileListener(id);
              DBMainBus.getInstance().post(new DBCarProfileChanged(id));
            }
            break;
        }
        return false;
      }
    });
  }

  public interface DrawerCarProfileListener {
    void onSelectProfileListener(Long profileId);
  }

  /**
   * Starts the form from the fragment, so the result comes back to this fragment's
   * onActivityResult under EDIT_CAR_PROFILE. The activity also queues every result on
   * ActivityResultBus.
   */
  private void gotoEditCarProfile(long id) {
    Intent intent = new Intent(getActivity(), DBCarProfileFormActivity.class);
    intent.putExtra(MODE, EDIT);
    intent.putExtra(PROFILE_ID, id);
    startActivityForResult(intent, EDIT_CAR_PROFILE);
  }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (requestCode == EDIT_CAR_PROFILE) {
        if (resultCode == Activity.RESULT_OK) {
          // A successful edit may change the name, make or model, so both the rows and the header
          // are redrawn.
          adapter.notifyDataSetChanged();
          setProfileHeader();
        }
      }
    }

    /**
     * Assigned in onAttach from the host activity and called when a profile with an id is
     * selected.
     */
    DrawerCarProfileListener mListener;

  /**
   * Wraps the status stored in the data manager in an event and calls the subscriber method
   * directly, reusing its switch.
   */
  private void refreshDeviceStates() {
    DBZaltelorDeviceConnectionChanged zaltelorDeviceConnectionChanged = new DBZaltelorDeviceConnectionChanged(
            DBDataManager.getInstance().getZaltelorDeviceConnectionStatus());
    onZaltelorDeviceConnectionChanged(zaltelorDeviceConnectionChanged);
  }

  @Subscribe
  public void onZaltelorDeviceConnectionChanged(DBZaltelorDeviceConnectionChanged event) {
    // Only DISCONNECTED and CONNECTED_LOGGED_IN redraw the rows; any other status leaves them as
    // they are.
    switch (event.getConnectionStatus()) {
      case DBConnectionStatus.DISCONNECTED:
        // Update adapter with connection statuses
        adapter.notifyDataSetChanged();
        break;
      case DBConnectionStatus.CONNECTED_LOGGED_IN:
        // Update adapter with connection statuses
        adapter.notifyDataSetChanged();
        break;
      default:
        break;
    }
  }
}
