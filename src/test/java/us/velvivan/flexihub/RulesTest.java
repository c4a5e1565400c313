/*
 * Checks the Controller's and Model's rules directly, mostly by calling their methods with small
 * JSON objects and asserting on model fields, banner text or the page. json() lets the test text
 * use single quotes, which are swapped for double quotes before Gson parses it. Tests that need
 * the UI call start() and then host.run so that posted page changes and banners land; the
 * Model-only tests build their own Model and need no host. The cases cover validators, the order
 * of checks after the splash, error mapping, status transitions, connection merging, node parsing,
 * USB descriptors and traffic formatting.
 */
package us.velvivan.flexihub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The rules, branches and error paths that the app rests on. */
public class RulesTest extends AppTest {
    /**
     * Every apostrophe becomes a double quote, so values in these tests cannot contain one. The
     * text must parse to a JSON object, or getAsJsonObject throws.
     */
    static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * Feeds a login result that has only an error field. emailLogin chooses between the email and
     * token wording and return pages, and the 300 ms run lets the banner and page change show.
     */
    void loginResult(String error, boolean emailLogin) {
        Controller.instance().OnCommandResultLoginNode(json("{}"), json("{'error':'" + error + "'}"), emailLogin);
        host.run(300);
    }

    @Test
    public void validatorsAcceptOnlyWellFormedInputAtTheirEdges() {
        Controller controller = new Controller();
        for (String email : new String[] { "", "@b.com", "ab.com", "a.b@c", "a@b.c", "a b@c.com" })
            assertFalse(email, controller.IsEmailValid(email));
        assertTrue(controller.IsEmailValid("a@b.co"));
        // Passwords shorter than four characters, or containing a space, fail; "abcd" is the
        // shortest that passes.
        for (String password : new String[] { "", "abc", "ab cd" })
            assertFalse(password, controller.IsPasswordValid(password));
        assertTrue(controller.IsPasswordValid("abcd"));
        // Hex tokens of 32 and of 40 characters both pass. A 33-character token fails, as does one
        // with '-' or a non-ASCII letter in place of hex digits.
        String token32 = "0123456789abcdefABCDEF0123456789";
        assertTrue(controller.IsTokenValid(token32));
        assertTrue(controller.IsTokenValid(token32 + "01234567"));
        for (String token : new String[] { "", token32 + "0", token32.replace('0', '-'), token32.replace('a', 'é') })
            assertFalse(token, controller.IsTokenValid(token));
    }

