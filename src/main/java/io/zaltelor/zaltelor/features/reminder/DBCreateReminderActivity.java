/*
 * Creates or edits a checkup reminder, choosing the mode from the intent extra or saved state and,
 * for editing, loading the reminder by id. In create mode the form starts empty and the delete
 * button is hidden; in edit mode the fields are filled from DBReminderManager and delete is shown.
 * Save reads the note, mileage text and picked date, validates them in checkDataBeforeAddOrEdit,
 * passes them to DBReminderManager and finishes with RESULT_OK. While idle, the mileage field
 * shows the number with the selected car's unit; while focused, it shows the bare number. The date
 * is picked in a calendar dialog that fills the date field.
 */
package io.zaltelor.zaltelor.features.reminder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.features.car_profile.DBCarProfileFormActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CheckupReminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DBCreateReminderActivity extends ActionBarActivity implements
    CalendarDatePickerDialog.OnDateSetListener {

  private Toolbar toolbar;
  private EditText etNote, etMileage, etDate;
  private CardView btnDelete;
  private Switch switchAlarm;
  private String mode;
  public static final int REQUEST_CODE_CREATE = 5;
  public static final int REQUEST_CODE_EDIT = 6;

  /**
   * Mode is compared with equals against MODE_CREATE, so any other non-null value, including
   * MODE_EDIT, takes the edit path.
   */
  public static String KEY_MODE = "mode";
  public static String KEY_ID = "id";
  public static String MODE_EDIT = "edit";
  public static String MODE_CREATE = "create";

  private static final String TAG_CALENDAR = "calendar";
  private static final String KEY_DATE = "date";
  private CalendarDatePickerDialog datePickerDialog;
  /**
   * Reminder id from the intent, or 0 when the extra is absent; only edit mode uses it.
   */
  private long id;
  /**
   * The chosen due date. It is set by the picker, by the edited reminder or by restored state.
   * Null means no date, which validation accepts only together with a mileage.
   */
  private Date date;

  //**************************
  // My Overridden Methods
  //***************************************

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.reminder_create_activity);

    // Saved state takes precedence over the intent extras. onSaveInstanceState writes the same two
    // keys, and the picked date, which onRestoreInstanceState sets back.
    if (savedInstanceState != null) {
      mode = savedInstanceState.getString(KEY_MODE);
      id = savedInstanceState.getLong(KEY_ID);
    } else {
      mode = getMode();
      id = getId();
    }
    initInstances();
  }

  /**
   * Initialize the instances
   */
  private void initInstances(){
    toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
    setSupportActionBar(toolbar);
    // The title depends on mode, so onCreate must set mode before this runs.
    getSupportActionBar().setTitle(getToolbarTitle());
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_blue);
    etNote = (EditText) findViewById(R.id.etNote);
    etMileage = (EditText) findViewById(R.id.etMileage);
    etDate = (EditText) findViewById(R.id.etDate);
    switchAlarm = (Switch) findViewById(R.id.switchAlarm);
    btnDelete = (CardView) findViewById(R.id.btnDelete);

    // Edit setup loads the reminder by id, so id must also be set before this point.
    if(mode.equals(MODE_CREATE)){
      initForAddReminder();
    }else {
      initForEditReminder();
    }


  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_create_reminder, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();

    switch (id){
      case android.R.id.home:
        // Up returns result code 0, the value of RESULT_CANCELED, before finishing.
        setResult(0);
        finish();
        return super.onOptionsItemSelected(item);
      case R.id.action_create:
        // If validation fails, a dialog is shown and the activity stays open with the entered
        // values.
        if(mode.equals(MODE_CREATE)){
          addReminder();
        }else{
          editReminder();
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Save UI state changes to the savedInstanceState.
    outState.putString(KEY_MODE, mode);
    outState.putLong(KEY_ID, id);
    // The date is stored as epoch milliseconds only when one exists, so a missing key on restore
    // leaves date as it is.
    if(date != null) outState.putLong(KEY_DATE, date.getTime());
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restore UI state from the savedInstanceState.
    // This bundle has also been passed to onCreate.
    mode = savedInstanceState.getString(KEY_MODE);
    id = savedInstanceState.getLong(KEY_ID);
    // This runs after onCreate, so in edit mode a saved date replaces the one initForEditReminder
    // loaded from the reminder.
    if(savedInstanceState.containsKey(KEY_DATE)) setDate(new Date(savedInstanceState.getLong(KEY_DATE)));
  }

  //**************************
  // My Methods
  //***************************************

  private String getMode(){
    return getIntent().getStringExtra(KEY_MODE);
  }

  private long getId(){
    return getIntent().getLongExtra(KEY_ID, 0);
  }

  private String getToolbarTitle(){

    String title = "";

    if(mode != null){
      if (mode.equals(MODE_CREATE))
         title = getResources().getString(R.string.add_reminder);
      else title = getResources().getString(R.string.edit_reminder);
    }

    return title;
  }

  @Override
  public void onDateSet(CalendarDatePickerDialog calendarDatePickerDialog, int year, int monthOfYear, int dayOfMonth) {
    // monthOfYear is zero-based as in Calendar, and the time is midnight in the default time zone.
    GregorianCalendar mCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
    Date date = new Date(mCalendar.getTimeInMillis());
    setDate(date);
    etDate.setText(getDateFormat(date));
  }
  /**
   * The text is "MMMM d", then the ordinal suffix, then ", yy". For the 22nd it reads the month
   * name, " 22nd", then a comma and the two-digit year. A null date gives an empty string.
   */
  private String getDateFormat(Date date){
    String THE_DATE = "";

    //Retrieve month + day + year of the date
    if(date != null) {
      SimpleDateFormat format1 = new SimpleDateFormat("MMMM d", Locale.getDefault());
      THE_DATE = THE_DATE + format1.format(date);
      SimpleDateFormat format2 = new SimpleDateFormat(", yy", Locale.getDefault());
      THE_DATE = THE_DATE
          + getDaySuffix(Integer.valueOf(new SimpleDateFormat("d", Locale.getDefault()).format(date)))
          + format2.format(date);
    }

    return THE_DATE;
  }

    /**
     * Days 11 to 13 take "th"; otherwise the last digit decides, so 1 gives st, 22 nd, 23 rd and
     * 14 th. Values outside 1 to 31 give "Invalid date".
     */
    private String getDaySuffix(int n){
      String DAY_SUFFIX;

      if (!(n < 1 || n > 31)) {
        if (n >= 11 && n <= 13) {
          DAY_SUFFIX = "th";
        } else {
          switch (n % 10) {
            case 1:
              DAY_SUFFIX = "st";
              break;
            case 2:
              DAY_SUFFIX = "nd";
              break;
            case 3:
              DAY_SUFFIX = "rd";
              break;
            default:
              DAY_SUFFIX = "th";
              break;
          }
        }
      } else {
        DAY_SUFFIX = "Invalid date";
      }

      return DAY_SUFFIX;
    }


  private void initForAddReminder(){
    // Create mode sets up only the listeners and mileage hint; no fields are prefilled.
    btnDelete.setVisibility(View.GONE);
    initMileage();
    initEditTextDate();
  }

  private void initForEditReminder(){
    final long id = this.id;
    // Every field and the date value are copied from the stored reminder, so saving without
    // changes resubmits the same values.
    final CheckupReminder checkupReminder = DBReminderManager.getInstance().getCheckupReminder(id);
    initMileage();
    initEditTextDate();
    setEtNote(checkupReminder.getNote());
    setEtMileage(checkupReminder.getCheckpointMileage());
    setEtDate(checkupReminder.getDueDate());
    // setEtDate only fills the text; validation and save read the value that setDate stores.
    setDate(checkupReminder.getDueDate());
    switchAlarm.setChecked(checkupReminder.isAlarmEnabled());


    btnDelete.setVisibility(View.VISIBLE);
    btnDelete.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Deletes the reminder by the id captured at setup and returns RESULT_OK without reading
        // the form.
        DBReminderManager.getInstance().deleteReminder(id);
        setResult(RESULT_OK);
        finish();
      }
    });
  }


  private void setEtNote(String note){
    if(note != null)
      etNote.setText(note);
  }

  /**
   * A mileage of 0 is shown as a dash with the unit, e.g. "- km", which isMileage reads back as no
   * mileage. A mileage of 120 shows "120 km" or "120 miles".
   */
  private void setEtMileage(int mileage){
    if(mileage == 0){
      etMileage.setText("- "+getUnits());
    }else{
      etMileage.setText(mileage + " "+getUnits());
    }
  }
  private void setEtDate(Date date){
    if(date != null)
      etDate.setText(getDateFormat(date));
  }

  /**
   * The new reminder is attached to the car profile that is selected at save time.
   */
  private void addReminder(){

    String note = isNote();
    String checkpointMileage = isMileage();
    Date date = getDate();
    boolean alarm = switchAlarm.isChecked();
    if(checkDataBeforeAddOrEdit(note, checkpointMileage, date)){
      DBReminderManager.getInstance().createNewReminder(note, checkpointMileage, date, alarm,
          DBDataManager.getInstance().getSelectedCarProfile());
      setResult(RESULT_OK);
      finish();
    }


  }

  /**
   * A note is required, and at least one of mileage and date is required. A mileage also needs the
   * selected car's stored mileage to be above 0; otherwise a dialog offers to open the car profile
   * form. Each failure shows a dialog and returns false. A date given without a mileage passes
   * whatever the car mileage is.
   */
  private boolean checkDataBeforeAddOrEdit(String note, String checkpointMileage, Date date){
    boolean success = false;

    if(note == null){
      alertDialog("A Note Is Required", "Please add a note to a reminder.");
    }else if(checkpointMileage == null && date == null){
      alertDialog("The Checkpoint Is Required", "Please specify the checkpoint and/or due date to a reminder.");
    }else{
      // The car mileage is read whenever the first two checks pass, but only the mileage branch
      // uses it.
      long mileage = DBDataManager.getInstance().getSelectedCarProfile().getMileage();
      if(checkpointMileage != null){
        if(mileage <= 0){
            alertMileageSettingDialog("Set Up Your Car's Current Mileage", "Please set up your car's current mileage in" +
                " order to estimate remaining time before the next schedule");
        }else{
          success = true;
        }
      }else{
        success = true;
      }
    }
    return success;
  }


  private void editReminder(){
    String note = isNote();
    String checkpointMileage = isMileage();
    Date date = getDate();
    boolean alarm = switchAlarm.isChecked();
    if(checkDataBeforeAddOrEdit(note, checkpointMileage, date)){
      final long id = this.id;
      // Unlike create, edit passes the id and no car profile.
      DBReminderManager.getInstance().editReminder(id, note, checkpointMileage, date, alarm);
      setResult(RESULT_OK);
      finish();
    }


  }

  /**
   * Empty text becomes null so validation can reject it; text made only of spaces still counts as
   * a note.
   */
  private String isNote(){
    if(etNote != null && !etNote.getText().toString().isEmpty()){
      return etNote.getText().toString();
    }else return null;
  }

  /**
   * Only the text before the first space is kept, so "120 km" yields "120". An empty string, "0"
   * or the "-" placeholder gives null.
   */
  private String isMileage(){
    if(etMileage != null ){
      String[] mileageArray = etMileage.getText().toString().split(" ");
      if(mileageArray[0] != null && !mileageArray[0].isEmpty()) {
        if (!mileageArray[0].equals("0") && !mileageArray[0].equals("-")) {
          return mileageArray[0];
        } else {
          return null;
        }
      }else return null;
    }
    else return null;
  }


  private void initMileage(){

    etMileage.setHint(getResources().getString(R.string.hint_required));
    // On focus the unit is dropped so the bare number can be edited, and a "-" placeholder is
    // cleared to empty. Losing focus fires IME_ACTION_DONE so the unit formatting below runs.
    etMileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
          String[] mileageArray = etMileage.getText().toString().split(" ");
          String mileage = mileageArray[0];
          if(mileage.equals("-") || mileage.equals("")){
            etMileage.setText("");
          }else{
            etMileage.setText(mileage);
          }
          etMileage.setHint("");
        }else{
          etMileage.clearFocus();
          etMileage.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }

      }
    });

    etMileage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done adds the unit back: "120" becomes "120 km" for a metric car, and an empty value,
        // "0" or "-" becomes "- km". The keyboard is then hidden and focus cleared, and returning
        // true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE){
          String[] mileageArray = etMileage.getText().toString().split(" ");
          String mileage = mileageArray[0];
          if(mileage != null && !mileage.isEmpty()){
            if(!mileage.equals("0") && !mileage.equals("-")){
              etMileage.setText(mileage + " " +getUnits());
            }else{
              etMileage.setText("- " +getUnits());
            }
          }else{
              etMileage.setText("- " +getUnits());
          }

          InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          inputManager.hideSoftInputFromWindow(etMileage.getApplicationWindowToken(), 0);

          etMileage.clearFocus();
          return true;
        }
        return false;
      }
    });
  }


  /**
   * The picker opens on the stored date or, when there is none, on today, keeping only the year,
   * month and day.
   */
  private void initCalendarDialog() {
    GregorianCalendar mCalendar;

    if (date != null) {
      final Calendar mCal = Calendar.getInstance();
      mCal.setTime(date);
      mCalendar = new GregorianCalendar(
          mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH),
          mCal.get(Calendar.DAY_OF_MONTH));
    } else mCalendar = new GregorianCalendar();

    datePickerDialog = CalendarDatePickerDialog.newInstance(this,
        mCalendar.get(Calendar.YEAR),
        mCalendar.get(Calendar.MONTH),
        mCalendar.get(Calendar.DAY_OF_MONTH));

    datePickerDialog.show(getSupportFragmentManager(), TAG_CALENDAR);
  }



    private void initEditTextDate() {
      etDate.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          initCalendarDialog();
        }
      });

      // Opening the picker on focus as well as on click covers reaching the field by focus without
      // a click.
      etDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            initCalendarDialog();
          }
        }
      });

    }

  /**
   * The unit comes from the car profile selected at the time of each call.
   */
  private String getUnits() {
    short dbUnit = DBDataManager.getInstance()
                                .getSelectedCarProfile()
                                .getUnitSystem();
    return convertUnitSystem(dbUnit);
  }

  /**
   * Any value other than US, METRIC included, yields "km".
   */
  private String convertUnitSystem(short dbUnit) {
    if (dbUnit == DBUnitSystem.METRIC) {
      return "km";
    } else if (dbUnit == DBUnitSystem.US) {
      return "miles";
    } else return "km";
  }

  private void setDate(Date date){
    this.date = date;
  }

  private Date getDate(){
    return date;
  }

  private void alertDialog(String title , String msg){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(msg)
        .setTitle(title);
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void alertMileageSettingDialog(String title , String msg){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(msg)
        .setTitle(title);
    builder.setPositiveButton("Setup now", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        long id = DBDataManager.getInstance().getSelectedCarProfile().getId();
        goToEditCarProfile(id);

      }
    });

    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Opens the car profile form in edit mode for the given profile id, with request code 2.
   */
  private void goToEditCarProfile(long id){
    Intent intent = new Intent(this, DBCarProfileFormActivity.class);
    intent.putExtra("mode", "edit");
    intent.putExtra("profile_id", id);
    startActivityForResult(intent, 2);
  }
}
