package MiteRex;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Thread, lock and socket helpers of the connection classes: waits and wake-ups on a shared lock
 * object, the current thread, a socket's peer address, and the connection table.
 */
public class LockUtil {
   private LockUtil() {
   }

   public static Thread currentThread() {
      return Thread.currentThread();
   }

   /** Waits on lock up to millis ms; the caller need not hold it. An interrupt ends the wait. */
   public static void waitLock(Object lock, long millis) {
      synchronized (lock) {
         try {
            lock.wait(millis);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }
   }

   /** Wakes every thread waiting on lock. */
   public static void notifyLock(Object lock) {
      synchronized (lock) {
         lock.notifyAll();
      }
   }

   public static void signal(Object lock) {
      notifyLock(lock);
   }

   public static void wakeUp(Object lock) {
      notifyLock(lock);
   }

   /** The peer's address as text ("" when not connected). */
   public static String socketAddress(Socket socket) {
      InetAddress address = socket == null ? null : socket.getInetAddress();
      return address == null ? "" : address.getHostAddress();
   }

   public static int socketPort(Socket socket) {
      return socket == null ? 0 : socket.getPort();
   }

   public static String remoteHost(Socket socket) {
      return socketAddress(socket);
   }

   public static int remotePort(Socket socket) {
      return socketPort(socket);
   }

   public static Cursor keyCursor(Hashtable table) {
      return new IteratorCursor(table.keySet().iterator());
   }

   public static void put(Hashtable table, Object key, Object value) {
      table.put(key, value);
   }

   /** The value under key, or null (also for a null key). */
   public static Object get(Hashtable table, Object key) {
      return key == null ? null : table.get(key);
   }
}
