package us.velvivan.flexihub;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric as Android would run it, and no more: MainActivity is launched
 * with the intent given, each service that the app asks to start is created and started and
 * listed as running for ActivityManager.getRunningServices, a broadcast that the app sends
 * reaches the receivers that its manifest declares for it, and the main looper runs on.
 */
class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    ActivityController<MainActivity> activity;
    /** While false, services that the app asks for wait, as if the system had not come to them yet. */
    boolean startServices = true;
    private int startId;
    private int broadcastsSeen;

    Host() {
        // Each test starts as a new process would: no singletons left from the one before.
        ReflectionHelpers.setStaticField(Controller.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(Model.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(JavaEventHandler.class, "sharedInstance", null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c2e9b7d4e31");
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    MainActivity launch() {
        return launch(launcherIntent());
    }

    MainActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity.get();
    }

    /** Lets the main looper run for the given time, starting services and delivering broadcasts on the way. */
    void run(long millis) {
        for (long t = 0; t <= millis; t += 50) {
            dispatch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        dispatch();
    }

    private void dispatch() {
        for (boolean busy = true; busy; ) {
            busy = false;
            Intent intent;
            while (startServices && (intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            while (broadcastsSeen < sent.size()) {
                deliver(sent.get(broadcastsSeen++));
                busy = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name, service);
            listRunning();
            service.create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
        if (shadowOf(service.get()).isStoppedBySelf())
            stopService(name);
    }

    void stopService(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        listRunning();
        service.destroy();
    }

    private void listRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private void deliver(Intent intent) {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
                receiver.onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Ends the run as Android ends a process: its services first, then the activity. */
    void close() {
        for (String name : new ArrayList<>(services.keySet()))
            stopService(name);
        if (activity != null)
            activity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
