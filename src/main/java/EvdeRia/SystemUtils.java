/*
 * Static wrappers over JDK calls for time, threads and monitors, host name and address lookup, map
 * and collection iteration, socket endpoints and streams. Null sockets yield 0 or an empty string
 * instead of failing, and lookup failures become SnmpException.
 */
package EvdeRia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public class SystemUtils {

  public static long currentTime() {
    return System.currentTimeMillis();
  }

  public static void copyBytes(byte[] src, int srcoff, byte[] dst, int dstoff, int len) {
    System.arraycopy(src, srcoff, dst, dstoff, len);
  }

  public static Thread currentThread() {
    return Thread.currentThread();
  }

  /**
   * The caller must hold o's monitor, or notifyAll throws IllegalMonitorStateException; waitFor
   * has the same rule.
   */
  public static void notifyWaiters(Object o) {
    o.notifyAll();
  }

  /**
   * A timeout of 0 waits until notified. An interrupt ends the wait early and is swallowed, and
   * the thread's interrupted status is left cleared.
   */
  public static void waitFor(Object o, int timeout) {
    try {
      o.wait(timeout);
    } catch (InterruptedException e) {}
  }

  public static String getLocalHostName() throws SnmpException {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      throw new SnmpException(e);
    }
  }

  public static boolean isIPv6(InetAddress ia) {
    return ia instanceof Inet6Address;
  }

  /**
   * Returns the first address of the requested family in the order getAllByName gives them. For
   * example, asking for IPv4 on a name that resolves to an IPv6 address and then an IPv4 address
   * returns the IPv4 one. SnmpException must be unchecked, since it is thrown here without a
   * throws clause.
   */
  public static InetAddress resolveAddress(String hostname, boolean isIP6) {
    InetAddress[] gaddrs = null;
    try {
      gaddrs = InetAddress.getAllByName(hostname);

    } catch (Exception e) {
      throw new SnmpException(e);
    }
    for (int i=0; i < gaddrs.length; i++) {
      if (isIP6 && isIPv6(gaddrs[i])) {
        return gaddrs[i];
      } else if (!isIP6 && !isIPv6(gaddrs[i])) {
        return gaddrs[i];
      }
    }
    // Reached when no address of the requested family exists; the error code is 0, unlike the
    // wrapped lookup failure above.
    throw new SnmpException(0,
      "Could not detect an IPv" + (isIP6 ? "6" : "4")
      + " address for hostname \"" + hostname + "\"."
    );
  }

  public static String resolveHostAddress(String hostname, boolean isIP6) throws SnmpException {
    return resolveAddress(hostname, isIP6).getHostAddress();
  }

  /**
   * Resolves the local host name through name lookup, so the result depends on resolution rather
   * than on the machine's interfaces.
   */
  public static String getLocalAddress(boolean isIP6) throws SnmpException {
    return resolveHostAddress(getLocalHostName(), isIP6);
  }

  public static String getLocalIPv4Address() {
    return getLocalAddress(false);
  }

  public static Object mapGet(Map m, Object k) {
    return m.get(k);
  }

  public static void mapPut(Map m, Object k, Object v) {
    m.put(k, v);
  }

  public static Cursor enumerateKeys(Map m) {
    // A Hashtable is cloned first, so iterating its keys is not disturbed by later changes to the
    // map; other maps hand out their live key set.
    return enumerate(m instanceof Hashtable ? ((Hashtable) ((Hashtable) m).clone()).keySet() : m.keySet());
  }

  public static Cursor enumerate(Collection collection) {
    return new IteratorCursor(collection.iterator());
  }

  public static int mapSize(Map m) {
    return m.size();
  }

  public static int getLocalPort(ServerSocket s) {
    if (s == null) {
      return 0;
    }
    return s.getLocalPort();
  }

  public static String getServerHostAddress(ServerSocket s) {
    if (s == null) {
      return "";
    }
    return s.getInetAddress().getHostAddress();
  }

  public static String getSocketHostAddress(Socket s) {
    if (s == null) {
      return "";
    }
    return s.getInetAddress().getHostAddress();
  }

  public static int getSocketPort(Socket s) {
    if (s == null) {
      return 0;
    }
    return s.getPort();
  }

  public static boolean fileExists(String filename) {
    return new File(filename).exists();
  }

  public static BufferedReader newBufferedReader(InputStream in) {
    // InputStreamReader and OutputStreamWriter here use the platform default charset.
    return new BufferedReader(new InputStreamReader(in));
  }

  public static BufferedWriter newBufferedWriter(OutputStream out) {
    return new BufferedWriter(new OutputStreamWriter(out));
  }

  public static long bytesAvailable(InputStream in) {
    try {
      // An IOException reads as 0 bytes available.
      return in.available();
    } catch (IOException e) {
      return 0;
    }
  }

  /**
   * Class.newInstance needs an accessible no-argument constructor and propagates any exception
   * that constructor throws.
   */
  public static Object newInstance(Class cls) throws Exception {
    return cls.newInstance();
  }
}
