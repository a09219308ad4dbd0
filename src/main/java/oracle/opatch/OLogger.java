package oracle.opatch;

/**
 * Logging and user messages of OPatch: console and log-file output with level thresholds, and
 * "OUI-67xxx" messages looked up in the OPatchRuntimeRes bundle.
 */
public class OLogger {

    // Levels rise from FINEST to SEVERE (CmdLineParser relies on the order); the values are those
    // of java.util.logging.Level.
    public static final int FINEST = 300;
    public static final int FINER = 400;
    public static final int FINE = 500;
    public static final int CONFIG = 700;
    public static final int INFO = 800;
    public static final int WARNING = 900;
    public static final int SEVERE = 1000;

    private static int logLevel = INFO;
    private static int logFileLevel = INFO;
    private static boolean debug = false;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogFileLevel(int level) {
        logFileLevel = level;
    }

    public static int getLogFileLevel() {
        return logFileLevel;
    }

    public static void setDebug(boolean flag) {
        debug = flag;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getLogFileName() {
        throw new UnsupportedOperationException("TODO");
    }

    public static void closeLogFile() {
        // TODO: round 2 (no log file is opened yet)
    }

    public static String getString(String key) {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getString(String key, Object[] args) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void printlnres(String key) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void printlnres(String key, Object[] args) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void info(String key) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void info(String key, Object[] args) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void warn(String keyOrText) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void warn(String key, Object[] args) {
        throw new UnsupportedOperationException("TODO");
    }

    public static String error(String key) {
        throw new UnsupportedOperationException("TODO");
    }

    public static String error(String key, Object[] args) {
        throw new UnsupportedOperationException("TODO");
    }

    // The output methods below have minimal bodies (console only, no log file yet) because
    // OPatchEnv's static start and the parser call them early. Round 2 writes the real behaviour.

    public static void println(String msg) {
        System.out.println(msg);
    }

    public static void printlnOnConsole(String msg) {
        System.out.println(msg);
    }

    public static void printlnOnLog(String msg) {
    }

    public static void printlnOnLog(int level, String msg) {
    }

    public static void printlnOnLogAndVerbose(String msg) {
    }

    public static void log(int level, String msg) {
    }

    public static void justlog(int level, String msg) {
    }

    public static void verbose(Object caller, StringBuffer msg) {
    }

    public static void debug(StringBuffer msg) {
    }

    public static void logTime(StringBuffer msg) {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
