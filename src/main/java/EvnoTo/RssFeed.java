/*
 * Reads, edits and writes RSS feed XML, taking it from a string, a local file or an HTTP download,
 * and uploading it back. Incoming text is held in data, and handleRedirect parses it through
 * XmlParser into the channel, the items and the namespaces. resetDecompression rebuilds the XML
 * only when the feed's modified flag or an item's flag is set. Property paths such as
 * "item[2]/enclosure@url" are resolved by splitPropertyName and getElement. Connection and OPML
 * events are passed on only when the event target is an RssFeedListener.
 */
package EvnoTo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The XmlSink callbacks at the end do nothing, except writeCdata, which appends to the prolog.
 */
public class RssFeed extends HttpConnection implements FeedEventSink, XmlSink {
	/**
	 * 230 is thrown for a version out of range and for Atom content, 232 for a bad item or
	 * namespace index, and 233 for an unknown property or attribute.
	 */
	public static final int ERR_INVALID_RSS_VERSION = 230;
	public static final int ERR_INVALID_ARGUMENT = 231;
	public static final int ERR_INVALID_INDEX = 232;
	public static final int ERR_INVALID_PROPERTY = 233;

	public static final int VERSION_NONE = 0;
	public static final int VERSION_091 = 1;
	public static final int VERSION_092 = 2;
	public static final int VERSION_20 = 4;

	/**
	 * The version field is used as an index into this array, so resetAction's default of 3 writes
	 * version="2.0" and 0 writes no version attribute.
	 */
	private static final String[] VERSION_NAMES = {"", "0.91", "0.92", "2.0"};
	private static final int[] VERSION_CODES = {VERSION_NONE, VERSION_091,
		VERSION_092, VERSION_20};

	/**
	 * Filled once in the static block and keyed by property path; a key with a slash names a child
	 * of an image or textInput block.
	 */
	private static Hashtable CHANNEL_RULES = new Hashtable<Object, Object>();
	private static Hashtable IMAGE_RULES = new Hashtable<Object, Object>();
	private static Hashtable TEXT_INPUT_RULES = new Hashtable<Object, Object>();
	private static Hashtable ITEM_RULES = new Hashtable<Object, Object>();

	/**
	 * Holds the channel's child elements, including those taken from image and textInput blocks
	 * during parsing.
	 */
	public RssChannel channel = new RssChannel();
	/**
	 * After a parse this is the parser's own Vector, so later changes through either reference are
	 * seen by both.
	 */
	public Vector namespaces = new Vector();
	public Vector items = new Vector();  // RssFeedItems

	// The handling of streamed items.
	private int maxItems = -1;  // Limit the number of items retained.

	// Parsing state.
	public int version = VERSION_NONE;
	/**
	 * Written verbatim before the rss element when not empty; otherwise a default UTF-8 XML
	 * declaration is used.
	 */
	private String xmlProlog = "";
	/**
	 * The feed text from the last load, download, upload response or rebuild; it can also hold an
	 * exception message set by ensureSSLProvider.
	 */
	private String data = "";
	/**
	 * Set by every mutator here and cleared after a parse or a rebuild.
	 */
	private boolean modified = false; // True once the feed is modified.
	private XmlParser parser = null;
	/**
	 * Backs getStoredValue and setStoredValue, and is restarted by resetAction.
	 */
	private OpmlReader storage = null;

	private RssFeedListener listener = null;

	/**
	 * Copied into each item's escapeMode just before the item is written.
	 */
	public int valueFormat = VALUE_FORMAT_RAW;
	public static final int VALUE_FORMAT_RAW = 0;
	public static final int VALUE_FORMAT_ENCODED = 1;

