/*
 * Turns an alarm broadcast into a status-bar notification for one checkup reminder. onReceive
 * reads the reminder id from the intent, loads that CheckupReminder record and hands it to
 * postNotification. postNotification builds a notification showing the reminder's note that opens
 * DBMainActivity with the same id when tapped.
 */
package io.zaltelor.zaltelor.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.Contextor;
import io.zaltelor.zaltelor.orm.CheckupReminder;

public class DBAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the fallback when the extra is missing, so a broadcast without an id posts
        // nothing.
        long checkupReminderId = intent.getLongExtra("checkupReminderId", -1);
        Log.wtf("DBAlarmReceiver","Got intent checkupReminderId: " + checkupReminderId);

        if (checkupReminderId != -1){

            CheckupReminder reminder = CheckupReminder.findById(CheckupReminder.class, checkupReminderId);
            postNotification(reminder);
        }
    }

    private void postNotification(CheckupReminder checkupReminder){
        // Every platform call in this method uses the context held by Contextor, not the context
        // passed to onReceive.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(Contextor.getInstance().getContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Zaltelor Reminder")
                        .setContentText(checkupReminder.getNote());

// Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(Contextor.getInstance().getContext(), DBMainActivity.class);
        // The reminder id and the bluetooth-list flag reach DBMainActivity as extras of the tap
        // intent.
        resultIntent.putExtra("checkupReminderId", checkupReminder.getId().longValue());
        resultIntent.putExtra("do_not_show_bluetooth_list", true);
// The stack builder object will contain an artificial back stack for the
// started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(Contextor.getInstance().getContext());
// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every reminder and
        // replaces its extras, so a tap carries the id of the most recent reminder.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) Contextor.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so a new reminder replaces the notification already
        // shown instead of adding a second one.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
