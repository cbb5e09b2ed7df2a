package teltetix;

/**
 * Empty defaults for the MimeEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultMimeEventListener implements MimeEventListener {

  public void error(MimeErrorEvent e) { }
  public void header(MimeHeaderEvent e) { }
  public void progress(MimeProgressEvent e) { }

}
