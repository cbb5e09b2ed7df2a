package hds.hitrack.dfmon;

/*
 * Exception carrying a numeric code and a message.
 */
public class CodedException extends Exception {

    // Fields
    private int code;
    private String message;
    
    /**
     * super() gets no message here, so getMessage() returns null even though getDescription()
     * returns "*not defined*".
     */
    public CodedException() {
        // Belt and suspender
        code = 0;
        message = new String("*not defined*");
    }

    public CodedException(String what) {
        super(what);
        message = what;
        // Belt and suspender
        code = 0;
    }
    
    public CodedException(int code, String what) {
        super(what);
        // Install both items
        this.code = code;
        this.message = what;
    }

    /**
     * Code is 0 unless the two-argument constructor was used.
     */
    public int getCode() {
        return code;
    }
    
    public String getDescription() {
        return message;
    }
}
