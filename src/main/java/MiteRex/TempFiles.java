package MiteRex;

import java.io.File;
import java.io.IOException;

/**
 * Makes the temporary files the MIME, upload and mail-queue code writes (ParserBase.tempFiles).
 */
public class TempFiles {
  /** A new empty file "mime*.tmp" in the folder, or in the system's temporary folder when it is "". */
  public File createTempFile(String folder) throws ControlException {
    try {
      return File.createTempFile("mime", ".tmp", (folder == null || folder.length() == 0) ? null : new File(folder));
    } catch (IOException ex) {
      throw new ControlException(306, "Could not create temporary file: " + ex.getMessage());
    }
  }

  public File createTempFile() throws ControlException {
    return createTempFile("");
  }
}
