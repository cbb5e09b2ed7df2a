/*
 * Receives SNMP engine callbacks for a session whose role is set to 2 and relays each one to an
 * optional listener. It also exposes trap settings through a name/value property interface. Every
 * callback uses the same routing. If a wait is active (waitCount above zero), a master thread is
 * recorded and the caller is a different thread, the event goes to timeoutTimer and the caller
 * then blocks in waitForResponse. Otherwise the matching listener method runs on the current
 * thread. addUser and removeUser here always use localEngineId as the user's engine.
 */
package EvdeRia;

public class SnmpTrapNotifier extends SnmpSession {

    /**
     * Stays null when the constructor receives an object that is not an SnmpListener. Each direct
     * dispatch path checks it and drops the event when it is null.
     */
    private SnmpListener m_Listener;
    
    public SnmpTrapNotifier(Object listener, Object owner) {
       super(null, owner);
       // A listener of any other type, or null, is ignored without error, so later events on the
       // direct path have no receiver.
       if(listener instanceof SnmpListener) {
          this.m_Listener = (SnmpListener)listener;
       }

       // Assigned after super returns, so it overrides any role the base constructor set.
       this.role = 2;
    }
 
    /**
     * Acts as both getter and setter, keyed by the pair's name. A pair carrying a value updates
     * the setting and returns an empty string, and a valueless pair returns the current setting as
     * text. For example, a TrapPort pair with a value stores pair.asInt() in trapPort and returns
     * "". A valueless TrapPort pair returns the port number as a string. Names not matched here
     * are resolved by the superclass, which may throw SnmpException.
     */
    public String getProperty(NameValuePair pair) throws SnmpException {
       if(pair.matchesName("TrapPort")) {
          if(!pair.valueless) {
             this.trapPort = pair.asInt();
             return "";
          } else {
             return "" + this.trapPort;
          }
       } else if(pair.matchesName("TrapAgentAddress")) {
          if(!pair.valueless) {
             this.setTrapAgentAddress(pair.value);
             return "";
          } else {
             return "" + this.getTrapAgentAddress();
          }
       } else if(pair.matchesName("TrapCommunity")) {
          if(!pair.valueless) {
             this.setCommunity(pair.value);
             return "";
          } else {
             return "" + this.getCommunity();
          }
       } else if(pair.matchesName("TrapEnterprise")) {
          if(!pair.valueless) {
             this.setTrapEnterprise(pair.value);
             return "";
          } else {
             return "" + this.getTrapEnterprise();
          }
       } else if(pair.matchesName("AuthenticationProtocol")) {
          if(!pair.valueless) {
             // The text is converted to a protocol code by SecurityProtocol.authCode before it is
             // stored. The read branch maps the code back with authName, so callers see names
             // rather than codes.
             this.setAuthProtocol(SecurityProtocol.authCode(pair.value));
             return "";
          } else {
             return "" + SecurityProtocol.authName(this.getAuthProtocol());
          }
       } else {
          return super.getProperty(pair);
       }
    }
 
    /**
     * Registers localEngineId as an engine first when it is non-empty and findEngineIndex reports
     * it absent with a negative index, so the user is attached to a known engine. An empty
     * localEngineId skips registration but still adds the user. localEngineId must not be null,
     * because its length is read.
     */
    public void addUser(String user, int authProtocol, String authPassword, int privProtocol, String privPassword) throws SnmpException {
       if(this.localEngineId.length > 0 && this.findEngineIndex(this.localEngineId) < 0) {
          this.addEngine(this.localEngineId, -1, -1);
       }
 
       this.addUser(user, this.localEngineId, authProtocol, authPassword, privProtocol, privPassword);
    }
 
    /**
     * Removes the user under localEngineId only, mirroring the engine that addUser uses.
     */
    public void removeUser(String user) throws SnmpException {
       this.removeUser(user, this.localEngineId);
    }
 
