/*
 * Exposes the native library to Java as static methods, each passing its arguments unchanged and
 * in the same order to the matching native method in flexihub_javaJNI and returning its int result
 * untouched. Strings are passed straight through. SWIGTYPE_p_p_char and SWIGTYPE_p_f_void__void
 * wrappers are unwrapped with getCPtr, so the native side gets raw addresses, and nothing here
 * turns getter output into a Java string. Methods named Async take a trailing int flag that is
 * forwarded like any other argument. Because the class implements flexihub_javaConstants, callers
 * can reach the event, command and filter names through it.
 */
package us.velvivan.flexihub;

public class flexihub_java implements flexihub_javaConstants {
  /**
   * Almost every parameter here is a String, so the compiler cannot catch a swapped pair such as
   * DeviceList and ConnParamsSrv; the order must match the native signature.
   */
  public static int FH_ConnectDeviceAsync(String Node, String DeviceList, String ConnParamsSrv, int async) {
    return flexihub_javaJNI.FH_ConnectDeviceAsync(Node, DeviceList, ConnParamsSrv, async);
  }

  /**
   * Identifies the device by DeviceID alone, while FH_DisconnectDeviceLangAsync takes node and
   * devId separately.
   */
  public static int FH_DisconnectDeviceAsync(String DeviceID, String ConnParamsSrv, int async) {
    return flexihub_javaJNI.FH_DisconnectDeviceAsync(DeviceID, ConnParamsSrv, async);
  }

  public static int FH_ForgetConnectionAsync(String DeviceID, String ConnParamsSrv, int async) {
    return flexihub_javaJNI.FH_ForgetConnectionAsync(DeviceID, ConnParamsSrv, async);
  }

  /**
   * The third string is named invite here but comment in FH_MakeInviteLangAsync; it sits in the
   * same position in both.
   */
  public static int FH_MakeInviteAsync(String computer, String devs, String invite, int async) {
    return flexihub_javaJNI.FH_MakeInviteAsync(computer, devs, invite, async);
  }

  public static int FH_DeleteInviteAsync(String inviteID, int async) {
    return flexihub_javaJNI.FH_DeleteInviteAsync(inviteID, async);
  }

  public static int FH_AcceptInviteAsync(String hInv, int async) {
    return flexihub_javaJNI.FH_AcceptInviteAsync(hInv, async);
  }

  public static int FH_SetDeviceDescriptionAsync(String DeviceID, String Comment, String ConnParamsSrv, int async) {
    return flexihub_javaJNI.FH_SetDeviceDescriptionAsync(DeviceID, Comment, ConnParamsSrv, async);
  }

  /**
   * enable and async are adjacent ints and can be swapped without a compile error; enable comes
   * first.
   */
  public static int FH_LockDeviceAsync(String DeviceID, String ConnParamsSrv, int enable, int async) {
    return flexihub_javaJNI.FH_LockDeviceAsync(DeviceID, ConnParamsSrv, enable, async);
  }

  /**
   * minutes comes before the async flag, and both are ints, so their order matters just as in
   * FH_LockDeviceAsync.
   */
  public static int FH_SetDisconnectTimeoutAsync(String DeviceID, String ConnParamsSrv, int minutes, int async) {
    return flexihub_javaJNI.FH_SetDisconnectTimeoutAsync(DeviceID, ConnParamsSrv, minutes, async);
  }

  public static int FH_ChangeExistingConnectionParametersAsync(String DeviceID, String ConnParamsSrv, String ConnParamsClnt, int async) {
    return flexihub_javaJNI.FH_ChangeExistingConnectionParametersAsync(DeviceID, ConnParamsSrv, ConnParamsClnt, async);
  }

  public static int FH_SetComportNameAsync(String DeviceID, String ConnParamsSrv, String comName, int async) {
    return flexihub_javaJNI.FH_SetComportNameAsync(DeviceID, ConnParamsSrv, comName, async);
  }

  public static int FH_SetComputerNameAsync(String ComputerID, String MyName, int async) {
    return flexihub_javaJNI.FH_SetComputerNameAsync(ComputerID, MyName, async);
  }

