/*
 * Holds the library's shared names and flag values: two int flags plus event, command and filter
 * names. None of them is a literal; each field is filled by its own native getter in
 * flexihub_javaJNI when the interface is initialized, which happens on the first read of any of
 * its fields, so the native methods must be callable by then. Because the values are not
 * compile-time constants, the strings cannot serve as case labels in a switch and must be compared
 * with equals, and their contents are known only at run time.
 */
package us.velvivan.flexihub;

public interface flexihub_javaConstants {
  /**
   * The numeric values of FH_TRUE and FH_FALSE are set only by the native side, so Java code
   * cannot assume them to be 1 and 0.
   */
  public final static int FH_TRUE = flexihub_javaJNI.FH_TRUE_get();
  public final static int FH_FALSE = flexihub_javaJNI.FH_FALSE_get();
  /**
   * If any getter from here down throws during initialization, the interface is left in an
   * erroneous state, and every later read of any constant in it throws NoClassDefFoundError.
   */
  public final static String DLL_EVENT_LOGIN_REQUIRED = flexihub_javaJNI.DLL_EVENT_LOGIN_REQUIRED_get();
  public final static String DLL_EVENT_STATUS_CHANGED = flexihub_javaJNI.DLL_EVENT_STATUS_CHANGED_get();
  public final static String DLL_EVENT_LICENSE_CHANGED = flexihub_javaJNI.DLL_EVENT_LICENSE_CHANGED_get();
  public final static String DLL_EVENT_COMPUTER_CHANGED = flexihub_javaJNI.DLL_EVENT_COMPUTER_CHANGED_get();
  public final static String DLL_EVENT_COMMAND_RESULT = flexihub_javaJNI.DLL_EVENT_COMMAND_RESULT_get();
  public final static String DLL_EVENT_CONNECTION_STATUS = flexihub_javaJNI.DLL_EVENT_CONNECTION_STATUS_get();
  public final static String DLL_EVENT_MISC_INFO = flexihub_javaJNI.DLL_EVENT_MISC_INFO_get();
  public final static String DLL_EVENT_TIME_LIMIT = flexihub_javaJNI.DLL_EVENT_TIME_LIMIT_get();
  public final static String DLL_EVENT_BANNER = flexihub_javaJNI.DLL_EVENT_BANNER_get();
  public final static String DLL_EVENT_CHAT_MESSAGE = flexihub_javaJNI.DLL_EVENT_CHAT_MESSAGE_get();
  public final static String DLL_EVENT_CHAT_STATUS = flexihub_javaJNI.DLL_EVENT_CHAT_STATUS_get();
  public final static String DLL_EVENT_MULTICONN_BWLIST = flexihub_javaJNI.DLL_EVENT_MULTICONN_BWLIST_get();
  public final static String DLL_EVENT_TEAM_INFO = flexihub_javaJNI.DLL_EVENT_TEAM_INFO_get();
  /**
   * Command names come in two runs, this one and another after the filter names, and both are read
   * in the same way.
   */
  public final static String DLL_CMD_CONNECT_DEVICE = flexihub_javaJNI.DLL_CMD_CONNECT_DEVICE_get();
  public final static String DLL_CMD_DISCONNECT_DEVICE = flexihub_javaJNI.DLL_CMD_DISCONNECT_DEVICE_get();
  public final static String DLL_CMD_CHANGE_CONN_PARAMS = flexihub_javaJNI.DLL_CMD_CHANGE_CONN_PARAMS_get();
  public final static String DLL_CMD_FORGET_CONNECTION = flexihub_javaJNI.DLL_CMD_FORGET_CONNECTION_get();
  public final static String DLL_CMD_ADD_INVITE = flexihub_javaJNI.DLL_CMD_ADD_INVITE_get();
  public final static String DLL_CMD_DEL_INVITE = flexihub_javaJNI.DLL_CMD_DEL_INVITE_get();
  public final static String DLL_CMD_ACCEPT_INVITE = flexihub_javaJNI.DLL_CMD_ACCEPT_INVITE_get();
  public final static String DLL_CMD_SEND_EMAIL = flexihub_javaJNI.DLL_CMD_SEND_EMAIL_get();
  public final static String DLL_CMD_SET_DEV_DESCRIPTION = flexihub_javaJNI.DLL_CMD_SET_DEV_DESCRIPTION_get();
  public final static String DLL_CMD_LOCK_DEVICE = flexihub_javaJNI.DLL_CMD_LOCK_DEVICE_get();
  public final static String DLL_CMD_SET_DISCONNECT_TIMEOUT = flexihub_javaJNI.DLL_CMD_SET_DISCONNECT_TIMEOUT_get();
  public final static String DLL_CMD_SET_COMPORT_NAME = flexihub_javaJNI.DLL_CMD_SET_COMPORT_NAME_get();
  public final static String DLL_CMD_SET_COMPUTER_NAME = flexihub_javaJNI.DLL_CMD_SET_COMPUTER_NAME_get();
  public final static String DLL_CMD_LOGOUT = flexihub_javaJNI.DLL_CMD_LOGOUT_get();
  public final static String DLL_CMD_LOGIN = flexihub_javaJNI.DLL_CMD_LOGIN_get();
  public final static String DLL_CMD_LOGIN_BY_TOKEN = flexihub_javaJNI.DLL_CMD_LOGIN_BY_TOKEN_get();
  public final static String DLL_CMD_RESET_ALL = flexihub_javaJNI.DLL_CMD_RESET_ALL_get();
  public final static String DLL_CMD_RESET_ALL_BY_TOKEN = flexihub_javaJNI.DLL_CMD_RESET_ALL_BY_TOKEN_get();
  public final static String DLL_CMD_SET_PROXY_SETTINGS = flexihub_javaJNI.DLL_CMD_SET_PROXY_SETTINGS_get();
  /**
   * Since flexihub_java implements this interface, these names can also be reached through that
   * class, but initializing flexihub_java does not initialize this interface; only reading one of
   * its fields does.
   */
  public final static String FHLIB_NF_LOCAL = flexihub_javaJNI.FHLIB_NF_LOCAL_get();
  public final static String FHLIB_NF_REMOTE = flexihub_javaJNI.FHLIB_NF_REMOTE_get();
  public final static String FHLIB_NF_OTHER = flexihub_javaJNI.FHLIB_NF_OTHER_get();
  public final static String FHLIB_NF_MY = flexihub_javaJNI.FHLIB_NF_MY_get();
  public final static String FHLIB_NF_ALL = flexihub_javaJNI.FHLIB_NF_ALL_get();
  public final static String FHLIB_NFM_ONLINE = flexihub_javaJNI.FHLIB_NFM_ONLINE_get();
  public final static String FHLIB_NFM_OFFLINE = flexihub_javaJNI.FHLIB_NFM_OFFLINE_get();
  /**
   * Command names resume here, and their position in the interface does not affect their values,
   * since each field calls its own getter.
   */
  public final static String DLL_CMD_VERSION_INFO = flexihub_javaJNI.DLL_CMD_VERSION_INFO_get();
  public final static String DLL_CMD_CHAT_OPEN_NODE = flexihub_javaJNI.DLL_CMD_CHAT_OPEN_NODE_get();
  public final static String DLL_CMD_CHAT_MESSAGE = flexihub_javaJNI.DLL_CMD_CHAT_MESSAGE_get();
  public final static String DLL_CMD_DISCONNECT_ALL = flexihub_javaJNI.DLL_CMD_DISCONNECT_ALL_get();
  public final static String DLL_CMD_DEVICE_STATUS = flexihub_javaJNI.DLL_CMD_DEVICE_STATUS_get();
  public final static String DLL_CMD_GET_ALL_SETTINGS = flexihub_javaJNI.DLL_CMD_GET_ALL_SETTINGS_get();
  public final static String DLL_CMD_SET_ALL_SETTINGS = flexihub_javaJNI.DLL_CMD_SET_ALL_SETTINGS_get();
}
