package EvnoTo;

/**
 * Authenticator class for PLAIN authentication mechanism. 
 */

public class PlainAuthenticator extends SaslAuthenticator {

  public PlainAuthenticator() { ; }

  /**
   * Computes the authentication response given a username, password, and
   * a challenge.
   *
   * @param username		authentication user name
   * @param password		authentication password
   * @param challenge		the server's authentication challenge
   */
  public String computeResponse(String username,
      String password,
      String challenge) {
    // The parts are joined by NUL characters in the order challenge, username, password. An empty
    // challenge makes the result start with NUL.
    String r = challenge + '\0' + username + '\0' + password;
    // With -1 the response is returned as plain text.
    if ( encryptionType != -1) r = StringUtil.b(encryptionType, r);
    return r;
  }
}
