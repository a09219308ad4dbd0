/*
 * Each test builds an OPatchCmdLineParser, registers options by type, parses an argument array
 * whose first word is the command, and then reads values by the Option handles it got back. The
 * last two tests cover failure: the static CmdLineParser records an empty command line as a syntax
 * error in OPatchEnv, and the parser itself throws OptionException on options it cannot read.
 */
package oracle.opatch;

import static org.junit.Assert.*;

import org.junit.Test;

public class OPatchCmdLineParserTest {

    @Test
    public void twiceRegisteredNameSharesItsValueReadsDoNotConsumeAndCaseIsIgnored() throws Exception {
        OPatchCmdLineParser p = new OPatchCmdLineParser();
        OPatchCmdLineParser.Option lsinvAll = p.addBooleanOption("all");
        OPatchCmdLineParser.Option queryAll = p.addBooleanOption("all");
        OPatchCmdLineParser.Option oh = p.addStringOption("oh");
        OPatchCmdLineParser.Option detail = p.addBooleanOption("detail");
        // "-All" and "-OH" match the lower-case names. "lsinventory" and "extra" are not options,
        // so they end up in the remaining arguments in order.
        p.parse(new String[]{"lsinventory", "-All", "-OH", "/h", "extra"});
        assertEquals(Boolean.TRUE, p.getOptionValue(lsinvAll));
        // Both handles registered as "all" see the same value.
        assertEquals(Boolean.TRUE, p.getOptionValue(queryAll));
        assertEquals("/h", p.getOptionValue(oh));
        // A second read returns the same value, so reading does not consume it.
        assertEquals("/h", p.getOptionValue(oh));
        // A boolean option that was not given reads as null, not Boolean.FALSE.
        assertNull(p.getOptionValue(detail));
        assertArrayEquals(new String[]{"lsinventory", "extra"}, p.getRemainingArgs());
        assertTrue(p.validateTheOptions());
    }

    @Test
    public void stringTegerIsIntegerWhenNumericElseString() throws Exception {
        OPatchCmdLineParser p = new OPatchCmdLineParser();
        // A "stringteger" value becomes an Integer when it is all digits, e.g. "500" gives 500;
        // otherwise it stays the string as typed, case kept, e.g. "Fine".
        OPatchCmdLineParser.Option level = p.addStringTegerOption("loglevel");
        p.parse(new String[]{"apply", "-loglevel", "500"});
        assertEquals(Integer.valueOf(500), p.getOptionValue(level));
        // Parsing again on the same parser replaces the earlier value of the option.
        p.parse(new String[]{"apply", "-loglevel", "Fine"});
        assertEquals("Fine", p.getOptionValue(level));
    }

    @Test
    public void preBlockTakesEverythingUpToItsEndMarker() throws Exception {
        OPatchCmdLineParser p = new OPatchCmdLineParser();
        OPatchCmdLineParser.Option pre = p.addStringOption("pre");
        OPatchCmdLineParser.Option preEnd = p.addBooleanOption("opatch_pre_end");
        OPatchCmdLineParser.Option silent = p.addBooleanOption("silent");
        // Every word between -pre and -opatch_pre_end, even a registered option such as -silent or
        // an unregistered one such as -unknown, is joined with single spaces into the value of
        // -pre. -silent is therefore left unset.
        p.parse(new String[]{"apply", "-pre", "-silent", "x", "-unknown", "-opatch_pre_end", "/patch"});
        assertEquals("-silent x -unknown", p.getOptionValue(pre));
        assertEquals(Boolean.TRUE, p.getOptionValue(preEnd));
        assertNull(p.getOptionValue(silent));
        assertArrayEquals(new String[]{"apply", "/patch"}, p.getRemainingArgs());
        assertTrue(p.validateTheOptions());

        // a block without its end marker, or an end marker without its block
        p.parse(new String[]{"apply", "-pre", "x", "/patch"});
        // validateTheOptions needs -pre and -opatch_pre_end together; either one alone fails.
        assertFalse(p.validateTheOptions());
        p.parse(new String[]{"apply", "-opatch_pre_end"});
        assertFalse(p.validateTheOptions());
    }

    @Test
    public void emptyCommandLineIsASyntaxError() throws Exception {
        // An empty array gives null and leaves the error in OPatchEnv's static state rather than
        // throwing.
        assertNull(CmdLineParser.parse(new String[0]));
        assertTrue(OPatchEnv.isSyntaxError());
        assertTrue(OPatchEnv.getSyntaxErrorMsg(), OPatchEnv.getSyntaxErrorMsg().startsWith("Unrecognized Command"));
    }

    @Test
    public void unknownOrUnreadableOptionThrows() {
        OPatchCmdLineParser p = new OPatchCmdLineParser();
        p.addIntegerOption("delay");
        p.addStringOption("oh");
        // The three cases are an unregistered name, a non-numeric value for an integer option, and
        // a string option with no value after it. Each message starts with the option exactly as
        // typed.
        String[][] bad = {{"apply", "-nosuch"}, {"apply", "-delay", "soon"}, {"apply", "-oh"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                p.parse(bad[i]);
                // fail throws an AssertionError, which the catch below does not take, so a parse
                // that does not throw ends the test.
                fail("no OptionException for " + bad[i][1]);
            } catch (OPatchCmdLineParser.OptionException e) {
                assertTrue(e.getMessage().startsWith(bad[i][1]));
            }
        }
    }
}
