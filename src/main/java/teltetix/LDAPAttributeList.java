/*
 * List of LDAP attributes where decorate wraps a raw LdapAttribute as an LDAPAttribute and
 * undecorate unwraps it, passing through objects already of the target type. addAll clones each
 * item before adding it.
 */
package teltetix;

import MiteRex.ConvertingList;
import MiteRex.LdapAttribute;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class LDAPAttributeList extends ConvertingList implements Cloneable {
  public LDAPAttributeList(List coll, boolean readonly) {
    super(coll,readonly);
  }

  public Object decorate(Object src) {
    if (src instanceof LDAPAttribute) {
	  return src;
    }
    else {
      return new LDAPAttribute((LdapAttribute)src);
    }
  }

  public Object undecorate(Object decor) {
    if (decor instanceof LdapAttribute) {
	  return decor;
    }
    else {
      return ((LDAPAttribute)decor).data;
    }
  }

  public LDAPAttribute item(int i) {
    return (LDAPAttribute) get(i);
  }

  public boolean addAll(Collection coll) {
    return addAll(size(), coll);
  }

  /**
   * Returns true for any non-empty collection and inserts items at start, start+1 and so on in
   * iteration order. A non-LDAPAttribute item throws ClassCastException part way through, after
   * earlier items were added.
   */
  public boolean addAll(int start, Collection coll) {
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean ret = false;
    int index = 0;
    Iterator e = coll.iterator();
    if(e.hasNext()) {
      ret = true;
    }
    while(e.hasNext()) {
      LDAPAttribute item = (LDAPAttribute)e.next();
      try {
        add(start + index++,item.clone());
      }
      catch (CloneNotSupportedException ex) {
        add(start + index++,item);
      }
    }
    return ret;
  }

  public int size() {
    return super.size();
  }

  /**
   * Each element is cloned into a new Vector, and the copy keeps the read-only flag.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i =0; i < size(); i++) v.add(((LDAPAttribute)get(i)).clone());
    return new LDAPAttributeList(v,readOnly);
  }
}
