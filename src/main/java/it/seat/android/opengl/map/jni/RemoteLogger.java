/*
 * Forwards log messages to a single static SeatMap.RemoteLoggerDelegate.
 */
package it.seat.android.opengl.map.jni;

import it.seat.android.opengl.map.SeatMap;

public class RemoteLogger {
  private final static String TAG = RemoteLogger.class.getName();
  /**
   * While null, logHint and sendLog drop their messages; setDelegate(null) restores that state.
   */
  static SeatMap.RemoteLoggerDelegate delegate = null;
  
  public static void setDelegate(SeatMap.RemoteLoggerDelegate newDelegate) {
    delegate = newDelegate;
  }
  
  public static void logHint(String msg) {
    if(delegate != null) {
      delegate.logHint(msg);
    }
  }
  
  public static void sendLog(String message) {
    if(delegate != null) {
      delegate.sendLog(message);
    }
  }
}
