package teltetix;

import java.util.EventObject;

/**
 * Data for the EvalEntity event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestEvalEntityEvent extends EventObject {
  public String entity = null;
  public String value = null;

  public RestEvalEntityEvent(Object source) {
    super(source);
  }

}
