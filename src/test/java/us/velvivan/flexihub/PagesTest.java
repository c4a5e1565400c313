/*
 * Drives the running app through AppTest's host and checks which Controller page is shown, along
 * with its texts, buttons and the banner. Library events go in as JSON text via events(), and some
 * UI actions are taken directly. Each test calls start() first and advances the host clock with
 * host.run so that posted work and delays finish before the asserts. The status helper builds the
 * status-changed event that several tests share; the other events are written inline using the
 * flexihub_java event and command names. Robolectric shadows stand in for connectivity, started
 * activities and the log.
 */
package us.velvivan.flexihub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The error pages, the banner, the library's events, analytics and crash reports. */
public class PagesTest extends AppTest {
    /**
     * Builds a status-changed event with both drivers reported as driver_ok, so only the pipe and
     * server states vary; for example, status("connected", "disconnected") means the control pipe
     * is up but the server is not.
     */
    static String status(String pipe, String server) {
        return "{\"event\":\"" + flexihub_java.DLL_EVENT_STATUS_CHANGED + "\",\"status\":{\"usb_driver\":\"driver_ok\","
                + "\"serial_driver\":\"driver_ok\",\"pipe\":\"" + pipe + "\",\"server\":\"" + server + "\"}}";
    }

    @Test
    public void noDaemonPageStartsTheService() {
        start();
        // Stopping the service through Stop drops the control connection, and one second later the
        // app is on NoDaemon with the first error title.
        FlexihubService.Stop(host.app);
        host.run(1000);
        assertEquals(Controller.Page.NoDaemon, page());
        assertEquals(string(R.string.error_title_1), text(Controller.Page.NoDaemon, R.id.errorTitle));
        // A retry cut short by leaving the app, or by hiding the page, puts the button back.
        host.startServices = false;
        Button retry = view(Controller.Page.NoDaemon, R.id.buttonErrorPrimary);
        retry.performClick();
        // Cycling the activity's lifecycle after the click must show the retry button again and
        // leave the progress view with no animation.
        host.activity.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertNull(view(Controller.Page.NoDaemon, R.id.progressErrorPrimary).getAnimation());
        retry.performClick();
        Fragment noDaemon = fragment(Controller.Page.NoDaemon);
        // Hiding and then showing the fragment is the second way of cutting the retry short, and
        // the button must again be visible afterwards.
        activity.getSupportFragmentManager().beginTransaction().hide(noDaemon).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(noDaemon).commitNow();
        assertEquals(View.VISIBLE, retry.getVisibility());
        host.startServices = true;
        // With starts allowed again, one click starts FlexihubService, and the connected control
        // pipe moves the app on to Login.
        click(Controller.Page.NoDaemon, R.id.buttonErrorPrimary);
        assertTrue(host.services.containsKey(FlexihubService.class.getName()));
        assertEquals(Controller.Page.Login, page());
    }

