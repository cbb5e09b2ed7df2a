/*
 * List of ArticleInfo items on top of ListBase. wrap and unwrap convert between ArticleOverview
 * and ArticleInfo, and a value already in the target form passes through unchanged. Bulk adds and
 * clone add clones of the items, not the items themselves.
 */
package elvovo;

import EvnoTo.ArticleOverview;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ArticleInfoList extends ListBase implements Cloneable {

  public ArticleInfoList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  public Object wrap(Object o) {
    return (o instanceof ArticleInfo) ? o : (Object) new ArticleInfo((ArticleOverview) o);
  }

  public Object unwrap(Object o) {
    return (o instanceof ArticleOverview) ? o : (Object) ((ArticleInfo) o).info;
  }

  public ArticleInfo item(int index) {
    return (ArticleInfo) get(index);
  }

  public boolean addAll(Collection c) {
    return addAll(this.size(), c);
  }

  /**
   * Returns true whenever c has at least one element, and a read-only list throws before c is
   * read. Each element must be an ArticleInfo, and index rises once per item, so two items
   * inserted at 3 land at 3 and 4 in their original order.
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
      ArticleInfo item = (ArticleInfo) i.next();
      try {
        add(index++, (ArticleInfo) (item.clone()));
      }
      catch (CloneNotSupportedException ex) {
        add(index++, item);
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }
  // implement the clone() method to create a deep clone
  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i< this.size(); i++) {
      v.add( (ArticleInfo) ((ArticleInfo) this.get(i)).clone() );
    }
    return new ArticleInfoList(v, readOnly);
  }

  
}
