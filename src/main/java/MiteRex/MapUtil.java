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

   /** Wakes every thread waiting on the lock (taking it, if the caller does not hold it). */
   public static void wakeWaiters(Object lock) {
      synchronized (lock) {
         lock.notifyAll();
      }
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

   /** Waits on the lock for at most millis (0: until woken), taking it if the caller does not hold it. */
   public static void waitLock(Object lock, long millis) {
      synchronized (lock) {
         try {
            lock.wait(millis);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }
   }

   public static void waitOn(Object lock, long millis) {
      waitLock(lock, millis);
   }

   /** The port a server socket listens on (0 when it is not bound). */
   public static int getLocalPort(java.net.ServerSocket socket) {
      return (socket == null) ? 0 : Math.max(socket.getLocalPort(), 0);
   }

   /** The address a server socket listens on, as text ("" when it is not bound). */
   public static String getLocalAddress(java.net.ServerSocket socket) {
      return (socket == null || socket.getInetAddress() == null) ? "" : socket.getInetAddress().getHostAddress();
   }

   /** The address of this machine, as text. */
   public static String localHostName() {
      try {
         return java.net.InetAddress.getLocalHost().getHostAddress();
      } catch (Exception e) {
         return "127.0.0.1";
      }
   }

   public static String getHostName() throws java.net.UnknownHostException {
      return java.net.InetAddress.getLocalHost().getHostName();
   }

   public static String getHostAddress() throws java.net.UnknownHostException {
      return java.net.InetAddress.getLocalHost().getHostAddress();
   }
}