    @Test
    public void offlineNodeShowsNoMasterOrNoInternetAndOffersToDisconnectAll() {
        start();
        // connectPeer leaves one connection on this node, so the disconnect-all button has
        // something to act on.
        String connection = connectPeer();
        String node = Model.instance().GetNodeId();
        // The three events are: pipe connected but server disconnected, the local node reported
        // offline, and the connection marked done. Together they lead to NoMaster rather than
        // Devices.
        events(status("connected", "disconnected"),
                "{\"event\":\"" + flexihub_java.DLL_EVENT_COMPUTER_CHANGED + "\",\"comp_info\":{\"id_comp\":\"" + node
                        + "\",\"status\":\"offline\",\"local\":true,\"external_ip\":\"\",\"devices\":[]}}",
                "{\"event\":\"" + flexihub_java.DLL_EVENT_CONNECTION_STATUS + "\",\"id_connection\":\"" + connection
                        + "\",\"id_comp\":\"" + node + "\",\"id_device\":\"d\",\"status\":\"done\"}");
        host.run(1500);
        assertEquals(Controller.Page.NoMaster, page());
        assertEquals(string(R.string.error_title_2), text(Controller.Page.NoMaster, R.id.errorTitle));
        Button disconnectAll = view(Controller.Page.NoMaster, R.id.buttonErrorSecondary);
        assertEquals(View.VISIBLE, disconnectAll.getVisibility());
        // Disconnecting all empties the model's connections, and the secondary button is then
        // hidden because nothing is left to drop.
        disconnectAll.performClick();
        host.run(500);
        assertFalse(Model.instance().HasConnections());
        assertEquals(View.GONE, disconnectAll.getVisibility());

        // With the active network removed, the primary retry lands on NoInternet instead of
        // NoMaster.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(Controller.Page.NoMaster, R.id.buttonErrorPrimary);
        assertEquals(Controller.Page.NoInternet, page());
        assertEquals(string(R.string.error_title_3), text(Controller.Page.NoInternet, R.id.errorTitle));
    }

