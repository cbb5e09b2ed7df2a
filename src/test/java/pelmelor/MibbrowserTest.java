package pelmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import EvdeRia.MibLoader;
import EvdeRia.SnmpException;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mibbrowser loads two small MIB modules written here, the second importing the first. The test
 * starts behind the licence check, on the loader Mibbrowser builds, with the component receiving
 * the events.
 */
public class MibbrowserTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private final Mibbrowser browser = new Mibbrowser();
  private final MibLoader loader = new MibLoader(browser, browser);
  private final List<String> events = new ArrayList<String>();

  private String write(String name, String text) throws Exception {
    File f = new File(dir.getRoot(), name);
    Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    return f.getPath();
  }

  private void listen() throws Exception {
    browser.addMibbrowserEventListener(new DefaultMibbrowserEventListener() {
      public void importSymbols(MibbrowserImportSymbolsEvent e) {
        events.add("import " + e.symbols + " from " + e.moduleName);
      }
      public void mibNode(MibbrowserMibNodeEvent e) {
        events.add(e.nodeLabel + " " + e.nodeOid + " " + e.nodeTypeString + " " + e.nodeSyntaxString);
      }
      public void error(MibbrowserErrorEvent e) {
        events.add("error " + e.description);
      }
    });
  }

  @Test
  public void loadsAnImportingModuleAndBrowsesItsNodes() throws Exception {
    listen();
    write("TEST-BASE-MIB.mib", "TEST-BASE-MIB DEFINITIONS ::= BEGIN\n"
        + "testRoot OBJECT IDENTIFIER ::= { iso 3 6 1 4 1 99999 }\n"
        + "TestStatus ::= INTEGER { up(1), down(2) }\n"
        + "END\n");
    String app = write("TEST-APP-MIB.mib", "TEST-APP-MIB DEFINITIONS ::= BEGIN\n"
        + "IMPORTS testRoot, TestStatus FROM TEST-BASE-MIB;\n"
        + "appStatus OBJECT-TYPE\n  SYNTAX TestStatus\n  MAX-ACCESS read-write\n  STATUS current\n"
        + "  DESCRIPTION \"Application status.\"\n  ::= { testRoot 1 }\n"
        + "appName OBJECT-TYPE\n  SYNTAX OCTET STRING\n  MAX-ACCESS read-only\n  STATUS current\n"
        + "  DESCRIPTION \"Application name.\"\n  ::= { testRoot 2 }\n"
        + "END\n");
    loader.loadMib(app);

    loader.selectNode("appStatus");
    assertEquals("1.3.6.1.4.1.99999.1", loader.getCurrentOid());
    assertEquals(Mibbrowser.stxInteger, loader.getCurrentSyntax());
    assertEquals("TestStatus", loader.getCurrentSyntaxText());
    assertEquals(Mibbrowser.accReadWrite, loader.getCurrentAccess());
    assertEquals("OBJECT-TYPE", loader.getCurrentKindName());
    assertEquals("Application status.", loader.getCurrentDescription());
    assertEquals("up(1), down(2)", loader.getConfigValue("ReturnEnumValues"));

    loader.selectNode("1.3.6.1.4.1.99999");
    loader.reportSubtree();
    assertEquals("[import testRoot, TestStatus from TEST-BASE-MIB,"
        + " testRoot 1.3.6.1.4.1.99999 OBJECT-IDENTITY ,"
        + " appStatus 1.3.6.1.4.1.99999.1 OBJECT-TYPE TestStatus,"
        + " appName 1.3.6.1.4.1.99999.2 OBJECT-TYPE OCTET STRING]", events.toString());
  }

  @Test
  public void trapBeforeItsEnterpriseIsPlacedUnderIt() throws Exception {
    loader.loadMib(write("TEST-TRAP-MIB.mib", "TEST-TRAP-MIB DEFINITIONS ::= BEGIN\n"
        + "testTrap TRAP-TYPE\n  ENTERPRISE testRoot\n  DESCRIPTION \"Test trap.\"\n  ::= 3\n"
        + "testRoot OBJECT IDENTIFIER ::= { iso 3 6 1 4 1 99999 }\n"
        + "END\n"));
    listen();
    loader.selectNode("1.3.6.1.4.1.99999");
    loader.reportSubtree();
    assertEquals("[testRoot 1.3.6.1.4.1.99999 OBJECT-IDENTITY ,"
        + " testTrap 1.3.6.1.4.1.99999.3 TRAP-TYPE ]", events.toString());
  }

  @Test
  public void brokenModuleIsReported() throws Exception {
    try {
      loader.loadMib(write("BROKEN-MIB.mib", "BROKEN-MIB DEFINITIONS BEGIN\nEND\n"));
      fail("a broken module must not load");
    } catch (SnmpException e) {
      assertEquals(MibLoader.ERROR_SYNTAX, e.errorCode);
      assertTrue(e.getMessage(), e.getMessage().contains("Missing \"::=\""));
    }
  }
}
