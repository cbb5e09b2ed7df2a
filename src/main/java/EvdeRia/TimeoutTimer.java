package EvdeRia;

import java.util.Vector;

/**
 * Hands session events raised on another thread over to the session's master thread: each event
 * is queued, the master thread runs the queue from doEvents, and the raising thread waits (see
 * SnmpSession.waitForResponse) until isDone.
 */
public class TimeoutTimer
{
  private SnmpSession session;
  private Vector queue = new Vector();
  private int running = 0;

  public TimeoutTimer(SnmpSession session, Object owner)
  {
    this.session = session;
  }

  private void post(Runnable event)
  {
    synchronized (this.session.syncLock)
    {
      this.queue.add(event);
      SystemUtils.notifyWaiters(this.session.syncLock);
    }
  }

  /**
   * True when no queued event is waiting or running.
   */
  public boolean isDone()
  {
    synchronized (this.queue)
    {
      return this.queue.isEmpty() && this.running == 0;
    }
  }

  public void activate()
  {
    dispatch();
  }

  /**
   * Runs the queued events on the calling thread, then wakes the threads that raised them.
   */
  public void dispatch()
  {
    while (true)
    {
      Runnable event;
      synchronized (this.queue)
      {
        if (this.queue.isEmpty())
          break;
        event = (Runnable)this.queue.remove(0);
        this.running++;
      }
      try
      {
        event.run();
      }
      catch (RuntimeException ex)
      {
        this.session.setLastError(ex);
      }
      finally
      {
        synchronized (this.queue)
        {
          this.running--;
        }
        synchronized (this.session.syncLock)
        {
          SystemUtils.notifyWaiters(this.session.syncLock);
        }
      }
    }
  }

  public void onAccessCheck(final byte[] engineId, final int engineBoots, final int engineTime, final String user, final int authState, final String address, final int port, final boolean engine_index_is_minus1, final boolean[] allowAck)
  {
    post(new Runnable() {
      public void run() {
        session.onAccessCheck(engineId, engineBoots, engineTime, user, authState, address, port, engine_index_is_minus1, allowAck);
      }
    });
  }

  public void onAuthenticationResult(final byte[] engineId, final int engineBoots, final int engineTime, final String user, final String authProvider, final String password, final String encryptionProvider, final String encryptionPassword)
  {
    post(new Runnable() {
      public void run() {
        session.onAuthenticationResult(engineId, engineBoots, engineTime, user, authProvider, password, encryptionProvider, encryptionPassword);
      }
    });
  }

  public void onAuthorize(final byte[] engineId, final int engineBoots, final int engineTime, final String user, final int authState, final String address, final int port, final boolean[] shouldDiscard)
  {
    post(new Runnable() {
      public void run() {
        session.onAuthorize(engineId, engineBoots, engineTime, user, authState, address, port, shouldDiscard);
      }
    });
  }

  public void onEngineLookup(final String user, final byte[] engineId, final int[] authState)
  {
    post(new Runnable() {
      public void run() {
        session.onEngineLookup(user, engineId, authState);
      }
    });
  }

  public void onError(final int errorCode, final String errorDesc)
  {
    post(new Runnable() {
      public void run() {
        session.onError(errorCode, errorDesc);
      }
    });
  }

  public void onMessageRejected(final byte[] pdu, final String address, final int port, final int errorCode, final String errorDesc, final boolean[] shouldDiscard)
  {
    post(new Runnable() {
      public void run() {
        session.onMessageRejected(pdu, address, port, errorCode, errorDesc, shouldDiscard);
      }
    });
  }

  public void onNotification(final int requestId, final int version, final String community, final String user, final int authState, final String address, final int port, final String enterprise, final String specific, final int generic)
  {
    post(new Runnable() {
      public void run() {
        session.onNotification(requestId, version, community, user, authState, address, port, enterprise, specific, generic);
      }
    });
  }

  public void onPacketProcessed(final byte[] pdu, final int direction, final String address, final int port)
  {
    post(new Runnable() {
      public void run() {
        session.onPacketProcessed(pdu, direction, address, port);
      }
    });
  }

  public void onReportResult(final int requestId, final int version, final String community, final String user, final int authState, final String address, final int port, final int[] trapSpecific, final int[] trapGeneric, final String enterprise, final boolean[] addrIsLocal)
  {
    post(new Runnable() {
      public void run() {
        session.onReportResult(requestId, version, community, user, authState, address, port, trapSpecific, trapGeneric, enterprise, addrIsLocal);
      }
    });
  }

  public void onSendComplete(final byte[] engineId, final int engineBoots, final int engineTime, final String user, final int authState, final String address, final int port)
  {
    post(new Runnable() {
      public void run() {
        session.onSendComplete(engineId, engineBoots, engineTime, user, authState, address, port);
      }
    });
  }

  public void onSendFailed(final byte[] engineId, final int engineBoots, final int engineTime, final String user, final int authState, final String address, final int port)
  {
    post(new Runnable() {
      public void run() {
        session.onSendFailed(engineId, engineBoots, engineTime, user, authState, address, port);
      }
    });
  }

  public void onTimeliness(final byte[] engineId, final int engineBoots, final int engineTime, final String user, final int authState, final String address, final int port, final boolean[] shouldDiscard)
  {
    post(new Runnable() {
      public void run() {
        session.onTimeliness(engineId, engineBoots, engineTime, user, authState, address, port, shouldDiscard);
      }
    });
  }

  public void onTrapInfo(final String password, final int authAlgorithm, final String[] hash)
  {
    post(new Runnable() {
      public void run() {
        session.onTrapInfo(password, authAlgorithm, hash);
      }
    });
  }

  public void onTrapSent(final int requestId, final int version, final String community, final String user, final int authState, final String address, final int port, final int trapSpecific, final int trapGeneric, final String enterprise)
  {
    post(new Runnable() {
      public void run() {
        session.onTrapSent(requestId, version, community, user, authState, address, port, trapSpecific, trapGeneric, enterprise);
      }
    });
  }

  public void supplyUserCredentials(final int kind, final String user, final byte[] engineId, final String[] password, final int[] mode)
  {
    post(new Runnable() {
      public void run() {
        session.supplyUserCredentials(kind, user, engineId, password, mode);
      }
    });
  }

  public void onVarBindResult(final int requestId, final int snmpVersion, final String community, final String user, final int authState, final String address, final int port, final int offset, final int length, final int[] errorIndex, final int[] errorStatus, final String errorDesc, final boolean[] shouldDiscard)
  {
    post(new Runnable() {
      public void run() {
        session.onVarBindResult(requestId, snmpVersion, community, user, authState, address, port, offset, length, errorIndex, errorStatus, errorDesc, shouldDiscard);
      }
    });
  }

  public void onGetResult(final int requestId, final int snmpVersion, final String community, final String user, final int authState, final String address, final int port, final int[] errorIndex, final int[] errorStatus, final String errorDesc, final boolean[] shouldDiscard)
  {
    post(new Runnable() {
      public void run() {
        session.onGetResult(requestId, snmpVersion, community, user, authState, address, port, errorIndex, errorStatus, errorDesc, shouldDiscard);
      }
    });
  }

  public void onSetResult(final int requestId, final int snmpVersion, final String community, final String user, final int authState, final String address, final int port, final int[] errorIndex, final int[] errorStatus, final String errorDesc, final boolean[] shouldDiscard)
  {
    post(new Runnable() {
      public void run() {
        session.onSetResult(requestId, snmpVersion, community, user, authState, address, port, errorIndex, errorStatus, errorDesc, shouldDiscard);
      }
    });
  }
}
