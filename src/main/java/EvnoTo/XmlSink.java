/*
 * Declares a receiver for pieces of XML, one method per kind: element starts with namespace,
 * prefix and an empty flag, attributes, text, comments, CDATA, entities, instructions and raw
 * bytes.
 */
package EvnoTo;

public interface XmlSink {
	 public void writeBytes(byte[] buf);
	 public void writeText(String value);
	 public void addElement(String namespace, String prefix, String name, boolean isEmpty);
	 public void writeComment(String value);
	 public void writeIndented(int count, String str);
	 public void addValues(String key, String[] values);
	 public void writeEntity(String value);
	 public void writeInstruction(String s);
	 public void writeCdata(String value);
	 public void setAttribute(String name, String value);
	 public void addReference(String value, String value2, String value3, boolean isAttribute);
	 public void setProperty(String value, String value2);
}
