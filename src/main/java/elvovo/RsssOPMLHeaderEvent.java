/*
 * Event object holding a single field and value pair of strings; both are null on construction.
 */
package elvovo;

import java.util.EventObject;

public class RsssOPMLHeaderEvent extends EventObject {

  public String field;
  public String value;

  public RsssOPMLHeaderEvent(Object source) {
    super(source);
    field = null;
    value = null;
  }

}
