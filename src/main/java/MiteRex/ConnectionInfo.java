package MiteRex;

/**
 * One message of an IMAP FETCH reply, under the field names teltetix.MessageInfo reads: name is the
 * message id (UID), path the subject, host the date, user the sender, port the flags, timeout the size.
 */
public class ConnectionInfo implements Cloneable {
  public String name = "";
  public String path = "";
  public String host = "";
  public String user = "";
  public String port = "";
  public int timeout = 0;

  public ConnectionInfo() {
  }

  public ConnectionInfo(String name, String path, String host, String user, String port, int timeout) {
    this.name = name;
    this.path = path;
    this.host = host;
    this.user = user;
    this.port = port;
    this.timeout = timeout;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
