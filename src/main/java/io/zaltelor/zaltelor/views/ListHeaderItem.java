/*
 * Builds a list header from the list_header_item layout, with a CircleCardView badge, a plain
 * header icon, a header title, a checked date and a description. The constructors inflate the
 * layout and find the five children. With XML attributes, they read the two badge drawables and
 * the four text values and apply them through the public setters. Null and empty texts are treated
 * alike: the title and date become INVISIBLE so their space stays, while the description becomes
 * GONE so its space closes. No setter makes a hidden view visible again.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class ListHeaderItem extends RelativeLayout {
    private Drawable ccvIcon;
    private Drawable ccvAlertIcon;
    private String header;
    private int headerTextColor;
    private String checkeddate;
    private String description;

    private CircleCardView ccvHeader;
    private ImageView iconHeader;
    private TextView tvHeader;
    private TextView tvCheckedDate;
    private TextView tvDescription;

    /**
     * Used from code, so no attributes are applied and every child keeps what the layout defines.
     */
    public ListHeaderItem(Context context) {
        super(context);
        initInflate();
        initInstances();
    }

    public ListHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
        initWithAttrs(attrs, 0);
    }

    public ListHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
        initInstances();
        initWithAttrs(attrs, defStyleAttr);
    }

    private void initInflate(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_header_item, this);
    }

    private void initInstances () {
        // The badge is a CircleCardView, so its icons are set through that class's setters rather
        // than on image views directly.
        ccvHeader = (CircleCardView) findViewById(R.id.ccvHeader);
        iconHeader = (ImageView) findViewById(R.id.car_status_detail_header_icon);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvCheckedDate = (TextView) findViewById(R.id.tvCheckedDate);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
    }

    private void initWithAttrs (AttributeSet attrs, int defStyle){
        // Values are read from the XML attributes, then from the default style. The recycle in
        // finally releases the array even when a read throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ListHeaderItemStyleable, defStyle, 0);
        try{
            this.ccvIcon = a.getDrawable(R.styleable.ListHeaderItemStyleable_ccv_icon);
            this.ccvAlertIcon = a.getDrawable(R.styleable.ListHeaderItemStyleable_ccv_alert_icon);
            this.header = a.getString(R.styleable.ListHeaderItemStyleable_header_text);
            // Black is the fallback when header_text_color is absent.
            this.headerTextColor = a.getColor(R.styleable.ListHeaderItemStyleable_header_text_color, getResources().getColor(R.color.black));
            this.checkeddate = a.getString(R.styleable.ListHeaderItemStyleable_checked_date);
            this.description = a.getString(R.styleable.ListHeaderItemStyleable_description);
        }finally {
            a.recycle();
        }

        // Missing attributes arrive here as null, so each absent text or badge image ends up
        // hidden rather than showing layout defaults.
        setCcvHeader(this.ccvIcon, this.ccvAlertIcon);
        setTvHeader(this.header, this.headerTextColor);
        setTvCheckedDate(this.checkeddate);
        setTvDescription(this.description);
    }

    /**
     * Both drawables are delegated, so a null icon or null alert icon hides that image inside the
     * badge the way CircleCardView does.
     */
    public void setCcvHeader(Drawable icon, Drawable alertIcon) {
        this.ccvHeader.setImgIcon(icon);
        this.ccvHeader.setImgAlertIcon(alertIcon);
    }

    /**
     * Unlike the other setters, this passes null straight to the ImageView, which clears the image
     * without hiding the view.
     */
    public void setIconHeader(Drawable icon) {
        this.iconHeader.setImageDrawable(icon);
    }

    /**
     * The color is applied only with non-empty text. For null or empty text the view becomes
     * INVISIBLE and keeps its old color.
     */
    public void setTvHeader(String header, int color) {
        if(header != null) {
            if(!header.isEmpty()){
                this.tvHeader.setText(header);
                this.tvHeader.setTextColor(color);
            } else{
                this.tvHeader.setVisibility(INVISIBLE);
            }
        } else{
            this.tvHeader.setVisibility(INVISIBLE);
        }


    }

    /**
     * Null or empty text hides the date with INVISIBLE, so its space stays; non-empty text
     * replaces it but leaves visibility unchanged.
     */
    public void setTvCheckedDate(String date) {
        if(date != null) {
            if(!date.isEmpty()){
                this.tvCheckedDate.setText(date);
            } else{
                this.tvCheckedDate.setVisibility(INVISIBLE);
            }
        } else{
            this.tvCheckedDate.setVisibility(INVISIBLE);
        }
    }

    /**
     * Uses GONE, unlike the title and date, so a missing description gives up its space in the
     * layout.
     */
    public void setTvDescription(String description) {
        if(description != null) {
            if(!description.isEmpty()){
                this.tvDescription.setText(description);
            } else{
                this.tvDescription.setVisibility(GONE);
            }
        } else{
            this.tvDescription.setVisibility(GONE);
        }

    }
}