    @Test
    public void outdatedPageOpensTheStore() {
        start();
        // A server_upgrade_required status alone is enough for the Outdated page, whose progress
        // view stays hidden; its button opens the store page for this package.
        events(status("connected", "server_upgrade_required"));
        assertEquals(Controller.Page.Outdated, page());
        assertEquals(View.GONE, view(Controller.Page.Outdated, R.id.progressErrorPrimary).getVisibility());
        click(Controller.Page.Outdated, R.id.buttonErrorPrimary);
        assertEquals("market://details?id=us.velvivan.flexihub", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void customErrorPageShowsTheServerDialog() {
        start();
        // A login command result with error "disabled" and a dialog in errmsg shows the
        // CustomError page built from the dialog's title, text and url button, with the default
        // labels "Open website" and "Back".
        events("{\"event\":\"" + flexihub_java.DLL_EVENT_COMMAND_RESULT + "\",\"status\":\"finished\",\"parameters\":{\"command\":\""
                + flexihub_java.DLL_CMD_LOGIN + "\"},\"result\":{\"error\":\"disabled\",\"errmsg\":{\"dialog\":{\"kind\":\"err\","
                + "\"title\":\"Account locked\",\"text\":\"Ask your admin.\",\"buttons\":{\"url\":\"https://vendor.example/unlock\"}}}}}");
        assertEquals(Controller.Page.CustomError, page());
        assertEquals("Account locked", text(Controller.Page.CustomError, R.id.errorTitle));
        assertEquals("Ask your admin.", text(Controller.Page.CustomError, R.id.errorDescription));
        assertEquals("Open website", text(Controller.Page.CustomError, R.id.buttonErrorPrimary));
        assertEquals("Back", text(Controller.Page.CustomError, R.id.buttonErrorSecondary));
        click(Controller.Page.CustomError, R.id.buttonErrorPrimary);
        assertEquals("https://vendor.example/unlock", shadowOf(activity).getNextStartedActivity().getDataString());
        click(Controller.Page.CustomError, R.id.buttonErrorSecondary);
        assertEquals(Controller.Page.Login, page());

        // Called directly with an empty url, the page puts the close label on the primary button
        // and hides the secondary one; the primary then returns to Login.
        activity.ShowErrorPage("Notice", "Read this.", "Close", "Open website", "", Controller.Severity.Info);
        host.run(500);
        assertEquals("Close", text(Controller.Page.CustomError, R.id.buttonErrorPrimary));
        assertEquals(View.GONE, view(Controller.Page.CustomError, R.id.buttonErrorSecondary).getVisibility());
        click(Controller.Page.CustomError, R.id.buttonErrorPrimary);
        assertEquals(Controller.Page.Login, page());
    }

    @Test
    public void bannerShowsErrorsAndNoticesInTheirColoursForFiveSeconds() {
        start();
        TextView banner = activity.findViewById(R.id.textViewNotification);
        // An error notice uses the error colour, and host.run(100) lets the posted update reach
        // the view.
        activity.ShowNotification("Something failed", true);
        host.run(100);
        assertEquals("Something failed", banner());
        assertEquals(activity.getColor(R.color.error_banner_back), ((ColorDrawable) banner.getBackground()).getColor());
        // A later notice replaces the text and uses the notice colour. It is still shown 4 seconds
        // after being posted and is gone after 5.5 seconds.
        activity.ShowNotification("All good", false);
        host.run(4000);
        assertEquals("All good", banner());
        assertEquals(activity.getColor(R.color.notify_banner_back), ((ColorDrawable) banner.getBackground()).getColor());
        host.run(1500);
        assertNull(banner());
    }

    @Test
    public void libraryEventsUpdateTheModelAndTheRestAreLogged() {
        start();
        // The log is cleared first so that the per-tag counts below count only these events.
        ShadowLog.clear();
        // MISC_INFO fills the model's email and server version. The unknown event is logged under
        // OnDllEventCallback, and each of the other five events is logged exactly once under its
        // own tag, as the loop checks.
        events("{\"event\":\"" + flexihub_java.DLL_EVENT_LICENSE_CHANGED + "\",\"plan\":\"free\"}",
                "{\"event\":\"no_such_event\"}",
                "{\"event\":\"" + flexihub_java.DLL_EVENT_TIME_LIMIT + "\",\"minutes\":5}",
                "{\"event\":\"" + flexihub_java.DLL_EVENT_BANNER + "\",\"text\":\"Sale\"}",
                "{\"event\":\"" + flexihub_java.DLL_EVENT_CHAT_MESSAGE + "\",\"text\":\"hi\"}",
                "{\"event\":\"" + flexihub_java.DLL_EVENT_CHAT_STATUS + "\",\"status\":\"read\"}",
                "{\"event\":\"" + flexihub_java.DLL_EVENT_MISC_INFO + "\",\"email\":\"a@b.example\",\"server_version\":\"7.1\"}");
        assertEquals("a@b.example", Model.instance().GetEmail());
        assertEquals("7.1", Model.instance().GetServerVersion());
        for (String tag : new String[] { "LicenseChangedEvent", "OnDllEventCallback", "TimeLimitEvent", "BannerEvent", "ChatMessageEvent", "ChatStatusEvent" })
            assertEquals(tag, 1, ShadowLog.getLogsForTag(tag).size());

        // A MISC_INFO with no fields keeps the stored version, and a pipe-disconnected status
        // clears the control connection and shows NoDaemon.
        events("{\"event\":\"" + flexihub_java.DLL_EVENT_MISC_INFO + "\"}", status("disconnected", "connected"));
        assertEquals("7.1", Model.instance().GetServerVersion());
        assertFalse(Model.instance().IsControlConnected());
        assertEquals(Controller.Page.NoDaemon, page());
    }

    @Test
    public void screensAndEventsReachAnalyticsAndExceptionsReachCrashlytics() {
        // AnalyticsShadow.logged is static and shared between tests, so it is cleared before
        // start() records the launch's screens and events.
        AnalyticsShadow.logged.clear();
        start();
        loginByEmail(EMAIL, "wrong-password");
        // A failed email login must have logged the login_required and login_node events and the
        // Login and LoginEmail screens; screen names carry the "screen:" prefix.
        assertTrue(AnalyticsShadow.logged.containsAll(java.util.Arrays.asList("login_required", "screen:Login", "screen:LoginEmail", "login_node")));

        ShadowLog.clear();
        RuntimeException crash = new RuntimeException("crash");
        // The reported throwable reaches the log under the FirebaseCrashlytics tag once the host
        // has run for 100 ms.
        MainActivity.LogCrashlyticsEvent(crash);
        host.run(100);
        assertEquals(crash, ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable);
    }
}
