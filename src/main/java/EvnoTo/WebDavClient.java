package EvnoTo;

 public class WebDavClient extends DavClient {

    /**
     * @param listener The listener for events.
     */
  public WebDavClient(Object listener, Object lock) {
         super(listener, lock);
    }

}
