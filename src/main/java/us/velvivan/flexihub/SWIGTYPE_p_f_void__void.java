/*
 * Wraps a raw native pointer held as a long; getCPtr returns it, or 0 for a null wrapper.
 */
package us.velvivan.flexihub;

public class SWIGTYPE_p_f_void__void {
  private transient long swigCPtr;

  protected SWIGTYPE_p_f_void__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_void__void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_void__void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
