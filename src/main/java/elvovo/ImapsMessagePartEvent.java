package elvovo;

import java.util.EventObject;

/**
 * Data for messagePart. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class ImapsMessagePartEvent extends EventObject {
  public String partId = null;
  public int size = 0;
  public String contentType = null;
  public String filename = null;
  public String contentEncoding = null;
  public String parameters = null;
  public String multipartMode = null;

  public ImapsMessagePartEvent(Object source) {
    super(source);
  }

}
