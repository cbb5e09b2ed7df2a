package teltetix;

import java.util.EventObject;

/**
 * Data for the UploadProgress event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadUploadProgressEvent extends EventObject {
  public int percentDone = 0;

  public WebuploadUploadProgressEvent(Object source) {
    super(source);
  }

}
