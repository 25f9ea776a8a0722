/*
 * Compound view that inflates a layout holding a label and a Bluetooth icon, and lets callers
 * switch each between an inactive and an active look. Each constructor inflates first and then
 * looks up the child views, so the setters work only after construction. The attribute step has an
 * empty body, so XML attributes change nothing here. Label color and icon are set by separate
 * calls with the same state codes.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.utils.AndroidUtils;

public class BluetoothButton extends FrameLayout {
    private TextView tvLabel;
    private ImageView ivBluetoothIcon;

    private String label;
    private int labelColor;
    private Drawable inactiveIcon;
    private Drawable activeIcon;

    /**
     * State codes for the two setters; any other value leaves the label color or the icon
     * unchanged.
     */
    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;

    public BluetoothButton(Context context) {
        super(context);
        initInflate();
        initInstances();
    }

    public BluetoothButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
        initWithAttrs(attrs, 0);
    }

    public BluetoothButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflate();
        initInstances();
        initWithAttrs(attrs, defStyle);
    }

    private void initInflate() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bluetooth_button_layout, this);
    }

    /**
     * The lookups must follow inflation, which adds the children to this FrameLayout; before that,
     * findViewById finds nothing.
     */
    private void initInstances() {
        this.setBackgroundColor(Color.TRANSPARENT);
        tvLabel = (TextView) findViewById(R.id.bluetooth_button_text_view);
        ivBluetoothIcon = (ImageView) findViewById(R.id.bluetooth_button_image_view);
    }

    private void initWithAttrs(AttributeSet attrs, int defStyle) {
    }

    public void setLabelText(String label) {
        tvLabel.setText(AndroidUtils.checkString(label));
    }

    /**
     * ACTIVE shows the label in dodgerBlue and INACTIVE in masala, both read from color resources.
     */
    public void setLabelColorForState(int state) {
        switch (state) {
            case INACTIVE:
                tvLabel.setTextColor(getResources().getColor(R.color.masala));
                break;
            case ACTIVE:
                tvLabel.setTextColor(getResources().getColor(R.color.dodgerBlue));
                break;
        }
    }

    /**
     * Swaps the icon drawable by state; only the two state codes are handled.
     */
    public void setIvBluetoothIconState(int state) {
        switch (state) {
            case INACTIVE:
                ivBluetoothIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bluetooth_inactive));
                break;
            case ACTIVE:
                ivBluetoothIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bluetooth_active));
                break;
        }
    }
}
