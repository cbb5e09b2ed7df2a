/*
 * Creates a trap manager from the imported library, registers this object as its event listener
 * and activates it. Failures from either step are logged under one event code instead of being
 * thrown. Every callback has an empty body, so delivered events, including traps, inform requests
 * and errors, cause no action here. Calling start more than once replaces the held manager with a
 * new one each time.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.Snmptrapmgr;
import pelmelor.SnmptrapmgrBadPacketEvent;
import pelmelor.SnmptrapmgrCacheEntryEvent;
import pelmelor.SnmptrapmgrCheckEngineEvent;
import pelmelor.SnmptrapmgrDiscoveryRequestEvent;
import pelmelor.SnmptrapmgrErrorEvent;
import pelmelor.SnmptrapmgrEventListener;
import pelmelor.SnmptrapmgrGetUserPasswordEvent;
import pelmelor.SnmptrapmgrGetUserSecurityLevelEvent;
import pelmelor.SnmptrapmgrHashPasswordEvent;
import pelmelor.SnmptrapmgrInformRequestEvent;
import pelmelor.SnmptrapmgrPacketTraceEvent;
import pelmelor.SnmptrapmgrTrapEvent;

import java.util.TooManyListenersException;

class SnmpTrapReceiver implements SnmptrapmgrEventListener {
	/**
	 * Null until start runs; afterwards it is the manager from the latest call.
	 */
	private Snmptrapmgr snmpManager;

	void start() {
		// Each call makes a new manager. The listener is registered before activation so the first
		// events reach it. If activation fails, the exception is logged and the manager stays
		// inactive.
		snmpManager = new Snmptrapmgr();
		try {
			snmpManager.addSnmptrapmgrEventListener(this);
			snmpManager.setActive(true);
		}
		catch (PelmeLorException e) {
			Logger.log(12631, "SNMP TRAP MANAGER NOT ACTIVE: " + e);
		}
		catch (TooManyListenersException e) {
			Logger.log(12631, "SNMP TRAP LISTENER NOT ADDED: " + e);
		}
	}

	@Override
	public void badPacket(SnmptrapmgrBadPacketEvent event) {
	}

	@Override
	public void cacheEntry(SnmptrapmgrCacheEntryEvent event) {
	}

	@Override
	public void checkEngine(SnmptrapmgrCheckEngineEvent event) {
	}

	@Override
	public void discoveryRequest(SnmptrapmgrDiscoveryRequestEvent event) {
	}

	@Override
	public void error(SnmptrapmgrErrorEvent event) {
	}

	@Override
	public void getUserPassword(SnmptrapmgrGetUserPasswordEvent event) {
	}

	@Override
	public void getUserSecurityLevel(SnmptrapmgrGetUserSecurityLevelEvent event) {
	}

	@Override
	public void hashPassword(SnmptrapmgrHashPasswordEvent event) {
	}

	@Override
	public void informRequest(SnmptrapmgrInformRequestEvent event) {
	}

	@Override
	public void packetTrace(SnmptrapmgrPacketTraceEvent event) {
	}

	@Override
	public void trap(SnmptrapmgrTrapEvent event) {
	}
}
