package teltetix;

/**
 * Empty defaults for the NetcodeEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultNetcodeEventListener implements NetcodeEventListener {

  public void error(NetcodeErrorEvent e) { }
  public void progress(NetcodeProgressEvent e) { }

}
