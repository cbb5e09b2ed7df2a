/*
 * Keeps a Vector of AtomEntry objects in step with the entry children of a feed element, mirroring
 * each add and removal on the feed. List index i maps to feed child findEntryStart() + i, which
 * holds while the entries sit together after the first one.
 */
package EvnoTo;

import java.util.Vector;

public class EntryList extends Vector implements Cloneable {
  
  public ElementData feed;
  
  public EntryList(ElementData feed) {
    this.feed = feed;
  }

  /**
   * Index of the first entry child; with no entries it returns 0, so add(0, e) then puts e before
   * any other feed children.
   */
  private int findEntryStart() {
    int elCount = this.feed.childCount;
    int i = 0;
    while (i < elCount && !this.feed.getChildAt(i).getName().equals("entry")) {
      i++;
    }
    // if this.feed has no entries yet, return 0 as a starting index
    if (i == elCount) {
      i = 0;
    }
    return i;
  }
    
  public void add(int index, Object entry) {
    int start = findEntryStart();
    this.feed.insertChild(((AtomEntry) entry).root, start + index);
    super.add(index, entry);
  }
  
  public boolean add(Object entry) {
    this.feed.addChild(((AtomEntry) entry).root);
    return super.add(entry);
  }
  
  // adds to the list without touching the feed element
  public void addWithoutSync(Object entry) {
    super.add(entry);
  }
  
  public void clear() {
    while (this.feed.getChild("entry") != null) {
      this.feed.removeChildNamed("entry");
    }
    super.clear();
  }
  
  public boolean remove(Object entry) {
    this.feed.removeChild(((AtomEntry) entry).root);
    return super.remove(entry);
  }
  
  public Object remove(int index) {
    int start = findEntryStart();
    this.feed.removeChildAt(start + index);
    return super.remove(index);
  }
  
  public Object set(int index, Object entry) {
    Object old = this.remove(index);
    this.add(index, entry);
    return old;
  }
  
}
