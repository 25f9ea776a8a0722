package io.zaltelor.zaltelor.features.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.orm.StringUtil;

import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.manager.Contextor;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.CheckupReminder;
import io.zaltelor.zaltelor.orm.Trip;
import io.zaltelor.zaltelor.receivers.DBAlarmReceiver;
import io.zaltelor.zaltelor.utils.DBConversionUtils;

import java.util.Date;
import java.util.List;

/**
 * Keeps the checkup reminders of the cars and their alarms. A reminder is due at its date, at the
 * day its car is expected to reach the checkpoint mileage, or at the earlier of the two. A date of
 * epoch 0 means "not set", as Sugar cannot store a null Date. The checkpoint mileage is kept in
 * the car's display unit (km or miles), while the car's mileage is in metres.
 */
public class DBReminderManager {
    private static DBReminderManager instance;
    public static DBReminderManager getInstance() {
        if (instance == null) {
            instance = new DBReminderManager();
        }
        return instance;
    }

    /**
     * The driving rate is averaged over this many days of finished trips.
     */
    private static final int DRIVING_RATE_DAYS = 30;
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    private Context mContext;
    private DBReminderManager() {
        mContext = Contextor.getInstance().getContext();
    }

    /**
     * Null when no reminder has the id. A due date that is not set reads null, so that the edit
     * screen shows no date; the returned reminder is for reading only.
     */
    public CheckupReminder getCheckupReminder(long id) {
        CheckupReminder reminder = CheckupReminder.findById(CheckupReminder.class, id);
        if (reminder != null && !isDateSet(reminder.getDueDate())) {
            reminder.setDueDate(null);
        }
        return reminder;
    }

    /**
     * checkpointMileage is the number typed by the user in the car's unit, or null; dueDate is
     * null when no date was picked.
     */
    public void createNewReminder(String note, String checkpointMileage, Date dueDate, boolean alarmEnabled, CarProfile car) {
        CheckupReminder reminder = new CheckupReminder();
        reminder.setDateCreate(new Date());
        reminder.setCar(car);
        fillReminder(reminder, note, checkpointMileage, dueDate, alarmEnabled);
        calculateDueDate(reminder, car);
        reminder.save();
        updateAlarm(reminder);
    }

    public void editReminder(long id, String note, String checkpointMileage, Date dueDate, boolean alarmEnabled) {
        CheckupReminder reminder = CheckupReminder.findById(CheckupReminder.class, id);
        if (reminder == null) {
            return;
        }
        fillReminder(reminder, note, checkpointMileage, dueDate, alarmEnabled);
        calculateDueDate(reminder, reminder.getCar());
        reminder.save();
        updateAlarm(reminder);
    }

    public void deleteReminder(long id) {
        CheckupReminder reminder = CheckupReminder.findById(CheckupReminder.class, id);
        if (reminder == null) {
            return;
        }
        cancelAlarm(reminder);
        reminder.delete();
    }

    /**
     * Works the due dates of every reminder of the car out again from its current mileage and
     * recent trips, and sets their alarms again. A null car does nothing.
     */
    public void updateDueDateCalculationForAllAlarmsOfCar(CarProfile car) {
        if (car == null || car.getId() == null) {
            return;
        }
        List<CheckupReminder> reminders = CheckupReminder.find(CheckupReminder.class,
                StringUtil.toSQLName("fkCar") + " = ?", "" + car.getId());
        for (CheckupReminder reminder : reminders) {
            calculateDueDate(reminder, car);
            reminder.save();
            updateAlarm(reminder);
        }
    }

    private void fillReminder(CheckupReminder reminder, String note, String checkpointMileage, Date dueDate, boolean alarmEnabled) {
        reminder.setNote(note);
        reminder.setCheckpointMileage(checkpointMileage == null ? 0 : Integer.parseInt(checkpointMileage));
        reminder.setDueDate(dueDate == null ? new Date(0) : dueDate);
        reminder.setIsAlarmEnabled(alarmEnabled);
    }

    /**
     * dueDateByMileage: the remaining distance to the checkpoint divided by the distance driven
     * per day over the last 30 days. Today when the checkpoint is already passed; not set when
     * there is no checkpoint, no car mileage or no recent driving. earliestDueDate is the earlier
     * of the set dates, or not set.
     */
    private void calculateDueDate(CheckupReminder reminder, CarProfile car) {
        Date now = new Date();
        Date dueDateByMileage = new Date(0);

        if (reminder.getCheckpointMileage() > 0 && car != null && car.getId() != null && car.getMileage() > 0) {
            long checkpointInMeters;
            if (car.getUnitSystem() == DBUnitSystem.US) {
                checkpointInMeters = DBConversionUtils.milesToMeters(reminder.getCheckpointMileage());
            } else {
                checkpointInMeters = DBConversionUtils.kmToMeters(reminder.getCheckpointMileage());
            }
            long remainingMeters = checkpointInMeters - car.getMileage();

            if (remainingMeters <= 0) {
                dueDateByMileage = now;
            } else {
                long metersInLastDays = 0;
                List<Trip> trips = DBDataManager.getInstance().queryLast30DaysTripsForCarId(car.getId(), now);
                for (Trip trip : trips) {
                    metersInLastDays += trip.getTripMileage();
                }
                double metersPerDay = (double) metersInLastDays / DRIVING_RATE_DAYS;
                if (metersPerDay > 0) {
                    long daysLeftMillis = (long) (remainingMeters / metersPerDay * ONE_DAY_MILLIS);
                    dueDateByMileage = new Date(now.getTime() + daysLeftMillis);
                }
            }
        }
        reminder.setDueDateByMileage(dueDateByMileage);

        Date dueDate = reminder.getDueDate();
        Date earliestDueDate;
        if (isDateSet(dueDate) && isDateSet(dueDateByMileage)) {
            earliestDueDate = dueDate.before(dueDateByMileage) ? dueDate : dueDateByMileage;
        } else if (isDateSet(dueDate)) {
            earliestDueDate = dueDate;
        } else {
            earliestDueDate = dueDateByMileage;
        }
        reminder.setEarliestDueDate(earliestDueDate);
    }

    /**
     * Sets the alarm at the earliest due date when the reminder has its alarm on and a due date;
     * otherwise cancels it. A due date in the past fires at once.
     */
    private void updateAlarm(CheckupReminder reminder) {
        if (reminder.isAlarmEnabled() && isDateSet(reminder.getEarliestDueDate())) {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getEarliestDueDate().getTime(), alarmPendingIntent(reminder));
        } else {
            cancelAlarm(reminder);
        }
    }

    private void cancelAlarm(CheckupReminder reminder) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = alarmPendingIntent(reminder);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * One broadcast per reminder: the reminder id is both the request code and the
     * "checkupReminderId" extra that DBAlarmReceiver reads.
     */
    private PendingIntent alarmPendingIntent(CheckupReminder reminder) {
        long reminderId = reminder.getId();
        Intent intent = new Intent(mContext, DBAlarmReceiver.class);
        intent.putExtra("checkupReminderId", reminderId);
        return PendingIntent.getBroadcast(mContext, (int) reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isDateSet(Date date) {
        return date != null && date.getTime() != 0;
    }
}
