package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Atoms component. An implementer must define all thirteen methods, and each
 * one gets its data as public fields on the event object rather than as separate arguments. The
 * accept flags on the redirect and SSL server authentication events are plain writable booleans
 * that start false, so a listener that leaves them untouched leaves them false. Header arrives
 * once per header line, and transfer may arrive many times for one document between startTransfer
 * and endTransfer.
 */
public interface AtomsEventListener extends EventListener {

  // ================================================================================
  // DESCRIPTION:
  //   Fired when a connection is established.
  // PARAMETERS:
  //   statusCode - The status code from the firewall or proxy.
  //   description - A description of the status.
  // ================================================================================
  public void connected(AtomsConnectedEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fires to indicate changes in the connection state.
  // PARAMETERS:
  //   connectionEvent - Indicates the connection event.
  //   statusCode - The status code from the firewall or proxy.
  //   description - A description of the status.
  // ================================================================================
  public void connectionStatus(AtomsConnectionStatusEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fired when a connection is closed.
  // PARAMETERS:
  //   statusCode - The status code from the firewall or proxy.
  //   description - A description of the status.
  // ================================================================================
  public void disconnected(AtomsDisconnectedEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fired when a document finishes downloading.
  // PARAMETERS:
  //   direction - The transfer direction of the component.
  // ================================================================================
  public void endTransfer(AtomsEndTransferEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fired in case of an error.
  // PARAMETERS:
  //   errorCode - The resulting error code.
  //   description - A textual description of the error.
  // ================================================================================
  public void error(AtomsErrorEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fires for every header line as the headers are received from the server.
  // PARAMETERS:
  //   field - The name of the header.
  //   value - The header text.
  // ================================================================================
  public void header(AtomsHeaderEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fires when a redirection is received from the server.
  // PARAMETERS:
  //   location - The URL being redirected to.
  //   accept - Specifies whether to accept the redirection.
  // ================================================================================
  public void redirect(AtomsRedirectEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fires when the server sets a cookie.
  // PARAMETERS:
  //   name - The name of the cookie.
  //   value - The value of the cookie.
  //   expires - The expiration date for the cookie.
  //   domain - The domain for which the cookie is valid.
  //   path - The path for which the cookie is valid
  //   secure - Whether the cookie is secure or not.
  // ================================================================================
  public void setCookie(AtomsSetCookieEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fires when a server authentication request is received from the server.
  // PARAMETERS:
  //   certEncoded - The server's certificate.
  //   certSubject - The subject of the certificate.
  //   certIssuer - The issuer of the certificate.
  //   status - The validity of the certificate.
  //   accept - Whether to proceed with the connection if there are errors.
  // ================================================================================
  public void SSLServerAuthentication(AtomsSSLServerAuthenticationEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fires when secure connection status messages come from the security layer.
  // PARAMETERS:
  //   message - The status message indicated by the security layer.
  // ================================================================================
  public void SSLStatus(AtomsSSLStatusEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fired when a document download transfer begins.
  // PARAMETERS:
  //   direction - The transfer direction of the component.
  // ================================================================================
  public void startTransfer(AtomsStartTransferEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fired when the component's connection's status changes.
  // PARAMETERS:
  //   HTTPVersion - The server's HTTP version.
  //   statusCode - The status code.
  //   description - A text description of the status.
  // ================================================================================
  public void status(AtomsStatusEvent e);

  // ================================================================================
  // DESCRIPTION:
  //   Fires during a document download transfer.
  // PARAMETERS:
  //   direction - The transfer direction of the component.
  //   bytesTransferred - The number of bytes transferred.
  //   percentDone - The transfer's percent of completion.
  //   text - The text being transferred.
  // ================================================================================
  public void transfer(AtomsTransferEvent e);
}
