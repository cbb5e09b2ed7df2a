package teltetix;

import MiteRex.ConvertingList;
import MiteRex.DnsRecordData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents the engine's raw record list as DNSRecord objects. Elements are converted on the way in
 * and on the way out.
 */
public final class DNSRecordList extends ConvertingList implements Cloneable {

  public DNSRecordList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Wraps raw DnsRecordData in a DNSRecord. An element that is already a DNSRecord is returned
   * unchanged.
   */
  public Object decorate(Object object) {
    if (object instanceof DNSRecord)
      return object;
    else
      return new DNSRecord((DnsRecordData) object);
  }

  /**
   * Unwraps a DNSRecord to the DnsRecordData that the backing list stores.
   */
  public Object undecorate(Object object) {
    if (object instanceof DnsRecordData)
      return object;
    else
      return ((DNSRecord) object).data;
  }

  /**
  * Gets the object located at <i>index</i>.
  */
  public DNSRecord item(int index) {
    return (DNSRecord) get(index);
  }

  /**
  * Adds the contents of collection to the end of the list.
  */
  public boolean addAll(Collection c) {

    return addAll(size(), c);

  }

  /**
  * Adds the contents of collection to the list at position <i>index</i>.
  */
  public boolean addAll(int index, Collection c) {

    // Read-only lists, such as the one Dns.getRecords returns, reject bulk inserts.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    // Returns true if the collection had any element and false if it was empty.
    boolean mutated = false;
    Iterator itr = c.iterator();
    if (itr.hasNext())
      mutated = true;

    while (itr.hasNext()) {
      DNSRecord item = (DNSRecord) itr.next();
      try {
        add(index++, item.clone());
      } catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }

    return mutated;

  }

  /**
  * Gets the number of elements in the collection.
  */
  public int size() {
    return super.size();
  }

  /**
   * Builds a new Vector of element clones and keeps the read-only flag.
   */
  public Object clone() throws CloneNotSupportedException {
    List v = new Vector();
    for (int i = 0; i < size(); ++i) {
      v.add(((DNSRecord) get(i)).clone());
    }
    return new DNSRecordList(v, readOnly);
  }

}
