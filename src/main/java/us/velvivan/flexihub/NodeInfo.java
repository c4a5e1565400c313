/*
 * Describes one node from server JSON; FromJson builds it and keeps only the entries whose kind is
 * "usbdevice", as UsbDeviceInfo objects keyed by device id.
 */
package us.velvivan.flexihub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class NodeInfo
{
    public NodeInfo() {}

    public String mId;
    public String mName;
    public String mEmail;
    public String mStatus;
    public boolean mExternalIp;
    public boolean mOnline;
    public boolean mLocal;
    public HashMap<String, UsbDeviceInfo> mDevices = new HashMap<String, UsbDeviceInfo>();

    /**
     * A missing id_comp, comp_name or email becomes ""; status, external_ip and devices are
     * required, and without any of them the chained Gson calls fail with an exception.
     */
    static NodeInfo FromJson(JsonObject nodeJson)
    {
        NodeInfo nodeInfo = new NodeInfo();

        nodeInfo.mId = nodeJson.has("id_comp") ? nodeJson.getAsJsonPrimitive("id_comp").getAsString() : "";
        nodeInfo.mName = nodeJson.has("comp_name") ? nodeJson.getAsJsonPrimitive("comp_name").getAsString() : "";
        nodeInfo.mEmail = nodeJson.has("email") ? nodeJson.getAsJsonPrimitive("email").getAsString() : "";
        nodeInfo.mStatus = nodeJson.getAsJsonPrimitive("status").getAsString();
        // Online only for the exact status "online"; every other status counts as offline.
        nodeInfo.mOnline = nodeInfo.mStatus.equals("online");
        nodeInfo.mLocal = nodeJson.has("local") && nodeJson.getAsJsonPrimitive("local").getAsBoolean();
        // True only for the value "confirmed".
        nodeInfo.mExternalIp = nodeJson.getAsJsonPrimitive("external_ip").getAsString().equals("confirmed");

        JsonArray devices = nodeJson.getAsJsonArray("devices");
        for (JsonElement deviceElement : devices) {
            JsonObject deviceJson = deviceElement.getAsJsonObject();
            String deviceKind = deviceJson.getAsJsonPrimitive("kind").getAsString();
            // Other device kinds are ignored; a repeated device id overwrites the earlier entry.
            if (deviceKind.equals("usbdevice")) {
                UsbDeviceInfo deviceInfo = UsbDeviceInfo.FromJson(deviceJson);
                nodeInfo.mDevices.put(deviceInfo.mId, deviceInfo);
            }
        }

        return nodeInfo;
    }
}
