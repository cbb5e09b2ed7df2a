package MiteRex;

import java.util.Vector;

/**
 * The events a connection's reader threads hand to the engine's dispatch thread (the caller's thread
 * while an action runs with HF12FireFromMasterThread). The dispatch thread runs them in dispatch(),
 * called from its waits; the handing thread waits until they ran.
 */
public class EventQueue {
   private final ConnectionBase owner;
   private final Vector queue = new Vector();

   public EventQueue(ConnectionBase owner) {
      this.owner = owner;
   }

   public void reset() {
      queue.removeAllElements();
   }

   /** True once the dispatch thread has run every event handed to it. */
   public boolean hasPending() {
      return queue.isEmpty();
   }

   /** Runs the queued events on the calling (dispatch) thread, under the engine's lock. */
   public void dispatch() {
      synchronized (owner.lock) {
         while (!queue.isEmpty()) {
            Runnable event = (Runnable) queue.elementAt(0);
            queue.removeElementAt(0);
            event.run();
         }
         LockUtil.notifyLock(owner.lock);
      }
   }

   private void add(Runnable event) {
      synchronized (owner.lock) {
         queue.addElement(event);
      }
   }

   public void queueLog(final String message) {
      add(new Runnable() {
         public void run() {
            owner.dispatchLog(message);
         }
      });
   }

   public void queueCertificate(final byte[] certEncoded, final String effectiveDate, final String expirationDate,
         final String publicKeyAlgorithm, final boolean[] accept) {
      add(new Runnable() {
         public void run() {
            owner.onCertificateCheck(certEncoded, effectiveDate, expirationDate, publicKeyAlgorithm, accept);
         }
      });
   }

   public void queueHandshake(final ControlException ex) {
      add(new Runnable() {
         public void run() {
            owner.onHandshakeResult(ex);
         }
      });
   }

   public void queueError(final ControlException ex, final Object socketObject, final Object socketDetail) {
      add(new Runnable() {
         public void run() {
            owner.onError(ex, socketObject, socketDetail);
         }
      });
   }

   public void queueStatus(final String message, final ControlException ex) {
      add(new Runnable() {
         public void run() {
            owner.notifyStatus(message, ex);
         }
      });
   }

   public void queueConnect(final ControlException ex) {
      add(new Runnable() {
         public void run() {
            owner.setConnectResult(ex);
         }
      });
   }

   public void queueDisconnect(final ControlException ex) {
      add(new Runnable() {
         public void run() {
            owner.setDisconnectResult(ex);
         }
      });
   }
}
