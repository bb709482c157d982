/*
 * Holds process-wide flags and a debug helper that logs Java heap and native heap figures, but
 * only while the debug flag is set.
 */
package com.quarira.transkey;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.quarira.transkey.util.Dlog;
import com.quarira.transkey.util.SecureRandomUtil;

public class Global
{
  public static boolean debug = false;
  public static int useModule = 0;
  
  public static int HMAC_ALGORITHM = 0;
  
  /**
   * Runs once at class load: it splits a string by a decoded separator, and if the third part
   * differs from a decoded reference, useModule becomes 1; otherwise it stays 0.
   */
  static
  {
    String[] parts = "".split(Dlog.decode(""));
    if (!parts[2].equals(SecureRandomUtil.decode(""))) {
      useModule = 1;
    }
  }
  
  public static void memoryStatusPrint(Context context)
  {
    if (debug)
    {
      Log.d(Dlog.decode(""), SecureRandomUtil.decode("") + Runtime.getRuntime().freeMemory());
      Log.d(Dlog.decode(""), SecureRandomUtil.decode("") + Runtime.getRuntime().maxMemory());
      Log.d(Dlog.decode(""), SecureRandomUtil.decode("") + Runtime.getRuntime().totalMemory());
      Log.d(Dlog.decode(""), SecureRandomUtil.decode("") + Debug.getNativeHeapFreeSize());
      // The native allocated and heap sizes are divided by 1048576 to log whole MiB, so 5242880
      // bytes logs as 5, while the free size above stays in bytes.
      Log.d(Dlog.decode(""), SecureRandomUtil.decode("") + Debug.getNativeHeapAllocatedSize() / 1048576L);
      Log.d(Dlog.decode(""), SecureRandomUtil.decode("") + Debug.getNativeHeapSize() / 1048576L);
      Debug.getNativeHeapAllocatedSize();
      long totalMemory = Runtime.getRuntime().totalMemory();
      // Used heap is total minus free: 64 MiB total with 24 MiB free gives 40 MiB in use.
      long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
      Log.d(SecureRandomUtil.decode(""), Dlog.decode("") + usedMemory + SecureRandomUtil.decode("") + totalMemory);
      Log.d(Dlog.decode(""), SecureRandomUtil.decode(""));
    }
  }
}
