package MiteRex;

import java.util.Vector;

/**
 * The entries (FeedEntry) of an Atom feed. Entries added or removed through add, remove and clear
 * are added to or removed from the feed element too; addEntry only lists an entry that the feed
 * element already holds (a parsed one).
 */
public class EntryList extends Vector implements Cloneable {
  public XmlNode feed;

  public EntryList(XmlNode feed) {
    this.feed = feed;
  }

  public void addEntry(FeedEntry entry) {
    super.add(entry);
  }

  public boolean add(Object entry) {
    if (feed != null) feed.appendChild(((FeedEntry) entry).root);
    return super.add(entry);
  }

  public boolean remove(Object entry) {
    if (feed != null) unlink(((FeedEntry) entry).root);
    return super.remove(entry);
  }

  public Object remove(int index) {
    if (feed != null) unlink(((FeedEntry) get(index)).root);
    return super.remove(index);
  }

  public void clear() {
    for (int i = 0; i < size(); i++) {
      if (feed != null) unlink(((FeedEntry) get(i)).root);
    }
    super.clear();
  }

  private void unlink(XmlNode node) {
    if (feed.firstChild == node) {
      feed.firstChild = node.nextSibling;
    } else {
      XmlNode n = feed.firstChild;
      while (n != null && n.nextSibling != node) n = n.nextSibling;
      if (n == null) return;
      n.nextSibling = node.nextSibling;
    }
    feed.childCount--;
    node.parent = null;
    node.nextSibling = null;
  }
}
