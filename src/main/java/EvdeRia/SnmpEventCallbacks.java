/*
 * Declares the callbacks that SnmpEventForwarder calls on its listener path, when an event is not
 * handed to timeoutTimer. Several session events share one callback: onSendFailed and
 * onSendComplete both arrive as fireDiscoveryResponse, and onAuthorize and onTimeliness both
 * arrive as fireDiscoveryRequest.
 */
package EvdeRia;

public interface SnmpEventCallbacks {

	void fireDiscoveryResponse(byte[] message, int messageLength, int engineTime, String version, int securityLevel, String remoteHost, int remotePort) ;


	/**
	 * accepted is the array the event was raised with, so anything a listener writes into it
	 * reaches the code that raised the event.
	 */
	void fireDiscoveryRequest(byte[] message, int messageLength, int engineTime, String version, int securityLevel, String remoteHost, int remotePort, boolean[] accepted);

	void fireResponse(int trapNum, int status, String description, String iniTimeticks, int varBindCount, String remoteHost, int remotePort, int version, int type, String ip);

	void fireInformRequest(int trapNum, int status, String trapType, String iniTimeticks, int varBindCount, String remoteHost, int remotePort, int[] types, int[] statuses, String errorMessage, boolean[] accepted);
		
	void fireReport(int trapNum, int status, String description, String iniTimeticks, int varBindCount, String remoteHost, int remotePort, int version, int type, String ip);

	void fireTrap(int type, int varBindCount, String message, String remoteHost, int errorStatus, String remotePort, int val, String version, int val2);

	void fireBadPacket(byte[] message, String description, int type, int level, String remoteHost, boolean[] accepted);
		
	void firePacketTrace(byte[] receivedBuffer,int receivedByteCount,String description,int type);
		
	void fireReadyToSend();
		
	void fireError(int val,String message);

	void fireHashPassword(String message,int count,String[] proposedPassword);
	


	
}