  public static int FH_LogoutComputerAsync(String ComputerID, int async) {
    return flexihub_javaJNI.FH_LogoutComputerAsync(ComputerID, async);
  }

  public static int FH_LoginComputerAsync(String ComputerID, String Password, int async) {
    return flexihub_javaJNI.FH_LoginComputerAsync(ComputerID, Password, async);
  }

  public static int FH_LoginComputerByTokenAsync(String ComputerID, int async) {
    return flexihub_javaJNI.FH_LoginComputerByTokenAsync(ComputerID, async);
  }

  /**
   * Takes an email and a password, while FH_ResetAllComputersByTokenAsync takes only a token
   * string.
   */
  public static int FH_ResetAllComputersAsync(String email, String password, int async) {
    return flexihub_javaJNI.FH_ResetAllComputersAsync(email, password, async);
  }

  public static int FH_ResetAllComputersByTokenAsync(String token, int async) {
    return flexihub_javaJNI.FH_ResetAllComputersByTokenAsync(token, async);
  }

  public static int FH_SetProxySettingsAsync(String jsProxySettings, int async) {
    return flexihub_javaJNI.FH_SetProxySettingsAsync(jsProxySettings, async);
  }

  /**
   * json is an out-parameter: only its address reaches native code, which writes through it;
   * formatJS is forwarded as a plain int.
   */
  public static int FH_GetProxySettings(SWIGTYPE_p_p_char json, int formatJS) {
    return flexihub_javaJNI.FH_GetProxySettings(SWIGTYPE_p_p_char.getCPtr(json), formatJS);
  }

  public static int FH_SetDefaultConnectParameters(String jsConnParams) {
    return flexihub_javaJNI.FH_SetDefaultConnectParameters(jsConnParams);
  }

  /**
   * Uses the same out-parameter pattern as FH_GetProxySettings but has no format flag, while
   * FH_SetDefaultConnectParameters takes its input as a Java String instead.
   */
  public static int FH_GetDefaultConnectParameters(SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetDefaultConnectParameters(SWIGTYPE_p_p_char.getCPtr(json));
  }

  public static int FH_IsOK() {
    return flexihub_javaJNI.FH_IsOK();
  }

  public static int FH_GetStatus(SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetStatus(SWIGTYPE_p_p_char.getCPtr(json));
  }

  public static int FH_GetLicenseInfo(SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetLicenseInfo(SWIGTYPE_p_p_char.getCPtr(json));
  }

  /**
   * The filter goes as a Java String and the result comes back through the address of json, and
   * the list and info getters below follow the same pattern.
   */
  public static int FH_GetComputersList(String nodeFilter, SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetComputersList(nodeFilter, SWIGTYPE_p_p_char.getCPtr(json));
  }

  public static int FH_GetComputerInfo(String computer, SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetComputerInfo(computer, SWIGTYPE_p_p_char.getCPtr(json));
  }

  public static int FH_GetDevicesList(String nodeFilter, SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetDevicesList(nodeFilter, SWIGTYPE_p_p_char.getCPtr(json));
  }

  public static int FH_GetDeviceInfo(String node, String devId, SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetDeviceInfo(node, devId, SWIGTYPE_p_p_char.getCPtr(json));
  }

  public static int FH_GetInvitesList(String jsFilter, SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetInvitesList(jsFilter, SWIGTYPE_p_p_char.getCPtr(json));
  }

  public static int FH_GetInviteInfo(String invitation, SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetInviteInfo(invitation, SWIGTYPE_p_p_char.getCPtr(json));
  }

  /**
   * Uses the same pointer-to-pointer out-parameter as the JSON getters, here for the email, and
   * FH_GetLibVersion does the same for the version string.
   */
  public static int FH_GetEmail(SWIGTYPE_p_p_char email) {
    return flexihub_javaJNI.FH_GetEmail(SWIGTYPE_p_p_char.getCPtr(email));
  }

  public static int FH_GetLibVersion(SWIGTYPE_p_p_char version) {
    return flexihub_javaJNI.FH_GetLibVersion(SWIGTYPE_p_p_char.getCPtr(version));
  }

