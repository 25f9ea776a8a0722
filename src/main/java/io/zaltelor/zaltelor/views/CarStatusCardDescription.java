/*
 * Card section showing an alert row (an icon plus colored alert text) and a separate description
 * line. Built from XML, it reads an icon, alert text, a text color (black by default) and a
 * description, then applies them through the public setters in a fixed order. The alert row's
 * visibility is shared state: the icon setter can show it, and a missing icon, missing or empty
 * alert text, or a color of 0 hides it, so the last call decides. The description has its own
 * visibility and never changes the row.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class CarStatusCardDescription extends RelativeLayout {
    private LinearLayout lnAlert;
    private TextView tvAlert;
    private TextView tvAlertDescription;
    private ImageView imgDescAlertIcon;

    /**
     * Values read from XML at construction; later setter calls do not update them.
     */
    private Drawable alertIcon;
    private String alertText;
    private int alertTextColor;
    private String alertDescriptionText;

    /**
     * Without attributes nothing is set, so the row and texts appear as the inflated layout
     * defines them.
     */
    public CarStatusCardDescription(Context context) {
        super(context);
        initInflate();
        initInstances();
    }

    public CarStatusCardDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
        initWithAttrs(attrs, 0);
    }

    public CarStatusCardDescription(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflate();
        initInstances();
        initWithAttrs(attrs, defStyle);
    }

    private void initInflate() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.car_status_card_description, this);
    }

    private void initInstances() {
        lnAlert = (LinearLayout) findViewById(R.id.lnAlert);
        tvAlert = (TextView) findViewById(R.id.tvAlert);
        tvAlertDescription = (TextView) findViewById(R.id.tvAlertDescription);
        imgDescAlertIcon = (ImageView) findViewById(R.id.imgDescAlertIcon);

    }


    private void initWithAttrs(AttributeSet attrs, int defStyle) {
        // Reads attributes against the given default style; the finally block recycles the array
        // even when a read fails.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CarStatusCardDescriptionStyleable, defStyle, 0);

        try {
            alertIcon = a.getDrawable(R.styleable.CarStatusCardDescriptionStyleable_carStatusAlertIcon);
            alertText = a.getString(R.styleable.CarStatusCardDescriptionStyleable_carStatusAlertText);
            // A color that resolves to 0, fully transparent, counts as missing in setTvAlert and
            // hides the row.
            alertTextColor = a.getColor(R.styleable.CarStatusCardDescriptionStyleable_carStatusAlertTextColor, getResources().getColor(R.color.black));
            alertDescriptionText = a.getString(R.styleable.CarStatusCardDescriptionStyleable_carStatusAlertDescriptionText);
        } finally {
            a.recycle();
        }

        // The icon shows the alert row and a missing icon or alert text hides it, so the icon is
        // set first.
        setImgDescAlertIcon(alertIcon);
        setTvAlert(alertText, alertTextColor);
        setTvAlertDescription(alertDescriptionText);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the icon and
     * alert text together.
     */
    public void setLnAlert(int visible) {
        lnAlert.setVisibility(visible);
    }

    /**
     * Text is set only when it is non-null and non-empty. Empty text hides the row but still sets
     * the color, and the old text stays. A color of 0 hides the row even when there is text. This
     * method never shows the row, so once it has hidden the row, only setImgDescAlertIcon with an
     * icon brings it back.
     */
    public void setTvAlert(String alert, int color) {
        if (alert != null && color != 0) {
            if (!alert.isEmpty()) {
                tvAlert.setText(alert);
            } else {
                setLnAlert(View.GONE);
            }
            tvAlert.setTextColor(color);
        } else {
            setLnAlert(View.GONE);
        }
    }

    /**
     * A null icon hides the whole alert row, not only the image. An icon shows the row again.
     */
    public void setImgDescAlertIcon(Drawable descAlertIcon) {
        if (descAlertIcon != null) {
            imgDescAlertIcon.setImageDrawable(descAlertIcon);
            setLnAlert(View.VISIBLE);
        } else {
            setLnAlert(View.GONE);
        }
    }

    /**
     * Null or empty hides only the description. Other text shows it again.
     */
    public void setTvAlertDescription(String description) {
        if (description != null) {
            if (!description.isEmpty()) {
                tvAlertDescription.setText(description);
                tvAlertDescription.setVisibility(View.VISIBLE);
            } else {
                tvAlertDescription.setVisibility(View.GONE);
            }

        } else {
            tvAlertDescription.setVisibility(View.GONE);
        }

    }
}
