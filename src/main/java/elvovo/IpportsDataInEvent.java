package elvovo;

import java.util.EventObject;

/**
 * Data for dataIn. The flags stay false, the other fields stay null until the firing side sets
 * them.
 */
public class IpportsDataInEvent extends EventObject {
  public byte[] text = null;
  public boolean EOL = false;

  public IpportsDataInEvent(Object source) {
    super(source);
  }

}
