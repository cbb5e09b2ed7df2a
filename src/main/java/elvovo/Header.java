package elvovo;

import EvnoTo.HeaderData;
import EvnoTo.TelteTixException;

/**
 * Public view of a HeaderData field/value pair. Core errors are rethrown as ElvoVoException.
 */
public class Header implements Cloneable {
  public HeaderData headerData = null;

  public Header() {
        headerData = new HeaderData();
  }

  public Header(String field, String value) {
        headerData = new HeaderData(field, value);
  }

  /**
   * Keeps the given record by reference, so the view and the record share state.
   */
  public Header(HeaderData h) {
    headerData = h;
  }

  public String getField() {
    return headerData.field;
  }
  public void setField(String field) throws ElvoVoException {
    try { this.headerData.field = field; } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public String getValue() {
    return headerData.value;
  }
  public void setValue(String value) throws ElvoVoException {
    try { headerData.value = value; } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  /**
   * Clones the HeaderData, so the copy does not share state with this header.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return new Header((HeaderData)headerData.clone());
  }
}
