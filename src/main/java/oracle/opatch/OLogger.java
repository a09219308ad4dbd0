package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Logging and user messages of OPatch: console and log-file output with level thresholds, and
 * "OUI-67xxx" messages looked up in the OPatchRuntimeRes bundle and filled with MessageFormat.
 * Records written while no log file is open are kept (up to a limit) and written to the log file
 * when one opens. No method throws.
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

    private static final String BUNDLE = "oracle.opatch.OPatchRuntimeRes";

    /** Records kept before the log file opens are limited to this many characters. */
    private static final int MAX_PENDING = 256 * 1024;

    /**
     * Until they are set, both thresholds are INFO, so FINE and lower records are left out.
     */
    private static int logLevel = INFO;
    private static int logFileLevel = INFO;
    private static boolean debug = false;

    private static String logFileName = null;
    private static PrintWriter logWriter = null;
    // Records written while no log file is open; null while one is.
    private static StringBuffer pending = new StringBuffer();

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

    /** True when set with setDebug, or when the system property OPatch.DEBUG is "true". */
    public static boolean isDebug() {
        if (debug) {
            return true;
        }
        try {
            // The property is read on every call, so setting it mid-run takes effect at once. A
            // denied property read counts as not debug.
            return "true".equalsIgnoreCase(System.getProperty("OPatch.DEBUG"));
        } catch (Throwable t) {
            return false;
        }
    }

    /** The log file's name, opatch<yyyy-MM-dd_HH-mm-ss>.log, fixed at its first call in a run. */
    public static synchronized String getLogFileName() {
        // Synchronized, so concurrent first calls get the same name. Later calls reuse it even
        // after seconds have passed.
        if (logFileName == null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            logFileName = new StringBuffer("opatch").append(f.format(new Date())).append(".log").toString();
        }
        return logFileName;
    }

    /**
     * Opens (appending) the log file at the given path, creating its folder, and writes to it the
     * records kept so far. On failure it warns and goes on without a log file.
     */
    public static synchronized void openLogFile(String path) {
        // Reopening closes the previous file first. Records already written there stay there and
        // are not copied to the new file.
        closeWriter();
        try {
            File f = new File(path);
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Append mode keeps earlier records when the same path is opened again.
            logWriter = new PrintWriter(new FileWriter(f, true));
            if (pending != null) {
                logWriter.print(pending.toString());
                // A null buffer marks that a log file is open, and writeLog then writes straight
                // to the file.
                pending = null;
            }
            logWriter.flush();
        } catch (Throwable t) {
            logWriter = null;
            if (pending == null) {
                // The buffer is restored before warning, so this warning is itself kept for a log
                // file opened later.
                pending = new StringBuffer();
            }
            warn("OUI-67015");
        }
    }

    /** Closes the log file, if open; later records are kept for a log file opened later. */
    public static synchronized void closeLogFile() {
        closeWriter();
        // A fresh buffer is started so that records written after closing are kept, not dropped.
        pending = new StringBuffer();
    }

    private static void closeWriter() {
        if (logWriter != null) {
            try {
                logWriter.flush();
                logWriter.close();
            } catch (Throwable t) {
                // nothing more can be done
            }
            logWriter = null;
        }
    }

    /** The text of a key in the message bundle of the current locale; the key itself when absent. */
    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString(key);
        } catch (Throwable t) {
            // A missing bundle or key returns the key itself, so callers always get text to print.
            return key;
        }
    }

    /** The text of a key filled with its arguments ({0}, {1}, ... as in MessageFormat). */
    public static String getString(String key, Object[] args) {
        String pattern = getString(key);
        // With null arguments the pattern is returned unformatted: "{0}" stays and quote escaping
        // is not applied.
        if (args == null) {
            return pattern;
        }
        try {
            // For example, "Patch {0} applied" with { "123" } gives "Patch 123 applied". A
            // malformed pattern is returned as it stands.
            return new MessageFormat(pattern, Locale.getDefault()).format(args);
        } catch (Throwable t) {
            return pattern;
        }
    }

    public static void printlnres(String key) {
        println(getString(key));
    }

    public static void printlnres(String key, Object[] args) {
        println(getString(key, args));
    }

    public static void info(String key) {
        log(INFO, getString(key));
    }

    public static void info(String key, Object[] args) {
        log(INFO, getString(key, args));
    }

    /** Warns with the text of a key, or with the given text when it is no key of the bundle. */
    public static void warn(String keyOrText) {
        // Free text works here because getString returns the text itself when it is not a key.
        log(WARNING, getString(keyOrText));
    }

    public static void warn(String key, Object[] args) {
        log(WARNING, getString(key, args));
    }

    /** Prints the text of the key as an error and returns it. */
    public static String error(String key) {
        String msg = getString(key);
        log(SEVERE, msg);
        return msg;
    }

    public static String error(String key, Object[] args) {
        String msg = getString(key, args);
        log(SEVERE, msg);
        return msg;
    }

    /** To the console always, and to the log. */
    public static void println(String msg) {
        console(msg);
        // The log record is written at INFO regardless of the file threshold.
        writeLog(INFO, msg);
    }

    public static void printlnOnConsole(String msg) {
        console(msg);
    }

    public static void printlnOnLog(String msg) {
        writeLog(INFO, msg);
    }

    public static void printlnOnLog(int level, String msg) {
        // Only this overload checks the threshold. printlnOnLog(String) always writes.
        if (level >= logFileLevel) {
            writeLog(level, msg);
        }
    }

    /** To the log, and to the console too when the run is verbose. */
    public static void printlnOnLogAndVerbose(String msg) {
        if (isVerbose()) {
            console(msg);
        }
        writeLog(INFO, msg);
    }

    /** To the console when level reaches the console threshold, to the log when it reaches the file's. */
    public static void log(int level, String msg) {
        if (level >= logLevel) {
            console(msg);
        }
        if (level >= logFileLevel) {
            writeLog(level, msg);
        }
    }

    /** To the log only, when level reaches the file threshold. */
    public static void justlog(int level, String msg) {
        if (level >= logFileLevel) {
            writeLog(level, msg);
        }
    }

    /** A detail of the run: on the console when verbose, in the log at level FINE. */
    public static void verbose(Object caller, StringBuffer msg) {
        String s = String.valueOf(msg);
        if (isVerbose()) {
            console(s);
        }
        // In debug mode the record is logged even when FINE is below the file threshold.
        if (isDebug() || FINE >= logFileLevel) {
            writeLog(FINE, s);
        }
    }

    /** A trace: on the console and in the log in debug mode, else in the log at level FINEST. */
    public static void debug(StringBuffer msg) {
        boolean dbg = isDebug();
        // Returns before building the string when the record would go nowhere.
        if (!dbg && FINEST < logFileLevel) {
            return;
        }
        String s = String.valueOf(msg);
        if (dbg) {
            console(s);
        }
        // In debug mode FINEST is written even above the file threshold.
        writeLog(FINEST, s);
    }

    /** The message followed by the current time, in the log (and on the console in debug mode). */
    public static void logTime(StringBuffer msg) {
        // The time is appended with no separator, so the caller's message must end with one.
        String s = new StringBuffer(String.valueOf(msg)).append(new Date().toString()).toString();
        if (isDebug()) {
            console(s);
        }
        writeLog(INFO, s);
    }

    /** The stack trace in the log, and on the console in debug mode. */
    public static void printStackTrace(Throwable t) {
        if (t == null) {
            return;
        }
        String s;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            s = sw.toString();
        } catch (Throwable e) {
            // If printing the trace fails, the throwable's toString is logged instead.
            s = String.valueOf(t);
        }
        if (isDebug()) {
            console(s);
        }
        writeLog(SEVERE, s);
    }

    private static boolean isVerbose() {
        if (isDebug()) {
            return true;
        }
        try {
            return OPatchEnv.isVerbose();
        } catch (Throwable t) {
            return false;
        }
    }

    private static void console(String msg) {
        try {
            System.out.println(msg);
        } catch (Throwable t) {
            // nothing more can be done
        }
    }

    private static String levelName(int level) {
        // Levels between the named values round down: 850 gives INFO and 299 gives FINEST.
        if (level >= SEVERE) {
            return "SEVERE";
        } else if (level >= WARNING) {
            return "WARNING";
        } else if (level >= INFO) {
            return "INFO";
        } else if (level >= CONFIG) {
            return "CONFIG";
        } else if (level >= FINE) {
            return "FINE";
        } else if (level >= FINER) {
            return "FINER";
        }
        return "FINEST";
    }

    /** One record "[date] [LEVEL] text" to the log file, or kept until it opens. */
    private static synchronized void writeLog(int level, String msg) {
        try {
            // With neither a log file nor a buffer present, the record is dropped.
            if (logWriter == null && pending == null) {
                return;
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            StringBuffer rec = new StringBuffer("[");
            rec.append(f.format(new Date())).append("] [").append(levelName(level)).append("] ");
            // line.separator gives each record the platform's line ending.
            rec.append(msg).append(System.getProperty("line.separator"));
            if (logWriter != null) {
                logWriter.print(rec.toString());
                // Each record is flushed so the log stays complete if the process ends abruptly.
                logWriter.flush();
            } else if (pending.length() + rec.length() <= MAX_PENDING) {
                pending.append(rec.toString());
            }
        } catch (Throwable t) {
            // logging must never stop the run
        }
    }
}
