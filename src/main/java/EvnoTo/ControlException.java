package EvnoTo;

/**
 * The error of a connection engine: a TelteTixException raised by the socket, firewall and SSL
 * layers.
 */
public class ControlException extends TelteTixException {

  public ControlException(int code, String message) {
    super(code, message);
  }
}
