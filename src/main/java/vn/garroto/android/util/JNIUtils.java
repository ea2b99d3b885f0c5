/*
 * Loads the native "decoder" library on class load and exposes one native byte-array method.
 */
package vn.garroto.android.util;

public class JNIUtils {
  static {
    System.loadLibrary("decoder");
  }
  
  public native void decodeByteArray(byte[] data);
}
