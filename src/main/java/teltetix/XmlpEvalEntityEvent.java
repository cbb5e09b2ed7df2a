package teltetix;

import java.util.EventObject;

/**
 * Data for the EvalEntity event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpEvalEntityEvent extends EventObject {
  public String entity = null;
  public String value = null;

  public XmlpEvalEntityEvent(Object source) {
    super(source);
  }

}