	static {
		// Channel - required.
		ConnectionLock.put(CHANNEL_RULES, "title", new PropertyRule(1, 1));
		// The second PropertyRule argument is 1 for the entries marked required and 0 for those
		// marked optional.
		ConnectionLock.put(CHANNEL_RULES, "link", new PropertyRule(1, 1));
		ConnectionLock.put(CHANNEL_RULES, "description", new PropertyRule(1, 1));
		ConnectionLock.put(CHANNEL_RULES, "language", new PropertyRule(1, 1));

		// Channel - optional.
		ConnectionLock.put(CHANNEL_RULES, "copyright", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "managingEditor", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "webMaster", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "pubDate", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "lastBuildDate", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "docs", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "ttl", new PropertyRule(4, 0));
		ConnectionLock.put(CHANNEL_RULES, "generator", new PropertyRule(4, 0));
		ConnectionLock.put(CHANNEL_RULES, "rating", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "skipHours", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "skipDays", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "category", new PropertyRule(4, 0));

		// Channel -- complex elements
		ConnectionLock.put(CHANNEL_RULES, "cloud", new PropertyRule(2, 0));

		// Channel - image properties - required.
		ConnectionLock.put(CHANNEL_RULES, "image/description", new PropertyRule(1, 1));
		// These keys match the name getPropertyValue produces: "image/url" becomes
		// "channel/image/url", which splits into container "channel" and child "image/url".
		ConnectionLock.put(CHANNEL_RULES, "image/url", new PropertyRule(1, 1));
		ConnectionLock.put(CHANNEL_RULES, "image/title", new PropertyRule(1, 1));
		ConnectionLock.put(CHANNEL_RULES, "image/link", new PropertyRule(1, 1));

		// Channel - image properties - optional.
		ConnectionLock.put(CHANNEL_RULES, "image/width", new PropertyRule(1, 0));
		ConnectionLock.put(CHANNEL_RULES, "image/height", new PropertyRule(1, 0));

		// Channel - text input properties - required.
		ConnectionLock.put(CHANNEL_RULES, "textInput/title", new PropertyRule(1, 1));
		ConnectionLock.put(CHANNEL_RULES, "textInput/description", new PropertyRule(1, 1));
		ConnectionLock.put(CHANNEL_RULES, "textInput/name", new PropertyRule(1, 1));
		ConnectionLock.put(CHANNEL_RULES, "textInput/link", new PropertyRule(1, 1));

		// Item - required.
		ConnectionLock.put(ITEM_RULES, "title", new PropertyRule(1, 1));
		ConnectionLock.put(ITEM_RULES, "description", new PropertyRule(1, 1));

		// Item - optional.
		ConnectionLock.put(ITEM_RULES, "link", new PropertyRule(1, 0));
		ConnectionLock.put(ITEM_RULES, "author", new PropertyRule(4, 0));
		ConnectionLock.put(ITEM_RULES, "comments", new PropertyRule(4, 0));
		ConnectionLock.put(ITEM_RULES, "pubDate", new PropertyRule(4, 0));

		// Item - complex elements.
		ConnectionLock.put(ITEM_RULES, "source", new PropertyRule(2, 0));
		ConnectionLock.put(ITEM_RULES, "category", new PropertyRule(2, 0));
		ConnectionLock.put(ITEM_RULES, "guid", new PropertyRule(4, 0));
		ConnectionLock.put(ITEM_RULES, "enclosure", new PropertyRule(2, 0));
	}

	/**
	 * The listener is kept only when the event target implements RssFeedListener, and every relay
	 * below checks it for null.
	 */
	public RssFeed(Object eventTarget, Object provider) {
		super(eventTarget, provider);
		if (eventTarget instanceof RssFeedListener) {
			listener = (RssFeedListener) eventTarget;
		}

		setMaxTransferredData(0L);

		// The parser needs to be initialized.
		parser = new XmlParser(this, provider);
		// UTF-8 is used by every decode and encode in this class, whether for downloads, uploads
		// or files.
		textCodec.setCharset("UTF-8");

		storage = new OpmlReader(this, provider);
		try {
			// Puts the fields into their defaults; any exception is dropped so that construction
			// still completes.
			resetAction();
		} catch (TelteTixException e) {
		}
	}

	/**
	 * Parses an XML feed.
	 */
	public void setXml(String Value) throws TelteTixException {
		data = Value;
		// Parses at once; empty or null text leaves a freshly reset, unmodified feed.
		handleRedirect();
	}


