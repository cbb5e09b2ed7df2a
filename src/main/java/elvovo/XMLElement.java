/*
 * Public wrapper over an ElementData record, exposing its name, namespace URI, prefix and text for
 * reading. clone wraps the record's own clone in a new wrapper.
 */
package elvovo;

import EvnoTo.ElementData;

public class XMLElement implements Cloneable {
	public ElementData data = null;

	public XMLElement() {
		data = new ElementData();
	}

	public XMLElement(ElementData data) {
		this.data = data;
	}

	public String getName() {
		return data.getName();
	}

	public String getNamespace() {
		return data.getNamespaceUri();
	}

	public String getPrefix() {
		return data.prefix;
	}

	public String getXText() {
		return data.getText();
	}


	public Object clone() throws CloneNotSupportedException {
		return new XMLElement((ElementData) data.clone());
	}

}
