package MiteRex;

import java.util.Map;

/**
 * Table and lock helpers of the engines: map access, and the wait/notify calls on the lock that an
 * engine and its threads share.
 */
public class MapUtil {
   private MapUtil() {
   }

   public static void put(Map map, Object key, Object value) {
      map.put(key, value);
   }

   public static void store(Map map, Object key, Object value) {
      map.put(key, value);
   }

   public static Object get(Map map, Object key) {
      return map.get(key);
   }

   public static Object lookup(Map map, Object key) {
      return map.get(key);
   }

   public static Cursor keys(Map map) {
      return new IteratorCursor(map.keySet().iterator());
   }

   public static Thread currentThread() {
      return Thread.currentThread();
   }

   /** Wakes every thread waiting on the lock; the caller holds it. */
   public static void wakeWaiters(Object lock) {
      lock.notifyAll();
   }

   public static void notifyLock(Object lock) {
      wakeWaiters(lock);
   }

   public static void notifyWaiters(Object lock) {
      wakeWaiters(lock);
   }

   public static void signal(Object lock) {
      wakeWaiters(lock);
   }

   public static void wake(Object lock) {
      wakeWaiters(lock);
   }

   public static void wakeAll(Object lock) {
      wakeWaiters(lock);
   }

   /** Waits on the lock, which the caller holds, for at most millis (0: until woken). */
   public static void waitLock(Object lock, long millis) {
      try {
         lock.wait(millis);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   public static void waitOn(Object lock, long millis) {
      waitLock(lock, millis);
   }
}
