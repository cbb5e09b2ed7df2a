package EvnoTo;

/**
 * The current thread, and signalling and waiting on an engine's lock.
 */
public class ThreadUtil {

  public static Thread current() {
    return Thread.currentThread();
  }

  public static void signal(Object lock) {
    ConnectionLock.notifyAllOn(lock);
  }

  public static void await(Object lock, long millis) {
    ConnectionLock.waitOn(lock, millis);
  }
}
