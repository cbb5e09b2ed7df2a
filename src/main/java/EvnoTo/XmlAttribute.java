/*
 * Holds one XML attribute as name, namespace URI, prefix and value, with name matching, equality
 * and hashing for lookups in attribute lists.
 */
package EvnoTo;

public class XmlAttribute extends RecordBase {

	public String name;
	  public String namespaceUri;
	  public String prefix;
	  public String value;

	  public XmlAttribute(String name, String namespaceUri, String prefix, String value) {
	    super();
	    this.name = name;
	    this.namespaceUri = namespaceUri;
	    this.prefix = prefix;
	    this.value = value;
	  }

	  public XmlAttribute() {
	    super();
	    this.name = "";
	    this.namespaceUri = "";
	    this.prefix = "";
	    this.value = "";
	  }

	  public boolean matchesName(String matchName) {
	    // A name with a colon after its first character is matched against prefix:name, as with
	    // "xml:lang"; otherwise only the local name is compared, so "lang" matches any prefix.
	    if (matchName.indexOf(":") > 0) {
	      return matchName.equals(this.prefix + ":" + this.name);
	    }
	    return (matchName.equals(this.name));
	  }

	  // attributes are equal when namespace and name match; the value is ignored
	  
	  public boolean equals( Object o ) {

	    if (o instanceof String) {
	      return this.matchesName((String) o);
	    } else if (o instanceof XmlAttribute) {
	      XmlAttribute a = (XmlAttribute) o;
	      return (this.namespaceUri.equals(a.namespaceUri) && this.name.equals(a.name));
	    }
	    return super.equals(o);
	  }

	  /**
	   * Built from the same namespace and name that equals compares between attributes, so equal
	   * attributes hash alike.
	   */
	  public int hashCode() {
	    return (this.namespaceUri == null ? 0 : this.namespaceUri.hashCode()) * 31
	        + (this.name == null ? 0 : this.name.hashCode());
	  }

	  public String toString() {
	      StringBuffer result = new StringBuffer();
	      if (this.prefix.length() > 0) {
	        result.append(this.prefix + ":");
	      }
	      char qt = '\"';
	      // The value is not escaped; a value containing a double quote is enclosed in single
	      // quotes instead.
	      if (value.indexOf("\"") >= 0) {
	        qt = '\'';
	      }
	      result.append(this.name + "=" + qt + this.value + qt);
	      return result.toString();
	    }

	  public Object clone() throws CloneNotSupportedException {
	    return super.clone();
	  }

}
