/*
 * Holds XMLAttribute wrappers over raw MiteRex.XmlAttribute data. decorate wraps a raw attribute
 * and undecorate unwraps one. Bulk inserts and clone copy each attribute rather than sharing it.
 */
package teltetix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
  Contains one or more XMLAttribute objects. 
 */
@SuppressWarnings("all")
public final class XMLAttributeList extends  MiteRex.ConvertingList implements Cloneable {
  
  public XMLAttributeList(List attributeData, boolean readOnly) {
  super(attributeData, readOnly);
  }
  
  /**
   * Already wrapped elements pass through; any other type must be an XmlAttribute, or the cast
   * throws ClassCastException.
   */
  public Object decorate(Object el) {
    if (el instanceof XMLAttribute) return el;
    else {
      return new XMLAttribute((MiteRex.XmlAttribute)(el));
    }
  }
  
  public Object undecorate(Object el) {
    if (el instanceof MiteRex.XmlAttribute) return el;
    else {
      return ((XMLAttribute) el).attributeData;
    }
  }
  
  /**
    Returns an XMLAttribute from the list.
   **/
  
  public XMLAttribute item(int index) {
    return (XMLAttribute) get(index);
  }
  
  /**
    Appends a collection to this list.
   **/
  
  public boolean addAll(Collection arg) {
    return addAll(size(), arg);
  }
  
  public boolean addAll(int i, Collection arg) {
    if (readOnly) throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
    
    boolean rv = false;
    
    Iterator iter = arg.iterator();
    // The result is true for any non-empty collection and false for an empty one, whatever the
    // individual adds do.
    if (iter.hasNext()) rv = true;
    while (iter.hasNext()) {
      XMLAttribute item = (XMLAttribute)iter.next();
      try {
        // Each item is cloned so the list does not share it with the source; i advances so order
        // is kept, e.g. inserting [a, b] at 2 puts a at 2 and b at 3.
        add(i++, item.clone());
      } catch (CloneNotSupportedException e) {
      add(i++, item);
      }
    }
    return rv;
  }
  
  /**
    Returns a count of the items in the list.
   **/
  
  
  public int size() {
    return super.size();
  }
  
  /**
   * Clones every element into a new Vector and keeps the inherited read-only flag.
   */
  public Object clone() throws CloneNotSupportedException {
    java.util.Vector list = new java.util.Vector();
    XMLAttribute element = null;
    for (int i = 0; i < size(); i++) {
      element = (XMLAttribute) this.get(i);
      list.add(element.clone());
    }
    return new XMLAttributeList(list, this.readOnly);
  }
}
