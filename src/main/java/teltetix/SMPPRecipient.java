/*
 * Wraps an HddsEs1Message so its address and recipient type can be read and set through bean-style
 * accessors, with ControlException surfaced as TelteTixException. No state lives here beyond the
 * delegate, so each get and set goes straight to that message, and clone copies the message and
 * wraps the copy.
 */
package teltetix;

import MiteRex.ControlException;
import MiteRex.HddsEs1Message;

public class SMPPRecipient implements Cloneable {

   /**
   Recipient types:
   <br><b>0 - </b>Normal transmit to one recipient.
   <br><b>1 - </b>Distribution List Name
   */

  public static final int smppRecipientTypeNormal = 0;
  public static final int smppRecipientTypeList = 1;

  public HddsEs1Message delegate = null;

	public SMPPRecipient() {
		this.delegate = new HddsEs1Message();
	}

	/**
	 * The one-argument form uses recipient type 0, which is smppRecipientTypeNormal.
	 */
	public SMPPRecipient(String address) {
		this.delegate = new HddsEs1Message(address, 0);
	}

	public SMPPRecipient(String address, int recipientType) {
		this.delegate = new HddsEs1Message(address, recipientType);
	}

	/**
	 * Shares the given message without copying it, so any other holder of that message sees
	 * changes made through this wrapper.
	 */
	public SMPPRecipient(HddsEs1Message delegate) {
		this.delegate = delegate;
	}

	public String getAddress() {
		return this.delegate.address;
	}

	/**
	 * A ControlException is rethrown as TelteTixException, so callers deal with one exception type.
	 */
	public void setAddress(String address) throws TelteTixException {
		try {
			this.delegate.address = address;
		} catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	public int getRecipientType() {
		return this.delegate.recipientType;
	}

	public void setRecipientType(int recipientType) throws TelteTixException {
		try {
			this.delegate.recipientType = recipientType;
		} catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return new SMPPRecipient((HddsEs1Message)this.delegate.clone());
	}
}
