package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.ControlException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Xmlp's parsing, driven through the XmlpEngine that Xmlp hands its input to (behind its licence
 * check), with an Xmlp as the engine's owner so that events reach the registered listener.
 */
public class XmlpTest {

  private final List<String> events = new ArrayList<String>();

  private XmlpEngine engine() throws Exception {
    final Xmlp xmlp = new Xmlp();
    final XmlpEngine engine = new XmlpEngine(xmlp);
    xmlp.addXmlpEventListener(new DefaultXmlpEventListener() {
      public void startElement(XmlpStartElementEvent e) {
        String attrs = "";
        for (int i = 0; i < engine.current.attributes.size(); i++) {
          MiteRex.XmlAttribute a = (MiteRex.XmlAttribute) engine.current.attributes.get(i);
          attrs += " " + a.name + "=" + a.value;
        }
        events.add("start " + e.namespace + "|" + e.element + "|" + e.QName + (e.isEmpty ? " empty" : "") + attrs);
      }
      public void endElement(XmlpEndElementEvent e) { events.add("end " + e.element); }
      public void characters(XmlpCharactersEvent e) { events.add("text " + new String(e.text)); }
      public void comment(XmlpCommentEvent e) { events.add("comment " + e.text.trim()); }
      public void PI(XmlpPIEvent e) { events.add("pi " + e.text); }
      public void specialSection(XmlpSpecialSectionEvent e) { events.add(e.sectionId + " " + e.text); }
      public void startPrefixMapping(XmlpStartPrefixMappingEvent e) { events.add("ns " + e.prefix + "=" + e.URI); }
    });
    return engine;
  }

  @Test
  public void parsesDocumentIntoEventsInOrder() throws Exception {
    XmlpEngine engine = engine();
    engine.input("<?xml version=\"1.0\"?><r xmlns:p=\"urn:p\" id=\"7\"><!-- note -->");
    engine.input("<?go now?><p:a>t<![CDATA[<x>]]></p:a><e/></r>");
    engine.flush();
    assertEquals(List.of("ns p=urn:p", "start |r|r id=7", "comment note", "pi go now", "start urn:p|a|p:a",
        "text t", "CDATA <x>", "end a", "start |e|e empty", "end e", "end r"), events);
    engine.setXPath("/r/a");
    assertEquals("t<x>", engine.current.getText());
    assertEquals("r", engine.getXParent());
  }

  @Test
  public void acceptsSeveralTopLevelElementsAndWalksThemByXPath() throws Exception {
    XmlpEngine engine = engine();
    engine.input("<ACTION n=\"1\">one</ACTION>");
    engine.input("<ACTION n=\"2\">two</ACTION>");
    engine.flush();
    assertEquals(6, events.size());
    engine.setXPath("/ACTION[2]");
    assertEquals("two", engine.current.getText());
    assertEquals("<ACTION n=\"2\">two</ACTION>", engine.getXSubTree());
    try {
      engine.setXPath("/ACTION[3]");
      fail("missing element accepted");
    } catch (ControlException e) {
      assertEquals(203, e.errorCode);
    }
  }

  @Test
  public void aLeadingDoctypeStaysAheadOfSeveralTopLevelElements() throws Exception {
    XmlpEngine engine = engine();
    engine.input("<?xml version=\"1.0\"?>\n<!DOCTYPE log [<!ENTITY z \"zed\">]>\n<i>&z;</i><i>2</i>");
    engine.flush();
    assertEquals(List.of("start |i|i", "text zed", "end i", "start |i|i", "text 2", "end i"), events);
  }

  @Test
  public void aFileIsReadInTheEncodingItDeclares() throws Exception {
    java.io.File file = java.io.File.createTempFile("xmlp", ".xml");
    file.deleteOnExit();
    java.nio.file.Files.write(file.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><r>caf\u00e9</r>".getBytes("ISO-8859-1"));
    XmlpEngine engine = engine();
    engine.parseFile(file.getPath());
    assertEquals("caf\u00e9", engine.current.getText());
  }

  @Test
  public void reportsMalformedDocumentAfterTheEventsBeforeTheFault() throws Exception {
    XmlpEngine engine = engine();
    engine.input("<a><b></a>");
    try {
      engine.flush();
      fail("malformed document accepted");
    } catch (ControlException e) {
      assertEquals(101, e.errorCode);
      assertTrue(e.getMessage(), e.getMessage().contains("line 1"));
    }
    assertEquals(List.of("start |a|a", "start |b|b"), events);
  }

  @Test
  public void componentRefusesWithoutLicence() throws Exception {
    Xmlp xmlp = new Xmlp();
    try {
      xmlp.input("<a/>");
      fail("parsed without a licence");
    } catch (TelteTixException e) {
      assertTrue(e.getMessage() != null);
    }
  }
}
