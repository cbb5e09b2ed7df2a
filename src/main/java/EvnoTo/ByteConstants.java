package EvnoTo;

/**
 * Base of the engines: the shared byte constants, the owner the engine reports to, the lock its
 * actions take, and the error and setting paths every engine has.
 */
public class ByteConstants {

    public static final byte[] EMPTY = new byte[0];
    public static final byte[] EMPTY_BYTES = EMPTY;
    /** The line end of directory listings on a data connection. */
    public static final byte[] EMPTY_BYTES_ALT = {13, 10};
    public static final byte[] EMPTY_DATA = EMPTY;
    public static final char[] EMPTY_CHARS = new char[0];
    public static final byte[] LINE_END = {13, 10};
    public static final byte[] NEW_LINE = LINE_END;
    /** The blank line that ends a header block. */
    public static final byte[] HEADER_END = {13, 10, 13, 10};
    public static final byte[] HTTP_LINE_END = LINE_END;
    public static final byte[] DEFAULT_EOL = LINE_END;
    public static final byte[] NO_LINE_END = EMPTY;
    public static final String DEFAULT_CONFIG = "";
    /** The platform's own certificate stores; this library reads its files and Java key stores. */
    public static final boolean NATIVE_STORES = false;

    /** The object the engine works for (the component). */
    public Object owner = null;
    /** The lock the engine's actions and events take: the owner's when one is given. */
    public Object lock = new Object();
    /** Set by the component while it applies its defaults. */
    public boolean initializing = false;
    public boolean singleLineMode = false;
    public boolean designTime = false;
    public boolean elvoVoEmbeddedSpecifier = false;
    public boolean guiAvailable = false;
    /** The authentication mechanism the protocol engines log on with. */
    public int authMechanism = 0;
    public int lastErrorCode = 0;
    public String lastErrorText = "";

    public ByteConstants() {
    }

    public ByteConstants(Object owner) {
        this.owner = owner;
        if (owner != null) lock = owner;
    }

    /** Called when the engine's data starts (true) or stops loading; engines add what they reset. */
    public void onLoadChanged(boolean loading) {
    }

    public void setGuiAvailable(boolean available) {
        guiAvailable = available;
    }

    /** Clears the error of the last action. */
    public void resetStatus() {
        lastErrorCode = 0;
        lastErrorText = "";
    }

    /** Records the error as the engine's last error. */
    public void reportError(TelteTixException e) {
        lastErrorCode = e.errorCode;
        lastErrorText = e.getMessage() == null ? "" : e.getMessage();
    }

    public void reportError(Exception e) {
        reportError(e instanceof TelteTixException ? (TelteTixException) e
                : new TelteTixException(e, TelteTixException.SYSTEM_ERROR, String.valueOf(e.getMessage())));
    }

    public void reportException(TelteTixException e) {
        reportError(e);
    }

    public void reportException(Exception e) {
        reportError(e);
    }

    /** Records the error and raises it. */
    public void handleError(TelteTixException e) throws TelteTixException {
        reportError(e);
        throw e;
    }

    public void handleError(Exception e) throws TelteTixException {
        if (e instanceof TelteTixException) handleError((TelteTixException) e);
        else handleError(new TelteTixException(e, TelteTixException.SYSTEM_ERROR, String.valueOf(e.getMessage())));
    }

    /**
     * Reads or sets a setting: "name" returns its value, "name=value" sets it. The base knows no
     * settings; engines add theirs.
     */
    public String config(String setting) throws TelteTixException {
        if (setting == null) return "";
        int eq = setting.indexOf('=');
        String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        throw new TelteTixException(303, "Unknown configuration setting: " + name + ".");
    }
}
