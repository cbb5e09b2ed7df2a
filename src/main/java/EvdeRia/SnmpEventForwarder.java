/*
 * Extends SnmpSession to forward session events to an SnmpEventCallbacks listener, using the same
 * wait-and-thread test as SnmpCacheEventForwarder, and to walk an OID subtree. collectSubtree
 * seeds varBinds with a root OID, calls getNext repeatedly and finally replaces varBinds with the
 * values it collected under that root; includeChildren and maxResults shape the walk. Remote
 * engine boots and time share the inherited engineTime as one 64-bit value offset by the clock, so
 * the time half keeps advancing between calls.
 */
package EvdeRia;

import java.util.Vector;

public class SnmpEventForwarder extends SnmpSession{

	private SnmpEventCallbacks listener;

	public SnmpEventForwarder(Object listener, Object forwarder) {
		super(null,forwarder); 
		if(listener instanceof SnmpEventCallbacks) this.listener = (SnmpEventCallbacks)listener;
		super.role = 1;
	}
	public String getProperty(NameValuePair val) throws SnmpException {
		return super.getProperty(val);
	}

	public void setAuthPassword(String val) {
		// Engines are cleared before the new password is stored; setPrivPassword keeps the same
		// order.
		clearEngines();
		super.setAuthPassword(val);
	}

	public void setPrivPassword(String val) {
		clearEngines();
		super.setPrivPassword(val);
	}

	// engineTime holds the packed value (high word, low word) minus the current time
	public int getHighWord() {
		// A stored zero is read as unset, so both getters report 0.
		if (this.engineTime == 0) return 0;
		return (int)((this.engineTime + ByteUtils.currentTimeSeconds()) >> 32);
	}

	public void setRemoteEngineBoots(int val) {
		// Returning early keeps an unset engineTime at zero when zero is written.
		if (this.engineTime == 0 && val == 0) return;
		// Example: with engineTime 0 and the clock at 1000, setRemoteEngineBoots(3) stores (3<<32)
		// + 1000 - 1000 = 3<<32; at clock 1010 getHighWord gives 3 and getLowWord gives 1010, so
		// the low word starts from the current clock.
		this.engineTime = (((long)(val) << 32) + ((this.engineTime + ByteUtils.currentTimeSeconds()) & 0x00000000FFFFFFFFL)) - ByteUtils.currentTimeSeconds();       
	}

	public int getLowWord() {      
		if (this.engineTime == 0) return 0; 
		// The -1 mask keeps all 64 bits; the int cast is what drops the high word.
		return (int)((this.engineTime + ByteUtils.currentTimeSeconds()) & -1);
	}

	public void setRemoteEngineTime(int val) {
		if (this.engineTime == 0 && val == 0) return;
		// Keeps the high word and replaces the low one. Example: engineTime 3<<32, clock 1010,
		// setRemoteEngineTime(500) stores (3<<32) + 500 - 1010; at clock 1020 getLowWord returns
		// 510 and getHighWord still returns 3.
		this.engineTime = ((((this.engineTime + ByteUtils.currentTimeSeconds()) >> 32) << 32) + (val & 0x00000000FFFFFFFFL)) - ByteUtils.currentTimeSeconds();       
	}

	public void collectSubtree(String val) throws SnmpException {
		// Clearing first puts the seed below at index 0, which every step of the loop reads.
		varBinds.clear();
		setActive(true);
		Vector list = new Vector();
		varBinds.add(new SnmpValue(val));
		for (int ind = 0; true; ind++) {
			// Stops once getNext leaves the subtree; the trailing dot keeps a root of 1.3.6.1.2
			// from matching 1.3.6.1.20. The first pass always passes because the seed equals the
			// root.
			if (!(((SnmpValue)varBinds.get(0)).oid.equals(val) || ((SnmpValue)varBinds.get(0)).oid.startsWith(val + "."))) break;
			// A positive maxResults caps the getNext calls: with 2, passes 0 and 1 call getNext
			// and pass 2 breaks.
			if (this.maxResults > 0 && this.maxResults <= ind) break;
			getNext();
			// 130 marks the end of the MIB view
			if (this.getErrorStatus() > 0 || ((SnmpValue)varBinds.get(0)).type == 130) break;
			// Only values strictly under the root are kept, so a value equal to the root is never
			// collected.
			if (this.includeChildren && ((SnmpValue)varBinds.get(0)).oid.startsWith(val + ".")) {
				try {
					list.add(((SnmpValue)varBinds.get(0)).clone());
				} catch (Exception ex) {
					// If cloning throws, the object taken from varBinds is stored itself rather
					// than a copy.
					list.add(((SnmpValue)varBinds.get(0)));
				}
			}
		}
		// Reached on every exit from the loop, including an error status, so varBinds ends holding
		// only what was collected, possibly nothing.
		varBinds.clear();
		varBinds.addAll(list);
	}

