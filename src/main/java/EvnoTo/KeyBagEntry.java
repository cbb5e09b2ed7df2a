/*
 * Holds a name, an alias and a certificate attribute list, which starts null.
 */
package EvnoTo;

public class KeyBagEntry {
	public String name = "";
	public String alias = "";
	public AttributeList certificate = null;
}
