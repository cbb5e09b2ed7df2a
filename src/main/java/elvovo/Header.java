package elvovo;

import EvnoTo.TelteTixException;

/**
 * Public view of a core Header field/value pair. Core errors are rethrown as ElvoVoException.
 */
public class Header implements Cloneable {
  public EvnoTo.Header headerData = null;

  public Header() {
        headerData = new EvnoTo.Header();
  }

  public Header(String field, String value) {
        headerData = new EvnoTo.Header(field, value);
  }

  /**
   * Keeps the given record by reference, so the view and the record share state.
   */
  public Header(EvnoTo.Header h) {
    headerData = h;
  }

  public String getField() {
    return headerData.name;
  }
  public void setField(String field) throws ElvoVoException {
    try { this.headerData.name = field; } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public String getValue() {
    return headerData.value;
  }
  public void setValue(String value) throws ElvoVoException {
    try { headerData.value = value; } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  /**
   * Clones the EvnoTo.Header, so the copy does not share state with this header.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return new Header((EvnoTo.Header)headerData.clone());
  }
}
