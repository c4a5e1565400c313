/*
 * Receives batches of events from the native layer as a JSON array string and forwards each one to
 * the matching handler on the controller singleton. instance() creates the single handler lazily
 * and registers it with Control on its first call, so events can only reach this class after that
 * call. Each event object names its type under the 'event' key, and unknown types are logged and
 * skipped.
 */
package us.velvivan.flexihub;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class JavaEventHandler extends EventHandler {

    private static JavaEventHandler sharedInstance = null;

    private JavaEventHandler() {
    }

    /**
     * If Control.SetEventHandler throws, sharedInstance is already assigned. This call and all
     * later ones then return that instance without trying registration again, after the error is
     * printed and reported through MainActivity when an activity exists.
     */
    public static JavaEventHandler instance() {
        if (sharedInstance == null) {
            try {
                sharedInstance = new JavaEventHandler();
                Control.instance().SetEventHandler(sharedInstance);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (App.getMainActivity() != null) {
                    MainActivity.LogCrashlyticsEvent(ex);
                }
            }
        }

        return sharedInstance;
    }

    @Override
    public void OnDllEventCallback(String jsonEvents) {
        // The payload must parse as a JSON array of objects, each holding a string 'event' key.
        // Otherwise the parse or cast throws out of the callback, and the remaining events in the
        // batch are not dispatched.
        JsonArray events = new JsonParser().parse(jsonEvents).getAsJsonArray();
        for (JsonElement jsonEvent : events) {
            JsonObject event = jsonEvent.getAsJsonObject();
            String name = event.getAsJsonPrimitive("event").getAsString();
            if (name.equals(flexihub_java.DLL_EVENT_LOGIN_REQUIRED)) {
                Controller.instance().onFlexihubLoginRequiredEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_STATUS_CHANGED)) {
                Controller.instance().onFlexihubStatusChangedEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_LICENSE_CHANGED)) {
                Controller.instance().onFlexihubLicenseChangedEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_COMPUTER_CHANGED)) {
                Controller.instance().onFlexihubComputerChangedEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_COMMAND_RESULT)) {
                Controller.instance().onFlexihubCommandResultEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_CONNECTION_STATUS)) {
                Controller.instance().onFlexihubConnectionStatusEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_MISC_INFO)) {
                Controller.instance().onFlexihubMiscInfoEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_TIME_LIMIT)) {
                Controller.instance().onFlexihubTimeLimitEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_BANNER)) {
                Controller.instance().onFlexihubBannerEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_CHAT_MESSAGE)) {
                Controller.instance().onFlexihubChatMessageEvent(event);
            } else if (name.equals(flexihub_java.DLL_EVENT_CHAT_STATUS)) {
                Controller.instance().onFlexihubChatStatusEvent(event);
            } else {
                Log.i("OnDllEventCallback", "Got unknown event: " + name);
            }
        }
    }

}
