/*
 * Declares callbacks with no state and no set call order, for connection status, header name-value
 * pairs, mailbox access rights and listings, message summaries and parts, trail text, transfer
 * start, progress and end, and errors.
 */
package EvnoTo;

public interface ImapEvents {

    public abstract void fireConnectionStatus(String event, int code, String description);

    public abstract void fireHeader(String name, String value);

    public abstract void fireMailboxACL(String mailbox, String user, String rights);

    public abstract void fireMailboxList(String mailbox, String attributes, String separator);

    public abstract void fireMessageInfo(String id, String subject, String date, String sender, String flags, int size);

    public abstract void fireMessagePart(String partId, int size, String contentType, String fileName, String encoding, String parameters, String name);

    public abstract void firePITrail(int kind, String text);

    public abstract void fireStartTransfer(int direction);

    /**
     * Unlike the start and end callbacks, progress also carries a byte count, a percentage and
     * text.
     */
    public abstract void fireTransfer(int direction, long count, int percentDone, String text);

    public abstract void fireEndTransfer(int direction);

    public abstract void fireError(int code, String description);
}
