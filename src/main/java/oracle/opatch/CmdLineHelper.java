package oracle.opatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;

/**
 * Registers the run-time options of the util and prereq sessions on the parser, and hands their
 * parsed values to the session's entry class. Every run-time option takes a string; the value of
 * option "-name" goes to the entry class's public static method name(String).
 */
public class CmdLineHelper {

    /**
     * literalOptions[i][j] names the option stored in options[i][j], so each options[i] must
     * already be at least as long as literalOptions[i]. Null rows are skipped.
     */
    public static void loadRuntimeOption(String classEntryPoint,
                                         OPatchCmdLineParser parser,
                                         String[][] literalOptions,
                                         OPatchCmdLineParser.Option[][] options)
            throws ParseException {
        OLogger.debug(new StringBuffer("CmdLineHelper::loadRuntimeOption() for ").append(classEntryPoint));
        for (int i = 0; i < literalOptions.length; i++) {
            if (literalOptions[i] == null) {
                continue;
            }
            for (int j = 0; j < literalOptions[i].length; j++) {
                String name = literalOptions[i][j];
                try {
                    options[i][j] = parser.addStringOption(name);
                } catch (IllegalArgumentException e) {
                    // The parser rejects the name, e.g. a duplicate; the error offset given is j,
                    // the index in the row.
                    throw new ParseException(e.getMessage(), j);
                }
            }
        }
    }

    public static void processRuntimeOptions(String classEntryPoint,
                                             OPatchCmdLineParser parser,
                                             String[][] literalOptions,
                                             OPatchCmdLineParser.Option[][] options,
                                             String defaultArgument) {
        OLogger.debug(new StringBuffer("CmdLineHelper::processRuntimeOptions() for ").append(classEntryPoint));
        Class entry;
        try {
            entry = Class.forName(classEntryPoint);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(new StringBuffer("Cannot load class ").append(classEntryPoint).toString(), e);
        }
        for (int i = 0; i < options.length; i++) {
            // a table not filled (its option classes failed to load) has nothing to hand over
            if (options[i] == null || literalOptions[i] == null) {
                continue;
            }
            for (int j = 0; j < options[i].length; j++) {
                Object value = parser.getOptionValue(options[i][j]);
                // Options not given on the command line have a null value and are not handed over.
                if (value != null) {
                    invoke(entry, literalOptions[i][j], value.toString());
                }
            }
        }
    }

    private static void invoke(Class entry, String name, String value) {
        Method[] methods = entry.getMethods();
        for (int k = 0; k < methods.length; k++) {
            Method m = methods[k];
            // Only a public static method of that name taking one String qualifies; getMethods
            // also returns inherited public methods.
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterTypes().length != 1 || m.getParameterTypes()[0] != String.class) {
                continue;
            }
            StringBuffer buff = new StringBuffer("CmdLineHelper: ");
            buff.append(entry.getName()).append(".").append(name).append("(").append(value).append(")");
            OLogger.debug(buff);
            try {
                m.invoke(null, new Object[]{value});
            } catch (InvocationTargetException e) {
                // Unwraps the method's own exception so the caller sees it as thrown; a checked
                // one is wrapped with it as the cause.
                Throwable t = e.getTargetException();
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                }
                throw new RuntimeException(t.getMessage(), t);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            return;
        }
        // An option without a matching method is an error, not ignored.
        throw new RuntimeException(new StringBuffer("No method ").append(entry.getName()).append(".")
                .append(name).append("() for option -").append(name).toString());
    }
}
