/*
 * Turns an alarm broadcast into one notification showing the app name and the intent's message;
 * tapping it opens AtvIntro and clears it.
 */
package com.calledor.ksmcb.start;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvIntro;

/** Posts the schedule alarm notification (extra "type" = "alarm"); other broadcasts are ignored. */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"alarm".equals(intent.getStringExtra("type"))) return;
        // schedule_id, 0 when missing, is both the PendingIntent request code and the notification
        // id, so a later alarm for the same schedule replaces the earlier notification.
        int id = intent.getIntExtra("schedule_id", 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, AtvIntro.class), 0));
        // API 26 and later require a channel; creating an existing channel again leaves it in
        // place, so repeating this on each alarm keeps one channel.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("alarm", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            b.setChannelId("alarm");
        }
        nm.notify(id, b.build());
    }
}
