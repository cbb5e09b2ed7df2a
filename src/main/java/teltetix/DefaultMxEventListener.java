package teltetix;

/**
 * Empty defaults for the MxEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultMxEventListener implements MxEventListener {

  public void error(MxErrorEvent e) { }
  public void response(MxResponseEvent e) { }

}
