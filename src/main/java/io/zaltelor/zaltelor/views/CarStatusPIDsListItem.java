/*
 * List row for a single PIDs reading: a header, a percent value, a reference value, a detected
 * date and a description card. The header, percent and reference setters write their label
 * directly, turning null or empty into "", so old text is cleared rather than hidden.
 * setAlertDescription shows or removes the alert line on the description card based on the alert
 * text, and always passes the description through.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class CarStatusPIDsListItem extends RelativeLayout {
  /**
   * Found in the inflated layout but replaceable through setCcDescription, after which
   * setAlertDescription acts on the replacement.
   */
  private CarStatusCardDescription ccDescription;
  private TextView tvDetectedDate;

  private TextView tvPIDsHeader;
  private TextView tvPIDsPercent;
  private TextView tvPIDsRefValue;

  public CarStatusPIDsListItem(Context context) {
    super(context);
    initInflate();
    initInstances();
  }

  public CarStatusPIDsListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInflate();
    initInstances();
    initWithAttrs(attrs);
  }

  public CarStatusPIDsListItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initInflate();
    initInstances();
    initWithAttrs(attrs);
  }

  private void initInflate() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.car_status_pids_list_item, this);
  }

  private void initInstances() {
    tvPIDsHeader = (TextView) findViewById(R.id.tvPIDsHeader);
    tvPIDsPercent = (TextView) findViewById(R.id.tvPIDsPercent);
    tvPIDsRefValue = (TextView) findViewById(R.id.tvPIDsRefValue);

    tvDetectedDate = (TextView) findViewById(R.id.tvDetectedDate);

    ccDescription = (CarStatusCardDescription) findViewById(R.id.ccDescription);

  }

  private void initWithAttrs(AttributeSet attrs) {
  }

  /**
   * Null and empty both clear the label to "" and leave visibility unchanged, so the row keeps its
   * shape.
   */
  public void setTvPIDsHeader(String header) {
    if (header != null) {
      if (!header.isEmpty()) {
        this.tvPIDsHeader.setText(header);
      }else {
        this.tvPIDsHeader.setText("");
      }
    }else {
      this.tvPIDsHeader.setText("");
    }
  }

  public void setTvPIDsPercent(String percent) {
    if (percent != null) {
      if (!percent.isEmpty()) {
        this.tvPIDsPercent.setText(percent);
      }else {
        this.tvPIDsPercent.setText("");
      }
    }else {
      this.tvPIDsPercent.setText("");
    }
  }

  public void setTvPIDsRefValue(String referenceValue) {
    if (referenceValue != null) {
      if (!referenceValue.isEmpty()) {
        this.tvPIDsRefValue.setText(referenceValue);
      }else {
        this.tvPIDsRefValue.setText("");
      }
    }else {
      this.tvPIDsRefValue.setText("");
    }
  }

  public void setCcDescription(CarStatusCardDescription carStatusCardDescription) {
    this.ccDescription = carStatusCardDescription;
  }

  /**
   * Example: alert "High" shows the alert line, then sets its icon and colored text; "" or null
   * sets the line GONE without touching the icon or text. The description is set in every case.
   */
  public void setAlertDescription(Drawable img , String alert, int alertColor , String description) {
    if (alert != null) {
      if (!alert.isEmpty()) {
        ccDescription.setLnAlert(View.VISIBLE);
        ccDescription.setImgDescAlertIcon(img);
        ccDescription.setTvAlert(alert,alertColor);
      }else {
        ccDescription.setLnAlert(View.GONE);
      }
    }else {
        ccDescription.setLnAlert(View.GONE);
    }
    ccDescription.setTvAlertDescription(description);

  }

  /**
   * Empty input writes ""; null is passed on to setText as it is.
   */
  public void setTvDetectedDate(String detectedDate) {
    if (detectedDate != null) {
      if (!detectedDate.isEmpty()) {
        this.tvDetectedDate.setText(detectedDate);
      }else {
        this.tvDetectedDate.setText("");
      }
    }else {
      this.tvDetectedDate.setText(detectedDate);
    }
  }


}
