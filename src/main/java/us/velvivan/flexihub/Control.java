/*
 * Wraps a native Control object held as a raw pointer and forwards each call through JNI. The
 * wrapper returned by instance does not own the native object, so delete and finalize only zero
 * the pointer.
 */
package us.velvivan.flexihub;

public class Control {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Control(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null wrapper to a zero pointer for passing into native calls.
   */
  protected static long getCPtr(Control obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The native object is freed at most once, and only when this wrapper owns it; the pointer is
   * cleared either way, so repeated calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        flexihub_javaJNI.delete_Control(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static Control instance() {
	    long cPtr = flexihub_javaJNI.Control_instance();
	    return (cPtr == 0) ? null : new Control(cPtr, false);
    }
    
  public void SetEventHandler(EventHandler handler) {
    // Hands the native side both the handler's pointer and the Java handler object itself.
    flexihub_javaJNI.Control_SetEventHandler(swigCPtr, this, EventHandler.getCPtr(handler), handler);
  }
  
  public static void FlexihubDllEventCallback() {
    flexihub_javaJNI.Control_FlexihubDllEventCallback();
  }
  
  public void setM_eventHandler(EventHandler value) {
    flexihub_javaJNI.Control_m_eventHandler_set(swigCPtr, this, EventHandler.getCPtr(value), value);
  }
  
  public EventHandler getM_eventHandler() {
    long cPtr = flexihub_javaJNI.Control_m_eventHandler_get(swigCPtr, this);
    // The returned wrapper does not own the native handler, so deleting it leaves the handler
    // alive.
    return (cPtr == 0) ? null : new EventHandler(cPtr, false);
  }
}
