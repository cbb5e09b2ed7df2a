package EvnoTo;

/**
 * One destination of an SMPP message: its address and type (0 SME address, 1 distribution list).
 */
public class SmppRecipient extends RecordBase {

  public String address = "";
  public int recipientType = 0;

  public SmppRecipient() {
  }

  public SmppRecipient(String address) {
    this(address, 0);
  }

  public SmppRecipient(String address, int recipientType) {
    this.address = StringUtil.nullToEmpty(address);
    this.recipientType = recipientType;
  }
}
