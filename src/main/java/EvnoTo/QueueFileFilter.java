package EvnoTo;

import java.io.File;
import java.io.FilenameFilter;

/** The messages waiting in a queue folder: the files named *.queued. */
public class QueueFileFilter implements FilenameFilter {

  public boolean accept(File dir, String name) {
    return name.endsWith(".queued");
  }
}
