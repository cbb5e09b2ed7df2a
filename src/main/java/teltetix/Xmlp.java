package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;
import java.util.Vector;

/**
 * XML parser bean. Its methods check the licence and hand the text to an XmlpEngine, whose parser
 * calls back into the fire methods below; each event goes to the one registered listener.
 */
public class Xmlp implements Serializable {

  private transient XmlpEventListener eventListener = null;
  private String runtimeLicense = null;
  // Set after the first verifyLicense that returns normally; input, flush, parseFile and reset check it.
  private boolean licenseChecked = false;

  private transient XmlpEngine engine = new XmlpEngine(this);

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String val) {
  }

  public Xmlp() {
  }

  public boolean isBuildDOM() {
    return engine.buildDOM;
  }

  public void setBuildDOM(boolean val) throws TelteTixException {
    engine.buildDOM = val;
  }

  public String getExtraNameChars() {
    return engine.extraNameChars;
  }

  public void setExtraNameChars(String val) throws TelteTixException {
    engine.extraNameChars = val == null ? "" : val;
  }

  public String getExtraSpaceChars() {
    return engine.extraSpaceChars;
  }

  public void setExtraSpaceChars(String val) throws TelteTixException {
    engine.extraSpaceChars = val == null ? "" : val;
  }

  public boolean isFlushOnEOL() {
    return engine.flushOnEOL;
  }

  public void setFlushOnEOL(boolean val) throws TelteTixException {
    engine.flushOnEOL = val;
  }

  public XMLNamespaceList getNamespaces() {
    return new XMLNamespaceList(engine.namespaces, true);
  }

  public int getOffset() {
    return engine.offset;
  }

  public boolean isValidate() {
    return engine.validate;
  }

  public void setValidate(boolean val) throws TelteTixException {
    engine.validate = val;
  }

  public XMLAttributeList getXAttributes() {
    return new XMLAttributeList(engine.current == null ? new Vector() : engine.current.attributes, true);
  }

  public XMLElementList getXChildren() {
    return new XMLElementList(engine.getXChildren(), true);
  }

  public String getXElement() {
    return engine.current == null ? "" : engine.current.getName();
  }

  public String getXNamespace() {
    return engine.current == null ? "" : engine.current.getNamespace();
  }

  public String getXParent() {
    return engine.getXParent();
  }

  public String getXPath() {
    return engine.xpath;
  }

  public void setXPath(String val) throws TelteTixException {
    try {
      engine.setXPath(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getXPrefix() {
    return engine.current == null ? "" : engine.current.getPrefix();
  }

  public String getXSubTree() {
    return engine.getXSubTree();
  }

  public String getXText() {
    return engine.current == null ? "" : engine.current.getText();
  }

  public String getRuntimeLicense() {
    if (runtimeLicense == null || runtimeLicense.length() == 0) {
      try {
        runtimeLicense = LicenseChecker.fetchLicense(54, xmlpClass == null ? xmlpClass = loadClass("teltetix.Xmlp") : xmlpClass, new int[1]);
      } catch (Exception e) {
      }
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  // Sets the run-time license key; "-" clears it.
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
    }
  }

  private void checkLicense() {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(54, xmlpClass == null ? xmlpClass = loadClass("teltetix.Xmlp") : xmlpClass, runtimeLicense);
      licenseChecked = true;
    }
  }

  // Adds text to the document.
  public void input(String text) throws TelteTixException {
    try {
      checkLicense();
      engine.input(text);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  // Parses all text given to input since the last flush or reset.
  public void flush() throws TelteTixException {
    try {
      checkLicense();
      engine.flush();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void parseFile(String fileName) throws TelteTixException {
    try {
      checkLicense();
      engine.parseFile(fileName);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void reset() throws TelteTixException {
    try {
      checkLicense();
      engine.reset();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void writeObject(ObjectOutputStream out) throws IOException {
  }

  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  /**
   * Every fire method follows this pattern. With no listener, the event is dropped. A Throwable
   * from the handler is wrapped in a ControlException with code -1 and an "External application
   * error: " message and passed to the listener's error handler.
   */
  private void failed(Throwable t) {
    ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
    XmlpErrorEvent ee = new XmlpErrorEvent(this);
    ee.errorCode = ex.errorCode;
    ee.description = ex.getMessage();
    eventListener.error(ee);
  }

  public void fireCharacters(byte[] text) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpCharactersEvent e = new XmlpCharactersEvent(this);
      e.text = text;
      try {
        listener.characters(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void fireComment(String text) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpCommentEvent e = new XmlpCommentEvent(this);
      e.text = text;
      try {
        listener.comment(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void fireEndElement(String namespace, String element, String QName, boolean isEmpty) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpEndElementEvent e = new XmlpEndElementEvent(this);
      e.namespace = namespace;
      e.element = element;
      e.QName = QName;
      e.isEmpty = isEmpty;
      try {
        listener.endElement(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void fireEndPrefixMapping(String prefix) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpEndPrefixMappingEvent e = new XmlpEndPrefixMappingEvent(this);
      e.prefix = prefix;
      try {
        listener.endPrefixMapping(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void fireError(int errorCode, String description) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpErrorEvent e = new XmlpErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable t) {
      }
    }
  }

  public void fireEvalEntity(String entity, String[] value) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpEvalEntityEvent e = new XmlpEvalEntityEvent(this);
      e.entity = entity;
      e.value = value[0];
      try {
        listener.evalEntity(e);
      } catch (Throwable t) {
        failed(t);
      }
      value[0] = e.value;
    }
  }

  public void fireIgnorableWhitespace(String text) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpIgnorableWhitespaceEvent e = new XmlpIgnorableWhitespaceEvent(this);
      e.text = text;
      try {
        listener.ignorableWhitespace(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void fireMeta(String text) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpMetaEvent e = new XmlpMetaEvent(this);
      e.text = text;
      try {
        listener.meta(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void firePI(String text) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpPIEvent e = new XmlpPIEvent(this);
      e.text = text;
      try {
        listener.PI(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void fireSpecialSection(String sectionId, String text) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpSpecialSectionEvent e = new XmlpSpecialSectionEvent(this);
      e.sectionId = sectionId;
      e.text = text;
      try {
        listener.specialSection(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void fireStartElement(String namespace, String element, String QName, boolean isEmpty) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpStartElementEvent e = new XmlpStartElementEvent(this);
      e.namespace = namespace;
      e.element = element;
      e.QName = QName;
      e.isEmpty = isEmpty;
      try {
        listener.startElement(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  public void fireStartPrefixMapping(String prefix, String URI) {
    XmlpEventListener listener = eventListener;
    if (listener != null) {
      XmlpStartPrefixMappingEvent e = new XmlpStartPrefixMappingEvent(this);
      e.prefix = prefix;
      e.URI = URI;
      try {
        listener.startPrefixMapping(e);
      } catch (Throwable t) {
        failed(t);
      }
    }
  }

  /**
   * Only one listener is held: adding replaces the previous one, and TooManyListenersException is
   * never thrown.
   */
  public synchronized void addXmlpEventListener(XmlpEventListener l) throws TooManyListenersException {
    eventListener = l;
  }

  public synchronized void removeXmlpEventListener(XmlpEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }

  // Loads a class by name, turning a missing class into NoClassDefFoundError.
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

  public static Class xmlpClass;

}
