package teltetix;

/**
 * Empty defaults for the McastEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultMcastEventListener implements McastEventListener {

  public void dataIn(McastDataInEvent e) { }
  public void error(McastErrorEvent e) { }
  public void readyToSend(McastReadyToSendEvent e) { }

}
