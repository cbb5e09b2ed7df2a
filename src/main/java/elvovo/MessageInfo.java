/*
 * Wraps an EvnoTo.RssItem and reads mail message details from its fields. Cloning copies the item.
 */
package elvovo;

public class MessageInfo implements Cloneable {
	public EvnoTo.RssItem info;

	public MessageInfo() {
		super();

		info = new EvnoTo.RssItem();
	}

	public MessageInfo(EvnoTo.RssItem toCopy) {
		super();

		info = toCopy;
	}

	/**
	 * Each getter reads a differently named item field: description for the date, category for
	 * flags, author for sender, title for message id, index for size, link for subject.
	 */
	public String getDate() {
		return info.description;
	}

	public String getFlags() {
		return info.category;
	}

	public String getFrom() {
		return info.author;
	}

	public String getMessageId() {
		return info.title;
	}

	public int getSize() {
		return info.index;
	}

	public String getSubject() {
		return info.link;
	}

	public Object clone() throws CloneNotSupportedException {
		return new MessageInfo((EvnoTo.RssItem) info.clone());
	}

}
