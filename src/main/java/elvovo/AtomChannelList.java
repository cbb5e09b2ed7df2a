package elvovo;

import EvnoTo.AtomFeed;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of AtomFeed items that wrap and unwrap convert to and from AtomChannel.
 */
public final class AtomChannelList extends ListBase implements Cloneable {

  public AtomChannelList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * AtomChannel values pass through unchanged. Anything else must be an AtomFeed, or a
   * ClassCastException follows.
   */
  public Object wrap(Object o) {
    return (o instanceof AtomChannel) ? o : (Object) new AtomChannel((AtomFeed) o);
  }

  public Object unwrap(Object o) {
    return (o instanceof AtomFeed) ? o : (Object) ((AtomChannel) o).channel;
  }

  public AtomChannel item(int index) {
    return (AtomChannel) get(index);
  }

  public boolean addAll(Collection c) {
    return addAll(this.size(), c);
  }

  /**
   * Returns true whenever c had at least one element. Each element must be an AtomChannel.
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
      AtomChannel ch = (AtomChannel) i.next();
      try {
        // Clones are inserted at index, index+1, and so on, keeping the order of c.
        AtomChannel copy = (AtomChannel) ch.clone();
        add(index++, copy);
      }
      catch (CloneNotSupportedException ex) {
        add(index++, ch);
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }
  // implement the clone() method to create a deep clone
  public Object clone() throws CloneNotSupportedException {
    // Every element is cloned, so the copy shares no overviews with this list. readOnly carries
    // over.
    Vector v = new Vector();
    for (int i = 0; i< this.size(); i++) {
      v.add( (AtomChannel) ((AtomChannel) this.get(i)).clone() );
    }
    return new AtomChannelList(v, readOnly);
  }

  
}
