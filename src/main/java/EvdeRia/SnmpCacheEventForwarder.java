/*
 * Bridges session events to an SnmpFullListener. Every callback override runs the same test: when
 * a wait is pending (waitCount above zero) and the event arrives on a thread other than
 * masterThread, it hands the same arguments to timeoutTimer and then calls waitForResponse;
 * otherwise it passes them unchanged to a listener method under a different name. The waitCount,
 * masterThread and timeoutTimer state is inherited from SnmpSession and shared with it. When no
 * listener was found at construction, events on the listener path are dropped.
 */
package EvdeRia;

public class SnmpCacheEventForwarder extends SnmpSession{

	/**
	 * Stays null unless the first constructor argument implements SnmpFullListener; every
	 * forwarding method checks for null before using it.
	 */
	private SnmpFullListener listener;

	/**
	 * The second argument goes to the superclass and only the first can become the listener, so
	 * the two may be different objects.
	 */
	public SnmpCacheEventForwarder(Object  view, Object listener) {
		super(null, listener);
		// A view of any other type is ignored without an error, leaving listener null.
		if( view instanceof SnmpFullListener)  this.listener = (SnmpFullListener)view;
		// Runs after super returns, so any role value the superclass constructor set is replaced
		// by 1.
		super.role = 1;
	} 

	// Events raised off the master thread while waiting go to the dispatcher; others go to the listener.
	public void onAuthenticationResult(byte[] val1, int i1, int i2, String val2, String val3, String val4, String val5, String val6) {
		// masterThread is tested for null before the thread comparison, so with no master thread
		// recorded the event takes the listener path even while waitCount is positive.
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onAuthenticationResult(val1, i1,i2,val2,val3,val4,val5,val6);
			// waitForResponse runs on the raising thread, only after the event has been handed
			// off, and never on masterThread.
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireCacheEntry(val1, i1,i2,val2,val3,val4,val5,val6);
			}
		}
	}

	public void onPacketProcessed(byte[] arr, int i1,String val1, int i2) { 
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onPacketProcessed(arr, i1, val1, i2);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.firePacketTrace(arr,i1,val1,i2);
			}
		}
	}

	/**
	 * On the listener path this event becomes fireGetUserSecurityLevel with the same three
	 * arguments.
	 */
	public void onEngineLookup(String val, byte[] arr, int[] more) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onEngineLookup(val, arr, more);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireGetUserSecurityLevel(val, arr, more);
			}
		}
	}

	/**
	 * passVal and prot are the caller's own arrays, so values the listener stores in them are
	 * visible to the caller once this returns.
	 */
	public void supplyUserCredentials(int val1, String val2,byte[] arr, String[] passVal, int[] prot) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.supplyUserCredentials(val1, val2,arr, passVal, prot);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireGetUserPassword(val1, val2,arr, passVal, prot);
			}
		}
	}

	public void onAccessCheck(byte[] val, int wait, int val0, String val1, int val2,String val3, int val4, boolean val5, boolean[] more) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onAccessCheck(val, wait,val0,val1,val2,val3,val4,val5, more);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireCheckEngine(val, wait,val0,val1,val2,val3,val4,val5,more);
			}
		}
	}
	public void onNotification(int v1,int v2,String val1, String val2, int val3, String val4, int v3, String val5, String val6, int v4) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onNotification(v1,v2,val1,val2,val3,val4,v3,val5,val6,v4);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireTrap(v1,v2,val1,val2,val3,val4,v3,val5,val6,v4);
			}
		}
	}


	public void onBulkResult(int v1,int v2,String val1, String val2, int val3, String val4, int v3,int[] int1,int[] int2, String val5, boolean[] val6) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {

			// The dispatch path calls onReportResult while the listener path calls
			// fireInformRequest; both receive the eleven arguments in the same order.
			timeoutTimer.onReportResult(v1,v2,val1,val2,val3,val4,v3,int1,int2,val5,val6);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireInformRequest(v1,v2,val1,val2,val3,val4,v3,int1,int2,val5,val6);
			}
		}
	}


	public void onError(int val1,String val) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onError(val1,val);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireError(val1,val);
			}
		}
	}


	public void onMessageRejected(byte[] val, String a, int b, int c, String d, boolean[] e) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onMessageRejected(val, a, b, c, d, e);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireBadPacket(val, a, b, c, d, e);
			}
		}
	}

	public void onAuthorize(byte[] val1, int i1, int i2, String val2, int i3, String val3, int i4, boolean[] val4) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onAuthorize(val1, i1, i2, val2, i3, val3, i4, val4);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireDiscoveryRequest(val1, i1, i2, val2, i3, val3, i4, val4);
			}
		}
	}

	/**
	 * Shares fireDiscoveryRequest with onAuthorize, so the listener cannot tell the two events
	 * apart from the call alone.
	 */
	public void onTimeliness(byte[] val1, int i1, int i2, String val2, int i3, String val3, int i4, boolean[] val4) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onTimeliness(val1, i1, i2, val2, i3, val3, i4, val4);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireDiscoveryRequest(val1, i1, i2, val2, i3, val3, i4, val4);
			}
		}
	}



	/**
	 * Delivered as fireHashPassword; hash is passed by reference, so a listener can fill it for
	 * the caller.
	 */
	public void onTrapInfo(String password, int authAlgorithm, String[] hash) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onTrapInfo(password,authAlgorithm,hash);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireHashPassword(password,authAlgorithm,hash);
			}
		}
	}
	
}