  public static int FH_IsAsyncCommandWorking(int id) {
    return flexihub_javaJNI.FH_IsAsyncCommandWorking(id);
  }

  /**
   * Only the function address held by the wrapper crosses to native code; no Java object is handed
   * over, so a Java method cannot be registered here directly.
   */
  public static int FH_SetEventCallback(SWIGTYPE_p_f_void__void callback) {
    return flexihub_javaJNI.FH_SetEventCallback(SWIGTYPE_p_f_void__void.getCPtr(callback));
  }

  /**
   * enable is an int flag, and FH_IsEventsQueueEnabled also reports the state as an int.
   */
  public static int FH_EnableEventsQueue(int enable) {
    return flexihub_javaJNI.FH_EnableEventsQueue(enable);
  }

  public static int FH_IsEventsQueueEnabled() {
    return flexihub_javaJNI.FH_IsEventsQueueEnabled();
  }

  /**
   * ms is an int forwarded unchanged, and events come back through the address of json, as with
   * the other getters.
   */
  public static int FH_GetEvents(int ms, SWIGTYPE_p_p_char json) {
    return flexihub_javaJNI.FH_GetEvents(ms, SWIGTYPE_p_p_char.getCPtr(json));
  }

  public static int FH_GetServerVersionAsync(int async) {
    return flexihub_javaJNI.FH_GetServerVersionAsync(async);
  }

  public static int FH_GetAllSettingsAsync(int async) {
    return flexihub_javaJNI.FH_GetAllSettingsAsync(async);
  }

  public static int FH_SetAllSettingsAsync(String js, int async) {
    return flexihub_javaJNI.FH_SetAllSettingsAsync(js, async);
  }

  /**
   * FH_ChatOpenToNode takes an async flag, but FH_ChatMessage and FH_ChatMsgStatus below do not.
   */
  public static int FH_ChatOpenToNode(String node, int async) {
    return flexihub_javaJNI.FH_ChatOpenToNode(node, async);
  }

  public static int FH_ChatMessage(String node, String message, String timestamp) {
    return flexihub_javaJNI.FH_ChatMessage(node, message, timestamp);
  }

  /**
   * Here timestamp comes before status, while FH_ChatMessage puts message before timestamp, so the
   * shared timestamp argument sits in a different position in each.
   */
  public static int FH_ChatMsgStatus(String node, String timestamp, String status) {
    return flexihub_javaJNI.FH_ChatMsgStatus(node, timestamp, status);
  }

  /**
   * Takes no parameters at all, unlike the per-device and per-connection disconnect methods.
   */
  public static int FH_DisconnectAll() {
    return flexihub_javaJNI.FH_DisconnectAll();
  }

  /**
   * Here lang follows the connection parameters, but FH_LoginComputerByPasswdAsyncV5 puts it right
   * after ComputerID, so each method's order must be checked on its own.
   */
  public static int FH_ConnectDeviceLangAsync(String node, String devId, String conn_params_srv, String lang, int async) {
    return flexihub_javaJNI.FH_ConnectDeviceLangAsync(node, devId, conn_params_srv, lang, async);
  }

  public static int FH_DisconnectDeviceLangAsync(String node, String devId, String lang, int async) {
    return flexihub_javaJNI.FH_DisconnectDeviceLangAsync(node, devId, lang, async);
  }

  public static int FH_DisconnectByConnIdLangAsync(String connId, String lang, int async) {
    return flexihub_javaJNI.FH_DisconnectByConnIdLangAsync(connId, lang, async);
  }

  public static int FH_MakeInviteLangAsync(String node, String device, String comment, String lang, int async) {
    return flexihub_javaJNI.FH_MakeInviteLangAsync(node, device, comment, lang, async);
  }

  public static int FH_DeleteInviteLangAsync(String inviteID, String lang, int async) {
    return flexihub_javaJNI.FH_DeleteInviteLangAsync(inviteID, lang, async);
  }

  public static int FH_AcceptInviteLangAsync(String inviteID, String lang, int async) {
    return flexihub_javaJNI.FH_AcceptInviteLangAsync(inviteID, lang, async);
  }

