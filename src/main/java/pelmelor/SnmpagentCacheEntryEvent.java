/*
 * Bundles one user's name with authentication and encryption protocol and password strings as
 * public fields, all null until filled; it adds nothing else to EventObject.
 */
package pelmelor;

/*
 * The CacheEntry event of the Snmpagent component.
 */
public class SnmpagentCacheEntryEvent extends java.util.EventObject {
  public String user;
  public String authenticationProtocol;
  public String authenticationPassword;
  public String encryptionAlgorithm;
  public String encryptionPassword;

  public SnmpagentCacheEntryEvent(Object source) {
    super(source);
    user = null;
    authenticationProtocol = null;
    authenticationPassword = null;
    encryptionAlgorithm = null;
    encryptionPassword = null;
  }

}
