/*
 * Accepts only file names ending in ".queued", matched case-sensitively.
 */
package MiteRex;

import java.io.File;
import java.io.FilenameFilter;

public class QueuedFileFilter implements FilenameFilter {
  public boolean accept(File dir, String name) {
    return (name.endsWith(".queued"));
  }
}
