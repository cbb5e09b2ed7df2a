/*
 * Callback pair a DnsResolver uses to report parsed responses and errors.
 */
package MiteRex;

public interface DnsResponseListener {
    public abstract void fireResponse(int id, String response, int code, String status, boolean truncated);
    
    public abstract void fireError(int code, String description);
}
