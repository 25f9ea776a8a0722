package io.zaltelor.zaltelor.features.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;
import com.orm.StringUtil;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.event.DBCarProfileChanged;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.CheckupReminder;
import io.zaltelor.zaltelor.views.ReminderListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The reminder tab: the selected car's checkup reminders, one ReminderListItem per reminder. The
 * toolbar's add action and a tap on a row open DBCreateReminderActivity, and the list is reloaded
 * when that screen returns RESULT_OK or another car is picked.
 */
public class DBReminderFragment extends NestedActivityResultFragment {
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    private ListView listView;
    private ReminderAdapter adapter;

    public static DBReminderFragment newInstance() {
        DBReminderFragment fragment = new DBReminderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DBReminderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reminder_fragment, container, false);
        initInstances(rootView);
        return rootView;
    }

    private void initInstances(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lvReminders);
        listView.setEmptyView(rootView.findViewById(R.id.tvRemindersEmpty));

        adapter = new ReminderAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startEditReminder((CheckupReminder) adapter.getItem(position));
            }
        });

        loadReminders();
    }

    @Override
    public void onStart() {
        super.onStart();
        DBMainBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        DBMainBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Another car picked in the drawer: the list shows its reminders.
     */
    @Subscribe
    public void onCarProfileChanged(DBCarProfileChanged event) {
        loadReminders();
    }

    /**
     * Reads the selected car's reminders again, in the order they were created. Without a
     * selected car the list is empty.
     */
    private void loadReminders() {
        List<CheckupReminder> reminders = new ArrayList<>();
        CarProfile car = DBDataManager.getInstance().getSelectedCarProfile();
        if (car != null) {
            reminders = CheckupReminder.find(CheckupReminder.class,
                    StringUtil.toSQLName("fkCar") + " = ?", "" + car.getId());
        }
        adapter.setReminders(reminders, car);
        adapter.notifyDataSetChanged();
    }

    /**
     * Started from the activity so that the result comes back through the activity's result bus
     * with the plain request code.
     */
    private void startCreateReminder() {
        Intent intent = new Intent(getActivity(), DBCreateReminderActivity.class);
        intent.putExtra(DBCreateReminderActivity.KEY_MODE, DBCreateReminderActivity.MODE_CREATE);
        getActivity().startActivityForResult(intent, DBCreateReminderActivity.REQUEST_CODE_CREATE);
    }

    private void startEditReminder(CheckupReminder reminder) {
        Intent intent = new Intent(getActivity(), DBCreateReminderActivity.class);
        intent.putExtra(DBCreateReminderActivity.KEY_MODE, DBCreateReminderActivity.MODE_EDIT);
        intent.putExtra(DBCreateReminderActivity.KEY_ID, reminder.getId().longValue());
        getActivity().startActivityForResult(intent, DBCreateReminderActivity.REQUEST_CODE_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DBCreateReminderActivity.REQUEST_CODE_CREATE
                || requestCode == DBCreateReminderActivity.REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                loadReminders();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so that the toolbar shows this tab's menu only.
        menu.clear();
        inflater.inflate(R.menu.menu_reminder, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_reminder:
                startCreateReminder();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The date a reminder falls due: the earliest of its date and its mileage estimate when the
     * manager has worked that out, otherwise its date. Null when neither is known. Unset dates
     * are stored as the epoch.
     */
    private static Date getDueDate(CheckupReminder reminder) {
        if (isSet(reminder.getEarliestDueDate())) {
            return reminder.getEarliestDueDate();
        } else if (isSet(reminder.getDueDate())) {
            return reminder.getDueDate();
        } else if (isSet(reminder.getDueDateByMileage())) {
            return reminder.getDueDateByMileage();
        }
        return null;
    }

    private static boolean isSet(Date date) {
        return date != null && date.getTime() != 0;
    }

    /**
     * Share of the time from creation to the due date that has passed, where 1.0 means due.
     */
    private static double getPercentage(CheckupReminder reminder, Date dueDate) {
        if (dueDate == null) {
            return 0;
        }
        long start = isSet(reminder.getDateCreate()) ? reminder.getDateCreate().getTime() : System.currentTimeMillis();
        long total = dueDate.getTime() - start;
        if (total <= 0) {
            return 1;
        }
        return (double) (System.currentTimeMillis() - start) / total;
    }

    /**
     * Whole days from today to the due day, negative once it has passed.
     */
    private static int getDaysLeft(Date dueDate) {
        return (int) Math.round((startOfDay(dueDate) - startOfDay(new Date())) / (double) DAY_IN_MILLIS);
    }

    private static long startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
    }

    /**
     * Same form as the reminder screen shows: "March 2nd, 16".
     */
    private static String getDateFormat(Date date) {
        SimpleDateFormat formatFirst = new SimpleDateFormat("MMMM d", Locale.getDefault());
        SimpleDateFormat formatSecond = new SimpleDateFormat(", yy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return formatFirst.format(date) + getDaySuffix(cal.get(Calendar.DAY_OF_MONTH)) + formatSecond.format(date);
    }

    private static String getDaySuffix(int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    private class ReminderAdapter extends BaseAdapter {
        private List<CheckupReminder> reminders = new ArrayList<>();
        private String units = "km";

        void setReminders(List<CheckupReminder> reminders, CarProfile car) {
            this.reminders = reminders;
            // 0 km, 1 miles, as the reminder screen shows the checkpoint.
            this.units = (car != null && car.getUnitSystem() == DBUnitSystem.US) ? "miles" : "km";
        }

        @Override
        public int getCount() {
            return reminders.size();
        }

        @Override
        public Object getItem(int position) {
            return reminders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return reminders.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReminderListItem item;
            if (convertView != null) {
                item = (ReminderListItem) convertView;
            } else {
                item = new ReminderListItem(parent.getContext());
            }

            final CheckupReminder reminder = reminders.get(position);

            String mileage = (reminder.getCheckpointMileage() > 0) ? reminder.getCheckpointMileage() + " " + units : null;
            String date = isSet(reminder.getDueDate()) ? getDateFormat(reminder.getDueDate()) : null;

            Date dueDate = getDueDate(reminder);
            String status = "";
            if (dueDate != null) {
                int daysLeft = getDaysLeft(dueDate);
                if (daysLeft < 0) {
                    status = getString(R.string.reminder_status_overdue);
                } else if (daysLeft == 0) {
                    status = getString(R.string.reminder_status_due_today);
                } else {
                    status = getResources().getQuantityString(R.plurals.reminder_status_due_in_days, daysLeft, daysLeft);
                }
            }
            // The due date is an estimate when it comes from the driving rate, not from a date
            // the user chose.
            boolean isApproximately = mileage != null && dueDate != null && dueDate.equals(reminder.getDueDateByMileage())
                    && !dueDate.equals(reminder.getDueDate());

            item.init(reminder.getNote(), mileage, date, status, getPercentage(reminder, dueDate), isApproximately);
            item.imgOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditReminder(reminder);
                }
            });
            return item;
        }
    }
}
