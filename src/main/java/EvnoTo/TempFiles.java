package EvnoTo;

import java.io.File;
import java.io.IOException;

/** Makes the temporary files the engines store decoded or received data in (deleted at exit). */
public class TempFiles {

  public File createTempFile() throws TelteTixException {
    return createTempFile("");
  }

  /** A new temporary file in the folder, or in the system's temporary folder when it is empty. */
  public File createTempFile(String folder) throws TelteTixException {
    try {
      File f = File.createTempFile("evnoto", ".tmp", folder == null || folder.length() == 0 ? null : new File(folder));
      f.deleteOnExit();
      return f;
    } catch (IOException e) {
      throw new TelteTixException(e, 306, "Could not create temporary file.");
    }
  }
}
