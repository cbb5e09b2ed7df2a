/*
 * Wraps an EvnoTo.FieldType and exposes its flags, name and separator. The second constructor
 * keeps the given object itself. clone wraps a clone of it instead.
 */
package elvovo;

public class Mailbox implements Cloneable {
	public EvnoTo.FieldType mailbox;

	public Mailbox() {
		super();

		mailbox = new EvnoTo.FieldType();
	}

	public Mailbox(EvnoTo.FieldType toCopy) {
		super();

		mailbox = toCopy;
	}

	public String getFlags() {
		return mailbox.flags;
	}

	public String getName() {
		return mailbox.name;
	}

	public String getSeparator() {
		return mailbox.separator;
	}

	public Object clone() throws CloneNotSupportedException {
		return new Mailbox((EvnoTo.FieldType) mailbox.clone());
	}

}
