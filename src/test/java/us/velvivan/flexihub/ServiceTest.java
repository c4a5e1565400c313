/*
 * Checks the launch path, FlexihubService's foreground run and restart rules, and the broadcast
 * receiver that swaps FlexihubService with FlexihubDummyService or quits. AppTest's host keeps
 * running services in host.services by class name, and the helpers use it to reach a service and
 * its last foreground notification. host.startServices decides whether start requests take effect.
 * broadcast() sends an explicit intent to the status receiver, then runs the host for one second
 * so the swap completes.
 */
package us.velvivan.flexihub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The launch and its page choice, the services and the status receiver. */
public class ServiceTest extends AppTest {
    /**
     * Keys into host.services for the two services.
     */
    static final String MAIN = FlexihubService.class.getName();
    static final String DUMMY = FlexihubDummyService.class.getName();

    Service service(String name) {
        return host.services.get(name).get();
    }

    Notification notification(String name) {
        return shadowOf(service(name)).getLastForegroundNotification();
    }

    void broadcast(String action) {
        host.app.sendBroadcast(new Intent(host.app, FlexihubServiceStatusBroadcastReceiver.class).setAction(action));
        host.run(1000);
    }

    @Test
    public void launchShowsNoDaemonUntilTheServiceRunsThenLogin() {
        // Blocking service starts keeps the daemon down, so the splash gives way to NoDaemon after
        // two seconds.
        host.startServices = false;
        launch(Host.launcherIntent());
        assertEquals(Controller.Page.Splash, page());
        host.run(2000);
        assertEquals(Controller.Page.NoDaemon, page());

        // Once starts are allowed, the app brings up the service itself within a second, and the
        // recorded pages are exactly NoDaemon then Login.
        host.startServices = true;
        host.run(1000);
        assertTrue(host.services.containsKey(MAIN));
        assertEquals(Arrays.asList(Controller.Page.NoDaemon, Controller.Page.Login), shown);
    }

    @Test
    public void intentsWithoutAnActionStillLaunchTheApp() {
        // An intent with no action still opens the app, and a later actionless onNewIntent leaves
        // the page on Login.
        launch(new Intent());
        host.run(3000);
        assertEquals(Controller.Page.Login, page());
        activity.onNewIntent(new Intent());
        host.run(500);
        assertEquals(Controller.Page.Login, page());
    }

    @Test
    public void serviceRunsTheDaemonInTheForegroundAndRestartsAfterAnUnplannedStop() {
        start();
        Service service = service(MAIN);
        assertTrue(Model.instance().IsControlConnected());
        // While it runs, the service holds a wake lock and a Wi-Fi lock (read by reflection) and
        // shows a running notification whose first action carries QUIT_ACTION.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(ReflectionHelpers.<WifiManager.WifiLock>getField(service, "mWifiLock").isHeld());
        Notification notification = notification(MAIN);
        assertEquals(string(R.string.notification_running_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(string(R.string.action_quit), notification.actions[0].title.toString());
        assertEquals("QUIT_ACTION", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());

        // An unplanned stop releases the wake lock, and the service comes back within a second on
        // Login. A stop through Stop does not restart it and leaves the app on NoDaemon.
        host.stopService(MAIN);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.run(1000);
        assertTrue(host.services.containsKey(MAIN));
        assertEquals(Controller.Page.Login, page());

        FlexihubService.Stop(host.app);
        host.run(1000);
        assertFalse(host.services.containsKey(MAIN));
        assertEquals(Controller.Page.NoDaemon, page());
    }

    @Test
    public void statusReceiverSwapsTheServicesAndQuits() {
        start();
        // STOP_ACTION replaces the main service with the dummy one, whose stopped notification
        // offers START_ACTION to swap back. QUIT_ACTION then stops every service and finishes the
        // activity.
        broadcast("STOP_ACTION");
        assertFalse(host.services.containsKey(MAIN));
        assertTrue(host.services.containsKey(DUMMY));
        assertEquals(Controller.Page.NoDaemon, page());

        Notification stopped = notification(DUMMY);
        assertEquals(string(R.string.notification_stopped_title), stopped.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("START_ACTION", shadowOf(stopped.actions[0].actionIntent).getSavedIntent().getAction());
        broadcast("START_ACTION");
        assertTrue(host.services.containsKey(MAIN));
        assertFalse(host.services.containsKey(DUMMY));
        assertEquals(Controller.Page.Login, page());

        broadcast("QUIT_ACTION");
        assertTrue(host.services.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
