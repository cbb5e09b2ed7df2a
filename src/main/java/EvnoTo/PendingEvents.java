package EvnoTo;

import java.util.Vector;

/**
 * Events raised on another thread than the engine's master thread, kept until the master thread
 * dispatches them (the engine fires them then, on its own thread).
 */
public class PendingEvents {

  private final SSLFirewallControl owner;
  private final Vector queue = new Vector();

  public PendingEvents(SSLFirewallControl owner) {
    this.owner = owner;
  }

  private void add(Runnable r) {
    synchronized (queue) {
      queue.addElement(r);
    }
  }

  public boolean isDone() {
    synchronized (queue) {
      return queue.isEmpty();
    }
  }

  /** Fires the queued events in order. */
  public void dispatch() {
    while (true) {
      Runnable r;
      synchronized (queue) {
        if (queue.isEmpty()) return;
        r = (Runnable) queue.remove(0);
      }
      r.run();
    }
  }

  public void queueSSLStatus(final String message) {
    add(new Runnable() { public void run() { owner.fireSSLStatus(message); } });
  }

  public void queueServerAuthentication(final byte[] cert, final String subject, final String issuer, final String status, final boolean[] accept) {
    add(new Runnable() { public void run() { owner.fireSSLServerAuthentication(cert, subject, issuer, status, accept); } });
  }

  public void queueHandshakeDone(final ControlException e) {
    add(new Runnable() { public void run() { owner.onSSLHandshakeDone(e); } });
  }

  public void queueNegotiationDone(final ControlException e, final Object oldSocket, final Object newSocket) {
    add(new Runnable() { public void run() { owner.onSSLNegotiationDone(e, oldSocket, newSocket); } });
  }

  public void queueConnectionStatus(final String message, final ControlException e) {
    add(new Runnable() { public void run() { owner.fireConnectionStatus(message, e); } });
  }

  public void queueConnected(final ControlException e) {
    add(new Runnable() { public void run() { owner.fireConnected(e); } });
  }

  public void queueDisconnected(final ControlException e) {
    add(new Runnable() { public void run() { owner.fireDisconnected(e); } });
  }
}
