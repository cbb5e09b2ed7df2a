package teltetix;

/**
 * Empty defaults for the WebdavEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultWebdavEventListener implements WebdavEventListener {

  public void connected(WebdavConnectedEvent e) { }
  public void connectionStatus(WebdavConnectionStatusEvent e) { }
  public void dirList(WebdavDirListEvent e) { }
  public void disconnected(WebdavDisconnectedEvent e) { }
  public void endTransfer(WebdavEndTransferEvent e) { }
  public void error(WebdavErrorEvent e) { }
  public void header(WebdavHeaderEvent e) { }
  public void redirect(WebdavRedirectEvent e) { }
  public void resourceProperties(WebdavResourcePropertiesEvent e) { }
  public void setCookie(WebdavSetCookieEvent e) { }
  public void startTransfer(WebdavStartTransferEvent e) { }
  public void status(WebdavStatusEvent e) { }
  public void transfer(WebdavTransferEvent e) { }

}
