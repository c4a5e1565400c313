/*
 * Base for the app's Robolectric tests. Each test gets a fresh Host, launches MainActivity through
 * it and then drives the pages by showing, typing and clicking, with a fixed run of the main
 * looper after each step so that services, broadcasts and delayed work can catch up. Views are
 * reached through the fragment that the activity's pager adapter holds for a page. Each page the
 * pager selects is appended to shown, so tests can check the order of pages.
 */
package us.velvivan.flexihub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The app started the README's way, with helpers that use its pages as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Account, token and device path that the tests log in with and plug in, and that they compare
     * the app's state against.
     */
    static final String EMAIL = "demo@example.com";
    static final String PASSWORD = "demo1234";
    static final String TOKEN = "0123456789abcdef0123456789abcdef";
    static final String MOUSE = "/dev/bus/usb/001/002";

    Host host;
    MainActivity activity;
    /** Each page that the pager selected since the launch, in order. */
    final List<Controller.Page> shown = new ArrayList<>();

    @Before
    public void startHost() {
        // Built before each test, because Host clears the app's singletons as a new process would.
        host = new Host();
    }

    @After
    public void stopHost() {
        host.close();
    }

    /** Launches the app and lets its service come up and its splash end. */
    MainActivity start() {
        launch(Host.launcherIntent());
        // Three seconds cover the service start and the splash before a test touches any page.
        host.run(3000);
        return activity;
    }

    MainActivity launch(Intent intent) {
        activity = host.launch(intent);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Registered after launch, so any page selected during the launch itself is not recorded.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                shown.add(Controller.Page.values()[position]);
            }
        });
        return activity;
    }

    Controller.Page page() {
        return Controller.Page.values()[activity.GetCurrentPage()];
    }

    Fragment fragment(Controller.Page page) {
        // Read by reflection from the activity's private field. Pages are indexed by their ordinal
        // in Controller.Page.
        FlexihubPagerAdapter adapter = ReflectionHelpers.getField(activity, "mPagerAdapter");
        return adapter.getFragment(page.ordinal());
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(Controller.Page page, int id) {
        // A fragment's getView is null until its view has been created, so the pager must already
        // have built that page.
        return (T) fragment(page).getView().findViewById(id);
    }

    String text(Controller.Page page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    void show(Controller.Page page) {
        activity.ShowPage(page);
        host.run(100);
    }

    void type(Controller.Page page, int id, String text) {
        EditText edit = view(page, id);
        edit.setText(text);
        host.run(100);
    }

    void click(Controller.Page page, int id) {
        view(page, id).performClick();
        host.run(1000);
    }

    /** The banner's text while it shows, else null. */
    String banner() {
        TextView banner = activity.findViewById(R.id.textViewNotification);
        return banner.getVisibility() == View.VISIBLE ? banner.getText().toString() : null;
    }

    String string(int id) {
        return activity.getString(id);
    }

    void loginByEmail(String email, String password) {
        show(Controller.Page.LoginEmail);
        type(Controller.Page.LoginEmail, R.id.editEmail, email);
        type(Controller.Page.LoginEmail, R.id.editPassword, password);
        click(Controller.Page.LoginEmail, R.id.buttonLogin);
        // Adds 2.5 s to the click's own second: show, two typings and the click take 1.3 s, so a
        // login runs the looper 3.8 s in all.
        host.run(2500);
    }

    /** Hands events to the app as the control library does (' stands for "). */
    void events(String... events) {
        // Joins the events with commas inside brackets and turns each ' into ", so
        // events("{'a':1}") hands over [{"a":1}].
        JavaEventHandler.instance().OnDllEventCallback("[" + String.join(",", events).replace('\'', '"') + "]");
        host.run(500);
    }

    /** Logs in the account whose peer connects to the mouse that it plugs in; returns the connection's id. */
    String connectPeer() {
        loginByEmail(EMAIL, PASSWORD);
        attach(MOUSE, 3, "Logitech", "USB Mouse");
        // Returns the first key in mConnections. The plug-in must have put a connection there, or
        // next() throws NoSuchElementException.
        return Model.instance().mConnections.keySet().iterator().next();
    }

    /** Plugs a device into the phone and grants the app its use. */
    UsbDevice attach(String name, int deviceClass, String manufacturer, String product, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 50);
        configuration.setInterfaces(interfaces);
        // The sixth value, the protocol, is 1 for class 3 (HID in the USB standard) and 0 for any
        // other class. The version string "1.10" is what DevicesTest later reads back as revision
        // 0x0110.
        UsbDevice device = new UsbDevice.Builder(name, 0x04d8, 0x000a, deviceClass, 0, deviceClass == 3 ? 1 : 0,
                manufacturer, product, "1.10", new UsbConfiguration[] { configuration }, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        UsbManager usbManager = (UsbManager) host.app.getSystemService(Context.USB_SERVICE);
        // true also grants the app permission to use the device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        // Sent through the application, so Host hands it to the receivers that the manifest
        // declares for it, as the system's attach broadcast would.
        host.app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        host.run(1000);
        return device;
    }
}
