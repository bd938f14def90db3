/*
 * Static logging front that forwards debug and warn calls to the delegate's d and w, and drops
 * them while the delegate is null.
 */
package log;

public final class AppLog {
  public Logger delegate = null;
  public static final AppLog INSTANCE = new AppLog();

  public static void debug(String format, Object... args) {
    if (INSTANCE.delegate != null) {
      INSTANCE.delegate.d(format,args);
    }
  }

  public static void warn(String format, Object... args) {
    if (INSTANCE.delegate != null) {
      INSTANCE.delegate.w(format,args);
    }
  }

}
