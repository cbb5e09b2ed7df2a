package EvnoTo;

/** Message-Id values: a unique local part, qualified with the sender's domain. */
public class MessageIds {

  private static long counter = 0;

  public static synchronized String uniqueId(Object owner) {
    return Long.toString(System.currentTimeMillis(), 36) + "." + Integer.toString(System.identityHashCode(owner), 36)
        + "." + (++counter);
  }

  /** id@domain: an id with no '@' takes the domain of from (or of this host). */
  public static String qualify(String id, String from) {
    if (id.indexOf('@') >= 0) return id;
    int at = from.lastIndexOf('@');
    String domain = at < 0 ? ConnectionLock.hostName() : from.substring(at + 1);
    int gt = domain.indexOf('>');
    return id + "@" + (gt >= 0 ? domain.substring(0, gt) : domain).trim();
  }
}
