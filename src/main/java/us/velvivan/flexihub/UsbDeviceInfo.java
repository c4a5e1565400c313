/*
 * Describes one USB device listed for a node, built by FromJson from server JSON: its id and text,
 * optional USB class and ID numbers, connection state from connect_info, and its invites keyed by
 * invite id.
 */
package us.velvivan.flexihub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class UsbDeviceInfo
{
    public UsbDeviceInfo() {}

    public String mId;
    public String mName;
    public String mDescription;
    public int mClass;
    public int mSubClass;
    public int mProtocol;
    public int mIdVendor;
    public int mIdProduct;
    public int mIdRevision;
    public boolean mIsConnected;
    public String mConnectedNodeId;
    public String mConnectedUser;
    public String mConnectionId;
    public String mLink;

    public HashMap<String, InviteInfo> mInvites = new HashMap<String, InviteInfo>();


    /**
     * id_device, name and description are required; without any of them the chained Gson calls
     * throw.
     */
    static UsbDeviceInfo FromJson(JsonObject deviceJson)
    {
        UsbDeviceInfo deviceInfo = new UsbDeviceInfo();

        deviceInfo.mId = deviceJson.getAsJsonPrimitive("id_device").getAsString();
        deviceInfo.mName = deviceJson.getAsJsonPrimitive("name").getAsString();
        deviceInfo.mDescription = deviceJson.getAsJsonPrimitive("description").getAsString();

        // Without usb_info all six numbers stay 0, and any key missing inside it also gives 0.
        if (deviceJson.has("usb_info"))
        {
            JsonObject usbInfo = deviceJson.getAsJsonObject("usb_info");
            deviceInfo.mClass = usbInfo.has("class") ? usbInfo.getAsJsonPrimitive("class").getAsInt() : 0;
            deviceInfo.mSubClass = usbInfo.has("sub_class") ? usbInfo.getAsJsonPrimitive("sub_class").getAsInt() : 0;
            deviceInfo.mProtocol = usbInfo.has("protocol") ? usbInfo.getAsJsonPrimitive("protocol").getAsInt() : 0;
            deviceInfo.mIdVendor = usbInfo.has("id_vendor") ? usbInfo.getAsJsonPrimitive("id_vendor").getAsInt() : 0;
            deviceInfo.mIdProduct = usbInfo.has("id_product") ? usbInfo.getAsJsonPrimitive("id_product").getAsInt() : 0;
            deviceInfo.mIdRevision = usbInfo.has("id_revision") ? usbInfo.getAsJsonPrimitive("id_revision").getAsInt() : 0;
        }

        // Connected only for sharing, done or reconnecting, the same states Model.HasConnections
        // checks; a missing status leaves it false while the other connect_info fields are still
        // read.
        deviceInfo.mIsConnected = false;
        if (deviceJson.has("connect_info")) {
            JsonObject connectInfo = deviceJson.getAsJsonObject("connect_info");
            if (connectInfo.has("status")) {
                String connStatus = connectInfo.getAsJsonPrimitive("status").getAsString();
                deviceInfo.mIsConnected = (connStatus.equals("sharing") || connStatus.equals("done") || connStatus.equals("reconnecting"));
            }
            // id_connection and id_comp_client are required whenever connect_info is present.
            deviceInfo.mConnectionId = connectInfo.getAsJsonPrimitive("id_connection").getAsString();
            deviceInfo.mConnectedNodeId = connectInfo.getAsJsonPrimitive("id_comp_client").getAsString();
            deviceInfo.mConnectedUser = connectInfo.has("email_client") ? connectInfo.getAsJsonPrimitive("email_client").getAsString() : "";


            // The link is chosen in order: a non-empty link wins, then a non-empty id_redirector
            // gives "redirector", then an is_udp of "true" gives "udp", else "direct"; so an empty
            // link and redirector with is_udp "true" gives "udp". Without connect_info, mLink and
            // the connection fields stay null.
            String link = connectInfo.has("link") ? connectInfo.getAsJsonPrimitive("link").getAsString() : "";
            if (!link.isEmpty()) {
                deviceInfo.mLink = link;
            } else if (connectInfo.has("id_redirector") && !connectInfo.getAsJsonPrimitive("id_redirector").getAsString().isEmpty())
                deviceInfo.mLink = "redirector";
            else if (connectInfo.has("is_udp") && connectInfo.getAsJsonPrimitive("is_udp").getAsString().equals("true"))
                deviceInfo.mLink = "udp";
            else {
                deviceInfo.mLink = "direct";
            }
        }

        if (deviceJson.has("invites")) {
            JsonArray invites = deviceJson.getAsJsonArray("invites");
            for (JsonElement inviteElement : invites) {
                JsonObject inviteJson = inviteElement.getAsJsonObject();
                // Invites are keyed by id_invite, so a repeated id keeps only the last one.
                String inviteId = inviteJson.getAsJsonPrimitive("id_invite").getAsString();
                InviteInfo inviteInfo = InviteInfo.FromJson(inviteJson);
                deviceInfo.mInvites.put(inviteId, inviteInfo);
            }
        }
        return deviceInfo;
    }
}