	/**
	 * Returns the feed XML, rebuilding it first if anything changed.
	 */
	public String ensureSSLProvider() {
		// Rebuilds only when something changed; otherwise the last loaded or built text is
		// returned unchanged.
		if (sendSocks4Connect()) {
			try {
				resetDecompression();
			} catch (TelteTixException e) {
				// When the rebuild fails, the caller gets the exception's message in place of the
				// XML.
				data = e.getMessage();
			}
		}
		return data;
	}

	/**
	 * Whether the feed needs to be rebuilt from its components.
	 */
	private boolean sendSocks4Connect() {
		if (modified) {
			return true;
		}
		// A change to any single item is enough to force a rebuild of the whole feed.
		for (int i = 0; i < items.size(); i++) {
			if (getItem(i).modified) {
				return true;
			}
		}
		return false;
	}

	/**
	 * RSS versioning.
	 */
	public void setVersion(int Value) throws TelteTixException {
		// Accepts 0 to 3, which are the valid indexes into VERSION_NAMES.
		if (Value < VERSION_NONE || Value > 3) {
			throw new TelteTixException(ERR_INVALID_RSS_VERSION,
					"Invalid RSS version.");
		}
		version = Value;
		modified = true;
	}

	/**
	 * The namespaces defined in the feed.
	 */
	public NameEntry getNamespace(int index) throws TelteTixException {
		ensureNamespace(index);
		NameEntry entry = (NameEntry) namespaces.elementAt(index);
		return entry;
	}

	/**
	 * The namespaces defined in the feed.
	 */
	public void ensureNamespace(int index) throws TelteTixException {
		// Throws ERR_INVALID_INDEX outside 0..size-1, and replaces a null slot, such as one left
		// by Vector.setSize, with an empty NameEntry.
		if (index < 0 || index >= namespaces.size()) {
			throw new TelteTixException(ERR_INVALID_INDEX,
					"Invalid array index.");
		}
		if (namespaces.elementAt(index) == null) {
			namespaces.setElementAt(new NameEntry(), index);
		}
	}

	/**
	 * The number of items.
	 */
	public int sendHttpConnect() {
		// Counts every item that was kept, including those added by insertItemAt after parsing.
		return items.size();
	}

	private void checkItemIndex(int itemIndex) throws TelteTixException {
		// Valid indexes run from 0 to count-1, so any index throws when the feed is empty.
		if (itemIndex < 0 || itemIndex >= sendHttpConnect()) {
			throw new TelteTixException(ERR_INVALID_INDEX,
					"Invalid array index.");
		}
	}

	private RssFeedItem getItem(int itemIndex)
			throws TelteTixException {
		checkItemIndex(itemIndex);
		return (RssFeedItem) items.get(itemIndex);
	}

	/**
	 * The value format used when writing items.
	 */
	public void setValueFormat(int Value) throws TelteTixException {
		// Accepts only 0 (raw) or 1 (encoded); any other value throws 202 and leaves the old
		// format in place.
		if (Value == VALUE_FORMAT_RAW || Value == VALUE_FORMAT_ENCODED) {
			valueFormat = Value;
		} else {
			throw new TelteTixException(202,
					"Invalid value for ValueFormat.");
		}
	}

	/**
	 * Queries or sets a configuration setting.
	 */
	public String applyOption(ConfigProperty option)
			throws TelteTixException {
		String value = "";

		if (option.matches("ValueFormat")) {
			if (option.isQuery) {
				value += valueFormat;
			} else {
				setValueFormat(option.intValue());
			}
		} else if (option.matches("GetPropertyCount")) {
			// The option value is a property path; for example "item[1]/category" counts the
			// category children of the first item.
			value = getPropertyCount(option.stringValue);
		} else if (option.matches("MaxItems")) {
			if (option.isQuery) {
				value += maxItems;
			} else {
				// Not validated: -1 keeps every parsed item, and 0 or any other negative value
				// keeps none.
				maxItems = option.intValue();
			}

		} else if (option.matches("XMLProlog")) {
			if (option.isQuery) {
				value = xmlProlog;
			} else {
				xmlProlog = option.stringValue;
				// Changing the prolog marks the feed modified, so the next read rebuilds the XML
				// with it.
				modified = true;
			}
		} else {
			// Unrecognized options go to HttpConnection, and each set here returns an empty
			// string.
			return super.applyOption(option);
		}
		return value;
	}

