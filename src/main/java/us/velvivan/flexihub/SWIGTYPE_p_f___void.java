/*
 * Wraps a raw native pointer held as a long, which subclasses and same-package code read through
 * getCPtr.
 */
package us.velvivan.flexihub;

public class SWIGTYPE_p_f___void {
  private transient long swigCPtr;

  protected SWIGTYPE_p_f___void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f___void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f___void obj) {
    // A null wrapper yields 0, the same value the no-argument constructor stores.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
