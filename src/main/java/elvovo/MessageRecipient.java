/*
 * Wraps an EvnoTo.Recipient. The constructors make an empty one, one from an address, one from an
 * address and type, or adopt an existing instance. The getters and setters read and write its
 * fields directly.
 */
package elvovo;

public class MessageRecipient implements Cloneable {
	/**
	 * Recipient type codes used by the two-argument constructor and setRecipientType. The setter
	 * stores any int without checking it against these three.
	 */
	public static final int rtTo = 0;
	public static final int rtCc = 1;
	public static final int rtBCc = 2;

	public EvnoTo.Recipient recipient;

	public MessageRecipient() {
		super();

		recipient = new EvnoTo.Recipient();
	}

	public MessageRecipient(String address) {
		super();

		recipient = new EvnoTo.Recipient(address);
	}

	public MessageRecipient(String address, int recipientType) {
		super();

		recipient = new EvnoTo.Recipient(address, recipientType);
	}

	/**
	 * Keeps the passed object, so changes made through this wrapper are seen by every other holder
	 * of the same Recipient. This includes entries that MessageRecipientList.wrap created.
	 */
	public MessageRecipient(EvnoTo.Recipient toCopy) {
		super();

		recipient = toCopy;
	}

	public String getAddress() {
		return recipient.address;
	}

	/**
	 * Each setter rethrows the internal TelteTixException as ElvoVoException, so callers handle
	 * a single checked type.
	 */
	public void setAddress(String value) throws ElvoVoException {
		try {
			recipient.address = value;
		}
		catch (EvnoTo.TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	public String getName() {
		return recipient.name;
	}

	public void setName(String value) throws ElvoVoException {
		try {
			recipient.name = value;
		}
		catch (EvnoTo.TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	public String getOptions() {
		return recipient.options;
	}

	public void setOptions(String value) throws ElvoVoException {
		try {
			recipient.options = value;
		}
		catch (EvnoTo.TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	public int getRecipientType() {
		return recipient.recipientType;
	}

	public void setRecipientType(int recipientType) throws ElvoVoException {
		try {
			recipient.recipientType = recipientType;
		}
		catch (EvnoTo.TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return new MessageRecipient((EvnoTo.Recipient) recipient.clone());
	}

}
