/*
 * Keeps a list of extension entries and writes them one after another inside an element tagged 48,
 * or reads entries from such an element until its contents run out.
 */
package MiteRex;

import java.util.Vector;

public class Extensions extends AsnTagged {
	public Vector extensions;

	public Extensions() {
		this.extensions = new Vector();
		this.tag = 48;
	}

	public void addExtension(Extension extension) {
		this.extensions.add(extension);
	}

	public void encode(Asn1Stream stream) throws ControlException {
		Asn1Stream inner = new Asn1Stream();

		for (int i = 0; i < this.extensions.size(); ++i) {
			// The raw Vector accepts any object; a non-Extension stops encoding with error 222
			// before anything reaches the outer stream.
			if (!(this.extensions.get(i) instanceof Extension)) {
				throw new ControlException(222, "Type validation error in Extensions.");
			}

			((Extension) this.extensions.get(i)).encode(inner);
		}

		inner.tag = this.tag;
		stream.writeElement(inner.toByteArray(), inner.encodedTag, inner.encodedClass, inner.encodedForm);
	}

	public void decode(Asn1Stream stream) throws ControlException {
		Asn1Stream inner = stream.readNested();
		this.checkType(inner);
		// Decoding replaces the list rather than appending to it, and an empty element yields an
		// empty list.
		this.extensions = new Vector();

		while (!inner.atEnd()) {
			Extension extension = new Extension();
			extension.decode(inner);
			this.extensions.add(extension);
		}

		inner.finish();
	}
}
