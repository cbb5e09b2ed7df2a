/*
 * Turns a header-style parameter string into a Cookie and compares cookies by name, domain and
 * path. parse takes the first MimeParameter as the name and value and looks up expires, domain and
 * path by name in the same list.
 */
package MiteRex;

import java.util.Vector;

public class Cookie implements Cloneable {

	public String name;
	public String value;
	public String expires;
	public String domain;
	public String path;
	public boolean secure;

	public static Cookie parse(String string) {
		Vector vector = MimeParameter.parse(string);
		if (vector.size() > 0) {
			MimeParameter parameter = (MimeParameter)vector.elementAt(0);
			String name = parameter.name;
			String value = parameter.value;
			String expires = MimeParameter.findValue(vector, "expires");
			String domain = MimeParameter.findValue(vector, "domain");
			String path = MimeParameter.findValue(vector, "path");
			// secure carries no value, so only its presence in the list counts.
			boolean secure = MimeParameter.containsName(vector, "secure");
			return new Cookie(name, value, expires, domain, path, secure);
		}
		return null;
	}

	public Cookie() {
		this("", "", "", "", "", false);
	}

	public Cookie(String name, String value) {
		this(name, value, "", "", "", false);
	}

	public Cookie(String name, String value, String expires, String domain, String path, boolean secure) {
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
	}

	/**
	 * Value, expires and secure are ignored, so cookies differing only in value are equal; a
	 * String argument is compared with the name alone.
	 */
	public boolean equals(Object object) {
		if (object instanceof String)
			return name.equals(object);
		if (object instanceof Cookie) {
			Cookie cookie = (Cookie)object;
			return name.equals(cookie.name) && domain.equals(cookie.domain) && path.equals(cookie.path);
		}
		return super.equals(object);
	}

	/**
	 * Chains the three fields equals compares with factor 31, counting a null field as 0.
	 */
	public int hashCode() {
		return ((name == null ? 0 : name.hashCode()) * 31 + (domain == null ? 0 : domain.hashCode())) * 31
				+ (path == null ? 0 : path.hashCode());
	}

	public String toString() {
		return name + "=" + value;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
