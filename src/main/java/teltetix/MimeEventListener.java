package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Mime component; each gets its data as public fields of the event object.
 */
public interface MimeEventListener extends EventListener {
  public void error(MimeErrorEvent e);
  public void header(MimeHeaderEvent e);
  public void progress(MimeProgressEvent e);
}
