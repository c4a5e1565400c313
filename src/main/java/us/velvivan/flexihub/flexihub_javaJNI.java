/*
 * Declares the Java entry points of a native hub-control library as static methods. Each native
 * method crosses JNI and hands its result back unchanged. Most functions return an int status
 * code, and the named constants are fetched from native code through getter methods instead of
 * being stored in Java fields. Native objects travel as long addresses. The EventHandler and
 * Control methods, with the static dispatch method at the end, let native code call into a Java
 * object. The static initializer runs a native setup call once, on first class initialization,
 * before any other member can be used.
 */
package us.velvivan.flexihub;

/**
 * Every member is static and the class keeps no fields, so it needs no instance.
 */
public class flexihub_javaJNI {
  /**
   * JNI binds each native method to a native function by name and signature at runtime. Renaming a
   * method, this class or the package, or changing a parameter type, breaks the binding unless the
   * native side changes to match.
   */
  public final static native int FH_IsOK();
  public final static native int FH_SetDefaultConnectParameters(String jarg1);
  /**
   * String arguments are passed as they are. A null String reaches native code as a null
   * reference, and only the native side decides how to handle it.
   */
  public final static native int FH_SetDeviceStatusAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_SetDeviceStatusExAsync(String jarg1, String jarg2, String jarg3, int jarg4, int jarg5);
  public final static native int FH_IsAsyncCommandWorking(int jarg1);
  public final static native int FH_GetAllSettingsAsync(int jarg1);
  public final static native int FH_SetAllSettingsAsync(String jarg1, int jarg2);
  /**
   * A long parameter carries a raw native address, not a Java object. Java does no null or bounds
   * check on it, so the caller must pass memory that is valid for the native code for the length
   * of the call.
   */
  public final static native int FH_GetDefaultConnectParameters(long jarg1);
  public final static native int FH_GetLibVersion(long jarg1);
  public final static native int FH_LoginComputerAsyncR2(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_LoginComputerLangAsyncR2(String jarg1, String jarg2, String jarg3, String jarg4, int jarg5);
  public final static native int FH_LoginComputerByTokenAsyncR2(String jarg1, String jarg2, int jarg3);
  public final static native int FH_LoginComputerByTokenLangAsyncR2(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_LogoutComputerAsync(String jarg1, int jarg2);
  public final static native int FH_LogoutComputerLangAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_GetServerVersionAsync(int jarg1);
  public final static native int FH_SetComputerNameAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_SetComputerNameLangAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_GetComputerInfo(String jarg1, long jarg2);
  public final static native int FH_GetComputersList(String jarg1, long jarg2);
  public final static native int FH_LockDeviceAsync(String jarg1, String jarg2, int jarg3, int jarg4);
  public final static native int FH_SetDeviceDescriptionAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_GetDeviceInfo(String jarg1, String jarg2, long jarg3);
  public final static native int FH_GetDevicesList(String jarg1, long jarg2);
  public final static native int FH_DisconnectDeviceAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_DisconnectDeviceLangAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_DisconnectAll();
  public final static native int FH_GetStatus(long jarg1);
  public final static native int FH_GetProxySettings(long jarg1, int jarg2);
  public final static native int FH_SetProxySettingsAsync(String jarg1, int jarg2);
  public final static native int FH_GetEvents(int jarg1, long jarg2);
  public final static native int FH_GetLicenseInfo(long jarg1);
  public final static native int FH_ConnectDeviceAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_ConnectDeviceLangAsync(String jarg1, String jarg2, String jarg3, String jarg4, int jarg5);
  public final static native int FH_ChangeExistingConnectionParametersAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_MakeInviteAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_MakeInviteLangAsync(String jarg1, String jarg2, String jarg3, String jarg4, int jarg5);
  public final static native int FH_GetInviteInfo(String jarg1, long jarg2);
  public final static native int FH_DeleteInviteAsync(String jarg1, int jarg2);
  public final static native int FH_DeleteInviteLangAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_AcceptInviteAsync(String jarg1, int jarg2);
  public final static native int FH_AcceptInviteLangAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_GetInvitesList(String jarg1, long jarg2);
  public final static native int FH_SendEmailAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_GetEmail(long jarg1);
  public final static native int FH_SetDisconnectTimeoutAsync(String jarg1, String jarg2, int jarg3, int jarg4);
  public final static native int FH_ForgetConnectionAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_SetComportNameAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_ResetAllComputersAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_ResetAllComputersByTokenAsync(String jarg1, int jarg2);
  public final static native int FH_LoginComputerAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_LoginComputerByTokenAsync(String jarg1, int jarg2);
  public final static native int FH_ResetAllComputersLangAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_ResetAllComputersByTokenLangAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_LoginComputerLangAsync(String jarg1, String jarg2, String jarg3, int jarg4);
  public final static native int FH_LoginComputerByTokenLangAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_DisconnectByConnIdLangAsync(String jarg1, String jarg2, int jarg3);
  public final static native int FH_LoginComputerByPasswdAsyncV5(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, int jarg6);
  public final static native int FH_LoginComputerByTokenAsyncV5(String jarg1, String jarg2, String jarg3, String jarg4, int jarg5);
  public final static native int FH_EnableEventsQueue(int jarg1);
  public final static native int FH_IsEventsQueueEnabled();
  /**
   * The callback here is a bare native address. Java handlers connect through the EventHandler
   * methods further down instead.
   */
  public final static native int FH_SetEventCallback(long jarg1);
  public final static native int FH_ChatOpenToNode(String jarg1, int jarg2);
  public final static native int FH_ChatMessage(String jarg1, String jarg2, String jarg3);
  public final static native int FH_ChatMsgStatus(String jarg1, String jarg2, String jarg3);
  /**
   * The true and false values come from native code on each call. Compare int results against
   * these rather than assuming particular numbers.
   */
  public final static native int FH_TRUE_get();
  public final static native int FH_FALSE_get();
  /**
   * Every string constant is returned by a native getter on each call, so two calls can yield
   * distinct String objects. Compare them with equals, not ==.
   */
  public final static native String FHLIB_NFM_ONLINE_get();
  public final static native String FHLIB_NFM_OFFLINE_get();
  public final static native String FHLIB_NF_ALL_get();
  public final static native String FHLIB_NF_MY_get();
  public final static native String FHLIB_NF_OTHER_get();
  public final static native String FHLIB_NF_LOCAL_get();
  public final static native String FHLIB_NF_REMOTE_get();
  public final static native String DLL_CMD_LOGIN_get();
  public final static native String DLL_CMD_LOGOUT_get();
  public final static native String DLL_CMD_LOGIN_BY_TOKEN_get();
  public final static native String DLL_CMD_RESET_ALL_get();
  public final static native String DLL_CMD_RESET_ALL_BY_TOKEN_get();
  public final static native String DLL_CMD_SET_DISCONNECT_TIMEOUT_get();
  public final static native String DLL_CMD_SET_COMPORT_NAME_get();
  public final static native String DLL_CMD_GET_ALL_SETTINGS_get();
  public final static native String DLL_CMD_SET_ALL_SETTINGS_get();
  public final static native String DLL_CMD_DEVICE_STATUS_get();
  public final static native String DLL_CMD_VERSION_INFO_get();
  public final static native String DLL_CMD_SET_COMPUTER_NAME_get();
  public final static native String DLL_CMD_LOCK_DEVICE_get();
  public final static native String DLL_CMD_SET_DEV_DESCRIPTION_get();
  public final static native String DLL_CMD_CONNECT_DEVICE_get();
  public final static native String DLL_CMD_DISCONNECT_DEVICE_get();
  public final static native String DLL_CMD_DISCONNECT_ALL_get();
  public final static native String DLL_CMD_CHANGE_CONN_PARAMS_get();
  public final static native String DLL_CMD_SET_PROXY_SETTINGS_get();
  public final static native String DLL_CMD_ADD_INVITE_get();
  public final static native String DLL_CMD_DEL_INVITE_get();
  public final static native String DLL_CMD_ACCEPT_INVITE_get();
  public final static native String DLL_CMD_SEND_EMAIL_get();
  public final static native String DLL_CMD_FORGET_CONNECTION_get();
  public final static native String DLL_CMD_CHAT_MESSAGE_get();
  public final static native String DLL_CMD_CHAT_OPEN_NODE_get();
  public final static native String DLL_EVENT_STATUS_CHANGED_get();
  public final static native String DLL_EVENT_CONNECTION_STATUS_get();
  public final static native String DLL_EVENT_COMPUTER_CHANGED_get();
  public final static native String DLL_EVENT_COMMAND_RESULT_get();
  public final static native String DLL_EVENT_LICENSE_CHANGED_get();
  public final static native String DLL_EVENT_BANNER_get();
  public final static native String DLL_EVENT_TIME_LIMIT_get();
  public final static native String DLL_EVENT_TEAM_INFO_get();
  public final static native String DLL_EVENT_MISC_INFO_get();
  public final static native String DLL_EVENT_LOGIN_REQUIRED_get();
  public final static native String DLL_EVENT_MULTICONN_BWLIST_get();
  public final static native String DLL_EVENT_CHAT_MESSAGE_get();
  public final static native String DLL_EVENT_CHAT_STATUS_get();
  /**
   * Allocates a native EventHandler and returns its address. That address is what the director,
   * ownership and delete methods below take as their long argument.
   */
  public final static native long new_EventHandler();
  /**
   * Ties a Java EventHandler to the native object at cptr, so calls on the native side can reach
   * the Java object. mem_own says whether the Java side is responsible for freeing that native
   * object. weak_global picks a weak global reference, which lets the Java object be collected
   * while native code still holds the address.
   */
  public final static native void EventHandler_director_connect(EventHandler obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Moves ownership of the native object after connection. take_or_release decides whether the
   * Java wrapper takes responsibility for freeing it or gives that up, and that decides which side
   * may call delete_EventHandler.
   */
  public final static native void EventHandler_change_ownership(EventHandler obj, long cptr, boolean take_or_release);
  /**
   * The address and its Java wrapper are passed together. The wrapper argument keeps the Java
   * object reachable for the whole native call, so it cannot be collected mid-call.
   */
  public final static native void EventHandler_OnDllEventCallback(long jarg1, EventHandler jarg1_, String jarg2);
  /**
   * Frees the native object at this address, so it must run at most once per owned address and
   * never after ownership was released.
   */
  public final static native void delete_EventHandler(long jarg1);
  /**
   * Returns a native Control address. Only this accessor and a delete function exist here for
   * Control, with no separate constructor.
   */
  public final static native long Control_instance();
  /**
   * Control address and wrapper come first, then the handler address and wrapper. The handler is
   * stored by address, so the EventHandler and its native object must stay alive as long as
   * Control may call it.
   */
  public final static native void Control_SetEventHandler(long jarg1, Control jarg1_, long jarg2, EventHandler jarg2_);
  /**
   * This getter and the setter below expose the stored handler slot as a raw address, alongside
   * SetEventHandler.
   */
  public final static native long Control_m_eventHandler_get(long jarg1, Control jarg1_);
  public final static native void Control_m_eventHandler_set(long jarg1, Control jarg1_, long jarg2, EventHandler jarg2_);
  /**
   * Takes no arguments and returns nothing, so any effect it has is on native state only.
   */
  public final static native void Control_FlexihubDllEventCallback();
  public final static native void delete_Control(long jarg1);
  /**
   * Private, so the static initializer below is its only caller.
   */
  private final static native void swig_module_init();
  static {
    // Runs once per class loader, when the class is first initialized. If the native library is
    // not loaded yet, this throws UnsatisfiedLinkError and the class stays unusable. Later
    // accesses then fail with NoClassDefFoundError.
    swig_module_init();
  }
  /**
   * Native code calls this static method to deliver an event string to a Java handler. Any
   * subclass override of OnDllEventCallback therefore runs on whichever thread native code calls
   * from, not on a Java-created thread.
   */
  public static void SwigDirector_EventHandler_OnDllEventCallback(EventHandler self, String jarg1) {
    // A null self throws NullPointerException here, inside the callback from native code.
    self.OnDllEventCallback(jarg1);
  }
}
