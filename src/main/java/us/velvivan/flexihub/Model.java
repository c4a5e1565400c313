/*
 * Holds the client's session and node state in one lazily created shared object: auth token,
 * e-mail, current node id, its online state, and maps of known nodes and connections keyed by id.
 * OnNodeInfoUpdated and OnConnectionStatusUpdated parse incoming JSON into NodeInfo and
 * ConnectionInfo and merge them into those maps, and the Get methods look entries up by id.
 * ResetModel clears the session fields and both maps together, but leaves the server version,
 * control-connected and login-requested flags as they were. The maps are public, unsynchronized
 * HashMaps.
 */
package us.velvivan.flexihub;

import com.google.gson.JsonObject;

import java.util.HashMap;

public class Model
{
    private static Model sharedInstance = null;

    /**
     * Creates the instance on first call without any locking; if the constructor throws, the error
     * is logged and null is returned, and the next call tries again.
     */
    public static Model instance()
    {
        if (sharedInstance == null)
        {
            try {
            sharedInstance = new Model();
            } catch (Exception e)
            {
                e.printStackTrace();
                if (App.getMainActivity() != null)
                    App.getMainActivity().LogCrashlyticsEvent(e);
            }
        }
        return sharedInstance;
    }

    /**
     * Assigns fresh maps rather than clearing the old ones, so a map reference taken before the
     * reset keeps its old contents.
     */
    public void ResetModel()
    {
        this.mAuth = "";
        this.mNodeId = "";
        this.mEmail = "";
        this.mNodeLogged = false;
        this.mNodeState = NodeState.Unknown;
        this.mLocalNode = null;
        this.mNodes = new HashMap<String, NodeInfo>();
        this.mConnections = new HashMap<String, ConnectionInfo>();
    }
    
    private String mAuth = "";
    public String GetAuth() { return mAuth; }
    public void SetAuth(String auth) { mAuth = auth; }
    public void ResetAuth() { mAuth = ""; }

    private String mNodeId = "";
    public String GetNodeId() { return mNodeId; }
    public void SetNodeId(String nodeId) { mNodeId = nodeId; }
    /**
     * Null, empty and the string "0" all count as having no node.
     */
    public boolean IsNodeValid() { return mNodeId != null && !mNodeId.isEmpty() && !mNodeId.equals("0"); }

    private String mServerVersion = "";
    public String GetServerVersion() { return mServerVersion; }
    public void SetServerVersion(String serverVersion) { mServerVersion = serverVersion; }

    private String mEmail = "";
    public String GetEmail() { return mEmail; }
    public void SetEmail(String email) { mEmail = email; }

    private boolean mNodeLogged = false;
    public boolean IsNodeLogged() { return mNodeLogged; }
    public void SetNodeLogged(boolean logged) { mNodeLogged = logged; }

    /**
     * Stays Unknown until SetNodeOnline is first called, and again after ResetModel; while
     * Unknown, IsNodeOnline and IsNodeOffline both return false.
     */
    private enum NodeState { Unknown, Offline, Online };
    private NodeState mNodeState = NodeState.Unknown;
    public boolean IsNodeOnline() { return mNodeState == NodeState.Online; }
    public boolean IsNodeOffline() { return mNodeState == NodeState.Offline; }
    public void SetNodeOnline(boolean online)
    {
        mNodeState = online ? NodeState.Online : NodeState.Offline;
    }

    private boolean mControlConnected = false;
    public boolean IsControlConnected() { return mControlConnected; }
    public void SetControlConnected(boolean connected) { mControlConnected = connected; }

    private boolean mMasterConnected = false;

    private boolean mLoginRequested = false;
    public boolean IsLoginRequested() { return mLoginRequested; }
    public void SetLoginRequested(boolean loginRequested) { mLoginRequested = loginRequested; }

    public NodeInfo mLocalNode = null;
    public HashMap<String, NodeInfo> mNodes = new HashMap<String, NodeInfo>();
    public HashMap<String, ConnectionInfo> mConnections = new HashMap<String, ConnectionInfo>();

    public NodeInfo GetNodeInfo(String nodeId)
    {
        return mNodes.get(nodeId);
    }

    public UsbDeviceInfo GetUsbDeviceInfo(String nodeId, String deviceId)
    {
        NodeInfo nodeInfo = mNodes.get(nodeId);
        if (nodeInfo == null)
            return null;
        // Returns null both when the node is unknown and when the node has no device with that id.
        return nodeInfo.mDevices.get(deviceId);
    }

    public ConnectionInfo GetConnectionInfo(String connectionId)
    {
        return mConnections.get(connectionId);
    }

    /**
     * True when at least one connection belongs to the current node id and is in sharing, done or
     * reconnecting, the same three states UsbDeviceInfo treats as connected; null entries and
     * entries without a status are skipped.
     */
    public boolean HasConnections()
    {
        for (ConnectionInfo conn : mConnections.values()) {
            if (conn == null || conn.mStatus == null)
                continue;
            if ((conn.mStatus.equals("sharing") || conn.mStatus.equals("done") || conn.mStatus.equals("reconnecting"))
                    && conn.mNodeId.equals(this.GetNodeId()))
                return true;
        }
        return false;
    }

    public void OnNodeInfoUpdated(JsonObject data)
    {
        NodeInfo nodeInfo = NodeInfo.FromJson(data);
        // A node reported as "deleted" is removed; any other status inserts or replaces the entry,
        // and a node flagged local also becomes mLocalNode.
        if (!nodeInfo.mStatus.equals("deleted")) {
            mNodes.put(nodeInfo.mId, nodeInfo);
            if (nodeInfo.mLocal) {
                mLocalNode = nodeInfo;
            }
        } else {
            mNodes.remove(nodeInfo.mId);
        }
    }

    public void OnConnectionStatusUpdated(JsonObject data)
    {
        // An update for a known connection id is merged field by field into the stored object; an
        // unknown id is stored as received, whatever its status.
        ConnectionInfo connectionInfo = ConnectionInfo.FromJson(data);
        ConnectionInfo connection = mConnections.get(connectionInfo.mId);
        if (connection != null)
        {
            // A null or empty status leaves the stored status unchanged, so a traffic-only update
            // just updates the counters.
            if (connectionInfo.mStatus != null && !connectionInfo.mStatus.isEmpty()) {
                // An "aborted" status drops the connection and returns before the traffic counters
                // are looked at.
                if (connectionInfo.mStatus.equals("aborted")) {
                    mConnections.remove(connectionInfo.mId);
                    return;
                }
                if (!connectionInfo.mStatus.equals(connection.mStatus)) {
                    // The start time is copied only on a change into "done"; a repeated "done"
                    // keeps the earlier time.
                    if (connectionInfo.mStatus.equals("done"))
                        connection.mStartConnectionTime = connectionInfo.mStartConnectionTime;
                    connection.mStatus = connectionInfo.mStatus;
                }
            }

            // Zero is treated as "not reported": an update with in 0 and out 12 keeps the stored
            // in-count and sets out to 12.
            if (connectionInfo.mKbytesIn > 0)
                connection.mKbytesIn = connectionInfo.mKbytesIn;
            if (connectionInfo.mKbytesOut > 0)
                connection.mKbytesOut = connectionInfo.mKbytesOut;
        } else
        {
            mConnections.put(connectionInfo.mId, connectionInfo);
        }
    }
}
