package EvnoTo;

/**
 * Defaults of the file transfer engines.
 */
public class SyncComponent {

  /** The user an FTP client logs on as when none is given. */
  public static final String DEFAULT_USER = "anonymous";
}
