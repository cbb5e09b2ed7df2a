package elvovo;

import java.util.EventObject;

/**
 * Event raised for an incoming connection request; the listener decides
 * through <code>accept</code> whether the connection is taken.
 */
public class IpdaemonsConnectionRequestEvent extends EventObject {

  /**
    The IP address of the requesting client.
  */
  public String address;
  /**
    The port number on the remote host making the request.
  */
  public int port;
  /**
    Whether the request is accepted.
  */
  public boolean accept;

  /* Constructor method.
     All fields are initialized */

  public IpdaemonsConnectionRequestEvent(Object source) {
    // accept starts false, but fireConnectionRequest overwrites it with the engine's value and
    // copies the listener's final choice back.
    super(source);
    address = null;
    port = 0;
    accept = false;
  }
}
