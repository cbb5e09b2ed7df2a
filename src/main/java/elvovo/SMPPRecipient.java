/*
 * Mutable facade over a SmppRecipient: the getters read fields of the wrapped object directly, and
 * both setters write them, converting TelteTixException to ElvoVoException.
 */
package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.SmppRecipient;

public class SMPPRecipient implements Cloneable {
  /**
   * The two named recipientType values, Normal as 0 and List as 1.
   */
  public static final int smppRecipientTypeNormal = 0;
  public static final int smppRecipientTypeList = 1;

  /**
   * Public and reassignable; SMPPRecipientList reads it directly when unwrapping.
   */
  public SmppRecipient recipient = null;

  public SMPPRecipient() {
    recipient = new SmppRecipient();
  }

  public SMPPRecipient(String address) {
    recipient = new SmppRecipient(address);
  }

  public SMPPRecipient(String address, int recipientType) {
    recipient = new SmppRecipient(address, recipientType);
  }

  /**
   * Keeps the given object itself rather than a copy, so changes made through either reference are
   * visible to both.
   */
  public SMPPRecipient(SmppRecipient recipient) {
    this.recipient = recipient;
  }

  public String getAddress() {
    return recipient.address;
  }

  /**
   * An TelteTixException is rethrown wrapped in ElvoVoException.
   */
  public void setAddress(String address) throws ElvoVoException {
    try {
      recipient.address = address;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getRecipientType() {
    return recipient.recipientType;
  }

  public void setRecipientType(int recipientType) throws ElvoVoException {
    try {
      recipient.recipientType = recipientType;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  
  /**
   * Returns a new wrapper around a clone of the wrapped SmppRecipient instead of sharing it.
   */
  public Object clone() throws CloneNotSupportedException {
    return new SMPPRecipient((SmppRecipient) (recipient.clone()));
  }

}
