package teltetix;

import java.util.EventObject;

/**
 * Data for the Stdout event of Rshell. Fields keep their defaults until the firing side sets them.
 */
public class RshellStdoutEvent extends EventObject {
  public byte[] text = null;
  public boolean EOL = false;

  public RshellStdoutEvent(Object source) {
    super(source);
  }

}
