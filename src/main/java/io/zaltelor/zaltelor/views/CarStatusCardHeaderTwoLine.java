/*
 * Compound header that inflates a two-line layout into itself and shows a header and a sub-text on
 * a settable background. The constructors inflate the layout and find the two labels. When
 * attributes are given, they read a background and two strings and pass them through the public
 * setters, which callers can use again later.
 */
package io.zaltelor.zaltelor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class CarStatusCardHeaderTwoLine extends LinearLayout {

  private TextView tvHeader;
  private TextView tvSubText;

  private Drawable backgroundDrawable;
  private String textHeader;
  private String textSub;

  /**
   * Code-only construction reads no attributes, so both labels keep their inflated state.
   */
  public CarStatusCardHeaderTwoLine(Context context) {
    super(context);
    initInflate();
    initInstances();
  }

  public CarStatusCardHeaderTwoLine(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInflate();
    initInstances();
    initWithAttrs(attrs, 0);
  }

  public CarStatusCardHeaderTwoLine(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initInflate();
    initInstances();
    initWithAttrs(attrs, defStyleAttr);
  }

  private void initInflate() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.car_status_card_header_two_line, this);
  }

  private void initInstances() {
    tvHeader = (TextView)findViewById(R.id.tvHeader);
    tvSubText = (TextView) findViewById(R.id.tvSubText);
  }

  private void initWithAttrs(AttributeSet attrs, int defStyleAttr) {
    // By position in this styleable array, index 0 reads the background, 1 the header and 2 the
    // sub-text.
    TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CarStatusCardHeaderTwoLineStyleable, defStyleAttr, 0);
    try {
      backgroundDrawable = a.getDrawable(0);
      textHeader = a.getString(1);
      textSub = a.getString(2);
    } finally {
      a.recycle();
    }

    // Apply attributes
    setBackgroundColorDrawable(backgroundDrawable);
    setTvHeader(textHeader);
    setTvSubText(textSub);
  }

  /**
   * Chooses setBackground above API level 16 and setBackgroundDrawable otherwise; the annotation
   * silences lint's API-level check.
   */
  @SuppressLint("NewApi")
  public void setBackgroundColorDrawable(Drawable drawable) {
    if (Build.VERSION.SDK_INT > 16) {
      this.setBackground(drawable);
    } else {
      this.setBackgroundDrawable(drawable);
    }
  }

  /**
   * Non-empty text is set without touching visibility; null or empty makes the label INVISIBLE, so
   * it keeps its space.
   */
  public void setTvHeader(String tvHeaderText) {
    if (tvHeaderText != null) {
      if (!tvHeaderText.isEmpty()) {
        tvHeader.setText(tvHeaderText);
      }else {
        tvHeader.setVisibility(View.INVISIBLE);
      }
    }else {
      tvHeader.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Same rule as setTvHeader, applied to the sub-text label.
   */
  public void setTvSubText(String tvSubTextText) {
    if (tvSubTextText != null) {
      if (!tvSubTextText.isEmpty()) {
        tvSubText.setText(tvSubTextText);
      }else {
        tvSubText.setVisibility(View.INVISIBLE);
      }
    }else {
      tvSubText.setVisibility(View.INVISIBLE);
    }
  }
}
