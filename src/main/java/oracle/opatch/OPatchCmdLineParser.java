package oracle.opatch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Command-line option parser of OPatch: single-dash long options ("-oh <dir>", "-silent") of type
 * boolean, string, integer and string-or-integer, with the arguments left over after the options
 * (the command word first). "-pre", "-post" and "-init" take every argument up to their end
 * marker ("-opatch_pre_end", "-opatch_post_end", "-opatch_init_end") as one space-joined value.
 * Reading a value does not consume it; a name registered twice gives both handles one value.
 * Option names are matched without regard to case ("-invPtrLoc" is "-invptrloc").
 */
public class OPatchCmdLineParser {

    /**
     * Type codes of Option.type. STRINGTEGER tries the Integer form first and keeps the String
     * when the value is not a number.
     */
    private static final int BOOLEAN = 0;
    private static final int STRING = 1;
    private static final int INTEGER = 2;
    private static final int STRINGTEGER = 3;

    /** Options taking a block of arguments, each with its end marker. */
    private static final String[][] BLOCKS = {
        {"pre", "opatch_pre_end"},
        {"post", "opatch_post_end"},
        {"init", "opatch_init_end"}
    };

    /** Handle of one registered option; prints as its name. */
    public static class Option {
        private String name;
        private int type;

        Option(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }
    }

    /** Raised by parse() for an option the parser does not know or cannot read. */
    public static class OptionException extends Exception {
        public OptionException(String msg) {
            super(msg);
        }
    }

    /**
     * Keyed by the lower-cased name, so lookups in parse() ignore case. Option.name keeps the
     * first registration's spelling, and that spelling is the key in values.
     */
    private HashMap options = new HashMap();   // name -> Option
    private HashMap values = new HashMap();    // name -> Boolean, String or Integer
    private ArrayList remaining = new ArrayList();
    private boolean blocksPaired = true;

    public Option addBooleanOption(String name) {
        return addOption(name, BOOLEAN);
    }

    public Option addStringOption(String name) {
        return addOption(name, STRING);
    }

    public Option addIntegerOption(String name) {
        return addOption(name, INTEGER);
    }

    /** An option whose value is an Integer when it is numeric, else the String. */
    public Option addStringTegerOption(String name) {
        return addOption(name, STRINGTEGER);
    }

    /**
     * A name registered again with the same type gives back the first handle; with another type
     * it is refused with an IllegalArgumentException.
     */
    private Option addOption(String name, int type) {
        // Lower-cased so that "-OH" and "-oh" find the same handle.
        Option o = (Option) options.get(name.toLowerCase());
        if (o == null) {
            o = new Option(name, type);
            options.put(name.toLowerCase(), o);
        } else if (o.type != type) {
            throw new IllegalArgumentException(new StringBuffer("Option \"").append(name)
                    .append("\" is already registered with another type").toString());
        }
        return o;
    }

    /**
     * Reads args: "-name" is an option (its value, if it takes one, is the next argument); any
     * other argument is kept, in order, for getRemainingArgs(). Parsing again starts afresh.
     */
    public void parse(String[] args) throws OptionException {
        // Cleared first so that a second parse() keeps nothing from the previous one.
        values.clear();
        remaining.clear();
        blocksPaired = true;
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Null entries are dropped; they are neither options nor remaining arguments.
            if (arg == null) {
                continue;
            }
            // A lone "-" and any one-character argument are kept as remaining. A standalone "-5"
            // is looked up as option "5" and fails unless one is registered.
            if (arg.length() < 2 || arg.charAt(0) != '-') {
                remaining.add(arg);
                continue;
            }
            Option o = (Option) options.get(arg.substring(1).toLowerCase());
            if (o == null) {
                throw new OptionException(arg);
            }
            String name = o.name;
            // An end marker consumed by readBlock never gets here, so reaching one means it has no
            // open block.
            if (isEndMarker(name)) {
                // an end marker outside its block
                blocksPaired = false;
            }
            // Block handling needs the registered spelling to be exactly "pre", "post" or "init".
            String endMarker = getEndMarker(name);
            if (endMarker != null) {
                // Returns the marker's index so the loop's i++ steps past it. Without a marker it
                // returns args.length and the loop ends.
                i = readBlock(args, i, name, endMarker);
            } else if (o.type == BOOLEAN) {
                values.put(name, Boolean.TRUE);
            } else {
                // A value-taking option at the end of the line, or followed by a null entry, is an
                // error naming the option alone.
                if (i + 1 >= args.length || args[i + 1] == null) {
                    throw new OptionException(arg);
                }
                // The next argument is taken even when it starts with "-". For example, "-oh
                // -silent" gives oh the value "-silent".
                String value = args[++i];
                values.put(name, toValue(o, arg, value));
            }
        }
        StringBuffer buff = new StringBuffer("OPatchCmdLineParser::parse() options ");
        buff.append(values.keySet()).append(", remaining ").append(remaining);
        OLogger.debug(buff);
    }

    /** Joins the arguments after args[start] up to the end marker; returns the index of the marker. */
    private int readBlock(String[] args, int start, String name, String endMarker) {
        StringBuffer block = new StringBuffer();
        // Arguments inside a block are not read as options. "-pre -silent x -opatch_pre_end" gives
        // pre the value "-silent x". An empty block gives "".
        int i = start + 1;
        for (; i < args.length; i++) {
            if (args[i] == null) {
                continue;
            }
            // The end marker matches without regard to case, like the option names.
            if (args[i].equalsIgnoreCase("-" + endMarker)) {
                break;
            }
            if (block.length() > 0) {
                block.append(" ");
            }
            block.append(args[i]);
        }
        values.put(name, block.toString());
        if (i < args.length) {
            // The marker counts as given only when it is registered, and it is stored under its
            // lower-case spelling.
            if (options.get(endMarker) != null) {
                values.put(endMarker, Boolean.TRUE);
            }
        } else {
            // no end marker: the block took the rest of the command line
            blocksPaired = false;
        }
        return i;
    }

    private Object toValue(Option o, String arg, String value) throws OptionException {
        if (o.type == STRING) {
            return value;
        }
        try {
            // Overflow also fails here. For "99999999999" a STRINGTEGER keeps the String, while an
            // INTEGER option is an error showing "-name 99999999999".
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            if (o.type == STRINGTEGER) {
                return value;
            }
            throw new OptionException(new StringBuffer(arg).append(" ").append(value).toString());
        }
    }

    private static String getEndMarker(String name) {
        for (int i = 0; i < BLOCKS.length; i++) {
            if (BLOCKS[i][0].equals(name)) {
                return BLOCKS[i][1];
            }
        }
        return null;
    }

    private static boolean isEndMarker(String name) {
        for (int i = 0; i < BLOCKS.length; i++) {
            if (BLOCKS[i][1].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The option's value (Boolean.TRUE, a String or an Integer), or null when it was not given. */
    public Object getOptionValue(Option o) {
        if (o == null) {
            return null;
        }
        // The lookup is by name, so every handle returned for one registration sees the same
        // value.
        return values.get(o.name);
    }

    /** The arguments that are not options, in order; never null. */
    public String[] getRemainingArgs() {
        // This is a copy, so callers cannot change the parser's list.
        String[] rest = new String[remaining.size()];
        remaining.toArray(rest);
        return rest;
    }

    /**
     * False when a "-pre", "-post" or "-init" block and its end marker do not pair up: a block
     * without its end marker (it swallowed the rest of the command line) or an end marker given
     * without its block.
     */
    public boolean validateTheOptions() {
        return blocksPaired;
    }
}
