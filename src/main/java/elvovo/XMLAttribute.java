/*
 * Public wrapper over an XmlAttribute record, exposing its name, namespace URI, prefix and value
 * for reading. clone wraps the record's own clone in a new wrapper.
 */
package elvovo;

import EvnoTo.XmlAttribute;

public class XMLAttribute implements Cloneable {
	public XmlAttribute data = null;

	public XMLAttribute() {
		data = new XmlAttribute();
	}

	public XMLAttribute(XmlAttribute data) {
		this.data = data;
	}

	public String getName() {
		return data.name;
	}

	public String getNamespace() {
		return data.namespaceUri;
	}

	public String getPrefix() {
		return data.prefix;
	}

	public String getValue() {
		return data.value;
	}


	public Object clone() throws CloneNotSupportedException {
		return new XMLAttribute((XmlAttribute) data.clone());
	}

}
