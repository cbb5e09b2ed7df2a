package EvnoTo;

/** One field of an XMPP in-band registration (jabber:iq:register): its name and value. */
public class RegistrationField extends RecordBase {

  public String name = "";
  public String value = "";

  public RegistrationField() {
  }

  public RegistrationField(String name, String value) {
    this.name = StringUtil.nullToEmpty(name);
    this.value = StringUtil.nullToEmpty(value);
  }
}
