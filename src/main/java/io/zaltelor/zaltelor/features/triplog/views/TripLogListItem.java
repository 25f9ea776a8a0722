/*
 * Lays out one trip row of a trip log list, inflating its layout into itself and filling it with
 * ready-made strings and an icon. Each constructor inflates first and then looks up the child
 * views, so the lookups find the inflated children. The caller then fills the row with setTripItem
 * and sets up the date header and the options button through the other public methods. Shown
 * values live only in the child views, so a reused row keeps its old values wherever a setter
 * leaves a view untouched.
 */
package io.zaltelor.zaltelor.features.triplog.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.model.TripDetail;
import io.zaltelor.zaltelor.utils.AndroidUtils;
import io.zaltelor.zaltelor.views.AutoResizeTextView;

public class TripLogListItem extends RelativeLayout {

	private ImageView imgTripIcon;

	private TextView tvTripTime;
	private TextView tvTotalTripTime;

	private AutoResizeTextView tvFuelEff;
	private TextView tvFuelEffUnit;

	private TextView tvFuelUsage;
	private TextView tvFuelUsageUnit;

	private TextView tvDistance;
	private TextView tvDistanceUnit;

	/**
	 * Header block above the row, shown or removed as a whole by setShowDateHeader.
	 */
	private ViewGroup rlDateHeader;
	private TextView tvHeaderDate;
	private ImageView ivHeaderToday;
	
	/**
	 * Options area whose click listener and tag are set separately, so one listener shared by many
	 * rows can read each row's TripDetail back from the clicked view's tag.
	 */
	private ViewGroup vgListItemOptions;

	public TripLogListItem(Context context) {
		super(context);
		initInflate();
		initInstances();
	}

	public TripLogListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInflate();
		initInstances();
		initWithAttrs(attrs);
	}

	public TripLogListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initInflate();
		initInstances();
		initWithAttrs(attrs);
	}

	private void initInflate() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with this view as the parent and attaches the result, so the layout's children
		// sit directly inside this RelativeLayout.
		inflater.inflate(R.layout.triplog_list_item, this);
	}

	private void initInstances() {

		tvTripTime = (TextView) findViewById(R.id.tvTripTime);
		tvTotalTripTime = (TextView) findViewById(R.id.tvTotalTripTime);
		tvFuelEff = (AutoResizeTextView) findViewById(R.id.tvFuelEff);
		tvFuelEffUnit = (TextView) findViewById(R.id.tvFuelEffUnit);
        tvFuelUsage = (TextView) findViewById(R.id.tvFuelUsage);
        tvFuelUsageUnit = (TextView) findViewById(R.id.tvFuelUsageUnit);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);
        imgTripIcon = (ImageView) findViewById(R.id.imgTripIcon);
        rlDateHeader = (ViewGroup) findViewById(R.id.rlDateHeader);
        tvHeaderDate = (TextView) findViewById(R.id.tvHeaderDate);
        ivHeaderToday = (ImageView) findViewById(R.id.ivHeaderToday);
        
        vgListItemOptions = (ViewGroup) findViewById(R.id.triplog_list_item_options);
	}

	// Attrs
	private void initWithAttrs(AttributeSet attrs) {
	}

	/**
	 * tripTime goes to the total-time view and tripDateString to the trip-time view. Each value is
	 * applied on its own: a null or empty text clears its view, while a null icon leaves the
	 * previous icon in place.
	 */
	public void setTripItem(Drawable tripIcon, String tripTime, String tripDateString,
            String fuelEff, String fuelEffUnit, String fuelUsage, String fuelUnit, String distance, String distanceUnit) {

		setImgTripIcon(tripIcon);
		setTvTotalTripTime(tripTime);
		setTvTripTime(tripDateString);

		setTvFuelEff(fuelEff, fuelEffUnit);

		setTvFuelUsage(fuelUsage, fuelUnit);

		setTvDistance(distance, distanceUnit);

	}

	private void setImgTripIcon(Drawable drawable) {
		if (drawable != null) {
			imgTripIcon.setImageDrawable(drawable);
		}
	}

	/**
	 * Null and empty both end as an empty label, so a reused row never keeps an earlier trip's
	 * time.
	 */
	private void setTvTripTime(String s) {
		if (s != null) {
			if (!s.isEmpty()) {
				tvTripTime.setText(s);
			} else {
				tvTripTime.setText("");
			}
		} else {
			tvTripTime.setText("");
		}
	}

	private void setTvTotalTripTime(String s) {
		if (s != null) {
			if (!s.isEmpty()) {
				tvTotalTripTime.setText(s);
			} else {
				tvTotalTripTime.setText("");
			}
		} else {
			tvTotalTripTime.setText("");
		}
	}

	private void setTvFuelEff(String s, String unit) {
		if (s != null) {
			if (!s.isEmpty()) {
				tvFuelEff.setText(s);
				tvFuelEff.setSingleLine();
				// Each non-empty value resets the view to a single line at 21 sp, whatever size it
				// had before.
				tvFuelEff.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

				// The unit label is set only together with a non-empty value. For a null or empty
				// value the unit keeps its previous text, so a reused row can show an old unit
				// beside a blank number.
				tvFuelEffUnit.setText(AndroidUtils.checkString(unit));
			} else {
				tvFuelEff.setText("");
			}
		} else {
			tvFuelEff.setText("");
		}
	}

	private void setTvFuelUsage(String s, String unit) {
		if (s != null) {
			if (!s.isEmpty()) {
				tvFuelUsage.setText(s);

				tvFuelUsageUnit.setText(AndroidUtils.checkString(unit));
			} else {
				tvFuelUsage.setText("");
			}
		} else {
			tvFuelUsage.setText("");
		}
	}

	private void setTvDistance(String s, String unit) {
		if (s != null) {
			if (!s.isEmpty()) {
				tvDistance.setText(s);

				tvDistanceUnit.setText(AndroidUtils.checkString(unit));
			} else {
				tvDistance.setText("");
			}
		} else {
			tvDistance.setText("");
		}
	}
	
	public void setShowDateHeader(boolean state) {
		// GONE rather than INVISIBLE, so a hidden header takes no space in the row.
		rlDateHeader.setVisibility(state ? VISIBLE : GONE);
	}
	
	public void setDateOnHeader(String date, boolean isToday) {
		tvHeaderDate.setText(date);
		ivHeaderToday.setVisibility(isToday ? VISIBLE : GONE);
	}
	
	public void setOptionsOnClickListener(View.OnClickListener listener) {
		vgListItemOptions.setOnClickListener(listener);
	}
	
	public void setOptionsTag(TripDetail tripDetail) {
		// Stores the trip on the options view so the click listener can recover which trip was
		// tapped through the view's tag.
		vgListItemOptions.setTag(tripDetail);
	}
}
