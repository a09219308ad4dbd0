/*
 * Applies one patch to a home directory and, on RAC setups, carries it to the remote nodes.
 * process() picks the PatchObject: NAPPLY_PATCHOBJECT on the UtilSession path, APPLY_PATCHOBJECT
 * once loadPatchObject() has run, or otherwise a fresh load. processLocal() then runs prerequisite
 * and conflict checks, init scripts, backups, auto-rollback of overlaid patches, the pre script,
 * apply() with modifySystem(), verification, the post script and delayed actions; processRemote()
 * passes the generated RAC file lists to RacProcessor. The static calledFromUtil flag, true only
 * inside process(String, String, PatchObject), turns off many checks and bookkeeping steps along
 * this path. After processLocal marks the home as modified, most failures there are raised as
 * Error, not RuntimeException.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Class to perform patch apply
 *
 */
public class ApplySession extends OPatchSession
                          implements Help
{
    /**
     * Label used as the session name in log messages, prompts, backup calls and the RAC calls.
     * loadInventory declares a local variable of the same name that takes getSessionName()
     * instead, so the lock owner record may carry a different label from the messages.
     */
    private static String sessionName = "ApplySession";
    /**
     * Static, so every ApplySession instance shares it. process(String, String, PatchObject) sets
     * it to true and resets it in a finally block. While it is true, processLocal skips the
     * version, product, OCM and conflict checks and the init scripts, and takes its auto-rollback
     * list from UtilSession. apply() also skips saveProductXML, and the SQL, custom script and
     * property file steps at the end of processLocal are skipped too.
     */
    private static boolean calledFromUtil = false;
    /**
     * Inventory of the home being patched. processLocal assigns it from loadInventory and later
     * from apply() and wasThisPatchApplied(), then returns it in LocalInfo. The other methods get
     * the inventory as a parameter and do not read this field.
     */
    GenericInventory genericInventory = null;
    
    /**
    * Patches overlaid by current applied patch.
    */
    private PatchObject[] rolledBackPatchObjects = new PatchObject[0];
    /**
     * Set by loadPatchObject() and returned by getActivePatchObject(). process() uses it only when
     * NAPPLY_PATCHOBJECT is null; when both are null, process() loads a fresh object from the
     * patch location and leaves this field unchanged.
     */
    private PatchObject   APPLY_PATCHOBJECT = null;
    /**
     * Non-null only while process(String, String, PatchObject) runs, because that method clears it
     * in its finally block. When set, it takes priority over APPLY_PATCHOBJECT and turns off the
     * interim inventory file in processLocal.
     */
    private PatchObject   NAPPLY_PATCHOBJECT = null;

    /**
     * Constructor
     * @param name a String specifying the name of the session.
     */
    protected ApplySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * Returns APPLY_PATCHOBJECT, which is null until loadPatchObject() has run. It does not return
     * NAPPLY_PATCHOBJECT, even while the UtilSession path is active.
     */
    protected PatchObject getActivePatchObject()
    {
        return APPLY_PATCHOBJECT;
    }

    /**
     * Returns the array itself, not a copy. It is empty until processLocal takes the auto-rollback
     * branch. modifySystem puts these patches ahead of the current one for runMake, and process()
     * passes them to processRemote.
     */
    private PatchObject[] getAutoRolledBackPatchObjects()
    {
        return rolledBackPatchObjects;
    }


    /**
     * Create rollback.bat/sh.
     *
     * @param oracleHomePath a String specifies the Oracle Home on which
     *                       the rollback.bat/sh resides.
     * @param cookedPatchID a String specifies the cooked patch ID whose
     *                      patch storage receives the script.
     * @param patchActions a PatchAction[] containing all patch actions for
     *                     the given patch.
     *
     */
    private void createRollbackFile(String oracleHomePath,
                                    String cookedPatchID,
                                    PatchAction[] patchActions)
        throws IOException
    {
        // Writes rollback.sh, or rollback.bat on Windows, into the patch storage directory of
        // cookedPatchID. The script undoes the file changes of every action that is Rollbackable
        // and applied OK by replaying each action's own rollback entry. The literal home path
        // inside each entry is replaced by a variable that the script reads from ORACLE_HOME when
        // it runs, so the script is not tied to the path used at apply time.
        StringBuffer buff = new StringBuffer("ApplySession::createRollbackFile()");  
        OLogger.debug(buff);

        // A null element or array raises NullPointerException in checkArrayForNull. It is rethrown
        // as an IOException with the same message and stack, so the caller, modifySystem, handles
        // it with the one IOException catch, which only logs a warning.
        try {
            /* patchActions cannot be null */
            OPatchSessionHelper.checkArrayForNull("PatchAction", patchActions);
        } catch (NullPointerException e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.setStackTrace(e.getStackTrace());
            throw ioe;
        }

        // Computed once and used to choose the file name, the header syntax and the variable name
        // ("%OH%" or "$OH") for every entry. The separator appended next comes from File.separator
        // of the machine that writes the script.
        boolean isWindow          = OPatchEnv.isWindows();
        String  rbFileLoc         = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                                                                           cookedPatchID);
        StringBuffer rbFilePath   = new StringBuffer(rbFileLoc);

        rbFilePath.append(File.separator);

        // Only the file name changes here. The script body further down also depends on isWindow,
        // so the extension and the syntax always match.
        if (isWindow) {
            rbFilePath.append("rollback.bat");
        } else {
            rbFilePath.append("rollback.sh");
        }

        buff = new StringBuffer("Creating script \"");
        buff.append(rbFilePath.toString());
        buff.append("\"...");
        OLogger.log(OLogger.FINE, buff.toString());

        File    rbFile            = new File(rbFilePath.toString());
        try {
            // The writer is opened without append, so a script left by an earlier attempt for the
            // same cooked ID is replaced, not extended.
            FileWriter fw = new FileWriter(rbFile);
            // The batch header sets OH from ORACLE_HOME and exits with error level 1 when it is
            // empty. It then asks Y/N unless the first argument is -silent. Only Y or y jumps to
            // PROCEED; any other reply is echoed and the script exits with 0 without touching
            // files.
            if (isWindow) {
                buff = new StringBuffer("@echo off\n");
                buff.append("REM "); 
                buff.append(OLogger.getString("OUI-67213",
                                              new Object[]{"2010"}));
                buff.append("\n\n");
                buff.append("echo This script is going to rollback the changes made to system files on\n"); 
                buff.append("echo this Oracle Home only. It does not perform any of the following:\n"); 
                buff.append("echo - Inventory update\n"); 
                buff.append("echo - Running init/pre/post scripts\n"); 
                buff.append("echo - Customized steps performed manually by user\n"); 
                buff.append("echo Please use this script with supervision from Oracle Technical Support.\n"); 
                buff.append("echo To rollback a patch, please use \'opatch rollback\'.\n"); 
                buff.append("\n echo NOTE: JDK should be present in the Oracle Home to rollback Java Archives.\n\n");
                buff.append("REM # Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\n");
                buff.append("set OH=%ORACLE_HOME%\n");
                buff.append("\n");
                buff.append("REM # Error out if OH is not set\n");
                buff.append("if NOT \"%OH%\" == \"\"  goto MODIFY_FILES\n");
                buff.append("    echo Oracle Home is not set.\n");
                buff.append("    echo Please set env. variable ORACLE_HOME");
                buff.append(" and try again.\n");
                buff.append("    echo Script failed to proceed.\n");
                buff.append("    set ERROR_LEVEL=1\n");
                buff.append("    exit %ERROR_LEVEL%\n");
                buff.append("\n");
                buff.append(":MODIFY_FILES\n");
                buff.append("\n");
                buff.append("echo About to modify Oracle Home( %OH% )\n");
                buff.append("echo Do you want to proceed? [Y/N]\n");
                buff.append("if \"%1\" == \"-silent\" goto PROCEED\n");
                buff.append("set /p response= ^>\n");
                buff.append("\n");
                buff.append("if \"%response%\" == \"Y\" goto PROCEED\n");
                buff.append("if \"%response%\" == \"y\" goto PROCEED\n");
                buff.append("echo User responded with : %response%\n");
                buff.append("exit 0;\n");
                buff.append("\n");
                buff.append(":PROCEED\n");                                      
                buff.append("echo User responded with : Y\n");
                buff.append("\n");

            } else {   
                // The shell header follows the same steps as the batch one: exit 1 when
                // ORACLE_HOME is empty, a -silent first argument counts as the reply "Y", and only
                // y or Y continues. Any other reply exits with 0 before any rollback entry runs.
                buff = new StringBuffer("#!/bin/sh\n");
                buff.append("# "); 
                buff.append(OLogger.getString("OUI-67213",
                                              new Object[]{"2010"}));
                buff.append("\n\n");
                buff.append("echo This script is going to rollback the changes made to system files on\n"); 
                buff.append("echo this Oracle Home only. It does not perform any of the following:\n"); 
                buff.append("echo - Inventory update\n"); 
                buff.append("echo - Oracle binary re-link\n"); 
                buff.append("echo - Running init/pre/post scripts\n");
                buff.append("echo - Customized steps performed manually by user\n");
                buff.append("echo Please use this script with supervision from Oracle Technical Support.\n");
                buff.append("echo To rollback a patch, please use "); 
                buff.append("\"\'opatch rollback\'\".\n");
                buff.append(" echo NOTE: JDK should be present in the Oracle Home to rollback Java Archives.\n\n");
                buff.append("# Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\n");
                buff.append("OH=${ORACLE_HOME}\n");
                buff.append("\n");
                buff.append("# Error out if OH is not set\n");
                buff.append("if [ \"$OH\" = \"\" ]; then\n");
                buff.append("    echo Oracle Home is not set.\n");
                buff.append("    echo Please set env. variable ORACLE_HOME");
                buff.append(" and try again.\n");
                buff.append("    echo Script failed to proceed.\n");
                buff.append("    exit 1\n");
                buff.append("fi\n\n");
                buff.append("echo \"About to modify Oracle Home( $OH )\"\n");
                buff.append("echo \"Do you want to proceed? [Y/N]\"\n");
                buff.append("if [ \"$1\" = \"-silent\" ]; then\n");
                buff.append("   response=\"Y\"\n");
                buff.append("else\n");
                buff.append("    read response;\n");
                buff.append("fi\n");
                buff.append("\n");
                buff.append("if [ $response = \"y\" ] || [ $response = \"Y\" ]; then\n");
                buff.append("    echo \"User responded with : Y\"\n");
                buff.append("else\n");
                buff.append("    echo \"User responded with : $response\"\n");
                buff.append("    exit 0\n");
                buff.append("fi\n");
                buff.append("\n");
            
            }
            // The header is written before the history lines and the action entries, so the
            // environment check and the prompt run before anything in the home is changed.
            fw.write(buff.toString());

            // The next blocks build three echo lines that append the run date, the home and the
            // script name to opatch_history.txt. Because they use %date% %time% or `date` and the
            // OH variable, the values are expanded when the script runs, not when it is written.
            String ohLiteral = "";
            StringBuffer dateAndTime = new StringBuffer("Date   Time : ");
            StringBuffer ohPath = new StringBuffer("Oracle Home : ");
            StringBuffer commandLine = new StringBuffer("Command     : "); 


            // Same test as isWindow above. It decides the literals used in the history lines:
            // "%OH%" and "%date% %time%" on Windows, "$OH" and `date` elsewhere.
            if( OPatchEnv.isWindows() ) {
                ohLiteral = "%OH%";
                ohPath.append( ohLiteral );
                commandLine.append("rollback.bat");
                dateAndTime.append("%date% %time%");
            }else {
                ohLiteral = "$OH";
                ohPath.append( ohLiteral );
                commandLine.append("rollback.sh");
                dateAndTime.append("`date`");
            }
            

            // The history file path is built from the variable literal, not from oracleHomePath.
            // On Unix it becomes "$OH/<CENTRAL_LOG_DIR>/opatch_history.txt", so the script logs
            // into whichever home ORACLE_HOME names at run time.
            StringBuffer historyFilename = new StringBuffer();
            historyFilename.append( ohLiteral );
            historyFilename.append( File.separator );
            historyFilename.append( StringResource.CENTRAL_LOG_DIR );
            historyFilename.append( File.separator );
            historyFilename.append( "opatch_history.txt" );
            
            // Each of the three lines has the form "echo <label><value> >> <history file>". For
            // example, on Unix the first line reads: echo Date   Time : `date` >>
            // $OH/.../opatch_history.txt.
            buff = new StringBuffer("\necho ");
            buff.append( dateAndTime );
            buff.append( " >> " );
            buff.append( historyFilename.toString() );
            buff.append("\necho ");
            buff.append( ohPath );
            buff.append( " >> " );
            buff.append( historyFilename.toString() );
            buff.append( "\necho ");
            buff.append( commandLine );
            buff.append( " >> " );
            buff.append( historyFilename.toString() );
            buff.append( "\n\n");

            fw.write(buff.toString());

            // Runs over every action of the patch, not per component. The filter below leaves out
            // actions that are not Rollbackable or were marked failed, including actions skipped
            // in modifySystem or excluded by componentPrereqCheck.
            for (int i = 0; i < patchActions.length; i++) {
                PatchAction pa = patchActions[i];
                // Only actions that were applied successfully get a rollback entry.
                if (pa instanceof Rollbackable && pa.isAppliedOK()) {
                    // The action builds its own undo text from the home path and the cooked ID.
                    // The code below only rewrites that text: it escapes dollar signs and swaps
                    // the home path for the variable.
                    Rollbackable ra = (Rollbackable)pa;
                    StringBuffer rollbackEntry =
                        new StringBuffer(ra.getRollbackScriptEntry(oracleHomePath,
                                                                   cookedPatchID));
                    // The $OH will be used to substitute for Oracle_Home in the
                    // rollback script
                    String varOH = null;
                    // Chosen again on each pass but always the same value. It is the text written
                    // in place of the home path in each entry.
                    if (isWindow) {
                        varOH = "%OH%";
                    } else {
                        varOH = "$OH";
                    }
                    
                    // A trailing separator is dropped so the path matches inside entries. For
                    // example, "/h/" becomes "/h", and an entry containing "/h/lib/x.o" later
                    // reads "$OH/lib/x.o". The parameter itself is reassigned, so later passes see
                    // the trimmed value.
                    if (oracleHomePath.endsWith("/") ||
                        oracleHomePath.endsWith("\\") ) {
                        
                        oracleHomePath = oracleHomePath.substring(0, oracleHomePath.length()-1);
                    }
                    
                    // Escaping "$" for Unix
                    if(!isWindow) {
                        // Each "$" in the entry gets a backslash in front, and the search restarts
                        // two places on because the insert moved the "$" one position right. For
                        // "a$b$c": "$" is found at 1, giving "a\$b$c"; the search from 3 finds "$"
                        // at 4, giving "a\$b\$c". This runs before the home path is replaced, so
                        // the "$OH" inserted next is not escaped.
                        int dollarIndex = rollbackEntry.indexOf("$");
                        while (dollarIndex != -1) {
                            rollbackEntry.insert(dollarIndex, "\\");
                            dollarIndex = rollbackEntry.indexOf("$", dollarIndex+2);
                        }
                     }

                    // Replace Oracle Home with the OH variable
                    int index = rollbackEntry.indexOf(oracleHomePath);
                    // The first match is replaced whatever character comes before it. The next
                    // search starts at the inserted variable; since the variable text never equals
                    // the home path, it finds the following match.
                    if (index != -1) {
                        rollbackEntry.replace(index, 
                                              index + oracleHomePath.length(), 
                                              varOH);
                        // skip the first Oracle Home, which we just replaced
                        index = rollbackEntry.indexOf(oracleHomePath, index);
                    }

                    // Replace each following occurrence of the Oracle Home that has
                    // a space or new line in front of it; stop at the first one
                    // that has not.
                    while (index != -1 &&
                           (rollbackEntry.charAt(index-1) == ' ' ||
                            rollbackEntry.charAt(index-1) == '\n')) {
                        // Matches after the first are replaced only while a space or newline comes
                        // right before them. With home "/h", the entry "cp /h/a /h/b" becomes "cp
                        // $OH/a $OH/b". A match after any other character, such as "x/h", stops
                        // the loop, so it and every later match stay literal.
                        rollbackEntry.replace(index, 
                                              index + oracleHomePath.length(), 
                                              varOH);                    
                        index = rollbackEntry.indexOf(oracleHomePath, index);
                    }

                    // Each entry is written and flushed as soon as it is built, so entries already
                    // written stay in the file if a later action fails.
                    fw.write(rollbackEntry.toString());
                    fw.flush();
                }
            }

            // The closing echo is written after all entries, so it appears only when every entry
            // before it has run.
            fw.write("\necho Rollback script completed.\n");
            fw.flush();
            fw.close();

            // The mode is set after the writer is closed, using the Java octal literal 0710.
            OUIReplacer.changePermission(rbFilePath.toString(), 0710);

        } catch (IOException e) {
            // Rethrown unchanged. In modifySystem an IOException from here turns into a warning
            // that the patch must be rolled back with the tool instead of the script.
            throw e;
        }
    }


    /**
     * Load GenericInventory, call load() and record the lock owner.
     *
     * @param oracleHomePath a String containing the Oracle Home to load
     *                   the inventory
     * @param patchID a String specifies the patch ID that used to create
     *                a PatchObject.
     * @exception RuntimeException 
     *                   when the load() or the owner info writing failed.
     */
    private GenericInventory loadInventory(String oracleHomePath, String patchID)
        throws RuntimeException
    {
        // Creates the inventory for the home, loads it, and records this session as the lock owner
        // through Locker. Any Throwable from creating or loading is reported and rethrown as a
        // RuntimeException with the same message and stack. On a stand-alone home the report is
        // the text of OUI-67260 printed to the console; otherwise error OUI-67064 is logged.
        RuntimeException re = null;
        GenericInventory genericInventory = null;
        
        // createInstance also receives this session. The four catch blocks below do the same
        // thing; each specific type is caught before Throwable.
        try {
           genericInventory = GenericInventory.createInstance( oracleHomePath, 
                                                               patchID, 
                                                               this ); 
           genericInventory.load();        
        } catch (NullPointerException e) {
           if (OPatchEnv.isStandAloneHome()) {
             String msg = OLogger.getString("OUI-67260", new Object[]{oracleHomePath});
             OLogger.println(msg);
           } else {
             OLogger.error("OUI-67064",new Object[]{oracleHomePath});
           }
           re = new RuntimeException(e.getMessage());
           re.setStackTrace(e.getStackTrace());
           throw re;
        } catch (IllegalArgumentException e) {
           if (OPatchEnv.isStandAloneHome()) {
             String msg = OLogger.getString("OUI-67260", new Object[]{oracleHomePath});
             OLogger.println(msg);
           } else {
             OLogger.error("OUI-67064",new Object[]{oracleHomePath});
           }
           re = new RuntimeException(e.getMessage());
           re.setStackTrace(e.getStackTrace());
           throw re;
        } catch (SecurityException e) {
           if (OPatchEnv.isStandAloneHome()) {
             String msg = OLogger.getString("OUI-67260", new Object[]{oracleHomePath});
             OLogger.println(msg);
           } else {
             OLogger.error("OUI-67064",new Object[]{oracleHomePath});
           }
           re = new RuntimeException(e.getMessage());
           re.setStackTrace(e.getStackTrace());
           throw re;
        } catch (Throwable t) {
           if (OPatchEnv.isStandAloneHome()) {
             String msg = OLogger.getString("OUI-67260", new Object[]{oracleHomePath});
             OLogger.println(msg);
           } else {
             OLogger.error("OUI-67064",new Object[]{oracleHomePath});
           }
           re = new RuntimeException(t.getMessage());
           re.setStackTrace(t.getStackTrace());
           throw re;
        }

        // Owner information is written only after a successful load. process() later calls
        // Locker.release for the same home, and only when nothing has thrown.
        String sessionName = getSessionName();
        try{
            // A failed write reports OUI-67065 instead of OUI-67064 on a non-stand-alone home, and
            // becomes a RuntimeException like the load failures.
            Locker.writeOwnerInfo(oracleHomePath, patchID, sessionName);
        }
        catch(IOException e)
        {
           if (OPatchEnv.isStandAloneHome()) {
             String msg = OLogger.getString("OUI-67260", new Object[]{oracleHomePath});
             OLogger.println(msg);
           } else {
             OLogger.error("OUI-67065",new Object[]{oracleHomePath});
           }
           re = new RuntimeException(e.getMessage());
           re.setStackTrace(e.getStackTrace());
           throw re;
        }

     // Returns the newly loaded instance. processLocal stores it in the genericInventory field.
     return genericInventory;
    }


    /**
    * This method calls apply() method of all delayed actions in the
    * given patch object
    *
    * @param apPatchObject a PatchObject specifies the PatchObject which
    *                    is used to apply.
    * @param oracleHomePath a String specifies the Oracle Home on which
    *                    the patch is applied to
    *
    * @exception RuntimeException
    *                   when the patch failed to apply.
    * @exception Exception 
    *                   when a delayed action failed and the user did not continue
    */
    private static void applyDelayedActions(PatchObject apPatchObject,
                                            String oracleHomePath)
            throws RuntimeException, Exception {

        // Runs apply() on each Applicable action in the patch's delayed execution list, in list
        // order. A failure is recorded and the loop moves on; all failures are reported together
        // and the user is asked once. The finally block shuts down all databases of the home
        // whether the method succeeds or throws.
        StringBuffer errorBuff = new StringBuffer();
        StringBuffer msg = new StringBuffer();
        StringBuffer buff = new StringBuffer("ApplySession::applyDelayedActions()");
        OLogger.debug(buff);
        boolean errorFlag = false;
        String mode = "apply";
        try{
            // This check sits inside the try, so shutdownAllDB in the finally block still runs
            // when it throws.
            if (apPatchObject == null) {
                throw new RuntimeException("Apply Patch Object is null");
            }

            // The list is read from the patch object each time. An empty list skips the banner and
            // the loop, but the finally block still shuts down the databases.
            ArrayList pActions = apPatchObject.getDelayedExecutionActions();
            String patchLocation = apPatchObject.getPatchLocation();
            // The banner passes the mode "apply" to message OUI-67269. It is printed only when at
            // least one delayed action exists.
            if(pActions.size()!=0)
            {
                String printMsg = OLogger.getString("OUI-67269", new Object[]{mode});
                OLogger.println(printMsg);
            }
            for(int j=0; j < pActions.size(); j++){
                PatchAction pa = (PatchAction) pActions.get(j);
                // Only entries that implement Applicable are run. Other objects in the list are
                // passed over without a message.
                if (pa instanceof PatchAction && pa instanceof Applicable)
                {

                    Applicable aa = (Applicable) pa;
                    msg = new StringBuffer();
                    msg.append(aa.getApplyDescription(oracleHomePath));
                    OLogger.info("OUI-67124", new Object[]{msg.toString()});

                    try {
                        buff = new StringBuffer("   Process Delayed Action ");
                        buff.append(pa.toString());
                        OLogger.debug(buff);
                        // The action gets the home and the patch location. A RuntimeException
                        // marks the action failed and adds its message to errorBuff, and the
                        // remaining actions still run.
                        aa.apply(oracleHomePath, patchLocation);
                    } catch (RuntimeException e) {
                        // Mark action so we can tell it did not happen
                        pa.setApplyFailed();
                        errorBuff.append(e.getMessage());
                        errorBuff.append("\n");
                        errorFlag = true;
                    }

                }
            }
            // With two failures carrying messages "m1" and "m2", errorBuff holds "m1\nm2\n". The
            // user is asked with a default of no; declining throws that text as a
            // RuntimeException, and accepting returns normally.
            if(errorFlag)
            {
                OLogger.println("\nThe following actions have failed:");
                OLogger.warn("OUI-67124", new Object[]{errorBuff.toString()});
                StringBuffer emptyBuff = new StringBuffer("");
                // An empty buffer is passed as the prompt text, so only the failure list printed
                // above describes what is being confirmed.
                if (!OPatchEnv.proceedWithOperationDefaultNo(emptyBuff)) {
                    throw new RuntimeException( errorBuff.toString());
                }
            }
        }catch(Exception e)
        {
          // Rethrown unchanged. processLocal wraps any exception from this method in a
          // RuntimeException.
          throw e;
        }finally{
           // shut down all databases after the delayed actions
            OLogger.debug(new StringBuffer().append("Shutting down database after ").
                                             append(mode).append(" of delayed actions"));
            // Runs on success and on failure, so the databases are shut down after every attempt
            // at the delayed actions.
            SQLUtilities.shutdownAllDB(oracleHomePath);
        }
    }

    /**
     * @param oracleHomePath a String specifies the Oracle Home on which
     *                       the patch is applied on
     * @param patchObject a PatchObject that holds the patch to apply.
     * @param genericInventory an GenericInventory instance.
     *
     * @exception RuntimeException 
     *                   when the patch failed to apply.
     */
    private GenericInventory apply(String oracleHomePath,
                                   PatchObject patchObject,
                                   GenericInventory genericInventory)
        throws RuntimeException
    {
        // Registers the patch in the inventory, changes the files through modifySystem, then saves
        // the patch to the inventory and, on a stand-alone home outside the UtilSession path, the
        // product XML. With OUIWrite_continue false, only modifySystem runs. Any failure becomes a
        // RuntimeException unless Rules says to ignore errors, in which case it is only a warning.
        StringBuffer buff = new StringBuffer("ApplySession::apply()");
        OLogger.debug(buff);
        // Read once, so registration and saving always follow the same decision even if Rules
        // changes during modifySystem.
        boolean cont = Rules.OUIWrite_continue();

        try{
            /* register the patch in the inventory */
            if (cont) {
               buff = new StringBuffer("ApplySession::apply() creates one-off entry");
               OLogger.debug(buff);
               buff = new StringBuffer("  calling OracleHomeInventory::registerPatch()");
               // Registration comes before modifySystem so the patch entry exists before any file
               // is touched; savePatch below writes it out after the files are changed.
               genericInventory.registerPatch(patchObject);
            } else {
               buff = new StringBuffer(" skip creating the oneOff entry");
               OLogger.debug(buff);
            }

            OLogger.debug(new StringBuffer("ApplySession::Apply(): starting system modification"));

            StringBuffer ts = new StringBuffer("Start modifying the system at ");
            OLogger.logTime(ts);

            // All file actions, make and the rollback script happen here. A RuntimeException from
            // modifySystem skips savePatch and falls into the catch below.
            modifySystem(oracleHomePath, patchObject);

            ts = new StringBuffer("Finish modifying the system at ");
            OLogger.logTime(ts);

            if (cont) {
               OLogger.debug(new StringBuffer("ApplySession::Apply(): save one-off entry to inventory"));

               // A mini patch set logs OUI-67612 and any other patch logs OUI-67085; both messages
               // get the session name and the patch ID.
               if (patchObject.getPatchInventory().isMiniPatchSet()) {
                  OLogger.info("OUI-67612", new Object[]{sessionName, patchObject.getPatchID()});
               } else {
                  OLogger.info("OUI-67085", new Object[]{sessionName, patchObject.getPatchID()});
               }
               // The comps.xml entry is only logged at FINEST, before the save, so the log shows
               // what the inventory is about to receive.
               String compsXMLEntry = patchObject.getOneOffEntryInCompsXML();
               StringBuffer msg =
                  new StringBuffer("About to use OUI API to add the following entry to inventory:\n");
               msg.append(compsXMLEntry);
               OLogger.justlog(OLogger.FINEST, msg.toString());

               ts = new StringBuffer("Start saving patch to inventory at ");
               OLogger.logTime(ts);
               // The start and finish times around savePatch go to the log, as they do for
               // modifySystem.
               genericInventory.savePatch(patchObject);
               ts = new StringBuffer("Finish saving patch to inventory at ");
               OLogger.logTime(ts);

             // On a stand-alone home the inventory is cast to SAHomeInventory. A failure of
             // saveProductXML does not fail the apply: it is logged, a message is printed, and the
             // product XML is restored from the copy saved for this cooked ID.
             if (OPatchEnv.isStandAloneHome() && ! calledFromUtil) {
               SAHomeInventory saHomeInv = (SAHomeInventory)genericInventory;
               try {
                 saHomeInv.saveProductXML();
               } catch (RuntimeException e) {
                 OLogger.justlog(OLogger.INFO, e.getMessage());
                 OLogger.printStackTrace(e);
                 String msgInfo = OLogger.getString("OUI-67246");
                 OLogger.println(msgInfo);
                 // The restore uses the cooked ID, which picks the backup made by
                 // backupPatchActionsAndCreateRestoreFile during this run.
                 OPatchSessionHelper.restoreProductXML(oracleHomePath,
                                                       patchObject.getCookedPatchID());
               }
             }
            } else {
               buff = new StringBuffer(" skip saving oneOff entry to inventory");
               OLogger.debug(buff);
               OLogger.info("OUI-67165", new Object[]{sessionName});
            }

        } catch (Throwable t) {
            // The log text always starts "ApplySession::apply failed", then ": <message>", or "
            // (no detail available)." when the Throwable has no message.
            buff = new StringBuffer("ApplySession::apply failed");
            String msg = t.getMessage();
            if (msg != null) {
                buff.append(": ");
                buff.append(msg);
            } else {
                buff.append(" (no detail available).");
            }
            OLogger.debug(buff);
            // When errors are not ignored, the RuntimeException keeps the original stack. When
            // they are ignored, the method logs a warning and returns the inventory, and
            // processLocal goes on to verification.
            if (!Rules.shouldIgnoreErrorToContinue()) {
                RuntimeException re = new RuntimeException(buff.toString());
                re.setStackTrace(t.getStackTrace());
                throw re;
            } else {
                OLogger.warn("OUI-67124", new Object[]{buff.toString()});
            }
        }

        // The same inventory object that was passed in; apply() never replaces it.
        return genericInventory;
    }


    /**
     * @param oracleHomePath a String specifies the Oracle Home on which
     *                       the patch is applied on
     * @param patchObject a PatchObject that holds the patch to apply.
     *
     * @exception RuntimeException 
     *                   when the patch failed to apply.
     */
    private void modifySystem(String oracleHomePath, PatchObject patchObject)
        throws RuntimeException
    {
        // Runs the immediate actions of each included component: copy, jar, archive and other
        // Applicable actions are applied at once, while make actions are collected. Failures are
        // gathered and the user is asked once. Then make.txt is written, runMake runs for the
        // auto-rolled-back patches plus this one, and the rollback script is written when system
        // writes are allowed.
        String patchLocation = patchObject.getPatchLocation();
        String patchID = patchObject.getPatchID();
        String cookedPatchID = patchObject.getCookedPatchID();
        StringBuffer buff = new StringBuffer("ApplySession::modifySystem(): ");
        OLogger.debug(buff);

        // got all included components and copy actions for each
        PatchComponent[] includedComponents =
                         patchObject.getIncludedPatchComponents();
        // Reassigned for each component, and at the end to all of the patch's actions for the
        // rollback script.
        PatchAction[] applicablePatchActions = new PatchAction[0];
        // A TreeSet keeps MakeActions in their natural ordering and drops any that compare equal,
        // so the same target coming from two components is written to make.txt once. MakeAction
        // must therefore be Comparable, or TreeSet throws ClassCastException on add.
        TreeSet applicableMakeActions = new TreeSet();

        // Passed to Rules.shouldSetMakeActionFailed for each make action. It does not stop make
        // actions from being collected.
        boolean noRelink = OPatchEnv.isNolink();
	StringBuffer msg = new StringBuffer();
        // Only chooses which info message is logged per component (OUI-67044 or OUI-67119);
        // actions run either way. The rollback script check further down reads Rules again.
        boolean cont = Rules.SystemWrite_continue();
        int includedLen = includedComponents.length;

        buff = new StringBuffer("   There are ");
        buff.append(includedLen);
        buff.append(" components to be processed");
        OLogger.debug(buff);

        StringBuffer errorBuff = new StringBuffer( );
        boolean errorFlag = false;

        // Components are handled in the order getIncludedPatchComponents returns them, and actions
        // within a component in the order of their array.
        for (int i=0; i<includedLen; i++) {
            PatchComponent pc = includedComponents[i];
            // Only the immediate actions are returned here. Delayed actions run later in
            // applyDelayedActions.
            applicablePatchActions =
                  patchObject.getImmediatePatchActionsToExecuteForComponent(pc);
            msg = new StringBuffer();
            msg.append(pc.getName());
            msg.append(", ");
            msg.append(pc.getVersion());
            if (cont) {
                OLogger.info("OUI-67044", new Object[]{msg.toString()});
            } else {
                OLogger.info("OUI-67119", new Object[]{msg.toString()});
            }
        
            for (int j=0; j<applicablePatchActions.length; j++) {
                PatchAction p = applicablePatchActions[j];

                if (p instanceof Applicable) {
                    
                    Applicable ap = (Applicable) p;
                    // For Applicable actions, isAppliedOK() acts as an applicability flag.
                    // componentPrereqCheck clears it for actions of excluded optional components,
                    // so those are skipped here. Marking them failed also keeps them out of the
                    // rollback script, which takes only applied-OK actions.
                    boolean actionApplicable = p.isAppliedOK();
                    // skip actions that are not applicable
                    if (!actionApplicable) {
                        buff = new StringBuffer("   Skip not applicable action ");
                        buff.append(ap.toString());
                        OLogger.debug(buff);
                        // mark as failed so it won't be rolled back
                        p.setApplyFailed();
                        // A skipped action never reaches the type dispatch below, so it is neither
                        // applied nor collected as a make action.
                        continue;
                    }
                }

                if (p instanceof CopyAction) {

                    // Copy actions log the parent path of the target through OUI-67047 before
                    // applying. A failure is recorded and the loop goes on to the next action.
                    CopyAction c = (CopyAction) p;
                    msg = new StringBuffer();
                    msg.append(c.getParentFilePath(oracleHomePath));
                    OLogger.info("OUI-67047", new Object[]{msg.toString()});

                    try {
                        buff = new StringBuffer("   Process CopyAction ");
                        buff.append(c.toString());
                        OLogger.debug(buff);
                        // Applied with the home and the patch location. Only RuntimeException is
                        // caught; anything else leaves modifySystem at once.
                        c.apply(oracleHomePath, patchLocation);
                    } catch (RuntimeException e) {
                      // Mark action so we can tell it did not happen
                        c.setApplyFailed();
                        errorBuff.append(e.getMessage());
                        errorBuff.append("\n");
                        errorFlag = true;
                    }

                } else if (p instanceof JarAction) {
                    
                    // The jar path built in dst is not passed to apply(), which receives the home,
                    // the patch location and the patch object.
                    JarAction r = (JarAction) p;
                    StringBuffer dst = new StringBuffer(oracleHomePath);
                    dst.append(File.separator);
                    dst.append(r.getJarPath());
                    dst.append(File.separator);
                    dst.append(r.getJarName());
                    String src = r.getChildPath();
                    msg = new StringBuffer();
                    msg.append(r.getParentFilePath(oracleHomePath));

                    OLogger.info("OUI-67048", new Object[]{msg.toString(),
							   r.getClassName()});

                    try{
                        // Duplicate jar actions are skipped without a message.
                        if (!r.isDuplicate()) {
                            // A jar action that is already patched, for example by
                            // clubAllOneLevelJarActions in processLocal, is not applied again; it
                            // only logs the "clubbed actions" line.
                            if (!r.isAlreadyPatched() && r.isAppliedOK()) {
                                r.apply(oracleHomePath, patchLocation, patchObject);
                            } else {
                                OLogger.printlnOnLogAndVerbose
                                        ("This jar action is already considered as part of clubbed actions.");
                            }
                        }
                    } catch (RuntimeException e) {
                        r.setApplyFailed();
                        errorBuff.append(e.getMessage());
                        errorBuff.append("\n");
                        errorFlag = true;
                    }
                    
                    
                } else if (p instanceof ArchiveAction){
                    
                    // Archive actions are applied through the Applicable interface with the home
                    // and patch location; failures are recorded like copy failures.
                    Applicable a = (Applicable) p;
                    try{
                        buff = new StringBuffer("   Process ArchiveAction ");
                        buff.append(p.toString());
                        OLogger.debug(buff);
                        a.apply(oracleHomePath, patchLocation);
                    } catch (RuntimeException e) {
                        p.setApplyFailed();
                        errorBuff.append(e.getMessage());
                        errorBuff.append("\n");
                        errorFlag = true;
                    }
                    
                } else if (p instanceof MakeAction) {
                   // Make actions are only collected here and written or run after all components.
                   MakeAction m = (MakeAction) p;
                   // Added before the failed mark below, so a make action marked failed still goes
                   // into make.txt and the set passed on.
                   applicableMakeActions.add(m);
                   // If we are doing NO-LINK, must mark the make action as not applied
                   // We don't want to see any make actions listed as part of a rollback
                   // on a failure.
                   if (Rules.shouldSetMakeActionFailed(m, noRelink)) m.setApplyFailed();
                } else if (p instanceof PatchAction &&
                           p instanceof Applicable)
                {

                    // Any other Applicable action is treated as a plugin action: its own apply
                    // description is logged through OUI-67124, then it is applied and failures are
                    // recorded.
                    Applicable aa = (Applicable) p;

                    msg = new StringBuffer();
                    msg.append(aa.getApplyDescription(oracleHomePath));
                    OLogger.info("OUI-67124", new Object[]{msg.toString()});

                    try {
                        buff = new StringBuffer("   Process Plugin Action ");
                        buff.append(p.toString());
                        OLogger.debug(buff);							
                        
                        aa.apply(oracleHomePath, patchLocation);								
                        
                    } catch (RuntimeException e) {
                        p.setApplyFailed();
                        errorBuff.append(e.getMessage());
                        errorBuff.append("\n");
                        errorFlag = true;
					}
                }
            } // end of all actions
        } // end of all components
        
        // A single prompt covers every failed immediate action of every component, with the
        // default answer no.
        if(errorFlag)
        {
            OLogger.println("\nThe following actions have failed:");
          OLogger.warn("OUI-67124", new Object[]{errorBuff.toString()});
            StringBuffer emptyBuff = new StringBuffer("");
          // Declining throws all failure messages joined by newlines; apply() then rethrows or,
          // under the ignore rule, only warns. Accepting continues with make and the rollback
          // script.
          if (!OPatchEnv.proceedWithOperationDefaultNo(emptyBuff)) {
		throw new RuntimeException(errorBuff.toString());
          }
        }        
                
          // If the patch object does not invoke make actions, skip running make;
          // the re-link is done later.
          if (! patchObject.shouldInvokeMakeAction() )
          {
             // When the patch object does not invoke make actions, neither make.txt nor runMake
             // runs here; only the delay message is logged. The msg text in that message is
             // whatever the component loop built last.
             buff = new StringBuffer(" nApply, skip running make");
             OLogger.debug(buff);
  
            buff = new StringBuffer( "Re-link for the target " );
            buff.append( msg.toString() );
            buff.append( " is delayed. It will be done in the end." );
            OLogger.log(OLogger.FINE, buff.toString());
          }
          else
          {
            // Append all make commands of the patch to make.txt, then run make
  
            int makeLen = applicableMakeActions.size();
  
          // Need to dump the contents for manual make execution
            String            makeFile = null;
    
            File              fMake    = null;
            FileWriter        fMakeWriter = null;
          // make.txt is written only when at least one make action was collected; runMake below
          // still runs when none were.
          if (makeLen > 0) {
            try {
                buff = new StringBuffer("   creating manual make file ");
  
                // setupPatchStorage deletes any make.txt for this cooked ID at the start of
                // processLocal, so append mode here only gathers entries from this run.
                makeFile = OPatchEnv.getManualMakeFile(oracleHomePath, 
                                                       cookedPatchID);
                buff.append(makeFile);
                OLogger.debug(buff);
              if (makeFile != null ) {
  
                    fMake = new File(makeFile);
                    boolean ok = false;
                    // If the file cannot be created, the writer stays null. The entries are still
                    // built below but are neither written nor logged.
                    if (!fMake.exists())
                    {
                        ok = fMake.createNewFile();
                    } else {
                        ok = true;
                    }
                    if (ok) {
                        boolean append = true;
                        // Opened in append mode, so an existing file keeps its lines and the new
                        // entries follow them.
                        fMakeWriter =  new FileWriter(fMake, append);
                    }
  
              } // else no makeFile
                for (Iterator mkIter = applicableMakeActions.iterator();
                   mkIter.hasNext();) {
                    MakeAction ma = (MakeAction)mkIter.next();
                    msg = new StringBuffer();
                    msg.append(ma.getMakeTarget());
                    String makeCmd = null;
                    String chDir = null;
                    // The action returns the make command in element 0 and the directory in
                    // element 1.
                    String[] makeCmdAndDir =
                                     ma.getLocalMakeCommandEntryForMakeTxt(oracleHomePath);
                    makeCmd = makeCmdAndDir[0];
                    chDir = makeCmdAndDir[1];
                    // Each line has the form "cd <dir>;<cmd>". For directory "/h/lib" and command
                    // "make -f x.mk t", the line is "cd /h/lib;make -f x.mk t" followed by a
                    // newline.
                    StringBuffer makeEntry = new StringBuffer("cd");
                    makeEntry.append(" ");
                    makeEntry.append(chDir);
                    makeEntry.append(";");
                    makeEntry.append(makeCmd);
                    makeEntry.append("\n");
                    // Each entry is flushed right away, so the file holds every entry written
                    // before a failure.
                    if (fMakeWriter != null) {
                        buff = new StringBuffer("   writing the following entry to make.txt: \"");
                        buff.append(makeEntry.toString());
                        buff.append("\"");
                        OLogger.debug(buff);
 
                        fMakeWriter.write(makeEntry.toString());
                        fMakeWriter.flush();
                    }
                } // end of iteration
  
                // Closed only on the normal path. An IOException jumps to the catch below, which
                // logs a warning and lets the method go on.
                if (fMakeWriter != null ) fMakeWriter.close();
  
            } catch (IOException e) {
              // make.txt only serves manual steps, so failing to write it never fails the apply;
              // runMake below still runs.
              buff = new StringBuffer("ApplySession cannot create and write make.txt.  ");
              buff.append("The list of make actions for manual step cannot be created.");
              OLogger.warn("OUI-67124", new Object[]{buff.toString()});
            }
          }  // else no make commands
  
            // Shut down the databases before running relink
            if (OPatchEnv.isRunSql()) {
                // With the SQL option on, databases are shut down before the relink so that
                // running binaries are not rebuilt under them.
                SQLUtilities.shutdownAllDB(oracleHomePath);
            }

            // The same array that getAutoRolledBackPatchObjects returns. It is empty unless
            // processLocal took the auto-rollback branch with system writes allowed.
            PatchObject[] rbPObjs = getAutoRolledBackPatchObjects();

          // auto-rolled-back patches first, then this patch
          PatchObject[] patchObjectsTouched = new PatchObject[rbPObjs.length+1];

          // runMake receives the auto-rolled-back patches first and this patch last. With two
          // rolled-back patches the array is [rb0, rb1, this]. The rolled-back part is empty
          // unless processLocal filled rolledBackPatchObjects before calling apply().
          int pIter = 0;
          // Copies the rolled-back patches in order into the front slots; pIter ends at
          // rbPObjs.length, which is the slot for this patch.
          for (pIter=0; pIter < rbPObjs.length; pIter++) {
            patchObjectsTouched[pIter] = rbPObjs[pIter];
          }
          patchObjectsTouched[pIter] = patchObject;
            // runMake gets the session label "ApplySession" and the combined array described
            // above.
            runMake("ApplySession", oracleHomePath, patchObjectsTouched);
  
        } // else, skip MAKE
         

        // Rollback file contains all actions that are applied and successful
        if (Rules.SystemWrite_continue()) {
          // Reads Rules again instead of using cont from the start of the method.
          try {
              // All of the patch's actions, not just one component's, are passed in.
              // createRollbackFile keeps only those that are Rollbackable and applied OK.
              applicablePatchActions = patchObject.getPatchActions();
              createRollbackFile(oracleHomePath, cookedPatchID,
                               applicablePatchActions);
          } catch (IOException e) {
              // Failure to write the script is only a warning that names the patch ID; the apply
              // goes on.
              buff = new StringBuffer("ApplySession cannot create rollback file.  ");
              buff.append("You will have to use OPatch to roll back the patch ");
              buff.append(patchID);
              OLogger.warn("OUI-67124", new Object[]{buff.toString()});
          }
        }

        buff = new StringBuffer("ApplySession::modifySystem() returns");
        OLogger.debug(buff);
    }//modifySystem( )

    /**
     * Call loadAndInitPatchObject(patchLocation) to load, initialize and verify
     * the patch object
     *
     * @param patchLocation a String specifies the location of the patch to
     *                      apply to the system
     */
    protected void loadPatchObject(String patchLocation)
    {
        StringBuffer buff = new StringBuffer("ApplySession::loadPatchObject()");
        OLogger.debug(buff);
        // Stores the object so a later process() call reuses it instead of loading the patch
        // location again.
        APPLY_PATCHOBJECT = loadAndInitPatchObject(patchLocation);
    }

    /**
     * Load the patch object, check that it fixes bugs and set its
     * readme and script actions.
     *
     * @param patchLocation a String specifies the location of the patch to
     *                      apply to the system.
     */
    private PatchObject loadAndInitPatchObject(String patchLocation)
        throws RuntimeException
    {
        // Loads the patch, rejects a patch that fixes no bugs, logs the bug list, then attaches
        // six fresh readme and script actions built from files under the patch location. A
        // RuntimeException is logged and rethrown unchanged.
        StringBuffer buff = new StringBuffer("ApplySession::loadAndInitPatchObject()");
        OLogger.debug(buff);

        PatchObject patchObject = null;

        try {
            // Exceptions from loadPatch go to the catch below only when they are
            // RuntimeExceptions.
            patchObject = PatchObjectUtil.loadPatch(patchLocation);
            Bug[] bugsToFix = patchObject.getBugsToFix();
            // A patch with an empty bug list is refused with the text of OUI-67132 as a
            // RuntimeException.
            if (bugsToFix.length == 0) {
                String msg = OLogger.getString("OUI-67132");
                throw new RuntimeException(msg);
            }
            StringBuffer tBuf = new StringBuffer();
            // Each bug adds a line "   <id>: <desc>", for example "   123: some fix". The whole
            // list goes to the verbose log through OUI-67216 along with the patch ID.
            for (int nBugs = 0; nBugs < bugsToFix.length; nBugs++)
            {
                Bug b = bugsToFix[nBugs];
                tBuf.append("   ");
                tBuf.append(b.getBugID());
                tBuf.append(": ");
                tBuf.append(b.getDesc());
                tBuf.append("\n");
            }
            String msg = OLogger.getString("OUI-67216",
                         new Object[]{patchObject.getPatchID(),tBuf.toString()});
            OLogger.verbose(this, new StringBuffer(msg));
            String patchLoc = patchObject.getPatchLocation();
            // These static helpers derive each file path from a patch location. processLocal calls
            // the same helpers with a backup directory to rebuild the actions of patches being
            // rolled back.
            String preReadMeLoc    = PatchObject.getPreReadMeFilePath(patchLoc);
            String postReadMeLoc   = PatchObject.getPostReadMeFilePath(patchLoc);
            String initReadMeLoc   = PatchObject.getInitReadMeFilePath(patchLoc);
            String initScriptLoc   = PatchObject.getInitScriptFilePath(patchLoc);
            String preScriptLoc    = PatchObject.getPreScriptFilePath(patchLoc);
            String postScriptLoc   = PatchObject.getPostScriptFilePath(patchLoc);

            PreReadMeAction   preRead    = new PreReadMeAction(preReadMeLoc);
            PreScriptAction   preScript  = new PreScriptAction(preScriptLoc);
            PostReadMeAction  postRead   = new PostReadMeAction(postReadMeLoc);
            PostScriptAction  postScript = new PostScriptAction(postScriptLoc);
            InitReadMeAction  initRead   = new InitReadMeAction(initReadMeLoc);
            InitScriptAction  initScript = new InitScriptAction(initScriptLoc);

            // All six actions are replaced here, so anything set on the object by loadPatch is
            // overwritten.
            patchObject.setPreReadMeAction(preRead);
            patchObject.setPreScriptAction(preScript);
            patchObject.setPostReadMeAction(postRead);
            patchObject.setPostScriptAction(postScript);
            patchObject.setInitReadMeAction(initRead);
            patchObject.setInitScriptAction(initScript);

            return patchObject;

        } catch (RuntimeException e) {
            buff = new StringBuffer("ApplySession::process() cannot load PatchObject: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            // Rethrown unchanged after logging; process() then rethrows it to its caller.
            throw e;
        }
    }

    /**
     * @param oracleHomePath a String specifies the Oracle Home on which
     *                       the patch is applied on.
     * @param patchID a String specifies the patch ID that to be applied
     * @param cookedPatchID a String specifies the cooked patch ID.
     * @exception RuntimeException 
     *                   when the patch storage are not able to create.
     *
     * Creates the top level patch storage area for the given
     * Oracle Home.
     */
    private void setupPatchStorage(String oracleHomePath, String patchID,
                                   String cookedPatchID)
        throws RuntimeException
    {
        // Prepares the patch storage area for cookedPatchID: it registers the cooked ID, creates
        // the storage directory, then the backup directory. Either failure raises a
        // RuntimeException naming the path. Finally it removes any make.txt left from an earlier
        // attempt.
        StringBuffer buff = new StringBuffer("ApplySession::setupPatchStorage()");
        OLogger.debug(buff);
        String msg = "";

        // setup the timestamped sub-directory
        OPatchEnv.initCookedPatchID(cookedPatchID);
        // OPatchEnv.initCookedPatchID runs before this, so the cooked ID is registered before its
        // directories are created.
        boolean patchStorageCreated =  OPatchEnv.setupPatchStorage(oracleHomePath, cookedPatchID);
        if (!patchStorageCreated) {
            msg = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID); 
            buff = new StringBuffer("ApplySession was not able to create the patch_storage area: ");
            buff.append(msg);
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString()); 
        } 

        // The backup directory is where saveOriginalPatch later copies the whole patch.
        boolean patchStoragePatchSaveArea = OPatchEnv.setupPatchBackup(oracleHomePath, cookedPatchID);
        if (!patchStoragePatchSaveArea) {
            msg = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID); 
            buff = new StringBuffer("ApplySession was not able to create the patch_storage to save the org. patch: ");
            buff.append(msg);
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString()); 
        } 
                                                                                
        // remove make.txt
        String makeFile = OPatchEnv.getManualMakeFile(oracleHomePath, cookedPatchID);
        // Clears the file so that modifySystem's append-mode writer starts empty for this run. The
        // result of delete() is not checked.
        File tmpF = new File(makeFile);
        if (tmpF.exists()) {
            tmpF.delete(); 
        }
    }

    /**
     * @param oracleHomePath a String specifies the Oracle Home on which
     *                       the patch is applied on.
     * @param cookedPatchID a String cooked patch ID that uniquely identifies
     *                      the patch.
     * @param patchLocation  a String specifies the location where the patch
     *                       is being extracted installed.
     * @exception RuntimeException 
     *                   when the patch could not be saved.
     *
     * creates a "copy" of the Original Patch for later reference
     * and verification of already patched functionality.
     */
    private void saveOriginalPatch(String oracleHomePath, String cookedPatchID,
                                   String patchLocation)
        throws RuntimeException
    {
        // Copies the whole patch location recursively into the patch backup directory of
        // cookedPatchID. Auto-rollback later builds the readme and script actions of previously
        // applied patches from such copies, and the SQL step reads them too. A RuntimeException is
        // logged with the target path and rethrown.
        StringBuffer buff = new StringBuffer("ApplySession::saveOriginalPatch()");
        OLogger.debug(buff);

        try { 
            File src = new File(patchLocation); 
            String patchBackupDir = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, 
                                                                          cookedPatchID); 
            File dst = new File(patchBackupDir); 
            boolean debug = true; 
            // An existing backup is deleted first, so files from an earlier copy do not mix with
            // this one.
            if (dst.exists()) { 
                SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, dst, 
                    debug); 
            } 
            
            // Recreates the directory after the delete; the boolean it returns is not checked
            // here.
            OPatchEnv.setupPatchBackup(oracleHomePath, cookedPatchID);  

            // A failure inside copyRecurse may leave a partial copy; the catch below only logs and
            // rethrows.
            SystemCall.copyRecurse(src, dst, debug); 
    
        } catch (RuntimeException e) {
            String msg = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID); 
            buff = new StringBuffer("ApplySession was not able to save the org. patch to ");
            buff.append(msg);
            buff.append(e.getMessage());
            OLogger.debug(buff);
            // processLocal calls this before any system change, so a failure here is still
            // reported as a preparation failure.
            throw e;
        }
    }

    private void generateAutoRacFile(String oracleHomePath, 
                                     PatchObject patchObject, 
                                     PatchObject[] autorbPatches) 
        throws IOException
    {
        // Builds the RAC file lists for an apply that also rolls back other patches. For the
        // applied patch it writes FP, DP and RC; for each rolled-back patch it writes autoFP,
        // autoFR, autoDR and autoRC, all under the applying patch's cooked ID. It then merges the
        // final files and writes the mode file with apply true, rollback false and auto_rb true.
        boolean autoRB = true;
        StringBuffer buff = new StringBuffer("generateAutoRacFile() (there is auto-rb)");
        OLogger.debug(buff);

        // The argument checks run before the RAC setting is read, so a null patch or an empty list
        // throws even when no RAC files are wanted.
        if (patchObject == null || autorbPatches == null ||
            autorbPatches.length == 0) {

            buff = new StringBuffer("generateAutoRacFile(auto-rb): null patch object, ");
            buff.append("null or empty auto-rollback patch object list.");
            OLogger.debug(buff);
            throw new IOException(buff.toString());
        }

        // A null element is reported as an IOException, matching the exception type this method
        // declares.
        try {
            OPatchSessionHelper.checkArrayForNull("PatchObject", autorbPatches);
        } catch (NullPointerException e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.setStackTrace(e.getStackTrace());
            throw ioe;
        }

        //--- check user requst ---//
        boolean createRacFile = OPatchEnv.isCreateRacFile();
        // When the user asked for no RAC files, the method returns without writing anything;
        // processRemote then checks whether the rac directory exists.
        if (!createRacFile) {
            buff = new StringBuffer("Users request no RAC file generation.  Do not create files.");
            OLogger.verbose(this, buff);
            return;
        }


        // apply, rollback and auto_rb are the three flags written into the RAC mode file at the
        // end.
        String applyPatchID = patchObject.getPatchID();
        String cookedPatchID = patchObject.getCookedPatchID();
        boolean apply = true;
        boolean rollback = false;
        boolean auto_rb = true;



        //--------- FP file 
        try {
            // The comps.xml location given to createFP comes from
            // StringResource.getLiteralOracleHome(), not from oracleHomePath, which is passed
            // separately.
            String compsXML = GenericInventory.getCompsXMLLocation(StringResource.getLiteralOracleHome());

            buff = new StringBuffer("ApplySession:: calling PatchObject to create the FP list: compsXML=\"");
            buff.append(compsXML);
            buff.append("\"");
            OLogger.debug(buff);

            // createFP gets this session, the home, the cooked ID and the patch ID along with that
            // location.
            patchObject.createFP(this, oracleHomePath, cookedPatchID, applyPatchID, compsXML);

        } catch (IOException e) {
            // Only the message of the original IOException is kept, prefixed with the step name;
            // each of FP, DP and RC is wrapped the same way.
            buff = new StringBuffer("   PatchObject::createFP() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw new IOException(buff.toString());
        }


        //--------- DP file
        try {

            // The metadata and storage locations given to createDP are also built from the literal
            // home, and the storage path uses the applying patch's cooked ID.
            String oneOffs = OPatchEnv.getPatchFilemapInfoLoc(StringResource.getLiteralOracleHome(), applyPatchID);
            String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(StringResource.getLiteralOracleHome(), cookedPatchID);

            buff = new StringBuffer("ApplySession:: calling PatchObject to create the DP list: oneOffs=\"");
            buff.append(oneOffs);
            buff.append("\", patchStorage=\"");
            buff.append(patchStorage);
            buff.append("\"");
            OLogger.debug(buff);

            patchObject.createDP(this, oracleHomePath, cookedPatchID, applyPatchID, oneOffs, patchStorage);

        } catch (IOException e) {
            buff = new StringBuffer("   PatchObject::createRacDP() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw new IOException(buff.toString());
        }


        //--------- RC file
        try {
            // RC is created last for the applied patch, after FP and DP.
            patchObject.createRC(this, oracleHomePath, cookedPatchID, applyPatchID);
        } catch (IOException e) {
            buff = new StringBuffer("   PatchObject::createRC() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw new IOException(buff.toString());
        }


        //--------- autoFP, autoFR, autoDR, and autoRC files
        buff = new StringBuffer(" Loop thru all auto-rb patches to generate prop. files");
        OLogger.debug(buff);
        // Processed in the order of autorbPatches, which processLocal has already sorted by
        // overlay.
        for (int i=0; i<autorbPatches.length; i++) {

            PatchObject eachPatch = autorbPatches[i];
            String patchID = eachPatch.getPatchID();
            // Each rolled-back patch's own cooked ID names the patch being rolled back in the
            // autoFP and autoFR files.
            String patchBeingRollbackWithTimeStamp = eachPatch.getCookedPatchID();

            buff = new StringBuffer(" generate files for patch ");
            buff.append(patchID);
            OLogger.debug(buff);

            try {
                String oneOffs = OPatchEnv.getPatchFilemapInfoLoc(StringResource.getLiteralOracleHome(), patchID);

                buff = new StringBuffer("   generating autoFp");
                OLogger.debug(buff);
                // The applying patch's cooked ID is passed with the rolled-back patch's ID, so the
                // generated files sit with the current apply.
                eachPatch.createAutoFP(this, oracleHomePath, cookedPatchID, patchID, patchBeingRollbackWithTimeStamp, autoRB);

                buff = new StringBuffer("   generating autoFr");
                OLogger.debug(buff);
                eachPatch.createAutoFR(this, oracleHomePath, cookedPatchID, patchID, patchBeingRollbackWithTimeStamp, autoRB);

                buff = new StringBuffer("   generating autoDr");
                OLogger.debug(buff);
                // autoDR and autoRC get the metadata location of the rolled-back patch, built from
                // the literal home and that patch's ID.
                eachPatch.createAutoDR(this, oracleHomePath, cookedPatchID, patchID, oneOffs, autoRB);

                buff = new StringBuffer("   generating autoRc");
                OLogger.debug(buff);
                eachPatch.createAutoRC(this, oracleHomePath, cookedPatchID, patchID, oneOffs, autoRB);

            
            } catch (IOException e) {
                buff = new StringBuffer("  IOException during file generation for patch ");
                buff.append(patchID);
                buff.append(", detail: ");
                buff.append(e.getMessage());

                OLogger.debug(buff);

                // IOExceptions pass through unchanged. Any other Exception is logged and wrapped
                // in an IOException below, so callers handle one type.
                throw e;

            } catch (Exception e) {
                buff = new StringBuffer("  Exception during file generation for patch ");
                buff.append(patchID);
                buff.append(", detail: ");
                buff.append(e.getMessage());
            
                OLogger.debug(buff);

                // The wrapped IOException keeps the original stack trace, unlike the FP, DP and RC
                // wrappers above.
                IOException ioe = new IOException(buff.toString());
                ioe.setStackTrace(e.getStackTrace());
                throw ioe;
            }
        }


        //--------- merge all FP, DP, FR, DR, RC files
        try {
            buff = new StringBuffer("ApplySession:: merging all files into FP-final, DP-final, FR-final, DR-final, RC-final");
            OLogger.debug(buff);

            // Merges the files of the applied patch and every rolled-back patch into the final FP,
            // DP, FR, DR and RC files. The RAC mode file is written after a successful merge.
            RacFileCreator.mergeToFpDpFrDrRcFinal(oracleHomePath, cookedPatchID, applyPatchID, autorbPatches);

        } catch (IOException e) {
            throw e;
        }


        //--------- create RAC mode file
        RacFileCreator.createRacModeFile(oracleHomePath, cookedPatchID, apply, rollback, auto_rb);
    }


    /**
     * @param oracleHomePath a String specifies the Oracle home on which the patch is applied on.
     * @param patchObject a PatchObject
     * @exception IOException
     * 
     * Note: This method creates FP, DP, and RC files - usually called when there is
     * no roll-back, nor auto-roll-back
     */
    private void generateRacFiles(String oracleHomePath, PatchObject patchObject) 
        throws IOException
    {
        // Builds the RAC file lists when nothing is rolled back: FP, DP and RC for this patch, the
        // final versions through createFpDpRcFinal, and the mode file with auto_rb false. It
        // returns without writing anything when the user asked for no RAC files.
        StringBuffer buff = new StringBuffer("ApplySession::generateRacFiles()");
        OLogger.debug(buff);

        String cookedPatchID = patchObject.getCookedPatchID();
        String patchID = patchObject.getPatchID();
        // These flags go into the mode file at the end; only auto_rb differs from
        // generateAutoRacFile.
        boolean apply = true;
        boolean rollback = false;
        boolean auto_rb = false;


        //--- check user requst ---//
        boolean createRacFile = OPatchEnv.isCreateRacFile();
        // Unlike generateAutoRacFile, nothing is checked before this setting, so a disabled
        // setting returns before the patch object is used.
        if (!createRacFile) {
            buff = new StringBuffer("Users request no RAC file generation.  Do not create files.");
            OLogger.verbose(this, buff);
            return;
        }


        //--------- FP file 
        try {
            String compsXML = GenericInventory.getCompsXMLLocation(StringResource.getLiteralOracleHome());

            buff = new StringBuffer("ApplySession:: calling PatchObject to create the FP list: compsXML=\"");
            buff.append(compsXML);
            buff.append("\"");
            OLogger.debug(buff);

            // Same FP step as the auto-rollback case, keyed by this patch's own ID and cooked ID.
            patchObject.createFP(this, oracleHomePath, cookedPatchID, patchID, compsXML);

        } catch (IOException e) {
            buff = new StringBuffer("   PatchObject::createFP() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw new IOException(buff.toString());
        }


        //--------- DP file
        try {

            // Metadata and storage paths come from the literal home, as in generateAutoRacFile.
            String oneOffs = OPatchEnv.getPatchFilemapInfoLoc(StringResource.getLiteralOracleHome(), patchID);
            String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(StringResource.getLiteralOracleHome(), cookedPatchID);

            buff = new StringBuffer("ApplySession:: calling PatchObject to create the DP list: oneOffs=\"");
            buff.append(oneOffs);
            buff.append("\", patchStorage=\"");
            buff.append(patchStorage);
            buff.append("\"");
            OLogger.debug(buff);

            patchObject.createDP(this, oracleHomePath, cookedPatchID, patchID, oneOffs, patchStorage);

        } catch (IOException e) {
            buff = new StringBuffer("   PatchObject::createRacDP() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw new IOException(buff.toString());
        }


        //--------- RC file
        try {
            patchObject.createRC(this, oracleHomePath, cookedPatchID, patchID);
        } catch (IOException e) {
            buff = new StringBuffer("   PatchObject::createRC() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw new IOException(buff.toString());
        }


        //--------- create final FP, DP, and RC files
        try {
            buff = new StringBuffer("ApplySession:: creating the FP, DP and RC final");
            OLogger.debug(buff);

            // Only FP, DP and RC final files are created here; processRemote reads FR and DR only
            // when an auto-rollback took place.
            RacFileCreator.createFpDpRcFinal(oracleHomePath, cookedPatchID, patchID);

        } catch (IOException e) {
            throw e;
        }


        //--------- create RAC mode file
        RacFileCreator.createRacModeFile(oracleHomePath, cookedPatchID, apply, rollback, auto_rb);
    }


    /**
     * @param oracleHomePath a String containing the Oracle Home.
     * @param patchObject a PatchObject that holds the patch to apply.
     * @exception RuntimeException 
     *                   when the restore file cannot be created
     *
     * Creates the restore file, backs up the Oracle Home inventory when it
     * can be read, and backs up the files of the patch for a later restore.
     */
    private void backupPatchActionsAndCreateRestoreFile(String oracleHomePath,
                                                        PatchObject patchObject)
        throws RuntimeException, IOException
    {
        // Prepares everything needed to restore the home if the apply fails. When the patch object
        // asks for no restore file, it only runs patchObjectBackupRestore. Otherwise it clears the
        // backup area and, if RAC files are wanted, the rac area, then creates the restore file.
        // When the inventory may be read, it also backs up the oneoffs directory, comps.xml and
        // the product XML, then runs patchObjectBackupRestore.
        StringBuffer buff = new StringBuffer("ApplySession::backupPatchActionsAndCreateRestoreFile()");
        OLogger.debug(buff);

        // On the UtilSession path, processLocal calls this method only when the patch has SQL
        // related actions.
        if (!patchObject.shouldCreateRestoreFile()) {
            buff = new StringBuffer("ApplySession skips creating the restore file ");
            buff.append("per PatchObject's request.");
            OLogger.debug(buff);
            // The file backup still runs, so the patch's own restore copies exist even without a
            // restore file.
            try {
                // we should still save as much!
                patchObjectBackupRestore(oracleHomePath, sessionName, patchObject);
            } catch (RuntimeException e) {
                throw e;
            }

            return;
        }

        // This message is printed only on the full path, not when the restore file is skipped.
        OLogger.printlnres("OUI-67116");

        String cookedPatchID = patchObject.getCookedPatchID();
        boolean ignoreBackupError = false;

        ////////////////////////////////////////////////////////////
        // delete backup files and directory regardless of rules
        // //////////////////////////////////////////////////////
        String backupPath = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
        boolean debug = true;
        // The backup directory of this cooked ID is deleted whatever Rules say, so files from an
        // earlier attempt do not end up in the new backup.
        File dir = new File(backupPath);
        if (dir.exists()) 
        {
            SystemCall.deleteRecurse(oracleHomePath,cookedPatchID,dir, debug);
        }
        // Recreates the restore area after the delete, before the restore file is written into it.
        OPatchEnv.setupPatchRestore(oracleHomePath, cookedPatchID);
        
        // Note: we must not remove sub-dir 'rac' if user requested no generating RAC file
        boolean createRacFile = OPatchEnv.isCreateRacFile();
        // Keeping the rac directory when generation is off lets processRemote find lists that
        // already exist there, since with generation off it checks only whether the directory
        // exists.
        if (!createRacFile) {
           buff = new StringBuffer("Users request no RAC file generation.  Do not clean up sub-dir 'rac'.");
           OLogger.verbose(this, buff);

        } else {
           // With generation on, the old rac lists are deleted, because the generate methods write
           // new ones later in processLocal.
           String racPath = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
           dir = new File(racPath);
           if (dir.exists()) 
           {
               SystemCall.deleteRecurse(oracleHomePath,cookedPatchID,dir, debug);
           }
        }
        
        // Create the restore file
        try { 
            buff = new StringBuffer("ApplySession creates the restore file.");
            OLogger.debug(buff);
            // A failure warns with OUI-67066 and becomes a RuntimeException; processLocal wraps it
            // as a restore BackupFailureException, which ends as a "failed to prepare"
            // RuntimeException.
            OPatchEnv.createRestoreFile(oracleHomePath, cookedPatchID); 
        } catch (IOException e) { 
            OLogger.warn("OUI-67066"); 
            // The new exception keeps the IOException's message and stack.
            RuntimeException re = new RuntimeException(e.getMessage()); 
            re.setStackTrace(e.getStackTrace());
            throw re; 
        } 

        // The inventory backups depend on OUIRead_continue, read again here rather than taken from
        // processLocal's copy.
        if (Rules.OUIRead_continue()) {

            buff = new StringBuffer("ApplySession: back up Oracle Home inventory");
            OLogger.verbose(this, buff);

            // The destination paths come from the same location helpers applied to backupDir
            // instead of the home, so the copies mirror the home's relative layout under the
            // backup directory.
            String      backupDir         = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
            String      oneOffsSrc        = GenericInventory.getOneoffsLocation(oracleHomePath);
            String      oneOffsDst        = GenericInventory.getOneoffsLocation(backupDir);
            String      contentsXMLSrc    = GenericInventory.getCompsXMLLocation(oracleHomePath);
            String      contentsXMLDst    = GenericInventory.getCompsXMLLocation(backupDir);    
            
            ////////////////////////////////////////////////////////////
            // save oneoffs files for later patch restore
            // //////////////////////////////////////////////////////
            buff = new StringBuffer("ApplySession: back up OracleHome Inventory oneoffs");
            OLogger.verbose(this, buff);
            File srcFile = new File(oneOffsSrc);
            File dstFile = new File(oneOffsDst);
            // A missing oneoffs source is skipped without a message.
            if (srcFile.exists())
            {
                try {
                    if (!dstFile.exists())
                    {
                        buff = new StringBuffer("Creating directory \"");
                        buff.append(dstFile.toString());
                        buff.append("\"");
                        OLogger.log(OLogger.FINEST, buff.toString());
                        // The result of mkdirs is not checked; a directory that could not be
                        // created shows up as a failure of backupRecurse.
                        dstFile.mkdirs();
                    }
                    // Copies the oneoffs tree recursively with debug output on.
                    SystemCall.backupRecurse(srcFile, dstFile, debug);
                } catch (RuntimeException e) {
                    // The error is logged, then the same message is used as the prompt text.
                    OLogger.error("OUI-67083", new Object[]{sessionName, 
                                                            oneOffsSrc});
                    buff = new StringBuffer(OLogger.getString("OUI-67083", 
                                                new Object[]{sessionName, 
                                                             oneOffsSrc}));
                    // The prompt defaults to no. Accepting continues with the comps.xml backup;
                    // declining rethrows the original RuntimeException.
                    ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo(buff);
                    if (!ignoreBackupError) {
                        throw e;
                    }
                }
            }
            
            ////////////////////////////////////////////////////////////
            // save comps.xml for a later restore of the inventory
            // //////////////////////////////////////////////////////
            
            buff = new StringBuffer("ApplySession: back up Oracle Home Inventory comps.xml");
            OLogger.verbose(this, buff);
            
            // The same pattern for comps.xml: a missing source is skipped, and a failed copy
            // prompts with a default of no.
            srcFile = new File(contentsXMLSrc);
            dstFile = new File(contentsXMLDst);
            if (srcFile.exists())
            {
                try {
                    // A single file copy, unlike the recursive copy used for oneoffs.
                    SystemCall.backupFile(srcFile, dstFile);
                } catch (RuntimeException e) {
                    OLogger.error("OUI-67083", new Object[]{sessionName, 
                                                            contentsXMLSrc});
                    buff = new StringBuffer(OLogger.getString("OUI-67083", 
                                                new Object[]{sessionName, 
                                                             contentsXMLSrc}));
                    ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo(buff);
                    if (!ignoreBackupError) {
                        throw e;
                    }
                }
            }

            try {
                // The product XML backup is attempted whenever the inventory may be read; its
                // errors are rethrown without a prompt.
                OPatchSessionHelper.backupProductXMLForRestore(oracleHomePath, 
                                                               cookedPatchID,
                                                               sessionName);
            } catch (RuntimeException e){
                throw e;
            }
        }

        try {
            // Runs after the inventory backups, so the file backups come last on the full path.
            patchObjectBackupRestore(oracleHomePath, sessionName,
                                         patchObject);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    private void patchObjectBackupRestore(String oracleHomePath,
                                          String sessionName,
                                          PatchObject patchObject)
        throws RuntimeException
    {
        // Runs only when Rules allow system writes, so nothing is saved otherwise.
        // backupForRestore gets the home and the session name passed in, which both callers take
        // from the static field.
        if (Rules.SystemWrite_continue()) {
            StringBuffer buff;
            try {
                ////////////////////////////////////////////////////////////
                // Store all restore files for later patch restore and/or retry
                // //////////////////////////////////////////////////////
                buff = new StringBuffer("ApplySession: back up files for system restore");
                OLogger.verbose(this, buff);
                buff = new StringBuffer("ApplySession: calling PatchObject::backupForRestore()");
                OLogger.debug(buff);

                // A RuntimeException is logged and rethrown unchanged.
                patchObject.backupForRestore(oracleHomePath, sessionName);
            } catch (RuntimeException e) {
                buff = new StringBuffer("   PatchObject::backupForRestore() throws RuntimeException");
                OLogger.debug(buff);
                throw e;
            }
        }
    }


    /**
     * @param genericInventory a GenericInventory that holds the information
     *                         about the inventory where the patch is applied on.
     * @param oracleHomePath a String specifies the Oracle Home on which the patch
     *                       is installed.
     * @param patchLocation a String specifies the location where the patch
     *                      is being extracted.
     *
     * @return GenericInventory instance.
     * Reload the inventory and check if this patch is registered.
     */
    private GenericInventory wasThisPatchApplied(GenericInventory genericInventory,
                                 String oracleHomePath, 
                                 String patchLocation)
                   throws NoSuchElementException
    {
        // Confirms the apply took effect. When inventory writes are allowed, it reloads the
        // inventory so that entries written by savePatch are seen, then runs verify. A reload
        // failure or a verify failure becomes a NoSuchElementException with the original stack,
        // which processLocal either rethrows or, under the ignore rule, turns into a warning.
        StringBuffer buff = new StringBuffer("wasThisPatchApplied()");

        OLogger.debug(buff);
        
        // Without inventory writes nothing was saved, so the inventory held in memory is checked
        // as is.
        if (Rules.OUIWrite_continue()) {
            try {
              genericInventory.reload();     
            } catch (Exception e) {
                NoSuchElementException ne =
                    new NoSuchElementException(e.getMessage());
                ne.setStackTrace(e.getStackTrace());
                throw ne;
             }
        } 

        try
        {
            // verify returns true or throws, so reaching the return means the check passed. verify
            // releases the inventory in its finally block before this method returns the same
            // object.
            ApplySession.verify(genericInventory, oracleHomePath, patchLocation);
            return genericInventory;
        }
        catch (Exception e)
        {
            // The message starts "Verification of patch failed: " followed by the original
            // message.
            StringBuffer msg = new StringBuffer("Verification of patch failed: ");
            msg.append(e.getMessage());
            NoSuchElementException ne =
                new NoSuchElementException(msg.toString());
            ne.setStackTrace(e.getStackTrace());
            throw ne;
        }
    }


    public static boolean verify(String oracleHomePath, String patchLoc)
        throws IOException, Exception
    {
        // Gets the home's inventory through UtilSession. Any Throwable, Errors included, becomes a
        // RuntimeException with the same message and stack.
        GenericInventory genericInventory = null;
        try {
          genericInventory =
            UtilSession.getGenericInventory(oracleHomePath); 
        } catch (Throwable t) {
          RuntimeException e = new RuntimeException(t.getMessage());
          e.setStackTrace(t.getStackTrace()); 
          throw e;
        }

        // The inventory obtained here is released by the three-argument verify in its finally
        // block.
        return verify( genericInventory, oracleHomePath, patchLoc );

    }
    /**
     * @param genericInventory a GenericInventory that holds the information
     *                         about the inventory where the patch is applied on.
     * @param oracleHomePath a String specifies the Oracle Home on which the patch
     *                       is installed.
     * @param patchLoc a String specifies the location where the patch
     *                 is being extracted.
     *
     */
    public static boolean verify(GenericInventory genericInventory,
                                 String oracleHomePath,
                                 String patchLoc)
        throws IOException, Exception
    {
        // Checks that the patch at patchLoc is registered in the home's inventory with loadable
        // metadata, and that its actions are present in the files. It returns true on success and
        // throws when anything fails, so it never returns false. Several settings shorten the
        // check: skipping verification, report mode, or turning off both the inventory and the
        // system checks.
        StringBuffer buff = new StringBuffer("VerifyPatch::verify()");
        OLogger.debug(buff);

        boolean patchFound    = false;
        boolean patchOK       = false;

        // With the skip setting, the method returns true before any path check and without
        // releasing the inventory.
        if (OPatchEnv.isOPATCH_SKIP_VERIFY()) {
           OLogger.warn("OUI-67124", new Object[]{"OPatch skips verification as per user\'s request."});
           return true;
        }

        // The banner is printed before the argument checks, so it appears even when those checks
        // throw.
        OLogger.println("\nVerifying the update...");

        // These checks come before the try block, so their IOExceptions leave without the finally
        // block that releases the inventory.
        if (oracleHomePath == null){
            buff = new StringBuffer("Path to ORACLE_HOME is null.");
            throw new IOException(buff.toString());
        }

        if (patchLoc == null){
            buff = new StringBuffer("Patch location is null.");
            throw new IOException(buff.toString());
        }

        // Both the home and the patch location must exist on disk; a missing one is named in the
        // IOException.
        File f = new File(oracleHomePath);
        if (!f.exists()) {
            buff = new StringBuffer("Path to ORACLE_HOME \"");
            buff.append(oracleHomePath);
            buff.append("\" does not exist.");
            throw new IOException(buff.toString());
        }

        f = new File(patchLoc);
        if (!f.exists()) {
            buff = new StringBuffer("Path to Patch location \"");
            buff.append(patchLoc);
            buff.append("\" does not exist.");
            throw new IOException(buff.toString());
        }
        
        // Everything from here on is covered by the finally block that releases the inventory.
        try{
            // noInventory and noSysmod are the opposites of the inventory-change and system-change
            // settings, and they select which halves of the check run.
            boolean           noInventory           = ! OPatchEnv.isInvmod() ;
            boolean           noSysmod              = ! OPatchEnv.isSysmod() ;
            boolean           isReport              =   OPatchEnv.isReport() ;
            
            OLogger.log(OLogger.FINE, new StringBuffer()
                                         .append("Loading the patch from  \"")
                                         .append(patchLoc)
                                         .append("\".")
                                         .toString());

            // The patch is loaded before the report and skip returns, so a patch location that
            // cannot be loaded still raises here.
            PatchObject po        = PatchObjectUtil.loadPatch(patchLoc);
            String patchID        = po.getPatchID();
            
            // Report mode returns true without checking anything, after printing that verification
            // is performed.
            if (isReport)
            {
                OLogger.println("Inventory and System verification is performed here.");
                return true;
            }
            
            // With both halves turned off, nothing is checked and the method returns true.
            if (noInventory  &&  noSysmod)
            {
                OLogger.println("Inventory and System verification is skipped.");
                return true;
            }
            // First Inventory!
            if (!noInventory)
            {
                if (genericInventory == null)
                {
                    buff = new StringBuffer("VerifyPatch() was not able to get a Session.");
                    OLogger.log(OLogger.SEVERE, buff.toString());
                    throw new RuntimeException(buff.toString());
                }
                
                // Scans the installed patches for this patch's ID; null entries are skipped.
                OneOffEntry[] oneOffs = genericInventory.getInstalledPatches();
                for (int i=0; i<oneOffs.length; i++) 
                {
                    OneOffEntry oneOff = oneOffs[i];
                    // Nothing here guards against a null ID; getID() is called on every entry that
                    // is not null.
                    if (oneOff == null) { continue; }
                    String id = oneOff.getID();
                    buff = new StringBuffer("Comparing patch ID ");
                    buff.append(patchID);
                    buff.append(" against ");
                    buff.append(id);
                    OLogger.log(OLogger.FINE, buff.toString());
                    // The match ignores case, so "12345ab" matches "12345AB". The first match ends
                    // the scan.
                    if (id.equalsIgnoreCase(patchID))
                    {
                        patchFound = true;
                        break;
                    }
                }
                
                if (patchFound) {
                    buff = new StringBuffer("Patch ID ");
                    buff.append(patchID);
                    buff.append(" is registered in Oracle Home inventory.");
                    OLogger.log(OLogger.FINE, buff.toString());
                    // Reset so the flag ends true only if the patch metadata in the home also
                    // loads.
                    patchFound = false;
                    String oneOffLoc = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID);
                    buff = new StringBuffer("Search for patch meta-data under \"");
                    buff.append(oneOffLoc);
                    buff.append("\".");
                    OLogger.log(OLogger.FINE, buff.toString());

                    try {
                        // Loads the patch from its metadata under the home, not from patchLoc.
                        PatchObject tmpP = PatchObjectUtil.loadPatch(oracleHomePath, patchID);
                        buff = new StringBuffer("Successfully loaded the patchobject from \"");
                        buff.append(oneOffLoc);
                        buff.append("\", so patch is found properly, its ID is ");
                        buff.append(tmpP.getPatchID());
                        OLogger.debug(buff);
                        patchFound = true;

                    } catch (Exception e) {
                        // Any exception during the metadata load counts as not found. The warning
                        // below names the problem, and the final check throws.
                        patchFound = false;
                    }

                   // Both outcomes are only printed or warned here; the decision to throw is made
                   // once, after the file check.
                   if (patchFound) {
                       buff = new StringBuffer("Inventory check OK: Patch ID ");
                       buff.append(patchID);
                       buff.append(" is registered in Oracle Home inventory with proper meta-data.");
                       OLogger.println(buff.toString());
                        
                   } else {
                       buff = new StringBuffer("Inventory check failed: Patch ID ");
                       buff.append(patchID);
                       buff.append(" is registered in Oracle Home inventory but OPatch can\'t load its meta-data.");
                       OLogger.warn("OUI-67124", new Object[]{buff.toString()});
                       
                   }

                } else { // if not patchFound
                    // Registration is missing; patchFound stays false, so the final check throws
                    // even when the files check out.
                    buff = new StringBuffer("Inventory check failed: Patch ID ");
                    buff.append(patchID);
                    buff.append(" is NOT registered in Oracle Home inventory."); 
                    OLogger.warn("OUI-67124", new Object[]{buff.toString()});
                }
            } else { // if !inventory_check 
                OLogger.println("Inventory update verification is skipped.");
                // With the inventory check turned off, only the file check decides the result.
                patchFound = true;
            } 
            
            
            /******** Component/file verification *********************/
            
            if (noSysmod) {

                // With the system check turned off, the files are treated as correct.
                OLogger.println("Verification of patch actions is skipped.");
                patchOK = true;

            } else {

                // Collects the components whose actions are checked. Without the inventory, every
                // optional and required component is included, because nothing shows which
                // optional components the home has. With the inventory, only optional components
                // found in the home are included, plus all required ones.
                ArrayList compsToVerify = new ArrayList();
                
                // Optional components come first and required ones second, in array order.
                if (noInventory)
                {
                    OLogger.log(OLogger.FINE, "No_inventory: add all optional and required "
                                + "components and their actions to list to be verified.");

                    PatchComponent[] opCs =
                              po.getOptionalPatchComponents();
                    PatchComponent[] reqCs =
                              po.getRequiredPatchComponents();
                    int i = 0;

                    for (i=0; i<opCs.length; i++)
                    {
                        PatchComponent c = opCs[i];
                        compsToVerify.add(c);
                    }

                    for (i=0; i<reqCs.length; i++)
                    {
                        PatchComponent c = reqCs[i];
                        compsToVerify.add(c);
                    }
                }
                else
                {
                    OLogger.log(OLogger.FINE, "Add all required components and "
                                + "their actions to list to be verified. "
                                + "Optional components not present in Oracle "
                                + "Home will be filtered out.");

                    PatchComponent[] optPCs =
                                       po.getOptionalPatchComponents();
                    // haveComponents gives back, for each optional component, a marker for missing
                    // or higher version, or the component itself.
                    PatchComponent[] presentOptComponents =
                                    genericInventory.haveComponents(optPCs, po.getPatchInventory().isMiniPatchSet() );
                    for (int i=0; i<presentOptComponents.length; i++)
                    {
                        // Missing and higher-version markers are only logged; only entries that
                        // are neither marker are checked.
                        Object obj = presentOptComponents[i];
                        if (obj instanceof PatchComponentMissing) {
                            PatchComponentMissing missingPc = (PatchComponentMissing) obj;
                            buff = new StringBuffer("Optional comps. not in OH, no verification: ");
                            buff.append(missingPc.getName());
                            buff.append(", ");
                            buff.append(missingPc.getVersion());
                            OLogger.debug(buff);
                        } else if (obj instanceof PatchComponentHigherVersionFound) {
                            PatchComponentHigherVersionFound pcHigher = (PatchComponentHigherVersionFound) obj;
                            buff = new StringBuffer("Optional comps. with higer version in OH, no verification: ");
                            buff.append(pcHigher.getName());
                            buff.append(", ");
                            buff.append(pcHigher.getVersion());
                            OLogger.debug(buff);
                        } else if (obj instanceof PatchComponent) {
                            PatchComponent pc = (PatchComponent) obj;
                            buff = new StringBuffer("VerifyPatch() for ");
                            buff.append(pc.getName());
                            buff.append(", ");
                            buff.append(pc.getVersion());
                            OLogger.debug(buff);
                            // A matching optional component is checked the same way as a required
                            // one.
                            compsToVerify.add(pc);
                        }
                    }
                    // Adding required components
                    PatchComponent[] pcs = po.getRequiredPatchComponents();
                    // Required components are always added after the optional ones that were
                    // found.
                    for (int i=0; i<pcs.length; i++)
                    {
                        PatchComponent pc = pcs[i];
                        compsToVerify.add(pc);
                    }
                }

                // Actions are sorted into five lists by type; each list keeps the component order,
                // and within a component the list order.
                ArrayList copyActionToVerify  = new ArrayList();
                ArrayList jarActionToVerify  =  new ArrayList();
                ArrayList arActionToVerify  =  new ArrayList();
                ArrayList pluginActionToVerify = new ArrayList();
                ArrayList makeActionToVerify =  new ArrayList(); 
                
                for (int i=0; i<compsToVerify.size(); i++)
                {
                    PatchComponent pc = (PatchComponent) compsToVerify.get(i);
                    
                    // Every copy, jar, archive and make entry is cast to its type; from the plugin
                    // list only entries that implement Verifiable are kept.
                    LinkedList cList = pc.getCopyList(); // get list of all copy actions;
                    LinkedList jList = pc.getJarList(); // get list of all jar actions;
                    LinkedList aList = pc.getArchiveList();
                    LinkedList mList = pc.getMakeList();
                    LinkedList pList = pc.getPluginList();

                    for (int j=0; j<cList.size(); j++) {
                        CopyAction ca = (CopyAction) cList.get(j);
                        copyActionToVerify.add(ca);
                    }
                    
                    for (int j=0; j<jList.size(); j++) {
                        JarAction ja = (JarAction) jList.get(j);
                        jarActionToVerify.add(ja);
                    }

                    for (int j=0; j<aList.size(); j++) {
                        ArchiveAction aa = (ArchiveAction) aList.get(j);
                        arActionToVerify.add(aa);
                    }

                    for (int j=0; j<pList.size(); j++) {
                        // Plugin entries that are not Verifiable are left out of the check without
                        // a message.
                        if(pList.get(j) instanceof Verifiable)
                        {
                            Verifiable va = (Verifiable) pList.get(j);
                            pluginActionToVerify.add(va);
                        }
                    }

                    for (int j=0; j<mList.size(); j++) {
                        MakeAction ma = (MakeAction) mList.get(j);
                        makeActionToVerify.add(ma);
                    }

                }

                // Call helper method to verify the collected actions
                patchOK = OPatchSessionHelper.verifyPatchAction(oracleHomePath,
                                                      patchLoc,
                                                      copyActionToVerify,
                                                      jarActionToVerify,
                                                      arActionToVerify,
                                                      pluginActionToVerify,
                                                      makeActionToVerify,
                                                      genericInventory
                                                                );
             
                // A false result from verifyPatchAction only warns here; the exception comes from
                // the combined check below.
                if (!patchOK)
                {
                    buff = new StringBuffer("Files check failed: Some files under ");
                    buff.append("ORACLE_HOME are not patched. ");
                    buff.append("Please see log file for details.");
                    OLogger.warn("OUI-67124", new Object[]{buff.toString()});
                } else {
                    buff = new StringBuffer("Files check OK: Files from Patch ID ");
                    buff.append(patchID);
                    buff.append(" are present in Oracle Home.");
                    OLogger.println(buff.toString());
                }
            }
            
            // Both problems can be reported together, for example "Patch is not found in the
            // Inventory. Files are not updated completely."
            if (!patchFound || !patchOK) {
                StringBuffer msg = new StringBuffer();
                if (!patchFound)
                {
                    msg.append("Patch is not found in the Inventory. ");
                }

                if (!patchOK)
                 {
                    msg.append("Files are not updated completely.");
                }
                // A plain RuntimeException; wasThisPatchApplied turns it into a
                // NoSuchElementException.
                throw new RuntimeException(msg.toString());
           } else {
                buff = new StringBuffer("Patch is found in the inventory and ");
                buff.append("of the patch are present in the system.");
                OLogger.debug(buff);
                return true;
           }
                        

         } catch (RuntimeException e) {
            // Rethrown unchanged; checked exceptions from loadPatch also leave the method, since
            // it declares Exception.
            throw e; 
         } finally {
            // release the inventory in all cases
            if(genericInventory != null && oracleHomePath != null){
                // Runs after a pass and after a failure, but only when both the inventory and the
                // home path are non-null.
                try {
                    genericInventory.release(oracleHomePath);
                } catch (Throwable t) {
                    // A failed release is logged as a warning only, so it does not hide the result
                    // or the original exception.
                    OLogger.log(OLogger.WARNING, "ApplySession::verify() failed to " +
                            "release Oracle Home inventory.");
                }
            }
        }
    }

    /**
     * @param oracleHomePath a String that indicates the Oracle Home.
     * @param patchObject a PatchObject that holds the patch to apply
     *
     * @exception PrereqFailedException prereq failed
     * @return OneOffEntry array that contains all patches to roll back.
     */
    protected OneOffEntry[] processConflict(String oracleHomePath,
                                            PatchObject patchObject)
        throws PrereqFailedException, ExitOPatchException
    {
        // Checks the patch against every patch in the home through the prerequisite API and
        // returns the patches that must be rolled back. It rejects a patch that is a bug subset of
        // installed ones, asks before merges, and refuses swaps between online and non-online
        // patches. A check that passes gives an empty result.
        StringBuffer buff = new StringBuffer("ApplySession::processConflict()");
        OLogger.debug(buff);
        String patchType1 = "";
        String patchType2 = "";
        // A mini patch set changes the wording used in the messages and the default answer of the
        // merge prompt.
        boolean isMiniPatchSet = patchObject.getPatchInventory().isMiniPatchSet();
        if(isMiniPatchSet) {
          patchType1 = "Patch Set Update";
          patchType2 = patchType1;
        } else {
          patchType1 = "Interim patch";
          patchType2 = "Patch";
        }
        String patchID = patchObject.getPatchID();
        // The current patch is the only row of the conflict matrix, which is why getConflictType
        // below reads row 0.
        OneOffEntry[] patchToApply = new OneOffEntry[1];
        patchToApply[0] = patchObject.toOneOffEntry(oracleHomePath);

        // The detailed variant also returns the matrix and the lists of patches sorted by how they
        // relate to the new one.
        ConflictMatrixOutput interOutput = PrereqAPI.checkConflictAgainstOHWithDetail (oracleHomePath,
                                                                                       patchToApply);

        PrereqResult.ExecuteStatus interStatus = interOutput.getResult();
        PrereqSet patchesToBeMerged    = new PrereqSet();
        PrereqSet patchesNotNeeded     = new PrereqSet();
        PrereqSet patchesThatCanGoNow  = new PrereqSet();
        PrereqSet patchesToBeRolledBack= new PrereqSet();
        
        // NOT_EXECUTED always leads to an exception, because processPrereqNotExecuted never
        // returns normally.
        if (interStatus == PrereqResult.ExecuteStatus.NOT_EXECUTED)
        {
            Vector detail = interOutput.getResultDetails();
            try {
               // Its RuntimeException is rewrapped as PrereqFailedException with the same message
               // and stack.
               processPrereqNotExecuted(detail);
            } catch (RuntimeException e) {
               PrereqFailedException pe = new PrereqFailedException(e.getMessage());
               pe.setStackTrace(e.getStackTrace());
               throw pe;
            }
        }
        else if (interStatus == PrereqResult.ExecuteStatus.FAILED)
        {
            // On FAILED, the four sets are rebuilt from the lists of the conflict output; on other
            // results they stay empty.
            patchesToBeMerged     = new PrereqSet(interOutput.getListOfPatchesToBeMerged());
            patchesNotNeeded      = new PrereqSet(interOutput.getListOfPatchesNotNeeded());
            patchesThatCanGoNow   = new PrereqSet(interOutput.getListOfPatchesThatCanGoNow());
            patchesToBeRolledBack = new PrereqSet(interOutput.getListOfPatchesThatNeedToBeRollback());
            
            // If the patch to apply appears among the patches to roll back, it is also treated as
            // not needed.
            if (patchesToBeRolledBack.contains(patchToApply[0]))
            {
                // Required patches now become "NOT NEEDED"
                patchesNotNeeded.add(patchToApply[0]);
            }
            
            // the current patch can go along with the patches that need to rollback
            patchesThatCanGoNow =
                 patchesThatCanGoNow.add(patchesToBeMerged.delete(patchesToBeRolledBack));
            
            // if in this list, remove and add to canGoNow
            if (patchesToBeMerged.contains(patchToApply[0]) &&
                patchesToBeRolledBack.contains(patchToApply[0]) )
            {
                // A patch in both the merge and rollback sets is also added to the set of patches
                // that can go now.
                patchesThatCanGoNow.add(patchToApply[0]);                
            }
            
            // the patch to apply itself is never merged
            patchesToBeMerged.delete(patchToApply[0]);
            
            // The full conflict detail goes to the log at FINE on every FAILED result.
            OLogger.log(OLogger.FINE, interOutput.getConflictDetailsString()); 
        }
        else if (interStatus == PrereqResult.ExecuteStatus.PASSED)
        {
            // All passed
            patchesThatCanGoNow = new PrereqSet(patchToApply);
        }

        // Patches
        boolean needMergeRequest = (patchesToBeMerged.size() != 0);
        // These three flags decide which of the following branches run; with PASSED only
        // hasCanGoPatches is true.
        boolean hasNotNeededPatch = (patchesNotNeeded.size() != 0);
        boolean hasCanGoPatches = (patchesThatCanGoNow.size() !=0);
        StringBuffer conflictPatches = new StringBuffer();
        StringBuffer subsetPatches = new StringBuffer();

        // When nothing can go and the patch itself is not needed, the patch is treated as a subset
        // of installed patches and refused.
        if (!hasCanGoPatches) {
            // check if the patch to apply is a bug subset of patches in the Oracle Home
            if (patchesNotNeeded.contains(patchToApply[0]))
            {
                // Every column of row 0 with conflict type BUG_SUBSET adds " <id>". Columns with
                // IDs 111 and 222 give " 111 222" in message OUI-67072.
                int ohOneOffs = interOutput.getColumnLength();
                StringBuffer supersetPatches = new StringBuffer();

                for (int i = 0; i < ohOneOffs; i++) {
                    // getColumnLength gives the number of installed patches compared, so every
                    // column is checked.
                    if (interOutput.getConflictType(0,i) == ConflictMatrixOutput.ConflictType.BUG_SUBSET) {
                        supersetPatches.append(" ");
                        supersetPatches.append(interOutput.getColumnPatchID(0,i));
                    }
                }
                OLogger.info("OUI-67072", new Object[]{patchID, supersetPatches.toString(), oracleHomePath });
                // Refusing a subset patch is a prerequisite failure, so processLocal rethrows it
                // without wrapping.
                throw new PrereqFailedException("Given patch is a subset patch.");
            }
         }

        if (needMergeRequest)
        {
            // Builds " id1 id2" from the merge set for warning OUI-67619 and the merge prompt.
            conflictPatches = new StringBuffer("");
            for (int i=0; i<patchesToBeMerged.size(); i++)
            {
                conflictPatches.append(" ");
                conflictPatches.append(patchesToBeMerged.getElement(i).getID());
            }
            
            OLogger.warn("OUI-67619", new Object[]{patchID, conflictPatches.toString(), oracleHomePath, patchType1});
        }
        
        if (hasNotNeededPatch)
        {
            // Builds the same kind of list from the not-needed set; it is reused in the messages
            // below.
            subsetPatches = new StringBuffer("");
            for (int i=0; i<patchesNotNeeded.size(); i++)
            {
                subsetPatches.append(" ");
                subsetPatches.append(patchesNotNeeded.getElement(i).getID());
            }
            
            OLogger.warn("OUI-67620", new Object[]{patchID, subsetPatches.toString(), oracleHomePath, patchType1});
            
        }

        // An exit is forced only when a not-needed patch is also in the rollback set and Rules ask
        // for an error on bug supersets. The ExitOPatchException passes through processLocal
        // unchanged.
        if(shouldConsiderNoBugSuperSet(patchesNotNeeded.getAllElements(), 
                                       patchesToBeRolledBack.getAllElements()) 
           && Rules.shouldErrorOnBugSuperset() )
        {
            // The message reuses the not-needed list built above, which is empty when
            // hasNotNeededPatch is false.
            String msg = OLogger.getString("OUI-67078", new Object[]{patchID, 
                                                                     subsetPatches.toString(), 
                                                                     oracleHomePath});
            throw new ExitOPatchException(msg);
        }
        
        // If both needMergeRequest and hasNotNeededPatch
        if (needMergeRequest)
        {
            // Uses the merge list of the conflict output rather than the adjusted set, and refuses
            // a merge when any online patch is in it.
            if(OPatchSessionHelper.hasHotPatch(new PrereqSet(interOutput.getListOfPatchesToBeMerged())))
            {
                OLogger.warn("OUI-67281", new Object[]
                             {OPatchSessionHelper.getHotPatchIDs(new PrereqSet(interOutput.getListOfPatchesToBeMerged()))});
                throw new PrereqFailedException("Some Online Patch(es) has conflicts.");
            }

            // OUI-67618 is used when merges and not-needed patches both exist, otherwise
            // OUI-67617.
            StringBuffer msg = new StringBuffer("");
            if (needMergeRequest && hasNotNeededPatch)
            {
                msg = new StringBuffer(OLogger.getString("OUI-67618",
                    new Object[]{patchID, subsetPatches.toString(), conflictPatches.toString(),patchType2}));
            }
            else // need a merge
            {
                msg = new StringBuffer(OLogger.getString("OUI-67617",
                    new Object[]{patchID, conflictPatches.toString(),patchType2}));
            }
           
            // With prompting on, a mini patch set defaults to yes and other patches to no. With
            // prompting off, the default yes is taken. Declining always throws
            // PrereqFailedException with the text of OUI-67091.
            if (Rules.shouldPromptInCaseOfConflict()) {
                if(isMiniPatchSet) {
                    // For PS, Prompt user
                    if (!OPatchEnv.proceedWithOperationDefaultYes(msg)) {  // default yes for PS
                        buff = new StringBuffer( OLogger.getString("OUI-67091",
                                                 new Object[]{ sessionName }) );
                        throw new  PrereqFailedException(buff.toString());
                    }
                } else {
                    // For an ordinary patch a bare Enter declines, so a merge needs an explicit
                    // yes.
                    if (!OPatchEnv.proceedWithOperationDefaultNo(msg)) {
                        buff = new StringBuffer( OLogger.getString("OUI-67091",
                                                 new Object[]{ sessionName }) );
                        throw new  PrereqFailedException(buff.toString());
                    }
                }
            } else {
                // If asked not to prompt, take default action.
                if(!OPatchEnv.proceedWithOperationDefaultYes(msg)) {
                    // The same refusal text as in the prompting branches.
                    buff = new StringBuffer( OLogger.getString("OUI-67091",
                                             new Object[]{ sessionName }) );
                    throw new  PrereqFailedException(buff.toString());
                }
            }
        }
        else if ( hasNotNeededPatch // but no need to merge
                )
        {
            // An online patch cannot replace a non-online patch and vice versa
            if (OPatchSessionHelper.hasHotPatch(patchesThatCanGoNow) &&
                OPatchSessionHelper.hasNonHotPatch(patchesToBeRolledBack))
            {
                // err msg refer to ONLINE patch
                throw new PrereqFailedException
                    (OLogger.getString("OUI-67280",
                                      new Object[]{OPatchSessionHelper.getPatchIDs(patchesToBeRolledBack),
                                    OPatchSessionHelper.getHotPatchIDs(patchesThatCanGoNow)}));
            }

            // A non-online patch going in while an online patch is rolled back is refused; the
            // branch above refuses the opposite case.
            if (OPatchSessionHelper.hasNonHotPatch(patchesThatCanGoNow) &&
                OPatchSessionHelper.hasHotPatch(patchesToBeRolledBack))
            {
                String msg = OLogger.getString("OUI-67279",
                                               new Object[]
                    {OPatchSessionHelper.getHotPatchIDs(patchesToBeRolledBack),
                     OPatchSessionHelper.getPatchIDs(patchesThatCanGoNow)});
                throw new PrereqFailedException(msg);
            }

            // Reached when not-needed patches are rolled back with no merge and no online
            // mismatch.
            OLogger.info("OUI-67013");
        }
        
        // Empty unless the check returned FAILED with patches to roll back; processLocal treats a
        // non-empty result as needing a rollback.
        return patchesToBeRolledBack.getAllElements();
  }

    protected static boolean shouldConsiderNoBugSuperSet(OneOffEntry[] notNeededOneOffs,
                                                  OneOffEntry[] autoRollbackOneOffs)
    {
        // Returns true as soon as any rollback ID exactly equals a not-needed ID, and false when
        // either array is empty. For not-needed ["1"] and rollback ["2","1"], the answer is true
        // at "1". The comparison uses equals, so it is case-sensitive, unlike verify.
        for(int i=0; i<autoRollbackOneOffs.length; i++)
        {
            String autoRollbackID = autoRollbackOneOffs[i].getID();
            for(int j=0; j<notNeededOneOffs.length; j++)
            {
                // Every pair of entries is compared.
                if(autoRollbackID.equals(notNeededOneOffs[j].getID()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param detail a Vector that contains the details about the failure of
     *               Pre-req. API.
     *
     * @exception RuntimeException to be thrown.
     */
    protected static void processPrereqNotExecuted(Vector detail)
        throws RuntimeException
    {
        // Always throws. The first Exception found in detail is rethrown as a RuntimeException
        // with its message and stack, even if Strings came before it. Otherwise the Strings are
        // joined into one message, and objects of other types are ignored. A null or empty detail
        // gives a fixed message.
        StringBuffer buff = new StringBuffer("ApplySession::processPrereqNotExecuted()");
        OLogger.debug(buff);
        // A detail of Strings with no Exception goes on to the joined message below.
        if (detail != null && detail.size() != 0) {
            ArrayList list = new ArrayList();
            for (int i=0; i<detail.size(); i++) {
                Object obj = detail.get(i);
                // Only the first Exception counts; the rest of the vector is not examined.
                if (obj instanceof java.lang.Exception) {
                    Exception e = (Exception)obj;
                    buff = new StringBuffer("An exception occured when calling Pre-req. API. Detail: ");
                    buff.append(e.getMessage());
                    OLogger.log(OLogger.SEVERE, buff.toString());
                    RuntimeException re =
                               new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
               } else if (obj instanceof java.lang.String) {
                    // Strings are kept in order to build the message after the loop.
                    String s = (String)obj;
                    list.add(s);
               }
           }
           // For detail ["a","b"], the message is "Pre-req. API didn't execute.  Detail: a, b, "
           // with two spaces after the full stop and the trailing separator kept.
           buff = new StringBuffer("Pre-req. API didn't execute. ");
           buff.append(" Detail: ");
           for (int i=0; i<list.size(); i++) {
               String s = (String) list.get(i);
               buff.append(s);
               buff.append(", ");
           }
           OLogger.log(OLogger.SEVERE, buff.toString());
           throw new RuntimeException(buff.toString());
       } else {
           // Reached for a null or empty vector; it is also logged as SEVERE before being thrown.
           buff = new StringBuffer("Prerequisite API is not executed but "); 
           buff.append("no detail is available.");
           OLogger.log(OLogger.SEVERE, buff.toString());
           throw new RuntimeException(buff.toString());
       }
    }

    /**
      * Applies the patch on the local system: prerequisite and conflict
      * checks, backups, auto-rollback of overlaid patches, the apply itself
      * and the SQL and startup steps.
      *
      * @param rac a Rac instance
      * @param patchLocation a String that indicates the patch to apply
      * @param oracleHomePath a String that indicates the Oracle Home.
      * @param patchObject a PatchObject that holds the patch to apply.
      * @param local  a boolean determines apply the patch only to ORACLE_HOME 
      * @param minDowntime  is minDowntime true or false
      * @param allNode   is allNode true or false
      * @param silent    If silent mode or not          
      * @param createInterimInventoryFile whether to write the interim inventory file
      * @exception RuntimeException to be thrown.
      * @exception Error when the Oracle Home has been modified and a failure occurs.
      * @return LocalInfo holding the inventory, patch object, rollback flag,
      *         RAC type and node selection
      */ 
    protected OPatchSessionHelper.LocalInfo processLocal(Rac rac, String patchLocation, String oracleHomePath,
                                   PatchObject patchObject, boolean local, boolean minDowntime, 
                                   boolean allNode, boolean silent, 
                                   boolean createInterimInventoryFile)
        throws RuntimeException, Error
    {
         // Runs the whole local apply in two phases. In the first try block nothing in the home is
         // modified apart from patch storage, and failures become RuntimeException or prerequisite
         // exceptions. The second block backs up, rolls back overlaid patches, applies, verifies
         // and runs scripts; once the home is marked modified, most failures there become Error.
         // SQL, property and startup steps run afterwards.
         String msg = null;
        StringBuffer buff = new StringBuffer("ApplySession::processLocal()");
        OLogger.debug(buff);
        buff = new StringBuffer("OPatchEnv:\n");
        buff.append(OPatchEnv.getToString());
        OLogger.debug(buff);

        String              patchID             = "";
        String              cookedPatchID       = "";
        OneOffEntry[]       oneOffsRollback     = new OneOffEntry[0];
        PatchObject         arp[]               = new PatchObject[0];    
        // Rules are read once here; later checks in this method use these copies, while
        // modifySystem, apply() and the backup helpers ask Rules again.
        boolean             invRead             = Rules.OUIRead_continue();
        boolean             invWrite            = Rules.OUIWrite_continue();
        boolean             systemWrite         = Rules.SystemWrite_continue();
        boolean             needRollback        = false;
        // Replaced by the patch's own setting at the start of preparation; it is passed to the
        // shutdown and startup logic.
        boolean             isShutdown          = true;
     
        if (calledFromUtil) {
           // On the UtilSession path, the patch location is also recorded in OPatchEnv.
           OPatchEnv.setPatchloc(patchLocation); 
        }

        Rac.RacType         racType             = null;
        Rules.RacPatchOrder order               = null;
        String[]            remoteNodes         = new String[0];
        // Stays "local system" when the inventory is not read, because the real node name comes
        // only from the RAC type.
        String              localNode           = "local system";
        boolean             rolling               = false;
        // Filled by the shutdown step and returned in LocalInfo for processRemote's node choice.
        RacProcessor.MinDowntimeNodeSelection    selects     = null; 

        if (!calledFromUtil) {
           // The session patch object is registered only outside the UtilSession path.
           OPatchSession.setSessionPatchObject(patchObject);
        }

        // Preparation phase: any failure below is reported as a failure to prepare the system.
        try{
            if (!calledFromUtil) {

                // The version and profile checks take an array, so the single patch is wrapped in
                // one.
                PatchObject[] objArr = new PatchObject[1];
                objArr[0] = patchObject;
                try{
                    OPatchSessionHelper.checkMinOPatchVersions(objArr);
                    OPatchSessionHelper.getWlsPatchProfile(objArr);
                } catch (RuntimeException e) {
                    throw e;
                }
            }

            // These values are read before any check that could still throw.
            patchID = patchObject.getPatchID();
            cookedPatchID = patchObject.getCookedPatchID();
            isShutdown = patchObject.isShutdown();
            rolling = patchObject.isRolling();

            try{
                // check that the patch is applicable to the product
                if (!calledFromUtil) {
                    // The product applicability check runs only outside the UtilSession path.
                    OPatchSessionHelper.performPatchApplicableProductPrereq(oracleHomePath, patchObject);
                }
            } catch (PrereqFailedException e) {
                throw e;
            }
            
            // Create the patch storage space
            setupPatchStorage(oracleHomePath, patchID, cookedPatchID);
            // A failure to set up the SQL property file is only logged, whereas an online-patch
            // property failure below stops the apply.
            if(patchObject.isSqlRelatedActions())
            {
               boolean ok = OPatchEnv.setupSqlPropertyFile(oracleHomePath, cookedPatchID);
               if(!ok)
               {
                 buff = new StringBuffer("ApplySession::processLocal()->Problem in setting up sql property file");
                 OLogger.debug(buff);
               }
            }
            // Online patches need their properties file before anything else happens.
            if(patchObject.isOnlinePatch())
            {
               boolean ok = OPatchEnv.setupOnlinePropertyFile(oracleHomePath);
               if(ok == false)
                  throw new RuntimeException("Unable to setup online patch properties file.");
            }

            // load the inventory
            if (invRead) {
                OLogger.debug(new StringBuffer("ApplySession::processLocal() load the inventory"));
                // Loading also writes the lock owner; process() releases that lock at the end.
                genericInventory = loadInventory(oracleHomePath, patchID);
                if (!calledFromUtil) {
                    try {
                      // OCM validation runs only outside the UtilSession path, and its exception
                      // passes through.
                      OPatchSessionHelper.validateOCMOption(oracleHomePath, genericInventory);
                    } catch (OCMException e) {
                      throw e;
                    }
                }
                // A stand-alone home gets its RAC type from null home information.
                if ( OPatchEnv.isStandAloneHome() ) {
                  racType = Rac.getInstance(null);
                } else {
 
                  // Other homes are cast to OracleHomeInventory to read the home information that
                  // decides the RAC type.
                  OracleHomeInventory oracleHomeInventory =
                      (OracleHomeInventory)genericInventory; 
                  OUIOracleHomeInfo homeInfo =
                                       oracleHomeInventory.getOUIOracleHomeInfo();
                  racType = Rac.getInstance(homeInfo);
                }
                // The patch order comes from the RAC type and the local, rolling, min-downtime,
                // all-node and silent settings.
                order = Rules.getRacPatchOrder(racType,
                                               local,
                                               rolling,
                                               minDowntime,
                                               allNode,
                                               silent);
 
                // The local node is also stored in OPatchEnv, where the SQL property step at the
                // end reads it back.
                remoteNodes = racType.getRemoteNodes();
                localNode = racType.getLocalNode();
                OPatchEnv.setLocalNode(localNode);
            } else {
                OLogger.debug(new StringBuffer("ApplySession::processLocal(): no inventory load,"
                                          +" no comp. pre-req. check, no conflict check."));
                buff = new StringBuffer("ApplySession::processLocal(): getting racType with null homeInfo...:\n");
                OLogger.debug(buff);
                // Without the inventory, order stays null and remoteNodes stays empty.
                racType = Rac.getInstance(null);
                buff = new StringBuffer(racType.getDetail());
                OLogger.debug(buff);
            }

            if (!OPatchEnv.isStandAloneHome() && !calledFromUtil) {
               // Connect-string node validation runs only on homes that are not stand-alone, and
               // only outside the UtilSession path.
               validateConnectStringNodes(localNode, remoteNodes);
            }

            if (!calledFromUtil) {
                // Outside the UtilSession path, conflict processing, init scripts and the full
                // prerequisites run next.
                PatchObject[] applyPatch = new PatchObject[1];
                applyPatch[0] = patchObject;
                try{
                    // fail if now sid addition patch
                    OPatchSessionHelper.checkIfSidAddition(oracleHomePath, applyPatch); 
                } catch (RuntimeException e) {
                    throw new PrereqFailedException(e.getMessage());
                }

                // Find the patches that must be rolled back; fail the apply
                // if there is an unsolvable conflict
                    try {
                        // Exit and prerequisite exceptions pass through; any other Throwable
                        // becomes a PrereqFailedException.
                        oneOffsRollback = processConflict(oracleHomePath, patchObject);
                    } catch (ExitOPatchException e) {
                        throw e;
                    } catch (PrereqFailedException e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new PrereqFailedException(t);
                    }

                    // needRollback drives the rollback branch in the second phase and is returned
                    // in LocalInfo.
                    if (oneOffsRollback.length > 0) {
                        needRollback = true;
                    }

                    // Run the init readme and init script of the patch to apply
                    buff = new StringBuffer("   Process InitReadMeAction() ");
                    OLogger.debug(buff);
                    // The init readme is processed before the init script.
                    patchObject.getInitReadMeAction().process();
                    InitScriptAction initScript = patchObject.getInitScriptAction();
                    // The init script gets "-apply <patch id> <init options>"; for ID 123 and
                    // options "x" the argument is "-apply 123 x".
                    StringBuffer tmpSb = new StringBuffer("-apply");
                    tmpSb.append(" ");
                    tmpSb.append(patchObject.getPatchID());
                    tmpSb.append(" ");
                    tmpSb.append(OPatchEnv.getInitopt());
                    StringBuffer ts = new StringBuffer("Start the Apply initScript at ");
                    OLogger.logTime(ts);
                    int initReturnVal = initScript.process(tmpSb.toString(), "apply", patchObject.getPatchID());
                    ts = new StringBuffer("Finish the Apply initScript at ");
                    OLogger.logTime(ts);
                    // A non-zero return from the init script logs OUI-67133 with "INIT" and the
                    // code, then stops the apply.
                    if (initReturnVal != 0)
                    {
                        OLogger.error("OUI-67133", new Object[]{"INIT",
                                                                   Integer.toString(initReturnVal)} );
                        throw new RuntimeException("Init Script failed.");
                    }

                    // These arrays hold the single patch to apply and the patches to roll back,
                    // for the combined prerequisite run.
                    PatchObject[] apPatchObjects = new PatchObject[1];
                    PatchObject[] rbPatchObjects = new PatchObject[oneOffsRollback.length];

                    // prepare for comp. pre-req. check
                    OneOffEntry[] apOneOffs = new OneOffEntry[1];
                    String[] apPatchLocs = new String[1];
                    apPatchObjects[0] = patchObject;
                    apOneOffs[0] = patchObject.toOneOffEntry(oracleHomePath);
                    apPatchLocs[0] = patchLocation;

                    // All rolled-back patches are loaded from their metadata in the home before
                    // any of their init scripts run.
                    for (int rbIter=0; rbIter<oneOffsRollback.length; rbIter++) {
                        String r_patchID = oneOffsRollback[rbIter].getID();
                        rbPatchObjects[rbIter] = PatchObjectUtil.loadPatch(oracleHomePath, r_patchID);
                    }

                    // Run the init readme and init script of the patches to roll back
                    for (int rbIter=0; rbIter<oneOffsRollback.length; rbIter++) {

                        // Init actions of a rolled-back patch are built from the copy saved in
                        // that patch's backup directory, not from the home.
                        PatchObject po = rbPatchObjects[rbIter];
                        String rollbackCookedPatchID = po.getCookedPatchID();

                        // This is the directory that saveOriginalPatch filled when that patch was
                        // applied.
                        String prevAppliedPatchLocation = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, rollbackCookedPatchID);
                        String initReadMeLoc   = PatchObject.getInitReadMeFilePath(prevAppliedPatchLocation);
                        String initScriptLoc   = PatchObject.getInitScriptFilePath(prevAppliedPatchLocation);

                        po.setInitReadMeAction(new InitReadMeAction(initReadMeLoc));
                        po.setInitScriptAction(new InitScriptAction(initScriptLoc));

                        po.getInitReadMeAction().process();

                        InitScriptAction rollbackInitScript = po.getInitScriptAction();
                        // The rollback init script gets "-rollback <id> <init options>", and any
                        // non-zero return stops the apply.
                        tmpSb = new StringBuffer("-rollback");
                        tmpSb.append(" ");
                        tmpSb.append(po.getPatchID());
                        tmpSb.append(" ");
                        tmpSb.append(OPatchEnv.getInitopt());
                        ts = new StringBuffer()
                                                .append("Start the Rollback init script for Patch \"")
                                                .append(po.getPatchID()).append("\" at ");
                        OLogger.logTime(ts);
                        initReturnVal = rollbackInitScript.process(tmpSb.toString(), "rollback", po.getPatchID());
                        ts = new StringBuffer()
                                                .append("Finish the Rollback init script for Patch \"")
                                                .append(po.getPatchID()).append("\" at ");
                        OLogger.logTime(ts);
                        // One failing rollback init script stops the apply before the remaining
                        // patches are processed.
                        if (initReturnVal != 0)
                        {
                            OLogger.error("OUI-67133", new Object[]{"INIT",
                                                                       Integer.toString(initReturnVal)} );
                            throw new RuntimeException("Init Script failed.");
                        }

                    }

                    // The prerequisites run for the patch to apply together with all patches to be
                    // rolled back.
                    buff = new StringBuffer("Run all the prereqs related to apply.");
                    OLogger.debug(buff);

                    // perform all prereqs
                    OPatchSessionHelper.runApplyPrereqs(oracleHomePath,
                                                     apOneOffs, apPatchObjects,
                                                     apPatchLocs, oneOffsRollback, rbPatchObjects);
                    // Stand-alone homes also run the product prerequisite; both exception types
                    // pass through.
                    if (OPatchEnv.isStandAloneHome())
                    {
                        try{
                         OPatchSessionHelper.performProductPrereq(oracleHomePath, patchObject);
                        } catch (PrereqFailedException e) {
                          throw e;
                       } catch (RuntimeException e) {
                          throw e;
                       }
                    }

                } else {
                    // UtilSession path: the inventory is loaded here regardless of the
                    // inventory-read setting, and only the component prerequisite runs.
                    buff = new StringBuffer("ApplySession::processLocal() component pre-req. checks");
                    OLogger.debug(buff);
                    // load inventory
                    genericInventory = loadInventory(oracleHomePath, patchID);
                    // Runs component-level pre-req
                    patchObject = componentPrereqCheck(genericInventory, patchObject);

                    // Take the auto-rollback list computed by UtilSession
                    buff = new StringBuffer("Getting the autoRollback list from Utils");
                    OLogger.debug(buff);
                    // A null or empty list from UtilSession leaves needRollback false.
                    OneOffEntry[] arOneOffs = UtilSession.getAutoRollbackList();
                    if ( !(arOneOffs == null || arOneOffs.length == 0)) {
                        needRollback = true;
                        oneOffsRollback = arOneOffs;
                    }

                }

                // Both paths club jar and archive actions; modifySystem then skips jar actions
                // already covered by a clubbed one.
                OPatchSessionHelper.clubAllOneLevelJarActions(patchObject, oracleHomePath);
                OPatchSessionHelper.clubArchiveActions(patchObject);

            } catch (PrereqFailedException e) {
                throw e;
            } catch (ExitOPatchException e) {
                throw e;
            } catch (UnsupportedOperationException e) {
                // Platform failure message with the detected ID and the patch's platforms. If the
                // lookup fails, it reads "(cannot get ID)-1"; two platforms give "[ a: da, b: db,
                // ]".
                buff = new StringBuffer("ApplySession failed to prepare the system. ");
                msg = e.getMessage(); 
                if (msg != null) {
                   buff.append(msg);
                }
                buff.append("\n");
                buff.append("OPatch detects Platform ID ");
                // Stays -1 when getARU_ID throws, and the value is appended either way.
                int aruID = -1;
                try {
                     aruID = PatchObjectUtil.getARU_ID(oracleHomePath, genericInventory); 
                } catch (Throwable t)  {
                     buff.append("(cannot get ID)");
                }
                buff.append(aruID);
                buff.append(" while this patch supports the following platforms: [ ");
                // Every platform the patch names is listed as "<id>: <desc>, ".
                Platform[] ps = patchObject.getPlatforms();
                for (int i=0; i<ps.length; i++) {
                    Platform p = ps[i];
                    String id = p.getID();
                    String desc = p.getDesc();
                    buff.append(id);
                    buff.append(": ");
                    buff.append(desc);
                    buff.append(", ");
                }
                buff.append(" ]");
                OLogger.debug(buff);
                RuntimeException re1 = new RuntimeException(buff.toString());
                re1.setStackTrace(e.getStackTrace());
                throw re1;
            } catch (Throwable t) {
                // Any other failure keeps its message, or " No detail available." when there is
                // none.
                buff = new StringBuffer("ApplySession failed to prepare the system. "); 
                msg = t.getMessage(); 
                if (msg != null) { 
                   buff.append(msg);
                } else {
                   buff.append(" No detail available.");
                }
                OLogger.debug(buff);
                RuntimeException re2 = new RuntimeException(buff.toString());
                re2.setStackTrace(t.getStackTrace());
                throw re2;
            }

        // If above pass
        try {

            // Second phase: backups, rollback, apply and scripts.
            if (!calledFromUtil) {
                try {
                    // Only OCMException stops here; other exceptions from OCM processing are
                    // ignored.
                    OPatchSessionHelper.processOCM(genericInventory, oracleHomePath);
                } catch (OCMException excep) {
                    throw excep;
                } catch (Exception e){}
            }

            // When the patch asks for the shutdown prompt, RacProcessor handles shutdown and
            // returns the node selection for min-downtime.
            boolean shouldPromptForShutdown 
                  = patchObject.shouldPromptForShutdown();
            if (shouldPromptForShutdown) {
                buff = new StringBuffer("ApplySession: processes shutdown logics.");
                OLogger.debug(buff);
                // The shutdown message of the patch is shown through this call.
                selects = RacProcessor.shutDownLogicsForProcessLocal(sessionName, 
                                             oracleHomePath,
                                             rac,
                                             racType,
                                             order,
                                             localNode,
                                             remoteNodes,
                                             isShutdown,
                                             patchObject.getShutdownMsg());
            } else {
               buff = new StringBuffer("ApplySession: skips shutdown logics ");
               buff.append("per PatchObject's request or Oracle Home is Stand Alone Home");
               OLogger.debug(buff);
               // Without shutdown handling, an empty selection of empty node lists is returned
               // instead of null.
               String[] firstSet    = new String[0];
               String[] leftNodes   = new String[0];
               selects  = new RacProcessor.MinDowntimeNodeSelection(firstSet, leftNodes); 
            }

            // Session properties list this patch's ID and the IDs of the patches to be rolled
            // back; they are written when either kind of write is allowed.
            if (systemWrite || invWrite) {
               String[]            patchIDs            = new String[1]; 
               patchIDs[0]  = patchObject.getPatchID();
    
               // Built in the order processConflict or UtilSession returned them.
               String[]            triggeredPatchIDs        = new String[oneOffsRollback.length];
               for (int i=0; i<oneOffsRollback.length; i++) {
                    triggeredPatchIDs[i] = oneOffsRollback[i].getID();
               }
               OPatchSessionHelper.createSessionProperties(oracleHomePath,
                                                           getSessionName(),
                                                           patchObject.getCookedPatchID(), 
                                                           patchIDs,
                                                           triggeredPatchIDs);
            }

            // The patch copy is saved before any backup or change, so later rollbacks can find
            // this patch's readme and scripts.
            if (systemWrite) {
                StringBuffer ts = new StringBuffer("Start saving patch at ");
                OLogger.logTime(ts);
                // Start and finish times go to the log.
                saveOriginalPatch(oracleHomePath, cookedPatchID, patchLocation);
                ts = new StringBuffer("Finish saving patch at ");
                OLogger.logTime(ts);
            }

            StringBuffer ts;
            
            ts = new StringBuffer("Start backing up system for restore at ");
            OLogger.logTime(ts);
            
            // On the UtilSession path, the restore backup runs only for patches with SQL related
            // actions.
            if (!calledFromUtil || patchObject.isSqlRelatedActions())
            {
            try {
                backupPatchActionsAndCreateRestoreFile(oracleHomePath,
                                                       patchObject);
            } catch (Throwable t) {
                // Any failure becomes a restore BackupFailureException carrying the cause and
                // stack; the outer catch turns it into a RuntimeException because the home is
                // still untouched.
                BackupFailureException b1 =
                           new BackupFailureException
                           ("Backup for restore failed. No Actions",
                           t.getCause());
                b1.setStackTrace(t.getStackTrace());
                b1.setRestoreFailure();
                throw b1;
            }
            }
            
            ts = new StringBuffer("Finish backing up system for restore at ");
            OLogger.logTime(ts);

            // The interim inventory file is written only when process() asked for it, which is not
            // the case on the N-apply path.
            if (createInterimInventoryFile) {
               String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
               String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath);

               OLogger.printlnOnLog(OLogger.INFO, new StringBuffer().append("******* create file ").append(sInterim).toString());

               File fInterim = null;
               fInterim = new File(sInterim);
               // Both the interim file and the record file are deleted and rebuilt on each run.
               if ( fInterim.exists()) {
                  fInterim.delete();
               } 
               File frInterim = null;
               frInterim = new File(rInterim);
               if ( frInterim.exists()) {
                  frInterim.delete();
               }

               FileWriter fw = null;
               BufferedWriter interimWrite = null;

               try {
                  // Both files first get the recorded inventory entries; only the interim file
                  // gets the lines below.
                  OPatchSessionHelper.writeRecordedEntries(fInterim, "apply", genericInventory);
                  OPatchSessionHelper.writeRecordedEntries(frInterim, "apply", genericInventory);

                  // Opened in append mode, so the lines go after the recorded entries.
                  fw = new FileWriter(fInterim, true);
                  interimWrite = new BufferedWriter(fw);

                  String comment = "# apply: the patch to be applied.\n";
                  interimWrite.write(comment);
                
                  StringBuffer line = new StringBuffer();

                  // The apply line has the form "<id>:apply:<bug>,<bug>"; patch 100 fixing bugs 1
                  // and 2 gives "100:apply:1,2".
                  line.append(patchID).append(":").append("apply").append(":");

                  Bug[] bugs = patchObject.getBugsToFix();
                  for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j].getBugID();
                    line.append(bID);
                    if (j < (bugs.length-1)) {
                      line.append(",");                      
                    }
                  }
                  line.append("\n");

                  interimWrite.write(line.toString());
                  interimWrite.flush();

                  comment = "# apply: list of patches to be auto-rolled back.\n";
                  interimWrite.write(comment);

                  // Each rolled-back patch adds "<id>:rollback:<bugs>"; patch 90 fixing bug 3
                  // gives "90:rollback:3".
                  for (int i = 0; i < oneOffsRollback.length; i++) {
               
                    line = new StringBuffer();

                    OneOffEntry po = oneOffsRollback[i];
                    String id = po.getID();

                    line.append(id).append(":").append("rollback").append(":");

                    // Bugs come from the inventory entry of the rolled-back patch, not from its
                    // patch object.
                    String[] sBugs = po.getBugIDsFixed();
                    for (int j = 0; j < sBugs.length; j++) {
                      String bID = sBugs[j];
                      line.append(bID);
                      if (j < (sBugs.length-1)) {
                        line.append(",");                      
                      }                      
                    }
                    line.append("\n");

                    interimWrite.write(line.toString());
                    interimWrite.flush();
                  }
                  interimWrite.close();
                  fw.close();

               } catch (Exception e) {
               }
            }

            // Rollback branch: prepares each overlaid patch, backs it up for restore, and with
            // system writes rolls them back in overlay order. Without system writes it only
            // removes them from the inventory in memory.
            if (needRollback) {
                int len = oneOffsRollback.length;
                // Filled slot by slot as each rollback finishes, so after a failed rollback the
                // later slots stay null.
                rolledBackPatchObjects = new PatchObject[len];
                StringBuffer tmpS = new StringBuffer("Following Patches will be rollbacked: ");
                StringBuffer bugList = new StringBuffer();
                for (int i=0; i<oneOffsRollback.length; i++) {
                   bugList.append(" ");
                   bugList.append(oneOffsRollback[i].getID());
                }
                tmpS.append(bugList);
                OLogger.debug(tmpS);
                // Report mode prints the IDs of the patches to be rolled back.
                if (OPatchEnv.isReport()) {
                   buff = new StringBuffer("\n[Report] The following patches ");
                   buff.append("will be rolled back: ");
                   buff.append(bugList.toString());
                   OLogger.println(buff.toString());
                }
                // Holds the loaded rolled-back patches in the order of oneOffsRollback until it is
                // sorted below.
                PatchObject[] r_patchObjectList = new PatchObject[len];
                // The auto-rollback backup flag is turned on only with system writes, and turned
                // off after the backups succeed or when one fails.
                if (systemWrite)
                    OPatchEnv.setAutoRollbackBackup(true);
                for (int i=0; i<len; i++) {

                    String r_patchID = oneOffsRollback[i].getID();

                    // Loaded from its metadata in the home by ID.
                    PatchObject r_patchObject = PatchObjectUtil.loadPatch(oracleHomePath, r_patchID);

                    // Get the paths to the readme/scripts for the rollback action 
                    // from the copy of the patch saved in patch storage.
                    String prevAppliedPatchLocation = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath,
                                                                                            r_patchObject.getCookedPatchID());
                    // Readme and script paths come from the saved copy of that patch, as for the
                    // init actions.
                    String preReadMeLoc    = PatchObject.getPreReadMeFilePath(prevAppliedPatchLocation);
                    String postReadMeLoc   = PatchObject.getPostReadMeFilePath(prevAppliedPatchLocation);
                    String initReadMeLoc   = PatchObject.getInitReadMeFilePath(prevAppliedPatchLocation);
                    String preScriptLoc    = PatchObject.getPreScriptFilePath(prevAppliedPatchLocation);
                    String postScriptLoc   = PatchObject.getPostScriptFilePath(prevAppliedPatchLocation);
                    String initScriptLoc   = PatchObject.getInitScriptFilePath(prevAppliedPatchLocation);

                    r_patchObject.setPreReadMeAction(new PreReadMeAction(preReadMeLoc));
                    r_patchObject.setPostReadMeAction(new PostReadMeAction(postReadMeLoc));
                    r_patchObject.setInitReadMeAction(new InitReadMeAction(initReadMeLoc));
                    r_patchObject.setPreScriptAction(new PreScriptAction(preScriptLoc));
                    r_patchObject.setPostScriptAction(new PostScriptAction(postScriptLoc));
                    r_patchObject.setInitScriptAction(new InitScriptAction(initScriptLoc));

                    // These need to be set differently
                    if (calledFromUtil) {
                        // On the UtilSession path, the fuser, make, shutdown, startup,
                        // restore-file and system-command steps are turned off for each
                        // rolled-back patch.
                        r_patchObject.disableFuserCheck();
                        r_patchObject.disableMakeAction();
                        r_patchObject.disablePromptForShutdown();
                        r_patchObject.disablePromptForStartup();
                        r_patchObject.disableRestoreFileCreation();
                        r_patchObject.disableSystemCommandCheck();
                    }

                    // Stored at the same index as its entry in oneOffsRollback.
                    r_patchObjectList[i] = r_patchObject;
                    
                    if (systemWrite) {
                        // RollbackSession learns that it is called from apply and which patch is
                        // being applied.
                        boolean calledFromApply = true;
                        try {
                            // Each rolled-back patch gets its restore backup here, before any of
                            // them is rolled back.
                            RollbackSession.backupPatchActionsAndCreateRestoreFile(oracleHomePath, 
                                    r_patchObject, calledFromApply, patchObject);
                        } catch (Throwable t) {
                            BackupFailureException b1 =
                                       new BackupFailureException
                                       ("Backup for restore failed. No Actions",
                                        t.getCause());
                            b1.setStackTrace(t.getStackTrace());
                            b1.setRestoreFailure();
                            // The backup flag is cleared before the failure is thrown, so it does
                            // not stay set.
                            OPatchEnv.setAutoRollbackBackup(false);
                            throw b1;
                        } // catch
                    } // if systemWrite

                } // for
                
                // Jar and archive actions of every rolled-back patch are clubbed too.
                for (int i=0; i<r_patchObjectList.length; i++) {
                  OPatchSessionHelper.clubAllOneLevelJarActions(r_patchObjectList[i], oracleHomePath);
                  OPatchSessionHelper.clubArchiveActions(r_patchObjectList[i]);
                }

                // With system writes, the real rollback runs; otherwise see the else branch below.
                if(systemWrite) {
                   // The triggered patches are registered with OPatchSession, or with
                   // MergedPatchObject on the UtilSession path.
                   if (!calledFromUtil) {                    
                      OPatchSession.setTriggeredPatchObjects(r_patchObjectList);
                   } else {
                      MergedPatchObject.setTriggeredPatchObjects(Arrays.asList(r_patchObjectList));
                   }

                   OLogger.debug(new StringBuffer("Shutting down database after backup up for restore"));
                   // Databases are shut down once all restore backups are done.
                   SQLUtilities.shutdownAllDB(oracleHomePath);
                   // The backup flag is cleared after the backups succeed.
                   OPatchEnv.setAutoRollbackBackup(false);

                   // The list is sorted by overlay before the RAC files are generated and before
                   // any roll back. rolledBackPatchObjects and arp follow this sorted order, not
                   // the order of the conflict output.
                   r_patchObjectList = OPatchSessionHelper.sortOnOverlay(r_patchObjectList, false);

                // RAC files and the MP final file are written before any rollback, from the sorted
                // list.
                try {
                        buff = new StringBuffer("  Creating autoFp, autoFr, and autoDr.");
                        OLogger.debug(buff);
                    generateAutoRacFile(oracleHomePath, patchObject, r_patchObjectList);

                        buff = new StringBuffer("  Creating Mp-final.");
                        OLogger.debug(buff);
                        // MP-final contains the current patch and the auto-rolled-back patches
                        int size = 1 + r_patchObjectList.length;
                        // The current patch goes first and the sorted rolled-back patches follow;
                        // two rolled-back patches give an array of three.
                        PatchObject[] allPatches = new PatchObject[size];
                        allPatches[0] = patchObject;
                        for (int r=0; r<r_patchObjectList.length; r++)
                        {
                            allPatches[r+1] = r_patchObjectList[r];
                        }
                        // The MP final file goes into the current patch's cooked ID area.
                        OPatchSessionHelper.createMPFinal(oracleHomePath, cookedPatchID, allPatches);

                } catch (IOException e) {

                        // A failure here becomes a RuntimeException with the IOException's stack.
                        buff = new StringBuffer("Failed to create auto-rollback file/dir/make list: ");
                        buff.append(e.getMessage());
                        OLogger.debug(buff);
                        RuntimeException ex = new RuntimeException(buff.toString());
                        ex.setStackTrace(e.getStackTrace());
                        throw ex;
                }


                    // roll back each overlaid patch
                    for (int i=0; i<len; i++) 
                    {
                        // The patches are rolled back in the sorted order.
                        PatchObject r_patchObject = r_patchObjectList[i];
                        String r_patchID = r_patchObject.getPatchID();

                        // A new RollbackSession, not read-only, is created for each patch.
                        RollbackSession r_session = new RollbackSession(r_patchID, false);
                        tmpS = new StringBuffer("RollingBack Patch ID: ");
                        tmpS.append(r_patchObject.getPatchID());
                        OLogger.debug(tmpS);
                
                        // A mini patch set logs OUI-67615, and any other patch OUI-67087.
                        if (r_patchObject.getPatchInventory().isMiniPatchSet() ) {
                           OLogger.info("OUI-67615", new Object[]{sessionName, 
                                                                   r_patchObject.getPatchID(),
                                                                   oracleHomePath});
                        } else {
                           OLogger.info("OUI-67087", new Object[]{sessionName, 
                                                                   r_patchObject.getPatchID(),
                                                                   oracleHomePath});
                        }

                        boolean calledFromApply = true;
                        ts = new StringBuffer("Start autoRollback of patch ");
                        ts.append(r_patchID);
                        ts.append(" at ");
                        OLogger.logTime(ts);
                        // The shared inventory, the local node and the applying patch are passed
                        // to the rollback.
                        r_session.autoRollback(oracleHomePath, genericInventory, 
                                r_patchObject, localNode, calledFromApply, patchObject);
                        ts = new StringBuffer("Finish autoRollback of patch ");
                        ts.append(r_patchID);
                        ts.append(" at ");
                        OLogger.logTime(ts);
                        // The slot is filled only after that patch's rollback returns.
                        rolledBackPatchObjects[i] = r_patchObject;
                    }
                    // Delayed actions of all rolled-back patches run together after every
                    // individual rollback.
                    RollbackSession.autoRollbackDelayedActions(true, r_patchObjectList, oracleHomePath);

                    // arp holds the sorted list for the SQL and property steps after the main
                    // block.
                    arp = r_patchObjectList;
                    
                } else {

                    // Without system writes, the list keeps its original order and arp stays
                    // empty, so the SQL steps skip these patches.
                    rolledBackPatchObjects = r_patchObjectList;

                    // Only in-memory removal, and only when both system changes and report mode
                    // are off.
                    if (!OPatchEnv.isSysmod() && !OPatchEnv.isReport()) {
                    for (int i = 0; i < r_patchObjectList.length; i++) {
                        OLogger.info("OUI-67120", new Object[]{sessionName,
                                                      r_patchObjectList[i].getPatchID()});
                        // Logged with OUI-67120 for each patch removed.
                        genericInventory.removePatchFromInventoryInMemory(r_patchObjectList[i]);
                    }
                    }
                }

            } else { // else, no patch to overlap 

                // No-rollback branch: databases are shut down, then the plain RAC files and an MP
                // final file with only this patch are written.
                OLogger.debug(new StringBuffer("Shutting down database after backup up for restore"));
                SQLUtilities.shutdownAllDB(oracleHomePath);

                PatchObject[] allPatches = new PatchObject[1];
                allPatches[0] = patchObject;
                try {
                    buff = new StringBuffer("ApplySession creates FP and DP file list for non-autorb case.");
                    OLogger.debug(buff);
                    // This call returns without writing files when the user asked for no RAC
                    // files.
                    generateRacFiles(oracleHomePath, patchObject);

                    buff = new StringBuffer("ApplySession::createMPFinal() for non-autorb case, use this patch Make Actions to create the file, cooked patchID = ");
                    buff.append(cookedPatchID);
                    OLogger.debug(buff);
                    // The array holds only the current patch.
                    OPatchSessionHelper.createMPFinal(oracleHomePath, cookedPatchID, allPatches);

                } catch (IOException e) {
                    // Rethrown; the outer catch turns it into a RuntimeException because the home
                    // is not yet marked modified.
                    throw e;
                }

            }

            // Logged only when patches were rolled back with system writes.
            if (needRollback && systemWrite) {
               OLogger.info("OUI-67166", new Object[]{patchID});
            }


            ts = new StringBuffer("Start backing up system for rollback at ");
            OLogger.logTime(ts);
            // The rollback backup runs only with system writes. A failure becomes a rollback
            // BackupFailureException, which the outer catch turns into an Error.
            if (systemWrite) {
                try {
                    ////////////////////////////////////////////////////////////
                    // backup files for later patch rollback / retry
                    // //////////////////////////////////////////////////////
                    buff = new StringBuffer("ApplySession: back up files for system roll-back");
                    OLogger.log(OLogger.FINE, buff.toString());
                    buff = new StringBuffer("ApplySession: calling PatchObject::backupForRollback()");
                    OLogger.debug(buff);

                    // This backs up the files that the apply will replace, for a later rollback of
                    // this patch.
                    patchObject.backupForRollback(oracleHomePath, sessionName);
                    
                } catch (RuntimeException e) {
                    buff = new StringBuffer("   PatchObject::backupForRollback() throws RuntimeException");
                    OLogger.debug(buff);
                    // The new exception keeps the message, cause and stack of the original.
                    BackupFailureException b1 = 
                               new BackupFailureException(e.getMessage(),
                                                  e.getCause());
                    b1.setStackTrace(e.getStackTrace());
                    b1.setRollbackFailure();
                    throw b1;
                } 
            }

            ts = new StringBuffer("Finish backing up system for rollback at ");
            OLogger.logTime(ts);

            OLogger.debug(new StringBuffer("Shutting down database after backup up for rollback"));
            // Databases are shut down here whether or not system writes are allowed.
            SQLUtilities.shutdownAllDB(oracleHomePath);

            // From here on, the outer catch treats most failures as having changed the home and
            // raises Error.
            if (systemWrite) {
               OPatchSession.setOracleHomeHasBeenModified(this);
            }

            ////////////////////////////////////////////////////////////
            // Run Readme/Script of PatchObject to apply 
            // //////////////////////////////////////////////////////
            //
            String pid = patchObject.getPatchID();
            // The pre readme runs first, then the pre script, with an argument built by the helper
            // from the patch ID.
            patchObject.getPreReadMeAction().process();
            PreScriptAction preScript = patchObject.getPreScriptAction(); 
            // A non-zero return from the pre script logs OUI-67133 with "PRE" and the code.
            String preArg = OPatchSessionHelper.getPreScriptActionArgument(pid); 
            int preReturnVal = preScript.process(preArg, "apply", pid);
            // Whether the apply stops after a bad return is decided by Rules.
            if (preReturnVal != 0)
            {
                String preMsg = OLogger.getString("OUI-67133", new Object[]{"PRE", 
                                                                  Integer.toString(preReturnVal)} );
                OLogger.warn("OUI-67133", new Object[]{"PRE",
                                                       Integer.toString(preReturnVal)} );
                // Rules get an empty string as their argument here.
                if (!Rules.shouldContinueInCaseOfPrePostError(""))
                {
                    throw new RuntimeException(preMsg);
                }
            }

            //////////////////////////////////////////////////////////////////////////////
            // Apply PatchObject: inventory update and system modification
            // //////////////////////////////////////////////////////////////////////////
            genericInventory = apply(oracleHomePath, patchObject, genericInventory);

            // Verification runs right after apply; its NoSuchElementException is rethrown unless
            // Rules say to ignore errors, in which case it is only a warning.
            try{
               genericInventory = wasThisPatchApplied(genericInventory, oracleHomePath, 
                                                      patchLocation);
           } catch (NoSuchElementException e) {
              // With the ignore rule, verification problems do not stop the post steps.
              if (! Rules.shouldIgnoreErrorToContinue()) {
                  throw e;
              } else {
                 msg = e.getMessage();
                 OLogger.warn("OUI-67124", new Object[]{msg});
              }
           }

                //////////////////////////////////////////////////////
                // process PostReadMe and try to continue.
                // //////////////////////////////////////////////////////
                try{
                   // Any failure of the post readme is only printed, and the post script still
                   // runs.
                   PostReadMeAction  postRead  = patchObject.getPostReadMeAction();
                   postRead.process();
                } catch(Throwable t) {
                    buff = new StringBuffer("ApplySession::processLocal(): PostReadMeAction failed: ");
                    msg = t.getMessage();
                    if (msg != null ) {
                       buff.append(msg);
                    } else {
                       buff.append("no detail available");
                    }
                    OLogger.println(buff.toString());
                }

                //////////////////////////////////////////////////////
                // process PostScript
                // //////////////////////////////////////////////////////
            PostScriptAction postScript = patchObject.getPostScriptAction(); 
            // The post script follows the same return-code rule as the pre script.
            String postArg = OPatchSessionHelper.getPostScriptActionArgument(pid); 
            int postReturnVal = postScript.process(postArg, "apply", pid);
            // A non-zero return logs OUI-67133 with "POST" and the code.
            if (postReturnVal != 0)
            {
                String postMsg = OLogger.getString("OUI-67133", new Object[]{"POST",
                                                                             Integer.toString(postReturnVal)} );
                OLogger.warn("OUI-67133", new Object[]{"POST",
                                                       Integer.toString(postReturnVal)} );
                if (!Rules.shouldContinueInCaseOfPrePostError(""))
                {
                    throw new RuntimeException(postMsg);
                }
            }


            // applying delayed actions
            try{
                // Any exception from delayed actions is wrapped in a RuntimeException; after the
                // home is marked modified, the outer catch then raises Error.
                applyDelayedActions(patchObject, oracleHomePath);
            } catch (Exception e) {
                throw new RuntimeException(e); 
            }


        } catch (ExitOPatchException e) {
            // When system changes failed but the home is not marked modified, a new
            // ExitOPatchException says so. When the home is marked modified, an Error is raised.
            // Other exit exceptions pass through unchanged.
            if (e.isSysmodFailed())
            {
               // The check reads OPatchSession's state, which this method sets only with system
               // writes.
               if (!OPatchSession.isOracleHomeHasBeenModified())
               {
                  buff = new StringBuffer("Oracle Home is not modified. ");
                  buff.append(e.getMessage());
                  OLogger.debug(buff);
                  ExitOPatchException re1 = new ExitOPatchException(buff.toString());
                  re1.setStackTrace(e.getStackTrace());
                  throw re1;
               } else {
                  // The Error message is the text of OUI-67218 with the session name and the
                  // original message.
                  String tmpS = OLogger.getString("OUI-67218", new Object[]{
                                                          "ApplySession", 
                                                          e.getMessage()});

               throw new Error(tmpS);
               }
            } else {
                throw e;
            }
        } catch (BackupFailureException e){
            // Restore backup failures happen before anything is changed, so they become a
            // RuntimeException; rollback backup failures become an Error.
            if (e.isRestoreFailure())
            {
                buff = new StringBuffer("ApplySession failed to prepare the system. ");
               buff.append(e.getMessage());
               OLogger.debug(buff);
               RuntimeException re1 = new RuntimeException(buff.toString());
               re1.setStackTrace(e.getStackTrace());
               throw re1;
            }
            else
            {
                // rollback backup failed.
               String tmpS = OLogger.getString("OUI-67218", new Object[]{
                            "ApplySession", e.getMessage()});

                // The same OUI-67218 text as for other failures after the home is modified.
                throw new Error(tmpS);
            }
        } catch (Throwable t) {
            // Any other failure becomes a RuntimeException when the home is untouched, and an
            // Error otherwise.
            if (!OPatchSession.isOracleHomeHasBeenModified()) {
              buff = new StringBuffer("ApplySession failed but Oracle Home has not been modified.");
              OLogger.debug(buff);
              RuntimeException re1 = new RuntimeException(new StringBuffer()
                                       .append(buff.toString())
                                       .append(t.getMessage()).toString());
              re1.setStackTrace(t.getStackTrace());
              throw re1;
            } else {
              // Some type of throwable.
              String tmpS = OLogger.getString("OUI-67218", new Object[]{
                                                      "ApplySession", 
                                                       t.getMessage()});
              // The Error carries only the message text, not the original stack.
              throw new Error(tmpS);
             }

        }

       // After a successful local apply outside the UtilSession path, rollback SQL runs for each
       // rolled-back patch and apply SQL runs for this patch, then the custom script.
       if (!calledFromUtil) {
              // The loop stops at once when SQL is not enabled, and arp is empty unless the
              // rollback branch ran with system writes.
              for( int i = 0; i < arp.length && OPatchEnv.isRunSql();  i++) {

                 // The rollback SQL of each patch is found in its saved copy in the backup
                 // directory.
                 String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, arp[i].getCookedPatchID());
                 PatchmdXml rollbackSql = new PatchmdXml(oracleHomePath, originalPatchLoc, false, arp[i].getAllIncludedCopyActions(), arp[i].getPatchID());
                 String rollbackSqlPath = rollbackSql.getSqlPath();

                 // A null or empty SQL path means the patch has no rollback SQL.
                 if(rollbackSqlPath != null && !rollbackSqlPath.equals(""))
                 {
                     try
                     {
                       OLogger.println(OLogger.getString("OUI-67272", new Object[]{"auto-rollback", rollbackSqlPath, arp[i].getPatchID() }));
                       // A failed SQL script is logged and warned about; the remaining scripts
                       // still run.
                       OPatchSessionHelper.runSqlScript(rollbackSqlPath);
                     }
                     catch(RuntimeException e)
                     {
                       // Stack, message and warning OUI-67273 are all written; the failure does
                       // not stop the apply.
                       OLogger.printStackTrace(e);
                       OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                        OLogger.warn(OLogger.getString("OUI-67273", new Object[]{"auto-rollback", rollbackSqlPath, arp[i].getPatchID()}));
                     }
                 }
              }

          // The apply SQL is found from the patch location, with the flag set to true.
          PatchmdXml applySql = new PatchmdXml( oracleHomePath, patchLocation, true, patchObject.getAllIncludedCopyActions(),patchObject.getPatchID() );
          String applySqlPath = applySql.getSqlPath();

          // SQL runs only when a path exists and the SQL option is on.
          if(applySqlPath != null && !applySqlPath.equals("") && OPatchEnv.isRunSql())
          {
              try
              {
                  OLogger.println(OLogger.getString("OUI-67272", new Object[]{"apply", applySqlPath, patchObject.getPatchID() }));
                  OPatchSessionHelper.runSqlScript(applySqlPath);
              }
              catch(RuntimeException e)
              {
                  OLogger.printStackTrace(e);
                  OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                  OLogger.warn(OLogger.getString("OUI-67273", new Object[]{"apply", applySqlPath, patchObject.getPatchID() }));
              }
          }
          // A custom script failure warns with the SQL script path and does not fail the apply.
          try {
             OPatchSession.runCustomScript();
          } catch (RuntimeException e) {
              OLogger.printStackTrace(e);
              OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
              OLogger.warn("OUI-67266", new Object[]{OPatchEnv.getSqlScriptFilePath()});
          }
       }

       if (!calledFromUtil) {
          // With SQL enabled, SIDs of rolled-back patches with SQL related actions are removed
          // from their property files.
          if (OPatchEnv.isRunSql()) {
             // remove sid from sql property file
             for(int i=0; i<arp.length; i++) {
                // Only patches with SQL related actions have a property file to clean.
                if(arp[i].isSqlRelatedActions())
                {
                   OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHomePath,arp[i].getCookedPatchID());
                }
             }
          }

          // RUNSQL is "true" with an SID list when SQL ran for a patch with SQL related actions,
          // and "unknown" otherwise.
          Properties prop = new Properties();              
          // SIDs are taken for the local node and for entries with an empty node name.
          if(OPatchEnv.isRunSql() && patchObject.isSqlRelatedActions())
          {
             prop.setProperty("RUNSQL", "true");
             String sidArray[] = OPatchEnv.getDBSIDs();
             String[] dbNodes = OPatchEnv.getDBNodes();
             String lNode = OPatchEnv.getLocalNode();
             StringBuffer sidValue = new StringBuffer();

             // dbNodes is indexed by the same counter, so it needs at least as many entries as
             // sidArray.
             for(int sidCount = 0; sidCount < sidArray.length; sidCount++){
                 // SIDs [a,b,c] on nodes [n1,n2,""] with local node n1 give "a,c": a gets a comma,
                 // b is skipped, and c, the last, gets none.
                 if(dbNodes[sidCount].equals(lNode) || dbNodes[sidCount].equals("")) {
                     sidValue.append(sidArray[sidCount]);
                     if(sidCount != sidArray.length-1)
                         sidValue.append(",");
                 }
             }

             // A trailing comma remains when the last SID belongs to another node: SIDs [a,b] on
             // nodes [n1,n2] give "a,", trimmed here to "a".
             if(sidValue.toString().endsWith(",")){
                 String temp = sidValue.toString().substring(0,sidValue.toString().length()-1);
                 sidValue = new StringBuffer(temp);
             }
             prop.setProperty("SID", sidValue.toString());
         }
         else
         {
             // Without SQL, or for a patch without SQL related actions, only RUNSQL "unknown" is
             // stored.
             prop.setProperty("RUNSQL", "unknown");
         }
    
         // store the SQL properties of this patch
         OPatchSessionHelper.setSqlPropertyToFile(prop, oracleHomePath, patchObject.getCookedPatchID());
         // remove the SIDs of auto-rolled-back online patches
         Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
         // SIDs of auto-rolled-back online patches are removed for the local node.
         OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, arp, OPatchEnv.getLocalNode(), oracleHomePath);
         // record this patch if it is an online patch 
         if(patchObject.isOnlinePatch())
         {
            // An online patch is recorded under the local node.
            OPatchSessionHelper.setOnlinePropertyToFile(oracleHomePath, OPatchEnv.getLocalNode(), patchObject.getPatchID());
         }
       }

       // Startup handling runs on both paths when the patch asks for it.
       boolean shouldPromptForStartup 
          = patchObject.shouldPromptForStartup();
       if (shouldPromptForStartup) {
          buff = new StringBuffer("ApplySession: processes startup logics.");
          OLogger.debug(buff);
          // It uses the same RAC type, order, nodes and shutdown flag as the shutdown step.
          RacProcessor.startupLogicsForProcessLocal(rac,
                          racType,
                                   order,
                                  localNode,
                                  remoteNodes,
                                  isShutdown);
       } else {
          buff = new StringBuffer("ApplySession: skips startup logics ");
          buff.append("per PatchObject's request.");
          OLogger.debug(buff);
       }
         
        // process() reads the inventory, the patch object, the rollback flag, the RAC type and the
        // node selection from this result.
        return new OPatchSessionHelper.LocalInfo(genericInventory,
                           patchObject,
                           needRollback,
                           racType,
                           selects);
    }


    /**
     * Propagates the patch to the remote nodes of a RAC system.
     *
     * @param oracleHomePath  a string that indicates the ORACLE_HOME
     * @param rac a Rac instance
     * @param racType the RAC type of the Oracle Home
     * @param genericInventory the inventory of the Oracle Home
     * @param patchObject the patch being applied
     * @param autoRollBack whether patches were auto-rolled back
     * @param autoRolledBackPatchObjects the auto-rolled-back patches
     * @param selects the node selection for minimum downtime
     * @exception RuntimeException     
     * @exception Error     
     */      
    protected void processRemote(String oracleHomePath,
                                 Rac rac,
                                 Rac.RacType racType,
                                 GenericInventory genericInventory,
                                 PatchObject patchObject,
                                 boolean autoRollBack,
                                 PatchObject[] autoRolledBackPatchObjects,
                                 RacProcessor.MinDowntimeNodeSelection selects
                                )
            throws RuntimeException, Error
    {
       // Applies the patch on the remote nodes when the RAC type calls for propagation or a remote
       // run. It checks its arguments, locates the final RAC file lists in this patch's rac
       // storage, and calls RacProcessor.patchRemoteNodes. Otherwise it only logs that nothing is
       // to be done.
       StringBuffer buff = new StringBuffer("ApplySession::processRemote()");
       OLogger.debug(buff);

       // A null inventory is accepted only when inventory changes are turned off.
       if (genericInventory == null) {
          boolean no_inventory =   ! OPatchEnv.isInvmod() ;
          // The repeated null test is always true inside this block, so only the setting decides.
          if (genericInventory == null && !no_inventory)
          {
            buff.append(" needs a non-null genericInventory");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
          }
       }

       // A null patch object is always refused.
       if (patchObject == null) {
          buff.append(" needs a non-null patchObject");
          OLogger.debug(buff);
          throw new RuntimeException(buff.toString());
       }

       // The cooked ID locates the rac storage directory.
       String cookedPatchID = patchObject.getCookedPatchID();

       try {
           // A null array or element becomes a RuntimeException; processLocal supplies an empty
           // array when nothing was rolled back.
           OPatchSessionHelper.checkArrayForNull("PatchObject", autoRolledBackPatchObjects);

       } catch (NullPointerException e) {
           RuntimeException re =
                          new RuntimeException(e.getMessage());
           re.setStackTrace(e.getStackTrace()); 
          throw re;
       }

       // Either condition is enough to start remote patching; process() itself calls this only
       // when propagation is needed.
       if (Rac.shouldPropagate(racType) ||
           Rac.shouldRemoteRun(racType))
       {

            buff =  new StringBuffer("ApplySession::processRemote() will apply the patch ") ;
            buff.append("on the following nodes: ");
            // The local and remote nodes come from the RAC type.
            String localNode = racType.getLocalNode();
            String[] remoteNodes = racType.getRemoteNodes();
            if (remoteNodes != null) {
              for (int i=0; i<remoteNodes.length; i++) {
                String node = remoteNodes[i];
                buff.append(" (node ");
                buff.append(node);
                buff.append(")");
              }
            }
            buff.append(".  RAC mode is: ");
            buff.append(racType.getDetail());

                   // Settings are read again from OPatchEnv, so an all-node mode forced in
                   // process() applies here too.
                   boolean local = OPatchEnv.isLocal();
                   boolean minDT = OPatchEnv.isMinDowntime();
                   boolean allNode = OPatchEnv.isAllNode();
                   boolean rolling = patchObject.isRolling();
                   boolean shutdown = patchObject.isShutdown();
                   boolean silent = OPatchEnv.isSilent();

            // The order is computed the same way as in processLocal.
            Rules.RacPatchOrder order = Rules.getRacPatchOrder(racType,
                     local,
                     rolling,
                     minDT,
                     allNode,
                     silent);

            buff.append(".  Applying order is: ");
            buff.append(order.toString());
            OLogger.debug(buff);

            try {

                // All file names start as null; FR and DR stay null unless there was an
                // auto-rollback.
                String FP                = null;
                String DP                = null;
                String FR                = null;
                String DR                = null;
                String MP                = null;
                String RC = null;
                String patchStorageRac = "";
                try {

                   // The rac directory of this cooked ID holds the final lists.
                   patchStorageRac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
                   boolean createRacFile = OPatchEnv.isCreateRacFile();

                   // Without the RAC listed files, OPatch cannot patch the remote nodes.
                   File f = new File(patchStorageRac);

                   // With generation off and no directory, report mode returns here, while a
                   // normal run prints the notice and goes on to checkPsRac.
                   if (!createRacFile && !f.exists()) {
                      buff = new StringBuffer("ApplySession::processRemote() was not able to locate the ");
                      buff.append("directory containing listed files/dirs to be propgated/removed on remote nodes.  Moreover, since users request that no RAC listed files be generated, OPatch cannot go on patching remote nodes.  ");
                      // Report mode ends without patching the remote nodes.
                      if (OPatchEnv.isReport()) {
                        buff.append("Report stops here.");
                        OLogger.println(buff.toString());
                        return;
                      } else {
                        OLogger.println(buff.toString());
                      }
                   }

                   // An IOException from checkPsRac or from the name lookups becomes a
                   // RuntimeException below.
                   RacFileCreator.checkPsRac(patchStorageRac);

                   // FP, DP and RC final names are always looked up.
                   FP  = RacFileCreator.getFPFinalName(patchStorageRac);

                   DP  = RacFileCreator.getDPFinalName(patchStorageRac);

                   RC  = RacFileCreator.getRCFinalName(patchStorageRac);

                   // FR and DR final files exist only when patches were auto-rolled back.
                   if (autoRollBack) {
                      FR  = RacFileCreator.getFRFinalName(patchStorageRac);
                      DR  = RacFileCreator.getDRFinalName(patchStorageRac);
                   }

                   // The MP final name is always looked up.
                   MP  = RacFileCreator.getMPFinalName(patchStorageRac);

                } catch (IOException e) {
                   RuntimeException re =
                                  new RuntimeException(e.getMessage());
                   re.setStackTrace(e.getStackTrace());
                   throw re;
                }

                // Null entries are left out of the verbose report.
                StringBuffer report = new StringBuffer("OPatch will use the following files to patch remote nodes:\n");
                if (FP != null) {
                  report.append("   \""); report.append(FP); report.append("\"\n");
                }
                if (DP != null) {
                  report.append("   \""); report.append(DP); report.append("\"\n");
                }
                if (RC != null) {
                  report.append("   \""); report.append(RC); report.append("\"\n");
                }
                if (FR != null) {
                  report.append("   \""); report.append(FR); report.append("\"\n");
                }
                if (DR != null) {
                  report.append("   \""); report.append(DR); report.append("\"\n");
                }
                if (MP != null) {
                  report.append("   \""); report.append(MP); report.append("\"\n");
                }
                OLogger.verbose(this, report);

                // call patchRemoteNodes()
                boolean apply              = true;
                boolean rollback           = false;
                // The patch is passed as a one-element array along with the auto-rolled-back
                // patches.
                PatchObject patchObjects[] = new PatchObject[1];
                patchObjects[0] = patchObject;

                // patchRemoteNodes also gets the node selection, the shutdown message and both RAC
                // decisions.
                RacProcessor.patchRemoteNodes(oracleHomePath,  remoteNodes, order,
                                FP,
                                DP,
                                FR,
                                DR,
                                MP,
                                RC,                                          // rc_final
                                shutdown,
                                sessionName,
                                selects,
                                apply,
                                rollback,
                                autoRollBack,
                                patchStorageRac,
                                patchObject.getShutdownMsg(),
                                patchObjects,
                                autoRolledBackPatchObjects,
                                localNode,
                                      Rac.shouldPropagate(racType),
                                      Rac.shouldRemoteRun(racType)
                                 );

            } catch (RuntimeException e) {
                // Both RuntimeException and Error are rethrown; process() wraps them as a remote
                // failure.
                throw e;
            } catch (Error e) {
                throw e;
            }
        } else {

             // Neither propagation nor a remote run: only a debug line.
             buff = new StringBuffer(" not a RAC system, " +
                                     "no-op for ApplySession::processRemote()");
             OLogger.debug(buff);
        }

    }


    /**
     * Checks that the patch is applicable on the platform and that its
     * required components are present in the Oracle Home. Optional
     * components that are missing or found in a higher version are excluded
     * and their actions are marked as not applied.
     *
     * @param  oracleHomeInventory the inventory of this transaction
     * @param  patchObject  The patch to be patched
     * @return patchObject
     * @exception RuntimeException     
     * @exception IOException     
     * @exception UnsupportedOperationException     
     */      
    public static PatchObject componentPrereqCheck(GenericInventory oracleHomeInventory, PatchObject patchObject)
        throws RuntimeException, IOException, UnsupportedOperationException
    {
        // Checks that the patch fits the home's platform and that its required components are
        // present. Missing or higher-version required components fail the check unless Rules say
        // to ignore errors. Missing or higher-version optional components are excluded instead,
        // and their Applicable actions are marked failed so modifySystem skips them. Returns the
        // same patch object.
        StringBuffer buff = new StringBuffer("ApplyProcess::componentPrereqCheck()");
        OLogger.debug(buff);

        PatchComponent[] presentReqComponents = null;
        PatchComponent[] presentOptComponents = null;
        boolean compMissing = false;

        patchObject.getPatchLocation();
        String oracleHomePath = oracleHomeInventory.getOracleHomePath();
        String msg = "";

        try {

            // component-inventory satisfaction
            boolean patchCompatible =
                        PatchObjectUtil.patchApplicableOnPlatform(oracleHomePath,
                                             oracleHomeInventory,
                                             patchObject);
            // An incompatible platform throws UnsupportedOperationException unless the ignore rule
            // is set; processLocal turns it into a message listing the platforms.
            if (!patchCompatible) {
                if ( !  Rules.shouldIgnoreErrorToContinue() ) {
                   // OLogger.error returns the message text, which then becomes the exception
                   // message.
                   msg = OLogger.error("OUI-67020", new Object[]{patchObject.getPatchID(),
                                                              oracleHomeInventory.getOracleHomePath()});
                   throw new UnsupportedOperationException(msg);
                } else {
                   // With the ignore rule, only a warning is logged and the check goes on.
                   OLogger.warn("OUI-67020", new Object[]{patchObject.getPatchID(),
                                                              oracleHomeInventory.getOracleHomePath()});
                }
            }

            oracleHomeInventory.getInstalledComponents();

            // Required and optional components are checked separately; only optional ones can be
            // excluded.
            PatchComponent[] requiredComponents =
                patchObject.getRequiredPatchComponents();
            PatchComponent[] optionalComponents =
                patchObject.getOptionalPatchComponents();
                                                                           
            buff = new StringBuffer("ApplySession searches for required compoments.");
            OLogger.debug(buff);
            // haveComponents gives, for each component, a marker for missing or higher version, or
            // the component itself.
            presentReqComponents =
                      oracleHomeInventory.haveComponents(requiredComponents, patchObject.getPatchInventory().isMiniPatchSet() );
            
            // missingCount is counted but only compMissing decides.
            int missingCount = 0;
            // Check for component existence.
            StringBuffer missingComps = new StringBuffer();
            // The list reads "[ A, 1.0 ] , [ B, 2.0 ] " for two missing components A 1.0 and B
            // 2.0.
            for (int i=0; i<presentReqComponents.length; i++) {
                Object obj = presentReqComponents[i];
                if (obj instanceof PatchComponentMissing) {
                    PatchComponentMissing pcMissing = 
                           (PatchComponentMissing)obj;
                    missingCount++;
                    String missingName = pcMissing.getName();
                    String missingVer = pcMissing.getVersion();
                    buff = new StringBuffer("Req. comp. not in OH inventory: ");
                    buff.append(missingName);
                    buff.append(", ");
                    buff.append(missingVer);
                    OLogger.debug(buff);
                    // The first entry opens with "[ " and later ones with ", [ ".
                    if(! compMissing) {
                        missingComps.append("[ ");
                    } else {
                        missingComps.append(", [ ");
                    }
                    missingComps.append(missingName);
                    missingComps.append(", ");
                    missingComps.append(missingVer);
                    missingComps.append(" ] ");
                    compMissing = true;
                } else if (obj instanceof PatchComponentHigherVersionFound) {
                    PatchComponentHigherVersionFound pcHigher =
                           (PatchComponentHigherVersionFound)obj;
                    // A higher version counts as missing; its entry reads "[ A, 1.0, higher
                    // version 2.0 found. ] ".
                    missingCount++;
                    String missingName = pcHigher.getName();
                    String missingVer = pcHigher.getVersion();
                    // The higher version found in the home comes from the marker.
                    String higherVer = pcHigher.getHigherVersion();
                    buff = new StringBuffer("Found a higher component in OH inventory: ");
                    buff.append(missingName);
                    buff.append(", ");
                    buff.append(missingVer);
                    OLogger.debug(buff);
                    if(! compMissing) {
                        missingComps.append("[ ");
                    } else {
                        missingComps.append(", [ ");
                    }
                    missingComps.append(missingName);
                    missingComps.append(", ");
                    missingComps.append(missingVer);
                    missingComps.append(", higher version ");
                    missingComps.append(higherVer);
                    missingComps.append(" found. ] ");
                    compMissing = true;
                } else {
                    // it is found. pass!
                }
            }
            // Every required-component problem is reported at once rather than one by one.
            if (compMissing) {
               buff = new StringBuffer("Required component missing: ");
               buff.append(missingComps.toString());
               OLogger.debug(buff);
               if(! Rules.shouldIgnoreErrorToContinue()) {
                 // The message for OUI-67092 includes the session name and the list.
                 throw new RuntimeException( OLogger.getString("OUI-67092", new Object[]{sessionName, missingComps.toString()}));               
               } else {
                 OLogger.warn("OUI-67092", new Object[]{sessionName, missingComps.toString()});
               }
            }

            buff = new StringBuffer("ApplySession searches for optional compoments.");
            OLogger.debug(buff);

            // Optional components are checked against the home with the mini patch set flag.
            presentOptComponents =
                  oracleHomeInventory.haveComponents(optionalComponents, patchObject.getPatchInventory().isMiniPatchSet() );
            missingCount = 0;
            StringBuffer missingOptionalComps = new StringBuffer();
            boolean hasMissingOptComp=false;
            // The i-th result is taken to stand for the i-th optional component.
            for (int i=0; i<presentOptComponents.length; i++) {
                Object obj = presentOptComponents[i];
                if (obj instanceof PatchComponentMissing) {
                    PatchComponentMissing pcMissing = 
                           (PatchComponentMissing)obj;
                    missingCount++;
                    String missingName = pcMissing.getName();
                    String missingVer = pcMissing.getVersion();
                    buff = new StringBuffer("Opt. comp. not in OH inventory: ");
                    buff.append(missingName);
                    buff.append(", ");
                    buff.append(missingVer);
                    OLogger.debug(buff);
                    if(! hasMissingOptComp) {
                        missingOptionalComps.append("[ ");
                    } else {
                        missingOptionalComps.append(", [ ");
                    }
                    missingOptionalComps.append(missingName);
                    missingOptionalComps.append(", ");
                    missingOptionalComps.append(missingVer);
                    missingOptionalComps.append(" ] ");
                    hasMissingOptComp=true;
                    // exclude the missing optional component and mark its actions as not applied
                    PatchComponent pc = optionalComponents[i];
                    // Excluded components are skipped from then on, and their Applicable actions
                    // are marked failed so they are neither applied nor written to the rollback
                    // script.
                    pc.setExcluded();
                    // Only actions that implement Applicable are marked.
                    PatchAction[] filteredActions = patchObject.getPatchActionsForComponent(pc);
                    for(int j=0; j<filteredActions.length; j++ ) {
                        PatchAction pa = filteredActions[j];
                        if (pa instanceof Applicable) {          
                            pa.setApplyFailed();
                        }
                    }
                } else if (obj instanceof  PatchComponentHigherVersionFound   ) {
                    // A higher version of an optional component leads to the same exclusion as a
                    // missing one.
                    PatchComponentHigherVersionFound pcHigher =
                           (PatchComponentHigherVersionFound)obj;
                    missingCount++;
                    String missingName = pcHigher.getName();
                    String missingVer = pcHigher.getVersion();
                    String higherVer = pcHigher.getHigherVersion();
                    buff = new StringBuffer("Found a higher component in OH inventory: ");
                    buff.append(missingName);
                    buff.append(", ");
                    buff.append(missingVer);
                    OLogger.debug(buff);
                    if(! hasMissingOptComp) {
                        missingOptionalComps.append("[ ");
                    } else {
                        missingOptionalComps.append(", [ ");
                    }
                    missingOptionalComps.append(missingName);
                    missingOptionalComps.append(", ");
                    missingOptionalComps.append(missingVer);
                    missingOptionalComps.append(", higher version ");
                    missingOptionalComps.append(higherVer);
                    missingOptionalComps.append(" found. ] ");
                    hasMissingOptComp=true;
                    // exclude the optional component and mark its actions as not applied
                    PatchComponent pc = optionalComponents[i];
                    pc.setExcluded();
                    PatchAction[] filteredActions = patchObject.getPatchActionsForComponent(pc);
                    for(int j=0; j<filteredActions.length; j++ ) {
                        PatchAction pa = filteredActions[j];
                        if (pa instanceof Applicable) {          
                            pa.setApplyFailed();
                        }
                    }
                } else {
                    // it is found. pass!
                }
            }
            // Excluded optional components are listed in an info message and do not fail the
            // apply.
            if (hasMissingOptComp) {
               OLogger.info("OUI-67051", new Object[]{sessionName, missingOptionalComps.toString()});
            }
       
            // The same object that was passed in, now with components excluded and actions marked.
            return patchObject;

       } catch (RuntimeException e) {
            buff = new StringBuffer("ApplySession::componentPrereqCheck() failed: ");
           buff.append(e.getMessage());
           OLogger.debug(buff);
           // Rethrown unchanged after logging.
           throw e;
       }

    }


    /**
     * Applies a given PatchObject, as called from UtilSession.
     *
     * @param  patchLocation  where all patch files are located..
     * @param  oracleHomePath the path to the oracle home
     * @param  pObj PatchObject that holds the patch to apply on
     * @exception RuntimeException throw out of the process()
     * @exception Error throw out of the process()
     * @see processLocal()
     */
    protected void process(String patchLocation,
                           String oracleHomePath,
                           PatchObject pObj)
        throws RuntimeException, Error
    {
        // Entry point for UtilSession. It runs the normal process() with the given object and with
        // calledFromUtil set. Both fields are reset when the call returns or throws.
        StringBuffer buff = new StringBuffer("ApplySession::process()");
        buff.append(" with a given PatchObject");
        OLogger.debug(buff);

        try {
           // The patch object and the flag are set before delegating, so process() picks
           // NAPPLY_PATCHOBJECT and the util-path behaviour applies.
           NAPPLY_PATCHOBJECT = pObj;
           calledFromUtil = true;       
           
           // Failures pass through unchanged.
           process(patchLocation, oracleHomePath);
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } finally {
           // Both are reset even on failure, so the next process() call runs on the normal path.
           NAPPLY_PATCHOBJECT = null;
           calledFromUtil = false;
        }
    }


    /**
     * Applies the patch on the local system and, for RAC, on the remote nodes.
     *
     * @param  patchLocation  where all patch files are located..
     * @param  oracleHomePath the path to the oracle home
     * @exception RuntimeException throw out of the process()
     * @exception Error throw out of the process()
     * @see processLocal()
     */
    protected void process(String patchLocation, String oracleHomePath)
        throws RuntimeException, Error
    {
        // Chooses the patch object, adjusts the all-node setting, runs processLocal, and, when the
        // patch is not a no-op and propagation is needed, runs processRemote and may warn about a
        // manual relink on remote nodes. A remote failure is reported without restoring the local
        // system. The home lock is released only when everything succeeds.
        StringBuffer buff = new StringBuffer("ApplySession::process()");

        OLogger.debug(buff);

        StringBuffer ts = new StringBuffer("Starting Apply Session at ");
        OLogger.logTime(ts);

        // Local variables that shadow the field; processLocal's result is stored here.
        GenericInventory genericInventory = null;
        PatchObject patchObject = null;
        // Stays true except on the N-apply path.
        boolean createInterimInventoryFile = true;
        try
        {
           // Priority: NAPPLY_PATCHOBJECT, then APPLY_PATCHOBJECT, then a fresh load.
           if (NAPPLY_PATCHOBJECT == null) {
              // A fresh load uses loadAndInitPatchObject, which refuses a patch with no bugs.
              if (APPLY_PATCHOBJECT == null) {
                 createInterimInventoryFile = true;
                 buff = new StringBuffer("ApplySession::process(): loading patch object.");
                 OLogger.debug(buff);
                 patchObject = loadAndInitPatchObject(patchLocation);
              } else {
                 buff = new StringBuffer("ApplySession::process(): using PatchObject from Apply subclass.");
                 OLogger.debug(buff);
                 patchObject = APPLY_PATCHOBJECT;
              }
           } else {
              // The N-apply path writes no interim inventory file.
              createInterimInventoryFile = false;
              buff = new StringBuffer("ApplySession::process(): using PatchObject from N-Apply.");
              OLogger.debug(buff);
              patchObject = NAPPLY_PATCHOBJECT;
           }

           // The notice appears when the patch has archive actions but no make actions and
           // relinking is not turned off.
           if (patchObject.hasArchiveButNoMakeActions()
               && ! OPatchEnv.isNolink())
           {
              OLogger.info("OUI-67158");
           }

            // A new Rac is given to processLocal for the shutdown and startup logic.
            Rac rac =  new Rac();

            // These settings are read once and passed to processLocal.
            boolean local = OPatchEnv.isLocal();
            boolean minDowntime = OPatchEnv.isMinDowntime();
            boolean allNode = OPatchEnv.isAllNode();
            boolean silent = OPatchEnv.isSilent();
            // A patch that forces all-node mode switches it on when it is rolling or min-downtime
            // is requested; OPatchEnv is updated so processRemote sees it.
            if(patchObject.forceAllNodeMode() && !allNode &&
                    (patchObject.isRolling() || minDowntime))
            {
                allNode = true;
                OPatchEnv.setAllNode(true);
                OLogger.info("OUI-67250");
            }


            // A mini patch set logs OUI-67613, and any other patch OUI-67086.
            if (patchObject.getPatchInventory().isMiniPatchSet() ) {
                OLogger.info("OUI-67613", new Object[]{sessionName, 
                                                       patchObject.getPatchID(),
                                                       oracleHomePath});
            } else {
                OLogger.info("OUI-67086", new Object[]{sessionName, 
                                                       patchObject.getPatchID(),
                                                       oracleHomePath});
            }

            ts = new StringBuffer("Starting to apply patch to local system at ");
            OLogger.logTime(ts);
            // Local apply; its exceptions go to the outer catches and are rethrown.
            OPatchSessionHelper.LocalInfo localInfo =
                             processLocal(rac,
                                          patchLocation,
                                          oracleHomePath,
                                          patchObject,
                                          local,
                                          minDowntime,
                                          allNode,
                                          silent,
                                          createInterimInventoryFile
                                         );

            ts = new StringBuffer("Finish applying patch to local system at ");
            OLogger.logTime(ts);

            // The inventory and the patch object come back from processLocal, and later steps use
            // these.
            genericInventory = localInfo.getGenericInventory();
            patchObject = localInfo.getPatchObject();
            
            // Boxed in LocalInfo and unboxed below for processRemote.
            Boolean needRollback = localInfo.getNeedRollback();
            Rac.RacType racType = localInfo.getRacType();
            RacProcessor.MinDowntimeNodeSelection selects = localInfo.getSelection();

            try
           {
                // Skip the remote nodes when the patch is a no-op
                boolean patchNoOp = patchObject.isNoOp();
   
                // Remote work is skipped for no-op patches and for RAC types that do not
                // propagate.
                if ( !patchNoOp &&  Rac.shouldPropagate(racType)) {
   
                    // Remote nodes also name the nodes in the log and in the relink warning.
                    String[]      remoteNodes = racType.getRemoteNodes();
                    
                    // The node names are turned into one string for messages.
                    String      nodesString = RacProcessor.getNodesString(remoteNodes);
  
                    boolean     autoRollBack = needRollback;
                    
                    // These are the patches rolled back during the local apply, in overlay order.
                    PatchObject[] autoRolledBackPatchObjects =
                                      getAutoRolledBackPatchObjects(); 
                
                    ts = new StringBuffer("Starting to apply patch to ");
                    ts.append("remote nodes ");
                    ts.append(nodesString);
                    ts.append(" at ");
                    OLogger.logTime(ts);

                    // Remote patching uses the final files written by processLocal.
                    processRemote(oracleHomePath,
                                  rac,
                                  racType,
                                  genericInventory,
                                  patchObject,
                                  autoRollBack,
                                  autoRolledBackPatchObjects,
                                  selects
                                  );

                    ts = new StringBuffer("Finish applying patch to ");
                    ts.append("remote nodes at ");
                    OLogger.logTime(ts);

                    // Warn user about manual relink
                    if (Rules.shouldWarnAboutRemoteRelink(oracleHomePath, 
                                                          patchObject)) {
                        // The remote make commands are listed in OUI-67151 when Rules say a manual
                        // relink is needed.
                        String remoteMakeCommands = 
                               patchObject.getListOfMakeCmdsOnRemoteNodes(oracleHomePath);
                        OLogger.info("OUI-67151",
                                     new Object[]{nodesString, remoteMakeCommands});
                    }

                } // </remote propagation?>
            } catch (Throwable t) {
                // Any remote failure, Error included, becomes a RuntimeException; the local system
                // is left patched.
                String msg = t.getMessage();

                buff = new StringBuffer("ApplySession::process(): processRemote() failed.");
                buff.append("  Do not restore local system.  Ask users to apply patch ");
                buff.append("on remote node(s) using -local.  Error is: \"");
                if (msg != null) {
                   buff.append(msg);
                } else {
                   buff.append("no detail available");
                }
                buff.append("\"");
                OLogger.debug(buff);
                // The exception message is the one OLogger.error returns for OUI-67081.
                msg = OLogger.error("OUI-67081", new Object[]{msg});
                RuntimeException e = new RuntimeException(msg);
                e.setStackTrace(t.getStackTrace());
                // Don't restore the local system
                throw e;
            }
        }
        catch (RuntimeException e) {
            // Both catches rethrow, so Locker.release below is reached only when nothing above
            // threw.
            throw e;

        } catch (Error e) {
            throw e;
        }
        
        // Releases the lock written by loadInventory, only on success.
        Locker.release(oracleHomePath);

        buff = new StringBuffer("ApplySession::process() done");
        OLogger.debug(buff);
    }

    /**
     * Always true, so help is always offered.
     */
    public boolean helpPresent() {
      return true;
    }

    /**
     * Reads a help resource chosen by home type and writes its text to the log at INFO level.
     */
    public void displayHelp() {
       StringBuffer helpM = new StringBuffer("\n");
      String helpFile = "";
      // Stand-alone homes use apply_sa_help.txt, other homes apply_help.txt.
      if ( OPatchEnv.isStandAloneHome() ) {
         helpFile = "apply_sa_help.txt";
      } else {
         helpFile = "apply_help.txt";
      }
         try { 
            // The name is relative to this class's package; a missing resource gives null, which
            // makes the reader throw NullPointerException, caught below.
            InputStream is =  getClass().getResourceAsStream(helpFile);
            BufferedReader br = new BufferedReader( new InputStreamReader( is) ); 
            String thisLine;
    
            while ((thisLine = br.readLine()) != null) {   
               helpM.append(thisLine).append("\n");
            }
    
            // The text goes to the log, not the console, and each line keeps its line break.
            OLogger.log(OLogger.INFO,   helpM.toString() );  
          
            br.close();
            is.close();
         } catch (Exception e) {
            // Any failure prints OUI-67108 with the help file name.
            String msg = OLogger.getString("OUI-67108",
                                           new Object[]{helpFile});

            OLogger.println(msg);
         }
    }

}
