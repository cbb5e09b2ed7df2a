package EvnoTo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Helpers of the engines: waiting on and waking their locks, their tables of connections and
 * names, and the addresses of their sockets.
 */
public class ConnectionLock {

  public static Thread currentThread() {
    return Thread.currentThread();
  }

  /** Waits on the lock up to millis (0: until woken); an interrupt ends the wait. */
  public static void waitOn(Object lock, long millis) {
    synchronized (lock) {
      try {
        lock.wait(millis);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  public static void notifyAllOn(Object lock) {
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  public static void wake(Object lock) {
    notifyAllOn(lock);
  }

  public static void release(Object lock) {
    notifyAllOn(lock);
  }

  // ------------------------------------------------------------ tables

  /** A null key or value is not stored (Hashtable takes neither). */
  public static void put(Hashtable table, Object key, Object value) {
    if (key != null && value != null) table.put(key, value);
  }

  public static void putConnection(Hashtable table, Object key, Object value) {
    put(table, key, value);
  }

  public static Object get(Hashtable table, Object key) {
    return key == null ? null : table.get(key);
  }

  public static Object lookup(Hashtable table, Object key) {
    return get(table, key);
  }

  public static int sizeOf(Hashtable table) {
    return table.size();
  }

  public static Enumerator keys(Hashtable table) {
    return toEnumerator(table);
  }

  /** The keys of the table. */
  public static Enumerator toEnumerator(Hashtable table) {
    final Enumeration e = table.keys();
    return new Enumerator() {
      private Object current = null;

      public boolean advance() {
        if (!e.hasMoreElements()) return false;
        current = e.nextElement();
        return true;
      }

      public Object current() {
        return current;
      }
    };
  }

  // ------------------------------------------------------------ addresses

  public static String remoteHostOf(Socket s) {
    return s.getInetAddress() == null ? "" : s.getInetAddress().getHostAddress();
  }

  public static int remotePortOf(Socket s) {
    return s.getPort();
  }

  public static String addressOf(Socket s) {
    return remoteHostOf(s);
  }

  public static int portOf(Socket s) {
    return remotePortOf(s);
  }

  public static int localPortOf(ServerSocket s) {
    return s.getLocalPort();
  }

  public static String localHostOf(ServerSocket s) {
    return s.getInetAddress() == null ? "" : s.getInetAddress().getHostAddress();
  }

  public static String localHostName() {
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      return "127.0.0.1";
    }
  }

  public static String hostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      return "localhost";
    }
  }

  /** The address of the host name, IPv6 first when asked. */
  public static String resolve(String host, boolean ipv6) throws TelteTixException {
    try {
      InetAddress[] all = InetAddress.getAllByName(host);
      for (int i = 0; i < all.length; i++) {
        if ((all[i] instanceof java.net.Inet6Address) == ipv6) return all[i].getHostAddress();
      }
      return all[0].getHostAddress();
    } catch (java.net.UnknownHostException e) {
      throw new TelteTixException(e, 11001, "Host not found: " + host);
    }
  }
}
