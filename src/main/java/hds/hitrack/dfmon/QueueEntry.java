/*
 * Links one DataStoreEntry into a singly linked queue and packs its state into flags: the low 14
 * bits hold the entry's type code, read by getId, and bit 14 is a mark set by setMarked and
 * cleared by release. The constructor and reset both register this node as the entry's owner, and
 * type 5 entries also keep the DiskBuffer's getLength2 value as an Integer payload.
 */
package hds.hitrack.dfmon;

final class QueueEntry {
  private int flags;
  private Object payload;
  private DataStoreEntry owner;
  private QueueEntry next;

    QueueEntry(DataStoreEntry entry) {
    owner = entry;
    flags = owner.getTypeCode();
    owner.setOwner(this);
    payload = null;
    if (flags == 5) {
      payload = new Integer(((DiskBuffer) entry).getLength2());
    }
  }

    void clear() {
    payload = null;
    owner = null;
    next = null;
  }

    int getId() {
    return flags & 16383;
  }

    Object getPayload() {
    return payload;
  }

    DataStoreEntry getOwner() {
    return owner;
  }

    QueueEntry getNext() {
    return next;
  }

    int getPayloadInt() {
    if (payload == null) {
      return -1;
    }
    // -1 means no payload and -2 a payload whose class name does not end in Integer.
    if (!payload.getClass().getName().endsWith("Integer")) {
      return -2;
    }
    return ((Integer) payload).intValue();
  }

    boolean isMarked() {
    return (flags & 16384) != 0;
  }

    void setMarked() {
    flags |= 16384;
  }

    void setOwner(DataStoreEntry entry) {
    owner = entry;
  }

    void reset(DataStoreEntry entry) {
    owner = entry;
    flags = owner.getTypeCode();
    owner.setOwner(this);
    payload = null;
    if (flags == 5) {
      payload = new Integer(((DiskBuffer) entry).getLength2());
    }
  }

    void setNext(QueueEntry nextEntry) {
    next = nextEntry;
  }

    void release() {
    // -16385 is ~16384, so only the mark bit is cleared; owner must be non-null here, so release
    // cannot follow clear().
    flags &= -16385;
    owner.clearDeleted();
  }
}