  public static int FH_SetComputerNameLangAsync(String ComputerID, String MyName, String lang, int async) {
    return flexihub_javaJNI.FH_SetComputerNameLangAsync(ComputerID, MyName, lang, async);
  }

  public static int FH_LogoutComputerLangAsync(String ComputerID, String lang, int async) {
    return flexihub_javaJNI.FH_LogoutComputerLangAsync(ComputerID, lang, async);
  }

  public static int FH_LoginComputerLangAsync(String ComputerID, String Password, String lang, int async) {
    return flexihub_javaJNI.FH_LoginComputerLangAsync(ComputerID, Password, lang, async);
  }

  public static int FH_LoginComputerByTokenLangAsync(String ComputerID, String lang, int async) {
    return flexihub_javaJNI.FH_LoginComputerByTokenLangAsync(ComputerID, lang, async);
  }

  /**
   * The R2 login variants add a LoginToken string; in the Lang form it comes after lang, while
   * Password still comes before lang.
   */
  public static int FH_LoginComputerAsyncR2(String ComputerID, String Password, String LoginToken, int async) {
    return flexihub_javaJNI.FH_LoginComputerAsyncR2(ComputerID, Password, LoginToken, async);
  }

  public static int FH_LoginComputerByTokenAsyncR2(String ComputerID, String LoginToken, int async) {
    return flexihub_javaJNI.FH_LoginComputerByTokenAsyncR2(ComputerID, LoginToken, async);
  }

  public static int FH_LoginComputerLangAsyncR2(String ComputerID, String Password, String lang, String LoginToken, int async) {
    return flexihub_javaJNI.FH_LoginComputerLangAsyncR2(ComputerID, Password, lang, LoginToken, async);
  }

  public static int FH_LoginComputerByTokenLangAsyncR2(String ComputerID, String lang, String LoginToken, int async) {
    return flexihub_javaJNI.FH_LoginComputerByTokenLangAsyncR2(ComputerID, lang, LoginToken, async);
  }

  /**
   * Here lang comes before Password, the reverse of FH_LoginComputerLangAsyncR2, and DeviceInfo
   * sits just before the async flag.
   */
  public static int FH_LoginComputerByPasswdAsyncV5(String ComputerID, String lang, String Password, String LoginToken, String DeviceInfo, int async) {
    return flexihub_javaJNI.FH_LoginComputerByPasswdAsyncV5(ComputerID, lang, Password, LoginToken, DeviceInfo, async);
  }

  public static int FH_LoginComputerByTokenAsyncV5(String ComputerID, String lang, String LoginToken, String DeviceInfo, int async) {
    return flexihub_javaJNI.FH_LoginComputerByTokenAsyncV5(ComputerID, lang, LoginToken, DeviceInfo, async);
  }

  public static int FH_ResetAllComputersLangAsync(String email, String password, String lang, int async) {
    return flexihub_javaJNI.FH_ResetAllComputersLangAsync(email, password, lang, async);
  }

  public static int FH_ResetAllComputersByTokenLangAsync(String token, String lang, int async) {
    return flexihub_javaJNI.FH_ResetAllComputersByTokenLangAsync(token, lang, async);
  }

  /**
   * Takes two token strings, token first and then LoginToken.
   */
  public static int FH_SendEmailAsync(String token, String LoginToken, int async) {
    return flexihub_javaJNI.FH_SendEmailAsync(token, LoginToken, async);
  }

  /**
   * Status comes before ConnParamsSrv; FH_SetDeviceStatusExAsync drops ConnParamsSrv and adds
   * Description and an int Lock before async.
   */
  public static int FH_SetDeviceStatusAsync(String DeviceID, String Status, String ConnParamsSrv, int async) {
    return flexihub_javaJNI.FH_SetDeviceStatusAsync(DeviceID, Status, ConnParamsSrv, async);
  }

  public static int FH_SetDeviceStatusExAsync(String DeviceID, String Status, String Description, int Lock, int async) {
    return flexihub_javaJNI.FH_SetDeviceStatusExAsync(DeviceID, Status, Description, Lock, async);
  }

}
