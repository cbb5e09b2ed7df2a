/*
 * Holds Certificate objects on top of a ListBase. wrap turns a StoredCertificate into a
 * Certificate, and unwrap returns a Certificate's core. addAll and clone copy each Certificate
 * through its clone method.
 */
package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This is a list of Certificate objects.
 *
 */
public final class CertificateList extends ListBase implements Cloneable {


  public CertificateList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  public Object wrap(Object item) {
    if (item instanceof Certificate) return item;
    return new Certificate((StoredCertificate) item);
  }

  public Object unwrap(Object item) {
    if (item instanceof StoredCertificate) return item;
    return ((Certificate) item).core;
  }

  public Certificate item(int index) {
    return (Certificate) super.get(index);
  }

  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  public boolean addAll(int index, Collection c) {
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean ret = false;
    Iterator i = c.iterator();

    // The result is true whenever the collection has at least one element, and is set before
    // anything is inserted.
    if (i.hasNext()) ret = true;

    while (i.hasNext()) {
      Certificate cert = (Certificate) i.next();
      try {
        // Each element is cloned before it is inserted. If cloning throws, the original object is
        // added instead.
        add(index, cert.clone());
      }
      catch (CloneNotSupportedException ex) {
        add(index, cert);
      }
      // Advancing index keeps the collection's order: adding [a, b] at index 2 puts a at 2 and b
      // at 3.
      index++;
    }
    return ret;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    Vector vect = new Vector();
    for (int i = 0; i < size(); i++) vect.add(((Certificate) super.get(i)).clone());
    return new CertificateList(vect, readOnly);
  }


}
