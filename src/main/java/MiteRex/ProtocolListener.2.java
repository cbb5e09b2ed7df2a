package MiteRex;

public interface ProtocolListener
{
  void fireError(int pErrorCode, String pDescription);

  /**
   * Reports one received packet, with its raw message bytes in pMessageData.
   */
  void firePacketIn(int pConnID, String pHost, int pPort, String pProtocol, String pLocalHost, String pFromNumber, String pToNumber, boolean pSMS, byte[] pMessageData, String pFileName, int pStatus);
}
