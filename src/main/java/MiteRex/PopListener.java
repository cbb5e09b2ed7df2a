package MiteRex;

/**
 * Callbacks for connection status, connect and disconnect, transfer progress, and errors.
 */
public abstract interface PopListener
{
  public abstract void fireConnectionStatus(String paramString1, int paramInt, String paramString2);

  public abstract void fireConnected(int paramInt, String paramString);

  public abstract void fireDisconnected(int paramInt, String paramString);

  public abstract void fireProgress(int paramInt);

  public abstract void fireError(int paramInt, String paramString);
}
