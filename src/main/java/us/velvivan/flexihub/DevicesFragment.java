/*
 * Shows the first USB device of the local computer from Model. One switcher toggles between a
 * device page and a no-device page; the device page lists invites and offers an invite field. A
 * second switcher shows the connection state with a link icon, the peer name, traffic totals and a
 * disconnect button. UpdateDeviceInfo rebuilds everything and calls UpdateConnectionInfo, which
 * can also run alone to refresh only the status area. Both read Model afresh on every call and do
 * nothing while no view exists. Sending invites and disconnecting are delegated to Controller.
 */
package us.velvivan.flexihub;

import android.graphics.drawable.AnimationDrawable;
import android.hardware.usb.UsbConstants;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;

public class DevicesFragment extends BaseFragment
{
    /** The invite field's watcher from the last update, replaced by the next one. */
    private TextWatcher mInviteWatcher = null;

    public static DevicesFragment newInstance() {
        return new DevicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is passed explicitly because getView still returns null inside onCreateView, so
        // the content is filled before the view is returned.
        View view = inflater.inflate(R.layout.devices, container, false);

        UpdateDeviceInfo(view);

        return view;
    }

    /**
     * Only clears the invite field. setText fires the text watcher installed by UpdateDeviceInfo,
     * which re-evaluates the send button.
     */
    public void Refresh()
    {
        View view = getView();
        // The fragment may not have a view yet, or may no longer have one; in that case nothing
        // happens.
        if (view != null)
        {
            EditText inviteEditEmail = view.findViewById(R.id.inviteEditEmail);
            inviteEditEmail.setText("");
        }
    }

    /**
     * Entry point for callers outside the view lifecycle. With no current view, the private
     * overload returns at once.
     */
    public void UpdateDeviceInfo()
    {
        View view = getView();
        UpdateDeviceInfo(view);
    }

