package EvnoTo;

/**
 * Waiting on an engine's lock between polls for a reply.
 */
public class SyncUtil {

  public static void lockWait(Object lock) {
    ConnectionLock.waitOn(lock, 10);
  }
}
