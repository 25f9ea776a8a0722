/*
 * Builds the rows of a car-status detail list for one error group: a header row first, then the
 * group's alarms, then its diagnostic trouble codes sorted from highest to lowest severity level.
 * The constructor resolves the group id and loads both lists, the severity colors and drawables,
 * and the selected car profile once. getItem maps a flat position onto header, alarm or trouble
 * code, getItemViewType classifies that item, and getView hands each row to one builder per type.
 * Severity-based icons, colors, texts and dates come from the DBCarStatusManager singleton.
 */
package io.zaltelor.zaltelor.features.car_status_details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.castel.obd.util.SinoUtils;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBAlarmType;
import io.zaltelor.zaltelor.constant.DBErrorGroup;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.manager.DBCarStatusManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.Alarm;
import io.zaltelor.zaltelor.orm.CarDTCs;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.views.CarStatusListItem;
import io.zaltelor.zaltelor.views.ListHeaderItem;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DBCarStatusDetailsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the group id converted from the list position passed to the constructor, not the raw
	 * position, and every manager lookup below uses it.
	 */
	private int errorGroup;

	private List<Alarm> alarmList;
	private List<CarDTCs> carDTCsList; 

	// For Severity lv Icon and Text Color
	private int lv1ColorButtercup;
	private int lv2ColorRed;
	private int lvOtherBrightTurquoise;

	/**
	 * The group's title color, picked by the manager from the three severity colors below; the
	 * header compares it against them.
	 */
	private int severityLVColor;
	
	// For Severity lv Shade and border
	private Drawable lv1OrangeShade;
	private Drawable lv2RedShade;
	private Drawable lvOtherBlueShade; 
	
	// For Severity lv Rext Ex Icon
	private Drawable lv1RectExIcon;
	private Drawable lv2RextExIcon;
	private Drawable lvOtherRectExIcon;

	// For Send us Report Button
	private CarProfile carProfile;
	
	private static final int VIEWTYPE_HEADER = 0;
	private static final int VIEWTYPE_ALARM = 1;
	private static final int VIEWTYPE_DTC = 2;
	private static final int VIEWTYPE_DTC_WITH_ICON = 3;

	private static final int NO_VIEWTYPE = -1;
	private static final String UNIDENTIFIED_PROBLEM = "Unidentified Problem";

	/**
	 * The position must be converted to a group id first, because the two list queries and the
	 * severity color are all keyed by that id.
	 */
	public DBCarStatusDetailsListAdapter(Context context, int errorGroup) {
		this.errorGroup = DBCarStatusManager.getInstance().convertPositionToErrorGroupId(errorGroup);
		this.carDTCsList = orderCarDTCsByServerityLV(DBCarStatusManager.getInstance().getCarDTCsList(this.errorGroup));
		this.alarmList = DBCarStatusManager.getInstance().getAlarmList(this.errorGroup);

		this.context = context;
		lv1ColorButtercup = this.context.getResources().getColor(R.color.buttercup); 
		lv2ColorRed = this.context.getResources().getColor(R.color.red);
		lvOtherBrightTurquoise = this.context.getResources().getColor(R.color.brightTurquoise);

		lv1OrangeShade = this.context.getResources().getDrawable(R.drawable.background_orange_shade);
		lv2RedShade = this.context.getResources().getDrawable(R.drawable.background_red_shade);
		lvOtherBlueShade = this.context.getResources().getDrawable(R.drawable.pids_list_item_header);
		
		lv1RectExIcon = this.context.getResources().getDrawable(R.drawable.ex_rect_yellow);
		lv2RextExIcon = this.context.getResources().getDrawable(R.drawable.red_ex_rect);
		lvOtherRectExIcon = this.context.getResources().getDrawable(R.drawable.ex_rect);
		
		severityLVColor = DBCarStatusManager.getInstance().getTitleTextColorSeverityLVByGroup(this.errorGroup, lv1ColorButtercup, lv2ColorRed, lvOtherBrightTurquoise);

		carProfile = DBDataManager.getInstance().getSelectedCarProfile();
	}
	
	/**
	 * The comparator orders by ascending severity level and reverseOrder flips it, so levels [1,
	 * 3, 2] come out as [3, 2, 1]; Collections.sort reorders the passed list in place and the same
	 * list is returned.
	 */
	private List<CarDTCs> orderCarDTCsByServerityLV(List<CarDTCs> list) {
		Collections.sort(list, Collections.reverseOrder(new Comparator<CarDTCs>() {
				@Override
				public int compare(CarDTCs lhs, CarDTCs rhs) {
					return (lhs.getSeverityLV()== rhs.getSeverityLV() ) ? 0 : (lhs.getSeverityLV() < rhs.getSeverityLV()) ? -1 : 1;
				}
			}
						   )
			);
		
		return list;
	}
	
	/**
	 * Elapsed-time text since the selected car profile's last check time, shown in the header.
	 */
	private String getLastCheckedTimePass() {
		return DBCarStatusManager.getInstance().getLastCheckedTimePass(DBDataManager.getInstance().getSelectedCarProfile().getLastCheckTime());
	}
	
	@Override
	public int getCount() {
		// One extra row for the header; with 2 alarms and 3 trouble codes the list has 6 rows.
		return getDTCsListCount() + getAlarmListCount() + 1;
	}
	
	private int getDTCsListCount() {
		// Null and empty lists both count as zero rows, so getCount and getItem need no separate
		// null checks for the counts.
		if (carDTCsList == null || carDTCsList.isEmpty()) {
			return 0;
		}

		return carDTCsList.size();
	}

	private int getAlarmListCount() {
		if (alarmList == null || alarmList.isEmpty()) {
			return 0;
		}

		return alarmList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Position 0 is the header, marked by an empty string that getItemViewType recognizes by
		// type.
		if (position == 0) {
			return "";
		}

		if (position > 0 && position <= getAlarmListCount()) {
			return alarmList.get(position - 1);
		}

		// Trouble codes start after the header and the alarms: with 2 alarms, position 3 maps to
		// index 3 - (2 + 1) = 0.
		if (position >= getAlarmListCount() + 1) {
			return carDTCsList.get(position - (getAlarmListCount() + 1));
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the four VIEWTYPE constants 0 to 3, so the list only passes back a recycled view
		// of the same type and the casts in the builders hold.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object object = getItem(position);
		if (object != null) {
			if (getItem(position) instanceof String) {

				return VIEWTYPE_HEADER;
			}
			
			if (getItem(position) instanceof Alarm) {
				
				return VIEWTYPE_ALARM;
			}

			if (getItem(position) instanceof CarDTCs) {
				CarDTCs carDTCs = (CarDTCs) getItem(position);
				
				// A trouble code whose name is exactly "Unidentified Problem" gets the row with
				// the icon and the report button instead of the advice texts.
				if (carDTCs.getName().equals(UNIDENTIFIED_PROBLEM)) {
					return VIEWTYPE_DTC_WITH_ICON;
				}
				
				return VIEWTYPE_DTC;
			}
		}

		return NO_VIEWTYPE;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int vt = getItemViewType(position);

		// A position of type NO_VIEWTYPE matches no case, so convertView is returned unchanged.
		switch (vt) {
		case VIEWTYPE_HEADER:
			convertView = getHeaderView(convertView, parent);
			break;

		case VIEWTYPE_ALARM:
			convertView = getAlarmView(position, convertView, parent);
			break;

		case VIEWTYPE_DTC:
			convertView = getDTCsView(position, convertView, parent);
			break;

		case VIEWTYPE_DTC_WITH_ICON:
			convertView = getDTCsWithIconView(position, convertView, parent);
			break;
		}

		return convertView;
	}

	private View getHeaderView(View convertView, ViewGroup parent) {
		ListHeaderItem item;

		if (convertView != null) {
			item = (ListHeaderItem) convertView;
		} else {
			item = new ListHeaderItem(parent.getContext());
		}

		Drawable icon = DBCarStatusManager.getInstance().getIconByGroupAndServerityLV(errorGroup, severityLVColor, lv1ColorButtercup, lv2ColorRed, lvOtherBrightTurquoise);
		item.setIconHeader(icon);
		
		String textHeader = DBCarStatusManager.getInstance().getErrorGroupNameByGroup(errorGroup);
		// The title is turquoise only when the group color is the turquoise one; for both other
		// severity colors it is red.
		item.setTvHeader(textHeader, severityLVColor == lvOtherBrightTurquoise ? lvOtherBrightTurquoise : lv2ColorRed);
		
		//Get passed time duration since the last check
		item.setTvCheckedDate(getLastCheckedTimePass());

		//Get description
		item.setTvDescription(DBCarStatusManager.getInstance().getHeaderDescriptionByErrorGroup(errorGroup));
		
		return (View) item;
	}

	private View getAlarmView(int position, View convertView, ViewGroup parent) {
		CarStatusListItem item;
		Alarm alarm = null;

		if (convertView != null) {
			item = (CarStatusListItem) convertView;
		} else {
			item = new CarStatusListItem(parent.getContext());
		}

		try {
			alarm = (Alarm) getItem(position);
		} catch (ClassCastException e) {
			Log.e("ZalteLor", e.getStackTrace().toString());
		}

		if (alarm != null) {
			Drawable temp;
			//errorGroup 0 gets the red shade, all other groups the orange one
			switch (this.errorGroup) {
			case DBErrorGroup.POWERTRAIN:
				temp = parent.getResources().getDrawable(R.drawable.background_red_shade);
				break;
			default:
				temp = parent.getResources().getDrawable(R.drawable.background_orange_shade);
				break;
			}
			
			// The alarm type in decimal selects the title, description and first-aid texts from
			// DBDataManager.
			item.setCcHeaderOneLine(DBDataManager.getInstance().getTypeString(alarm.getTypeInDecimal()), 
					parent.getResources().getDrawable(R.drawable.ex_rect), temp);

			String value = "";
			// Only these two alarm types fill the value inserted into the description; for any
			// other type it stays empty.
			if (alarm.getTypeInDecimal() == DBAlarmType.LOW_BATTERY_VOLTAGE) {

				// The voltage is shown with at most one decimal, so 12.34 becomes "12.3".
				DecimalFormat decimalFormat = new DecimalFormat("###.#");
				value = decimalFormat.format(alarm.getValue());
			} else if (alarm.getTypeInDecimal() == DBAlarmType.OVERHEATED_ENGINE) {
				// The shown temperature is a fixed text that depends only on the car's unit
				// system, not on the alarm's value.
				if (alarm.getCar().getUnitSystem() == DBUnitSystem.METRIC) {
					value = "120\u00B0C";//show °C
				} else {
					value = "248\u00B0F";//show °F
				}
			}

			// A null icon and alert text with color 0 leave only the description text on the row.
			item.setCcDescription(null, null, 0, DBDataManager.getInstance().getTypeDescString(alarm.getTypeInDecimal(), value));
			item.setvSeparate(true);
			item.setCcTips(DBDataManager.getInstance().getTypeFirstAidString(alarm.getTypeInDecimal()), null, null, null);
			// Recycled rows may come from the unidentified-problem builder, so the report button
			// is hidden explicitly.
			item.setBtnSendUsReport(false);
		}

		item.setTvDetectedDate(parent.getResources().getString(R.string.detected_since) + " " 
							 + DBCarStatusManager.getInstance().getCheckedDate(alarm.getFirstDateDetected()));

		return (View) item;
	}
	
	private View getDTCsView(int position, View convertView, ViewGroup parent) {
		CarStatusListItem item;
		CarDTCs carDTCs = null;

		if (convertView != null) {
			item = (CarStatusListItem) convertView;
		} else {
			item = new CarStatusListItem(parent.getContext());
		}

		try {
			carDTCs = (CarDTCs) getItem(position);
		} catch (ClassCastException e) {
			Log.e("ZalteLor", e.getStackTrace().toString());
		}

		if (carDTCs != null) {
			// The header shade is chosen by the code's severity level from the three shades cached
			// in the constructor.
			item.setCcHeaderTwoLines(carDTCs.getCode(), carDTCs.getName(),
					//Get header background color according to severity lv, and set 
					DBCarStatusManager.getInstance().getHeaderBackgroundColorDrawableBySeverityLV(carDTCs.getSeverityLV(), 
																								  lv1OrangeShade, 
																								  lv2RedShade, 
																								  lvOtherBlueShade));
					 
			// The description, separator and tips are shown only when at least one of the four
			// advice texts is non-empty; otherwise a recycled row's ones are cleared.
			if (!SinoUtils.isEmpty(carDTCs.getSelfAction()) || !SinoUtils.isEmpty(carDTCs.getCauses()) 
				|| !SinoUtils.isEmpty(carDTCs.getEffect()) || !SinoUtils.isEmpty(carDTCs.getEtc())) {
				//set ex rect icon and alert description according to severity lv
				item.setCcDescription(DBCarStatusManager.getInstance().getRectExIconBySeverityLV(carDTCs.getSeverityLV(),
																							lv1RectExIcon, 
																							lv2RextExIcon, 
																							lvOtherRectExIcon), 
						              DBCarStatusManager.getInstance().getDtcAlertDescriptionBySeverityLV(carDTCs.getSeverityLV()), 
									  DBCarStatusManager.getInstance().getColorBySeverityLV(carDTCs.getSeverityLV(), 
																						   lv1ColorButtercup, 
																						   lv2ColorRed, 
																						   lvOtherBrightTurquoise), 
									  carDTCs.getProblem());
				
				item.setvSeparate(true);
				item.setCcTips(carDTCs.getSelfAction(), carDTCs.getCauses(), carDTCs.getEffect(), carDTCs.getEtc());
			} else {
				// Clearing all three parts keeps a recycled row from still showing the advice of
				// the code it showed before.
				item.setCcDescription(null, null, 0, null);
				item.setvSeparate(false);
				item.setCcTips(null, null, null, null);
			}
		}
		
		item.setTvDetectedDate(parent.getResources().getString(R.string.detected_since) + " " 
							 + DBCarStatusManager.getInstance().getCheckedDate(carDTCs.getDateDetected()));
		
		return item;
	}

	private View getDTCsWithIconView(int position, View convertView, ViewGroup parent) {
		CarStatusListItem item;
		CarDTCs carDTCs = null;
		
		if (convertView != null) {
			item = (CarStatusListItem) convertView;
		} else {
			item = new CarStatusListItem(parent.getContext());
		}

		try {
			carDTCs = (CarDTCs) getItem(position);
		} catch (ClassCastException e) {
			Log.e("ZalteLor", e.getStackTrace().toString());
		}

		if (carDTCs != null) {
			// The header also shows the exclamation icon.
			item.setCcHeaderTwoLineWithIcon(carDTCs.getCode(), carDTCs.getName(), 
					//Get header background color according to severity lv, and set 
					DBCarStatusManager.getInstance().getHeaderBackgroundColorDrawableBySeverityLV(carDTCs.getSeverityLV(), lv1OrangeShade, lv2RedShade, lvOtherBlueShade), 
					parent.getResources().getDrawable(R.drawable.ex_rect));

			item.setCcDescription(null, null, 0, carDTCs.getProblem());
			
			// Set data for Compose Email
			item.setEmailData(carProfile.getCarName(), carProfile.getEngineType(),
							  "" + carProfile.getEngineCapacity(),
							  carDTCs.getCode());
			
			item.setvSeparate(false);
			// Only this row type shows the report button.
			item.setBtnSendUsReport(true);
		}
		
		item.setTvDetectedDate(parent.getResources().getString(R.string.detected_since) + " " 
				 + DBCarStatusManager.getInstance().getCheckedDate(carDTCs.getDateDetected()));
			
	
		return item;
	}
}
