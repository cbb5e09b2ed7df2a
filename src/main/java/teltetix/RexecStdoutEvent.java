package teltetix;

import java.util.EventObject;

/**
 * Data for the Stdout event of Rexec. Fields keep their defaults until the firing side sets them.
 */
public class RexecStdoutEvent extends EventObject {
  public byte[] text = null;
  public boolean EOL = false;

  public RexecStdoutEvent(Object source) {
    super(source);
  }

}
