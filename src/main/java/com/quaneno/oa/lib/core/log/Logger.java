/*
 * Static logging switch plus helpers that send messages through android.util.Log. Every method
 * returns at once while the shared flag is off, and the flag starts off, so nothing is written
 * until setEnabled(true) is called.
 */
package com.quaneno.oa.lib.core.log;

import android.util.Log;

public class Logger {
  /**
   * Global for the process; one setEnabled call changes the behavior of every logging method.
   */
  private static boolean enabled;

  public static void setEnabled(boolean en) {
    enabled = en;
  }

  public static void error(String tag, String msg) {
    if (!enabled) {
      return;
    }

    Log.e(tag, formatMessage(msg));
  }

  // Only the error levels write to the log; the other levels just format the message.
  public static void debug(String tag, String msg) {
    if (!enabled) {
      return;
    }

    formatMessage(msg);
  }

  public static void info(String tag, String msg) {
    if (!enabled) {
      return;
    }

    formatMessage(msg);
  }

  public static void verbose(String tag, String msg) {
    if (!enabled) {
      return;
    }

    formatMessage(msg);
  }

  public static void error(String msg) {
    if (!enabled) {
      return;
    }

    // The one-argument form always uses the fixed tag "app".
    Log.e("app",formatMessage(msg));
  }

  /**
   * Appends two spaces and blank lines so consecutive entries stand apart in logcat.
   */
  private static String formatMessage(String msg) {
    return msg + "  \n \n ";
  }

  public static void verbose(String msg) {
    if (!enabled) {
      return;
    }

    formatMessage(msg);
  }

  public static void errorWithThrowable(String tag, String msg, Exception tr) {
    if (!enabled) {
      return;
    }

    // Passing the exception lets Log.e print its stack trace under the message.
    Log.e(tag, formatMessage(msg), tr);
  }


}
