/*
 * Compound row view for one reminder: it inflates its layout into itself, binds the child views,
 * and init fills them from caller-supplied strings and a progress fraction. The fraction, scaled
 * to a whole percent, picks one of three status text colours and is handed to ReminderProgressBar,
 * which splits its own colours at the same 66 and 100 thresholds. Inflation has to run before the
 * child lookups in every constructor. Private helpers build a date string with an ordinal day
 * suffix and map a unit code to a label.
 */
package io.zaltelor.zaltelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.manager.DBDataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReminderListItem extends LinearLayout {
    private TextView tvReminderTitle;
    private TextView tvReminderStatus;
    private TextView tvReminderSchedule;
    private TextView tvReminderApproximately;
    public ImageView imgOverflow;

    private ReminderProgressBar progressBar;

    public ReminderListItem(Context context) {
        super(context);
        // Inflation comes first because initInstances looks up the children it adds; in the other
        // order every field would be null.
        initInflate();
        initInstances();
    }

    public ReminderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstances();
        initWithAttrs(attrs, 0);
    }

    public ReminderListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflate();
        initInstances();
        initWithAttrs(attrs, defStyle);
    }

    private void initInflate() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this LinearLayout makes the layout's views children of this row, so
        // findViewById on this finds them.
        inflater.inflate(R.layout.reminder_list_item, this);


    }
    private void initInstances() {

        tvReminderTitle         = (TextView) findViewById(R.id.tvReminderTitle);
        tvReminderStatus        = (TextView) findViewById(R.id.tvReminderStatus);
        tvReminderSchedule      = (TextView) findViewById(R.id.tvReminderSchedule);
        tvReminderApproximately = (TextView) findViewById(R.id.tvReminderApproximately);
        progressBar             = (ReminderProgressBar) findViewById(R.id.progressBar);
        imgOverflow             = (ImageView) findViewById(R.id.imgOverflow);

    }
    private void initWithAttrs(AttributeSet attrs, int defStyle) {
        // Reads ReminderListItemStyleable with the caller's default style; recycle in the finally
        // block releases the TypedArray even if a read throws.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ReminderListItemStyleable, defStyle, 0);

        try {
            // Attribute values are read but not applied
            a.getString(0);
            a.getString(1);
            a.getString(2);
            a.getInt(3, 0);

        } finally {
            a.recycle();
        }
    }
    /**
     * A null string leaves the matching text as it was, so a re-bound row can keep text from an
     * earlier call.
     */
    public void init(String note, String mileage, String date, String alertDate, double percentage, boolean isApproximately){

        if(note != null){
            tvReminderTitle.setText(note);
        }
        DBDataManager.getInstance().getSelectedCarProfile().getUnitSystem();
        // With both values the text is mileage, " | ", then date; with one, that one alone; with
        // neither, the schedule text is left unchanged.
        if(mileage != null && date != null){
            tvReminderSchedule.setText(mileage + " | " + date);
        }else if(mileage != null){
            tvReminderSchedule.setText(mileage);
        }else if(date != null){
            tvReminderSchedule.setText(date);
        }

        // Fraction becomes whole percent, e.g. 0.7 becomes 70, which selects the pumpkin2 band below.
        // It is truncated here, so the text and the bar below take the same band.
        percentage = (int) (percentage * 100);
        // Three bands: 66 and below, 67 to 99, and 100 and above; every band shows the same
        // alertDate and only the colour differs.
        if(percentage <= 66) {
            tvReminderStatus.setTextColor(getResources().getColor(R.color.nevada));
            tvReminderStatus.setText(alertDate);
        }else if(percentage > 66 && percentage < 100) {
            tvReminderStatus.setTextColor(getResources().getColor(R.color.pumpkin2));
            tvReminderStatus.setText(alertDate);
        }else if(percentage >= 100) {
            tvReminderStatus.setTextColor(getResources().getColor(R.color.redOrange2));
            tvReminderStatus.setText(alertDate);
        }

        // GONE rather than INVISIBLE, so the hidden label takes no space in the row.
        if(isApproximately)
            tvReminderApproximately.setVisibility(VISIBLE);
        else
            tvReminderApproximately.setVisibility(GONE);

        // Already whole, so the cast changes nothing.
        progressBar.setProcessColor((int)percentage);
    }
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Joins month and day, an ordinal suffix from the day number, then a comma and two-digit year;
     * day 22 gets "nd" because 22 % 10 is 2. A null date returns an empty string.
     */
    private String getDateFormat(final Date date){
        String dateFormat = "";
        String suffix;
        if(date != null) {
            SimpleDateFormat formatterFirst = new SimpleDateFormat("MMMM d", Locale.getDefault());
            String dateFirst = formatterFirst.format(date);
            SimpleDateFormat formatterSecond = new SimpleDateFormat(", yy", Locale.getDefault());
            String dateSecond = formatterSecond.format(date);
            SimpleDateFormat formatterThird = new SimpleDateFormat("d", Locale.getDefault());
            String dateThird = formatterThird.format(date);
            suffix = getDaySuffix(Integer.valueOf(dateThird));
            dateFormat = dateFirst + suffix + dateSecond;
        }
        return dateFormat;
    }
    /**
     * 11 to 13 take "th" although they end in 1 to 3, so 12 gives "th" while 23 gives "rd";
     * numbers outside 1..31 return a message instead of a suffix.
     */
    private String getDaySuffix(int n)
    {
        String suffix;
        if (n < 1 || n > 31)
        {
            suffix = "Invalid date";
        }
        else if (n >= 11 && n <= 13)
        {
            suffix = "th";
        }
        else
        {
            switch (n % 10)
            {
                case 1:  suffix = "st"; break;
                case 2:  suffix = "nd"; break;
                case 3:  suffix = "rd"; break;
                default: suffix = "th"; break;
            }
        }
        return suffix;
    }
    /**
     * Code 1 gives "miles"; 0 and any other value give "km".
     */
    private String convertUnitSystem(short _unit){
        String unit = "km";
        if(_unit == 0){
            unit = "km";
        }else if(_unit == 1){
            unit = "miles";
        }
        return unit;
    }
}
