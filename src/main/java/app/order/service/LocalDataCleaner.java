/*
 * Schedules and cancels one repeating RTC_WAKEUP alarm that broadcasts to ServiceAlarmReceiver
 * with action "iActSyncFcmToken" and request code 1006. scheduleTokenSync builds its PendingIntent
 * inline, while cancelTokenSync builds an equal one through createPendingIntent. Android matches
 * PendingIntents by request code, target component and action, so both paths must keep these three
 * values the same or the cancel will miss the live alarm.
 */
package app.order.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.AppLog;
import app.util.TimeUtils;

import com.elvania.and.resto.app.service.sync.ServiceAlarmReceiver;

import java.util.Calendar;
import java.util.Date;

public class LocalDataCleaner {

    Context  context = null;

    public LocalDataCleaner(Context context){
        this.context = context;
    }

    /**
     * Removes the alarm from AlarmManager, then cancels the PendingIntent token itself. A null
     * intent does nothing, and any failure is logged rather than thrown.
     */
    private void cancelAlarm(PendingIntent intent){
        if(intent != null) {
            try{
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(intent);
                intent.cancel();
            }catch(Exception e){
                AppLog.logExceptionWithMessage(context, e, "AndroidServiceManager: ");
            }
        }
    }

    private PendingIntent createPendingIntent(int intentId, String action){
        Intent myIntent = new Intent(context, ServiceAlarmReceiver.class);
        myIntent.putExtra("requestCode", intentId);
        //Set action to determine in broadcast which alarm codes to handle
        myIntent.setAction(action);
        // When a matching token already exists, FLAG_UPDATE_CURRENT returns that token and
        // replaces its extras, so cancelling the result also cancels the scheduled alarm.
        return PendingIntent.getBroadcast(context, intentId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void scheduleTokenSync(){
        Calendar now = TimeUtils.getCalendar(context, new Date());
        // Setting the calendar to the current system clock makes the first broadcast fire right
        // away rather than one interval later.
        now.setTimeInMillis(System.currentTimeMillis());
        int intentId = 1006;
        Intent myIntent = new Intent(context, ServiceAlarmReceiver.class);
        myIntent.putExtra("requestCode", intentId);
        //Set action to determine in broadcast which alarm codes to handle
        myIntent.setAction("iActSyncFcmToken");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intentId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // repeat every two minutes
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), 120000L, pendingIntent);
    }

    public void cancelTokenSync(){
        int intentId = 1006;
        PendingIntent lastSyncIntent = createPendingIntent(intentId, "iActSyncFcmToken");
        cancelAlarm(lastSyncIntent);
    }
}
