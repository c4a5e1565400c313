/*
 * Runs the native daemon inside a foreground service and keeps it alive. onCreate loads the native
 * library, starts the daemon, takes CPU and Wi-Fi locks and posts an ongoing notification with a
 * quit action. onStartCommand stops the service when the intent carries STOP_ACTION. onDestroy
 * releases the locks, sends a restart broadcast unless a stop was requested, and stops the daemon.
 * The static Start, Stop and Quit switch between this service and FlexihubDummyService by sending
 * STOP_ACTION to one and starting the other.
 */
package us.velvivan.flexihub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;

public class FlexihubService extends Service
{
    private PowerManager.WakeLock mWakeLock = null;
    private WifiManager.WifiLock  mWifiLock = null;

    /**
     * Set once the daemon starts and cleared by STOP_ACTION. onDestroy sends the restart broadcast
     * only while this is true, so a destroy with no prior STOP_ACTION asks for a restart and an
     * explicit stop does not.
     */
    private boolean mNeedRestart = false;

    public FlexihubService() {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound; it is driven only by start intents.
        return null;
    }

    /**
     * Sends STOP_ACTION to the dummy service, then starts this one. On Android 8 and later it goes
     * through startForegroundService, whose requirement onCreate meets by calling startForeground.
     */
    public static void Start(Context context)
    {
        // Send stop action to dummy service before starting the main service
        Intent stopServiceIntent = new Intent(context, FlexihubDummyService.class);
        stopServiceIntent.setAction("STOP_ACTION");
        context.startService(stopServiceIntent);

        // Start service
        Intent startServiceIntent = new Intent(context, FlexihubService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            context.startService(startServiceIntent);
        }
        else
        {
            context.startForegroundService(startServiceIntent);
        }
    }

    /**
     * The reverse of Start. The stop reaches this service's onStartCommand, which clears
     * mNeedRestart so that onDestroy sends no restart broadcast, and then the dummy service is
     * started.
     */
    public static void Stop(Context context)
    {
        // Send stop action to service before starting the dummy service
        Intent stopServiceIntent = new Intent(context, FlexihubService.class);
        stopServiceIntent.setAction("STOP_ACTION");
        context.startService(stopServiceIntent);

        // Start dummy service
        Intent startServiceIntent = new Intent(context, FlexihubDummyService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            context.startService(startServiceIntent);
        }
        else
        {
            context.startForegroundService(startServiceIntent);
        }
    }

    /**
     * Sends STOP_ACTION to both services and starts neither. The notification's quit action
     * reaches this through FlexihubServiceStatusBroadcastReceiver.
     */
    public static void Quit(Context context)
    {
        Intent stopServiceIntent = new Intent(context, FlexihubService.class);
        stopServiceIntent.setAction("STOP_ACTION");
        context.startService(stopServiceIntent);

        stopServiceIntent = new Intent(context, FlexihubDummyService.class);
        stopServiceIntent.setAction("STOP_ACTION");
        context.startService(stopServiceIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Load modules
        System.loadLibrary("flexihubd");

        // Start native daemon
        MainActivity.StartDaemonNative();
        mNeedRestart = true;

        // Notify daemon about system HID
        if (App.getMainActivity() != null)
        {
            // The system HID is passed to the daemon only when the main activity exists and
            // returns a non-empty value.
            String systemHID = App.getMainActivity().GetSystemHID();
            if (systemHID != null && !systemHID.isEmpty())
            {
                MainActivity.NotifySystemHID(systemHID);
            }
        }

        // Start activity for exclude app from power saving optimization
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String packageName = App.getAppContext().getPackageName();
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

            // If the app is not exempt from battery optimization, the system screen that asks for
            // the exemption is opened for this package. FLAG_ACTIVITY_NEW_TASK is needed because a
            // service has no task of its own to start an activity in.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName))
            {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + App.getAppContext().getPackageName()));
                startActivity(intent);
            }
        }

        // Get wake lock for disable power saving
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "us.velvivan.flexihub:FlexihubCpuWakeLock");
        // Both locks are non-reference-counted, so the single release in onDestroy frees each one
        // no matter how often acquire was called.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();

        // Get wifi lock for disable Wi-Fi power saving
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // WIFI_MODE_FULL keeps the Wi-Fi radio awake while the lock is held.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "us.velvivan.flexihub:FlexihubWifiLock");
        mWifiLock.setReferenceCounted(false);
        mWifiLock.acquire();

        // Prepare stop service action
        Intent stopIntent = new Intent(this, FlexihubServiceStatusBroadcastReceiver.class).setAction("QUIT_ACTION");
        // The request code is the current time cast to int, so each creation gets a new code;
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent first. The broadcast
        // goes to FlexihubServiceStatusBroadcastReceiver, which quits both services and closes the
        // activity.
        PendingIntent pendingStopIntent = PendingIntent.getBroadcast(this, (int)System.currentTimeMillis(), stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(R.drawable.service_icon_stop, getResources().getString(R.string.action_quit), pendingStopIntent).build();

        // Prepare notification text
        String title     = getResources().getString(R.string.notification_running_title);
        String text      = getResources().getString(R.string.notification_running_text);
        // The builder below uses the same channel ID. Calling createNotificationChannel again with
        // an existing ID does not create a second channel.
        String channelId = "1";

        // Prepare notification channel and service notification for Android 8
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            String name = "FlexiHub notification channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel serviceChannel = new NotificationChannel(channelId, name, importance);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(serviceChannel);
        }

        // Get intent to launch main activity
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The intent acts like a launcher tap: it brings the app's existing task forward or starts
        // a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Prepare service notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentIntent(pendingIntent)
                .addAction(stopAction)
                .setOngoing(true);

        // On Android 5.0 and older, the media style with action 0 in compact view keeps the quit
        // button visible in the collapsed notification. Newer versions get expandable text
        // instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
        {
            notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large))
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0));
        }
        else
        {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        Notification notification = notificationBuilder.build();

        // A vendor-specific notification class is looked up by reflection. On devices without that
        // class, any exception is swallowed and the notification is used unchanged.
        if (notification != null)
        {
            // Unlock drawable icon for Xiaomi phones
            try
            {
                Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Field field = miuiNotification.getClass().getDeclaredField("customizedIcon");
                field.setAccessible(true);
                field.set(miuiNotification, true);
                Field extraNotificationField = notification.getClass().getField("extraNotification");
                extraNotificationField.setAccessible(true);
                extraNotificationField.set(notification, miuiNotification);

            }
            catch (Exception ignored)
            {

            }

            // Start service as foreground
            startForeground(1, notification);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // Only STOP_ACTION does anything here. Any other intent, or the null intent of a sticky
        // restart, just returns START_STICKY, so the system recreates the service if it kills it.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("STOP_ACTION"))
        {
            // Clearing the flag before stopSelf keeps onDestroy from sending the restart
            // broadcast.
            mNeedRestart = false;
            stopForeground(true);
            stopSelf();
        }
        return Service.START_STICKY;
    }

    public void onDestroy()
    {
        super.onDestroy();

        // Release CPU lock
        mWakeLock.release();

        // Release Wi-Fi lock
        mWifiLock.release();

        // Send broadcast to restart service
        if (mNeedRestart)
        {
            // Sent only when no STOP_ACTION has arrived since onCreate; any receiver registered
            // for this action string gets it.
            Intent broadcastIntent = new Intent("us.velvivan.flexihub.RestartFlexihubService");
            sendBroadcast(broadcastIntent);
        }

        // Stop native daemon
        MainActivity.StopDaemonNative();
    }
}