	private String getPropertyCount(String propName) throws TelteTixException {
		String[] parts = splitPropertyName(propName);
		return getElement(parts[0]).countChildrenNamed(parts[1]);
	}

	// Splits "container/name@attribute" into its three parts.
	private String[] splitPropertyName(String propName)
			throws TelteTixException {
		// Only the first slash splits off the container; no slash, or one at position 0, uses
		// "channel". Example: "item[2]/enclosure@url" gives {"item[2]", "enclosure", "url"}, and
		// "title" gives {"channel", "title", ""}.
		String[] parts = new String[3];
		int SlashPos = propName.indexOf("/");
		if (SlashPos <= 0) {
			parts[0] = "channel";
			SlashPos = 0;
		} else if (SlashPos > 0) {
			parts[0] = propName.substring(0, SlashPos);
			propName = propName.substring(SlashPos + 1);
		}
		int AtPos = propName.indexOf("@");
		if (AtPos < 0) {
			parts[1] = propName;
			parts[2] = "";
		} else {
			parts[1] = propName.substring(0, AtPos);
			parts[2] = propName.substring(AtPos + 1);
		}
		return parts;
	}

	/**
	 * Retrieves a property value.
	 */
	public String getPropertyValue(String propName)
			throws TelteTixException {
		// The prefix lets "image/url" or "textInput/title" be used without naming the channel; the
		// test ignores case.
		if (propName.toLowerCase().startsWith("image") ||
				propName.toLowerCase().startsWith("textinput")) {
			propName = "channel/" + propName;
		}
		String[] parts = splitPropertyName(propName);
		XmlElement element = getElement(parts[0]);
		// A missing child raises ERR_INVALID_PROPERTY and does not return null.
		XmlElement sub = element.findChild(parts[1]);
		if (sub == null) {
			throw new TelteTixException(ERR_INVALID_PROPERTY,
					"Invalid property name (" + propName + ").");
		}
		// An attribute part returns that attribute, failing when it is absent; otherwise the
		// element's text is returned.
		if (parts[2].length() > 0) {
			String value = sub.getAttribute(parts[2]);
			if (value == null) {
				throw new TelteTixException(ERR_INVALID_PROPERTY,
						"Invalid attribute name (" + propName + ").");
			}
			return value;
		}
		return sub.value;
	}

	/**
	 * Sets a property value.
	 */
	public void setPropertyValue(String propName, String Value)
			throws TelteTixException {
		// Resolves the path in the same way as getPropertyValue, so it can only change existing
		// elements and never creates them.
		if (propName.toLowerCase().startsWith("image") ||
				propName.toLowerCase().startsWith("textinput")) {
			propName = "channel/" + propName;
		}
		String[] parts = splitPropertyName(propName);
		XmlElement element = getElement(parts[0]);
		XmlElement sub = element.findChild(parts[1]);
		if (sub == null) {
			throw new TelteTixException(ERR_INVALID_PROPERTY,
					"Invalid property name (" + propName + ").");
		}
		if (parts[2].length() > 0) {
			sub.setAttribute(parts[2], Value);
		} else {
			// Either change marks the whole feed modified, so the next read rebuilds it.
			sub.value = Value;
		}
		modified = true;
	}

	/**
	 * Downloads RSS data from a web location.
	 */
	public void parseXmlString(String url) throws TelteTixException {
		// Downloads only; data is replaced with the decoded body, but nothing is parsed until
		// handleRedirect runs.
		getResource(url);
		data = textCodec.decode(getResponseBody());
	}

	/**
	 * Uploads RSS data to a web location.
	 */
	public void putResource(String url) throws TelteTixException {
		// Sends the current XML, rebuilt first if it is dirty, as the request body.
		setPostData(textCodec.encode(ensureSSLProvider()));
		super.putResource(url);
		// After the upload, data holds the server's response, and ensureSSLProvider returns that
		// response until something changes again.
		data = textCodec.decode(getResponseBody());
	}