	// Events raised off the master thread while waiting go to the dispatcher; others go to the listener.
	public void onPacketProcessed(byte[] val1,int i1,String val2,int i2) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onPacketProcessed(val1, i1, val2, i2);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.firePacketTrace(val1, i1, val2, i2);
			}
		}
	}

	public void onSendFailed(byte[] val1,int i1,int i2,String val2,int i3,String val3,int i4) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onSendFailed(val1, i1,i2,val2, i3, val3, i4);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireDiscoveryResponse(val1, i1,i2,val2, i3, val3, i4);
			}
		}
	}

	public void onSendComplete(byte[] val1,int i1,int i2,String val2,int i3,String val3,int i4) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onSendComplete(val1, i1, i2,val2, i3, val3, i4);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireDiscoveryResponse(val1, i1, i2,val2, i3, val3, i4);
			}
		}
	}


	public void onError(int i1,String val) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onError(i1 , val);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireError(i1,val);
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


	public void onBulkResult(int a1,int a2,String val1,String val2,int a3,String val3, int a4,int[] a5,int[] a6,String val4,boolean[] a7) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onReportResult(a1,a2,val1,val2,a3,val3,a4,a5,a6,val4,a7);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireInformRequest(a1,a2,val1,val2,a3,val3,a4,a5,a6,val4,a7);
			}
		}
	}


	public void onTrapSent(int val1,int val2,String val3, String val4,int i1,String val5,int i2,int i3, int val6,String val7) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onTrapSent(val1,val2,val3,val4,i1,val5,i2,i3,val6,val7);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireResponse(val1,val2,val3,val4,i1,val5,i2,i3,val6,val7);
			}
		}
	}

	public void onNotification(int val1,int val2,String val3,String val4,int i1,String val5,int i2,String val6, String val7,int v1) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onNotification(val1,val2,val3,val4,i1,val5,i2,val6,val7,v1);
			waitForResponse();
		}
		else {
			if (listener != null) {
				// fireTrap takes nine values, so val6 is not passed to the listener, while the
				// dispatch path receives all ten.
				listener.fireTrap(val1,val2,val3,val4,i1,val5,i2,val7,v1);
			}
		}
	}

	public void onAuthorize(byte[] val1,int i1,int i2,String val2, int i3, String val3, int i4, boolean[] val4) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onAuthorize(val1,i1,i2,val2,i3,val3,i4,val4);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireDiscoveryRequest(val1,i1,i2,val2,i3,val3,i4,val4);
			}
		}
	}

	public void onTimeliness(byte[] val1,int i1,int i2,String val2, int i3, String val3, int i4, boolean[] val4) {
		if (this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
			timeoutTimer.onTimeliness(val1,i1,i2,val2,i3,val3,i4,val4);
			waitForResponse();
		}
		else {
			if (listener != null) {
				listener.fireDiscoveryRequest(val1,i1,i2,val2,i3,val3,i4,val4);
			}
		}
	}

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
	

	



	/**
	 * When false, collectSubtree still walks the subtree but keeps nothing, leaving varBinds
	 * empty.
	 */
	public boolean includeChildren = true;
	/**
	 * Zero or below leaves the walk in collectSubtree unbounded.
	 */
	public int maxResults = 0;

}
