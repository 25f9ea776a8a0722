/*
 * Builds a screen where the user picks a month, a year and a trip tag filter for the currently
 * selected car, then writes the matching trips into a comma-separated text file in the app cache
 * and hands it to a send intent. onCreate sets up the toolbar and three spinners, and each
 * spinner's selection listener rebuilds the export button label from the three backing string
 * lists. Pressing the button queries DBDataManager with the selected positions. If nothing
 * matches, a dialog is shown; otherwise a headline chosen from the car's unit settings and one
 * line per trip are written, and the file is offered through a content URI.
 */
package io.zaltelor.zaltelor.features.triplog.export_trips;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBTripTag;
import io.zaltelor.zaltelor.constant.DBUnitFuel;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.manager.Contextor;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.Trip;
import io.zaltelor.zaltelor.utils.DBConversionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DBTripLogsExportActivity extends ActionBarActivity {
    private Toolbar toolbar;

    private Spinner mMonthSpinner;
    private Spinner mYearSpinner;
    private Spinner mTagTypeSpinner;
    private Button mExportButton;

    /**
     * Display strings behind the three spinners; a spinner's selected position indexes the
     * matching list, and the month list's Jan-to-Dec order makes its position equal to the
     * zero-based Calendar.MONTH value.
     */
    private List<String> mSourceMonthList;
    private List<String> mSourceYearList;
    private List<String> mSourceTagTypeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.triplog_export_activity);

        // Runs before initInstance, so it is in place before the year spinner setup queries
        // DBDataManager.
        Contextor.getInstance().init(this);

        initInstance();
    }

    public void initInstance() {
        toolbar = (Toolbar) findViewById(R.id.triplog_export_toolbar);
        setSupportActionBar(toolbar);
        // Enabling the home button makes taps on it arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_blue);

        mMonthSpinner = (Spinner) findViewById(R.id.triplog_export_month_spinner);
        setupMonthSpinnerAdapter();

        mYearSpinner = (Spinner) findViewById(R.id.triplog_export_year_spinner);
        setupYearSpinnerAdapter();

        mTagTypeSpinner = (Spinner) findViewById(R.id.triplog_export_tagtype_spinner);
        setupTagTypeSpinnerAdapter();

        mExportButton = (Button) findViewById(R.id.triplog_export_button);
        mExportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query and file writing in beginExportTrip run directly on the UI thread from
                // this click handler.
                beginExportTrip();
            }
        });
    }

    public void setupMonthSpinnerAdapter() {
        mSourceMonthList = new ArrayList<String>();
        mSourceMonthList.add("Jan");
        mSourceMonthList.add("Feb");
        mSourceMonthList.add("Mar");
        mSourceMonthList.add("Apr");
        mSourceMonthList.add("May");
        mSourceMonthList.add("Jun");
        mSourceMonthList.add("Jul");
        mSourceMonthList.add("Aug");
        mSourceMonthList.add("Sep");
        mSourceMonthList.add("Oct");
        mSourceMonthList.add("Nov");
        mSourceMonthList.add("Dec");
        ArrayAdapter<String> monthSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.triplog_export_spinner_textview, mSourceMonthList);
        monthSpinnerAdapter.setDropDownViewResource(R.layout.triplog_export_spinner_textview);
        mMonthSpinner.setAdapter(monthSpinnerAdapter);
        mMonthSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener());


        // set original selection as current month.
        GregorianCalendar queryCal = new GregorianCalendar();
        queryCal.setTime(new Date());
        // Calendar.MONTH is zero-based, so in March it returns 2, which selects "Mar" at index 2
        // of the list above.
        mMonthSpinner.setSelection(queryCal.get(java.util.Calendar.MONTH));
    }

    public void setupYearSpinnerAdapter() {
        mSourceYearList = new ArrayList<String>();

        GregorianCalendar queryCal = new GregorianCalendar();
        queryCal.setTime(new Date());

        int currentYear = queryCal.get(java.util.Calendar.YEAR);
        // Zero stands for "no trip found" and is checked below to fall back to the current year
        // alone.
        int oldestTripYear = 0;

        DBDataManager dataManager = DBDataManager.getInstance();
        // Assumes a car profile is selected, since getId is called on the result directly.
        Trip oldestTrip = dataManager.queryFirstTripWithMileageOfCarId(dataManager.getSelectedCarProfile().getId());
        if (oldestTrip != null) {
            queryCal.setTime(oldestTrip.getStartDateTime());
            oldestTripYear = queryCal.get(java.util.Calendar.YEAR);
        }

        // Lists every year from the oldest trip up to now, e.g. oldest 2019 and current 2021 give
        // "2019", "2020", "2021".
        if (oldestTripYear != 0) {
            for (int i = oldestTripYear; i <= currentYear; ++i) {
                mSourceYearList.add("" + i);
            }
        }
        else {
            mSourceYearList.add("" + currentYear);
        }

        ArrayAdapter<String> yearSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.triplog_export_spinner_textview, mSourceYearList);
        yearSpinnerAdapter.setDropDownViewResource(R.layout.triplog_export_spinner_textview);
        mYearSpinner.setAdapter(yearSpinnerAdapter);
        mYearSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener());
        // The last entry is the current year, so the spinner starts on it.
        mYearSpinner.setSelection(mSourceYearList.size() - 1);
    }

    public void setupTagTypeSpinnerAdapter() {
        mSourceTagTypeList = new ArrayList<String>();
        // Positions matter: beginExportTrip maps position 1 to DBTripTag.PERSONAL, position 2 to
        // DBTripTag.BUSINESS and "All" at position 0 to tag 0, so this order must stay aligned
        // with that mapping.
        mSourceTagTypeList.add("All");
        mSourceTagTypeList.add(DBTripTag.PERSONAL_STRING);
        mSourceTagTypeList.add(DBTripTag.BUSINESS_STRING);

        ArrayAdapter<String> tagTypeSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.triplog_export_spinner_textview, mSourceTagTypeList);
        tagTypeSpinnerAdapter.setDropDownViewResource(R.layout.triplog_export_spinner_textview);
        mTagTypeSpinner.setAdapter(tagTypeSpinnerAdapter);
        mTagTypeSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener());
    }

    public void updateExportButtonText() {
        int monthSelectedIdx = mMonthSpinner.getSelectedItemPosition();
        int yearSelectedIdx = mYearSpinner.getSelectedItemPosition();
        int tagTypeSelectedIdx = mTagTypeSpinner.getSelectedItemPosition();

        // Joins the three selected strings, e.g. "Export All trips in Mar 2021".
        String btnText = "Export " + mSourceTagTypeList.get(tagTypeSelectedIdx) + " trips in " + mSourceMonthList.get(monthSelectedIdx) + " " + mSourceYearList.get(yearSelectedIdx);
        mExportButton.setText(btnText);
    }

    public void beginExportTrip() {
        int monthSelectedIdx = mMonthSpinner.getSelectedItemPosition();
        int yearSelectedIdx = mYearSpinner.getSelectedItemPosition();
        int tagTypeSelectedIdx = mTagTypeSpinner.getSelectedItemPosition();

        DBDataManager dataManager = DBDataManager.getInstance();
        CarProfile selectedCar = dataManager.getSelectedCarProfile();
        Long carID = selectedCar.getId();

        // The month goes in as the zero-based spinner position and the year is parsed back from
        // its display string.
        List<Trip> allTripsInMonth = dataManager.queryTripsInMonthOfCarID(carID, monthSelectedIdx, Integer.parseInt(mSourceYearList.get(yearSelectedIdx)), (tagTypeSelectedIdx == 1) ? DBTripTag.PERSONAL : (tagTypeSelectedIdx == 2) ? DBTripTag.BUSINESS : 0);

        if (allTripsInMonth.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String titleFormat = getResources().getString(R.string.trips_export_dialog_no_trips_title);
            // "All" becomes an empty string so the title format gets no tag word.
            String tagTypeStr = (tagTypeSelectedIdx == 0) ? "" : mSourceTagTypeList.get(tagTypeSelectedIdx);
            builder.setTitle(String.format(titleFormat, tagTypeStr, mSourceMonthList.get(monthSelectedIdx), mSourceYearList.get(yearSelectedIdx)));
            builder.setMessage(getResources().getString(R.string.trips_export_dialog_no_trips_msgbody));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else {
            String fileNameFormat = getResources().getString(R.string.trips_export_file_name);
            String tagTypeStr = (tagTypeSelectedIdx == 0) ? "" : mSourceTagTypeList.get(tagTypeSelectedIdx);
            String fileName = String.format(fileNameFormat, tagTypeStr, mSourceMonthList.get(monthSelectedIdx), mSourceYearList.get(yearSelectedIdx));
            // Deleting any earlier file of the same name makes a repeat export of the same month
            // start from an empty file.
            File exportedFile = new File(getCacheDir(), fileName);
            if (exportedFile.exists()) {
                exportedFile.delete();
            }

            try {
                // A failure here is only printed; the FileOutputStream below also creates the file
                // if it does not exist.
                exportedFile.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileOutputStream fOutStream = new FileOutputStream(exportedFile);
                OutputStreamWriter fOutWriter = new OutputStreamWriter(fOutStream);

                // The metric headline is the default and is replaced only when the unit system is
                // US and the fuel unit is US or UK gallon; every other combination keeps the
                // metric header.
                String headLine = getResources().getString(R.string.trips_export_file_headline_metric) + "\n";
                short unitSystem = selectedCar.getUnitSystem();
                short unitFuel = selectedCar.getUnitFuel();
                if (unitSystem == DBUnitSystem.US) {
                    if (unitFuel == DBUnitFuel.USGallon) {
                        headLine = getResources().getString(R.string.trips_export_file_headline_usgal) + "\n";
                    }
                    else if (unitFuel == DBUnitFuel.UKGallon) {
                        headLine = getResources().getString(R.string.trips_export_file_headline_ukgal) + "\n";
                    }
                }
                fOutWriter.append(headLine);

                String s;
                String line;
                String lineFormat = "%s, %s, %s, %.2f, %.2f\n";
                // Each trip becomes one line of tag label, start time, end time, distance and
                // fuel, with the numbers printed to two decimals.
                SimpleDateFormat exportDateFormat = new SimpleDateFormat("MM-dd-yy HH:mm zzz");
                for (Trip trip : allTripsInMonth) {
                    // Stored tag 0 prints "-", tag 2 prints "Personal" and any other value prints
                    // "Business".
                    s = (trip.getTripTag() == 0) ? "-" : ((trip.getTripTag() == 2) ? "Personal" : "Business");

                    // Mileage is stored in meters and fuel in litres, and both are converted to
                    // the car's own units before formatting.
                    line = String.format(lineFormat, s, exportDateFormat.format(trip.getStartDateTime()),
                            exportDateFormat.format(trip.getEndDateTime()),
                            DBConversionUtils.convertDistanceFromMeters(trip.getTripMileage(), unitSystem), DBConversionUtils.convertFuelUsedFromLitres(trip.getTripFuelConsumption(), unitFuel));
                    fOutWriter.append(line);
                }

                // The writer is closed first so its buffered text is flushed into the stream
                // before the file is shared.
                fOutWriter.close();
                fOutStream.close();

                String mailSubjectFormat = getResources().getString(R.string.trips_export_mail_subject);
                String mailBodyFormat = getResources().getString(R.string.trips_export_mail_msgbody);
                // The leading space lets the mail body format drop the tag word cleanly when "All"
                // is chosen.
                String tagTypeForMailBody = (tagTypeSelectedIdx == 0) ? "" : " " + mSourceTagTypeList.get(tagTypeSelectedIdx);
                Log.wtf("EXPORT TRIPS", exportedFile.getAbsolutePath());

                // The URI is built from the file name and the provider authority, not from the
                // absolute cache path logged above.
                Uri exportedFileUri = Uri.parse("content://io.zaltelor.zaltelor.fileprovider/" + fileName);

                Intent exportIntent = new Intent(Intent.ACTION_SEND);
                exportIntent.setType("text/plain");
                exportIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(mailSubjectFormat, mSourceMonthList.get(monthSelectedIdx), mSourceYearList.get(yearSelectedIdx)));
                exportIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(mailBodyFormat,  tagTypeForMailBody, mSourceMonthList.get(monthSelectedIdx), mSourceYearList.get(yearSelectedIdx)));
                // The file is attached as EXTRA_STREAM alongside the subject and body text built
                // from the same selections.
                exportIntent.putExtra(Intent.EXTRA_STREAM, exportedFileUri);

                // verify the intent will resolve to at least one activity
                if (exportIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(exportIntent);
                } else {
                    Log.d("EXPORT TRIPS", "Mail Activity Not Found");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the toolbar shows only the home button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                // Leaving by the home button reports a canceled result to the caller.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A new instance is attached to each of the three spinners, and any selection change rebuilds
     * the whole button label from all three current positions; clearing a selection leaves the
     * label as it was.
     */
    class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            updateExportButtonText();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
