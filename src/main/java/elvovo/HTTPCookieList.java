/*
 * Cookie list whose wrap and unwrap convert between HTTPCookie wrappers and core Cookie records
 * for the ListBase container; each accepts an object already in the target form unchanged. Bulk
 * inserts and clone copy each element through HTTPCookie.clone, so the result does not hold the
 * caller's wrapper objects.
 */
package elvovo;

import EvnoTo.Cookie;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HTTPCookieList extends ListBase implements Cloneable {
  public HTTPCookieList(List containerList, boolean readOnly) {
    super(containerList, readOnly);
  }

  // Wraps a core cookie record in its public HTTPCookie form.
  public Object wrap(Object elem) {
    if (elem instanceof HTTPCookie) {
      return elem;
    }
    return new HTTPCookie((Cookie)elem);
  }

  // Returns the core cookie record behind a public HTTPCookie.
  public Object unwrap(Object btelem) {
    if (btelem instanceof Cookie) {
      return btelem;
    }
    return ((HTTPCookie)btelem).cookieData;
  }

  public HTTPCookie item(int i) {
    return (HTTPCookie)get(i);
  }

  /**
   * Appends by inserting at the current size.
   */
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * Throws before changing anything when the list is read-only. Clones are inserted in iteration
   * order starting at index, so adding [a, b] at 2 puts a at 2 and b at 3. An element whose clone
   * fails is inserted as is. Returns true only when c was non-empty. A non-HTTPCookie element
   * throws ClassCastException after any earlier ones have already been added.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean elementsWereAdded = false;
    Iterator i = c.iterator();
    if (i.hasNext()) {
      elementsWereAdded = true;
    }
    while (i.hasNext()) {
      Object elem;
      HTTPCookie nextCookie = (HTTPCookie)i.next();
      try {
        elem = nextCookie.clone();
      }
      catch (CloneNotSupportedException cNSE) {
        elem = nextCookie;
      }
      this.add(index++, elem);
    }
    return elementsWereAdded;
  }

  public int size() {
    return super.size();
  }

  /**
   * Builds a new Vector of cloned cookies and carries over the read-only flag, so a read-only list
   * clones to a read-only list.
   */
  public Object clone() throws CloneNotSupportedException
  {
    Vector containerList = new Vector();
    for (int i = 0; i < size(); i++)
    {
      containerList.add(((HTTPCookie)get(i)).clone());
    }
    return new HTTPCookieList(containerList, this.readOnly);
  }
}