	/**
	 * Downloads and parses an RSS feed.
	 */
	public void parseRss(String rssXMLData) throws TelteTixException {
		// The argument is used as the URL to fetch.
		parseXmlString(rssXMLData);
		// Atom content is rejected after the download and before parsing, so data still holds the
		// Atom text when this throws.
		if (StringUtil.isType(returnedContentType, "application/atom+xml")) {
			throw new TelteTixException(ERR_INVALID_RSS_VERSION,
					"Cannot parse Atom data.");
		}
		// Parses the downloaded text now held in data.
		handleRedirect();
	}

	/**
	 * Adds a new item to the beginning of the feed.
	 */
	public void addItem(String HTMLBody) throws TelteTixException {
		// Always inserts at index 0, so the newest item comes first.
		insertItemAt(0, HTMLBody, "", "");
	}

	/**
	 * Adds a new item to the beginning of the feed.
	 */
	public void buildDigestHeader(String HTMLBody, String PlainTextBody, String Subject)
			throws TelteTixException {
		// The three arguments go, in order, into insertItemAt's FullText, Author and Link
		// parameters.
		insertItemAt(0, HTMLBody, PlainTextBody, Subject);
	}

	/**
	 * Adds a new item to the feed.
	 */
	public void insertItemAt(int ItemIndex, String FullText, String Author,
							 String Link) throws TelteTixException {
		// When items exist the index must be below the count, so a new item always goes in front
		// of an existing one. On an empty feed, index 0 passes this check.
		if (ItemIndex < 0 || (sendHttpConnect() > 0 && ItemIndex >= sendHttpConnect())) {
			throw new TelteTixException(202,
					"Index must be between 0 and ItemCount.");
		}
		items.insertElementAt(new RssFeedItem(FullText, Author, Link), ItemIndex);
		modified = true;
	}

	/**
	 * Removes an item index from the feed.
	 */
	public void removeItem(int itemIndex) throws TelteTixException {
		// Throws ERR_INVALID_INDEX for an index outside 0..count-1 before anything is removed.
		checkItemIndex(itemIndex);
		items.removeElementAt(itemIndex);
		modified = true;
	}

	/**
	 * Adds a namespace.
	 */
	public void addNamespace(String prefix, String uri) throws TelteTixException {
		// No duplicate check is made; findNamespace returns the first entry whose prefix matches.
		namespaces.add(new NameEntry(uri, prefix));
		modified = true;
	}

