/*
 * Wraps a native event-handler object behind a pointer and an ownership flag. The no-argument
 * constructor creates the native object, owned by the Java side, and connects it so that native
 * callbacks reach this object's OnDllEventCallback overrides. delete frees the native object only
 * while it is owned and then zeroes the pointer, so repeated calls do nothing. The ownership
 * methods switch which side frees the native object.
 */
package us.velvivan.flexihub;

public class EventHandler {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected EventHandler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(EventHandler obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        flexihub_javaJNI.delete_EventHandler(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    flexihub_javaJNI.EventHandler_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    flexihub_javaJNI.EventHandler_change_ownership(this, swigCPtr, true);
  }
  
  public void OnDllEventCallback(String message) {
    flexihub_javaJNI.EventHandler_OnDllEventCallback(swigCPtr, this, message);
  }
  
  public EventHandler() {
    this(flexihub_javaJNI.new_EventHandler(), true);
    flexihub_javaJNI.EventHandler_director_connect(this, swigCPtr, true, true);
  }
  
}
