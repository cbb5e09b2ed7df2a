package teltetix;

/**
 * Empty defaults for the NetclockEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultNetclockEventListener implements NetclockEventListener {

  public void error(NetclockErrorEvent e) { }

}
