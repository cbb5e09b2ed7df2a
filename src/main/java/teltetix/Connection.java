package teltetix;

import MiteRex.ConnectionBase;

/**
 * One connection accepted by Ipdaemon: a wrapper over the engine's ConnectionBase for that client.
 */
public class Connection implements Cloneable {

  public ConnectionBase impl = null;

  public Connection(ConnectionBase impl) {
    this.impl = impl;
  }

  /**
   * A live connection cannot be duplicated, so the copy wraps the same ConnectionBase.
   */
  public Object clone() throws CloneNotSupportedException {
    return new Connection(impl);
  }
}
