/*
 * Wraps an EvnoTo.MessagePartData and exposes its encoding, content type, file name, id, multipart
 * mode, parameters and size through read-only getters. The second constructor keeps the given
 * object itself. clone wraps a clone of it.
 */
package elvovo;

public class MessagePart implements Cloneable {
	public EvnoTo.MessagePartData part;

	public MessagePart() {
		super();

		part = new EvnoTo.MessagePartData();
	}

	public MessagePart(EvnoTo.MessagePartData toCopy) {
		super();

		part = toCopy;
	}

	public String getContentEncoding() {
		return part.contentEncoding;
	}

	public String getContentType() {
		return part.contentType;
	}

	public String getFileName() {
		return part.fileName;
	}

	public String getId() {
		return part.id;
	}

	public String getMultipartMode() {
		return part.multipartMode;
	}

	public String getParameters() {
		return part.parameters;
	}

	public int getSize() {
		return part.size;
	}

	public Object clone() throws CloneNotSupportedException {
		return new MessagePart((EvnoTo.MessagePartData) part.clone());
	}

}
