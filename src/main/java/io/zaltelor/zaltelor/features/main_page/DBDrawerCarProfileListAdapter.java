/*
 * Feeds the drawer's car profile list. Each call reads the count and the items straight from the
 * DBDataManager query. Each row is a DrawerCarProfileItem, styled by whether its profile is the
 * selected one and whether it is the connected car.
 */
package io.zaltelor.zaltelor.features.main_page;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.views.DrawerCarProfileItem;

public class DBDrawerCarProfileListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        // Nothing is cached here. The list is queried again on every call, so after
        // notifyDataSetChanged the adapter shows whatever the data manager holds at that moment.
        return DBDataManager.getInstance().queryAllCarProfile().size();
    }

    @Override
    public Object getItem(int position) {
        return DBDataManager.getInstance().queryAllCarProfile().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; it is not the profile's database id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerCarProfileItem drawerCarProfileItem = null;
        // A recycled row is reused as it is. Every styling call below runs in both branches, so a
        // reused row never keeps the previous profile's icon, colour or typeface.
        if (convertView != null) {
            drawerCarProfileItem = (DrawerCarProfileItem) convertView;
        } else {
            drawerCarProfileItem = new DrawerCarProfileItem(parent.getContext());
        }

        CarProfile carProfile = (CarProfile)getItem(position);
        drawerCarProfileItem.setShowBluetoothText(isConnectedCarProfile(carProfile.getId()));

        // Format name
        String name = carProfile.getCarName();
        String make = carProfile.getCarMake();
        // A null or empty car name falls back to the make, so an empty name with make "X" shows
        // "X".
        String profileName = (name == null || name.isEmpty()) ? make : name;

        // Show selection
        if (isSelectCarProfile(carProfile.getId())) {
            // Set Icon
            drawerCarProfileItem.setProfileIcon(ContextCompat.getDrawable(parent.getContext(), R.drawable.icon_car_selected), 0);

            // Set Name
            drawerCarProfileItem.setProfileName(profileName, parent.getResources().getColor(R.color.dodgerBlue1), Typeface.DEFAULT_BOLD );
        } else {
            // Set Icon
            drawerCarProfileItem.setProfileIcon(ContextCompat.getDrawable(parent.getContext(), R.drawable.icon_car_unselected), 0);

            // Set Name
            drawerCarProfileItem.setProfileName(profileName, parent.getResources().getColor(R.color.masala), Typeface.DEFAULT);
        }

        // Set Menu
        drawerCarProfileItem.setProfileMenuIcon(ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_menu_circle_more));

        return drawerCarProfileItem;
    }

    private boolean isConnectedCarProfile(long profileId) {
        Long connectedCarId = DBDataManager.getInstance().getConnectedCarId();
        // The null check must come first because the comparison unboxes the Long. With a non-null
        // id the comparison is by value, not by reference.
        return connectedCarId != null && profileId == connectedCarId;
    }

    private boolean isSelectCarProfile(long profileId) {
        final Long selectedCarId = DBDataManager.getInstance().getSelectedCarProfile().getId();
        return selectedCarId != null && profileId == selectedCarId;
    }

}
