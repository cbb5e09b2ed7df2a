package teltetix;

/**
 * Empty defaults for the SnppEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultSnppEventListener implements SnppEventListener {

  public void connectionStatus(SnppConnectionStatusEvent e) { }
  public void error(SnppErrorEvent e) { }
  public void PITrail(SnppPITrailEvent e) { }

}
