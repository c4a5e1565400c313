/*
 * Serves the descriptors that Android USB code reads from a connection, building them from the
 * connection's UsbDevice, which is read from the real object's mDevice field. getRawDescriptors
 * writes the device descriptor, then each configuration descriptor followed by its interface
 * descriptors, with no endpoint descriptors. controlTransfer answers string-descriptor requests
 * for the language list and the two names. All multi-byte fields are written low byte first, as
 * USB requires.
 */
package us.velvivan.flexihub;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The host's part of a USB device (registered in robolectric.properties): a connection answers
 * with the descriptors that its UsbDevice describes, as the device itself would send them: the
 * device descriptor, each configuration with its interfaces, and the manufacturer and product
 * strings (indexes 1 and 2) in US English.
 */
@Implements(UsbDeviceConnection.class)
public class UsbDeviceShadow extends ShadowUsbDeviceConnection {
    /**
     * The real connection this shadow stands in for, injected by Robolectric.
     */
    @RealObject
    private UsbDeviceConnection connection;

    private UsbDevice device() {
        return ReflectionHelpers.getField(connection, "mDevice");
    }

    @Implementation
    protected byte[] getRawDescriptors() {
        UsbDevice device = device();
        // The version string is read as two hex fields, so "2.05" becomes 2 << 8 | 5 = 0x0205 for
        // bcdDevice.
        String[] version = device.getVersion().split("\\.");
        int bcdDevice = Integer.parseInt(version[0], 16) << 8 | Integer.parseInt(version[1], 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 18-byte device descriptor is, in order: type 1, bcdUSB 2.00, class, subclass,
        // protocol, a max packet size of 64, then vendor, product and bcdDevice. String index 1 or
        // 2 is given only when that name exists, followed by no serial string and the
        // configuration count.
        write(out, 18, 1, 0x00, 0x02, device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol(), 64,
                device.getVendorId() & 0xFF, device.getVendorId() >> 8, device.getProductId() & 0xFF, device.getProductId() >> 8,
                bcdDevice & 0xFF, bcdDevice >> 8, device.getManufacturerName() != null ? 1 : 0,
                device.getProductName() != null ? 2 : 0, 0, device.getConfigurationCount());
        for (int c = 0; c < device.getConfigurationCount(); c++) {
            UsbConfiguration configuration = device.getConfiguration(c);
            // Only 9-byte configuration and interface descriptors are written, so a configuration
            // with two interfaces gives a total length of 27.
            int total = 9 + 9 * configuration.getInterfaceCount();
            // The configuration descriptor is type 2, with the total length split into two bytes,
            // then the interface count and the configuration's id as its value.
            write(out, 9, 2, total & 0xFF, total >> 8, configuration.getInterfaceCount(), configuration.getId(), 0, 0x80, 50);
            for (int i = 0; i < configuration.getInterfaceCount(); i++) {
                UsbInterface usbInterface = configuration.getInterface(i);
                // The interface descriptor is type 4, with zero endpoints and no string index.
                write(out, 9, 4, usbInterface.getId(), usbInterface.getAlternateSetting(), 0, usbInterface.getInterfaceClass(),
                        usbInterface.getInterfaceSubclass(), usbInterface.getInterfaceProtocol(), 0);
            }
        }
        return out.toByteArray();
    }

    /** GET_DESCRIPTOR of a string: index 0 lists the languages, 1 and 2 are the names. */
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        // Only a device-to-host standard GET_DESCRIPTOR (request 6) for a string descriptor (type
        // 3 in the high byte of value) is answered; anything else returns -1.
        if (requestType != 0x80 || request != 6 || value >> 8 != 3)
            return -1;
        int stringIndex = value & 0xFF;
        // Index 0 returns the single language id 0x0409, low byte first. Names come only for that
        // language, and an index other than 1 or 2, or a missing name, returns -1.
        byte[] text = new byte[] { 0x09, 0x04 };
        if (stringIndex > 0) {
            String name = stringIndex == 1 ? device().getManufacturerName() : stringIndex == 2 ? device().getProductName() : null;
            if (name == null || index != 0x0409)
                return -1;
            // Names are sent as UTF-16LE, two bytes per character in the ASCII range, so "Acme"
            // takes 8 bytes.
            text = name.getBytes(StandardCharsets.UTF_16LE);
        }
        // The length byte always holds the full descriptor size, but only up to the caller's
        // length is copied. For example, "Acme" has size 10, and a request of length 4 copies 2
        // text bytes and returns 4.
        int size = Math.min(2 + text.length, length);
        buffer[0] = (byte) (2 + text.length);
        buffer[1] = 3;
        System.arraycopy(text, 0, buffer, 2, size - 2);
        return size;
    }

    /**
     * ByteArrayOutputStream.write keeps only the low byte of each int, which is why values such as
     * vendorId >> 8 need no mask.
     */
    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes)
            out.write(b);
    }
}
