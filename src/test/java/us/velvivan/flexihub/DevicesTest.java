/*
 * Exercises the logged-in side of the app through the AppTest helpers: the Devices page and action
 * bar before and after a device is plugged in, invitations sent and deleted, the settings popup's
 * links and quit, logout, and a device's attach and detach as the model records them. Each test
 * starts the app and logs in where needed. It then checks views, banners and model fields after
 * letting the looper run.
 */
package us.velvivan.flexihub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

/** The Devices page, invitations, the action bar menu, logout and USB devices. */
public class DevicesTest extends AppTest {
    /**
     * Action bar views live in its custom view, not in any page fragment.
     */
    View bar(int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    /**
     * Gives the resource id that the image's drawable was created from, so icons can be compared
     * by id.
     */
    int drawableOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void devicesPageShowsTheNodeTheFirstDeviceAndItsConnection() {
        start();
        loginByEmail(EMAIL, PASSWORD);
        ViewSwitcher switcher = view(Controller.Page.Devices, R.id.devicePageSwitcher);
        // Before any device is plugged in, the switcher shows the no-device layout and the bar
        // counts zero devices with a green indicator.
        assertEquals(R.id.layoutNoDevice, switcher.getCurrentView().getId());
        assertEquals("Android-4e31", ((TextView) bar(R.id.nodeDescription)).getText().toString());
        assertEquals(string(R.string.node_description_devices_0), ((TextView) bar(R.id.nodeDevices)).getText().toString());
        assertEquals(R.drawable.node_indicator_green, drawableOf((ImageView) bar(R.id.actionIndicator)));

        attach(MOUSE, 3, "Logitech", "USB Mouse");
        // An extra half second lets the page update after the plug-in.
        host.run(500);
        assertEquals(R.id.layoutDeviceInfo, switcher.getCurrentView().getId());
        assertEquals("1 device", ((TextView) bar(R.id.nodeDevices)).getText().toString());
        assertEquals("USB Mouse", text(Controller.Page.Devices, R.id.deviceName));
        // attach gives a class-3 device protocol 1, and the app shows the HID keyboard text for
        // it.
        assertEquals(string(R.string.usb_class_hid_keyboard), text(Controller.Page.Devices, R.id.deviceDescription));
        assertEquals("office-pc", text(Controller.Page.Devices, R.id.deviceStatusConnectedComputer));
        // The traffic figures vary with timing, so only their format is checked; "Uploaded 1.5 KB,
        // Downloaded 0 KB" would match.
        assertTrue(text(Controller.Page.Devices, R.id.deviceStatusConnectedStats).matches("Uploaded [0-9.]+ KB, Downloaded [0-9.]+ KB"));
        assertEquals(R.drawable.device_connected_udp, drawableOf(view(Controller.Page.Devices, R.id.deviceStatusIndicator)));
        assertEquals("office-pc connected to USB Mouse", banner());

        // After the disconnect the device shows as ready: its status text and icon change, and the
        // disconnect button is hidden.
        click(Controller.Page.Devices, R.id.deviceButtonDisconnect);
        assertEquals(string(R.string.device_status_ready), text(Controller.Page.Devices, R.id.deviceStatusReadyDescription));
        assertEquals(R.drawable.device_ready, drawableOf(view(Controller.Page.Devices, R.id.deviceStatusIndicator)));
        assertEquals(View.GONE, view(Controller.Page.Devices, R.id.deviceButtonDisconnect).getVisibility());
    }

    @Test
    public void invitesAreSentByButtonOrDoneKeyListedAndDeletedFromTheRowMenu() {
        start();
        loginByEmail(EMAIL, PASSWORD);
        // Class 8, not 3, so attach gives this device protocol 0.
        attach(MOUSE, 8, "SanDisk", "Cruzer");
        type(Controller.Page.Devices, R.id.inviteEditEmail, "friend@example");
        // Send stays hidden for the first address and shows for the second, which adds a
        // dot-separated ending.
        assertEquals(View.GONE, view(Controller.Page.Devices, R.id.inviteButtonSend).getVisibility());
        type(Controller.Page.Devices, R.id.inviteEditEmail, "friend@example.com");
        assertEquals(View.VISIBLE, view(Controller.Page.Devices, R.id.inviteButtonSend).getVisibility());
        click(Controller.Page.Devices, R.id.inviteButtonSend);

        ListView invites = view(Controller.Page.Devices, R.id.listInvites);
        assertEquals(1, invites.getAdapter().getCount());
        View row = invites.getAdapter().getView(0, null, invites);
        assertEquals("friend@example.com", ((TextView) row.findViewById(R.id.inviteUserEmail)).getText().toString());
        assertEquals(string(R.string.invite_status_created), ((TextView) row.findViewById(R.id.inviteStatus)).getText().toString());
        // Sending an invite clears the email field.
        assertEquals("", text(Controller.Page.Devices, R.id.inviteEditEmail));

        type(Controller.Page.Devices, R.id.inviteEditEmail, "nobody@example.com");
        ((EditText) view(Controller.Page.Devices, R.id.inviteEditEmail)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.run(500);
        assertEquals(string(R.string.invite_error_unknown_user), banner());

        // row was built before the failed invite, and its menu button still opens the popup menu
        // for the first invite.
        row.findViewById(R.id.inviteButtonMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(string(R.string.action_delete_invite), menu.getMenu().getItem(0).getTitle().toString());
        // The shadow hands back the menu's click listener, which is called with Delete as a tap
        // would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        host.run(500);
        invites = view(Controller.Page.Devices, R.id.listInvites);
        assertEquals(0, invites.getAdapter().getCount());
    }

    @Test
    public void actionBarMenuOpensHelpShowsTheEmailAndLogsOutOnlyOnDevices() {
        start();
        bar(R.id.actionSettings).performClick();
        View menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.buttonLogout).getVisibility());
        menu.findViewById(R.id.buttonHelpCenter).performClick();
        assertEquals("https://www.vendor.example/help/android.html", shadowOf(activity).getNextStartedActivity().getDataString());

        loginByEmail(EMAIL, PASSWORD);
        bar(R.id.actionSettings).performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        menu = popup.getContentView();
        assertEquals("Logged in as " + EMAIL, ((TextView) menu.findViewById(R.id.textLoginInfo)).getText().toString());
        menu.findViewById(R.id.buttonSendFeedback).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://www.vendor.example/contacts/"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.buttonLogout).getVisibility());
        // The popup is opened again and its newest window taken before Quit is pressed.
        bar(R.id.actionSettings).performClick();
        menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.buttonQuit).performClick();
        host.run(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutShowsSplashAtOnceThenLogin() {
        start();
        loginByEmail(EMAIL, PASSWORD);
        bar(R.id.actionSettings).performClick();
        // Cleared after the menu opens, so shown holds only the pages that the logout selects.
        shown.clear();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.buttonLogout).performClick();
        host.run(1000);
        // Splash comes first and Login follows within one second. The model's email is emptied and
        // its local node dropped.
        assertEquals(Arrays.asList(Controller.Page.Splash, Controller.Page.Login), shown);
        assertEquals("", Model.instance().GetEmail());
        assertNull(Model.instance().mLocalNode);
    }

    @Test
    public void attachedDeviceIsReadAndReportedAndItsDetachToo() {
        start();
        // This login uses a second account. Here the banner reports the attach to the local node,
        // not a connection.
        loginByEmail("friend@example.com", "friend12");
        UsbDevice device = attach(MOUSE, 3, "Logitech", "USB Mouse");
        assertEquals("Device USB Mouse attached to Android-4e31", banner());
        UsbDeviceInfo info = Model.instance().mLocalNode.mDevices.get(MOUSE);
        assertEquals("USB Mouse", info.mName);
        assertEquals("Logitech", info.mDescription);
        assertEquals(0x04d8, info.mIdVendor);
        // Revision 0x0110 comes from the version string "1.10" that attach passes, read as the
        // binary-coded digits 01 and 10.
        assertEquals(0x0110, info.mIdRevision);
        assertEquals(3, info.mClass);

        // The detach takes the same broadcast route as the attach. The model's device map empties
        // and the page falls back to the no-device layout.
        host.app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        host.run(500);
        assertTrue(Model.instance().mLocalNode.mDevices.isEmpty());
        ViewSwitcher switcher = view(Controller.Page.Devices, R.id.devicePageSwitcher);
        assertEquals(R.id.layoutNoDevice, switcher.getCurrentView().getId());
    }
}
