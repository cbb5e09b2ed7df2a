package MiteRex;

import java.util.Vector;

/**
 * SEQUENCE (tag 48) of Extension entries, written in list order.
 */
public class Extensions extends AsnTagged {
	public Vector extensions;

	public Extensions() {
		this.extensions = new Vector();
		this.tag = 48;
	}

	public void addExtension(Extension var1) {
		this.extensions.add(var1);
	}

	public void encode(Asn1Stream var1) throws ControlException {
		Asn1Stream var2 = new Asn1Stream();

		for (int var3 = 0; var3 < this.extensions.size(); ++var3) {
			// The Vector is untyped. Any element that is not an Extension aborts the encode with
			// 222, and nothing reaches the outer stream.
			if (!(this.extensions.get(var3) instanceof Extension)) {
				throw new ControlException(222, "Type validation error in Extensions.");
			}

			((Extension) this.extensions.get(var3)).encode(var2);
		}

		var2.tag = this.tag;
		var1.writeElement(var2.toByteArray(), var2.encodedTag, var2.encodedClass, var2.encodedForm);
	}

	public void decode(Asn1Stream var1) throws ControlException {
		Asn1Stream var2 = var1.readNested();
		this.checkType(var2);
		// decode replaces the list, so earlier entries are dropped. An empty sequence leaves an
		// empty list.
		this.extensions = new Vector();

		while (!var2.atEnd()) {
			Extension var3 = new Extension();
			var3.decode(var2);
			this.extensions.add(var3);
		}

		var2.finish();
	}
}
