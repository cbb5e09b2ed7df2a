package elvovo;



/**
 * Wrapper over one core EvnoTo.AtomEntry of an Atoms feed (Atoms.getEntries, Atoms.get/setUpdateEntry).
 * The entry is kept by reference, so the wrapper and the feed share it.
 */
public class AtomEntry implements Cloneable {

  public EvnoTo.AtomEntry entry = null;

  public AtomEntry() {
    entry = new EvnoTo.AtomEntry();
  }

  public AtomEntry(EvnoTo.AtomEntry entry) {
    this.entry = entry;
  }

  /**
   * Clones the core entry, so the copy does not share state with this one.
   */
  public Object clone() throws CloneNotSupportedException {
    return new AtomEntry((EvnoTo.AtomEntry) entry.clone());
  }
}
