package EvnoTo;

/**
 * Base class for other authentication mechanisms.
 */
public abstract class SaslAuthenticator {

  
  /**
   * -1 means the computed response is returned unchanged. Any other value is a type code that
   * subclasses apply to their output.
   */
  public int encryptionType = -1;

  public SaslAuthenticator() {
    super();
  }

  /**
   * Computes the authentication response given a username, password,
   * and a challenge.
   * 
   * @param	username	User name
   * @param	password	Password
   * @param	challenge	Challenge string, or authorization security identifier
   * @return				The authentication response
   */
  public abstract String computeResponse(String username,
      String password,
      String challenge);

}