    @Test
    public void pageAfterSplashFollowsTheOrderOfItsChecks() {
        start();
        Model model = Model.instance();
        Controller controller = Controller.instance();
        // Each row sets the model and controller state and expects one page. Read top-down: a
        // missing control connection wins over everything, then a login request, then an offline
        // node. An offline node gives NoMaster with a network, NoInternet without one, and Splash
        // when mShowOffline is off. A node id of "0", or an unknown online state, also keeps
        // Splash.
        Object[][] cases = {
            // control, login requested, online (null: unknown), node id, show offline, network, page
            { false, true, false, "n1", true, true, Controller.Page.NoDaemon },
            { true, true, false, "n1", true, true, Controller.Page.Login },
            { true, false, false, "n1", true, true, Controller.Page.NoMaster },
            { true, false, false, "n1", true, false, Controller.Page.NoInternet },
            { true, false, false, "n1", false, true, Controller.Page.Splash },
            { true, false, true, "0", true, true, Controller.Page.Splash },
            { true, false, null, "n1", true, true, Controller.Page.Splash },
            { true, false, true, "n1", true, true, Controller.Page.Devices },
        };
        // The initial network info is kept so that each row can switch between it and null.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        for (Object[] c : cases) {
            // ResetModel clears the previous row, so a row with a null online value leaves the
            // state unknown instead of inheriting the last one.
            model.ResetModel();
            model.SetControlConnected((Boolean) c[0]);
            model.SetLoginRequested((Boolean) c[1]);
            if (c[2] != null)
                model.SetNodeOnline((Boolean) c[2]);
            model.SetNodeId((String) c[3]);
            // mShowOffline is private, so it is set by reflection.
            ReflectionHelpers.setField(controller, "mShowOffline", c[4]);
            shadowOf(connectivity).setActiveNetworkInfo((Boolean) c[5] ? network : null);
            controller.SelectPageAfterSplash();
            host.run(300);
            assertEquals(c[6], page());
        }
        // After the last row, an online node with a real id, the model counts the node as logged.
        assertTrue(model.IsNodeLogged());
    }

    @Test
    public void commandResultsReportEachErrorTheirWay() {
        start();
        // The same code gives different banners depending on the login kind. MAX_LIMIT_TRIAL reads
        // as the trial limit and returns to the email page, but reads as too many nodes on the
        // token page.
        loginResult("MAX_LIMIT_TRIAL", true);
        assertEquals(string(R.string.login_error_limit_trial), banner());
        assertEquals(Controller.Page.LoginEmail, page());
        loginResult("MAX_LIMIT_TRIAL", false);
        assertEquals(string(R.string.command_error_max_nodes), banner());
        assertEquals(Controller.Page.LoginToken, page());
        loginResult("TRIAL_OVER", true);
        assertEquals(string(R.string.login_error_trial_over), banner());
        loginResult("KEY_REVOKED", false);
        assertEquals(string(R.string.login_error_token_invalid), banner());
        // An unknown code falls back to the general failure text, while WRONG_VERSION switches to
        // the Outdated page.
        loginResult("some_new_error", true);
        assertEquals(string(R.string.login_error_failed), banner());
        loginResult("WRONG_VERSION", true);
        assertEquals(Controller.Page.Outdated, page());

        // Template for a finished add-invite result. The %s is the error code, and replace() swaps
        // in other commands below.
        String add = "{'event':'" + flexihub_java.DLL_EVENT_COMMAND_RESULT + "','status':'finished','parameters':{'command':'"
                + flexihub_java.DLL_CMD_ADD_INVITE + "'},'result':{'error':'%s'}}";
        // max_limit and already_exists share the too-many-nodes text, while bad_request gets the
        // generic operation error.
        events(String.format(add, "max_limit"));
        assertEquals(string(R.string.command_error_max_nodes), banner());
        events(String.format(add, "already_exists"));
        assertEquals(string(R.string.command_error_max_nodes), banner());
        events(String.format(add, "bad_request"));
        assertEquals(string(R.string.command_error_operation_error), banner());
        // A disconnect-device error, here "x", gives the disconnect error text; name_exist on
        // set-computer-name gives its own text.
        events(String.format(add, "x").replace(flexihub_java.DLL_CMD_ADD_INVITE, flexihub_java.DLL_CMD_DISCONNECT_DEVICE));
        assertEquals(string(R.string.disconnect_device_error), banner());
        events(String.format(add, "name_exist").replace(flexihub_java.DLL_CMD_ADD_INVITE, flexihub_java.DLL_CMD_SET_COMPUTER_NAME));
        assertEquals(string(R.string.computer_name_error_already_exists), banner());
        // A timeout status gives the timeout text even for an unknown command, and a failed login
        // gives the operation error. A finished result with no result object for an unknown
        // command gives the bad-parameter text.
        events("{'event':'" + flexihub_java.DLL_EVENT_COMMAND_RESULT + "','status':'timeout','parameters':{'command':'x'}}");
        assertEquals(string(R.string.command_error_timeout), banner());
        events("{'event':'" + flexihub_java.DLL_EVENT_COMMAND_RESULT + "','status':'failed','parameters':{'command':'" + flexihub_java.DLL_CMD_LOGIN + "'}}");
        assertEquals(string(R.string.command_error_operation_error), banner());
        events("{'event':'" + flexihub_java.DLL_EVENT_COMMAND_RESULT + "','status':'finished','parameters':{'command':'x'}}");
        assertEquals(string(R.string.command_error_bad_parameter), banner());
    }

    @Test
    public void serverMessagesShowBannersOrADialogWithDefaults() {
        start();
        TextView banner = activity.findViewById(R.id.textViewNotification);
        // A deverr banner shows its msg in the error colour, and a warn banner uses the notice
        // colour.
        Controller.instance().ParseErrorMessage(json("{'banner':{'kind':'deverr','msg':'Device error'}}"));
        host.run(300);
        assertEquals("Device error", banner());
        assertEquals(activity.getColor(R.color.error_banner_back), ((ColorDrawable) banner.getBackground()).getColor());
        Controller.instance().ParseErrorMessage(json("{'banner':{'kind':'warn','msg':'Heads up'}}"));
        host.run(300);
        assertEquals(activity.getColor(R.color.notify_banner_back), ((ColorDrawable) banner.getBackground()).getColor());

        // Each pair maps a dialog kind to the expected Severity name: logo shares Info, and an
        // unknown kind gives None. These dialogs have no buttons, so the fragment falls back to
        // "Back", "Open website" and an empty url.
        String[][] kinds = { { "warn", "Warning" }, { "err", "Error" }, { "inf", "Info" }, { "logo", "Info" }, { "other", "None" } };
        for (String[] kind : kinds) {
            Controller.instance().ParseErrorMessage(json("{'dialog':{'kind':'" + kind[0] + "','title':'T','text':'X'}}"));
            host.run(300);
            ErrorFragment dialog = (ErrorFragment) fragment(Controller.Page.CustomError);
            // mSeverity holds an ordinal, so the expected Severity is compared by its ordinal.
            assertEquals(kind[0], Controller.Severity.valueOf(kind[1]).ordinal(), dialog.mSeverity);
            assertEquals("Back", dialog.mBtnClose);
            assertEquals("Open website", dialog.mBtnUrl);
            assertEquals("", dialog.mUrl);
        }
        assertEquals(Controller.Page.CustomError, page());
    }

    @Test
    public void statusChangesActOnPipeTransitionsAndServerStates() {
        start();
        // A node id is set before the events so the test can see which status changes clear it.
        Model.instance().SetNodeId("kept");
        String status = "{'event':'" + flexihub_java.DLL_EVENT_STATUS_CHANGED
                + "','status':{'usb_driver':'missing','serial_driver':'driver_ok','pipe':'%s','server':'%s'}}";
        // A connected pipe and a connected server keep the id and show Login.
        events(String.format(status, "connected", "connected"));
        assertEquals("kept", Model.instance().GetNodeId());
        assertEquals(Controller.Page.Login, page());

        // A disconnected pipe clears the node id and the control flag and shows NoDaemon, even
        // though the server part asks for an upgrade.
        events(String.format(status, "disconnected", "server_upgrade_required"));
        assertEquals("", Model.instance().GetNodeId());
        assertFalse(Model.instance().IsControlConnected());
        assertEquals(Controller.Page.NoDaemon, page());

        // While the server is connecting, the node is neither online nor offline; a later
        // server_upgrade_required marks it offline and opens Outdated.
        events(String.format(status, "connected", "connecting"));
        assertTrue(Model.instance().IsControlConnected());
        assertFalse(Model.instance().IsNodeOnline() || Model.instance().IsNodeOffline());
        events(String.format(status, "connected", "server_upgrade_required"));
        assertTrue(Model.instance().IsNodeOffline());
        assertEquals(Controller.Page.Outdated, page());
    }

    @Test
    public void connectionUpdatesMergeIntoTheModel() {
        // Uses a separate Model, not the shared instance, so no host or service is involved.
        Model model = new Model();
        model.SetNodeId("me");
        String update = "{'id_connection':'c1','id_comp':'%s','id_device':'d1','status':'%s','stats':{'kbytes_in':%s,'kbytes_out':%s}}";
        // A connecting record is stored but not counted. Its start time is then set to 1 as a
        // marker, to see whether later updates reset it.
        model.OnConnectionStatusUpdated(json(String.format(update, "me", "connecting", 5, 7)));
        ConnectionInfo stored = model.GetConnectionInfo("c1");
        stored.mStartConnectionTime = 1;
        assertFalse(model.HasConnections());

        // Turning done sets a new start time above 1 and counts the connection. A zero kbytes_in
        // keeps the stored 5, while kbytes_out 9 replaces 7.
        model.OnConnectionStatusUpdated(json(String.format(update, "me", "done", 0, 9)));
        assertTrue(model.HasConnections());
        long started = stored.mStartConnectionTime;
        assertTrue(started > 1);
        assertEquals(5.0, stored.mKbytesIn, 0);
        assertEquals(9.0, stored.mKbytesOut, 0);
        // With the marker now 2, a repeated done leaves the start time alone. An empty status
        // keeps "done" and ignores the zero counts, so kbytes_in stays at the 6 from the update
        // before.
        stored.mStartConnectionTime = 2;
        model.OnConnectionStatusUpdated(json(String.format(update, "me", "done", 6, 9)));
        model.OnConnectionStatusUpdated(json(String.format(update, "me", "", 0, 0)));
        assertEquals(2, stored.mStartConnectionTime);
        assertEquals("done", stored.mStatus);
        assertEquals(6.0, stored.mKbytesIn, 0);

        // aborted removes the record. A sharing connection on another computer counts only once
        // the node id is that computer's, so whether a connection counts depends on its id_comp
        // being this node's id.
        model.OnConnectionStatusUpdated(json(String.format(update, "me", "aborted", 0, 0)));
        assertNull(model.GetConnectionInfo("c1"));
        model.OnConnectionStatusUpdated(json(String.format(update, "peer", "sharing", 0, 0)));
        assertFalse(model.HasConnections());
        model.SetNodeId("peer");
        assertTrue(model.HasConnections());
    }

    @Test
    public void parsingAppliesDefaultsLinkOrderAndInvites() {
        Model model = new Model();
        // One local node with five devices: the serial entry is left out of mDevices, which holds
        // the four usbdevice entries checked below.
        model.OnNodeInfoUpdated(json("{'id_comp':'n1','status':'online','local':true,'external_ip':'unconfirmed','devices':["
                + "{'kind':'serial','id_device':'s1','name':'COM1','description':''},"
                + "{'kind':'usbdevice','id_device':'u1','name':'Disk','description':'','invites':["
                + "{'id_invite':'i1','email':'a@x.example','status':'created'},{'id_invite':'i1','email':'b@x.example','status':'accepted'}]},"
                + "{'kind':'usbdevice','id_device':'u2','name':'Cam','description':'','usb_info':{'class':14},"
                + "'connect_info':{'status':'reconnecting','id_connection':'c','id_comp_client':'n2','id_redirector':'r','is_udp':'true'}},"
                + "{'kind':'usbdevice','id_device':'u3','name':'Pad','description':'',"
                + "'connect_info':{'status':'connecting','id_connection':'c3','id_comp_client':'n2','is_udp':'true'}},"
                + "{'kind':'usbdevice','id_device':'u4','name':'Key','description':'',"
                + "'connect_info':{'status':'done','id_connection':'c4','id_comp_client':'n2','link':'quic_nat','id_redirector':'r'}}]}"));
        NodeInfo node = model.mLocalNode;
        // A missing name and email default to empty strings, and an external_ip of "unconfirmed"
        // counts as not external.
        assertEquals("", node.mName);
        assertEquals("", node.mEmail);
        assertTrue(node.mOnline);
        assertFalse(node.mExternalIp);
        assertEquals(4, node.mDevices.size());
        UsbDeviceInfo disk = node.mDevices.get("u1");
        // Without usb_info the class is 0, and without connect_info there is no link and no
        // connection. Of two invites with the same id, the later one is kept.
        assertEquals(0, disk.mClass);
        assertNull(disk.mLink);
        assertFalse(disk.mIsConnected);
        assertEquals("b@x.example", disk.mInvites.get("i1").mEmail);
        UsbDeviceInfo cam = node.mDevices.get("u2");
        assertEquals(14, cam.mClass);
        // A redirector id gives the link "redirector", and a reconnecting status counts as
        // connected; the connected user defaults to empty.
        assertEquals("redirector", cam.mLink);
        assertTrue(cam.mIsConnected);
        assertEquals("", cam.mConnectedUser);
        // is_udp without a redirector gives "udp", and a connecting device is not yet connected.
        // An explicit link wins over a redirector id, as u4 shows.
        assertEquals("udp", node.mDevices.get("u3").mLink);
        assertFalse(node.mDevices.get("u3").mIsConnected);
        assertEquals("quic_nat", node.mDevices.get("u4").mLink);

        // A deleted status removes the node from the model.
        model.OnNodeInfoUpdated(json("{'id_comp':'n1','status':'deleted','external_ip':'','devices':[]}"));
        assertNull(model.GetNodeInfo("n1"));
        // service_auto_connect sets the connection's auto-connect flag.
        assertTrue(ConnectionInfo.FromJson(json("{'id_connection':'c','id_comp':'n','id_device':'d','service_auto_connect':true}")).mAutoConnect);
    }

    @Test
    public void usbDescriptorsGiveTheInterfaceClassNameFallbacksAndSpeed() {
        start();
        loginByEmail("friend@example.com", "friend12");
        // The class comes from the interface descriptor, 0xE0 (224), which the Devices page shows
        // as the wireless class name.
        attach("/dev/bus/usb/001/002", 0, "Acme", "Radio", new UsbInterface(0, 0, "bt", 0xE0, 1, 1));
        assertEquals(224, Model.instance().mLocalNode.mDevices.get("/dev/bus/usb/001/002").mClass);
        assertEquals(string(R.string.usb_class_wireless), text(Controller.Page.Devices, R.id.deviceDescription));
        // Subclass and protocol also come from the interface. The non-ASCII letter in the product
        // name becomes '?', and the missing manufacturer gives a hex description.
        attach("/dev/bus/usb/001/003", 0, null, "Café", new UsbInterface(0, 0, "storage", 8, 6, 80));
        UsbDeviceInfo disk = Model.instance().mLocalNode.mDevices.get("/dev/bus/usb/001/003");
        assertEquals(8, disk.mClass);
        assertEquals(6, disk.mSubClass);
        assertEquals(80, disk.mProtocol);
        assertEquals("Caf?", disk.mName);
        assertEquals("0x04D8", disk.mDescription);
        // A missing product name gives a hex string as the name.
        attach("/dev/bus/usb/001/004", 0, "Acme", null, new UsbInterface(0, 0, "hid", 3, 1, 2));
        assertEquals("0x000A", Model.instance().mLocalNode.mDevices.get("/dev/bus/usb/001/004").mName);

        // The receiver is private to the activity, so it is read by reflection to test
        // speed_from_bcdUSB on its own.
        UsbBroadcastReceiver receiver = ReflectionHelpers.getField(activity, "mUsbBroadcastReceiver");
        // Each pair is a bcdUSB value and the expected speed ordinal: 1.00 gives 1, 1.10 gives 2,
        // 2.00 gives 3 and 3.10 gives 5, while 4.00 and zero both give 0.
        int[][] speeds = { { 0x0100, 1 }, { 0x0110, 2 }, { 0x0200, 3 }, { 0x0310, 5 }, { 0x0400, 0 }, { 0x0000, 0 } };
        for (int[] speed : speeds)
            assertEquals(Integer.toHexString(speed[0]), speed[1], receiver.speed_from_bcdUSB(speed[0]).ordinal());
    }

    @Test
    public void trafficIsShownInKilobytesMegabytesOrGigabytes() {
        start();
        String connection = connectPeer();
        String node = Model.instance().GetNodeId();
        // Stats template for the connected mouse. The first %s is kbytes_in, shown as Downloaded;
        // the second is kbytes_out, shown as Uploaded.
        String stats = "{'event':'" + flexihub_java.DLL_EVENT_CONNECTION_STATUS + "','id_connection':'" + connection + "','id_comp':'"
                + node + "','id_device':'" + MOUSE + "','status':'done','stats':{'kbytes_in':%s,'kbytes_out':%s}}";
        TextView text = view(Controller.Page.Devices, R.id.deviceStatusConnectedStats);
        // 3145728 KB is 3145728/1024/1024 = 3 GB and 1536 KB is 1.5 MB, each shown with two
        // decimals.
        events(String.format(stats, 1536, 3145728));
        assertEquals("Uploaded 3.00 GB, Downloaded 1.50 MB", text.getText().toString());
        // 1048575 KB is one kilobyte short of a gigabyte, so it stays in megabytes even though it
        // rounds to 1024.00; 512.5 KB stays in kilobytes.
        events(String.format(stats, 512.5, 1048575));
        assertEquals("Uploaded 1024.00 MB, Downloaded 512.50 KB", text.getText().toString());
    }
}
