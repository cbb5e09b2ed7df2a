package teltetix;

import MiteRex.FeedEntry;

/**
 * One entry of an Atom feed, wrapping the engine's entry without copying it.
 */
public class AtomEntry implements Cloneable {
  public FeedEntry delegate = null;

  public AtomEntry(FeedEntry delegate) {
    this.delegate = delegate;
  }

  public Object clone() throws CloneNotSupportedException {
    return new AtomEntry((FeedEntry) delegate.clone());
  }
}
