package EvnoTo;

/**
 * The HTTP engine of the HTTPS component.
 */
public class MailTransport extends HttpConnection {

  public MailTransport(Object listener, Object context) {
    super(listener, context);
  }
}
