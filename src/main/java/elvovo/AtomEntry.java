package elvovo;

import EvnoTo.FeedEntry;

/**
 * Wrapper over one core FeedEntry of an Atoms feed (Atoms.getEntries, Atoms.get/setUpdateEntry).
 * The entry is kept by reference, so the wrapper and the feed share it.
 */
public class AtomEntry implements Cloneable {

  public FeedEntry entry = null;

  public AtomEntry() {
    entry = new FeedEntry();
  }

  public AtomEntry(FeedEntry entry) {
    this.entry = entry;
  }

  /**
   * Clones the core entry, so the copy does not share state with this one.
   */
  public Object clone() throws CloneNotSupportedException {
    return new AtomEntry((FeedEntry) entry.clone());
  }
}
