package EvnoTo;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The id of this machine shown with the product information: the hardware address of its first
 * network interface that has one, in hex, else its host name.
 */
public class NodeId {

  public static String nodeId() {
    try {
      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements(); ) {
        byte[] mac = ((NetworkInterface) e.nextElement()).getHardwareAddress();
        if (mac != null && mac.length > 0) return StringUtil.toText(StringUtil.encode(StringUtil.CODEC_HEX, mac));
      }
    } catch (Exception e) {
    }
    return ConnectionLock.hostName();
  }
}
