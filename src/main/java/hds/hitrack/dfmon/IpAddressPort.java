/*
 * Splits "host:port" at the first colon, falling back to the default port when there is no colon
 * or the port is not an integer.
 */
package hds.hitrack.dfmon;

class IpAddressPort {
  String host;
  int port;
 
  IpAddressPort(String address, int defaultPort) {
    // For example, "srv:x" gives host "srv", logs the bad port and keeps the default.
    int pos = address.indexOf(':');
    if ( pos < 0 ) {
      host = address;
      port = defaultPort;
    }
    else {
      host = address.substring(0, pos);
      try {
        port = Integer.parseInt(address.substring(pos + 1));
      }
      catch (NumberFormatException nf) {
        Logger.log(90600, "IpAddressPort: Bad port number: configured [" + address.substring(pos + 1) + ']');
        port = defaultPort;
      }
    }
  }
}
