package teltetix;

import MiteRex.EntryData;

/**
 * One entry of an Atom feed, wrapping the engine's entry without copying it.
 */
public class AtomEntry implements Cloneable {
  public EntryData delegate = null;

  public AtomEntry(EntryData delegate) {
    this.delegate = delegate;
  }

  public Object clone() throws CloneNotSupportedException {
    return new AtomEntry((EntryData) delegate.clone());
  }
}
