/*
 * Turns the OPatch command line into the OPatchSession to run and a set of values handed to static
 * OPatchEnv setters. parse logs the arguments and registers the built-in options. It accepts the
 * first raw word only if it is a supported main command, -help, -h, -fmw, or a util method known
 * to OUSession, and it registers util and prereq options found by reflection before handing the
 * whole line to OPatchCmdLineParser. It then copies each option found into OPatchEnv, checking
 * paths and values as it goes, moves name=value words into the OPatch properties through
 * processOPatchProperties, and checks the positional words for the chosen session. Rejected input
 * records a syntax or argument error in OPatchEnv and makes parse return null. Order matters,
 * because several steps read OPatchEnv values written earlier in the same call, such as the force
 * flag, the Oracle home and the BEA-home flag.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatch.opatchutil.OUSession;

/**
 * Has only static entry points; instances are created only by main and to reach the class's own
 * resources through getClass().
 */
public class CmdLineParser {

    public static String getOracleHomePath(String args[]) {
        return "";
    }

    /**
     * Registers run-time options for the util session first and the prereq session second, each
     * from its own StringResource tables. Both calls share one try, so a failure while loading the
     * util classes skips the prereq ones. Every caught failure is printed and swallowed, and parse
     * then goes on with only its built-in options registered.
     */
    private static void initRuntimeOptions(OPatchCmdLineParser parser) {
        try {
            initRuntimeOptions("oracle.opatch.opatchutil.OUSession",
                    parser,
                    StringResource.UTIL_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME,
                    StringResource.UTIL_OPTIONS,
                    StringResource.UTIL_LITERAL_OPTIONS);
            initRuntimeOptions("oracle.opatch.opatchprereq.PQSession",
                    parser,
                    StringResource.PREREQ_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME,
                    StringResource.PREREQ_OPTIONS,
                    StringResource.PREREQ_LITERAL_OPTIONS);

        } catch (SecurityException se) {
            OLogger.println("CmdLineParser::initRuntimeOptions(): failed to load run-time options, " +
                    "SecurityException: ");
            OLogger.println(se.getMessage());
        } catch (ClassNotFoundException ce) {
            OLogger.println("CmdLineParser::initRuntimeOptions(): failed to load run-time options, " +
                    "ClassNotFoundException: ");
            OLogger.println(ce.getMessage());
        } catch (ParseException pe) {
            OLogger.println("CmdLineParser::initRuntimeOptions(): failed to load run-time options, " +
                    "ParseException: ");
            OLogger.println(pe.getMessage());
        }
    }

    /**
     * Fills row i of literal_options with the public field names of classNames[i] and gives
     * options[i] a new row of the same length, then passes both tables to
     * CmdLineHelper.loadRuntimeOption with classEntryPoint. The arrays are written in place, so
     * the StringResource tables passed in by the caller are changed for every later reader,
     * including the processRuntimeOptions calls in parse. Both tables need at least
     * classNames.length rows, else an ArrayIndexOutOfBoundsException ends the method. For a class
     * with public fields a and b, the row becomes {"a", "b"}, in whatever order getFields returns
     * them.
     */
    private static void initRuntimeOptions(String classEntryPoint,
                                           OPatchCmdLineParser parser,
                                           String classNames[],
                                           OPatchCmdLineParser.Option options[][],
                                           String literal_options[][])
            throws SecurityException, ClassNotFoundException, ParseException {

        StringBuffer buff = new StringBuffer("CmdLineParser::initRuntimeOptions()");
        OLogger.debug(buff);

        try {
            OPatchCmdLineParser.Option[] runtimeStringOptions = new OPatchCmdLineParser.Option[0];

            // One row per class: index i ties classNames[i] to row i of both tables.
            for (int i = 0; i < classNames.length; i++) {

                String className = classNames[i];
                buff = new StringBuffer(" Checking on class ");
                buff.append(className);
                OLogger.debug(buff);

                // load the class
                Class runtimeClass = Class.forName(className);

                // retrieves the list of fields defined in the class
                buff = new StringBuffer(" Get list of fields defined in the class ");
                buff.append(className);
                OLogger.debug(buff);
                // getFields returns public fields only, inherited ones included, and the Java spec
                // fixes no order for them, so the order of names within a row can differ between
                // JVMs.
                Field fields[] = (runtimeClass != null ? runtimeClass.getFields() : new Field[0]);
                int len = (fields != null ? fields.length : 0);
                buff = new StringBuffer(" There are ");
                buff.append(len);
                buff.append(" fields defined in this class.");
                OLogger.debug(buff);

                runtimeStringOptions = new OPatchCmdLineParser.Option[len];
                // Replacing the rows drops whatever the tables held before; the new Option row
                // still holds only nulls when it reaches loadRuntimeOption, because the loop below
                // fills names alone.
                options[i] = new OPatchCmdLineParser.Option[len];
                literal_options[i] = new String[len];

                for (int j = 0; j < len; j++) {

                    // gets the name of the field
                    Field field = fields[j];
                    String name = field.getName();
                    literal_options[i][j] = name;
                    buff = new StringBuffer("   adding option \"");
                    buff.append(name);
                    buff.append("\"");
                    OLogger.debug(buff);
                }
            }

            // The ParseException declared by this method can only come from this call;
            // ClassNotFoundException comes from Class.forName and SecurityException from the
            // reflective lookups above.
            CmdLineHelper.loadRuntimeOption(classEntryPoint, parser, literal_options, options);
        } catch (SecurityException se) {
            throw se;
        } catch (ClassNotFoundException ce) {
            throw ce;
        } catch (ParseException pe) {
            throw pe;
        }
    }

