package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of the configuration that the monitor's start rests on. */
public class CoreConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Back to the built-in values (or the web tests' file) for the tests that follow. */
    @After
    public void tearDown() {
        ConfigManager.initDefaults();
        if (WebTestSupport.config != null)
            ConfigManager.load(WebTestSupport.config.getPath());
    }

    private String load(String text) throws Exception {
        File f = tmp.newFile();
        // the log goes to this test's folder
        text = "LogNameTemplate = " + new File(tmp.getRoot(), "HiTrack").getPath() + "\n" + text;
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        ConfigManager.initDefaults();
        ConfigManager.load(f.getPath());
        return f.getPath();
    }

    @Test
    public void fileOverridesBuiltInValuesWithoutRegardToCase() throws Exception {
        load("queryinterval = 2:30\nsiteid = ABC\nNewItem = hello\n");
        assertEquals("8.0.0", ConfigManager.getStringOrDefault("Version", "?"));
        assertEquals(150, ConfigManager.getIntOrDefault("QueryInterval", 0));
        assertEquals("ABC", Settings.getStringOrDefault("SiteId", "?"));
        assertEquals("hello", ConfigManager.getTextOrThrow("newitem"));
        assertEquals(7, ConfigManager.getIntOrDefault("NoSuchItem", 7));
        try {
            ConfigManager.getIntOrThrow("NoSuchItem");
            fail();
        } catch (ConfigException e) {
            assertTrue(e.getMessage().contains("NoSuchItem"));
        }
    }

    @Test
    public void rewriteKeepsChangedValues() throws Exception {
        String name = load("SiteId = ABC\n");
        java.util.Date before = new java.util.Date(System.currentTimeMillis() - 1000);
        ConfigManager.getItem("SiteId").setValue("XYZ");
        ConfigManager.rewriteFile();
        assertTrue(ConfigManager.isBeforeLastWrite(before));
        ConfigManager.initDefaults();
        ConfigManager.load(name);
        assertEquals("XYZ", ConfigManager.getTextOrThrow("SiteId"));
    }

    @Test
    public void callHomeAgentsAreReadFromAndWrittenToTheFile() throws Exception {
        Transport.agents.clear();
        String name = load("FTPport = 2121\nCallHomeEnabled = yes\nFTPhost = 127.0.0.1\n"
            + "CallHomeEnabled = no\nDialUpNumber = 5551234\n");
        assertEquals(2, Transport.agentCount());
        assertEquals("127.0.0.1:2121/anonymous", Transport.getAgent(1).getDestination());
        assertTrue(Transport.getAgent(1).enabled);
        assertFalse(Transport.getAgent(2).enabled);
        ConfigManager.rewriteFile();
        Transport.agents.clear();
        ConfigManager.initDefaults();
        ConfigManager.load(name);
        assertEquals(2, Transport.agentCount());
        assertEquals("COM1:5551234", Transport.getAgent(2).getDestination());
        ConfigManager.load(null);
        assertEquals(2, Transport.agentCount());
        Transport.agents.clear();
    }

    @Test
    public void debugFlagsAndFormIds() throws Exception {
        load("DebugFlags = 68\n");
        assertTrue(ConfigManager.isFlagSet(4));
        assertTrue(Config.isFlagSet(1088));
        assertFalse(ConfigManager.isFlagSet(2));
        ConfigManager.setDebugThread(true);
        assertTrue(ConfigManager.isFlagSet(2));
        ConfigManager.setDebugThread(false);
        assertEquals("", ConfigManager.buildKey(0));

        String id = ConfigManager.getCurrentId();
        assertFalse(ConfigManager.checkId("x" + id));
        assertTrue(ConfigManager.checkId(id));
        assertFalse(ConfigManager.checkId(id));
        ConfigManager.restoreCurrentId();
        assertEquals(id, ConfigManager.getCurrentId());
    }
}
