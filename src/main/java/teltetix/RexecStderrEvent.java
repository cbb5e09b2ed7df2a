package teltetix;

import java.util.EventObject;

/**
 * Data for the Stderr event of Rexec. Fields keep their defaults until the firing side sets them.
 */
public class RexecStderrEvent extends EventObject {
  public byte[] text = null;
  public boolean EOL = false;

  public RexecStderrEvent(Object source) {
    super(source);
  }

}
