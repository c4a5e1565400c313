/*
 * Builds one connection record from a Gson JsonObject. The connection, computer and device ids are
 * required. Status, the auto-connect flag and the traffic counters are optional and default to
 * empty, false and zero. The start time is stamped locally at parse time rather than read from the
 * JSON.
 */
package us.velvivan.flexihub;

import com.google.gson.JsonObject;

public class ConnectionInfo
{
    public String mId;
    public String mNodeId;
    public String mDeviceId;
    public String mStatus = "";
    public long mStartConnectionTime = 0;
    public long mEndConnectionTime = 0;

    public boolean mAutoConnect = false;

    public double mKbytesIn = 0.0;
    public double mKbytesOut = 0.0;

    static ConnectionInfo FromJson(JsonObject parent)
    {
        ConnectionInfo ci = new ConnectionInfo();
        // These three lookups are unconditional, so each key must be present as a primitive or
        // parsing throws.
        ci.mId = parent.getAsJsonPrimitive("id_connection").getAsString();
        ci.mNodeId = parent.getAsJsonPrimitive("id_comp").getAsString();
        ci.mDeviceId = parent.getAsJsonPrimitive("id_device").getAsString();

        // Whole seconds from integer division, e.g. 5,999 ms becomes 5.
        long current = System.currentTimeMillis()/1000;
        ci.mStartConnectionTime = current;

        if (parent.has("status"))
        {
            ci.mStatus = parent.getAsJsonPrimitive("status").getAsString();
        }

        if (parent.has("service_auto_connect"))
        {
            // Only the exact string "true" sets the flag; "TRUE" or "1" leave it false.
            ci.mAutoConnect = parent.getAsJsonPrimitive("service_auto_connect").getAsString().equals("true");
        }

        if (parent.has("stats"))
        {
            JsonObject stats = parent.getAsJsonObject("stats");

            // When stats is present, both kbytes_in and kbytes_out must be inside it.
            ci.mKbytesIn = stats.getAsJsonPrimitive("kbytes_in").getAsDouble();
            ci.mKbytesOut = stats.getAsJsonPrimitive("kbytes_out").getAsDouble();
        }

        return ci;
    }
}
