/*
 * Compound header that combines a two-line header and sub-text with an optional icon on a settable
 * background. Constructors inflate the layout into this view and find the three children. With
 * attributes, they read a background, two strings and an icon, and apply them in that order
 * through the public setters. The setters can replace any part later, but only after construction
 * has found the children.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class CarStatusCardHeaderTwoLineWithIcon extends LinearLayout{
  private TextView tvHeader;
  private TextView tvSubText;
  private ImageView imgIcon;
  /**
   * Icon read from the styleable at index 3; it is held only to pass to setImgIcon during
   * attribute setup.
   */
  private Drawable alertIcon;
  private Drawable backgroundDrawable;
  private String textHeader;
  private String textSub;

  public CarStatusCardHeaderTwoLineWithIcon(Context context) {
    super(context);
    initInflate();
    initInstances();
  }

  public CarStatusCardHeaderTwoLineWithIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInflate();
    initInstances();
    initWithAttrs(attrs, 0);
  }

  public CarStatusCardHeaderTwoLineWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initInflate();
    initInstances();
    initWithAttrs(attrs, defStyleAttr);
  }

  private void initInflate() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.car_status_card_header_two_line_with_icon, this);
  }

  private void initInstances() {
    tvHeader = (TextView)findViewById(R.id.tvHeader);
    tvSubText = (TextView) findViewById(R.id.tvSubText);
    imgIcon = (ImageView) findViewById(R.id.imgIcon);
  }

  private void initWithAttrs(AttributeSet attrs, int defStyleAttr) {
    // Here the styleable order is background, header, sub-text, icon, unlike the one-line header,
    // where the icon comes second.
    TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CarStatusCardHeaderTwoWithIconStyleable, defStyleAttr, 0);
    try {
      backgroundDrawable = a.getDrawable(0);
      textHeader = a.getString(1);
      textSub = a.getString(2);
      alertIcon = a.getDrawable(3);
    } finally {
      a.recycle();
    }

    // Apply attributes
    setBackgroundColorDrawable(backgroundDrawable);
    setTvHeader(textHeader);
    setTvSubText(textSub);
    setImgIcon(alertIcon);
  }

  /**
   * Picks setBackground above API level 16 and setBackgroundDrawable otherwise.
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
   * A null icon uses GONE, so the text takes back its space; any other icon is set and made
   * VISIBLE.
   */
  public void setImgIcon(Drawable icon) {
    if (icon != null) {
      this.imgIcon.setImageDrawable(icon);
      this.imgIcon.setVisibility(View.VISIBLE);
    }else {
      this.imgIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Non-empty text is set with no visibility change; null or empty uses INVISIBLE, so the header
   * keeps its space.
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
