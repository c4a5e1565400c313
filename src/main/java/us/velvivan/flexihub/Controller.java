/*
 * Coordinates the app's pages, the shared Model singleton and the flexihub_java calls through one
 * lazily created Controller. Command methods check user input, record which credentials started a
 * login, and return true only when the flexihub_java call returns a positive number. Event
 * handlers take JsonObject payloads, update Model, and choose a page either directly or through
 * SelectPageAfterSplash. That method cancels any pending choice and reads Model flags 250 ms
 * later. Command results are dispatched by command name to handlers that read the "error" string
 * and show a notification, a page or a server-supplied error dialog. Init loads the flexihub_java
 * library and creates the JavaEventHandler singleton.
 */
package us.velvivan.flexihub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;

public class Controller {
    /**
     * Created on the first call to instance() and then reused by every caller; it stays null if
     * construction threw.
     */
    private static Controller sharedInstance;

    /**
     * new Handler() binds to the Looper of the thread that builds the Controller, so page
     * selections posted here run on that thread. The handler is shared by every
     * SelectPageAfterSplash call, which lets each call cancel the one before it.
     */
    private Handler mPageTimer = new Handler();
    /**
     * Gates the NoMaster and NoInternet pages in SelectPageAfterSplash. It starts false and only
     * allowShowOffline sets it; nothing here clears it.
     */
    private boolean mShowOffline = false;

    /**
     * Each login method fills its own credentials and blanks the others, so only the kind used by
     * the latest login attempt is kept. The emvc_required branch of OnCommandResultLoginNode reads
     * them to prefill the verification page.
     */
    private String mSavedEmail = "";
    private String mSavedPassword = "";
    private String mSavedToken = "";
    //================================================================================

    public enum Page {
        /**
         * GetCurrentPage returns an int that is compared with Page ordinals, so inserting or
         * reordering constants changes those comparisons. Keep Max last so its ordinal equals the
         * count of the pages before it.
         */
        Splash,
        LoginOld,
        Login,
        LoginEmail,
        LoginToken,
        Emvc, // verification code page
        Devices,
        NoDaemon,
        NoMaster,     // node offline
        NoInternet,   // computer offline
        Outdated,     // upgrade your application
        CustomError,
        Max;          // number of application states
    }
    //================================================================================

    public static Controller instance() {
        // If the constructor throws, the stack trace is printed and the exception is reported
        // through LogCrashlyticsEvent when an activity exists. Null is then returned, and the next
        // call tries to construct again.
        if (sharedInstance == null) {
            try {
                sharedInstance = new Controller();
            }
            catch (Exception e) {
                e.printStackTrace();
                if (App.getMainActivity() != null)
                    App.getMainActivity().LogCrashlyticsEvent(e);
            }
        }
        return sharedInstance;
    }
    //================================================================================

    public Controller() {
    }
    //================================================================================

    public void Init() {
        // Loads the library named flexihub_java before JavaEventHandler is created.
        System.loadLibrary("flexihub_java");
        JavaEventHandler.instance();
    }
    //================================================================================

    public void allowShowOffline() {
        // This is a one-way switch; after it is set, an offline node can lead to NoMaster or
        // NoInternet instead of Splash.
        mShowOffline = true;
    }
    //================================================================================

