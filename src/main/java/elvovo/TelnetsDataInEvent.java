package elvovo;

import java.util.EventObject;

/**
 * Data for dataIn. The other fields stay null until the firing side sets them.
 */
public class TelnetsDataInEvent extends EventObject {
  public byte[] text = null;

  public TelnetsDataInEvent(Object source) {
    super(source);
  }

}
