package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Authenticator;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line modes of the monitor, each run as `java HitDFmon ARGS` in a scratch folder
 * holding the sample configuration.
 */
public class HitDFmonModesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        String config = new String(Files.readAllBytes(new File("HitDFmon.config.sample").toPath()), StandardCharsets.UTF_8)
            .replace("HTMLservicePort = 8080", "HTMLservicePort = 0");
        write("HitDFmon.config", config);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** All the log files the run wrote. */
    private String log() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (File f : dir.listFiles()) {
            if (f.getName().startsWith("HiTrack") && f.getName().endsWith(".log")) {
                sb.append(read(f.getName()));
            }
        }
        return sb.toString();
    }

    private Process start(String... args) throws Exception {
        // the class path of this test, each entry made absolute for the scratch folder
        StringBuilder cp = new StringBuilder();
        for (String e : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                .split(File.pathSeparator)) {
            cp.append(cp.length() > 0 ? File.pathSeparator : "").append(new File(e).getAbsolutePath());
        }
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp.toString(),
            HitDFmon.class.getName()));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "out.txt")).start();
    }

    /** Runs a mode that ends by itself; returns its exit code. */
    private int run(String... args) throws Exception {
        Process p = start(args);
        assertTrue("mode did not end", p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /** Starts the monitor, waits for its loop to run, and stops it. */
    private String runMonitor(String... args) throws Exception {
        Process p = start(args);
        try {
            for (int i = 0; i < 300 && !log().contains("Configuration Complete"); i++) {
                Thread.sleep(100);
            }
            Thread.sleep(2500);
        } finally {
            p.destroy();
            p.waitFor(20, TimeUnit.SECONDS);
        }
        return log();
    }

    /** Columns as exportCsv writes them: names, site id, addresses, CER, type, interfaces. */
    private static final String DEVICES =
        "Array1,Room1,,SITE1,127.0.0.1,,,df,,\n"
      + "Switch2,Room2,SN2002,SITE2,127.0.0.2,,,brocade,,\n";

    @Test
    public void theMonitorsAuthenticatorHandsNoCredentials() {
        Authenticator.setDefault(new LoginAuthenticator());   // as the monitor's start installs it
        assertNull(Authenticator.requestPasswordAuthentication("device.example", null, 80, "http", "array", "basic"));
    }

    @Test
    public void usageIsPrinted() throws Exception {
        assertEquals(0, run("?"));
        String out = read("out.txt");
        assertTrue(out, out.contains("Usage:-"));
        assertTrue(out, out.contains("idle (configurationFile)"));
    }

    @Test
    public void importWithoutFileIsFatal919() throws Exception {
        assertEquals(1, run("import"));
        assertTrue(read("out.txt").contains("Fatal Error"));
        assertTrue(log().contains("00919 COMMA-DELIMITED-FILE MUST BE SPECIFIED"));
    }

    @Test
    public void importExportRoundTrip() throws Exception {
        write("devices.csv", DEVICES + "Other3,Room3,,SITE3,127.0.0.3,,,nosuchtype,,\n");
        assertEquals(0, run("import", "devices.csv"));
        assertTrue(new File(dir, "DFFILE.STORE").length() > 32);
        assertTrue(log().contains("Ignoring!: Other3"));
        assertEquals(0, run("export", "out.csv"));
        String out = read("out.csv");
        assertTrue(out, out.contains("Array1") && out.contains("127.0.0.1"));
        assertTrue(out, out.contains("Switch2") && out.contains("127.0.0.2"));
        assertTrue(out, !out.contains("Other3"));
        // importing what was exported gives the same export again
        Files.copy(new File(dir, "out.csv").toPath(), new File(dir, "again.csv").toPath());
        assertEquals(0, run("import", "again.csv"));
        assertEquals(0, run("export", "out2.csv"));
        assertEquals(out, read("out2.csv"));
    }

    @Test
    public void quoteInOneLineLeavesTheNextLineIntact() throws Exception {
        write("devices.csv", "Array1,Room1,,SITE1,127.0.0.1,,,df,,eth0\"\n"
            + "Switch2,Room2,SN2002,SITE2,127.0.0.2,,,brocade,,\n");
        assertEquals(0, run("import", "devices.csv"));
        assertEquals(0, run("export", "out.csv"));
        String out = read("out.csv");
        assertTrue(out, out.contains("Switch2") && out.contains("127.0.0.2"));
    }

    @Test
    public void showStoragePrintsTheStore() throws Exception {
        write("devices.csv", DEVICES);
        assertEquals(0, run("import", "devices.csv"));
        assertEquals(0, run("showstorage"));
        String out = read("out.txt") + log();
        assertTrue(out, out.contains("Array1") && out.contains("Switch2"));
    }

    @Test
    public void monitorAndIdleModesRun() throws Exception {
        String log = runMonitor();
        assertTrue(log, log.contains("Configuration Complete"));
        assertTrue(log, log.contains("Starting other threads"));
        assertTrue(new File(dir, "DFFILE.STORE").exists());
        assertTrue(new File(dir, "secret.store").exists());
        log = runMonitor("idle", "HitDFmon.config");
        assertTrue(log, log.contains("Last Daily Report on"));
    }

    @Test
    public void resetPassThenRunsTheMonitor() throws Exception {
        String log = runMonitor("resetPass");
        assertTrue(log, log.contains("Logon User passwords reset"));
        assertTrue(log, log.contains("Configuration Complete"));
    }

    @Test
    public void missingOrBrokenConfigIsFatal() throws Exception {
        assertEquals(1, run("nosuch.config"));
        assertTrue(log().contains("CONFIGURATION FILE NOT FOUND: nosuch.config"));
        write("broken.config", "SiteId = X\nthis line has no value\n");
        assertEquals(1, run("broken.config"));
        assertTrue(log().contains("BAD CONFIGURATION LINE 2 IN broken.config"));
        write("limits.config", "DailyCall = 5000\n");
        assertEquals(1, run("limits.config"));
        assertTrue(log().contains("INVALID CONFIGURATION VALUE DailyCall = 5000"));
    }
}
