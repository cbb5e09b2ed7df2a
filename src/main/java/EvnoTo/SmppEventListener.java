/*
 * Callbacks an SMPP client raises: connection status per address, connect and disconnect with
 * status codes, errors, incoming messages, status updates for sent messages by id, and firePITrail
 * with raw event bytes and connection details.
 */
package EvnoTo;

public interface SmppEventListener
{
	public void fireConnectionStatus(String IPPortConnection, int StatusCode, String Description);
	public void fireConnected(int StatusCode, String Description);
	public void fireDisconnected(int StatusCode, String Description);
	public void fireError(int ErrorCode, String Description);
	public void fireMessageIn(String SourceAddress, String DestinationAddress, String Message, String MessageId);
	public void fireMessageStatus(String MessageId, int MessageState, int ErrorCode, String Description);
	public void firePITrail(int Direction, byte[] EventData, int Version, int Flags, String IPPPortConnection, String HandlerId, int UserId);
}
