package EvnoTo;

/** A referral (LDAP URL) returned with a result or a search. */
public class LdapReference extends RecordBase {

  public String url = "";

  public LdapReference() {
  }

  public LdapReference(String url) {
    this.url = StringUtil.nullToEmpty(url);
  }
}
