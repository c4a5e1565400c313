/*
 * Keeps a foreground notification up while the main service is stopped, so the user can start it
 * again from there. The notification is built and posted in onCreate, with a Start action that
 * broadcasts START_ACTION to FlexihubServiceStatusBroadcastReceiver. Each start command is then
 * checked for STOP_ACTION, which takes the notification down and ends the service.
 */
package us.velvivan.flexihub;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Stands while FlexihubService is stopped (FlexihubService.Stop starts it). Its foreground
 * notification offers the Start action, which sends START_ACTION to
 * FlexihubServiceStatusBroadcastReceiver. STOP_ACTION stops it.
 */
public class FlexihubDummyService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Intent startIntent = new Intent(this, FlexihubServiceStatusBroadcastReceiver.class).setAction("START_ACTION");
        // The request code comes from the clock cast to int, and FLAG_CANCEL_CURRENT cancels any
        // matching pending intent before this one is made, so the Start button gets a new one each
        // time the service is created.
        PendingIntent pendingStartIntent = PendingIntent.getBroadcast(this, (int)System.currentTimeMillis(), startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action startAction = new NotificationCompat.Action.Builder(R.drawable.ic_notification_small, getResources().getString(R.string.action_start), pendingStartIntent).build();

        // Same channel as FlexihubService's notification
        String channelId = "1";
        // Notification channels exist only from Android 8.0 (API 26); on earlier versions the
        // builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel serviceChannel = new NotificationChannel(channelId, "FlexiHub notification channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(serviceChannel);
        }

        String text = getResources().getString(R.string.notification_stopped_text);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getResources().getString(R.string.notification_stopped_title))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .addAction(startAction)
                .setOngoing(true);

        // Posting in onCreate puts the notification up before any start command is handled, and
        // setOngoing keeps the user from swiping it away.
        startForeground(2, notificationBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        if (intent != null && "STOP_ACTION".equals(intent.getAction()))
        {
            // true removes the notification as well, before stopSelf ends the service.
            stopForeground(true);
            stopSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service on its own if the
        // process is killed.
        return Service.START_NOT_STICKY;
    }
}