    private void UpdateDeviceInfo(View view)
    {
        if (view == null) {
            return;
        }

        // A two-child ViewSwitcher wraps around, so showNext and showPrevious each flip to the
        // other page. Every flip is guarded by a check of the current page so a repeated update
        // never toggles away from the wanted page.
        ViewSwitcher switcher = view.findViewById(R.id.devicePageSwitcher);
        View layoutDeviceInfo = view.findViewById(R.id.layoutDeviceInfo);
        View layoutNoDevice = view.findViewById(R.id.layoutNoDevice);

        final NodeInfo node = Model.instance().mLocalNode;
        if (node == null) {
            if (switcher.getCurrentView() != layoutNoDevice)
                switcher.showNext();

            return;
        }

        // Only the first value the iterator yields is displayed; any further devices in the map
        // are ignored.
        Iterator<UsbDeviceInfo> it = node.mDevices.values().iterator();
        if (it.hasNext()) {
            final UsbDeviceInfo device = it.next();
            if (device == null) {
                if (switcher.getCurrentView() != layoutNoDevice)
                    switcher.showNext();

                return;
            }

            if (switcher.getCurrentView() != layoutDeviceInfo)
                switcher.showPrevious();

            TextView deviceName = view.findViewById(R.id.deviceName);
            deviceName.setText(device.mName);

            TextView deviceDescription = view.findViewById(R.id.deviceDescription);
            // The label comes from the USB class code alone; an unrecognised class gives an empty
            // description.
            deviceDescription.setText(UsbClassAsStr(device.mClass, device.mSubClass, device.mProtocol));

            UpdateConnectionInfo(view);

            // A fresh adapter is built on each update. Invites addressed to the currently
            // connected user are left out: with mConnectedUser "a@x" and invites for "a@x" and
            // "b@x", only "b@x" is listed. With no connected user, every invite is shown.
            ArrayList<InviteInfo> items = new ArrayList<InviteInfo>();
            final InvitesAdapter adapter = new InvitesAdapter(App.getAppContext(), items);
            for (InviteInfo invite : device.mInvites.values()) {
                if (device.mConnectedUser != null && !device.mConnectedUser.isEmpty())
                    if (device.mConnectedUser.equals(invite.mEmail))
                        continue;

                adapter.add(invite);
            }

            ListView listInvites = view.findViewById(R.id.listInvites);
            listInvites.setAdapter(adapter);

            final EditText inviteEditEmail = view.findViewById(R.id.inviteEditEmail);
            final ImageButton inviteButtonSend = view.findViewById(R.id.inviteButtonSend);
            // Hidden until the watcher sees an address that Controller accepts.
            inviteButtonSend.setVisibility(View.GONE);
            inviteButtonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = inviteEditEmail.getText().toString();
                    // node and device are captured when this update runs, so the click uses the
                    // ids from the most recent UpdateDeviceInfo.
                    Controller.instance().SendInvite(node.mId, device.mId, email);
                }
            });

            // Every update creates a new watcher bound to the current button, node and device.
            // Removing the previous one first keeps a single watcher on the field instead of one
            // stale watcher per update.
            inviteEditEmail.removeTextChangedListener(mInviteWatcher);
            mInviteWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String email = s.toString();

                    boolean emailValid = Controller.instance().IsEmailValid(email);

                    // The send button is re-evaluated on every keystroke, e.g. it disappears again
                    // as soon as an edit makes the address invalid.
                    int visibility = emailValid ? View.VISIBLE : View.GONE;
                    inviteButtonSend.setVisibility(visibility);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            inviteEditEmail.addTextChangedListener(mInviteWatcher);

            // The keyboard's Done action sends the invite just like the button. Returning true
            // consumes only that action; any other action falls through to default handling.
            inviteEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String email = inviteEditEmail.getText().toString();
                        Controller.instance().SendInvite(node.mId, device.mId, email);
                        return true;
                    }
                    return false;
                }
            });
        }
        else {
            // The node exists but has no devices, so the no-device page is shown.
            if (switcher.getCurrentView() != layoutNoDevice)
                switcher.showNext();

            return;
        }
    }

    /**
     * Public refresh of the status area only, for callers whose change affects the connection but
     * not the device or invites.
     */
    public void UpdateConnectionInfo()
    {
        View view = getView();
        UpdateConnectionInfo(view);
    }

    private void UpdateConnectionInfo(View view)
    {
        if (view == null) {
            return;
        }

        final NodeInfo node = Model.instance().mLocalNode;
        // Unlike UpdateDeviceInfo, a missing node or device leaves the status widgets untouched
        // rather than switching pages.
        if (node == null)
            return;

        Iterator<UsbDeviceInfo> it = node.mDevices.values().iterator();
        if (it.hasNext()) {
            final UsbDeviceInfo device = it.next();
            if (device == null) {
                return;
            }

            ViewSwitcher switcher = view.findViewById(R.id.deviceStatusSwitcher);
            View layoutDeviceStatusReady = view.findViewById(R.id.layoutDeviceStatusReady);
            View layoutDeviceStatusConnect = view.findViewById(R.id.layoutDeviceStatusConnected);

            ImageView icon = view.findViewById(R.id.deviceIcon);
            ImageView indicator = view.findViewById(R.id.deviceStatusIndicator);

            FloatingActionButton disconnect = view.findViewById(R.id.deviceButtonDisconnect);

            // ci stays null when the device has no connection id or Model has no record for it;
            // that leads to the ready branch.
            ConnectionInfo ci = null;
            if (device.mConnectionId != null && !device.mConnectionId.isEmpty())
                ci = Model.instance().GetConnectionInfo(device.mConnectionId);

            // The states are tested in order. A "connecting" status wins even if the device
            // reports connected. The connected state needs both a connection record and
            // mIsConnected. Everything else shows as ready.
            if (ci != null && ci.mStatus.equals("connecting")) {
                // Same guarded flipping as the page switcher: the ready layout is reached with
                // showPrevious and the connected layout with showNext.
                if (switcher.getCurrentView() != layoutDeviceStatusReady)
                    switcher.showPrevious();

                icon.setImageResource(R.drawable.device_icon_ready);
                indicator.setImageResource(R.drawable.device_connecting);
                disconnect.hide();

                // The connecting drawable set just above must be an AnimationDrawable for this
                // cast; start runs its frames.
                AnimationDrawable progressAnimation = (AnimationDrawable) indicator.getDrawable();
                progressAnimation.start();

                TextView deviceStatusReadyDescription = view.findViewById(R.id.deviceStatusReadyDescription);
                // Strings are resolved through the main activity, so it must already have been
                // registered with App.
                deviceStatusReadyDescription.setText(App.getMainActivity().getString(R.string.device_status_connecting));
            }
            else if (ci != null && device.mIsConnected) {
                if (switcher.getCurrentView() != layoutDeviceStatusConnect)
                    switcher.showNext();

                icon.setImageResource(R.drawable.device_icon_connected);

                // A non-empty connected user means the device is used through an invite. This
                // selects the invite_* indicator variants and shows the user instead of a computer
                // name.
                boolean isDeviceConnectedViaSharedLink = false;
                if (device.mConnectedUser != null && !device.mConnectedUser.isEmpty())
                    isDeviceConnectedViaSharedLink = true;

                // The link type picks the indicator image. An unlisted link value leaves the
                // indicator showing whatever image it had before.
                if (device.mLink.equals("direct"))
                {
                    if (isDeviceConnectedViaSharedLink)
                        indicator.setImageResource(R.drawable.invite_connected_directly);
                    else
                        indicator.setImageResource(R.drawable.device_connected_directly);
                }
                else if (device.mLink.equals("udp"))
                {
                    if (isDeviceConnectedViaSharedLink)
                        indicator.setImageResource(R.drawable.invite_connected_udp);
                    else
                        indicator.setImageResource(R.drawable.device_connected_udp);
                }
                else if (device.mLink.equals("redirector"))
                {
                    if (isDeviceConnectedViaSharedLink)
                        indicator.setImageResource(R.drawable.invite_connected_redirector);
                    else
                        indicator.setImageResource(R.drawable.device_connected_redirector);
                }
                else if (device.mLink.equals("quic_direct"))
                {
                    if (isDeviceConnectedViaSharedLink)
                        indicator.setImageResource(R.drawable.invite_connected_quic_direct);
                    else
                        indicator.setImageResource(R.drawable.device_connected_quic_direct);
                }
                else if (device.mLink.equals("quic_nat"))
                {
                    if (isDeviceConnectedViaSharedLink)
                        indicator.setImageResource(R.drawable.invite_connected_quic_nat);
                    else
                        indicator.setImageResource(R.drawable.device_connected_quic_nat);
                }

                TextView deviceStatusConnectedDescription = view.findViewById(R.id.deviceStatusConnectedDescription);
                deviceStatusConnectedDescription.setText(App.getMainActivity().getString(R.string.device_status_connected));

                TextView connectedComputer = view.findViewById(R.id.deviceStatusConnectedComputer);
                if (isDeviceConnectedViaSharedLink)
                    connectedComputer.setText(device.mConnectedUser);
                else {
                    // For a computer connection, the peer's node name is looked up; if Model does
                    // not know the node, the raw node id is shown.
                    NodeInfo ni = Model.instance().GetNodeInfo(device.mConnectedNodeId);
                    String computerName = ni != null ? ni.mName : device.mConnectedNodeId;
                    connectedComputer.setText(computerName);
                }

                TextView stats = view.findViewById(R.id.deviceStatusConnectedStats);

                // The stats text is only updated when some traffic is recorded. If both counters
                // are zero, the view keeps whatever text it showed before.
                if (ci.mKbytesIn > 0 || ci.mKbytesOut > 0)
                {
                    String kbytesInStr = "";
                    String kbytesInUnit = "";

                    String kbytesOutStr = "";
                    String kbytesOutUnit = "";

                    // Counters are in kilobytes and each direction is scaled on its own: below
                    // 1024 it stays KB, below 1024*1024 it is divided by 1024 as MB, otherwise it
                    // is divided by 1048576 as GB. For example, 512.3 gives "512.30 KB" and 1536
                    // gives "1.50 MB". The format uses the default locale, so the decimal
                    // separator can differ.
                    if (ci.mKbytesIn < 1024)
                    {
                        kbytesInStr = String.format("%.2f", ci.mKbytesIn);
                        kbytesInUnit = "KB";
                    }
                    else if (ci.mKbytesIn < 1024*1024)
                    {
                        kbytesInStr = String.format("%.2f", ci.mKbytesIn / 1024);
                        kbytesInUnit = "MB";
                    }
                    else
                    {
                        kbytesInStr = String.format("%.2f", ci.mKbytesIn / (1024*1024));
                        kbytesInUnit = "GB";
                    }

                    if (ci.mKbytesOut < 1024)
                    {
                        kbytesOutStr = String.format("%.2f", ci.mKbytesOut);
                        kbytesOutUnit = "KB";
                    }
                    else if (ci.mKbytesOut < 1024*1024)
                    {
                        kbytesOutStr = String.format("%.2f", ci.mKbytesOut / 1024);
                        kbytesOutUnit = "MB";
                    }
                    else
                    {
                        kbytesOutStr = String.format("%.2f", ci.mKbytesOut / (1024*1024));
                        kbytesOutUnit = "GB";
                    }

                    // Outgoing kilobytes are labelled Uploaded and incoming kilobytes Downloaded.
                    String statsStr = "Uploaded " + kbytesOutStr + " " + kbytesOutUnit + ", Downloaded " + kbytesInStr + " " + kbytesInUnit;

                    stats.setText(statsStr);
                }

                disconnect.show();
                // The listener is replaced on every refresh and captures the node and device ids
                // current at that moment.
                disconnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Controller.instance().DisconnectDevice(node.mId, device.mId);
                    }
                });
            }
            else {
                // Covers no record, a non-connecting status without mIsConnected, and a missing
                // connection id.
                if (switcher.getCurrentView() != layoutDeviceStatusReady)
                    switcher.showPrevious();

                icon.setImageResource(R.drawable.device_icon_ready);
                indicator.setImageResource(R.drawable.device_ready);
                disconnect.hide();

                TextView deviceStatusReadyDescription = view.findViewById(R.id.deviceStatusReadyDescription);
                deviceStatusReadyDescription.setText(App.getMainActivity().getString(R.string.device_status_ready));
            }
        }
    }

    /**
     * Maps a USB interface class to a localized label resolved through the main activity. Only the
     * HID class looks at the protocol: 1 gives keyboard, 2 gives mouse, and any other value gives
     * the generic HID label. Classes not listed return an empty string.
     */
    private static String UsbClassAsStr(int mainClass, int subClass, int protocol)
    {
        switch(mainClass)
        {
            case UsbConstants.USB_CLASS_AUDIO:
                return App.getMainActivity().getString(R.string.usb_class_audio);
            case UsbConstants.USB_CLASS_COMM:
                return App.getMainActivity().getString(R.string.usb_class_communications);
            case UsbConstants.USB_CLASS_HID:
                switch (protocol)
                {
                    case 1:
                        return App.getMainActivity().getString(R.string.usb_class_hid_keyboard);
                    case 2:
                        return App.getMainActivity().getString(R.string.usb_class_hid_mouse);
                }

                return App.getMainActivity().getString(R.string.usb_class_hid_generic);
            case UsbConstants.USB_CLASS_PHYSICA:
                return App.getMainActivity().getString(R.string.usb_class_physical);
            case UsbConstants.USB_CLASS_STILL_IMAGE:
                return App.getMainActivity().getString(R.string.usb_class_imaging);
            case UsbConstants.USB_CLASS_PRINTER:
                return App.getMainActivity().getString(R.string.usb_class_printer);
            case UsbConstants.USB_CLASS_MASS_STORAGE:
                return App.getMainActivity().getString(R.string.usb_class_mass_storage);
            case UsbConstants.USB_CLASS_HUB:
                return App.getMainActivity().getString(R.string.usb_class_hub);
            // CDC data shares the communications label with the COMM class.
            case UsbConstants.USB_CLASS_CDC_DATA:
                return App.getMainActivity().getString(R.string.usb_class_communications);
            case UsbConstants.USB_CLASS_CSCID:
                return App.getMainActivity().getString(R.string.usb_class_smartcard);
            case UsbConstants.USB_CLASS_CONTENT_SEC:
                return App.getMainActivity().getString(R.string.usb_class_security);
            case UsbConstants.USB_CLASS_VIDEO:
                return App.getMainActivity().getString(R.string.usb_class_video);
            case 15: //healthcare
                return App.getMainActivity().getString(R.string.usb_class_healthcare);
            case 16: //audio video
                return App.getMainActivity().getString(R.string.usb_class_audio_video);
            case 220: //diagnostic device
                return App.getMainActivity().getString(R.string.usb_class_diagnostic);
            case UsbConstants.USB_CLASS_WIRELESS_CONTROLLER:
                return App.getMainActivity().getString(R.string.usb_class_wireless);
        }

        return "";
    }
}
