/*
 * Mutable handle on one DavProperty. It carries a name, namespace field, XML value and attribute
 * text, and records an operation code and a status. A wrapper built from an existing DavProperty
 * shares that object, so edits made through the wrapper are visible to anyone else holding it;
 * clone returns a wrapper around impl's clone instead.
 */
package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.DavProperty;

/**
 * Wrapper over a DavProperty. The getters and setters read and write its fields directly.
 */
public class DAVProperty implements Cloneable {


  /**
   * Operation codes read and written through getOperation and setOperation; setOperation stores
   * whatever int it is given without checking it against these three.
   */
  public static final int opNone = 0;
  public static final int opSet = 1;
  public static final int opDelete = 2;

  public DavProperty impl = null;
  
  public DAVProperty() {
    impl = new DavProperty();
  
  }
  
  public DAVProperty(String name) {
    impl = new DavProperty(name);
  
  }
  
  /**
   * Stores the given reference itself, so the DavProperty is shared with the caller; if it is
   * null, every accessor throws NullPointerException.
   */
  public DAVProperty(DavProperty impl) {
    this.impl = impl;  }
  
  public String getAttr() {
    return impl.attributeText;
  }

  public void setAttr(String attr) throws ElvoVoException {
    try {
      impl.attributeText = attr;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public String getName() {
    return impl.localName;
  }

  public void setName(String name) throws ElvoVoException {
    try {
      impl.localName = name;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Reads the namespacePrefix field of impl, and setNamespaceURI writes that same field.
   */
  public String getNamespaceURI() {
    return impl.namespacePrefix;
  }

  public void setNamespaceURI(String namespaceURI) throws ElvoVoException {
    try {
      impl.namespacePrefix = namespaceURI;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public int getOperation() {
    return impl.position;
  }

  public void setOperation(int operation) throws ElvoVoException {
    try {
      impl.position = operation;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Read-only in this wrapper, since no setter exists for the status text.
   */
  public String getStatus() {
    return impl.statusMessage;
  }

  /**
   * Returns impl's innerXml field unchanged.
   */
  public String getValue() {
    return impl.innerXml;
  }

  public void setValue(String value) throws ElvoVoException {
    try {
      impl.innerXml = value;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    return new DAVProperty((DavProperty) impl.clone());
  }
}
