package teltetix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
  Contains one or more XMLElement objects. 
 */
@SuppressWarnings("all")
public final class XMLElementList extends  MiteRex.ConvertingList implements Cloneable {
  
  public XMLElementList(List elementData, boolean readOnly) {
  super(elementData, readOnly);
  }
  
  /**
   * Raw engine elements are wrapped as XMLElement when read. Values that are already wrapped
   * pass through, and any other type fails with ClassCastException.
   */
  public Object decorate(Object el) {
    if (el instanceof XMLElement) return el;
    else {
      return new XMLElement((MiteRex.XmlNode)(el));
    }
  }
  
  /**
   * Stores the underlying XmlNode, so the backing list holds only engine objects.
   */
  public Object undecorate(Object el) {
    if (el instanceof MiteRex.XmlNode) return el;
    else {
      return ((XMLElement) el).elementData;
    }
  }
  
  /**
    Returns an XMLElement from the list.
   **/
  
  public XMLElement item(int index) {
    return (XMLElement) get(index);
  }
  
  /**
    Appends a collection to this list.
   **/
  
  public boolean addAll(Collection arg) {
    // Appends at the current end of the list.
    return addAll(size(), arg);
  }
  
  /**
   * Inserts clones of the given elements starting at index i. It returns true only when arg is
   * not empty, and a read-only list rejects the call. Every element must be an XMLElement.
   */
  public boolean addAll(int i, Collection arg) {
    if (readOnly) throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
    
    boolean rv = false;
    
    Iterator iter = arg.iterator();
    if (iter.hasNext()) rv = true;
    while (iter.hasNext()) {
      XMLElement item = (XMLElement)iter.next();
      try {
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
   * Clones each element into a new Vector, so the copy keeps the read-only flag but holds its own
   * element objects.
   */
  public Object clone() throws CloneNotSupportedException {
    java.util.Vector list = new java.util.Vector();
    XMLElement element = null;
    for (int i = 0; i < size(); i++) {
      element = (XMLElement) this.get(i);
      list.add(element.clone());
    }
    return new XMLElementList(list, this.readOnly);
  }
}
