package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * OLogger's messages: filled from the English bundle, or from the pt_BR one under a pt_BR
 * locale; and its log file, which also gets the records written before it opened.
 */
public class OLoggerTest {

    private Locale saved;

    @Before
    public void keepLocale() {
        saved = Locale.getDefault();
        // Messages are checked against English text, so the default locale is pinned here.
        // restoreLocale puts it back for other tests.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void fillsEnglishMessageWithArguments() {
        assertEquals("Apply adding interim patch '1001' to inventory",
                     OLogger.getString("OUI-67085", new Object[] {"Apply", "1001"}));
        // without arguments the text is printed as it is; an unknown key or a plain text comes back
        assertTrue(OLogger.getString("OUI-67129").indexOf("'opatch rollback -help'") > 0);
        // A text that is no key comes back as it is, and error returns the text it prints.
        assertEquals("plain text", OLogger.getString("plain text"));
        assertEquals("Patch 7 failed", OLogger.error("Patch 7 failed"));
    }

    @Test
    public void usesPortugueseBundleUnderPtBrLocale() {
        // The bundle follows the default locale at the time of the call.
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("Copiando o arquivo para \"lib/a.txt\"",
                     OLogger.getString("OUI-67047", new Object[] {"lib/a.txt"}));
        // a key pt_BR lacks comes from the English base bundle
        assertEquals("Retrying the copy to \"x\"...",
                     OLogger.getString("OUI-67623", new Object[] {"x"}));
    }

    @Test
    public void logFileGetsEarlierRecords() throws Exception {
        String name = OLogger.getLogFileName();
        // The name carries the time it was made, and asking twice gives the same name.
        assertTrue(name, name.matches("opatch\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.log"));
        assertEquals(name, OLogger.getLogFileName());

        // This is written before any log file is open, yet it must reach the file tagged INFO.
        OLogger.printlnOnLog("before the log opened");
        // "sub" does not exist yet, so openLogFile must create the missing folders.
        File log = new File(Files.createTempDirectory("ologger").toFile(), "sub/" + name);
        OLogger.openLogFile(log.getPath());
        // A FINE record is below the file's threshold and is not written.
        OLogger.justlog(OLogger.FINE, "below the file threshold");
        OLogger.warn("OUI-67005", new Object[] {"1001"});
        OLogger.closeLogFile();
        // Output after closeLogFile does not reach the file.
        OLogger.println("after close");

        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.indexOf("[INFO] before the log opened") > 0);
        assertTrue(text, text.indexOf("[WARNING] Interim patch 1001 is not in the inventory") > 0);
        assertTrue(text, text.indexOf("below the file threshold") < 0);
        assertTrue(text, text.indexOf("after close") < 0);
    }
}
