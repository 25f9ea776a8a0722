/*
 * One list row of car status: it hosts three header variants, a description card, a tips card, a
 * detected date, a separator and a report button. Each header setter fills one variant, makes it
 * VISIBLE and sets the other two GONE, so only the variant set last is shown. setEmailData stores
 * text that the report button later formats into an email share chooser, so it should run before
 * the user can tap the button.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ShareCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.car_status_details.DBCarStatusDetailsActivity;

public class CarStatusListItem extends RelativeLayout {
  private CarStatusCardHeaderOneLine ccHeaderOneLine;
  private CarStatusCardHeaderTwoLine ccHeaderTwoLine;
  private CarStatusCardHeaderTwoLineWithIcon ccHeaderTwoLineWithIcon;
  private CarStatusCardDescription ccDescription;
  private CarStatusCardTips ccTips;
  private TextView tvDetectedDate;
  private View vSeparate;
  private Button btnSendUsReport;

  /**
   * These start as empty strings, so the emptiness test and the report text in SendReport work
   * even if setEmailData is never called or gets nulls.
   */
  private String emailCarName = "";
  private String emailFueltype = "";
  private String emailCapacity = "";
  private String emailProblemCode = "";

  public CarStatusListItem(Context context) {
    super(context);
    initInflate();
    initInstances();
  }

  /**
   * initWithAttrs reads nothing, so XML attributes on this view have no effect beyond what the
   * superclass handles.
   */
  public CarStatusListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInflate();
    initInstances();
    initWithAttrs(attrs);
  }

  public CarStatusListItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initInflate();
    initInstances();
    initWithAttrs(attrs);
  }

  private void initInflate() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.car_status_list_item, this);
  }

  private void initInstances() {
    ccHeaderOneLine = (CarStatusCardHeaderOneLine) findViewById(R.id.ccHeaderOneLine);
    ccHeaderTwoLine = (CarStatusCardHeaderTwoLine) findViewById(R.id.ccHeaderTwoLine);
    ccHeaderTwoLineWithIcon = (CarStatusCardHeaderTwoLineWithIcon) findViewById(R.id.ccHeaderTwoLineWithIcon);
    ccDescription = (CarStatusCardDescription) findViewById(R.id.ccDescription);
    ccTips = (CarStatusCardTips) findViewById(R.id.ccTips);
    tvDetectedDate = (TextView) findViewById(R.id.tvDetectedDate);
    vSeparate = findViewById(R.id.vSeparate);
    btnSendUsReport = (Button) findViewById(R.id.btnSendUsReport);
    // The listener is set once here, so a tap reads whatever the email fields hold at the moment
    // of the tap.
    btnSendUsReport.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        SendReport();
      }
    });
  }

  private void initWithAttrs(AttributeSet attrs) {
  }

  private void SendReport() {
    // The host context must be a DBCarStatusDetailsActivity; any other context makes this cast
    // throw ClassCastException.
    DBCarStatusDetailsActivity context = (DBCarStatusDetailsActivity) getContext();
    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(context);
    builder.setType("message/rfc822");
    builder.addEmailTo("support@autopal.example");
    builder.setSubject(getResources().getString(R.string.email_subject));
    builder.setChooserTitle("Hey AutoPal Team");
    String info = "";
    // Example: fuel "Diesel" and capacity "1600" give " , Diesel 1600cc"; if either is empty, info
    // stays "".
    if (!emailFueltype.isEmpty() && !emailCapacity.isEmpty())
      info = " , " + emailFueltype + " " + emailCapacity + "cc";

    // The email_text resource is the template; its arguments are passed in the order car name,
    // info, problem code.
    String message = String.format(getResources().getString(R.string.email_text), emailCarName, info, emailProblemCode);

    builder.setText(message);
    builder.startChooser();
  }

  /**
   * Null arguments are skipped, so that field keeps its previous value; empty strings do overwrite
   * it.
   */
  public void setEmailData(String carName, String fuelType, String capacity, String code) {
    if (carName != null)
      this.emailCarName = carName;

    if (fuelType != null)
      this.emailFueltype = fuelType;

    if (capacity != null)
      this.emailCapacity = capacity;

    if (code != null)
      this.emailProblemCode = code;
  }

  public void setCcHeaderOneLine(String text, Drawable icon, Drawable background) {
    ccHeaderOneLine.setTvHeader(text);
    ccHeaderOneLine.setImgHeaderIcon(icon);
    ccHeaderOneLine.setBackgroundColorDrawable(background);
    ccHeaderOneLine.setVisibility(VISIBLE);
    ccHeaderTwoLine.setVisibility(GONE);
    ccHeaderTwoLineWithIcon.setVisibility(GONE);
  }

  /**
   * Fills the two-line header and hides the other variants; the arguments come in the order text,
   * subtext, background.
   */
  public void setCcHeaderTwoLines(String text, String subtext, Drawable background) {
    ccHeaderTwoLine.setTvHeader(text);
    ccHeaderTwoLine.setTvSubText(subtext);
    ccHeaderTwoLine.setBackgroundColorDrawable(background);
    ccHeaderTwoLine.setVisibility(VISIBLE);
    ccHeaderOneLine.setVisibility(GONE);
    ccHeaderTwoLineWithIcon.setVisibility(GONE);
  }

  /**
   * Icon variant: background comes before icon here, the reverse of setCcHeaderOneLine.
   */
  public void setCcHeaderTwoLineWithIcon(String text, String subtext, Drawable background, Drawable icon) {
    ccHeaderTwoLineWithIcon.setTvHeader(text);
    ccHeaderTwoLineWithIcon.setTvSubText(subtext);
    ccHeaderTwoLineWithIcon.setBackgroundColorDrawable(background);
    ccHeaderTwoLineWithIcon.setImgIcon(icon);
    ccHeaderTwoLineWithIcon.setVisibility(VISIBLE);
    ccHeaderOneLine.setVisibility(GONE);
    ccHeaderTwoLine.setVisibility(GONE);
  }

  /**
   * Forwards straight to the description card; the visibility of the card itself is not changed
   * here.
   */
  public void setCcDescription(Drawable alertIcon, String alertText, int alertTextColrResId, String alertDescription) {
    ccDescription.setImgDescAlertIcon(alertIcon);
    ccDescription.setTvAlert(alertText, alertTextColrResId);
    ccDescription.setTvAlertDescription(alertDescription);
  }

  /**
   * Makes the tips card visible first, then each section decides its own visibility from its text,
   * so all-empty input leaves a visible card with no sections.
   */
  public void setCcTips(String tips,String tipsCause,String tipsEffect,String tipsEtc) {
    ccTips.setVisibility(View.VISIBLE);
    ccTips.setTvTipsHeaderDescription(tips);
    ccTips.setTvTipsCausesDescription(tipsCause);
    ccTips.setTvTipsEffectDescription(tipsEffect);
    ccTips.setTvTipsEtcDescription(tipsEtc);
  }

  /**
   * Uses GONE rather than INVISIBLE, so a hidden separator frees its space.
   */
  public void setvSeparate(boolean showSeparate) {
    if (showSeparate) {
      vSeparate.setVisibility(VISIBLE);
    }else {
      vSeparate.setVisibility(GONE);
    }
  }

  public void setTvDetectedDate(String detectedDate) {
    tvDetectedDate.setText(detectedDate);
  }

  public void setBtnSendUsReport(boolean showSendUsReport) {
    if (showSendUsReport) {
      btnSendUsReport.setVisibility(VISIBLE);
    } else {
      btnSendUsReport.setVisibility(GONE);
    }

  }
}
