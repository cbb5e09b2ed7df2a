/*
 * Callback interface whose methods cover get, set, get-next and bulk requests, discovery, reports,
 * bad packets, packet traces, errors and credential lookups. Arrays are passed by reference, so
 * any value a listener writes into an array parameter such as handled, errorStatus, doReport or
 * password is visible to the caller after the call returns.
 */
package EvdeRia;

public interface SnmpListener {

  void fireCacheEntry(String v, String hostname, String user, String ctxeng, String community);

  void firePacketTrace(byte[] message, int messageLength, String sourceHost, int sourcePort);

  void fireGetUserSecurityLevel(String user, byte[] ctxeng, int[] seclev);

  void fireGetUserPassword(int authprot, String user, String[] password, int[] algorithm);

  void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user, int seclev, String sourceHost, int sourcePort, boolean[] doReport);

  void fireGetRequest(int requestId, int version, String community, String user, int seclev, String sourceHost, int sourcePort, int[] errorIndex, int[] errorStatus, String ctxeng, boolean[] handled);

  void fireSetRequest(int requestId, int version, String community, String user, int seclev, String sourceHost, int sourcePort, int[] errorIndex, int[] errorStatus, String ctxeng, boolean[] handled);

  void fireGetNextRequest(int requestId, int version, String community, String user, int seclev, String sourceHost, int sourcePort, int[] errorIndex, int[] errorStatus, String ctxeng, boolean[] handled);

  /**
   * Takes the same parameters as the other request callbacks, plus nonRepeaters and
   * maxRepetitions.
   */
  void fireGetBulkRequest(int requestId, int version, String community, String user, int seclev, String sourceHost, int sourcePort, int nonRepeaters, int maxRepetitions, int[] errorIndex, int[] errorStatus, String ctxeng, boolean[] handled);

  void fireReadyToSend();

  /**
   * Unlike in the request callbacks, errorIndex and errorStatus arrive as plain ints, so changes
   * to them do not reach the caller.
   */
  void fireReport(int requestId, int version, String community, String user, int seclev, String sourceHost, int sourcePort, int errorIndex, int errorStatus, String errorDescription);

  void fireBadPacket(byte[] message, String sourceHost, int sourcePort, int errorCode, String description, boolean[] doReport);

  void fireError(int statusErr, String str);

  void fireHashPassword(String password, int value, String[] errorStatusText);
}