    public void SelectPageAfterSplash() {
        // Dropping every pending callback means a burst of events yields one page choice, 250 ms
        // after the last call.
        mPageTimer.removeCallbacksAndMessages(null);
        mPageTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Model model = Model.instance();

                // Checks run in priority order: a lost control connection wins over everything,
                // then a login request, then an offline node (only when mShowOffline is set), then
                // an invalid or offline node, and only otherwise Devices. For example, connected
                // control with a login request shows Login whatever the node state is.
                if (!model.IsControlConnected())
                    App.getMainActivity().ShowPage(Page.NoDaemon);
                else if (model.IsLoginRequested())
                    App.getMainActivity().ShowPage(Page.Login);
                else if (model.IsNodeOffline() && !model.IsLoginRequested() && mShowOffline) {
                    // check if device is offline as well
                    ConnectivityManager connectivityManager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when there is no active network, and that
                    // case counts as offline below.
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    boolean isOnline = (activeNetworkInfo != null && activeNetworkInfo.isConnected());

                    // If the device has a network but the node is offline, NoMaster is shown; if
                    // the device has no network, NoInternet is shown.
                    App.getMainActivity().ShowPage(isOnline ? Controller.Page.NoMaster : Controller.Page.NoInternet);
                }
                else if (!model.IsNodeValid() || !model.IsNodeOnline())
                    App.getMainActivity().ShowPage(Page.Splash);
                else {
                    // Reaching Devices marks the node as logged in, which matches what a
                    // successful login result does.
                    model.SetNodeLogged(true);
                    App.getMainActivity().ShowPage(Page.Devices);
                }
            }
        }, 250);
    }
    //================================================================================

    public void ShowNotification(String text, boolean iserror) {
        // The activity can be absent, for example when no MainActivity is registered with App, so
        // notifications are dropped rather than dereferenced.
        MainActivity activity = App.getMainActivity();
        if (activity != null)
            activity.ShowNotification(text, iserror);
    }
    //================================================================================

    public void HideNotification() {
        MainActivity activity = App.getMainActivity();
        if (activity != null)
            activity.HideNotification();
    }
    //================================================================================

    // COMMANDS
    //================================================================================

    public boolean LoginComputerByEmail(String email, String password, String boardId) {
        // Every command here passes the fixed language "en" and timeout -1 straight through to
        // flexihub_java.
        String lang = "en";
        int timeout = -1;

        // check e-mail
        if (!IsEmailValid(email)) {
            // A bad address shows a notification with iserror false and returns false without
            // calling flexihub_java or touching the saved credentials.
            ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_bad_email), false);
            return false;
        }

        // check passwd
        if (!IsPasswordValid(password)) {
            // The {num} placeholder in the resource text is replaced with MIN_PASSWORD_SIZE, so
            // the message shows "4".
            ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_bad_password).replace("{num}", Integer.toString(MIN_PASSWORD_SIZE)), false);
            return false;
        }

        // Credentials are stored only after both checks pass, and the token is blanked. A later
        // emvc_required result then reopens verification with this email and password.
        mSavedEmail = email;
        mSavedPassword = password;
        mSavedToken = "";
        // Returns true only for a positive result; zero or a negative value gives false.
        return flexihub_java.FH_LoginComputerByPasswdAsyncV5(email, lang, password, "", boardId, timeout) > 0;
    }
    //================================================================================

    public boolean LoginComputerByToken(String token, String boardId) {
        // Unlike the email path, an invalid token returns false with no notification and leaves
        // the saved credentials untouched.
        if (!IsTokenValid(token))
            return false;

        String lang = "en";
        int timeout = -1;

        // The email and password are blanked so the verification page gets only the token if the
        // server asks for a code.
        mSavedEmail = "";
        mSavedPassword = "";
        mSavedToken = token;
        return flexihub_java.FH_LoginComputerByTokenAsyncV5(token, lang, "", boardId, timeout) > 0;
    }
    //================================================================================

    public boolean LogoutComputer() {
        String lang = "en";
        int timeout = -1;

        // Splash is shown before the logout call is made, whatever that call returns.
        MainActivity activity = App.getMainActivity();
        if (activity != null)
            activity.ShowPage(Page.Splash);

        // Logs out the node whose id Model currently holds.
        return flexihub_java.FH_LogoutComputerLangAsync(Model.instance().GetNodeId(), lang, timeout) > 0;
    }
    //================================================================================

    public boolean SendInvite(String nodeId, String externalCompId, String masterEmail) {
        String lang = "en";
        int timeout = -1;

        // check e-mail
        if (!IsEmailValid(masterEmail)) {
            ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_bad_email), false);
            return false;
        }

        // Only the master email is checked; nodeId and externalCompId go through as given.
        return flexihub_java.FH_MakeInviteLangAsync(nodeId, externalCompId, masterEmail, lang, timeout) > 0;
    }
    //================================================================================

    public boolean DisconnectDevice(String masterId, String deviceId) {
        String lang = "en";
        int timeout = -1;
        return flexihub_java.FH_DisconnectDeviceLangAsync(masterId, deviceId, lang, timeout) > 0;
    }
    //================================================================================

    public boolean DisconnectAll() {
        // This call takes no language or timeout; any positive result counts as success.
        return flexihub_java.FH_DisconnectAll() > 0;
    }
    //================================================================================

    public boolean DeleteInvite(String inviteId) {
        String lang = "en";
        int timeout = -1;
        return flexihub_java.FH_DeleteInviteLangAsync(inviteId, lang, timeout) > 0;
    }
    //================================================================================

    // EVENT HANDLERS
    //================================================================================

    public void onFlexihubLoginRequiredEvent(JsonObject params) {
        // Analytics gets an empty bundle for this event.
        MainActivity activity = App.getMainActivity();
        if (activity != null)
            activity.LogAnalyticsEvent("login_required", new Bundle());

        // Setting login-requested and clearing node-logged makes the scheduled page choice show
        // Login, provided the control connection is up.
        Model.instance().SetLoginRequested(true);
        Model.instance().SetNodeLogged(false);
        SelectPageAfterSplash();

        // A pending auth string is cleared in Model before it is passed to Authenticate, so one
        // auth value is used at most once. Without an activity it stays in Model.
        String auth = Model.instance().GetAuth();
        if (activity != null && !auth.isEmpty()) {
            Model.instance().ResetAuth();
            activity.Authenticate(auth);
        }
    }
    //================================================================================

    public void onFlexihubStatusChangedEvent(JsonObject params) {
        // Every member read below must be present; for a missing member getAsJsonPrimitive returns
        // null and the getAsString call throws.
        JsonObject status = params.getAsJsonObject("status");

        // Driver states are only logged and do not affect Model or pages.
        String usb_driver = status.getAsJsonPrimitive("usb_driver").getAsString();
        if (!usb_driver.equals("driver_ok"))
            Log.i("StatusChangedEvent", "usb driver is not OK");

        String serial_driver = status.getAsJsonPrimitive("serial_driver").getAsString();
        if (!serial_driver.equals("driver_ok"))
            Log.i("StatusChangedEvent", "serial driver is not OK");

        String pipe = status.getAsJsonPrimitive("pipe").getAsString();
        // Model and pages change only when the pipe state flips. For example, if the pipe was
        // connected and now reports anything other than "connected", the model is reset, control
        // is marked disconnected and the scheduled choice shows NoDaemon.
        boolean wasConnected = Model.instance().IsControlConnected();
        boolean isConnected = pipe.equals("connected");
        if (isConnected != wasConnected) {
            // reset node if pipe is broken
            if (!isConnected)
                Model.instance().ResetModel();
            Model.instance().SetControlConnected(isConnected);
            SelectPageAfterSplash();
        }

        // The server state is ignored while the pipe is down.
        if (!isConnected)
            return;

        String server = status.getAsJsonPrimitive("server").getAsString();
        // A server disconnect clears the model as well as marking the node offline. Any value
        // other than the three handled here leaves Model untouched.
        if (server.equals("disconnected")) {
            Model.instance().ResetModel();
            Model.instance().SetNodeOnline(false);
            SelectPageAfterSplash();
        }
        else if (server.equals("connected")) {
            Model.instance().SetNodeOnline(true);
            SelectPageAfterSplash();
        }
        else if (server.equals("server_upgrade_required")) {
            Model.instance().SetNodeOnline(false);
            // Outdated is shown directly rather than through SelectPageAfterSplash.
            App.getMainActivity().ShowPage(Controller.Page.Outdated);
        }
    }
    //================================================================================

    public void onFlexihubLicenseChangedEvent(JsonObject params) {
        // The payload is only logged.
        Log.i("LicenseChangedEvent", params.toString());
    }
    //================================================================================

    public void onFlexihubComputerChangedEvent(JsonObject params) {
        // local defaults to false and id_comp defaults to an empty string when absent.
        JsonObject info = params.getAsJsonObject("comp_info");

        boolean isLocal = false;
        if (info.has("local"))
            isLocal = info.getAsJsonPrimitive("local").getAsBoolean();

        String nodeId = "";
        if (info.has("id_comp"))
            nodeId = info.getAsJsonPrimitive("id_comp").getAsString();

        // An empty id or "0" stops processing before Model is updated or the UI is refreshed.
        if (nodeId.isEmpty() || nodeId.equals("0"))
            return;

        // Readiness is captured before the update so a change from not ready to ready can be
        // detected below.
        boolean wasReady = Model.instance().IsNodeValid() && Model.instance().IsNodeOnline();

        // Model receives the info for every node, local or not; only the local node changes the
        // current node id.
        Model.instance().OnNodeInfoUpdated(info);

        if (isLocal) {
            // Storing the id before the readiness check matters, because IsNodeValid and
            // IsNodeOnline are read again right after.
            Model.instance().SetNodeId(nodeId);
            SelectPageAfterSplash();
            boolean isReady = Model.instance().IsNodeValid() && Model.instance().IsNodeOnline();
            // Logout is issued only on the transition to ready while an auth string is pending in
            // Model. The pending auth is consumed in onFlexihubLoginRequiredEvent.
            if (!wasReady && isReady && !Model.instance().GetAuth().isEmpty())
                LogoutComputer();
        }
        // Both refreshes run for every event that passed the id check, including those about other
        // nodes.
        App.getMainActivity().RefreshActionBar();
        App.getMainActivity().UpdateDeviceInfo();
    }
    //================================================================================

    public void onFlexihubCommandResultEvent(JsonObject params) {
        // Stays null unless the status is "finished" and a result object is present.
        JsonObject result = null;

        String status = params.getAsJsonPrimitive("status").getAsString();

        // A finished status must carry a result. Timeout shows a notice and stops; any other
        // status, such as a failure, shows the operation error and stops.
        if (status.equals("finished")) {
            if (params.has("result"))
                result = params.getAsJsonObject("result");
            else {
                ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_bad_parameter), false);
                return;
            }
        } else if (status.equals("timeout")) {
            ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_timeout), false);
            return;
        } else {
            ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_operation_error), false);
            return;
        }

        // Reached only with a result; parameters.command selects the handler.
        JsonObject parameters = params.getAsJsonObject("parameters");
        String command = parameters.getAsJsonPrimitive("command").getAsString();

        // The log always shows "finished", since every other status has returned already.
        Log.i("CommandResultEvent", "Command '" + command + "' completed with '" + status + "'");

        // Commands followed by an empty statement are only logged above; an unknown command falls
        // through with no action. Both login commands share one handler, and the boolean tells it
        // whether the email form or the token form is in use.
        if (command.equals(flexihub_java.DLL_CMD_CONNECT_DEVICE))
            ;
        else if (command.equals(flexihub_java.DLL_CMD_DISCONNECT_DEVICE))
            OnCommandResultDisconnectDevice(parameters, result);
        else if (command.equals(flexihub_java.DLL_CMD_CHANGE_CONN_PARAMS))
            ;
        else if (command.equals(flexihub_java.DLL_CMD_FORGET_CONNECTION))
            ;
        else if (command.equals(flexihub_java.DLL_CMD_ADD_INVITE))
            OnCommandResultAddInvite(parameters, result);
        else if (command.equals(flexihub_java.DLL_CMD_DEL_INVITE))
            OnCommandResultDelInvite(parameters, result);
        else if (command.equals(flexihub_java.DLL_CMD_ACCEPT_INVITE))
            ;
        else if (command.equals(flexihub_java.DLL_CMD_SET_DEV_DESCRIPTION))
            ;
        else if (command.equals(flexihub_java.DLL_CMD_LOCK_DEVICE))
            ;
        else if (command.equals(flexihub_java.DLL_CMD_SET_COMPORT_NAME))
            ;
        else if (command.equals(flexihub_java.DLL_CMD_SET_COMPUTER_NAME))
            OnCommandResultSetComputerName(parameters, result);
        else if (command.equals(flexihub_java.DLL_CMD_LOGOUT))
            OnCommandResultLogoutNode(parameters, result);
        else if (command.equals(flexihub_java.DLL_CMD_LOGIN))
            OnCommandResultLoginNode(parameters, result, true);
        else if (command.equals(flexihub_java.DLL_CMD_LOGIN_BY_TOKEN))
            OnCommandResultLoginNode(parameters, result, false);
        else if (command.equals(flexihub_java.DLL_CMD_RESET_ALL))
            ;
        else if (command.equals(flexihub_java.DLL_CMD_SET_PROXY_SETTINGS))
            ;
    }
    //================================================================================

    public void onFlexihubConnectionStatusEvent(JsonObject params) {
        // The previous entry is read before Model is updated at the end of this method, so the
        // status comparison is against the last known state.
        ConnectionInfo conninfo = ConnectionInfo.FromJson(params);
        ConnectionInfo oldInfo = Model.instance().GetConnectionInfo(conninfo.mId);

        // fire notification event if status has changed and report analytics
        if (conninfo.mStatus != null && (oldInfo == null || !conninfo.mStatus.equals(oldInfo.mStatus))) {
            // Reporting is limited to devices that Model knows and that belong to the current
            // node.
            UsbDeviceInfo devinfo = Model.instance().GetUsbDeviceInfo(conninfo.mNodeId, conninfo.mDeviceId);

            if (devinfo != null && conninfo.mNodeId.equals(Model.instance().GetNodeId())) {
                // The name falls back to "Unknown device" and the user falls back from nickname,
                // to the connected node's name, to its id, and finally to "Unknown node".
                String deviceName = devinfo.mName != null ? devinfo.mName : "Unknown device";
                String connectedUser;
                NodeInfo nodeinfo;

                // if nick name of connected user is empty then use the connected node's name or id
                if (devinfo.mConnectedUser != null && !devinfo.mConnectedUser.isEmpty())
                    connectedUser = devinfo.mConnectedUser;
                else if (devinfo.mConnectedNodeId != null) {
                    // try to get nick name from Model
                    nodeinfo = Model.instance().GetNodeInfo(devinfo.mConnectedNodeId);
                    // A node with an empty name is treated like an unknown one, and its raw id is
                    // shown.
                    if (nodeinfo != null && nodeinfo.mName != null && !nodeinfo.mName.isEmpty())
                        connectedUser = nodeinfo.mName;
                    else
                        connectedUser = devinfo.mConnectedNodeId;
                } else
                    connectedUser = "Unknown node";

                Bundle bundle;
                MainActivity activity;
                long duration;

                // "done" shows a notification and logs a connect event, "aborted" only logs a
                // disconnect event, and any other status reports nothing.
                if (conninfo.mStatus.equals("done")) {
                    // Both {node} and {name} placeholders in the resource text are filled.
                    ShowNotification(App.getAppContext().getResources().getString(R.string.device_connected_node).replace("{node}", connectedUser).replace("{name}", deviceName), false);

                    activity = App.getMainActivity();
                    if (activity != null) {
                        bundle = new Bundle();
                        bundle.putString("deviceId", devinfo.mId);
                        bundle.putString("product", devinfo.mName);
                        bundle.putInt("idVendor", devinfo.mIdVendor);
                        bundle.putInt("idProduct", devinfo.mIdProduct);
                        bundle.putInt("class", devinfo.mClass);
                        bundle.putInt("subclass", devinfo.mSubClass);
                        bundle.putInt("protocol", devinfo.mProtocol);
                        activity.LogAnalyticsEvent("usb_device_connected", bundle);
                    }
                } else if (conninfo.mStatus.equals("aborted")) {
                    // Duration is the current time in whole seconds minus the old entry's start
                    // time; for example, 1,700,000,100,000 ms becomes 1,700,000,100 s, and with a
                    // start of 1,700,000,040 gives 60. It is 0 when there is no previous entry.
                    duration = (oldInfo != null ? System.currentTimeMillis() / 1000 - oldInfo.mStartConnectionTime : 0);
                    activity = App.getMainActivity();
                    if (activity != null) {
                        bundle = new Bundle();
                        bundle.putString("deviceId", devinfo.mId);
                        bundle.putString("product", devinfo.mName);
                        bundle.putInt("idVendor", devinfo.mIdVendor);
                        bundle.putInt("idProduct", devinfo.mIdProduct);
                        bundle.putInt("class", devinfo.mClass);
                        bundle.putInt("subclass", devinfo.mSubClass);
                        bundle.putInt("protocol", devinfo.mProtocol);
                        bundle.putLong("duration", duration);
                        activity.LogAnalyticsEvent("usb_device_disconnected", bundle);
                    }
                }
            }
        }

        // The Model update happens after reporting so the next event compares against this one.
        Model.instance().OnConnectionStatusUpdated(params);

        // Called on every event, changed status or not.
        App.getMainActivity().UpdateConnectionInfo();
    }
    //================================================================================

    public void onFlexihubMiscInfoEvent(JsonObject params) {
        // Each field is optional; an absent field leaves the stored value in Model unchanged
        // rather than clearing it.
        String emailStr = null;
        String serverVersionStr = null;

        if (params.has("email"))
            emailStr = params.getAsJsonPrimitive("email").getAsString();
        if (params.has("server_version"))
            serverVersionStr = params.getAsJsonPrimitive("server_version").getAsString();

        if (emailStr != null)
            Model.instance().SetEmail(emailStr);
        if (serverVersionStr != null)
            Model.instance().SetServerVersion(serverVersionStr);
    }
    //================================================================================

    public void onFlexihubTimeLimitEvent(JsonObject params) {
        // The payload is only logged.
        Log.i("TimeLimitEvent", params.toString());
    }
    //================================================================================

    public void onFlexihubBannerEvent(JsonObject params) {
        // The payload is only logged.
        Log.i("BannerEvent", params.toString());
    }
    //================================================================================

    public void onFlexihubChatMessageEvent(JsonObject params) {
        // The payload is only logged.
        Log.i("ChatMessageEvent", params.toString());
    }
    //================================================================================

    public void onFlexihubChatStatusEvent(JsonObject params) {
        // The payload is only logged.
        Log.i("ChatStatusEvent", params.toString());
    }
    //================================================================================

    // MESSAGE HANDLERS
    //================================================================================

    public enum Severity {
        /**
         * None is used for any dialog kind other than warn, err, inf and logo.
         */
        None,
        Info,
        Warning,
        Error;
    }

    public void ParseErrorMessage(JsonObject errmsg) {
        if (errmsg.has("param")) {
            String paramType = errmsg.getAsJsonPrimitive("param").getAsString();
            if (paramType.equals("token") || paramType.equals("email") || paramType.equals("password")) {
            }
        }

        // Banner kind "deverr" or "err" is shown as an error and every other kind as a plain
        // notice. kind and msg must both be present.
        if (errmsg.has("banner")) {
            JsonObject banner = errmsg.getAsJsonObject("banner");
            String kind = banner.getAsJsonPrimitive("kind").getAsString();
            String msg = banner.getAsJsonPrimitive("msg").getAsString();
            if (kind.equals("deverr"))
                ShowNotification(msg, true);
            else
                ShowNotification(msg, kind.equals("err"));
        }

        // kind, title and text are required. The buttons object and each of its members are
        // optional, defaulting to "Back", "Open website" and an empty url.
        if (errmsg.has("dialog")) {
            JsonObject dialog = errmsg.getAsJsonObject("dialog");
            String kind = dialog.getAsJsonPrimitive("kind").getAsString();
            String title = dialog.getAsJsonPrimitive("title").getAsString();
            String text = dialog.getAsJsonPrimitive("text").getAsString();
            String url = "";
            String btnx = "Back";
            String btnurl = "Open website";

            if (dialog.has("buttons")) {
                JsonObject buttons = dialog.getAsJsonObject("buttons");
                if (buttons.has("url"))
                    url = buttons.getAsJsonPrimitive("url").getAsString();
                if (buttons.has("btnx"))
                    btnx = buttons.getAsJsonPrimitive("btnx").getAsString();
                if (buttons.has("btnurl"))
                    btnurl = buttons.getAsJsonPrimitive("btnurl").getAsString();
            }

            // For example, kind "logo" maps to Info and an unknown kind such as "x" stays None.
            Severity severity = Severity.None;
            if (kind.equals("warn"))
                severity = Severity.Warning;
            else if (kind.equals("err"))
                severity = Severity.Error;
            else if (kind.equals("inf") || kind.equals("logo"))
                severity = Severity.Info;

            // A banner and a dialog in the same message both get shown, the banner first.
            App.getMainActivity().ShowErrorPage(title, text, btnx, btnurl, url, severity);
        }
    }
    //================================================================================

    public void OnCommandResultLoginNode(JsonObject parameters, JsonObject result, boolean emailLogin) {
        // The result must carry an "error" string; "OK" is the only success value.
        String error = result.getAsJsonPrimitive("error").getAsString();

        MainActivity activity = App.getMainActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("result", error);
            activity.LogAnalyticsEvent("login_node", bundle);
        }

        // On success the form in use is refreshed (Emvc if it is current, otherwise the email or
        // token form) and Splash is shown.
        if (error.equals("OK")) {
            //success login
            Model.instance().SetLoginRequested(false);
            Model.instance().SetNodeLogged(true);
            // The Model flags are updated even when there is no activity to show pages on.
            if (activity == null)
                return;
            if (activity.GetCurrentPage() == Controller.Page.Emvc.ordinal()) {
                activity.RefreshPage(Page.Emvc);
            } else {
                activity.RefreshPage(emailLogin ? Page.LoginEmail : Page.LoginToken);
            }
            activity.ShowPage(Page.Splash);
        } else {
            // Without an activity there is no page to show a failure on.
            if (activity == null)
                return;
            // On failure the user stays on the form that was used: Emvc if it is current,
            // otherwise the email or token form chosen by emailLogin.
            if (activity.GetCurrentPage() == Controller.Page.Emvc.ordinal()) {
                activity.RefreshPage(Page.Emvc);
                activity.ShowPage(Page.Emvc);
            } else {
                activity.RefreshPage(emailLogin ? Page.LoginEmail : Page.LoginToken);
                activity.ShowPage(emailLogin ? Page.LoginEmail : Page.LoginToken);
            }
            // parse error message
            if (result.has("errmsg"))
                ParseErrorMessage(result.getAsJsonObject("errmsg"));
            else {
                // A server-supplied errmsg takes precedence over these codes. Some codes depend on
                // the login kind; for example, MAX_LIMIT_TRIAL shows login_error_limit_trial for
                // an email login but command_error_max_nodes for a token login.
                // unsupported_protocol and WRONG_VERSION replace the form just shown with
                // Outdated.
                if (error.equals("NODE_EXISTS"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_node_exists), false);

                else if (error.equals("MAX_LIMIT"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_max_nodes), false);
                else if (error.equals("MAX_LIMIT_TRIAL"))
                    ShowNotification(emailLogin ? App.getAppContext().getResources().getString(R.string.login_error_limit_trial) : App.getAppContext().getResources().getString(R.string.command_error_max_nodes), false);
                else if (error.equals("TRIAL_OVER"))
                    ShowNotification(emailLogin ? App.getAppContext().getResources().getString(R.string.login_error_trial_over) : App.getAppContext().getResources().getString(R.string.command_error_max_nodes), false);
                else if (error.equals("NOT_REGISTERED"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_not_registered), false);
                else if (error.equals("WRONG_PASSWORD"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_wrong_password), false);
                else if (error.equals("CONFIRM_REQUIRED"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_confirm_required), false);
                else if (error.equals("PERMISSION_DENIED"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_permission_denied), false);
                else if (error.equals("bad_certificate"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_bad_certificate), false);
                else if (error.equals("wrong_local_time"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_wrong_local_time), false);
                else if (error.equals("http_connection_error"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_http_connection_error), false);
                else if (error.equals("unsupported_protocol"))
                    activity.ShowPage(Page.Outdated);
                else if (error.equals("WRONG_VERSION"))
                    activity.ShowPage(Page.Outdated);
                else if (error.equals("KEY_UNKNOWN"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_token_invalid), false);
                else if (error.equals("KEY_REVOKED"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_token_invalid), false);
                else if (error.equals("KEY_DISABLED"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_token_disabled), false);
                else if (error.equals("wrong_platform"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_wrong_platform), false);
                else if (error.equals("only_token_allowed"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_only_token_allowed), false);
                else if (error.equals("disabled"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_disabled), false);
                else if (error.equals("master_cant_login"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_master_cant_login), false);
                else if (error.equals("trial_limit_virtual_machine"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_trial_limit_virtual_machine), false);
                else if (error.equals("node_blocked"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_node_blocked), false);
                else if (error.equals("MAX_LIMIT_FREE"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_max_limit_free), false);
                else if (error.equals("emvc_required")) {
                    // The credentials saved by whichever login method ran last prefill the
                    // verification page. That method blanked the other kind, so the branch matches
                    // what was stored.
                    if (emailLogin) {
                        activity.ShowVerificationPage(mSavedEmail, mSavedPassword);
                    } else {
                        activity.ShowVerificationPage(mSavedToken);
                    }
                } else if (error.equals("emvc_incorrect")) {
                    // Any code not listed, including one that differs only in case, ends with the
                    // generic login failure text.
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_emvc_incorrect), false);
                } else
                    ShowNotification(App.getAppContext().getResources().getString(R.string.login_error_failed), false);
            }
        }
    }
    //================================================================================

    public void OnCommandResultLogoutNode(JsonObject parameters, JsonObject result) {
        // Outcome is logged for analytics before the result is handled.
        String error = result.getAsJsonPrimitive("error").getAsString();

        MainActivity activity = App.getMainActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("result", error);
            activity.LogAnalyticsEvent("logout_node", bundle);
        }

        if (error.equals("OK")) {
            // The model is reset only when the node logged out is the current node and an activity
            // exists; logging out another node leaves Model as it is.
            String nodeId = parameters.getAsJsonPrimitive("id_comp").getAsString();
            if (activity != null && nodeId.equals(Model.instance().GetNodeId())) {
                Model.instance().ResetModel();
                activity.ShowPage(Page.Splash);
            }
        } else {
            // parse error message
            if (result.has("errmsg")) {
                ParseErrorMessage(result.getAsJsonObject("errmsg"));
            } else {
                // Without a server message, every failure gets the generic operation error.
                ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_operation_error), false);
            }
        }
    }
    //================================================================================

    public void OnCommandResultAddInvite(JsonObject parameters, JsonObject result) {
        // Outcome is logged for analytics before the result is handled.
        String error = result.getAsJsonPrimitive("error").getAsString();

        MainActivity activity = App.getMainActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("result", error);
            activity.LogAnalyticsEvent("send_invite", bundle);
        }

        if (error.equals("OK")) {
            // On success the Devices page is refreshed so the new invite can appear.
            App.getMainActivity().RefreshPage(Page.Devices);
        } else {
            // parse error message
            if (result.has("errmsg")) {
                ParseErrorMessage(result.getAsJsonObject("errmsg"));
            } else {
                // already_exists returns without any notification; other unlisted codes get the
                // generic operation error.
                if (error.equals("user_not_found"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.invite_error_unknown_user), false);
                else if (error.equals("already_exists"))
                    return;
                else if (error.equals("max_limit"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_max_nodes), false);
                else
                    ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_operation_error), false);
            }
        }
    }
    //================================================================================

    public void OnCommandResultDelInvite(JsonObject parameters, JsonObject result) {
        // Success needs no action; only failures are reported.
        String error = result.getAsJsonPrimitive("error").getAsString();

        if (!error.equals("OK")) {
            // parse error message
            if (result.has("errmsg")) {
                ParseErrorMessage(result.getAsJsonObject("errmsg"));
            } else {
                ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_operation_error), false);
            }
        }
    }
    //================================================================================

    public void OnCommandResultDisconnectDevice(JsonObject parameters, JsonObject result) {
        // Success needs no action; failures without a server message get the disconnect-specific
        // text.
        String error = result.getAsJsonPrimitive("error").getAsString();

        if (!error.equals("OK")) {
            // parse error message
            if (result.has("errmsg"))
                ParseErrorMessage(result.getAsJsonObject("errmsg"));
            else
                ShowNotification(App.getAppContext().getResources().getString(R.string.disconnect_device_error), false);
        }
    }
    //================================================================================

    public void OnCommandResultSetComputerName(JsonObject parameters, JsonObject result) {
        // Only name_exist has its own text when the server sends no errmsg.
        String error = result.getAsJsonPrimitive("error").getAsString();

        if (error.equals("OK")) {
            // nothing to do on success
        } else {
            // parse error message
            if (result.has("errmsg"))
                ParseErrorMessage(result.getAsJsonObject("errmsg"));
            else {
                if (error.equals("name_exist"))
                    ShowNotification(App.getAppContext().getResources().getString(R.string.computer_name_error_already_exists), false);
                else
                    ShowNotification(App.getAppContext().getResources().getString(R.string.command_error_operation_error), false);
            }
        }
    }
    //================================================================================

    // SUPPORT
    //================================================================================

    public boolean IsEmailValid(String email) {
        if (email.isEmpty())
            return false;

        int atpos = email.indexOf('@');
        if (atpos == -1 || atpos == 0)
            return false;
        // Only the first '@' is located, so a further '@' after it does not cause rejection.
        int dotpos = email.lastIndexOf('.');
        if (dotpos == -1 || dotpos < atpos)
            return false;
        if (dotpos + 2 >= email.length())
            return false;
        if (email.indexOf(' ') != -1)
            return false;

        return true;
    }
    //================================================================================

    public boolean IsPasswordValid(String passwd) {
        // Needs a non-empty string with no space and at least MIN_PASSWORD_SIZE characters; "abc"
        // fails and "abcd" passes.
        if (passwd.isEmpty())
            return false;
        if (passwd.indexOf(' ') != -1)
            return false;
        if (passwd.length() < MIN_PASSWORD_SIZE)
            return false;

        return true;
    }
    //================================================================================

    public boolean IsTokenValid(String token) {
        // Needs exactly 32 or 40 characters, each an ASCII digit or letter of either case. A
        // 32-character token containing '-' fails, and so does a valid-looking one of length 33.
        if (token.isEmpty())
            return false;
        if (token.length() != 32 && token.length() != 40)
            return false;
        for (int i = 0; i < token.length(); i++) {
            char ch = token.charAt(i);
            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
                continue;
            return false;
        }

        return true;
    }

    /**
     * Used both by IsPasswordValid and in the text of the bad-password notification, so changing
     * it updates both.
     */
    private final int MIN_PASSWORD_SIZE = 4;
}
