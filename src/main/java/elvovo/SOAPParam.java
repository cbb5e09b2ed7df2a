/*
 * Mutable facade over a SoapParameter that exposes its attributes, name and value through getters
 * and setters. Each setter turns TelteTixException into ElvoVoException.
 */
package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.SoapParameter;

public class SOAPParam implements Cloneable {

  public SoapParameter param = null;

  public SOAPParam() {
    param = new SoapParameter();
  }

  public SOAPParam(String name, String value) {
    param = new SoapParameter(name, value);
  }

  /**
   * Stores the given object itself, so edits made through this wrapper show up in that object.
   */
  public SOAPParam(SoapParameter param) {
    this.param = param;
  }

  public String getAttrs() {
    return param.attributes;
  }

  /**
   * An TelteTixException is rethrown wrapped in ElvoVoException, as in the other setters.
   */
  public void setAttrs(String attrs) throws ElvoVoException {
    try {
      param.attributes = attrs;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getName() {
    return param.name;
  }

  public void setName(String name) throws ElvoVoException {
    try {
      param.name = name;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getValue() {
    return param.value;
  }

  public void setValue(String value) throws ElvoVoException {
    try {
      param.value = value;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  
  /**
   * Wraps a clone of the SoapParameter instead of sharing it with this instance.
   */
  public Object clone() throws CloneNotSupportedException {
    return new SOAPParam((SoapParameter) (param.clone()));
  }

}
