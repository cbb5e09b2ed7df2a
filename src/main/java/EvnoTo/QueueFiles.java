package EvnoTo;

import java.io.File;
import java.io.IOException;

/** Makes the file a queued message is written to, in the queue folder. */
public class QueueFiles {

  public static final QueueFiles instance = new QueueFiles();

  public File create(String queueDir) throws TelteTixException {
    try {
      return File.createTempFile("msg", ".tmp", new File(queueDir));
    } catch (IOException e) {
      throw new TelteTixException(303, "Could not create a file in \"" + queueDir + "\": " + e.getMessage());
    }
  }
}
