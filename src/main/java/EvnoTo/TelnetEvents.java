package EvnoTo;

/**
 * Event callbacks for the Telnet client.
 */
public interface TelnetEvents {
	/**
	 * Fired when a command has been received from the server.
	 */
  void fireCommand(int command);

	/**
	 * Fired after a successful connection.
	 */
  void fireConnected(int statusCode, String description);

	/**
	 * Fired to provide more information about the progress of the connection.
	 */
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	/**
	 * Fired when data are received from the server.
	 */
  void fireDataIn(byte[] text);

	/**
	 * Fired when a connection is closed.
	 */
  void fireDisconnected(int statusCode, String description);

	/**
	 * Fired when a DoDo control code is received.
	 */
  void fireDoDo(int option);

	/**
	 * Fired when a Dont control code is received.
	 */
  void fireDont(int option);

	/**
	 * Fired when an error occurs.
	 */
  void fireError(int errorCode, String description);

	/**
	 * Fired when Telnet is ready to send data.
	 */
  void fireReadyToSend();

	/**
	 * Fired when a SubOption control code is received.
	 */
  void fireSubOption(byte[] text);

	/**
	 * Fired when a Will control code is received.
	 */
  void fireWill(int option);

	/**
	 * Fired when a Wont control code is received.
	 */
  void fireWont(int option);

}
