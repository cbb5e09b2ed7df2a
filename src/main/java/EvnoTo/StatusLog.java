package EvnoTo;

/**
 * A record of the SSL events of a connection, one line each, read back with getText.
 */
public class StatusLog {

  private final StringBuffer text = new StringBuffer();

  public synchronized void clear() {
    text.setLength(0);
  }

  public synchronized String getText() {
    return text.toString();
  }

  public synchronized void fireSSLStatus(String message) {
    text.append(message).append("\r\n");
  }

  public synchronized void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    text.append("Server certificate: ").append(certSubject).append(" (").append(certIssuer).append("): ").append(status)
        .append(accept[0] ? ", accepted" : ", not accepted").append("\r\n");
  }
}
