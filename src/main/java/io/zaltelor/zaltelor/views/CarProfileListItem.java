/*
 * List row showing a car name, a brand and a progress bar whose look marks the profile as finished
 * or not. Construction inflates the row layout and finds its three children. When built from XML,
 * it also reads carProfileCarName, carProfileBrand and isCarProfileFinish and sends them through
 * the same public setters that callers use later. Empty or missing text hides the matching label
 * with INVISIBLE, so the label keeps its space.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class CarProfileListItem extends RelativeLayout {
    private TextView tvCarName;
    private TextView tvBrand;
    private CarProfileProgressBar vProfileProgress;

    private String carName;
    private String brand;
    /**
     * Values read from XML attributes; the public setters do not update them.
     */
    private boolean isCarProfileFinish;

    /**
     * Built from code, no attributes are read, so the labels show whatever the layout defines
     * until the setters are called.
     */
    public CarProfileListItem(Context context) {
        super(context);
        initInflate();
        initInstances();
    }

    public CarProfileListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
        initWithAttrs(attrs, 0);
    }

    public CarProfileListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflate();
        initInstances();
        initWithAttrs(attrs, defStyle);
    }

    private void initInflate() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.car_profile_list_item, this);
    }

    private void initInstances() {
        tvCarName = (TextView) findViewById(R.id.tvCarName);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        vProfileProgress = (CarProfileProgressBar) findViewById(R.id.vProfileProgress);
    }

    private void initWithAttrs(AttributeSet attrs, int defStyle) {
        // Reads attributes against the given default style; the finally block recycles the array
        // even if a read throws.
        TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CarProfileListItemStyleable, defStyle, 0);

        try {
            carName = arr.getString(R.styleable.CarProfileListItemStyleable_carProfileCarName);
            brand = arr.getString(R.styleable.CarProfileListItemStyleable_carProfileBrand);
            // An absent attribute reads as not finished.
            isCarProfileFinish = arr.getBoolean(R.styleable.CarProfileListItemStyleable_isCarProfileFinish, false);
        } finally {
            arr.recycle();
        }

        setTvCarName(carName);
        setTvBrand(brand);
        setTvProfileProgress(isCarProfileFinish);
    }

    /**
     * Null and empty both hide the name without clearing it, so the old text stays set but unseen.
     */
    public void setTvCarName(String carName) {
        if (carName != null) {
            if (!carName.isEmpty()) {
                tvCarName.setText(carName);
                tvCarName.setVisibility(View.VISIBLE);
            } else {
                tvCarName.setVisibility(View.INVISIBLE);
            }
        } else {
            tvCarName.setVisibility(View.INVISIBLE);
        }

    }

    public void setTvBrand(String brand) {
        if (brand != null) {
            if (!brand.isEmpty()) {
                tvBrand.setText(brand);
                tvBrand.setVisibility(View.VISIBLE);
            } else {
                tvBrand.setVisibility(View.INVISIBLE);
            }
        } else {
            tvBrand.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Unfinished uses a broom-to-treePoppy gradient and finished uses greenYellow-to-springGreen.
     * These two bar setters only store values, so the change shows at the bar's next measure and
     * draw.
     */
    public void setTvProfileProgress(boolean isCarProfileFinish) {
        if (!isCarProfileFinish) {
            vProfileProgress.setGradientColor(getResources().getColor(R.color.broom), getResources().getColor(R.color.treePoppy));
            vProfileProgress.setIsFinsh(false);
        } else {
            vProfileProgress.setGradientColor(getResources().getColor(R.color.greenYellow), getResources().getColor(R.color.springGreen));
            vProfileProgress.setIsFinsh(true);
        }
    }
}
