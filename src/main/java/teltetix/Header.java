/*
 * Wraps a NameValue pair, exposing its name as the field and its value. Both setters rewrap
 * ControlException as TelteTixException, and clone copies the pair into a new wrapper.
 */
package teltetix;

import MiteRex.ControlException;
import MiteRex.NameValue;

public class Header
  implements Cloneable {
  public NameValue header = null;

  public Header() {
    header = new NameValue();

  }

  public Header(String nm, String val) {
    header = new NameValue(nm, val);

  }

  /**
   * The pair is held by reference, not copied, so setField and setValue also change the caller's
   * NameValue.
   */
  public Header(NameValue h) {
    header = h;

  }




  /**
   * The field is the pair's name.
   */
  public String getField() {
    return header.name;
  }

  public void setField(String name) throws TelteTixException {
    try {
      header.name = name;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getValue() {
    return header.value;
  }

  /**
   * ControlException is rewrapped as TelteTixException, as in setField.
   */
  public void setValue(String value) throws TelteTixException {
    try {
      header.value = value;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    return new Header( (NameValue) header.clone());
  }

}
