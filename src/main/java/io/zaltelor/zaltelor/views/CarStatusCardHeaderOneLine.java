/*
 * Compound header that inflates a one-line layout into itself and shows a label and an optional
 * icon on a settable background. Each constructor inflates the layout, then finds the child views.
 * The XML constructors then read styled attributes and route them through the same public setters
 * that callers use, so those setters only work once the lookup has run.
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

public class CarStatusCardHeaderOneLine extends LinearLayout {

  private TextView tvHeader;
  private ImageView imgHeaderIcon;

  /**
   * These hold the styled attribute values only until initWithAttrs applies them after the
   * TypedArray is recycled; later setter calls do not update them.
   */
  private Drawable backgroundDrawable;
  private Drawable icon;
  private String textHeader;

  /**
   * With no attributes, the children keep their inflated layout state until a setter is called.
   */
  public CarStatusCardHeaderOneLine(Context context) {
    super(context);
    initInflate();
    initInstances();
  }

  public CarStatusCardHeaderOneLine(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInflate();
    initInstances();
    initWithAttrs(attrs, 0);
  }

  public CarStatusCardHeaderOneLine(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initInflate();
    initInstances();
    initWithAttrs(attrs, defStyleAttr);
  }

  private void initInflate() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.car_status_card_header_one_line, this);
  }

  private void initInstances() {
    tvHeader = (TextView)findViewById(R.id.tvHeader);
    imgHeaderIcon = (ImageView) findViewById(R.id.imgHeaderIcon);
  }

  private void initWithAttrs(AttributeSet attrs, int defStyleAttr) {
    // Indices 0 to 2 are positions in this styleable array, so they must follow its declared
    // order.
    TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CarStatusCardHeaderOneLineStyleable, defStyleAttr, 0);
    try {
      backgroundDrawable = a.getDrawable(0);
      icon = a.getDrawable(1);
      textHeader = a.getString(2);
    } finally {
      // Values are copied out before recycling, because a recycled array must not be read; the
      // finally block returns it even when a read throws.
      a.recycle();
    }

    // Apply attributes
    setBackgroundColorDrawable(backgroundDrawable);
    setImgHeaderIcon(icon);
    setTvHeader(textHeader);
  }

  /**
   * Above API level 16 setBackground is used, otherwise the older setBackgroundDrawable; null
   * clears the background on both paths.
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
   * Null or empty text hides the label with INVISIBLE, so it keeps its layout space. Other text
   * shows it again.
   */
  public void setTvHeader(String tvHeaderText) {
    if (tvHeaderText != null) {
      if (!tvHeaderText.isEmpty()) {
        tvHeader.setText(tvHeaderText);
        tvHeader.setVisibility(View.VISIBLE);
      }else {
        tvHeader.setVisibility(View.INVISIBLE);
      }
    }else {
      tvHeader.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * A null icon uses GONE, so unlike the text it gives up its space. An icon shows it again.
   */
  public void setImgHeaderIcon(Drawable imgHeaderIconDrawable) {
    if (imgHeaderIconDrawable != null) {
      imgHeaderIcon.setImageDrawable(imgHeaderIconDrawable);
      imgHeaderIcon.setVisibility(View.VISIBLE);
    }else {
      imgHeaderIcon.setVisibility(View.GONE);
    }
  }
}
