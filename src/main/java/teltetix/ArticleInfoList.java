package teltetix;

import MiteRex.ConvertingList;


import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ArticleInfoList extends ConvertingList implements Cloneable {
  public ArticleInfoList(List vec, boolean _readOnly) {
    super(vec, _readOnly);
  }
  /**
   * decorate wraps a raw MiteRex.ArticleInfo in an ArticleInfo and passes ArticleInfo through; undecorate does the
   * reverse.
   */
  public Object decorate(Object o) {
    if (o instanceof ArticleInfo)
      return o;
    else
      return new ArticleInfo((MiteRex.ArticleInfo) o);
  }
  public Object undecorate(Object o) {
    if (o instanceof MiteRex.ArticleInfo)
      return o;
    else
      return ((ArticleInfo) o).data;
  }
  public ArticleInfo item(int j) {
    return (ArticleInfo) super.get(j);
  }
  public boolean addAll(Collection c) {
    return addAll(this.size(), c);
  }
  /**
   * Throws when the read-only flag is set; each element is cloned and inserted at consecutive
   * positions from j; true whenever c is non-empty.
   */
  public boolean addAll(int j, Collection c) {
    if (this.readOnly)
      throw(new UnsupportedOperationException("Operation prohibited: list is read-only."));
    else {
      boolean changed = false;
      Iterator i = c.iterator();
      if (i.hasNext())
        changed = true;
      while (i.hasNext()) {
        ArticleInfo item = (ArticleInfo) i.next();
        try {
          add(j++,item.clone());
        }
        catch (CloneNotSupportedException ex) {
          add(j++,item);
        }
      }
      return changed;
    }
  }
  public int size() {
    return super.size();
  }
  /**
   * Clones every element and keeps the same read-only flag.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0 ; i < this.size() ; ++i) 
      v.add(((ArticleInfo) this.get(i)).clone());
    return new ArticleInfoList(v, readOnly);
  }
}
