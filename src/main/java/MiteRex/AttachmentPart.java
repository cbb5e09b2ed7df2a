package MiteRex;

import java.io.InputStream;

/**
 * Stores information about a MimePart for use in MailMessages. Both the name
 * of the resource and a stream connected to it can be specified.
 * 
 */

public class AttachmentPart extends MimePart implements Cloneable {
	/**
	 * Creates an instance of the AttachmentPart class.
	 */
	public AttachmentPart() {
		this("", "", null, "");
	}

	/**
	 * Creates an instance of the AttachmentPart class.
	 * @param fileName String
	 */
	public AttachmentPart(String fileName) {
		this(fileName, "", null, "");
	}

	/**
	 * Creates an instance of the AttachmentPart class.
	 * @param name String
	 * @param fileName String
	 */
	public AttachmentPart(String name, String fileName) {
		// The arguments are reordered to match the (fileName, name, ...) constructor.
		this(fileName, name, null, "");
	}

	/**
	 * Creates an instance of the AttachmentPart class.
	 * @param fileName String used as the part name
	 * @param stream InputStream
	 */
	public AttachmentPart(String fileName, InputStream stream) {
		// The single string is used as the part name; no file path is set.
		this("", fileName, stream, "");
	}

	/**
	 * Creates an instance of the AttachmentPart class.
	 * @param fileName String used as the part name
	 * @param stream InputStream
	 * @param encoding String
	 */
	public AttachmentPart(String fileName, InputStream stream, String encoding) {
		this("", fileName, stream, encoding);
	}

	/**
	 * Creates an instance of the AttachmentPart class.
	 * @param fileName String
	 * @param name String
	 * @param stream InputStream
	 * @param encoding String
	 */
	public AttachmentPart(String fileName, String name, InputStream stream, String encoding) {
		super();
		// Empty strings and a null stream leave the MimePart defaults. The stream is set last so
		// setStream applies setFilename with the name already set.
		if(encoding.length() > 0) setEncoding(encoding);
		if(fileName.length() > 0) setFileName(fileName);
		if(name.length() > 0) setName(name);
		if(stream != null) setStream(stream);

		// The disposition is always "attachment", whatever the other arguments are.
		super.setContentDisposition("attachment");
	}

	/**
	 * Returns the file name of the stream.
	 * @return The file name of the stream.
	 */
	public String getFileName() {
		// Returns the file path stored by setFileName.
		return super.getFilePath();
	}

	/**
	 * Returns the data stream.
	 * @return The data stream.
	 */
	public InputStream getStream() {
		return inputStream;
	}
	
	/**
	 * Sets the name of the MimePart.
	 * @param name String
	 */
	public void setName(String name) {
		super.setName(name);
		// The name is passed to setFilename only when a stream is already attached.
		if(getStream() != null) setFilename(name);
	}
	
	/**
	 * Sets the filename of the file containing the MIME data.
	 * @param fileName String
	 */
	public void setFileName(String fileName) {
		super.setFilePath(fileName);
	}

	/**
	 * Sets the data stream.
	 * @param stream InputStream
	 */
	public void setStream(InputStream stream) {
		// setFilename runs with the current name before the stream is stored.
		if(stream != null) setFilename(name);
		super.setInputStream(stream);
	}
	
	/**
	 * Duplicates the object.
	 * @return The Object associated with the object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}	
}
