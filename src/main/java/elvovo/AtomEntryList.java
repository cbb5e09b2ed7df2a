package elvovo;


import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of EvnoTo.AtomEntry items that wrap and unwrap convert to and from AtomEntry.
 */
public final class AtomEntryList extends ListBase implements Cloneable {

  public AtomEntryList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * AtomEntry values pass through unchanged. Anything else must be a EvnoTo.AtomEntry, or a
   * ClassCastException follows.
   */
  public Object wrap(Object o) {
    return (o instanceof AtomEntry) ? o : (Object) new AtomEntry((EvnoTo.AtomEntry) o);
  }

  public Object unwrap(Object o) {
    return (o instanceof EvnoTo.AtomEntry) ? o : (Object) ((AtomEntry) o).entry;
  }

  public AtomEntry item(int index) {
    return (AtomEntry) get(index);
  }

  public boolean addAll(Collection c) {
    return addAll(this.size(), c);
  }

  /**
   * Returns true whenever c had at least one element. Each element must be an AtomEntry.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean result = false;
    Iterator i = c.iterator();
    if (i.hasNext()) {
      result = true;
    }
    while (i.hasNext()) {
      AtomEntry entry = (AtomEntry) i.next();
      try {
        // Clones are inserted at index, index+1, and so on, keeping the order of c.
        AtomEntry copy = (AtomEntry) entry.clone();
        add(index++, copy);
      }
      catch (CloneNotSupportedException ex) {
        add(index++, entry);
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }
  // implement the clone() method to create a deep clone
  public Object clone() throws CloneNotSupportedException {
    // Every element is cloned, so the copy shares no entries with this list. readOnly carries
    // over.
    Vector v = new Vector();
    for (int i = 0; i< this.size(); i++) {
      v.add( (AtomEntry) ((AtomEntry) this.get(i)).clone() );
    }
    return new AtomEntryList(v, readOnly);
  }

  
}
