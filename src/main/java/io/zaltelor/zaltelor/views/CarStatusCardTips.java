/*
 * Tips card that inflates a layout holding a header and three sections, each with its own
 * container and description label. Attribute values, or later setter calls, feed each setter one
 * string. The setter both fills the label and toggles the container, so visibility is decided by
 * the text alone. Sections are independent, so any subset can be shown.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

/**
 * Tips card with a header and three optional sections: causes, effect and etc. Each part is
 * removed when its text is null or empty, and shown again when it gets text.
 */
public class CarStatusCardTips extends RelativeLayout {
  /**
   * Setters toggle these containers rather than the description labels, so everything inside a
   * container disappears along with its text.
   */
  private RelativeLayout rlTipsHeader;
  private TextView tvTipsHeaderDescription;

  private LinearLayout lnTipsCauses;
  private TextView tvTipsCausesDescription;

  private LinearLayout lnTipsEffect;
  private TextView tvTipsEffectDescription;

  private LinearLayout lnTipsEtc;
  private TextView tvTipsEtcDescription;

  /**
   * Attribute values kept only until initWithAttrs applies them; the setters do not update them.
   */
  private String tipsHeaderDescription;
  private String causeDescriptionText;
  private String effectDescriptionText;
  private String etcDescriptionText;

  /**
   * Without attributes no setter runs, so every section keeps the visibility it has in the
   * inflated layout.
   */
  public CarStatusCardTips(Context context) {
    super(context);
    initInflate();
    initInstances();
  }

  public CarStatusCardTips(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInflate();
    initInstances();
    initWithAttrs(attrs, 0);
  }

  public CarStatusCardTips(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initInflate();
    initInstances();
    initWithAttrs(attrs, defStyleAttr);
  }

  private void initInflate() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.car_status_card_tips, this);
  }

  private void initInstances() {
    rlTipsHeader = (RelativeLayout) findViewById(R.id.rlTipsHeader);
    tvTipsHeaderDescription = (TextView) findViewById(R.id.tvTipsHeaderDescription);

    tvTipsCausesDescription = (TextView) findViewById(R.id.tvTipsCausesDescription);
    tvTipsEffectDescription = (TextView) findViewById(R.id.tvTipsEffectDescription);
    tvTipsEtcDescription = (TextView) findViewById(R.id.tvTipsEtcDescription);
    lnTipsCauses = (LinearLayout) findViewById(R.id.lnTipsCauses);
    lnTipsEffect = (LinearLayout) findViewById(R.id.lnTipsEffect);
    lnTipsEtc = (LinearLayout) findViewById(R.id.lnTipsEtc);
  }

  private void initWithAttrs(AttributeSet attrs, int defStyleAttr) {
    // Indices 0 to 3 map to header, causes, effect and etc, in the order of the styleable array.
    TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CarStatusCardTipsStyleable, defStyleAttr, 0);
    try {
      tipsHeaderDescription = a.getString(0);
      causeDescriptionText = a.getString(1);
      effectDescriptionText = a.getString(2);
      etcDescriptionText = a.getString(3);
    } finally {
      // Recycled in finally, so the array is returned even when a read fails.
      a.recycle();
    }

    // Apply attributes
    setTvTipsHeaderDescription(tipsHeaderDescription);
    setTvTipsCausesDescription(causeDescriptionText);
    setTvTipsEffectDescription(effectDescriptionText);
    setTvTipsEtcDescription(etcDescriptionText);
  }

  /**
   * Example: "Check oil" sets the text and shows the header; "" or null hides the whole header
   * with GONE and leaves the old text in place.
   */
  public void setTvTipsHeaderDescription(String description) {
    if (description != null) {
      if (!description.isEmpty()) {
        tvTipsHeaderDescription.setText(description);
        rlTipsHeader.setVisibility(View.VISIBLE);
      }else {
        rlTipsHeader.setVisibility(View.GONE);
      }
    }else {
      rlTipsHeader.setVisibility(View.GONE);
    }
  }

  /**
   * Same rule as the header: non-empty text fills the label and shows the causes container, and
   * anything else removes it.
   */
  public void setTvTipsCausesDescription(String description) {
    if (description != null) {
      if (!description.isEmpty()) {
        tvTipsCausesDescription.setText(description);
        lnTipsCauses.setVisibility(View.VISIBLE);
      }else {
        lnTipsCauses.setVisibility(View.GONE);
      }
    }else {
      lnTipsCauses.setVisibility(View.GONE);
    }
  }

  /**
   * Effect section, following the same show-or-remove rule.
   */
  public void setTvTipsEffectDescription(String description) {
    if (description != null) {
      if (!description.isEmpty()) {
        tvTipsEffectDescription.setText(description);
        lnTipsEffect.setVisibility(View.VISIBLE);
      }else {
        lnTipsEffect.setVisibility(View.GONE);
      }
    }else {
      lnTipsEffect.setVisibility(View.GONE);
    }
  }

  /**
   * Etc section, following the same show-or-remove rule.
   */
  public void setTvTipsEtcDescription(String description) {
    if (description != null) {
      if (!description.isEmpty()) {
        tvTipsEtcDescription.setText(description);
        lnTipsEtc.setVisibility(View.VISIBLE);
      }else {
        lnTipsEtc.setVisibility(View.GONE);
      }
    }else {
      lnTipsEtc.setVisibility(View.GONE);
    }
  }

}
