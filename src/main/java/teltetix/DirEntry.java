package teltetix;

import MiteRex.DirEntryData;

/**
 * An entry of a directory listing.
 */
public class DirEntry implements Cloneable {

/* <IsTypeHidden name="clone" /> */
/* <IsTypeHidden name="data" /> */

  public DirEntryData data = null;

/* <DefaultMember/> */
  public DirEntry() {
    data = new DirEntryData();
  }

/* <Hidden/> */
  public DirEntry(DirEntryData data) {
    // Keeps the given data object without copying it, so the getters read straight from that
    // object.
    this.data = data;
  }

  /**
  * The text of this entry.
  */
  public String getEntry() {
    return data.entry;
  }

  /**
  * Name of the entry.
  */
  public String getFileName() {
    return data.fileName;
  }

  /**
  * Size (in bytes) of the entry.
  */
  public long getFileSize() {
    return data.fileSize;
  }

  /**
  * Date and time of the last modification of this entry.
  */
  public String getFileTime() {
    return data.fileTime;
  }

  /**
  * Is this entry a directory?
  */
  public boolean getIsDir() {
    return data.isDir;
  }

  /**
   * The copy wraps a clone of the data, not the same data object.
   */
  public Object clone() throws CloneNotSupportedException {
    return new DirEntry((DirEntryData)data.clone());
  }

}
