/*
 * Wraps an LdapReference and exposes its URL; clone copies the wrapped object and returns a new
 * wrapper around the copy.
 */
package teltetix;

import MiteRex.LdapReference;

public class LDAPReference  implements Cloneable {
  public LdapReference data = null;

  public LDAPReference() {
    data = new LdapReference();
  }

  public LDAPReference(LdapReference data) {
    this.data = data;
  }

  /**
  * The URL for the referral.
  */
  public String getURL() {
    return data.url;
  }
  
  public Object clone() throws CloneNotSupportedException {
    return new LDAPReference((LdapReference)data.clone());
  }
}
