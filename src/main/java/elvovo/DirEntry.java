package elvovo;

import EvnoTo.ConnectionInfo;

/**

  Describes a file or directory entry of a directory listing.

*/
public class DirEntry implements Cloneable {

  public ConnectionInfo entry = null;

  /**
   Creates a new DirEntry object.
   */

  public DirEntry() {
    entry = new ConnectionInfo();
  }

  /**
   * Keeps the given ConnectionInfo itself, not a copy, so it is shared with the caller. A null
   * entry makes every getter throw NullPointerException.
   */
  public DirEntry(ConnectionInfo entry) {
    this.entry = entry;
  }

  /**
   The entry name.

  */

  public String getEntry() {
    return entry.name;
  }

  /**
   The file name.

  */

  public String getFileName() {
    return entry.value;
  }

  /**
   The size of the file.

  */

  public long getFileSize() {
    return entry.timestamp;
  }

  /**
   The time of the file.

  */

  public String getFileTime() {
    return entry.description;
  }

  /**
   Whether the entry is a directory or a file.

  */

  public boolean getIsDir() {
    return entry.enabled;
  }

  /**
   * Returns a new DirEntry around entry.clone(), not around the same entry.
   */
  public Object clone() throws CloneNotSupportedException { 

    return new DirEntry((ConnectionInfo)entry.clone()); 
  }
}
