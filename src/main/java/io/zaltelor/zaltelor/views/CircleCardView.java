/*
 * Shows an icon with an optional alert badge laid out from circle_card_view. The constructors
 * inflate the layout and find the two image views. Given XML attributes, they read icon and
 * alert_icon and route them through the same public setters that callers such as ListHeaderItem
 * use at run time. A null drawable hides the matching image view rather than clearing it.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.zaltelor.zaltelor.R;

public class CircleCardView extends RelativeLayout {
    private Drawable icon;
    private Drawable alertIcon;

    private ImageView imgIcon;
    private ImageView imgAlertIcon;

    /**
     * Used from code, so no attributes are read and both images keep what the layout defines until
     * a setter is called.
     */
    public CircleCardView(Context context) {
        super(context);
        initInflate();
        initInstances();
    }

    public CircleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
        initWithAttrs(attrs, 0);
    }

    public CircleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
        initInstances();
        initWithAttrs(attrs, defStyleAttr);
    }

    private void initInflate(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circle_card_view, this);
    }

    private void initInstances () {
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgAlertIcon = (ImageView) findViewById(R.id.imgAlertIcon);
    }

    private void initWithAttrs (AttributeSet attrs, int defStyle){
        // Values are read from the XML attributes, then from the default style. The recycle in
        // finally releases the array even if a read throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CircleCardViewStyleable, defStyle, 0);
        try{
            this.icon = a.getDrawable(R.styleable.CircleCardViewStyleable_icon);
            this.alertIcon = a.getDrawable(R.styleable.CircleCardViewStyleable_alert_icon);
        }finally {
            a.recycle();
        }

        // Going through the setters keeps attribute handling and run-time handling identical,
        // including hiding an image whose attribute is absent.
        setImgIcon(this.icon);
        setImgAlertIcon(this.alertIcon);

    }

    /**
     * Null makes the icon INVISIBLE, which keeps its space in the layout. A non-null drawable only
     * replaces the image and leaves visibility as it was, so an icon hidden by an earlier null
     * call stays hidden.
     */
    public void setImgIcon(Drawable icon) {
        if(icon != null) {
            imgIcon.setImageDrawable(icon);
        } else{
            imgIcon.setVisibility(INVISIBLE);
        }
    }

    public void setImgAlertIcon(Drawable alertIcon) {
        if(alertIcon != null) {
            imgAlertIcon.setImageDrawable(alertIcon);
        } else{
            imgAlertIcon.setVisibility(INVISIBLE);
        }
    }
}
