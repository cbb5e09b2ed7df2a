package EvnoTo;

import java.util.Vector;

/**
 * FTP events raised on a data connection's thread, kept until the client's event thread
 * dispatches them.
 */
public class FtpEventQueue {

  private final FtpClient client;
  private final Vector queue = new Vector();

  public FtpEventQueue(FtpClient client, Object lock) {
    this.client = client;
  }

  private void add(Runnable r) {
    synchronized (queue) {
      queue.addElement(r);
    }
  }

  public boolean isEmpty() {
    synchronized (queue) {
      return queue.isEmpty();
    }
  }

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

  public void queueStartTransfer(final int direction) {
    add(new Runnable() { public void run() { client.notifyStartTransfer(direction); } });
  }

  public void queueTransfer(final int direction, final long bytes, final byte[] data) {
    add(new Runnable() { public void run() { client.notifyTransfer(direction, bytes, data); } });
  }

  public void queueEndTransfer(final int direction) {
    add(new Runnable() { public void run() { client.notifyEndTransfer(direction); } });
  }

  public void queueDirList(final String line, final String name, final boolean isDir, final long size, final String date) {
    add(new Runnable() { public void run() { client.addDirEntry(line, name, isDir, size, date); } });
  }
}
