package teltetix;

import java.util.EventObject;

/**
 * Data for the Stderr event of Rshell. Fields keep their defaults until the firing side sets them.
 */
public class RshellStderrEvent extends EventObject {
  public byte[] text = null;
  public boolean EOL = false;

  public RshellStderrEvent(Object source) {
    super(source);
  }

}