    /**
     * Returns the OPatchSession constant to run, or null. A null return comes either with an error
     * recorded through OPatchEnv.setSyntaxError or setArgumentError, or without one when no
     * command word remains after the options, when the command is version, or when the session
     * type matches none of the known types. RuntimeExceptions from run-time option processing
     * escape. args must not be null, though null elements inside it are logged as (null). Every
     * accepted option is handed to a static OPatchEnv setter rather than returned.
     */
    public static OPatchSession parse(String[] args) throws RuntimeException {

        // dump what we get for the arguments at this point
        StringBuffer dbuff = new StringBuffer("OPatchSession::parse() on ");
        // Builds one debug line that lists every argument in quotes, each followed by a comma. The
        // value right after -ptlpassword or -connectstring, matched ignoring case, is written as
        // **** instead; for {"apply", "-ptlpassword", "x"} the log shows
        // "apply","-ptlpassword","****",.
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) {
                    // keep password values out of the log
                    if (i > 0 && ("-ptlpassword".equalsIgnoreCase(args[i - 1])
                            || "-connectstring".equalsIgnoreCase(args[i - 1]))) {
                        dbuff.append("\"****\",");
                    } else {
                        dbuff.append("\"").append(args[i]).append("\",");
                    }
                } else {
                    dbuff.append("(null),");
                }
            }
            dbuff.append("\n");
        }
        OLogger.debug(dbuff);

        // Set when OUSession recognises the first word as a util method. Such a word then passes
        // the command check, is later turned into the util option, and the session type becomes
        // util.
        boolean switchToUtil = false;

        // Initialize Arguments
        OPatchEnv.setSyntaxError(false, "");

        // initialize the command line argument parser
        OPatchCmdLineParser parser = new OPatchCmdLineParser();
        // Get a list of default commands (Options)
        OPatchCmdLineParser.Option help = parser.addBooleanOption("help");
        // Each add call registers a name with its value kind (boolean flag, string, integer, or
        // the string-or-integer kind used for loglevel) and returns the handle that getOptionValue
        // takes after parse. Throughout this method a non-null value from getOptionValue is taken
        // to mean the option was on the command line, so boolean options are tested only for null.
        OPatchCmdLineParser.Option helpShort = parser.addBooleanOption("h");
        OPatchCmdLineParser.Option fmwHelpOption = parser.addBooleanOption("fmw");
        OPatchCmdLineParser.Option oracleHome = parser.addStringOption("oh");
        OPatchCmdLineParser.Option jreLoc = parser.addStringOption("jre");
        OPatchCmdLineParser.Option jdkLoc = parser.addStringOption("jdk");
        OPatchCmdLineParser.Option sysmod = parser.addBooleanOption("no_sysmod");
        OPatchCmdLineParser.Option invmod = parser.addBooleanOption("no_inventory");
        OPatchCmdLineParser.Option verbose = parser.addBooleanOption("verbose");
        OPatchCmdLineParser.Option silent = parser.addBooleanOption("silent");
        OPatchCmdLineParser.Option invPtrLoc = parser.addStringOption("invptrloc");
        OPatchCmdLineParser.Option delay = parser.addIntegerOption("delay");
        OPatchCmdLineParser.Option retry = parser.addIntegerOption("retry");
        OPatchCmdLineParser.Option isPatchsetUpdate = parser.addBooleanOption("is_patchset_update");
        OPatchCmdLineParser.Option isUpdateComponents = parser.addBooleanOption("get_update_components");
        OPatchCmdLineParser.Option maxLockingWait = parser.addIntegerOption("maxwait");
        OPatchCmdLineParser.Option force = parser.addBooleanOption("force");
        OPatchCmdLineParser.Option forceConflict = parser.addBooleanOption("force_conflict");
        OPatchCmdLineParser.Option local = parser.addBooleanOption("local");
        OPatchCmdLineParser.Option minimize_downtime = parser.addBooleanOption("minimize_downtime");
        OPatchCmdLineParser.Option all_node = parser.addBooleanOption("all_nodes");
        OPatchCmdLineParser.Option nolink = parser.addBooleanOption("no_relink");
        OPatchCmdLineParser.Option preopt = parser.addStringOption("pre");
        OPatchCmdLineParser.Option postopt = parser.addStringOption("post");
        OPatchCmdLineParser.Option initopt = parser.addStringOption("init");
        OPatchCmdLineParser.Option initoptend = parser.addBooleanOption("opatch_init_end");
        OPatchCmdLineParser.Option preoptend = parser.addBooleanOption("opatch_pre_end");
        OPatchCmdLineParser.Option postoptend = parser.addBooleanOption("opatch_post_end");
        OPatchCmdLineParser.Option patchid = parser.addStringOption("id");
        OPatchCmdLineParser.Option patchloc = parser.addStringOption("ph");
        OPatchCmdLineParser.Option lsinv_all = parser.addBooleanOption("all");
        OPatchCmdLineParser.Option util_all = parser.addBooleanOption("allhomes");
        OPatchCmdLineParser.Option query_all = parser.addBooleanOption("all");
        OPatchCmdLineParser.Option lsinv_detail = parser.addBooleanOption("detail");
        OPatchCmdLineParser.Option lsinv_details = parser.addBooleanOption("details");
        OPatchCmdLineParser.Option lsinv_patch = parser.addStringOption("patch");
        OPatchCmdLineParser.Option lsinv_patch_id = parser.addStringOption("patch_id");
        OPatchCmdLineParser.Option lsinv_xml = parser.addStringOption("xml");
        OPatchCmdLineParser.Option lsinv_match = parser.addBooleanOption("match");
        OPatchCmdLineParser.Option report = parser.addBooleanOption("report");
        // loglevel accepts a number or a level name. The value read back is an Integer or a
        // String, and the loglevel handling near the end tries the Integer cast first and falls
        // back to the String form.
        OPatchCmdLineParser.Option logLevel = parser.addStringTegerOption("loglevel");
        OPatchCmdLineParser.Option isAuto = parser.addBooleanOption("auto");
        OPatchCmdLineParser.Option mw_home = parser.addStringOption("mw_home");
        OPatchCmdLineParser.Option profile_mask = parser.addStringOption("profile_mask");
        OPatchCmdLineParser.Option targetList = parser.addStringOption("targets");
        OPatchCmdLineParser.Option cmdTargetType = parser.addStringOption("target_type");
        OPatchCmdLineParser.Option domainname = parser.addStringOption("domain");
        OPatchCmdLineParser.Option domainDir = parser.addStringOption("domaindir");
        OPatchCmdLineParser.Option embedded = parser.addStringOption("embedded");
        OPatchCmdLineParser.Option errorConflict = parser.addBooleanOption("error_on_conflict");
        OPatchCmdLineParser.Option ignoreConflict = parser.addBooleanOption("emsc");
        OPatchCmdLineParser.Option noSuperset = parser.addBooleanOption("no_bug_superset");
        OPatchCmdLineParser.Option skipSubset = parser.addBooleanOption("skip_subset");
        OPatchCmdLineParser.Option skipDuplicate = parser.addBooleanOption("skip_duplicate");
        OPatchCmdLineParser.Option ignoreMissingComp = parser.addBooleanOption("emsm");
        OPatchCmdLineParser.Option groupByDate = parser.addBooleanOption("group_by_date");
        OPatchCmdLineParser.Option localNode = parser.addStringOption("local_node");
        OPatchCmdLineParser.Option remoteNodes = parser.addStringOption("remote_nodes");
        OPatchCmdLineParser.Option cfs = parser.addBooleanOption("cfs");
        OPatchCmdLineParser.Option createRacFile = parser.addBooleanOption("createracFile");
        OPatchCmdLineParser.Option patchChecksum = parser.addBooleanOption("patch_checksum");

        // ocmrf and idfile take paths that are checked against the file system after parsing and
        // canonicalised before use; property_file is handed to OPatchEnv as typed.
        OPatchCmdLineParser.Option ocmrf = parser.addStringOption("ocmrf");
        OPatchCmdLineParser.Option propertyFile = parser.addStringOption("property_file");
        OPatchCmdLineParser.Option idFile = parser.addStringOption("idfile");

        // Database options for opatch query session
        OPatchCmdLineParser.Option connStr = parser.addStringOption("connectstring");
        // connectstring carries one or more sid[:user[:password[:node]]] entries, parsed further
        // down into four parallel arrays; runsql adds a flag and sqlscript a script path.
        OPatchCmdLineParser.Option runSql = parser.addBooleanOption("runsql");
        OPatchCmdLineParser.Option sortByBugsFixed = parser.addStringOption("bugs_fixed");
        OPatchCmdLineParser.Option sqlScript = parser.addStringOption("sqlscript");

        // Post to PLST schema options
        OPatchCmdLineParser.Option ptlSchema = parser.addStringOption("ptlschema");
        // The ptl values are stored exactly as typed; ptlpassword's value is masked in the
        // argument log at the start of this method.
        OPatchCmdLineParser.Option ptlPassword = parser.addStringOption("ptlpassword");
        OPatchCmdLineParser.Option ptlConnect = parser.addStringOption("ptlconnect");
        OPatchCmdLineParser.Option sid = parser.addStringOption("sid");


        //Query session options
        OPatchCmdLineParser.Option isRollingPatch = parser.addBooleanOption("is_rolling_patch");
        // Each of these query flags, once seen, switches on one field of the query output and
        // turns queryAll off; see the chain of checks after parsing.
        OPatchCmdLineParser.Option isPortalPatch = parser.addBooleanOption("is_portal_patch");
        OPatchCmdLineParser.Option isSqlAction = parser.addBooleanOption("has_sql");
        OPatchCmdLineParser.Option isOnlinePatch = parser.addBooleanOption("is_online_patch");
        OPatchCmdLineParser.Option isAutoPatch = parser.addBooleanOption("is_auto_patch");
        OPatchCmdLineParser.Option isProductFamily = parser.addBooleanOption("get_product_family");
        OPatchCmdLineParser.Option isBaseBug = parser.addBooleanOption("get_base_bug");
        OPatchCmdLineParser.Option isDate = parser.addBooleanOption("get_date");
        OPatchCmdLineParser.Option isComponent = parser.addBooleanOption("get_component");
        OPatchCmdLineParser.Option isOs = parser.addBooleanOption("get_os");
        OPatchCmdLineParser.Option isPatchType = parser.addBooleanOption("get_patch_type");

        // component and version take strings copied straight into OPatchEnv.
        OPatchCmdLineParser.Option updateComponent = parser.addStringOption("component");
        OPatchCmdLineParser.Option updateVersion = parser.addStringOption("version");

        String ohJavaPropertyOption = "OPatch.ORACLE_HOME";

        Properties sysProps = System.getProperties();
        String ohProp = sysProps.getProperty(ohJavaPropertyOption);


        // An empty command line gives the empty word, which is reported as an unrecognized command.
        String arg = args.length > 0 ? args[0] : "";
        dbuff = new StringBuffer("Argument is \"");
        dbuff.append(arg).append("\"");
        OLogger.debug(dbuff);

        // Only args[0] is tested here, before any option parsing, so the command word must be the
        // first raw argument for this check and the support check below.
        if (OUSession.checkMethod(arg)) {
            switchToUtil = true;
        }

        // printCommands holds display lines for the error message, and supportedCommands holds the
        // exact words accepted as the first argument; both keep insertion order.
        Vector printCommands = new Vector();
        Vector supportedCommands = new Vector();

        // Loads support_opatch_cmds.txt relative to this class's package through
        // getResourceAsStream. The resource must be on the class path, because a null stream would
        // make the reader constructor throw before the try below is entered.
        InputStream is = new CmdLineParser().getClass().getResourceAsStream("support_opatch_cmds.txt");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String thisLine = "";

        try {

            //The list of commands for the help purpose

            OLogger.debug(new StringBuffer(" Add commands for Help"));
            // Each line of the resource, blank lines included, is kept verbatim as one entry of
            // the help list; these lines only feed messages and play no part in validation.
            while ((thisLine = br.readLine()) != null) {
                printCommands.add(thisLine);
                OLogger.debug(new StringBuffer().
                        append(" add command \"").
                        append(thisLine).append("\""));
            }

            // Now fill in the supported command list for validation
            OLogger.debug(new StringBuffer(" Add supported commands for validation"));

            // Validation uses the AVAILABLE_MAIN_CMDS array plus -help, -h and -fmw, so those
            // three option-like words are accepted as the first argument even though they are also
            // registered as options.
            for (int k = 0; k < OPatchVersionSpecific.AVAILABLE_MAIN_CMDS.length; k++) {
                supportedCommands.add(OPatchVersionSpecific.AVAILABLE_MAIN_CMDS[k]);
                OLogger.debug(new StringBuffer().
                        append(" add command \"").
                        append(OPatchVersionSpecific.AVAILABLE_MAIN_CMDS[k]).append("\""));
            }
            supportedCommands.add("-help");
            supportedCommands.add("-h");
            supportedCommands.add("-fmw");
        } catch (Exception e) {
        } finally {
            try {
                // Closing the reader in finally also closes the wrapped resource stream, whether
                // the reads succeeded or not; a failure to close is only logged.
                br.close();
            } catch (IOException e) {
                OLogger.printStackTrace(e);
            }
        }
        boolean notUtil = !switchToUtil;
        // Vector.contains compares with equals, so the match is exact and case-sensitive: Apply
        // does not match apply.
        boolean notSupportedCommand = !supportedCommands.contains(arg);
        if (notUtil) {
            dbuff = new StringBuffer(" Not a command that can be mapped to Util Session.");
            OLogger.debug(dbuff);
        }
        if (notSupportedCommand) {
            dbuff = new StringBuffer(" This command is not supported.");
            OLogger.debug(dbuff);
        }

        // The first word is refused only when it is neither a util method nor a supported command.
        // For args {"aply"} the message starts with Unrecognized Command or Option (aply): 1st
        // argument must be one of the following:, followed by each help line indented by three
        // spaces, and parse returns null before any option is read.
        if (notUtil && notSupportedCommand) {

            StringBuffer errMsg = new StringBuffer("Unrecognized Command or Option");
            errMsg.append(" (").append(arg).append(")");
            errMsg.append(": 1st argument must be one of the following:\n");
            Enumeration eOPatchCmds = printCommands.elements();
            while (eOPatchCmds.hasMoreElements()) {
                errMsg.append("   ").append(eOPatchCmds.nextElement()).append("\n");
            }
            OPatchEnv.setSyntaxError(true, errMsg.toString());
            return null;
        }
        // Sets a first session type from the raw first word: -fmw gives fmw, -help or -h gives
        // help, a util method gives util, and anything else gives the word itself. The fmw check
        // after parsing reads this value, and it stays in effect when no command word remains
        // after parsing; otherwise the session type is set again from the first remaining
        // argument.
        if (arg.equals("-fmw")) {
            OPatchEnv.setSessionType("fmw");
        } else if (arg.equals("-help") || arg.equals("-h")) {
            OPatchEnv.setSessionType("help");

        } else {
            if (switchToUtil) {
                OPatchEnv.setSessionType("util");
            } else {
                OPatchEnv.setSessionType(arg);
            }
        }

        // load the run-time options defined in the util and prereq packages
        initRuntimeOptions(parser);

        // Run-time options must be registered before this call so that util and prereq flags are
        // known to the parser. A parse failure becomes a syntax error carrying the exception
        // message in quotes, and parse returns null.
        try {
            parser.parse(args);
        } catch (OPatchCmdLineParser.OptionException e) {

            StringBuffer errMsg = new StringBuffer("Unrecognized Command or Option");
            errMsg.append(": failed to parse arguments \"");
            errMsg.append(e.getMessage());
            errMsg.append("\"");

            OPatchEnv.setSyntaxError(true, errMsg.toString());
            return null;
        }
        // When the OPatch.DEBUG system property equals true in any case, -verbose and -loglevel
        // below leave the log levels untouched.
        String debugStr = sysProps.getProperty("OPatch.DEBUG");


        // Each is_ or get_ flag in this run switches on its own output setting and sets queryAll
        // to false, so naming any one of them turns the all-fields mode off.
        if (parser.getOptionValue(isPatchsetUpdate) != null) {
            OPatchEnv.setPatchsetUpdate(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isUpdateComponents) != null) {
            OPatchEnv.setUpdateComponent(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isRollingPatch) != null) {
            OPatchEnv.showRollingPatch(true);
            OPatchEnv.queryAll(false);
        }
        if (parser.getOptionValue(isPortalPatch) != null) {
            OPatchEnv.showPortalPatch(true);
            OPatchEnv.queryAll(false);
        }


        if (parser.getOptionValue(isOnlinePatch) != null) {
            OPatchEnv.showOnlinePatch(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isComponent) != null) {
            OPatchEnv.showComponent(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isBaseBug) != null) {
            OPatchEnv.showBaseBug(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isAutoPatch) != null) {
            OPatchEnv.setAutoPatch(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isOs) != null) {
            OPatchEnv.showOS(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isPatchType) != null) {
            OPatchEnv.showPatchType(true);
            OPatchEnv.queryAll(false);
        }
        if (parser.getOptionValue(isProductFamily) != null) {
            OPatchEnv.showProductFamily(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isDate) != null) {
            OPatchEnv.showDate(true);
            OPatchEnv.queryAll(false);
        }

        if (parser.getOptionValue(isSqlAction) != null) {
            OPatchEnv.showSqlPresence(true);
            OPatchEnv.queryAll(false);

        }

        // Checked after the individual flags, so a value here sets queryAll back to true whatever
        // order the flags had on the command line.
        if (parser.getOptionValue(query_all) != null) {
            OPatchEnv.queryAll(true);

        }
        if (parser.getOptionValue(patchChecksum) != null) {
            OPatchEnv.setPatchChecksum(true);
        }

        // bugs_fixed takes a string naming the order, which is passed unchanged to
        // setLsinv_bug_order along with the sort flag.
        if (parser.getOptionValue(sortByBugsFixed) != null) {
            String sortOption = (String) parser.getOptionValue(sortByBugsFixed);
            OPatchEnv.setSortByBugsFixed(true);
            OPatchEnv.setLsinv_bug_order(sortOption);
        }
        if (parser.getOptionValue(help) != null) {
            OPatchEnv.setHelp(true);
        }
        if (parser.getOptionValue(helpShort) != null) {
            OPatchEnv.setHelp(true);
        }

        // -fmw given as an option is accepted in the fmw session, or together with -help or -h;
        // otherwise it is an argument error and parse returns null. For example, apply -fmw fails,
        // while apply -help -fmw turns on fmw help.
        if (parser.getOptionValue(fmwHelpOption) != null) {
            if (!OPatchEnv.getSessionType().equals("fmw")) {
                if (parser.getOptionValue(help) == null && parser.getOptionValue(helpShort) == null) {
                    OPatchEnv.setArgumentError(true,
                            "'fmw' option can be given only with 'help' (or) 'h' option.");
                    return null;
                } else {
                    OPatchEnv.setFmwHelp(true);
                }
            } else {
                OPatchEnv.setFmwHelp(true);
            }
        }

        // Both options switch a setting off, the reverse of their flag value: -no_sysmod sets
        // sysmod false and -no_inventory sets invmod false. invmod is read again for rollback,
        // where it decides whether the patch is found by id or by location.
        if (parser.getOptionValue(sysmod) != null) {
            OPatchEnv.setSysmod(false);
        }

        if (parser.getOptionValue(invmod) != null) {
            OPatchEnv.setInvmod(false);
        }

        // -verbose sets both the console and the file log level to FINE, unless debug mode is on.
        if (!(debugStr != null && (debugStr.compareToIgnoreCase("true") == 0)) && parser.getOptionValue(verbose) != null) {
            OPatchEnv.setVerbose(true);

            OLogger.setLogLevel(OLogger.FINE);
            OLogger.setLogFileLevel(OLogger.FINE);
        }

        // This String overload records the component name; the boolean setUpdateComponent call
        // earlier sets a separate flag.
        if (parser.getOptionValue(updateComponent) != null) {
            OPatchEnv.setUpdateComponent((String) parser.getOptionValue(updateComponent));
        }

        if (parser.getOptionValue(updateVersion) != null) {
            OPatchEnv.setUpdateVersion((String) parser.getOptionValue(updateVersion));
        }


        // Auto Deployment Option
        if (parser.getOptionValue(isAuto) != null) {
            // The auto mode set here is read back through getisAuto by the apply and rollback
            // checks and by the choice of deploy sessions at the end.
            OPatchEnv.setAutoMode();
        }

        if (parser.getOptionValue(domainDir) != null) {

            // The directory must already exist. It is stored in canonical form, or as typed when
            // getCanonicalPath throws. A missing path or a plain file is an argument error naming
            // the value.
            String correctDomainDir = (String) parser.getOptionValue(domainDir);
            File f = new File(correctDomainDir);

            // Validate the domain directory
            if (!(f.exists() && f.isDirectory())) {
                OPatchEnv.setArgumentError(true,
                        new StringBuffer().
                        append("Please specify a valid domain directory. The given directory \"").
                        append(correctDomainDir).
                        append("\" is invalid.").
                        toString());
                return null;
            }
            try {
                correctDomainDir = f.getCanonicalPath();
            } catch (IOException ioe) {
                dbuff = new StringBuffer("Exception while getting canonical Domain dir ");
                dbuff.append(ioe);
                OLogger.debug(dbuff);
                correctDomainDir = (String) parser.getOptionValue(domainDir);
            }
            OPatchEnv.setFMWDomainDir(correctDomainDir);
        }

        // Decides the BEA-home flag. -mw_home wins and is stored as the command-line middleware
        // home. Otherwise a non-empty MW_HOME environment value is stored as the environment home;
        // if that is empty or unset, the OPatch.MW_HOME system property is consulted only to set
        // the flag and is not stored. Example: MW_HOME unset and -DOPatch.MW_HOME=/mw give
        // isBeaHome true with no home recorded here.
        if (parser.getOptionValue(mw_home) != null) {
            String mwHome = (String) parser.getOptionValue(mw_home);

            OPatchEnv.setCmdMiddlewareHome(mwHome);

            // Set the boolean that we are using WLS for this installation.
            OPatchEnv.setBeaHome(true);
        } else {
            String mwHome = OUIReplacer.getEnv("MW_HOME");

            if (mwHome != null && !mwHome.equals("")) {
                OPatchEnv.setEnvMiddlewareHome(mwHome);
            }

            // The env variable has not been set.
            if (mwHome == null || mwHome.equals("")) {
                mwHome = sysProps.getProperty("OPatch.MW_HOME");
            }

            if (mwHome != null && !mwHome.equals("")) {
                // Set the boolean that we are using WLS for this installation.
                OPatchEnv.setBeaHome(true);
            }
        }

        // If we are trying to patch a WLS Installation.
        if (OPatchEnv.isBeaHome()) {
            // The WL home comes from the OPatch.WL_HOME system property and is stored as the empty
            // string when that property is absent.
            String wlsHome = sysProps.getProperty("OPatch.WL_HOME");
            if (wlsHome == null) {
                wlsHome = "";
            }
            OPatchEnv.setWlsHome(wlsHome);
        }

        if (parser.getOptionValue(profile_mask) != null) {
            OPatchEnv.setProfileMask((String) parser.getOptionValue(profile_mask));
        }

        if (parser.getOptionValue(targetList) != null) {
            // The comma-separated list becomes a HashSet, so duplicates collapse, order is lost,
            // and StringTokenizer skips empty pieces: s1,s2,,s1 gives {s1, s2}.
            String tl = (String) parser.getOptionValue(targetList);

            StringTokenizer tk = new StringTokenizer(tl, ",");
            HashSet mstargets = new HashSet();
            int i = 0;
            String target_elem;
            while (tk.hasMoreTokens()) {
                target_elem = tk.nextToken();
                mstargets.add(target_elem);
                i++;
            }
            OPatchEnv.setFMWTargetList(mstargets);
        }


        if (parser.getOptionValue(cmdTargetType) != null) {

            // The value must equal one of the four target type names, ignoring case, and it is
            // stored with the case the user typed; any other value is an argument error.
            String targetType = (String) parser.getOptionValue(cmdTargetType);
            //Validate for the Target Type
            if (!targetType.equalsIgnoreCase("fmwApplication")
                    && !targetType.equalsIgnoreCase("fmwServer")
                    && !targetType.equalsIgnoreCase("fmwCluster")
                    && !targetType.equalsIgnoreCase("fmwContainer")) {

                StringBuffer ebuff =
                        new StringBuffer().
                                append("\nThe value \"").
                                append(targetType).
                                append("\" specified for the \"target_type\" option is not valid. Please check the command help for a list of valid values.\n");
                OPatchEnv.setArgumentError(true, ebuff.toString());
                return null;
            }

            OPatchEnv.setFMWCmdTargetType(targetType);

        }

        if (parser.getOptionValue(domainname) != null) {
            OPatchEnv.setFMWDomainName((String) parser.getOptionValue(domainname));
        }

        //FMW Patch ID File location Feature
        if (parser.getOptionValue(idFile) != null) {
            // The id file must exist, be readable and not be a directory; each failure is an
            // argument error with a null return. The path is then canonicalised, falling back to
            // the value as typed if that throws.
            String idFileLoc = (String) parser.getOptionValue(idFile);
            String copyIdFileAbsLoc = idFileLoc;
            File idFileObj = new File(idFileLoc);
            StringBuffer buff;
            if (idFileObj == null) {
                buff = new StringBuffer().
                        append("\nThe file location of option \"").
                        append(idFile).
                        append("\"  is invalid.\n");
                OPatchEnv.setArgumentError(true, buff.toString());
                return null;
            }
            if (!idFileObj.exists() || !idFileObj.canRead()) {
                buff = new StringBuffer().
                        append("\nThe file location of option \"").
                        append(idFile).
                        append("\"  does not exist or is not readable.\n");
                OPatchEnv.setArgumentError(true, buff.toString());
                return null;
            }

            if (idFileObj.isDirectory()) {
                buff = new StringBuffer().
                        append("\nThe input location of option \"").
                        append(idFile).
                        append("\" is a directory. Please specify a file with\n");
                buff.append("absolute path\n");
                OPatchEnv.setArgumentError(true, buff.toString());
                return null;
            }

            // Set canonical file path
            try {
                idFileLoc = idFileObj.getCanonicalPath();
            } catch (Exception e) {
                idFileLoc = copyIdFileAbsLoc;
            }

            // Any RuntimeException in this block, whether from reading the file or from the
            // numeric check, ends as the same argument error naming the file, and parse returns
            // null with no ids stored.
            try {
                // Now, read lines from the file
                String idFileContent = OPatchSessionHelper.readTextFile(idFileLoc);

                // Ok, now split the content of the file in individual tokens
                String[] rollbackIds = idFileContent.split("[\\s|,]");

                // Now, pick up one by one token from the rollbackIds array.
                // Ignore empty strings
                ArrayList patchIds = new ArrayList();
                // The split pattern is a character class of whitespace, '|' and ','; adjacent
                // separators leave empty strings, which are skipped here after trim. For the
                // content 123, 456 then a newline and 123|789 the pieces are 123, empty, 456, 123,
                // 789, and the stored ids are 123, 456, 789.
                for (int i = 0; i < rollbackIds.length; i++) {
                    String id = rollbackIds[i].trim();
                    if (id == null || id.equals("")) {
                        continue;
                    } else {
                        // lets validate the id
                        Pattern p = Pattern.compile("[0-9]+");
                        Matcher m = p.matcher(id);
                        // Only digits pass, so a token such as 12a or -5 throws and aborts the
                        // whole file.
                        if (!m.matches()) {
                            buff = new StringBuffer().
                                    append("The idvalue \"").
                                    append(id).
                                    append("\" given in \"").
                                    append(idFileLoc).
                                    append("\" is not numeric.\n");
                            buff.append("The file should contain only numeric patch values.\n");
                            throw new RuntimeException(buff.toString());
                        }
                        // A duplicate is dropped and the first occurrence keeps its place, so the
                        // id list stays in file order.
                        if (!patchIds.contains(id)) {
                            patchIds.add(id);
                        }
                    }
                }

                String[] pIDs = new String[patchIds.size()];
                patchIds.toArray(pIDs);
                OPatchEnv.setUserSuppliedPatchIDs(pIDs);
            } catch (RuntimeException e) {
                buff = new StringBuffer().
                        append("\nUnable to parse file \"").
                        append(idFileLoc).
                        append("\" for rollback ids.\n");
                OPatchEnv.setArgumentError(true, buff.toString());
                return null;
            }
        }

        // Post to PLST options
        if (parser.getOptionValue(ptlSchema) != null) {
            // Each PTL value is stored exactly as typed.
            OPatchEnv.setPtlSchema((String) parser.getOptionValue(ptlSchema));
        }
        if (parser.getOptionValue(ptlPassword) != null) {
            OPatchEnv.setPtlPassword((String) parser.getOptionValue(ptlPassword));
        }
        if (parser.getOptionValue(ptlConnect) != null) {
            OPatchEnv.setPtlConnect((String) parser.getOptionValue(ptlConnect));
        }

        if (parser.getOptionValue(silent) != null) {
            OPatchEnv.setSilent(true);
        }
        // force is recorded here, before the -xml check further down reads it to allow overwriting
        // an existing file.
        if (parser.getOptionValue(force) != null) {
            OPatchEnv.setForce(true);
        }

        if (parser.getOptionValue(forceConflict) != null) {
            OPatchEnv.setForceConflict(true);
        }
        if (parser.getOptionValue(local) != null) {
            // In a stand-alone home this option, like several options further down, is only logged
            // at FINE and otherwise ignored, with no error.
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(local).
                        append("'is supressed in Stand Alone Home.").
                        toString());
            } else {
                OPatchEnv.setLocal(true);
            }
        }
        if (parser.getOptionValue(minimize_downtime) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(minimize_downtime).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {
                OPatchEnv.setMinDowntime(true);
            }
        }
        if (parser.getOptionValue(all_node) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(all_node).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {
                OPatchEnv.setAllNode(true);
            }
        }
        if (parser.getOptionValue(nolink) != null) {
            OPatchEnv.setNolink(true);
        }

        // -all together with -detail or -details is a syntax error. The message key gets all and
        // the name of the clashing option, or detail details when both were given; for example,
        // -all -details yields the pair all, details.
        if (parser.getOptionValue(lsinv_all) != null &&
                (parser.getOptionValue(lsinv_detail) != null ||
                        parser.getOptionValue(lsinv_details) != null)) {
            String varMsg = "";
            if (parser.getOptionValue(lsinv_detail) != null &&
                    parser.getOptionValue(lsinv_details) != null) {
                varMsg = "detail details";
            } else if (parser.getOptionValue(lsinv_detail) != null) {
                varMsg = "detail";
            } else if (parser.getOptionValue(lsinv_details) != null) {
                varMsg = "details";
            }
            String errorMsg = OLogger.getString("OUI-67222", new Object[]{"all", varMsg});
            OPatchEnv.setSyntaxError(true, errorMsg);
            return null;
        }


        if (parser.getOptionValue(lsinv_all) != null) {
            OPatchEnv.setLsinv_all(true);
        }

        if (parser.getOptionValue(util_all) != null) {
            OPatchEnv.setUtil_all(true);
        }


        // -detail and -details each turn on detail output, but giving both is a syntax error.
        if (parser.getOptionValue(lsinv_detail) != null ||
                parser.getOptionValue(lsinv_details) != null) {
            if (parser.getOptionValue(lsinv_detail) != null &&
                    parser.getOptionValue(lsinv_details) != null) {
                String errorMsg = OLogger.getString("OUI-67222", new Object[]{"detail", "details"});
                OPatchEnv.setSyntaxError(true, errorMsg);
                return null;
            }
            OPatchEnv.setLsinv_detail(true);
        }
        if (parser.getOptionValue(lsinv_xml) != null) {
            StringBuffer buff = null;
            // The -xml target must be a new path. An existing directory is refused in all cases,
            // and an existing file is refused unless -force was given, in which case a notice says
            // its content will be overwritten. A path that does not exist yet passes without
            // checks, parent directories included.
            String fileLoc = (String) parser.getOptionValue(lsinv_xml);
            File file = new File(fileLoc);
            if (file.exists() && (file.isDirectory() == false)) {
                if (OPatchEnv.isForce()) {
                    buff = new StringBuffer("File \"");
                    buff.append(fileLoc);
                    buff.append("\" exists.  OPatch will over-write existing content.");
                    OLogger.println(buff.toString());
                } else {
                    buff = new StringBuffer("Cannot use file \"");
                    buff.append(fileLoc);
                    buff.append("\" to generate XML output.\n");
                    buff.append("Specify path/filename ");
                    buff.append("and make sure filename doesn't exist.");
                    OPatchEnv.setArgumentError(true, buff.toString());
                    return null;
                }
            } else if (file.exists() && file.isDirectory()) {
                buff = new StringBuffer("Cannot use directory \"");
                buff.append(fileLoc);
                buff.append("\" to generate XML output.\n");
                buff.append("Specify both path/filename and ");
                buff.append("make sure filename doesn't exist.");
                OPatchEnv.setArgumentError(true, buff.toString());
                return null;
            }
            OPatchEnv.setLsinv_xml(true);
            OPatchEnv.setLsinv_xml_loc(fileLoc);
        }

        // -patch and -patch_id each take a sort-order string, which is stored unchanged together
        // with its flag.
        if (parser.getOptionValue(lsinv_patch) != null) {
            OPatchEnv.setLsinv_patch(true);
            String patchSortOption =
                    (String) parser.getOptionValue(lsinv_patch);
            OPatchEnv.setLsinv_patch_order(patchSortOption);
        }
        if (parser.getOptionValue(lsinv_patch_id) != null) {
            OPatchEnv.setLsinv_patch_id(true);
            String patchSortOption =
                    (String) parser.getOptionValue(lsinv_patch_id);
            OPatchEnv.setLsinv_patch_id_order(patchSortOption);
        }
        if (parser.getOptionValue(lsinv_match) != null) {
            OPatchEnv.setLsInv_match(true);
        }

        if (parser.getOptionValue(groupByDate) != null) {
            OPatchEnv.setGroupByDate(true);
        }

        // -report switches RAC file creation off, but -createracFile is read afterwards, so giving
        // both leaves creation on.
        if (parser.getOptionValue(report) != null) {
            OPatchEnv.setReport(true);
            OPatchEnv.setCreateRacFile(false);
        }

        if (parser.getOptionValue(createRacFile) != null) {
            OPatchEnv.setCreateRacFile(true);
        }

        if (parser.getOptionValue(noSuperset) != null) {
            OPatchEnv.setNoBugSuperset(true);
        }
        if (parser.getOptionValue(skipSubset) != null) {
            OPatchEnv.setSkipSubset(true);
        }
        if (parser.getOptionValue(skipDuplicate) != null) {
            OPatchEnv.setSkipDuplicate(true);
        }
        if (parser.getOptionValue(ignoreConflict) != null) {
            OPatchEnv.setIgnoreConflict(true);
        }
        if (parser.getOptionValue(ignoreMissingComp) != null) {
            OPatchEnv.setIgnoreMissingComponent(true);
        }

        if (parser.getOptionValue(preoptend) != null) {
        }
        if (parser.getOptionValue(postoptend) != null) {
        }
        if (parser.getOptionValue(initoptend) != null) {
        }
        // -oh wins over the ORACLE_HOME environment variable, which is stored only when set. This
        // must come before the -jre and -jdk defaults, which are built from
        // OPatchEnv.getOracleHome().
        if (parser.getOptionValue(oracleHome) != null) {
            OPatchEnv.setCmdOracleHome((String) parser.getOptionValue(oracleHome));
        } else {
            String oh = OUIReplacer.getEnv("ORACLE_HOME");
            if (oh != null) {
                OPatchEnv.setEnvOracleHome(oh);
            }
        }

        // Records that -ocmrf was given. The EMDROOT and -embedded checks below can switch the EM
        // OCM flag on, and this record makes them switch it back off, so an explicit response file
        // wins over both.
        boolean ocmrfSet = false;
        //ocmrf
        if (parser.getOptionValue(ocmrf) != null) {
            ocmrfSet = true;
            // The response-file path is canonicalised first, and the existence and directory
            // checks run on the canonical form; a failure to canonicalise is an argument error
            // carrying the IOException message.
            String ocmResp = (String) parser.getOptionValue(ocmrf);

            File f = new File(ocmResp);
            if (f == null) {
                OPatchEnv.setArgumentError(true, "Given 'ocmrf' string is not recognised as a file.");
                return null;
            }
            String absRespFile = null;
            try {
                absRespFile = f.getCanonicalPath();
            } catch (IOException e) {
                StringBuffer errorMessage = new StringBuffer("Unable to get canonical path for the 'ocmrf' file\n");
                errorMessage.append(e.getMessage());
                OPatchEnv.setArgumentError(true, errorMessage.toString());
                return null;
            }

            f = new File(absRespFile);
            if (!f.exists()) {
                OPatchEnv.setArgumentError(true, "Given 'ocmrf' file does not exists.");
                return null;
            }
            if (f.isDirectory()) {
                OPatchEnv.setArgumentError(true, "Given 'ocmrf' file is a directory and not a file.");
                return null;
            }
            OPatchEnv.setOCMResponseFileLoc(absRespFile);
        }

        // EM detection runs only outside a stand-alone home, and a non-empty EMDROOT switches the
        // EM OCM flag on unless -ocmrf was given.
        if (!OPatchEnv.isStandAloneHome()) {
            // This should only if we are running under EM env
            String emdRoot = "";
            boolean isOUIOkForEmdRoot = OUIVersion.isOUIGoodForErrEnvVar("10.2.0.4.0");
            // On Windows, when OUIVersion.isOUIGoodForErrEnvVar returns false for 10.2.0.4.0,
            // EMDROOT is read by running cmd /C echo %EMDROOT%. cmd echoes an undefined variable
            // back literally, so the output %EMDROOT% is taken as not set. In every other case
            // OUIReplacer.getEnv reads it.
            if (OPatchEnv.isWindows() && !isOUIOkForEmdRoot) {
                OLogger.debug(new StringBuffer("Falling back to checking EMDROOT without OUI help..."));
                SystemCall.ExecReturn ret = SystemCall.runtimeExec("cmd /C \"echo %EMDROOT%\"");
                String retMsg = ret.getNormalMessage();
                retMsg = retMsg.trim();
                if (retMsg.equalsIgnoreCase("%EMDROOT%")) {
                    emdRoot = "";
                } else {
                    emdRoot = retMsg;
                }
            } else {
                OLogger.debug(new StringBuffer("Checking EMDROOT using OUI's API..."));
                emdRoot = OUIReplacer.getEnv("EMDROOT");
            }
            if (emdRoot != null && !emdRoot.equals("")) {
                OPatchEnv.setEmOcmFlag(true);

                // If user specified -ocmrf what ever was spec-ed wins
                if (ocmrfSet) {
                    OPatchEnv.setEmOcmFlag(false);
                }
            }
        }

        // this only if -embedded was specified
        if (parser.getOptionValue(embedded) != null) {
            // An embedded caller of installer or em, matched ignoring case, switches the EM OCM
            // flag on; other values change nothing, but -ocmrf still forces the flag off.
            String eCaller = (String) parser.getOptionValue(embedded);
            if (eCaller.equalsIgnoreCase("installer")) {
                OLogger.println("Embedded caller is installer");
                OPatchEnv.setEmOcmFlag(true);
            } else if (eCaller.equalsIgnoreCase("em")) {
                OLogger.println("Embedded caller is em");
                OPatchEnv.setEmOcmFlag(true);
            }

            // If user specified -ocmrf what ever was spec-ed wins
            if (ocmrfSet) {
                OPatchEnv.setEmOcmFlag(false);
            }
        }


        // opatch property file
        if (parser.getOptionValue(propertyFile) != null) {
            // The path is recorded first; then user and bundled properties are merged and stored
            // as the OPatch properties, and name=value command words are added to that same set
            // later. Any exception becomes an argument error with the exception's message.
            try {
                OPatchEnv.setPropertyFile((String) parser.getOptionValue(propertyFile));

                OPatchProperty opatchProperty = new OPatchProperty();

                Properties userProp = OPatchProperty.getUserProperty();
                Properties bundledProp = opatchProperty.getBundledProperty();
                Properties mergedProp = OPatchProperty.mergeProperties(userProp, bundledProp);
                OPatchEnv.setOPatchProperties(mergedProp);
            } catch (Exception e) {
                OPatchEnv.setArgumentError(true, e.getMessage());
                return null;
            }

        }

        // Without -jre, the location is the Oracle home joined with StringResource.JRE_DIRECTORY
        // using the platform separator.
        if (parser.getOptionValue(jreLoc) != null) {
            OPatchEnv.setJreLoc((String) parser.getOptionValue(jreLoc));
        } else {
            StringBuffer tmpB = new StringBuffer(OPatchEnv.getOracleHome());
            tmpB.append(File.separator);
            tmpB.append(StringResource.JRE_DIRECTORY);
            OPatchEnv.setJreLoc(tmpB.toString());
        }

        // A -jdk directory must pass isJarCommandAvailable, otherwise the message for key
        // OUI-67118 with the path is an argument error. Without -jdk, a BEA home takes the
        // JAVA_HOME environment value as returned, unchecked, and an Oracle home takes its jdk
        // subdirectory, for example /u01/oh/jdk for the home /u01/oh.
        if (parser.getOptionValue(jdkLoc) != null) {
            String loc = (String) parser.getOptionValue(jdkLoc);
            if (!OPatchEnv.isJarCommandAvailable(loc)) {
                String msg = OLogger.getString("OUI-67118", new Object[]{loc});
                OPatchEnv.setArgumentError(true, msg);
                return null;
            }
            OPatchEnv.setJdkLoc(loc);
        } else {
            if (OPatchEnv.isBeaHome()) {
                // No jdk given in a middleware home: use JAVA_HOME.
                String javaHome = OUIReplacer.getEnv("JAVA_HOME");
                OPatchEnv.setJdkLoc(javaHome);
            } else {
                // No jdk given in an Oracle home: use the jdk inside the home.
                StringBuffer tmpB = new StringBuffer(OPatchEnv.getOracleHome());
                tmpB.append(File.separator);
                tmpB.append("jdk");
                OPatchEnv.setJdkLoc(tmpB.toString());
            }
        }

        // Outside a stand-alone home the inventory pointer location is stored and marked as given;
        // inside one it is only logged.
        if (parser.getOptionValue(invPtrLoc) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(invPtrLoc).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {
                OPatchEnv.setInvPtrLoc((String) parser.getOptionValue(invPtrLoc));
                OPatchEnv.setInvPtrLocSpecified();
            }
        }

        if (parser.getOptionValue(preopt) != null) {
            OPatchEnv.setPreopt((String) parser.getOptionValue(preopt));
        }
        if (parser.getOptionValue(postopt) != null) {
            OPatchEnv.setPostopt((String) parser.getOptionValue(postopt));
        }
        if (parser.getOptionValue(initopt) != null) {
            OPatchEnv.setInitopt((String) parser.getOptionValue(initopt));
        }
        if (parser.getOptionValue(patchid) != null) {
            // -id is split on spaces and commas. One token becomes the rollback patch id and a
            // one-element id list. Several tokens give a list without duplicates in first-seen
            // order and leave the rollback id unset here, and the rollback handling further down
            // reads only the rollback id, not the list. A value made only of separators, such as a
            // single comma, is stored as the rollback id as typed. Example: 111,222,111 gives the
            // list 111, 222.
            String s = (String) parser.getOptionValue(patchid);
            StringTokenizer tk = new StringTokenizer(s, " ,");
            int manyPatchesGiven = tk.countTokens();
            if (manyPatchesGiven >= 1) {
                if (manyPatchesGiven == 1) {
                    s = tk.nextToken();
                    OPatchEnv.setRollbackPatchid(s);
                    String pIDs[] = new String[1];
                    pIDs[0] = s;
                    OPatchEnv.setUserSuppliedPatchIDs(pIDs);
                } else {
                    ArrayList patchIds = new ArrayList();
                    int i = 0;
                    while (tk.hasMoreTokens()) {
                        String pID;
                        pID = tk.nextToken();
                        if (!patchIds.contains(pID)) {
                            patchIds.add(pID);
                        }
                        i++;
                    }
                    String[] pIDs = new String[patchIds.size()];
                    patchIds.toArray(pIDs);
                    OPatchEnv.setUserSuppliedPatchIDs(pIDs);
                }

            } else {
                OPatchEnv.setRollbackPatchid(s);
            }
        }


        if (parser.getOptionValue(sid) != null) {
            String s = (String) parser.getOptionValue(sid);
            // SIDs are split on commas into a HashSet, so duplicates and empty pieces vanish and
            // order is lost.
            StringTokenizer tk = new StringTokenizer(s, ",");
            HashSet sidSet = new HashSet();
            int i = 0;
            String sidElement;
            while (tk.hasMoreTokens()) {
                sidElement = tk.nextToken();
                sidSet.add(sidElement);
                i++;
            }
            OPatchEnv.setSidInformation(sidSet);
        }


        if (parser.getOptionValue(patchloc) != null) {
            try {
                // The patch location must exist and is stored in canonical form; if
                // getCanonicalPath throws, the absolute path is stored instead. For apply, the
                // location taken from the positional words later replaces this value, while
                // rollback without inventory uses it.
                File tmpF = new File((String) parser.getOptionValue(patchloc));
                if (!tmpF.exists()) {
                    OPatchEnv.setArgumentError(true, "Patch Location not valid");
                    return null;
                }
                OPatchEnv.setPatchloc(tmpF.getCanonicalPath());
            } catch (java.io.IOException e) {
                File tmpF = new File((String) parser.getOptionValue(patchloc));
                OPatchEnv.setPatchloc(tmpF.getAbsolutePath());
            }

        }
        // delay, retry and maxwait are cast to Integer, the value type of their integer option
        // kind, and are ignored in a stand-alone home.
        if (parser.getOptionValue(delay) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(delay).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {
                OPatchEnv.setDelay((Integer) parser.getOptionValue(delay));
            }
        }
        if (parser.getOptionValue(retry) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(retry).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {
                OPatchEnv.setRetry((Integer) parser.getOptionValue(retry));
            }
        }
        if (parser.getOptionValue(maxLockingWait) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(maxLockingWait).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {
                OPatchEnv.setMaxLockingWait((Integer) parser.getOptionValue(maxLockingWait));
            }
        }

        if (parser.getOptionValue(cfs) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(cfs).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {
                OPatchEnv.setUserSuppliedCFS(true);
            }
        }

        if (parser.getOptionValue(localNode) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(localNode).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {

                String s = (String) parser.getOptionValue(localNode);
                OPatchEnv.setUserSuppliedLocalNode(s);
            }
        }
        if (parser.getOptionValue(remoteNodes) != null) {
            if (OPatchEnv.isStandAloneHome()) {
                OLogger.log(OLogger.FINE,
                        new StringBuffer().
                        append("The option '").
                        append(remoteNodes).
                        append("' is supressed in Stand Alone Home.").
                        toString());
            } else {
                // Remote nodes are split on spaces and commas into an array that keeps
                // command-line order and duplicates: n1, n2,n1 gives n1, n2, n1.
                String s = (String) parser.getOptionValue(remoteNodes);
                StringTokenizer tk = new StringTokenizer(s, " ,");
                int size = tk.countTokens();
                String nodes[] = new String[size];
                int i = 0;
                while (tk.hasMoreTokens()) {
                    nodes[i] = tk.nextToken();
                    i++;
                }
                OPatchEnv.setUserSuppliedRemoteNodes(nodes);
            }
        }

        if (parser.getOptionValue(connStr) != null) {
            // Entries are split on spaces and commas and deduplicated in first-seen order; a value
            // made only of separators leaves no entries and is an argument error.
            String s = (String) parser.getOptionValue(connStr);
            StringTokenizer tk = new StringTokenizer(s, " ,");
            int manyConnectionsGiven = tk.countTokens();
            if (manyConnectionsGiven <= 0) {
                OPatchEnv.setArgumentError(true, "Empty connect string provided.");
                return null;
            } else {
                ArrayList connStrs = new ArrayList();
                int i = 0;
                while (tk.hasMoreTokens()) {
                    String connString;
                    connString = tk.nextToken();
                    if (!connStrs.contains(connString)) {
                        connStrs.add(connString);
                    }
                    i++;
                }

                String sids[] = new String[connStrs.size()];
                String db_user_names[] = new String[connStrs.size()];
                String db_passwds[] = new String[connStrs.size()];
                String db_nodes[] = new String[connStrs.size()];
                // The four arrays stay parallel: index cIter holds the SID, user, password and
                // node of the same entry.
                for (int cIter = 0; cIter < connStrs.size(); cIter++) {
                    String conn = (String) connStrs.get(cIter);
                    // Each connect string has the form sid[:user[:password[:node]]]. For example,
                    // "orcl:scott" gives the SID "orcl", the user "scott", and an empty password
                    // and node. Any field not given is set to "". With five or more fields the
                    // password holds colons: it is every field between the user and the node.
                    String splittedStr[] = conn.split(":");
                    // String.split drops trailing empty strings, so orcl:scott: gives two fields
                    // with an empty password and node, and :: gives none and is reported as empty.
                    // A leading colon leaves an empty SID, which is refused. orcl:scott::node1
                    // gives an empty password and the node node1.
                    if (splittedStr.length == 0) {
                        OPatchEnv.setArgumentError(true, "Empty connect string provided.");
                        return null;
                    } else if (splittedStr.length == 1) {
                        if ("".equals(splittedStr[0])) {
                            OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                            return null;
                        }
                        sids[cIter] = splittedStr[0];
                        db_user_names[cIter] = "";
                        db_passwds[cIter] = "";
                        db_nodes[cIter] = "";
                    } else if (splittedStr.length == 2) {
                        if ("".equals(splittedStr[0])) {
                            OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                            return null;
                        }
                        sids[cIter] = splittedStr[0];
                        db_user_names[cIter] = splittedStr[1];
                        db_passwds[cIter] = "";
                        db_nodes[cIter] = "";

                    } else if (splittedStr.length == 3) {
                        if ("".equals(splittedStr[0])) {
                            OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                            return null;
                        }
                        sids[cIter] = splittedStr[0];
                        db_user_names[cIter] = splittedStr[1];
                        db_passwds[cIter] = splittedStr[2];
                        db_nodes[cIter] = "";
                    } else if (splittedStr.length >= 4) {
                        if ("".equals(splittedStr[0])) {
                            OPatchEnv.setArgumentError(true, "Empty SID cannot be a part of connect string.");
                            return null;
                        }
                        sids[cIter] = splittedStr[0];
                        db_user_names[cIter] = splittedStr[1];
                        // From four fields on, the fields between the user and the last one are
                        // joined back with colons. With exactly four fields the loop adds nothing,
                        // so orcl:scott:pw:n1 gives the password pw and the node n1.
                        StringBuffer passwd = new StringBuffer(splittedStr[2]);
                        for (int k = 3; k < splittedStr.length - 1; k++) {
                            passwd.append(":").append(splittedStr[k]);
                        }
                        db_passwds[cIter] = passwd.toString();
                        db_nodes[cIter] = splittedStr[splittedStr.length - 1];
                    }
                }
                OPatchEnv.setDBSids(sids);
                OPatchEnv.setDBUsers(db_user_names);
                OPatchEnv.setDBPasswds(db_passwds);
                OPatchEnv.setDBNodes(db_nodes);
            }
        }

        if (parser.getOptionValue(runSql) != null) {
            OPatchEnv.setRunSql(true);
        }

        if (parser.getOptionValue(sqlScript) != null) {
            String s = (String) parser.getOptionValue(sqlScript);
            // The script path is canonicalised first and then must exist, be readable and not be a
            // directory; it is stored in canonical form together with the presence flag.
            File f = new File(s);
            if (f == null) {
                OPatchEnv.setArgumentError(true, "Given 'sqlScript' string is not recognised as a file.");
                return null;
            }

            String absSqlScriptFile = null;
            try {
                absSqlScriptFile = f.getCanonicalPath();
            } catch (IOException e) {
                StringBuffer errorMessage = new StringBuffer("Unable to get canonical path for the 'sqlScript' file\n");
                errorMessage.append(e.getMessage());
                OPatchEnv.setArgumentError(true, errorMessage.toString());
                return null;
            }

            f = new File(absSqlScriptFile);
            if (!f.exists() || !f.canRead()) {
                OPatchEnv.setArgumentError(true, "Given 'sqlScript' file does not exists or is not readable.");
                return null;
            }
            if (f.isDirectory()) {
                OPatchEnv.setArgumentError(true, "Given 'sqlScript' file is a directory and not a file.");
                return null;
            }

            OPatchEnv.setSqlScriptFilePath(absSqlScriptFile);
            OPatchEnv.setSqlScriptPresence(true);
        }

        if (!(debugStr != null && (debugStr.compareToIgnoreCase("true") == 0)) && parser.getOptionValue(logLevel) != null) {
            int val = -1;
            String logLevelOption = "";
            try {
                // A String value makes the Integer cast throw, which routes it to the name
                // handling with val at -1.
                val = ((Integer) parser.getOptionValue(logLevel)).intValue();
            } catch (Throwable t) {
                logLevelOption = (String) parser.getOptionValue(logLevel);
                val = -1;
            }

            int level = OLogger.SEVERE;

            // A number maps to the first level, checked from FINEST up to SEVERE, whose OLogger
            // value it does not exceed, and numbers above SEVERE's value also give SEVERE. This
            // mapping relies on the OLogger constants rising from FINEST to SEVERE.
            if (val != -1) {
                if (val <= OLogger.FINEST) {
                    level = OLogger.FINEST;
                } else if (val <= OLogger.FINER) {
                    level = OLogger.FINER;
                } else if (val <= OLogger.FINE) {
                    level = OLogger.FINE;
                } else if (val <= OLogger.CONFIG) {
                    level = OLogger.CONFIG;
                } else if (val <= OLogger.INFO) {
                    level = OLogger.INFO;
                } else if (val <= OLogger.WARNING) {
                    level = OLogger.WARNING;
                } else if (val <= OLogger.SEVERE) {
                    level = OLogger.SEVERE;
                } else {
                    level = OLogger.SEVERE;
                }
            } else if (!logLevelOption.equals("")) {
                // Level names match ignoring case; an unknown name, like a number above SEVERE,
                // gives SEVERE.
                if (logLevelOption.equalsIgnoreCase("Finest")) {
                    level = OLogger.FINEST;
                } else if (logLevelOption.equalsIgnoreCase("Finer")) {
                    level = OLogger.FINER;
                } else if (logLevelOption.equalsIgnoreCase("Fine")) {
                    level = OLogger.FINE;
                } else if (logLevelOption.equalsIgnoreCase("Config")) {
                    level = OLogger.CONFIG;
                } else if (logLevelOption.equalsIgnoreCase("Info")) {
                    level = OLogger.INFO;
                } else if (logLevelOption.equalsIgnoreCase("Warning")) {
                    level = OLogger.WARNING;
                } else if (logLevelOption.equalsIgnoreCase("Severe")) {
                    level = OLogger.SEVERE;
                } else {
                    level = OLogger.SEVERE;
                }
            }
            // The console level is set as chosen, but the file level changes only when the new
            // level is smaller than it: with a file level of FINE and a choice of INFO, the file
            // level stays at FINE.
            OLogger.setLogLevel(level);
            if (level < OLogger.getLogFileLevel()) {
                OLogger.setLogFileLevel(level);
            }
        }

        // arguments left over after the options were parsed
        String[] otherArgs = parser.getRemainingArgs();
        // No remaining words means no command word, for instance a lone -help or -h read as an
        // option. null is then returned with no error, and the help flag and the session type set
        // earlier stay as they are.
        if (otherArgs.length == 0) {
            return null;
        }

        // name=value words are moved into the OPatch properties here, so only the command and its
        // positional words remain.
        otherArgs = processOPatchProperties(otherArgs);

        // the first remaining argument is the command
        arg = otherArgs[0];

        // Load run-time parsers here

        if (!arg.equals("util") && !arg.equals("napply") && !arg.equals("nrollback")) {
            // Run-time option values are processed against the tables filled by
            // initRuntimeOptions: prereq uses the prereq tables, while util, napply, nrollback and
            // util methods use the util ones, and other commands process none. Failures escape as
            // RuntimeException; on the util path the message and stack trace are printed first.
            if (arg.equals("prereq")) {
                // load the off-line options defined in the prereq package
                try {
                    CmdLineHelper.processRuntimeOptions(
                            "oracle.opatch.opatchprereq.PQSession",
                            parser,
                            StringResource.PREREQ_LITERAL_OPTIONS,
                            StringResource.PREREQ_OPTIONS,
                            "defaultArgument");

                } catch (RuntimeException re) {
                    throw re;
                }
            } else if (switchToUtil) {
                try {
                    CmdLineHelper.processRuntimeOptions(
                            "oracle.opatch.opatchutil.OUSession",
                            parser,
                            StringResource.UTIL_LITERAL_OPTIONS,
                            StringResource.UTIL_OPTIONS,
                            "defaultArgument");

                } catch (RuntimeException re) {
                    // send the message out to the console
                    OLogger.println(re.getMessage());
                    re.printStackTrace();
                    throw re;
                }
            }
        } else {
            try {
                CmdLineHelper.processRuntimeOptions(
                        "oracle.opatch.opatchutil.OUSession",
                        parser,
                        StringResource.UTIL_LITERAL_OPTIONS,
                        StringResource.UTIL_OPTIONS,
                        "defaultArgument");

            } catch (RuntimeException re) {
                // send the message out to the console
                OLogger.println(re.getMessage());
                re.printStackTrace();
                throw re;
            }
        }

        if (!switchToUtil) {
            // The support check runs again on the first remaining word, which can differ from
            // args[0] once options and name=value pairs are removed; for example, -help foo passes
            // the first check and fails here on foo. Util methods skip this check.
            if (!supportedCommands.contains(arg)) {

                // encountered a command that is not supported
                StringBuffer errMsg = new StringBuffer("Unrecognized Command or Option");
                errMsg.append(" (").append(arg).append(")");
                errMsg.append(": first argument must be one of the following:\n");
                errMsg.append("   ");
                Enumeration eOPatchCmds = printCommands.elements();
                while (eOPatchCmds.hasMoreElements()) {
                    errMsg.append("   ").append(eOPatchCmds.nextElement()).append("\n");
                }
                OPatchEnv.setSyntaxError(true, errMsg.toString());
                return null;
            }
        }

        String utilOption = "";
        // "napply" and "nrollback" run as util sessions.
        if (arg.equals("napply")) {
            // napply and nrollback run as util sessions, with their own name as the util option.
            arg = "util";
            utilOption = "napply";

            boolean patchLocSpecified = false;

            // the first existing directory among the arguments is the patch or its base directory
            for (int i = 0; otherArgs != null && i < otherArgs.length; i++) {
                String each = otherArgs[i];
                if (each == null) {
                    continue;
                }

                File f = new File(each);
                String cPath = "";
                // The first existing directory among the remaining words decides. If it has an
                // entry whose name contains etc and another whose name contains files, it is taken
                // as a single patch; otherwise it is the base directory holding patches. Names are
                // matched as substrings, and an entry whose name contains both counts only as etc.
                if (f.exists() && f.isDirectory()) {
                    try {
                        cPath = f.getCanonicalPath();
                    } catch (java.io.IOException e) {
                        cPath = each;
                    }
                    String subDirs[] = f.list();
                    boolean hasEtc = false;
                    boolean hasFile = false;
                    for (int j = 0; subDirs != null && j < subDirs.length; j++) {
                        String entry = subDirs[j];
                        if (entry.indexOf("etc") != -1) {
                            hasEtc = true;
                        } else if (entry.indexOf("files") != -1) {
                            hasFile = true;
                        }
                    }
                    if (hasEtc && hasFile) {
                        // This is the patch directory itself.
                        OPatchEnv.setPatchloc(cPath);
                        patchLocSpecified = true;
                    } else {
                        OUSession.phbasedir(cPath);
                        OPatchEnv.setNApplyBaseDir(cPath);
                        patchLocSpecified = true;
                    }
                    break;
                }
            }

            // When no directory was found and no patch base file or directory came in through the
            // util options, the current directory is examined the same way; if its canonical path
            // cannot be read, its absolute path becomes the base directory.
            boolean isPhBaseFileSpecified = OUSession.isPatchBaseFileProvided();
            boolean isPhBaseDirSpecified = OUSession.isPatchBaseDirProvided();

            if (!patchLocSpecified && !isPhBaseFileSpecified && !isPhBaseDirSpecified) {
                try {
                    File tmpF = new File(".");
                    String cPath = tmpF.getCanonicalPath();
                    String subDirs[] = tmpF.list();
                    boolean hasEtc = false;
                    boolean hasFile = false;
                    for (int j = 0; subDirs != null && j < subDirs.length; j++) {
                        String entry = subDirs[j];
                        if (entry.indexOf("etc") != -1) {
                            hasEtc = true;
                        } else if (entry.indexOf("files") != -1) {
                            hasFile = true;
                        }
                    }
                    if (hasEtc && hasFile) {
                        // This is the patch directory itself.
                        OPatchEnv.setPatchloc(cPath);
                        patchLocSpecified = true;
                    } else {
                        OUSession.phbasedir(cPath);
                        OPatchEnv.setNApplyBaseDir(cPath);
                        patchLocSpecified = true;
                    }
                } catch (java.io.IOException e) {
                    File tmpF = new File(".");
                    String cPath = tmpF.getAbsolutePath();
                    OUSession.phbasedir(cPath);
                    OPatchEnv.setNApplyBaseDir(cPath);
                }
            }
        } else if (arg.equals("nrollback")) {
            arg = "util";
            utilOption = "nrollback";
        } else if (switchToUtil) {
            // A util method word becomes the util option, and the session runs as util.
            utilOption = arg;
            arg = "util";
        }

        // This final session type replaces the one set from args[0]; the checks below and the
        // returned constant use it.
        OPatchEnv.setSessionType(arg);

        // validateTheOptions checks combinations across the parsed options, and a rejection is a
        // syntax error.
        if (!parser.validateTheOptions()) {
            StringBuffer eMsg = new StringBuffer("Invalid combination of options specified.\n");
            OPatchEnv.setSyntaxError(true, eMsg.toString());
            return null;
        }

        String sType = OPatchEnv.getSessionType();
        boolean isHelp = OPatchEnv.isHelp();
        boolean isUtilReadOnly = false;
        if ((sType.equals("apply") || sType.equals("rollback")) && !isHelp) {
            // In a BEA home the XOR is true with -domain alone and false with -domain and -auto
            // together, and the trailing domain check excludes -auto without -domain, so only
            // -domain without -auto fails.
            if (OPatchEnv.isBeaHome()) {
                // -domain given without -auto
                if ((OPatchEnv.getisAuto() ^
                        OPatchEnv.getFMWDomainName() != null) &&
                        OPatchEnv.getFMWDomainName() != null)
                {
                    String errorMsg = OLogger.getString("OUI-67701", new Object[]{"domain", "auto"});
                    OPatchEnv.setSyntaxError(true, errorMsg);
                    return null;
                }
            } else {
                // Not a middleware home: throw an error
                // if opatch apply/rollback -auto or -domain is specified
                if (OPatchEnv.getFMWDomainName() != null || OPatchEnv.getisAuto()) {
                    // Outside a BEA home, neither -domain nor -auto is allowed for apply or
                    // rollback.
                    String errorMsg = OLogger.getString("OUI-67706");
                    OPatchEnv.setArgumentError(true, errorMsg);
                    return null;
                }
            }
        }

        // check to see that the session type is Util.  If it is, check to
        // see if there are more arguments.
        if (sType.equals("util") || switchToUtil) {
            // The util option comes from napply, nrollback or a util method word, or else from the
            // second word of util <option>. At most two words may remain, so napply /patches
            // passes the word count, while napply /patches extra fails.
            if (otherArgs.length > 1 || !utilOption.equals("")) {
                String opt = null;
                if (!utilOption.equals("")) {
                    opt = utilOption;
                } else {
                    opt = otherArgs[1];
                }

                System.out.println("UTIL session");

                // first argument must be valid
                if (!UtilSession.isUtilOptionValid(opt)) {
                    StringBuffer eMsg = new StringBuffer("Unrecognized util command.\n");
                    OPatchEnv.setSyntaxError(true, eMsg.toString());
                    return null;
                }

                // set the option
                OPatchEnv.setUtilOption(opt);

                // there should be no other parameters
                if (otherArgs.length > 2) {
                    StringBuffer eMsg = new StringBuffer("Unrecognized Option for util.\n");
                    OPatchEnv.setSyntaxError(true, eMsg.toString());
                    return null;
                }

                // A read-only util option marks the shared OPatchSession.UTIL constant read-only
                // before it is returned, and parse does not reset that mark.
                if (OUSession.isReadOnly(opt)) {
                    isUtilReadOnly = true;
                }
            }

        } else if (sType.equals("prereq") && !isHelp) {
            // check to see that the session type is Prereq.  If it is, check to
            // see if there are more arguments.
            if (otherArgs.length > 1) {
                // prereq takes one check name as its second word, which PrereqSession validates,
                // and any third word is an error; with no second word nothing is checked here.
                String opt = otherArgs[1];

                System.out.println("PREREQ session");

                // first argument must be valid
                if (!PrereqSession.isPrereqOptionValid(opt)) {
                    StringBuffer eMsg = new StringBuffer("Unrecognized prereq check.\n");
                    OPatchEnv.setSyntaxError(true, eMsg.toString());
                    return null;
                }

                // set the option
                OPatchEnv.setPrereqOption(opt);

                // there should be no other parameters
                if (otherArgs.length > 2) {
                    StringBuffer eMsg = new StringBuffer("Unrecognized Option for prereq.\n");
                    OPatchEnv.setSyntaxError(true, eMsg.toString());
                    return null;
                }
            }
        } else if ((sType.equals("lsinventory") || sType.equals("lsinv")) && !isHelp) {
            // check to see that the session type is lsinventory.  If it is, check to
            // see if there is a parameter for the -match option.
            if (otherArgs.length > 1 && OPatchEnv.isLsinv_match()) {
                // With -match, the second word after lsinventory or lsinv is stored as the regular
                // expression; without -match, extra words are ignored here.
                String regExp = otherArgs[1];
                OPatchEnv.setLsInvRegExpression(regExp);
            }

        } else if (OPatchEnv.getSessionType().equals("query") && !isHelp) {
            if (otherArgs.length > 1) {
                // query's second word must name an existing path and is stored as typed, not in
                // canonical form; without it, the current directory is used, in canonical form if
                // possible, else absolute.
                File tmpF = new File(otherArgs[1]);
                if (!tmpF.exists()) {
                    OPatchEnv.setArgumentError(true, "Patch Location not valid");
                    return null;
                }
                OPatchEnv.setPatchloc(otherArgs[1]);
            } else {
                try {
                    File tmpF = new File(".");
                    String tmpStr = tmpF.getCanonicalPath();
                    OPatchEnv.setPatchloc(tmpStr);
                } catch (IOException e) {
                    File tmpF = new File(".");
                    String tmpStr = tmpF.getAbsolutePath();
                    OPatchEnv.setPatchloc(tmpStr);
                }
            }
        } else if (OPatchEnv.getSessionType().equals("apply") && !isHelp) {
            // apply takes at most one argument: the patch location
            if (otherArgs.length == 1) {
                // With only the command word, the patch is the current directory. With exactly one
                // more word, that path must exist and is stored in canonical form, or as typed if
                // canonicalisation throws. More words are a syntax error. Either way this replaces
                // any location set by -ph.
                try {
                    File tmpF = new File(".");
                    String tmpStr = tmpF.getCanonicalPath();
                    OPatchEnv.setPatchloc(tmpStr);
                } catch (IOException e) {
                    File tmpF = new File(".");
                    String tmpStr = tmpF.getAbsolutePath();
                    OPatchEnv.setPatchloc(tmpStr);
                }
            } else {
                if (otherArgs.length != 2) {
                    OPatchEnv.setSyntaxError(true, "Unrecognized Option for Apply");
                    return null;
                }
                File tmpF = new File(otherArgs[1]);
                if (!tmpF.exists()) {
                    OPatchEnv.setArgumentError(true, "Patch Location not valid");
                    return null;
                }
                try {
                    OPatchEnv.setPatchloc(tmpF.getCanonicalPath());
                } catch (IOException e) {
                    OPatchEnv.setPatchloc(otherArgs[1]);
                }
            }
        } else if (OPatchEnv.getSessionType().equals("rollback") && !isHelp) {
            // rollback takes no further arguments; the patch is found
            // from the inventory (-id) or the patch location
            if (otherArgs.length > 1) {
                // rollback accepts no positional word after the command.
                OPatchEnv.setSyntaxError(true, "Unrecognized Option for Rollback");
                return null;
            } else {
                try {
                    String oracleHomePath = OPatchEnv.getOracleHome();
                    String rbPatchID = OPatchEnv.getRollbackPatchid();

                    String tmpStr;
                    // With the inventory in use, the location is derived from the Oracle home and
                    // the rollback id set by -id; without it, the -ph location or the current
                    // directory is used. The result is made canonical and must exist, else the
                    // message for key OUI-67129 is an argument error. Any exception here,
                    // including one from the lookup, becomes the generic not-present error.
                    if (OPatchEnv.isInvmod()) {
                        if (rbPatchID == null || rbPatchID.equals("")) {
                            OPatchEnv.setSyntaxError(true, "Please provide valid Patch ID for rollback using 'id' option.");
                            return null;
                        }

                        tmpStr = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, rbPatchID);
                    } else {
                        if (!OPatchEnv.getPatchloc().equals("")) {
                            tmpStr = OPatchEnv.getPatchloc();
                        } else {
                            tmpStr = ".";
                        }
                    }

                    File tmpF = new File(tmpStr);
                    tmpF = tmpF.getCanonicalFile();

                    if (!tmpF.exists()) {
                        OPatchEnv.setArgumentError(true, OLogger.getString("OUI-67129"));
                        return null;
                    }

                    OPatchEnv.setPatchloc(tmpF.toString());
                } catch (Exception e) {
                    OPatchEnv.setArgumentError(true, "Patch not present in the Oracle Home, Rollback cannot proceed");
                    return null;
                }
            }
        }
        // apply and rollback return their deploy variants only when -auto was given in a BEA home.
        if (OPatchEnv.getSessionType().equals("apply")) {
            if (OPatchEnv.getisAuto() && OPatchEnv.isBeaHome()) {
                return OPatchSession.APPLYDEPLOY;
            } else {
                return OPatchSession.APPLY;
            }
        } else if (OPatchEnv.getSessionType().equals("rollback")) {
            if (OPatchEnv.getisAuto() && OPatchEnv.isBeaHome()) {
                return OPatchSession.ROLLBACKDEPLOY;
            } else {
                return OPatchSession.ROLLBACK;
            }

        } else if (OPatchEnv.getSessionType().equals("lsinventory") || arg.equals("lsinv")) {
            // lsinventory is matched on the session type and lsinv on the command word, and both
            // give LSINVENTORY; version and any type not listed return null with no error.
            return OPatchSession.LSINVENTORY;
        } else if (OPatchEnv.getSessionType().equals("query")) {
            return OPatchSession.QUERY;
        } else if (OPatchEnv.getSessionType().equals("fmw")) {
            return OPatchSession.FMW;
        } else if (OPatchEnv.getSessionType().equals("version")) {
            return null;
        } else if (OPatchEnv.getSessionType().equals("util")) {
            if (isUtilReadOnly) {
                OPatchSession.UTIL.setReadOnly(true);
            }
            return OPatchSession.UTIL;
        } else if (OPatchEnv.getSessionType().equals("prereq")) {
            return OPatchSession.PREREQ;
        }

        // default
        return null;
    }

    /**
     * Moves arguments of the form <property>=<value> into the OPatch
     * properties and returns the remaining arguments.
     */
    private static String[] processOPatchProperties(String[] otherArgs) {

        // Each word is split on = with StringTokenizer, which skips empty pieces: a=b=c gives the
        // name a and the value b=c, and a==b gives a and b, while a= and =b have one piece and
        // stay as plain words. Pairs go into the properties object from OPatchEnv, which is stored
        // back once all words are read. Plain words keep their order, and null or empty input
        // returns an empty array.
        OLogger.debug(
                new StringBuffer("CmdLineParser.processOPatchProperties() begins"));
        String[] nonPropArgs = new String[0];

        if ((otherArgs == null) || (otherArgs.length == 0)) {
            OLogger.debug(
                    new StringBuffer("CmdLineParser.processOPatchProperties() ends"));
            return nonPropArgs;
        }

        ArrayList nonPropList = new ArrayList();
        Properties cmdProp = OPatchEnv.getOPatchProperties();

        for (int i = 0; i < otherArgs.length; i++) {
            String s = otherArgs[i];
            StringTokenizer tk = new StringTokenizer(s, "=");
            int size = tk.countTokens();
            String[] propertyPair = new String[2];
            propertyPair[1] = "";
            propertyPair[0] = "";
            int j = 0;
            while (tk.hasMoreTokens()) {
                if (j <= 1) {
                    propertyPair[j] = tk.nextToken();
                } else {
                    StringBuffer tempBuff = new StringBuffer(propertyPair[1]);
                    tempBuff.append("=");
                    tempBuff.append(tk.nextToken());
                    propertyPair[1] = tempBuff.toString();
                }
                j++;
            }
            // Two or more pieces make a property, and a later word with the same name overwrites
            // the earlier value.
            if (size >= 2) {
                StringBuffer buff =
                        new StringBuffer("CmdLineParser detects (<Property>, <Value>) pair: (\"");
                buff.append(propertyPair[0]);
                buff.append("\", \"");
                buff.append(propertyPair[1]);
                buff.append("\")");
                OLogger.verbose(null, buff);

                cmdProp.setProperty(propertyPair[0], propertyPair[1]);
            } else {
                // probably not a OPatchProperty
                nonPropList.add(otherArgs[i]);
            }
        }

        // now that we are done with parsing, do the update
        OPatchEnv.setOPatchProperties(cmdProp);

        // did we find any live argument?
        if (nonPropList.size() > 0) {
            nonPropArgs = new String[nonPropList.size()];
            nonPropList.toArray(nonPropArgs);
        }
        OLogger.debug(
                new StringBuffer("CmdLineParser.processOPatchProperties() ends"));
        return nonPropArgs;
    }

    /**
     * Runs parse on the process arguments; the returned session is not used.
     */
    public static void main(String args[]) {

        CmdLineParser parser = new CmdLineParser();
        parser.parse(args);

    }


}
