package teltetix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
  Contains one or more XMLNamespace objects. 
 */
@SuppressWarnings("all")
public final class XMLNamespaceList extends  MiteRex.ConvertingList implements Cloneable {
  
  public XMLNamespaceList(List data, boolean readOnly) {
  super(data, readOnly);
  }
  
  /**
   * Raw engine namespaces are wrapped as XMLNamespace when read. Values that are already wrapped
   * pass through, and any other type fails with ClassCastException.
   */
  public Object decorate(Object el) {
    if (el instanceof XMLNamespace) return el;
    else {
      return new XMLNamespace((MiteRex.Namespace)(el));
    }
  }
  
  /**
   * Stores the underlying Namespace, so the backing list holds only engine objects.
   */
  public Object undecorate(Object el) {
    if (el instanceof MiteRex.Namespace) return el;
    else {
      return ((XMLNamespace) el).data;
    }
  }
  
  /**
    Returns an XMLNamespace from the list.
   **/
  
  public XMLNamespace item(int index) {
    return (XMLNamespace) get(index);
  }
  
  /**
    Appends a collection to this list.
   **/
  
  public boolean addAll(Collection arg) {
    // Appends at the current end of the list.
    return addAll(size(), arg);
  }
  
  /**
   * Inserts clones of the given namespaces starting at index i. It returns true only when arg is
   * not empty, and a read-only list rejects the call. Every element must be an XMLNamespace.
   */
  public boolean addAll(int i, Collection arg) {
    if (readOnly) throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
    
    boolean rv = false;
    
    Iterator iter = arg.iterator();
    if (iter.hasNext()) rv = true;
    while (iter.hasNext()) {
      XMLNamespace item = (XMLNamespace)iter.next();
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
   * namespace objects.
   */
  public Object clone() throws CloneNotSupportedException {
    java.util.Vector list = new java.util.Vector();
    XMLNamespace element = null;
    for (int i = 0; i < size(); i++) {
      element = (XMLNamespace) this.get(i);
      list.add(element.clone());
    }
    return new XMLNamespaceList(list, this.readOnly);
  }
}