	/**
	 * Finds the index of a namespace.
	 */
	public int findNamespace(String prefix) throws TelteTixException {
		// Walks the list in order through getNamespace, which fills any null slot, and returns -1
		// when no prefix matches.
		for (int i = 0; i < namespaces.size(); i++) {
			NameEntry ns = getNamespace(i);
			if (ns.prefix.equals(prefix)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets a namespace.
	 */
	public void setNamespace(String prefix, String uri) throws TelteTixException {
		// The prefixless namespace is stored at index 0.
		if (prefix.length() == 0) {
			// Relies on index 0 already existing; on an empty namespace list this throws
			// ERR_INVALID_INDEX.
			NameEntry ns = getNamespace(0);
			ns.uri = uri;
		} else {
			// An existing prefix has its URI replaced, and a new prefix is appended.
			int index = findNamespace(prefix);
			if (index >= 0) {
				NameEntry ns = getNamespace(index);
				ns.uri = uri;
			} else {
				addNamespace(prefix, uri);
			}
		}
		modified = true;
	}

	/**
	 * Resets parsing state.
	 */
	public void resetAction() throws TelteTixException {
		channel.reset();
		items.clear();
		data = "";
		// Index 3 in VERSION_NAMES gives "2.0", so a reset feed is written as RSS 2.0.
		version = 3;
		// This clears the Vector that namespaces currently refers to, which after a parse is also
		// the parser's.
		namespaces.clear();
		parser.reset();
		// The parser is placed in compact mode on every reset, before each parse.
		parser.setCompact(true);
		xmlProlog = "";
		modified = false;
		setValueFormat(VALUE_FORMAT_RAW);
		storage.begin();
	}

	/**
	 * Returns a value from the OPML reader.
	 */
	public String getStoredValue(String Name) throws TelteTixException {
		// Both calls go straight to the OPML reader, which resetAction restarts.
		return storage.getValue(Name);
	}

	/**
	 * Passes a value to the OPML reader.
	 */
	public void setStoredValue(String Name) throws TelteTixException {
		storage.parse(Name);
	}

	// Methods for processing files
	/**
	 * Loads a file from the local filesystem.
	 */
	public void loadFile(String filePath) throws TelteTixException {
		// Try to load the file into memory.
		FileInputStream inputStream = null;
		ByteBuilder byteBuilder = new ByteBuilder();
		try {
			inputStream = new FileInputStream(filePath);
			// Reads in 16 KB chunks until read returns no more bytes, and collects them all in
			// memory.
			byte[] buffer = new byte[16384];

			int bytesRead = 0;
			while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
				byteBuilder.append(buffer, 0, bytesRead);
			}

		} catch (IOException e) {
			// Any read failure becomes error 305 with the path, and the stream is closed in
			// finally.
			throw new TelteTixException(305,
					"Can't read file \"" + filePath + "\".");

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		// The whole file is decoded as UTF-8 and parsed, replacing the current feed.
		data = textCodec.decode(byteBuilder.toBytes());
		handleRedirect();
	}

	/**
	 * Saves the feed to the local filesystem.
	 */
	public void saveFile(String filePath) throws TelteTixException {
		// Try to write the buffer to a file.
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(filePath);

			// Writes the rebuilt or cached XML as UTF-8; a failure to open or write becomes error
			// 304.
			outStream.write(textCodec.encode(ensureSSLProvider()));

		} catch (IOException e) {
			throw new TelteTixException(304,
					"Can't write to file \"" + filePath + "\".");
		} finally {
			// Close the file stream in any case.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	// Find an indicated element within the feed.
	private XmlElement getElement(String container) throws TelteTixException {
		// The container name is compared without regard to case: "channel" or "item[N]".
		if (container.equalsIgnoreCase("channel")) {
			return channel;
		}
		if (container.toLowerCase().startsWith("item")) {
			// Testing for the index.
			int indexEnd = -1;
			if (container.length() > 4) {
				// Only "item" directly followed by "[" is accepted; "items" or "item2" throw
				// ERR_INVALID_PROPERTY.
				if (container.charAt(4) != '[') {
					throw new TelteTixException(ERR_INVALID_PROPERTY,
							"Invalid property name (" + container + ").");
				}
				// Searches from position 4, so "item[3]" finds "]" at position 6 and the number is
				// taken from position 5 up to 6.
				indexEnd = container.indexOf("]", 4);
			}
			if (indexEnd > -1) {
				// A non-numeric N makes parseInt throw NumberFormatException, and an out-of-range
				// N throws ERR_INVALID_INDEX.
				int itemIndex = Integer.parseInt(container.substring(5, indexEnd)) - 1;
				checkItemIndex(itemIndex);
				return (XmlElement) items.elementAt(itemIndex);
			}
			// Plain "item", or "[" with no closing "]", ends here with ERR_INVALID_INDEX.
			throw new TelteTixException(ERR_INVALID_INDEX,
					"Invalid array index.");
		}
		throw new TelteTixException(ERR_INVALID_PROPERTY,
				"Invalid property name (" + container + ").");
	}

	// Build up an XML file on demand.
	private void resetDecompression() throws TelteTixException {
		// Example: version 2 gives version="0.92", and version 0 gives an empty string, so the tag
		// becomes "<rss " followed by the namespace attributes.
		String versionString = (version != VERSION_NONE) ? ("version=\"" + VERSION_NAMES[version] + "\"") : "";
		// An empty generator is filled in before writing, which stores the value in the channel
		// for later reads as well.
		if (channel.getGenerator().equals("")) {
			channel.setGenerator("IP*Works! Version 7.0 RSS Component");
		}
		StringBuffer buffer = new StringBuffer();
		if (xmlProlog != null && xmlProlog.length() > 0) {
			buffer.append(xmlProlog);
			// A line break is added only when the prolog does not already end with CRLF, so the
			// rss tag always starts on its own line.
			if (!xmlProlog.endsWith("\r\n")) {
				buffer.append("\r\n");
			}
		} else {
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		}

		// Append attributes for each namespace.
		buffer.append("<rss " + versionString);
		for (int n = 0; n < namespaces.size(); n++) {
			NameEntry namespace = getNamespace(n);
			// An empty prefix writes a plain xmlns attribute; otherwise xmlns:prefix is used.
			buffer.append(" xmlns");
			if (namespace.prefix.length() > 0) {
				buffer.append(":");
				buffer.append(namespace.prefix);
			}
			buffer.append("=\"");
			buffer.append(namespace.uri);
			buffer.append("\"");
		}
		buffer.append(">\r\n");
		// The order is fixed: channel start tag, its children, then the image, the textInput
		// block, every item, and the channel end tag.
		channel.writeStartTag(buffer);
		channel.writeContent(buffer);
		channel.appendImageXml(buffer);
		channel.appendTextInputXml(buffer);
		for (int i = 0; i < items.size(); i++) {
			((XmlElement) items.elementAt(i)).escapeMode = valueFormat;
			((XmlElement) items.elementAt(i)).write(buffer);
		}
		channel.writeEndTag(buffer);
		buffer.append("</rss>\r\n");
		data = buffer.toString();
		// Only the feed's own flag is cleared here.
		modified = false;
	}

	// Break the feed down into elements and attributes.
	private void handleRedirect() throws TelteTixException {
		// The input is saved first because resetAction clears data. Empty or null input leaves a
		// freshly reset feed.
		String inputString = data;
		resetAction();
		// Reset has already run, so an empty input leaves no items, no namespaces and the default
		// version.
		if (inputString == null || inputString.length() <= 0) {
			modified = false;
			return;
		}

		data = inputString;
		// Strip this prefix before handing the text to the parser.
		if (inputString.startsWith("\u0239\u0187\u0191"))
			inputString = inputString.substring("\u0239\u0187\u0191".length());
		// Example: input that starts with that three-character prefix is parsed from the fourth
		// character, while data keeps the full text.
		parser.parseText(inputString);
		// The default is set again before detection, so an unmatched version attribute still
		// leaves 3.
		version = 3;
		parser.navigate("/");
		// The feed now shares the parser's namespace Vector rather than keeping its own.
		namespaces = parser.namespaces;
		String versionString = parser.getAttribute("version");
		for (int i = 0; i < VERSION_NAMES.length; i++) {
			// Example: version="0.92" matches index 2; "2.0" matches index 3.
			if (VERSION_NAMES[i].equals(versionString)) {
				version = i;
			}
		}
		parseNodes(null, parser.root);
		// A freshly parsed feed counts as unchanged, so ensureSSLProvider returns the input text
		// as given until an edit is made.
		modified = false;
	}

	private void parseNodes(XmlElement currentItem, ElementData doc)
			throws TelteTixException {
		// Visits every child of doc in order; the recursion descends only into channel, image,
		// textInput and item nodes.
		for (ElementData node = doc.firstChild; node != null; node = node.nextSibling) {
			String nodeName = node.getName();
			XmlElement nextItem = null;
			if (nodeName.equalsIgnoreCase("channel")) {
				nextItem = channel;
				channel.load(parser, node, false);
				parseNodes(nextItem, node);
			} else if (nodeName.equalsIgnoreCase("image")) {
				// The children of image and textInput are added straight to the channel rather
				// than to a block of their own.
				parseNodes(channel, node);
			} else if (nodeName.equalsIgnoreCase("textInput")) {
				parseNodes(channel, node);
			} else if (nodeName.equalsIgnoreCase("item")) {
				RssFeedItem rssItem = new RssFeedItem(parser, node, false);
				// Items past maxItems are still built and filled below, but are never stored in
				// the list.
				if (maxItems == -1 || items.size() < maxItems) {
					items.add(rssItem);
				}
				parseNodes(rssItem, node);
			} else {
				XmlElement element = new XmlElement(parser, node, true);
				// Other elements attach to the current channel or item; at the top level, where no
				// current item exists, they are discarded.
				if (currentItem != null) {
					currentItem.add(element);
				}
			}
		}
	}

	/**
	 * These relays only pass each HTTP event on to the listener when one is set, and never change
	 * this object's state.
	 */
	@Override
	public void notifyConnected(int sCode, String desc) {
		// Events are relayed only when the event target implements RssFeedListener.
		if (null != listener) {
			listener.fireConnected(sCode, desc);
		}
	}

	@Override
	public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters) {
		if (null != listener) {
			listener.fireConnectionStatus(connectionEvent, statusCode, description);
		}
	}

	@Override
	public void notifyDisconnected(int sCode, String desc) {
		if (null != listener) {
			listener.fireDisconnected(sCode, desc);
		}
	}

	/**
	 * This relay is passed on as fireStartTransfer.
	 */
	@Override
	public void notifyEndTransfer(int direction) {
		if (null != listener) {
			listener.fireStartTransfer(direction);
		}
	}

	@Override
	public void onData(int direction, long total, byte[] total1) {
		if (null != listener) {
			// The percentage comes from the per-direction block tracker in blocks, using the
			// running byte total.
			listener.fireTransfer(direction, total, blocks[direction].getPercent(total), total1);
		}
	}

	/**
	 * This relay is passed on as fireEndTransfer.
	 */
	@Override
	public void initFactory(int direction) {
		if (null != listener) {
			listener.fireEndTransfer(direction);
		}
	}

	@Override
	public void writeIndented(int errorCode, String desc) {
		if (null != listener) {
			listener.fireError(errorCode, desc);
		}
	}

	@Override
	public void notifyHeader(String field, String value) {
		if (null != listener) {
			listener.fireHeader(field, value);
		}
	}

	@Override
	public void notifyRedirect(String Location, boolean cancel[]) {
		if (null != listener) {
			listener.fireRedirect(Location, cancel);
		}
	}

	@Override
	public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		if (null != listener) {
			listener.fireSetCookie(name, value, expires, domain, path, secure);
		}
	}

	@Override
	public void notifyStatus(String httpVersion, int statusCode, String description) {
		if (null != listener) {
			listener.fireStatus(httpVersion, statusCode, description);
		}
	}

	/**
	 * OPML header and outline events are passed on with their arguments unchanged.
	 */
	@Override
	public void relayOPMLHeader(String field, String value) {
		if (null != listener) {
			listener.fireOPMLHeader(field, value);
		}
	}

	@Override
	public void relayOPMLOutline(int depth, String Text, String Type, String IsComment, String IsBreakpoint, String XMLurl, String HTMLurl, String Language, String Title, String Description) {
		if (null != listener) {
			listener.fireOPMLOutline(depth, Text, Type, IsComment, IsBreakpoint, XMLurl, HTMLurl, Language, Title, Description);
		}
	}

	/**
	 * These XmlSink callbacks have no effect; the parsed tree is read later from parser.root
	 * instead.
	 */
	@Override
	public void writeBytes(byte[] s) {
	}

	@Override
	public void writeText(String s) {
	}

	@Override
	public void addElement(String elementType, String defName, String namespace, boolean openTag) {
	}

	@Override
	public void writeComment(String s) {
	}

	@Override
	public void addValues(String name, String[] values) {
	}

	@Override
	public void writeEntity(String s) {
	}

	@Override
	public void writeInstruction(String s) {
	}

	@Override
	public void writeCdata(String s) {
		// Each call adds one "<?...?>" line to the prolog, which then replaces the default
		// declaration on the next rebuild.
		xmlProlog += "<?" + s + "?>\r\n";
	}

	@Override
	public void setAttribute(String name, String value) {
	}

	@Override
	public void addReference(String address, String name, String value, boolean isEmail) {
	}

	@Override
	public void setProperty(String name, String value) {
	}
}
