/*
 * Tracks USB devices on the phone and hands each usable one to MainActivity. The constructor
 * registers for attach, detach and a private permission broadcast, then goes through the devices
 * already present. A device with permission is opened and its raw descriptors are parsed for the
 * USB version, revision, string indexes and, when the class is set per interface, the first
 * interface's class; its strings are read by control transfers, and everything goes to
 * MainActivity.NotifyUsbDeviceAttached with the connection's file descriptor. Open connections are
 * kept by device name until a detach closes them. A device without permission gets a request whose
 * granted result loops back into processing; each broadcast is handled under a lock on this
 * receiver.
 */
package us.velvivan.flexihub;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class UsbBroadcastReceiver extends BroadcastReceiver
{
    /**
     * The same action names the permission PendingIntent and the registered filter, so the
     * system's permission result comes back to onReceive.
     */
    private static final String ACTION_USB_PERMISSION = "us.velvivan.flexihub.USB_PERMISSION";
    private MainActivity mMainActivity;
    UsbManager mUsbManager;
    private HashMap<String, UsbDeviceConnection> mDeviceConnections;
    PendingIntent mPermissionIntent;


    /**
     * One call removes both registrations made in the constructor.
     */
    public void unregisterReceiver()
    {
        mMainActivity.unregisterReceiver(this);
    }

    UsbBroadcastReceiver(MainActivity mainActivity)
    {
        mDeviceConnections = new HashMap<String, UsbDeviceConnection>();
        mMainActivity = mainActivity;
        mUsbManager = (UsbManager)mMainActivity.getSystemService(Context.USB_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registering before the device loop below lets the receiver catch permission results for
        // requests it makes there.
        mMainActivity.registerReceiver(this, filter);

        IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
        mMainActivity.registerReceiver(this, permissionFilter);

        mPermissionIntent = PendingIntent.getBroadcast(mMainActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (device != null) {
                if (mUsbManager.hasPermission(device))
                    processUsbDevice(device);
                else
                    mUsbManager.requestPermission(device, mPermissionIntent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        {
            synchronized (this)
            {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null)
                {
                    if (mUsbManager.hasPermission(device))
                        processUsbDevice(device);
                    else
                        mUsbManager.requestPermission(device, mPermissionIntent);
                }
            }
        }
        else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED))
        {
            synchronized (this) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if(device != null){
                    // clean up and close communication with the device
                    String deviceName = device.getDeviceName();
                    // Only devices that were opened have an entry, but the detach notice is sent
                    // for every device, including ones never opened or refused permission.
                    if (mDeviceConnections.containsKey(deviceName)) {
                        UsbDeviceConnection conn = mDeviceConnections.get(deviceName);
                        conn.close();
                        mDeviceConnections.remove(deviceName);
                    }
                    MainActivity.NotifyUsbDeviceDetached(deviceName);
                }
            }
        }
        else if (ACTION_USB_PERMISSION.equals(action))
        {
            synchronized (this) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (device != null) {
                    // A refusal is ignored; permission is requested again only when the device is
                    // attached again.
                    if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // set up device communication
                        processUsbDevice(device);
                    }
                }
            }
        }
    }

    /**
     * Exceptions are logged, not thrown; a connection already put in the map stays there if a
     * later step fails.
     */
    private void processUsbDevice(UsbDevice device)
    {
        try {
            final String deviceName = device.getDeviceName();
            UsbDeviceConnection conn = mUsbManager.openDevice(device);
            if (conn != null) {
                // Stored before parsing so that a later detach can close the connection by device
                // name.
                mDeviceConnections.put(deviceName, conn);

                int vendorId = device.getVendorId();
                int idProduct = device.getProductId();

                int usbClass = device.getDeviceClass();
                int subClass = device.getDeviceSubclass();
                int protocol = device.getDeviceProtocol();

                // Class 0x00 with subclass 0 means the class is given per interface; the first
                // interface descriptor's values then replace usbClass, subClass and protocol.
                boolean isClassDefinedByInterface = (usbClass == UsbConstants.USB_CLASS_PER_INTERFACE && subClass == 0x00);

                byte[] rawDescriptors = conn.getRawDescriptors();
                usb_device_speed connectedSpeed = usb_device_speed.USB_SPEED_UNKNOWN;
                String deviceManufacturer = null;
                String deviceProduct = null;
                String deviceSerial = null;
                short deviceRevision = 0;

                int descPosition = 0;
                // Descriptors lie end to end, each starting with its length and type bytes; for
                // example an 18-byte device descriptor at 0 and a 9-byte configuration at 18 put
                // the next descriptor at 27.
                while (descPosition < rawDescriptors.length) {
                    int bLength = rawDescriptors[descPosition] & 0xFF;
                    int bDescType = rawDescriptors[descPosition + 1] & 0xFF;

                    // A length below 2 ends the walk; a length of 0 would otherwise never advance
                    // the position.
                    if (bLength < 2) // invalid descriptor
                        break;

                    if (bDescType == 0x01) // device descriptor
                    {
                        // In the device descriptor, bcdUSB sits at offset 2, bcdDevice at 12, and
                        // the manufacturer, product and serial string indexes at 14, 15 and 16.
                        ByteBuffer descBuff = ByteBuffer.wrap(rawDescriptors).order(ByteOrder.LITTLE_ENDIAN);
                        ((Buffer) descBuff).position(descPosition + 2);
                        int devUsb = descBuff.getShort();
                        connectedSpeed = speed_from_bcdUSB(devUsb);
                        ((Buffer) descBuff).position(descPosition + 12);
                        deviceRevision = descBuff.getShort();

                        ((Buffer) descBuff).position(descPosition + 14);
                        // The indexes are signed bytes: 0 means no string, and an index above 127
                        // reads as negative, so the > 0 tests skip both.
                        byte iManufacturer = descBuff.get();
                        byte iProduct = descBuff.get();
                        byte iSerial = descBuff.get();

                        if (iManufacturer > 0)
                            deviceManufacturer = getString(conn, iManufacturer);
                        if (iProduct > 0)
                            deviceProduct = getString(conn, iProduct);
                        if (iSerial > 0)
                            deviceSerial = getString(conn, iSerial);
                    } else if (isClassDefinedByInterface && bDescType == 0x04) // interface descriptor
                    {
                        // In the interface descriptor, offsets 5, 6 and 7 hold the interface
                        // class, subclass and protocol; the loop stops after the first interface.
                        ByteBuffer descBuff = ByteBuffer.wrap(rawDescriptors).order(ByteOrder.LITTLE_ENDIAN);
                        ((Buffer) descBuff).position(descPosition + 5);
                        usbClass = descBuff.get() & 0xFF;
                        subClass = descBuff.get() & 0xFF;
                        protocol = descBuff.get() & 0xFF;

                        // only report the details of the first interface
                        break;
                    }
                    descPosition += bLength;
                }

                // Missing strings fall back to the ID in hex, so vendor id 1234 becomes "0x04D2".
                if (deviceManufacturer == null || deviceManufacturer.isEmpty())
                    deviceManufacturer = String.format("0x%04X", vendorId);
                if (deviceProduct == null || deviceProduct.isEmpty())
                    deviceProduct = String.format("0x%04X", idProduct);

                // The speed goes over as its enum ordinal, so the order of usb_device_speed fixes
                // the numbers the receiver sees.
                MainActivity.NotifyUsbDeviceAttached(conn.getFileDescriptor(), deviceName, vendorId, idProduct, deviceRevision, deviceSerial,
                        usbClass, subClass, protocol, connectedSpeed.ordinal(),
                        deviceManufacturer, deviceProduct, isClassDefinedByInterface, false);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            if (App.getMainActivity() != null)
                App.getMainActivity().LogCrashlyticsEvent(e);
        }
    }

    /**
     * Reads string descriptor 0 to get the first language id at offset 2, then asks for the string
     * at the given index in that language; 0x80 is a device-to-host standard request, 6 is
     * GET_DESCRIPTOR and the value's high byte 3 selects string descriptors.
     */
    String getString(UsbDeviceConnection conn, int index)
    {
        byte[] buffer = new byte[255];
        short langId = 0;
        int ret;

        ret = conn.controlTransfer(
                0x80,                      //0x80 Request Type
                6,                   //Request: GET_DESCRIPTOR
                (3 << 8) | 0,          //Value: string descriptor
                0,                        //Index
                buffer,
                255,              //Length
                5000);                       //Timeout in ms

        // If the language request fails, langId stays 0 and the second request is made with it.
        if (ret > 0) {
            ByteBuffer buffBB = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) buffBB).position(2);
            langId = buffBB.getShort();
        }

        String res = "";
        ret = conn.controlTransfer(
                    0x80,                      //0x80 Request Type
                    6,                   //Request: GET_DESCRIPTOR
                    (3 << 8) | index,          //Value: string descriptor
                    langId,                        //Index
                    buffer,
                    255,              //Length
                    5000);                       //Timeout in ms
        if (ret > 0) {
            int pos = 2;
            try {
                // Reads two-byte UTF-16LE code units after the two header bytes up to ret or a 0,0
                // pair; any unit outside 0x00–0x7F becomes "?", so bytes 0x41,0x00 add "A" and
                // 0xE9,0x00 add "?".
                while (pos < ret) {
                    if (buffer[pos]  == 0 && buffer[pos + 1] == 0)
                        break;
                    if ((buffer[pos] & 0x80) != 0 || buffer[pos + 1] != 0)
                        res += "?";
                    else
                        res += new String(buffer, pos, 2, "UTF-16LE");
                    pos += 2;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                if (App.getMainActivity() != null)
                    App.getMainActivity().LogCrashlyticsEvent(e);
            }
        }
        return res;
    }

    /**
     * Order matters, since the ordinal is what processUsbDevice passes on.
     */
    enum usb_device_speed {
        USB_SPEED_UNKNOWN,
        USB_SPEED_LOW, USB_SPEED_FULL, USB_SPEED_HIGH, USB_SPEED_WIRELESS, USB_SPEED_SUPER, USB_SPEED_SUPER_PLUS,
    };

    usb_device_speed speed_from_bcdUSB(int bcdUSB)
    {
        usb_device_speed speed = usb_device_speed.USB_SPEED_UNKNOWN;

        // Picks the speed from the bcdUSB major byte: exactly 0x0100 gives LOW, any other 1.x such
        // as 0x0110 gives FULL, 2.x HIGH, 3.x SUPER, anything else UNKNOWN; WIRELESS and
        // SUPER_PLUS are never returned.
        switch (bcdUSB >> 8) {
            case 0x1:
                speed =(bcdUSB == 0x0100) ? usb_device_speed.USB_SPEED_LOW : usb_device_speed.USB_SPEED_FULL;
                break;
            case 0x2:
                speed =usb_device_speed.USB_SPEED_HIGH;
                break;
            case 0x3:
                speed =usb_device_speed.USB_SPEED_SUPER;
                break;
            default:
                break;
        }
        return speed;
    }
}