    // Events raised off the owner thread are queued and handed over; otherwise they go straight to the listener.
    public void onAuthenticationResult(byte[] packet, int offset, int length, String user, String engineId, String authKey, String privKey, String context) {
       // All three conditions must hold for the hand-off. With no wait pending, no master thread,
       // or the call already on the master thread, the event goes straight to the listener. The
       // packet bytes, offset and length reach only timeoutTimer, and the direct path passes just
       // the user, engine, key and context strings to fireCacheEntry.
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onAuthenticationResult(packet, offset, length, user, engineId, authKey, privKey, context);
          // Called after the event is handed over, so the calling thread does not return until
          // waitForResponse returns.
          this.waitForResponse();
       } else if(this.m_Listener != null) {
          this.m_Listener.fireCacheEntry(user, engineId, authKey, privKey, context);
       }
 
    }
 
    /**
     * With a null m_Listener, the direct path makes the packet trace a no-op.
     */
    public void onPacketProcessed(byte[] packet, int length, String remoteHost, int remotePort) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onPacketProcessed(packet, length, remoteHost, remotePort);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.firePacketTrace(packet, length, remoteHost, remotePort);
          }
 
       }
    }
 
    /**
     * securityLevel is an array, so a level the listener writes into it is visible to the caller.
     * The same array object is forwarded on both paths.
     */
    public void onEngineLookup(String user, byte[] engineId, int[] securityLevel) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onEngineLookup(user, engineId, securityLevel);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireGetUserSecurityLevel(user, engineId, securityLevel);
          }
 
       }
    }
 
    /**
     * engineId reaches timeoutTimer but is not passed to fireGetUserPassword on the direct path.
     * password and algorithm are arrays the listener can write into.
     */
    public void supplyUserCredentials(int passwordType, String user, byte[] engineId, String[] password, int[] algorithm) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.supplyUserCredentials(passwordType, user, engineId, password, algorithm);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireGetUserPassword(passwordType, user, password, algorithm);
          }
 
       }
    }
 
    /**
     * errorIndex, errorStatus and respond are forwarded as the same array objects, so whatever the
     * listener stores in them is visible to the caller.
     */
    public void onVarBindResult(int requestId, int messageId, String user, String community, int securityLevel, String sourceAddress, int sourcePort, int nonRepeaters, int maxRepetitions, int[] errorIndex, int[] errorStatus, String context, boolean[] respond) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onVarBindResult(requestId, messageId, user, community, securityLevel, sourceAddress, sourcePort, nonRepeaters, maxRepetitions, errorIndex, errorStatus, context, respond);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireGetBulkRequest(requestId, messageId, user, community, securityLevel, sourceAddress, sourcePort, nonRepeaters, maxRepetitions, errorIndex, errorStatus, context, respond);
          }
 
       }
    }
 
    /**
     * Delivers directly to fireGetRequest with the arguments in the order received.
     */
    public void onGetResult(int requestId, int messageId, String user, String community, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String context, boolean[] respond) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onGetResult(requestId, messageId, user, community, securityLevel, sourceAddress, sourcePort, errorIndex, errorStatus, context, respond);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireGetRequest(requestId, messageId, user, community, securityLevel, sourceAddress, sourcePort, errorIndex, errorStatus, context, respond);
          }
 
       }
    }
 
    /**
     * Delivers directly to fireGetNextRequest with the same arguments in the same order.
     */
    public void onSetResult(int requestId, int messageId, String user, String community, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String context, boolean[] respond) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onSetResult(requestId, messageId, user, community, securityLevel, sourceAddress, sourcePort, errorIndex, errorStatus, context, respond);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireGetNextRequest(requestId, messageId, user, community, securityLevel, sourceAddress, sourcePort, errorIndex, errorStatus, context, respond);
          }
 
       }
    }
 
    /**
     * Delivers directly to fireSetRequest, passing its result arrays through unchanged.
     */
    public void onReportResult(int requestId, int messageId, String user, String community, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String context, boolean[] respond) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onReportResult(requestId, messageId, user, community, securityLevel, sourceAddress, sourcePort, errorIndex, errorStatus, context, respond);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireSetRequest(requestId, messageId, user, community, securityLevel, sourceAddress, sourcePort, errorIndex, errorStatus, context, respond);
          }
 
       }
    }
 
    /**
     * Errors follow the same routing, so an error raised on another thread during a wait goes to
     * timeoutTimer rather than to fireError.
     */
    public void onError(int errorCode, String description) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onError(errorCode, description);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireError(errorCode, description);
          }
 
       }
    }
 
    /**
     * report is passed by reference like respond in the request callbacks, so a value the listener
     * sets in it is seen by the caller.
     */
    public void onMessageRejected(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] report) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onMessageRejected(packet, sourceAddress, sourcePort, errorCode, errorDescription, report);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireBadPacket(packet, sourceAddress, sourcePort, errorCode, errorDescription, report);
          }
 
       }
    }
 
    /**
     * onAuthorize and onTimeliness both deliver to fireDiscoveryRequest with identical argument
     * lists, so a listener cannot tell the two callbacks apart from the arguments alone.
     */
    public void onAuthorize(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort, boolean[] respond) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onAuthorize(engineId, engineBoots, engineTime, user, securityLevel, sourceAddress, sourcePort, respond);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireDiscoveryRequest(engineId, engineBoots, engineTime, user, securityLevel, sourceAddress, sourcePort, respond);
          }
 
       }
    }
 
    public void onTimeliness(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort, boolean[] respond) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onTimeliness(engineId, engineBoots, engineTime, user, securityLevel, sourceAddress, sourcePort, respond);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireDiscoveryRequest(engineId, engineBoots, engineTime, user, securityLevel, sourceAddress, sourcePort, respond);
          }
 
       }
    }
 
    /**
     * Delivers directly to fireHashPassword. hash is an array the listener can write result text
     * into for the caller to read.
     */
    public void onTrapInfo(String password, int algorithm, String[] hash) {
       if(this.waitCount > 0 && this.masterThread != null && SystemUtils.currentThread() != this.masterThread) {
          this.timeoutTimer.onTrapInfo(password, algorithm, hash);
          this.waitForResponse();
       } else {
          if(this.m_Listener != null) {
             this.m_Listener.fireHashPassword(password, algorithm, hash);
          }
 
       }
    }
 }
