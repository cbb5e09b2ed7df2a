/*
 * Name and value of one form field, held in a FormPart; setName goes through the part and rethrows
 * its ControlException as TelteTixException, and clone wraps a clone of the part.
 */
package teltetix;

public class FormVar implements Cloneable {
  public MiteRex.FormPart delegate = null;


  public FormVar() {
    delegate = new MiteRex.FormPart();
  }

  /**
   * Shares the given part without copying it.
   */
  public FormVar(MiteRex.FormPart delegate) {
    this.delegate = delegate;
  }

  public FormVar(String name, String value) {
    delegate = new MiteRex.FormPart(name, value);
  }

  public String getName() {
    return delegate.name;
  }

  public void setName(String name) throws TelteTixException {
    try {
      delegate.setName(name);
    }
    catch (MiteRex.ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getValue() {
    return delegate.value;
  }

  public void setValue(String value) throws TelteTixException {
    try {
      this.delegate.value = value;
    }
    catch (MiteRex.ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    return new FormVar((MiteRex.FormPart) delegate.clone());
  }

}
