package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Mx component; each gets its data as public fields of the event object.
 */
public interface MxEventListener extends EventListener {
  public void error(MxErrorEvent e);
  public void response(MxResponseEvent e);
}
