/*
 * Renders a drawer entry for a car profile from the drawer_car_profile_item layout, with a name, a
 * Bluetooth status text, a profile icon and a menu button. The constructors inflate the layout and
 * find those four children. With XML attributes, they read the name, its color and the icon and
 * push them through the public setters. Those setters also serve at run time, and a null argument
 * either keeps the current value or hides the view, depending on the part.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class DrawerCarProfileItem extends RelativeLayout {
    private String profileNameText;
    private int profileNameTextColor;
    private Typeface profileTypeface;
    private boolean profileIconVisibility;
    private boolean profileMenuVisibility;
    private Drawable profileMenuItem;
    private Drawable profileIcon;

    private TextView tvProfileName;
    private TextView tvProfileBtStatus;
    private ImageView imgProfileIcon;
    private ImageView btnProfileMenu;


    /**
     * Used from code, so no attributes are applied and the name, icon and menu button stay as the
     * layout sets them.
     */
    public DrawerCarProfileItem(Context context) {
        super(context);
        initInflate();
        initInstances();
    }

    public DrawerCarProfileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
        initWithAttrs(attrs, 0);

    }

    public DrawerCarProfileItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
        initInstances();
        initWithAttrs(attrs, defStyleAttr);
    }

    private void initInflate(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drawer_car_profile_item, this);
    }

    private void initInstances () {
        tvProfileName = (TextView) findViewById(R.id.tvProfileName);
        tvProfileBtStatus = (TextView) findViewById(R.id.tvProfileBtStatus);
        imgProfileIcon = (ImageView) findViewById(R.id.imgProfileIcon);
        btnProfileMenu = (ImageView) findViewById(R.id.btnProfileMenu);
    }

    private void initWithAttrs (AttributeSet attrs, int defStyle){
        // Values are read from the XML attributes, then from the default style. The recycle in
        // finally releases the array even when a read throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerCarProfileItemStyleable, defStyle, 0);
        try{
            this.profileNameText = a.getString(R.styleable.DrawerCarProfileItemStyleable_profile_name_text);
            // The color falls back to the masala color resource when no color attribute is given.
            this.profileNameTextColor = a.getColor(R.styleable.DrawerCarProfileItemStyleable_profile_name_text_color, getResources().getColor(R.color.masala));
            this.profileIcon = a.getDrawable(R.styleable.DrawerCarProfileItemStyleable_profile_icon);
        }finally {
            a.recycle();
        }

        // The typeface is passed as null, so the layout's typeface is kept. When no profile_icon
        // attribute exists, GONE collapses the icon's space.
        setProfileName(this.profileNameText, this.profileNameTextColor, null);
        setProfileIcon(this.profileIcon, GONE);
        // Null hides the menu button whenever attributes are applied. A later setProfileMenuIcon
        // call with a drawable changes only the image, not this visibility.
        setProfileMenuIcon(null);

    }

    /**
     * A null name keeps the current text and a null typeface keeps the current face. The color is
     * always applied, so callers must pass a real color even when only the name changes.
     */
    public void setProfileName(String name, int color, Typeface typeface) {
        if (name != null) {
            tvProfileName.setText(name);
        }
        tvProfileName.setTextColor(color);
        if(typeface != null) {
            tvProfileName.setTypeface(typeface);
        }
    }

    /**
     * The caller chooses how a missing icon hides: INVISIBLE keeps its space and GONE removes it.
     * A non-null icon does not reset visibility.
     */
    public void setProfileIcon(Drawable icon, int ifNullVisibility) {
        if(icon != null) {
            imgProfileIcon.setImageDrawable(icon);
        } else{
            imgProfileIcon.setVisibility(ifNullVisibility);
        }
    }

    public void setProfileMenuIcon(Drawable icon) {
        if(icon != null) {
            btnProfileMenu.setImageDrawable(icon);
        } else{
            btnProfileMenu.setVisibility(INVISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the surrounding layout closes the gap when the status is
     * hidden.
     */
    public void setShowBluetoothText(boolean show) {
        tvProfileBtStatus.setVisibility(show ? VISIBLE : GONE);
    }
}
