package elvovo;

import java.util.EventObject;

/**
 * Data for uploadProgress. The numbers stay 0 until the firing side sets them.
 */
public class WebuploadsUploadProgressEvent extends EventObject {
  public int percentDone = 0;

  public WebuploadsUploadProgressEvent(Object source) {
    super(source);
  }

}
