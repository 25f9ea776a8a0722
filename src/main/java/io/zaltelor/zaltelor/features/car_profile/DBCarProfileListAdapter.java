package io.zaltelor.zaltelor.features.car_profile;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.views.CarProfileListItem;

import java.util.List;

/**
 * the adapter will pull car profile data and display it on the each list item
 * inflated by list fragment adapter view
 */
public class DBCarProfileListAdapter extends BaseAdapter {

    private List<CarProfile> carProfileList;

    public DBCarProfileListAdapter(List<CarProfile> carProfileList) {
        this.carProfileList = carProfileList;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return carProfileList != null ? carProfileList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Position must be between 0 and size - 1, otherwise List.get throws.
        return carProfileList != null ? carProfileList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id. The profile id is carried on the view tag instead.
        return position;
    }

    /**
     * This will inflate and display data from each item. data which is pulled
     * from database of existing car profiles
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarProfileListItem carProfileListItem;
        // Recycled views are reused. This adapter only creates CarProfileListItem views, so the
        // cast holds.
        if (convertView != null) {
            carProfileListItem = (CarProfileListItem) convertView;
        } else {

            carProfileListItem = new CarProfileListItem(parent.getContext());
        }

        CarProfile carProfile = null;
        try {
            carProfile = (CarProfile) getItem(position);
        } catch (ClassCastException e) {
            Log.e("ZalteLor", e.getStackTrace().toString());
        }

        // set data
        if (carProfile != null) {
            carProfileListItem.setTvCarName(carProfile.getCarName());
            carProfileListItem.setTvBrand(carProfile.getCarBrand());
            carProfileListItem.setTvProfileProgress(carProfile
                    .getIsProfileComplete());

            // identifies which view is pointing to what car profile object
            // the id of the car profile will be set as tag for corresponding
            // list item view
            carProfileListItem.setTag(carProfile.getId());

        }
        return carProfileListItem;
    }

}
