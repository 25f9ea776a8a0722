/*
 * Builds a card from the card_button layout that holds a label, a center image and an alert image.
 * Each constructor inflates the layout into this view and looks up its three children. When XML
 * attributes are given, it then applies the label text, label color and center image from them.
 * The public setters change those children at run time.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class CardButton extends CardView {
    private String label;
    private int labelColor;
    private Drawable centerImage;
    private Drawable alertImage;

    private TextView tvLabel;
    private ImageView img;
    private ImageView imgAlert;

    /**
     * Used from code, so no attributes are read and the label and image keep whatever the inflated
     * layout defines.
     */
    public CardButton(Context context) {
        super(context);
        initInflate();
        initInstances();
    }

    public CardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
        initWithAttrs(attrs, 0);
    }

    public CardButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
        initInstances();
        initWithAttrs(attrs, defStyleAttr);
    }

    /**
     * Inflating with this as root attaches the layout's children directly to the card. It must run
     * before initInstances, whose lookups depend on those children existing.
     */
    private void initInflate(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.card_button, this);
    }

    private void initInstances () {
        tvLabel = (TextView)findViewById(R.id.tvLabel);
        img = (ImageView)findViewById(R.id.img);
        imgAlert = (ImageView)findViewById(R.id.imgAlert);
    }

    private void initWithAttrs (AttributeSet attrs, int defStyle){
        // Values come from the XML attributes first, then from the default style given by
        // defStyle. The recycle in finally releases the array even if a read throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CardButtonStyleable, defStyle, 0);
        try{
            this.label = a.getString(R.styleable.CardButtonStyleable_label);
            this.labelColor = a.getColor(R.styleable.CardButtonStyleable_label_color, getResources().getColor(R.color.alto));
            this.centerImage = a.getDrawable(R.styleable.CardButtonStyleable_center_image);
        }finally {
            a.recycle();
        }

        // A missing label and an empty label both show the placeholder "No Data", so the
        // attributes never leave the text view blank.
        if (label != null) {
            if(!label.isEmpty()){
                tvLabel.setText(label);
            }else{
                tvLabel.setText("No Data");
            }
        } else{
            tvLabel.setText("No Data");
        }

        tvLabel.setTextColor(labelColor);

        // Without a center_image attribute the launcher icon is shown.
        if (centerImage != null){
            img.setImageDrawable(centerImage);
        }else{
            img.setImageResource(R.drawable.ic_launcher);
        }

    }

    /**
     * A null drawable hides the alert image with GONE, which frees its layout space. A non-null
     * drawable sets the image and makes it visible again, so repeated calls can toggle it.
     */
    public void setImgAlert(Drawable img) {
        if(img != null) {
            imgAlert.setImageDrawable(img);
            imgAlert.setVisibility(VISIBLE);
        } else{
            imgAlert.setVisibility(GONE);
        }
    }

    public void setCenterImage(Drawable img) {
        this.img.setImageDrawable(img);
    }

    /**
     * Changes only the label's text color. The text itself comes from the attributes.
     */
    public void setLabel(int color) {
        this.tvLabel.setTextColor(color);
    }
}
