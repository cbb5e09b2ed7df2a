/*
 * Carries one cache entry's engine id, boot count and engine time, along with the user name and
 * the authentication and encryption protocols and passwords, all as public mutable fields.
 */
package pelmelor;

public class SnmptrapmgrCacheEntryEvent extends java.util.EventObject {
  //...DataFields
  public byte[] engineId = null;
  public int engineBoots = 0;
  public int engineTime = 0;
  public String user = null;
  public String authenticationProtocol = null;
  public String authenticationPassword = null;
  public String encryptionAlgorithm = null;
  public String encryptionPassword = null;

  //...Constructor
  public SnmptrapmgrCacheEntryEvent(Object source) {
    super(source);
  }
}
