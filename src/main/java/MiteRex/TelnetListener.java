/*
 * Callbacks a TelnetClient delivers: received data, bare commands, DO/DONT/WILL/WONT option
 * numbers, sub-option payloads, connection events, readiness to send and errors.
 */
package MiteRex;

public interface TelnetListener {
    void fireCommand(int command);

    void fireConnected(int statusCode, String description);

    void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    void fireDataIn(byte[] data);

    void fireDisconnected(int statusCode, String description);

    void fireDoDo(int option);

    void fireDont(int option);

    void fireError(int errorCode, String description);

    void fireReadyToSend();

    /**
     * optionData excludes the framing IAC SB and IAC SE bytes, and each doubled 255 in it is
     * collapsed to one.
     */
    void fireSubOption(byte[] optionData);

    void fireWill(int option);

    void fireWont(int option);
}
