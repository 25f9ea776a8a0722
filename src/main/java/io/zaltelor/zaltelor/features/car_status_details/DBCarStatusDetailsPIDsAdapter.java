/*
 * Shows the car's PID readings as a list with one header row followed by one row per PidDetail.
 * getCount and getItem treat position 0 as the header and shift every other position down by one.
 * setPIDsDetailList swaps the data, and the owner calls notifyDataSetChanged afterwards to redraw.
 * The header and each row take their checked date from the readings' check time, formatted by
 * DBCarStatusManager.
 */
package io.zaltelor.zaltelor.features.car_status_details;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBErrorGroup;
import io.zaltelor.zaltelor.manager.DBCarStatusManager;
import io.zaltelor.zaltelor.model.PidDetail;
import io.zaltelor.zaltelor.views.CarStatusPIDsListItem;
import io.zaltelor.zaltelor.views.ListHeaderItem;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class DBCarStatusDetailsPIDsAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private Context context;
	private List<PidDetail> pidDetailList;

	private static final int VIEWTYPE_HEADER = 0;
	private static final int VIEWTYPE_PIDSDETAIL = 1;
	private static final int NO_VIEWTYPE = -1;

	public DBCarStatusDetailsPIDsAdapter(Context context, List<PidDetail> pidDetailList) {
		this.context = context;
		this.pidDetailList = pidDetailList;
	}

	
	/**
	 * Only replaces the list reference; the list is not redrawn until notifyDataSetChanged is
	 * called.
	 */
	public void setPIDsDetailList(List<PidDetail> pidDetailList) {		
		this.pidDetailList = pidDetailList;				
	}
	
	@Override
	public int getViewTypeCount() {		
		// Matches the header and detail types, so a recycled view always has the class its builder
		// casts to.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object object = getItem(position);
		if (object != null) {
			if (getItem(position) instanceof String) {
				return VIEWTYPE_HEADER;
			}

			if (getItem(position) instanceof PidDetail) {
				return VIEWTYPE_PIDSDETAIL;
			}
		}

		return NO_VIEWTYPE;
	}
	
	@Override
	public int getCount() {
		// A null list still yields one row, the header alone.
		if (pidDetailList != null) {
			return pidDetailList.size() + 1;
		}
		
		return 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return "";
		}
		
		// Position 1 maps to index 0.
		return pidDetailList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		int vt = getItemViewType(position);
		switch (vt) {
			case VIEWTYPE_HEADER:
				ret = getHeaderView(convertView, parent);
				break;
	
			case VIEWTYPE_PIDSDETAIL:
				ret = getPIDsView(position, convertView, parent);
				break;
		}
	
		return ret;
	}

	private View getHeaderView(View convertView, ViewGroup parent) {
		ListHeaderItem item;

		if (convertView != null) {
			item = (ListHeaderItem) convertView;
		} else {
			item = new ListHeaderItem(parent.getContext());
		}

		// Passing null as the second argument leaves only the PIDs icon.
		item.setCcvHeader(parent.getResources().getDrawable(R.drawable.icon_pids), null);
		
		item.setTvHeader(parent.getResources().getString(R.string.pids),
						 parent.getResources().getColor(R.color.brightTurquoise));
		//Get the date of the last check
		if (pidDetailList != null && pidDetailList.size() > 0) {
			item.setTvCheckedDate(parent.getResources().getString(R.string.last_checked) + " " 
								  + getLastChecked(pidDetailList.get(0).getCheckTime()));
		}
		
		item.setTvDescription(DBCarStatusManager.getInstance().getHeaderDescriptionByErrorGroup(DBErrorGroup.PIDS));
		
		return item;
	}

	private View getPIDsView(int position, View convertView, ViewGroup parent) {
		CarStatusPIDsListItem item;
		PidDetail pidsDetail = null;

		if (convertView != null) {
			item = (CarStatusPIDsListItem) convertView;
		} else {
			item = new CarStatusPIDsListItem(parent.getContext());
		}

		try {
			pidsDetail = (PidDetail) getItem(position);
		} catch (ClassCastException e) {
			Log.e("ZalteLor", e.getStackTrace().toString());
		}

		// At most one decimal with a forced leading zero, so 0.5 becomes "0.5" and 7.06 becomes
		// "7.1".
		DecimalFormat decimalFormat = new DecimalFormat("##0.#");
		
		item.setTvPIDsHeader(pidsDetail.getName());
		item.setTvPIDsPercent(decimalFormat.format(pidsDetail.getValue()) + " " + pidsDetail.getUnit());
		item.setTvPIDsRefValue(pidsDetail.getRefVal());
		
		// Every reading uses the same yellow icon and orange color; only the caution and
		// description texts vary.
		item.setAlertDescription(parent.getResources().getDrawable(R.drawable.ex_rect_yellow), 
								 pidsDetail.getCaution(), 
								 parent.getResources().getColor(R.color.orangePeel), 
								 pidsDetail.getDesc());
		
		item.setTvDetectedDate(getLastChecked(pidsDetail.getCheckTime()));
		return (View) item;
	}
	
	private String getLastChecked(Date lastCheckTime) {
		String ret;

		// Returns an empty text when there are no readings, otherwise the manager's formatted date
		// for the given time.
		if (pidDetailList.size() > 0) {
			ret = DBCarStatusManager.getInstance().getCheckedDate(lastCheckTime);
		} else {
			ret = "";
		}
		
		return ret;
	}
}
