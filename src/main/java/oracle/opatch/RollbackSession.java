/*
 * Rolls an installed patch back out of a home directory: it restores the patched files and removes
 * the patch's entry from the inventory. process() resolves the patch and calls processLocal().
 * processLocal() loads the inventory and the patch object, prepares patch storage and runs the
 * init script. It then backs up for restore, writes the rac list files and calls autoRollback().
 * autoRollback() runs the pre actions, rollback() (modifySystem() plus the inventory removal), a
 * check of the reloaded inventory, the post actions and the delayed actions. process() then hands
 * the same patch object to processRemote() for the other nodes. The four-argument process() sets
 * NROLLBACK_PATCHOBJECT and the static calledFromUtil for one call, and several steps in
 * processLocal() and autoRollback() are skipped while they are set.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * RollbackSession - this class removes the patch from disk.
 */

public class RollbackSession extends OPatchSession implements Help 
{
    /**
     * Session label used as the first argument of several log messages, and also passed to
     * backupForRestore(), the shutdown logic and RacProcessor.patchRemoteNodes(). The
     * loadInventory() method uses getSessionName() instead.
     */
    protected static String sessionName = "RollbackSession";

    // Set while rolling back with a given PatchObject (n-rollback)
    private static boolean calledFromUtil = false;

    /**
     * A patch object supplied by the four-argument process(). While it is non-null, processLocal()
     * uses it as is: it does not load the patch from the home, does not check the minimum versions
     * and does not write the interim inventory files. The field is reset to null in that method's
     * finally block.
     */
    private PatchObject NROLLBACK_PATCHOBJECT = null;

    /**
     * Passes both arguments unchanged to the OPatchSession constructor.
     */
    protected RollbackSession(String name, boolean doValidationsOnly)
    {
        super(name, doValidationsOnly);
    }
    
    /**
     * Overload for a plain rollback. calledFromApply is false, so the cooked ID stays the patch's
     * own and the backup directory is rebuilt. The same patch object is passed as
     * applyPatchObject, so backupForRestore() always receives a non-null object.
     */
    private static void backupPatchActionsAndCreateRestoreFile(
                                           String oracleHome, 
                                           PatchObject patchObject
                                                              )
    {
        RollbackSession.backupPatchActionsAndCreateRestoreFile(oracleHome, patchObject, false, patchObject);
    }

    /**
     * Writes the rac list files for this patch in a fixed order: FP, RC, DP, FR, DR. It then
     * merges them with createFpDpFrDrRcFinal() and writes the mode file. If any step fails, the
     * later steps don't run. A failure in FP or RC is raised as a RuntimeException. DP, FR, DR and
     * the final merge raise IOException, which processLocal() wraps into a RuntimeException.
     */
    protected void generateRacFiles(String oracleHome, 
                               PatchObject patchObject,
                               String cookedPatchID,
                               String patchID)
      throws IOException
    {
        StringBuffer buff = new StringBuffer(
                    "RollbackSession::backupPatchActionsAndCreateRestoreFile() ");
        buff.append("generates rac-affected file list to be used during RAC process, if there is RAC.");
        OLogger.debug(buff);

        // When rac file generation is switched off, the method returns before anything is written.
        // processRemote() later looks for the final files in the rac directory, so no list files
        // exist on that path.
        boolean createRacFile = OPatchEnv.isCreateRacFile();

        if (!createRacFile)
        {
           buff = new StringBuffer("Users request no RAC file generation.  Do not create files.");
           OLogger.verbose(this, buff);
           return;
        }

        // The comps.xml path for createFP() is found through
        // StringResource.getLiteralOracleHome(), not through the oracleHome argument.
        String compsXML = GenericInventory.getCompsXMLLocation(StringResource.getLiteralOracleHome());
        // These three flags mark the mode file written at the end as a plain rollback: not an
        // apply and not an auto-rollback.
        boolean apply = false;
        boolean rollback = true;
        boolean auto_rb = false;

        // Create FP
        try
        {
           patchObject.createFP(this, oracleHome, cookedPatchID, patchID, compsXML);
        }
        catch (IOException e)
        {
            buff = new StringBuffer(" PatchObject::createRacCopyFile(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);

            // The message is replaced by the prefixed text, but the IOException's stack trace is
            // copied, so the log still points at the failing line inside PatchObject.
            RuntimeException re = new RuntimeException(buff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        // Create RC
        try
        {
           patchObject.createRC(this, oracleHome, cookedPatchID, patchID);
        }
        catch (IOException e)
        {
            buff = new StringBuffer(" PatchObject::createRCFile(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);

            RuntimeException re = new RuntimeException(buff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        // Create DP
        try
        {
            // DP gets the patch storage directory of the cooked ID, which is resolved against the
            // literal home string.
            String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(StringResource.getLiteralOracleHome(), cookedPatchID);
            buff = new StringBuffer("RollbackSession:: calling PatchObject to create the DP list: ");
            buff.append("patchStorage=\"");
            buff.append(patchStorage);
            buff.append("\"");
            OLogger.debug(buff);

            patchObject.createDP(this, oracleHome, cookedPatchID, patchID, patchStorage);
       } catch (IOException e) {
            buff = new StringBuffer("   PatchObject::createRacDP() throws IOException: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);

            throw new IOException(buff.toString());
       }

        // Create FR
        try
        {
           patchObject.createFR(this, oracleHome, cookedPatchID, patchID);
        }
        catch (IOException e)
        {
            buff = new StringBuffer(" PatchObject::createRacRemoveFile(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);

            IOException io = new IOException(buff.toString());
            io.setStackTrace(e.getStackTrace());
            throw io;
        }

        // Create DR
        try
        {
           // DR gets the filemap info location of the raw patch ID, not of the cooked ID.
           String oneOffs = OPatchEnv.getPatchFilemapInfoLoc(StringResource.getLiteralOracleHome(), patchID);
           String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHome, cookedPatchID);
           buff = new StringBuffer("RollbackSession:: calling PatchObject to list dirs. ");
           buff.append("into a file for later RAC removal: \"");
           buff.append(oneOffs);
           buff.append("\"");
           OLogger.debug(buff);

           patchObject.createDR(this, oracleHome, cookedPatchID, patchID, oneOffs);
        }
        catch (IOException e)
        {
            buff = new StringBuffer(" PatchObject::createRacRemoveDir(): ");
            buff.append(e.getMessage());
            OLogger.debug(buff);

            IOException io = new IOException(buff.toString());
            io.setStackTrace(e.getStackTrace());
            throw io;
        }

        try
        {
           buff = new StringBuffer("RollbackSession:: creating the FP and DP final");
           OLogger.debug(buff);
           // Merges the single lists into the final files. processRemote() later finds them with
           // RacFileCreator.get*FinalName() in the same rac directory.
           RacFileCreator.createFpDpFrDrRcFinal(oracleHome, cookedPatchID, patchID);
        }
        catch (IOException e)
        {
           throw e;
        }

        // Written last, after every list exists, with apply=false, rollback=true, auto_rb=false.
        RacFileCreator.createRacModeFile(oracleHome, cookedPatchID, apply, rollback, auto_rb);
    }

    /**
     * Prepares the restore data for one patch. If the patch object asks for no restore file, only
     * backupForRestore() runs, and only when system writes are allowed. Otherwise, for a plain
     * rollback, it rebuilds the backup directory and the restore file and copies the inventory
     * oneoffs and comps.xml into that backup. When called from apply, the backup folder and
     * restore file are kept, and the apply patch's cooked ID is used. The RuntimeExceptions it
     * raises are wrapped by processLocal() into a BackupFailureException that is marked as a
     * restore failure.
     */
    protected static void backupPatchActionsAndCreateRestoreFile(
                                           String oracleHome, 
                                           PatchObject patchObject,
                                           boolean calledFromApply,
                                           PatchObject applyPatchObject
                                                                ) throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("RollbackSession::backupPatchActionsAndCreateRestoreFile()");
        buff.append(" Oracle Home = ");
        buff.append(oracleHome);
        buff.append(" Patch Object =\n");
        buff.append(patchObject.toString());
        OLogger.debug(buff);

        // An early return on this branch skips the directory cleanup, the restore file and the
        // inventory copies.
        if (!(patchObject.shouldCreateRestoreFile()))
        {
            buff = new StringBuffer("RollbackSession skips creating the restore file ");
            buff.append("per PatchObject's request.");
            OLogger.debug(buff);

            // This is the only work done on this branch, and it is gated by the same system-write
            // rule as the final call below.
            if (Rules.SystemWrite_continue())
            {
                patchObject.backupForRestore(oracleHome, sessionName, applyPatchObject);
            }

            return;
        }

        String patchID = patchObject.getPatchID();
        String cookedPatchID = patchObject.getCookedPatchID();

        // When called from apply, use the cooked patch ID of the apply patch
        if (calledFromApply)
            cookedPatchID = applyPatchObject.getCookedPatchID();

        String patchLocation = patchObject.getPatchLocation();
        // Set only by the two prompts below. A true answer lets the method go on without that
        // copy.
        boolean ignoreBackupError = false;


        if (!calledFromApply) {

           // When rollback is called from apply, the backup folder and the
           // restore file are kept.

           String backupPath = OPatchEnv.getBackupDirectoryPath(oracleHome, cookedPatchID);
           // Passed to deleteRecurse() and backupRecurse() below.
           boolean debug = true;
           File dir = new File(backupPath);

           // Any backup left from earlier is deleted first, so the new backup holds only what this
           // run saves.
           if (dir.exists()) {
               SystemCall.deleteRecurse(oracleHome, cookedPatchID, dir, debug);
           }

           // The restore area is set up only after the old backup directory has been removed.
           OPatchEnv.setupPatchRestore(oracleHome, cookedPatchID);

           boolean createRacFile = OPatchEnv.isCreateRacFile();
           if (!createRacFile)
           {
               buff = new StringBuffer("Users request no RAC file generation.  Do not clean up sub-dir 'rac'.");
               OLogger.verbose(null, buff);
           }
           else
           {
               // The rac sub-directory is emptied here. processLocal() calls this method before
               // generateRacFiles(), so the list files are written into an empty directory.
               String racPath = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHome, cookedPatchID);
               dir = new File(racPath);

               if (dir.exists()) {
                   SystemCall.deleteRecurse(oracleHome, cookedPatchID, dir, debug);
               }
           }

           try
           {
               buff = new StringBuffer("RollbackSession creates the restore file.");
               OLogger.debug(buff);
               // If this fails, the warning is logged and the IOException becomes a
               // RuntimeException with the same message and stack trace. The inventory copies
               // below are then not made.
               OPatchEnv.createRestoreFile(oracleHome, cookedPatchID);
           }
           catch (IOException e)
           {
                   OLogger.warn("OUI-67066");
                   RuntimeException re = new RuntimeException(e.getMessage());
                   re.setStackTrace(e.getStackTrace());
                   throw re;
           }

           // The inventory is copied only when inventory writes are allowed. In a mode without
           // them, the backup directory holds no copy of oneoffs or comps.xml.
           if (Rules.OUIWrite_continue())
           {
               buff = new StringBuffer("RollbackSession: back up Oracle Home inventory");
               OLogger.log(OLogger.FINE, buff.toString());

               // Now back up the inventory oneoffs and comps.xml.
               String backupDir = OPatchEnv.getBackupDirectoryPath(oracleHome, cookedPatchID);
               // The same locator is applied to the home and to the backup directory, so the copy
               // keeps the inventory's relative layout under the backup root.
               String oneOffsSrc = GenericInventory.getOneoffsLocation(oracleHome);
               String oneOffsDst = GenericInventory.getOneoffsLocation(backupDir);
               String contentsXMLSrc = GenericInventory.getCompsXMLLocation(oracleHome);
               String contentsXMLDst = GenericInventory.getCompsXMLLocation(backupDir);
               File srcFile = null;
               File dstFile = null;

               buff = new StringBuffer("RollbackSession: back up Oracle Home Inventory oneoffs");
               OLogger.log(OLogger.FINE, buff.toString());
               srcFile = new File(oneOffsSrc);
               dstFile = new File(oneOffsDst);
               // If the oneoffs source is missing, nothing is copied and no warning is given.
               if (srcFile.exists())
               {
                   try
                   {
                      // Create the directory if needed.
                      if (!dstFile.exists())
                      {
                          buff = new StringBuffer("Creating directory \"");
                          buff.append(dstFile.toString());
                          buff.append("\"");
                          OLogger.log(OLogger.FINEST, buff.toString());
                          // The target is created first because backupRecurse() copies into an
                          // existing directory tree.
                          dstFile.mkdirs();
                      }

                      SystemCall.backupRecurse(srcFile, dstFile, debug);
                   }
                   catch (RuntimeException e)
                   {
                       OLogger.error("OUI-67083", new Object[]{sessionName, oneOffsSrc});
                       buff = new StringBuffer(OLogger.getString("OUI-67083", new Object[]{sessionName, oneOffsSrc}));
                       // The user is asked whether to go on. If the answer is not true, the
                       // original exception is rethrown and the rest of the backup is abandoned.
                       // If it is true, the comps.xml copy still runs.
                       ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo(buff);

                       if (!ignoreBackupError)
                          throw e;
                   }
               }

               buff = new StringBuffer("RollbackSession: back up Oracle Home Inventory comps.xml");
               OLogger.log(OLogger.FINE, buff.toString());
               srcFile = new File(contentsXMLSrc);
               dstFile = new File(contentsXMLDst);
               if (srcFile.exists())
               {
                   try
                   {
                       // comps.xml is one file, so a single-file copy is used, with the same
                       // prompt on failure as the oneoffs copy.
                       SystemCall.backupFile(srcFile, dstFile);
                   }
                   catch (RuntimeException e)
                   {
                       OLogger.error("OUI-67083", new Object[]{sessionName, contentsXMLSrc});
                       buff = new StringBuffer(OLogger.getString("OUI-67083", new Object[]{sessionName, contentsXMLSrc}));
                       ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo(buff);

                       if (!ignoreBackupError)
                           throw e;
                   }
               }
            } // if (Rules...)
        } // if (!calledFromApply)

        // Runs on both the plain path and the apply path, after the inventory copies.
        if (Rules.SystemWrite_continue())
        {
            patchObject.backupForRestore(oracleHome, sessionName, applyPatchObject);
        }
    }
    
    /** To roll back a patch from local system
     *
     */
    protected void autoRollback(String oracleHome,
                                GenericInventory genericInventory,
                                PatchObject patchObject, String localNode,
                                boolean calledFromApply,    // Auto-rollback or regular rollback
                                PatchObject applyPatchObject // regular apply session
                                ) throws RuntimeException, Error
    {
        // Removes one patch from the local home. The order is: the RUNSQL check, the inventory
        // presence check, the pre readme and pre script, rollback(), a reload of the inventory to
        // confirm the entry is gone, the post readme and post script, and for a plain rollback the
        // delayed actions. A non-zero pre or post script result stops the run unless the rules
        // allow it to continue. calledFromApply only changes the operation name and patch ID
        // passed to the scripts and whether the delayed actions run here.
        StringBuffer buff = new StringBuffer("RollbackSession::autoRollback()");
        OLogger.debug(buff);

        boolean invRead  = Rules.OUIRead_continue();
        boolean invWrite = Rules.OUIWrite_continue();
        boolean systemWrite = Rules.SystemWrite_continue();

        // A null patch object always fails. A null inventory fails only when inventory writes are
        // allowed, because only then is it reloaded and read below.
        if (patchObject == null)
        {
            throw new RuntimeException("PatchObject is NULL");
        }

        if (invWrite && (genericInventory == null))
        {
            throw new RuntimeException("GenericInventory is NULL");
        }

        String patchID = patchObject.getPatchID();

        // Skip pre/post scripts if disabled
        boolean noPrePost = patchObject.isAllPrePostDisabled();

        // This runs only for a plain rollback when run-sql is off. It reads the SQL properties
        // saved under the cooked ID. If RUNSQL there is true, the rules decide whether to throw or
        // only warn. For example, RUNSQL=true with shouldTryToErrorOutOnRunSql() true throws
        // before anything is changed. The message names the patch and "rollback", or
        // "auto-rollback" when called from apply.
        if (!calledFromUtil && !OPatchEnv.isRunSql()) {
          Properties p = OPatchSessionHelper.getSqlPropertyFromFile(oracleHome, patchObject.getCookedPatchID());
          boolean propSqlValue = false;
          if (p != null) {
             // Boolean.valueOf(String) is true only for "true" in any letter case. A missing key
             // gives null, which is read as false.
             propSqlValue = Boolean.valueOf(p.getProperty("RUNSQL"));
          }

          if (propSqlValue) {
              boolean shouldErrorOut = Rules.shouldTryToErrorOutOnRunSql();
              String sType = "";
              if (calledFromApply)
                  sType = "auto-rollback";
              else
                  sType = "rollback";

              if (shouldErrorOut) {
                 String runSqlValidation = OLogger.getString("OUI-67267", new Object[] { patchID, sType});
                 OLogger.println(runSqlValidation);
                 throw new RuntimeException(runSqlValidation);
              } else {
                 OLogger.warn("OUI-67268",  new Object[] { patchID, sType});
              }
          }
        }

        if (calledFromApply)
        {
           buff = new StringBuffer("AutoRollbackSession: Rolling back patch ID '");
           buff.append(patchID);
           buff.append("'");
           OLogger.log(OLogger.FINE, buff.toString());
        }

        buff = new StringBuffer("   rolling back patch ID ");
        buff.append(patchID);
        OLogger.debug(buff);

        //
        // Step 1: Check if the patch we want to rollback is present
        // in the loaded (and parsed) inventory
        //

        OneOffEntry oneOffs[] = new OneOffEntry[0];

        // When the rule is off, the list stays an empty array, and the presence check below is
        // skipped as well.
        if (Rules.shouldCheckIfInventoryHasPatches())
        {
            oneOffs = genericInventory.getInstalledPatches();
        }

        // If the patch we want to roll back isn't in the loaded inventory,
        // stop here before the Oracle Home is modified.
        if (Rules.shouldCheckIfInventoryHasPatches() && (applyPatchObject != null))
        {
            // This check runs only when an apply patch object is given. processLocal() passes null
            // here and has already checked presence in loadInventory(). The ID comparison here is
            // case-sensitive.
            boolean patchPresent = false;

            for (int i = 0; i<oneOffs.length; i++) {
                if (oneOffs[i].getID().equals(patchID)) {
                    patchPresent = true;
                    break;
                }
            }

            if (!patchPresent) {
               throw new RuntimeException(OLogger.getString("OUI-67005", new Object[]{patchID}));
            }
        }

        //
        // Step 2: roll the patch back from the system
        //
        try
        {
            if (systemWrite || invWrite)
            {
               // The home is marked as modified before any script runs. processLocal() reads this
               // flag on failure to choose between a RuntimeException, meaning the home is
               // untouched, and an Error, meaning the home was changed.
               OPatchSession.setOracleHomeHasBeenModified(this);
            }

            // Check if the pre/post actions are disabled.
            if (noPrePost)
            {
                buff = new StringBuffer("   Pre actions of this patch ");
                buff.append(patchObject.getPatchID());
                buff.append(" have been disabled. They will not be invoked.");
                OLogger.debug(buff);
            } else {
                // The readme actions here are the ones processLocal() pointed at the patch backup
                // directory.
                patchObject.getPreReadMeAction().process();

                String topLevelOperation;
                String topLevelPatchID;

                // When called from apply, the scripts are told the top-level operation is "apply"
                // and the apply patch's ID. Otherwise they get "rollback" and the ID of the patch
                // being removed.
                if (calledFromApply)
                {
                  topLevelOperation = "apply";
                  topLevelPatchID = !calledFromApply ? patchObject.getPatchID() : applyPatchObject.getPatchID();
                } else
                {
                  topLevelOperation = "rollback";
                  topLevelPatchID = !calledFromApply ? patchObject.getPatchID() : applyPatchObject.getPatchID();
                }
                // prescript
                buff = new StringBuffer("   Process PreScriptAction() ");
                OLogger.debug(buff);
                PreScriptAction preScript = patchObject.getPreScriptAction();
                // Builds the argument string from the patch ID alone. The operation and top-level
                // ID are passed to process() separately.
                String preArg = OPatchSessionHelper.getPreScriptActionArgumentForRollBack(patchObject.getPatchID());
                int preReturnVal = preScript.process(preArg, topLevelOperation, topLevelPatchID);

                StringBuffer ts = new StringBuffer("Finish the Rollback preScript at ");
                OLogger.logTime(ts);
        
                // A non-zero script result is always logged as a warning. The run stops only when
                // shouldContinueInCaseOfPrePostError("") returns false. It then throws the same
                // localized message.
                if (preReturnVal != 0)
                {
                    String preMsg = OLogger.getString("OUI-67133", new Object[] {"PRE", Integer.toString(preReturnVal)});
                    OLogger.warn("OUI-67133", new Object[] {"PRE", Integer.toString(preReturnVal)});

                    // pre/post failure return value check
                    if (!Rules.shouldContinueInCaseOfPrePostError(""))
                    {
                        throw new RuntimeException(preMsg);
                    }
                }
            }

            // Restores the files and removes the inventory entry. Any failure arrives here as a
            // RuntimeException and skips the post actions.
            rollback(oracleHome, patchObject, genericInventory, calledFromApply,
                     applyPatchObject);

            //
            // Verify that the patch has been removed from the inventory.
            //
            if (invWrite)
            {
                try
                {
                    // The check runs only when inventory writes are on, because only then did
                    // rollback() change the inventory.
                    buff = new StringBuffer("Verifying if inventory updation has gone fine....");
                    OLogger.log(OLogger.FINE, buff.toString());

                    buff = new StringBuffer("   reload() inventory ");
                    OLogger.debug(buff);

                    //
                    // verify that the rolled back patch
                    // doesn't exist in the reloaded inventory
                    //
                    genericInventory.reload();
                    // Reads the inventory again after reload(), so the check sees what rollback()
                    // saved to disk and not the list read in Step 1.
                    oneOffs = genericInventory.getInstalledPatches();

                    String rollbackedPatchID = patchObject.getPatchID();
                    boolean found = false;

                    for (int i = 0;i<oneOffs.length; i++)
                    {
                        OneOffEntry oneOff = oneOffs[i];
                        // The ID comparison here ignores case. A match counts only when system
                        // writes are allowed, so with system writes off, an entry that is still
                        // present does not fail the run.
                        if (rollbackedPatchID.equalsIgnoreCase(oneOff.getID()))
                        {
                            if (Rules.SystemWrite_continue())
                            {
                                found = true;
                                break;
                            }
                        }
                    }

                    // The entry is still present after a rollback that reported no error. The run
                    // logs an error naming the patch and throws, so the post actions and delayed
                    // actions never run.
                    if (found)
                    {
                        OLogger.debug(new StringBuffer("RollbackSession: rollback of the patch went w/o error."));
                        OLogger.debug(new StringBuffer("However, OPatch finds the just-rollbacked patch in the reloaded inventory."));
                        OLogger.error("OUI-67023", new Object[]{rollbackedPatchID});
                        throw new RuntimeException("RollbackSession::autoRollback() failed");
                    }
                    else
                    {
                        OLogger.log(OLogger.FINEST, "Rollback goes thru OK for sure.");
                    }

                    buff = new StringBuffer("Inventory is updated with the patch details.");
                    OLogger.log(OLogger.FINE, buff.toString());
                }
                catch (RuntimeException e)
                {
                    throw e;
                }
                finally
                {
                       // This finally block only logs. It runs on success and on failure, before
                       // the exception leaves the method.
                       buff = new StringBuffer("RollbackSession::autoRollback() done.");
                       buff.append("  Now executing post actions, ignore errors");
                       OLogger.debug(buff);
                }
            }

            // Check if the pre/post actions are disabled.
            // The post readme and post script come from the patch backup area.
            if (noPrePost)
            {
                buff = new StringBuffer("   Pre/Post actions of this patch ");
                buff.append(patchObject.getPatchID());
                buff.append(" have been disabled. They will not be invoked.");
                OLogger.debug(buff);
            } else {

                // Like the pre step, this uses the actions set up from the patch backup directory.
                patchObject.getPostReadMeAction().process();

                PostScriptAction postScript = patchObject.getPostScriptAction();
                // Built from the patch ID in the same way as the pre-script argument.
                String postArg = OPatchSessionHelper.getPostScriptActionArgumentForRollBack(patchObject.getPatchID());

                String topLevelOperation;
                String topLevelPatchID;

                // This uses the same operation and patch ID choice as the pre script, so the pre
                // and post scripts always see the same pair.
                if (calledFromApply)
                    topLevelOperation = "apply";
                else
                    topLevelOperation = "rollback";

                if (calledFromApply)
                    topLevelPatchID = !calledFromApply ? patchObject.getPatchID() : applyPatchObject.getPatchID();
                else
                    topLevelPatchID = !calledFromApply ? patchObject.getPatchID() : applyPatchObject.getPatchID();

                int postReturnVal = patchObject.getPostScriptAction().process(postArg, topLevelOperation, topLevelPatchID);

                // The post result is handled like the pre result: it is always warned about, and
                // it is fatal only when the rule says not to continue.
                if (postReturnVal != 0)
                {
                    String postMsg = OLogger.getString("OUI-67133", new Object[] {"POST", Integer.toString(postReturnVal)});
                    OLogger.warn("OUI-67133", new Object[] {"POST", Integer.toString(postReturnVal)});

                    // pre/post failure return value check
                    if (!Rules.shouldContinueInCaseOfPrePostError(""))
                    {
                       throw new RuntimeException(postMsg);
                    }
                }
            }


           // Delayed actions run here only for a plain rollback. Checked exceptions from
           // autoRollbackDelayedActions() are wrapped so the method still throws only
           // RuntimeException or Error.
           if (!calledFromApply)
           {
               PatchObject[] poArray = new PatchObject[1];
               poArray[0] = patchObject;
               try
               {
                   autoRollbackDelayedActions(calledFromApply, poArray, oracleHome);
               }
               catch (Exception e)
               {
                   throw new RuntimeException(e);
               }
           }
       }
       catch(RuntimeException e)
       {
           throw e;
       }
       catch(Error e)
       {
          throw e;
       }

       // Reached only when no step threw.
       buff = new StringBuffer("autoRollback() done ");
       OLogger.debug(buff);
    }

    /** Roll back a patch from the local system
     *
     */
    protected OPatchSessionHelper.LocalInfo processLocal(Rac rac,
                                                         String oracleHome,
                                                         String patchLocation,
                                                         String patchID,
                                                         boolean local,
                                                         boolean minDowntime,
                                                         boolean allNode,
                                                         boolean silent
                                                         ) throws RuntimeException, Error
    {
        // Prepares and performs the local rollback. The steps are: load the inventory and find the
        // node layout, then get the patch object (loaded, or the n-rollback one), then check
        // rollbackability. Next it sets up patch storage, points the script actions at the backup
        // directory, runs the init script and prereqs, and runs the shutdown logic. It then backs
        // up for restore, writes the rac files and interim inventory files, and calls
        // autoRollback(). Finally it runs the post-rollback SQL and custom steps and the startup
        // logic, and returns the state processRemote() needs.
        boolean createInterimInventoryFile = true;
        String msg = null;
        GenericInventory genericInventory = null;
        PatchObject patchObject = null;
        StringBuffer buff = new StringBuffer("RollbackSession::processLocal()");
        String localNode = "local system";
        OLogger.debug(buff);
        // Overwritten from the patch object before it is used by the shutdown and startup logic.
        boolean isShutdown = true;
        Rac.RacType racType = null;
        Rules.RacPatchOrder order = null;
        // Stays empty when the inventory is not read. On that path localNode also stays "local
        // system".
        String[] remoteNodes = new String[0];
        boolean rolling = false;
        boolean invRead = Rules.OUIRead_continue();
        boolean invWrite = Rules.OUIWrite_continue();
        boolean systemWrite = Rules.SystemWrite_continue();
        // Filled by the shutdown logic, or set to two empty arrays, and passed back in LocalInfo
        // for processRemote().
        RacProcessor.MinDowntimeNodeSelection selects = null;

        try
        {
            if (invRead)
            {
                OLogger.debug(new StringBuffer("RollbackSession::processLocal(): load the inventory"));
                try
                {
                    // Also checks that the patch is installed and writes the lock owner. The lock
                    // is released at the end of process().
                    genericInventory = loadInventory(oracleHome, patchID);
                    // A stand-alone home has no home info, so the node layout is built from null.
                    // Otherwise the inventory must be an OracleHomeInventory for the cast below to
                    // succeed.
                    if (OPatchEnv.isStandAloneHome())
                    {
                        racType = Rac.getInstance(null);
                    }
                    else
                    {
                        OracleHomeInventory oracleHomeInventory = (OracleHomeInventory)genericInventory;
                        OUIOracleHomeInfo homeInfo = oracleHomeInventory.getOUIOracleHomeInfo();
                        racType = Rac.getInstance(homeInfo);
                    }
                    // The patch order is worked out here from the command flags, before the patch
                    // object is loaded.
                    order = Rules.getRacPatchOrder(racType, local, rolling, minDowntime, allNode, silent);
                    localNode = racType.getLocalNode();
                    remoteNodes = racType.getRemoteNodes();
                    // Stored so that later steps, such as removeOnlineRollbackSids(), can read the
                    // local node from OPatchEnv.
                    OPatchEnv.setLocalNode(localNode);
                }
                catch (RuntimeException e)
                {
                    throw e;
                }
            }
            else
            {
                // When inventory reads are off, there is no home info, so the layout comes from
                // null.
                buff = new StringBuffer("RollBackSession::processLocal(): getting racType with null homeInfo...:\n");
                OLogger.debug(buff);
                racType = Rac.getInstance(null);
            }

            // Skipped for stand-alone homes and for n-rollback.
            if (!OPatchEnv.isStandAloneHome() && !calledFromUtil)
            {
                validateConnectStringNodes(localNode, remoteNodes);
            }

            StringBuffer ts;
            try
            {
                try
                {
                    if (NROLLBACK_PATCHOBJECT == null)
                    {
                        // A loaded patch is recorded in the interim inventory files later. An
                        // n-rollback patch object is not.
                        createInterimInventoryFile = true;
                        buff = new StringBuffer("RollbackSession::processLocal() : loading patch object from the home");
                        OLogger.debug(buff);
                        patchObject = PatchObjectUtil.loadPatch(oracleHome, patchID);
                        // Registers the loaded patch object as the session's patch object.
                        OPatchSession.setSessionPatchObject(patchObject);
                        PatchObject[] objArr = new PatchObject[1];
                        objArr[0] = patchObject;
                        try
                        {
                            // Checked only for a patch loaded here. The n-rollback object skips
                            // this check.
                            OPatchSessionHelper.checkMinOPatchVersions(objArr);
                        }
                        catch (RuntimeException e)
                        {
                            throw e;
                        }
                    }
                    else
                    {
                        createInterimInventoryFile = false;
                        buff = new StringBuffer("RollbackSession::processLocal() : using PatchObject from N-Rollback");
                        OLogger.debug(buff);
                        patchObject = NROLLBACK_PATCHOBJECT;
                    }

                    StringBuffer tBuf = new StringBuffer();
                    // Builds one line per bug for the message below. For example, bugs 111 "a" and
                    // 222 "b" give "   111: a\n   222: b\n". With no bugs the text is empty.
                    Bug[] bugsToFix = patchObject.getBugsToFix();
                    for (int nBugs = 0; nBugs < bugsToFix.length; nBugs++)
                    {
                        Bug b = bugsToFix[nBugs];
                        tBuf.append("   ");
                        tBuf.append(b.getBugID());
                        tBuf.append(": ");
                        tBuf.append(b.getDesc());
                        tBuf.append("\n");
                    }

                    // If the patch demands all-node mode, the user did not ask for it, and the
                    // patch is rolling or min-downtime was requested, all-node mode is switched
                    // on. OPatchEnv.setAllNode() is what processRemote() later reads when it
                    // recomputes the order.
                    if (patchObject.forceAllNodeMode() && !allNode && (patchObject.isRolling() || minDowntime))
                    {
                        allNode = true;
                        OPatchEnv.setAllNode(true);
                        OLogger.info("OUI-67250");
                    }

                    msg = OLogger.getString("OUI-67216", new Object[]{patchObject.getPatchID(), tBuf.toString()});
                    OLogger.verbose(this, new StringBuffer(msg));
                }
                catch (RuntimeException e)
                {
                    throw e;
                }
                catch (Throwable t)
                {
                    // Any non-runtime failure while getting the patch object is logged against
                    // patchLocation. It gets an extra warning when inventory reads are off, and is
                    // rethrown as a RuntimeException with the same stack trace.
                    OLogger.error("OUI-67100", new Object[]{sessionName, patchLocation});
                    if (!invRead)
                    {
                        OLogger.warn("OUI-67101");
                    }
                    RuntimeException re = new RuntimeException(t.getMessage());
                    re.setStackTrace(t.getStackTrace());
                    throw re;
                }

                try
                {
                    rolling = patchObject.isRolling();
                    // A patch marked as not rollbackable stops the run here unless force is set.
                    // Nothing in the home has been changed yet.
                    if (!patchObject.isRollBackable() && !OPatchEnv.isForce())
                    {
                        OLogger.error("OUI-67018", new Object[]{patchObject.getPatchID()});
                        throw new RuntimeException(OLogger.getString("OUI-67018", new Object[]{patchObject.getPatchID()}));
                    }
                }
                catch (RuntimeException e)
                {
                    throw e;
                }

                // From here on the patch object's own ID is used, which replaces the ID the caller
                // passed in.
                patchID = patchObject.getPatchID();
                isShutdown = patchObject.isShutdown();
                String cookedPatchID = patchObject.getCookedPatchID();
                // The cooked ID is registered in OPatchEnv before the storage path and the later
                // path helpers use it.
                OPatchEnv.initCookedPatchID(cookedPatchID);

                // If the storage area cannot be created, the run fails with the storage path in
                // the message before any script runs.
                boolean patchStorageCreated = OPatchEnv.setupPatchStorage(oracleHome, cookedPatchID);
                if (!patchStorageCreated)
                {
                    msg = OPatchEnv.getPatchStorageDirectoryPath(oracleHome, cookedPatchID);
                    buff = new StringBuffer("RollbackSession was not able to create the patch_storage area: ");
                    buff.append(msg);
                    OLogger.debug(buff);
                    OLogger.error("OUI-67082", new Object[]{"RollbackSession::processLocal(): RollbackSession", msg});
                    throw new RuntimeException(OLogger.getString("OUI-67082",
                                  new Object[]{"RollbackSession::processLocal(): RollbackSession", msg}));
                }

                // The readme and script actions are read from the patch backup area.
                String prevAppliedPatchLocation = OPatchEnv.getPatchBackupDirectoryPath(oracleHome, cookedPatchID);
                // All six script and readme paths are resolved under the patch backup directory of
                // the cooked ID.
                String preReadMeLoc = PatchObject.getPreReadMeFilePath(prevAppliedPatchLocation);
                String postReadMeLoc = PatchObject.getPostReadMeFilePath(prevAppliedPatchLocation);
                String initReadMeLoc = PatchObject.getInitReadMeFilePath(prevAppliedPatchLocation);
                String initScriptLoc = PatchObject.getInitScriptFilePath(prevAppliedPatchLocation);
                String preScriptLoc = PatchObject.getPreScriptFilePath(prevAppliedPatchLocation);
                String postScriptLoc = PatchObject.getPostScriptFilePath(prevAppliedPatchLocation);
                // Replacing the actions here means the pre and post steps in autoRollback() use
                // these backup-directory copies.
                patchObject.setPreReadMeAction(new PreReadMeAction(preReadMeLoc));
                patchObject.setPostReadMeAction(new PostReadMeAction(postReadMeLoc));
                patchObject.setInitReadMeAction(new InitReadMeAction(initReadMeLoc));
                patchObject.setInitScriptAction(new InitScriptAction(initScriptLoc));
                patchObject.setPreScriptAction(new PreScriptAction(preScriptLoc));
                patchObject.setPostScriptAction(new PostScriptAction(postScriptLoc));

                buff = new StringBuffer("   Process InitReadMeAction() ");
                OLogger.debug(buff);
                patchObject.getInitReadMeAction().process();

                InitScriptAction initScript = patchObject.getInitScriptAction();
                // Builds the init script argument as "-rollback <patchID> <initopt>". For example,
                // patch 12345 with empty init options gives "-rollback 12345 ".
                StringBuffer tmpSb = new StringBuffer("-rollback");
                tmpSb.append(" ");
                tmpSb.append(patchObject.getPatchID());
                tmpSb.append(" ");
                tmpSb.append(OPatchEnv.getInitopt());

                ts = new StringBuffer("Start the Rollback initScript at ");
                OLogger.logTime(ts);
                int initReturnVal = initScript.process(tmpSb.toString(), "rollback", patchObject.getPatchID());
                ts = new StringBuffer("Finish the Rollback initScript at ");
                OLogger.logTime(ts);

                // Any non-zero init result is fatal. There is no rule to continue here, unlike the
                // pre and post scripts.
                if (initReturnVal != 0)
                {
                    OLogger.error("OUI-67133", new Object[]{"INIT", Integer.toString(initReturnVal)});
                    throw new RuntimeException("Init Script failed.");
                }

                // Prereqs are not run for n-rollback.
                if (!calledFromUtil)
                {
                    PatchObject[] rbPatchObject = new PatchObject[1];
                    rbPatchObject[0] = patchObject;
                    OPatchSessionHelper.runRollbackPrereqs(oracleHome, rbPatchObject);
                }

                // Runs before modifySystem(). The jar branch there checks isAlreadyPatched() and
                // isRollbackOK() on the actions this may have grouped.
                OPatchSessionHelper.clubAllOneLevelJarActions(patchObject, oracleHome);
                OPatchSessionHelper.clubArchiveActions(patchObject);
            }
            catch (PrereqFailedException e)
            {
                throw e;
            }
            catch (ExitOPatchException e)
            {
                throw e;
            }
            catch (Throwable t)
            {
                buff = new StringBuffer("RollbackSession failed to prepare the system. ");
                buff.append(t.getMessage());
                OLogger.debug(buff);
                RuntimeException re = new RuntimeException(buff.toString());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }

            // Checked after preparation and before anything is shut down or written.
            if (Rules.shouldNotSupportAutoRollback(rac, racType, patchObject))
            {
                msg = "Rules.shouldNotSupportAutoRollback() says we should not support auto-rb";
                OLogger.debug(new StringBuffer(msg));
                msg = OLogger.getString("OUI-67148");
                throw new RuntimeException(msg);
            }

            try
            {
                // The patch object decides whether nodes are shut down. If not, empty node
                // selections stand in for the result of the shutdown logic.
                boolean shouldPromptForShutdown = patchObject.shouldPromptForShutdown();
                if (shouldPromptForShutdown)
                {
                    buff = new StringBuffer("RollbackSession: processes shutdown logics.");
                    OLogger.debug(buff);
                    selects = RacProcessor.shutDownLogicsForProcessLocal(sessionName, oracleHome, rac, racType,
                                  order, localNode, remoteNodes, isShutdown, patchObject.getShutdownMsg());
                }
                else
                {
                    buff = new StringBuffer("RollbackSession: skips shutdown logics ");
                    buff.append("per PatchObject's request or Oracle Home is a Stand Alone Home");
                    OLogger.debug(buff);
                    String[] firstSet = new String[0];
                    String[] leftNodes = new String[0];
                    selects = new RacProcessor.MinDowntimeNodeSelection(firstSet, leftNodes);
                }

                // Session properties are written only when something will be written to the system
                // or the inventory.
                if (systemWrite || invWrite)
                {
                    String[] patchIDs = new String[1];
                    patchIDs[0] = patchObject.getPatchID();
                    String[] triggeredPatchIDs = null;
                    OPatchSessionHelper.createSessionProperties(oracleHome, getSessionName(),
                                  patchObject.getCookedPatchID(), patchIDs, triggeredPatchIDs);
                }

                ts = new StringBuffer("Start backing up system for restore at ");
                OLogger.logTime(ts);

                // The backup is made for a plain rollback, or for n-rollback when the patch has
                // SQL-related actions.
                if (!calledFromUtil || patchObject.isSqlRelatedActions())
                {
                    try
                    {
                        backupPatchActionsAndCreateRestoreFile(oracleHome, patchObject);
                    }
                    catch (Throwable t)
                    {
                        // Marked as a restore failure, so the BackupFailureException catch below
                        // rethrows it as a RuntimeException rather than an Error. The cause passed
                        // on is the cause of the caught throwable, not the throwable itself.
                        BackupFailureException backupFailure = new BackupFailureException("Backup for restore failed. No Actions",
                                                        t.getCause());
                        backupFailure.setStackTrace(t.getStackTrace());
                        backupFailure.setRestoreFailure();
                        throw backupFailure;
                    }
                }

                ts = new StringBuffer("Finish backing up system for restore at ");
                OLogger.logTime(ts);

                // With run-sql on, the databases are shut down after the backup and before any
                // file changes.
                if (OPatchEnv.isRunSql())
                {
                    OLogger.debug(new StringBuffer("Rollback Session::Shutting down database after backup up for restore"));
                    SQLUtilities.shutdownAllDB(oracleHome);
                }

                try
                {
                    String cookedPatchID = patchObject.getCookedPatchID();
                    buff = new StringBuffer("RollbackSession generates Fp, Dp, Fr and Dr files.");
                    OLogger.debug(buff);
                    // Runs after the backup, which has just emptied the rac directory. MPfinal is
                    // then written for this one patch.
                    generateRacFiles(oracleHome, patchObject, cookedPatchID, patchID);

                    buff = new StringBuffer("RollbackSession generates MPfinal.");
                    OLogger.debug(buff);
                    PatchObject[] allPatches = new PatchObject[1];
                    allPatches[0] = patchObject;
                    OPatchSessionHelper.createMPFinal(oracleHome, cookedPatchID, allPatches);
                }
                catch (IOException e)
                {
                    buff = new StringBuffer("RollbackSession failed to generate RAC-related listed files : ");
                    buff.append(e.getMessage());
                    OLogger.debug(buff);
                    RuntimeException re = new RuntimeException(buff.toString());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }

                // Record the patch to be rolled back in the interim inventory files.
                if (createInterimInventoryFile)
                {
                    // Both interim files are deleted and rebuilt from the recorded entries. The
                    // interim file then gets a comment line and one line for this patch.
                    String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHome);
                    String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHome);

                    File fInterim = new File(sInterim);
                    if (fInterim.exists())
                    {
                        fInterim.delete();
                    }

                    File frInterim = new File(rInterim);
                    if (frInterim.exists())
                    {
                        frInterim.delete();
                    }

                    FileWriter fw = null;
                    BufferedWriter interimWrite = null;
                    try
                    {
                        OPatchSessionHelper.writeRecordedEntries(fInterim, "rollback", genericInventory);
                        OPatchSessionHelper.writeRecordedEntries(frInterim, "rollback", genericInventory);
                        // Opened in append mode so the new lines follow the entries written just
                        // before.
                        fw = new FileWriter(fInterim, true);
                        interimWrite = new BufferedWriter(fw);
                        String comment = "# rollback: list of patches to be rolled back.\n";
                        interimWrite.write(comment);

                        StringBuffer line = new StringBuffer();
                        // Builds a line such as "123:rollback:1,2\n" for patch 123 with bugs 1 and
                        // 2. A patch with no bugs gives "123:rollback:\n".
                        line.append(patchID).append(":rollback:");
                        Bug[] bugs = patchObject.getBugsToFix();
                        for (int j = 0; j < bugs.length; j++)
                        {
                            String bID = bugs[j].getBugID();
                            line.append(bID);
                            if (j < bugs.length - 1)
                            {
                                line.append(",");
                            }
                        }
                        line.append("\n");
                        interimWrite.write(line.toString());
                        interimWrite.flush();
                    }
                    catch (Exception e)
                    {
                        OLogger.printStackTrace(e);
                        OLogger.warn("OUI-67124", new Object[]{"RollbackSession cannot write the interim inventory file " + sInterim + "."});
                    }
                    finally
                    {
                        try
                        {
                            if (interimWrite != null)
                            {
                                interimWrite.close();
                            }
                            if (fw != null)
                            {
                                fw.close();
                            }
                        }
                        catch (IOException e)
                        {
                            OLogger.printStackTrace(e);
                        }
                    }
                }

                boolean calledFromApply = false;
                // calledFromApply is false and the apply patch object is null here, so
                // autoRollback() skips its inventory presence check and runs the delayed actions
                // itself.
                autoRollback(oracleHome, genericInventory, patchObject, localNode, calledFromApply, null);
            }
            catch (ExitOPatchException e)
            {
                // A failed system change is rethrown as an ExitOPatchException if the home was not
                // modified. If the home was modified, an Error is thrown instead, built from the
                // same localized message. Other exit exceptions pass through unchanged.
                if (e.isSysmodFailed())
                {
                    if (!OPatchSession.isOracleHomeHasBeenModified())
                    {
                        buff = new StringBuffer("Oracle Home is not modified. ");
                        buff.append(e.getMessage());
                        OLogger.debug(buff);
                        ExitOPatchException re1 = new ExitOPatchException(buff.toString());
                        re1.setStackTrace(e.getStackTrace());
                        throw re1;
                    }
                    String tmpS = OLogger.getString("OUI-67218", new Object[]{"RollbackSession", e.getMessage()});
                    throw new Error(tmpS);
                }
                throw e;
            }
            catch (BackupFailureException e)
            {
                // A restore-failure backup error means nothing was changed, so it becomes a
                // RuntimeException. Any other backup failure becomes an Error.
                if (e.isRestoreFailure())
                {
                    buff = new StringBuffer("RollbackSession failed to prepare the system. ");
                    buff.append(e.getMessage());
                    OLogger.debug(buff);
                    RuntimeException re2 = new RuntimeException(buff.toString());
                    re2.setStackTrace(e.getStackTrace());
                    throw re2;
                }
                String tmpS = OLogger.getString("OUI-67218", new Object[]{"RollbackSession", e.getMessage()});
                throw new Error(tmpS);
            }
            catch (Throwable t)
            {
                // This uses the same rule as above: a RuntimeException while the home is
                // untouched, and an Error once it has been marked as modified. The caller can tell
                // the two cases apart by the type.
                if (!OPatchSession.isOracleHomeHasBeenModified())
                {
                    buff = new StringBuffer("RollbackSession failed but Oracle Home has not been modified.");
                    OLogger.debug(buff);
                    RuntimeException re2 = new RuntimeException(buff.toString());
                    re2.setStackTrace(t.getStackTrace());
                    throw re2;
                }
                String tmpS = OLogger.getString("OUI-67218", new Object[]{"RollbackSession", t.getMessage()});
                throw new Error(tmpS);
            }
        }
        catch (RuntimeException t)
        {
            throw t;
        }
        catch (Error e)
        {
            throw e;
        }

        // These steps run only for a plain rollback: removing the online SIDs and the SQL SID
        // entry, running the rollback SQL listed for the patch, and running the custom script. A
        // failure in the SQL script or the custom script is logged and warned about, and the run
        // goes on.
        if (!calledFromUtil)
        {
            PatchObject[] pArray = new PatchObject[1];
            pArray[0] = patchObject;
            Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHome);
            OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, pArray, OPatchEnv.getLocalNode(), oracleHome);

            if (OPatchEnv.isRunSql() && patchObject.isSqlRelatedActions())
            {
                OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHome, patchObject.getCookedPatchID());
            }

            String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(oracleHome, patchObject.getCookedPatchID());
            // The rollback SQL path is read from the patch metadata in the backup directory. It
            // runs only when the path is non-null and non-empty and run-sql is on.
            PatchmdXml rollbackSql = new PatchmdXml(oracleHome, originalPatchLoc, false,
                                         patchObject.getAllIncludedCopyActions(), patchObject.getPatchID());
            String rollbackSqlPath = rollbackSql.getSqlPath();
            if (rollbackSqlPath != null && !rollbackSqlPath.equals("") && OPatchEnv.isRunSql())
            {
                try
                {
                    OLogger.println(OLogger.getString("OUI-67272",
                                        new Object[]{"rollback", rollbackSqlPath, patchObject.getPatchID()}));
                    OPatchSessionHelper.runSqlScript(rollbackSqlPath);
                }
                catch (RuntimeException e)
                {
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                    OLogger.warn(OLogger.getString("OUI-67273",
                                     new Object[]{"rollback", rollbackSqlPath, patchObject.getPatchID()}));
                }
            }

            try
            {
                OPatchSession.runCustomScript();
            }
            catch (RuntimeException e)
            {
                OLogger.printStackTrace(e);
                OLogger.printlnOnLog(OLogger.INFO, e.getMessage());
                OLogger.warn("OUI-67266", new Object[]{OPatchEnv.getSqlScriptFilePath()});
            }
        }

        // Startup runs after everything else, with the same order, nodes and shutdown flag as the
        // shutdown logic.
        boolean shouldPromptForStartup = patchObject.shouldPromptForStartup();
        if (shouldPromptForStartup)
        {
            buff = new StringBuffer("RollbackSession: processes startup logics.");
            OLogger.debug(buff);
            RacProcessor.startupLogicsForProcessLocal(rac, racType, order, localNode, remoteNodes, isShutdown);
        }
        else
        {
            buff = new StringBuffer("RollbackSession: skips startup logics ");
            buff.append("per PatchObject's request.");
            OLogger.debug(buff);
        }

        // needRollback is always false in the returned value.
        boolean needRollback = false;
        return new OPatchSessionHelper.LocalInfo(genericInventory, patchObject,
                                                 needRollback, racType, selects);
    }

    /** Load the inventory of the Oracle Home and make sure the patch is installed.
     *
     */
    private GenericInventory loadInventory(String oracleHome, String patchID)
      throws RuntimeException
    {
        // Loads the inventory and confirms the patch is installed, then writes the lock owner. Any
        // failure while loading is turned into the same localized message naming the home. A
        // missing patch and a failure to write the owner file each give their own message.
        RuntimeException re = null;
        GenericInventory genericInventory = null;
        // Cleared only after load() returns. Every exception path throws before the check below.
        boolean ohError = true;

        try
        {
            genericInventory = GenericInventory.createInstance(oracleHome, patchID, this);
            genericInventory.load();
            ohError = false;
        }
        catch (NullPointerException e)
        {
            String msg = OLogger.getString("OUI-67064", new Object[]{oracleHome});
            re = new RuntimeException(msg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        catch (IllegalArgumentException e)
        {
            String msg = OLogger.getString("OUI-67064", new Object[]{oracleHome});
            re = new RuntimeException(msg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        catch (SecurityException e)
        {
            String msg = OLogger.getString("OUI-67064", new Object[]{oracleHome});
            re = new RuntimeException(msg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        catch (Throwable t)
        {
            String msg = OLogger.getString("OUI-67064", new Object[]{oracleHome});
            re = new RuntimeException(msg);
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        if (ohError)
        {
            throw new RuntimeException("RollbackSession::loadInventory() fails to load inventory object");
        }

        // The ID comparison ignores case. The loop does not stop at the first match, but the
        // result is the same.
        if (Rules.shouldCheckIfInventoryHasPatches())
        {
            OneOffEntry[] oneOffs = genericInventory.getInstalledPatches();
            boolean patchInstalled = false;
            for (int i = 0; i < oneOffs.length; i++)
            {
                OneOffEntry oneOff = oneOffs[i];
                String ID = oneOff.getID();
                if (ID.equalsIgnoreCase(patchID))
                {
                    patchInstalled = true;
                }
            }

            if (!patchInstalled)
            {
                String msg = OLogger.getString("OUI-67109", new Object[]{patchID});
                re = new RuntimeException(msg);
                throw re;
            }
        }

        // The lock owner name comes from getSessionName(); this local variable hides the static
        // sessionName field.
        String sessionName = getSessionName();
        try
        {
            // The lock taken here is released by Locker.release() at the end of the three-argument
            // process().
            Locker.writeOwnerInfo(oracleHome, patchID, sessionName);
            return genericInventory;
        }
        catch (IOException e)
        {
            OLogger.error("OUI-67065", new Object[]{oracleHome});
            re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /** Rolls back the patch from the system and removes it from the inventory.
     *
     */
    private void rollback(String oracleHome,
                          PatchObject patchObject,
                          GenericInventory genericInventory,
                          boolean calledFromApply,
                          PatchObject applyPatchObject
                          )
      throws RuntimeException
    {
       // The file changes come first, then the inventory entry is removed in memory, then the
       // inventory is saved to disk. Each inventory step checks OUIWrite_continue() again. Any
       // throwable, including an Error, is rethrown as a RuntimeException with the same message
       // and stack trace.
       StringBuffer buff = new StringBuffer("RollbackSession::rollback()");
       OLogger.debug(buff);

       try
       {
           boolean cont = Rules.SystemWrite_continue();
           // The patch ID is set in OPatchEnv with setPortalPatchID() before the system is
           // modified.
           OPatchEnv.setPortalPatchID(patchObject.getPatchID());

           OLogger.debug(new StringBuffer("RollbackSession::rollback(): starting system modification"));
           StringBuffer ts;
           try
           {
               ts = new StringBuffer("Start modifying the system at ");
               OLogger.logTime(ts);
               modifySystem(oracleHome, patchObject, calledFromApply, applyPatchObject);
               ts = new StringBuffer("Finish modifying the system at ");
               OLogger.logTime(ts);
           }
           catch (RuntimeException e)
           {
               OLogger.debug(new StringBuffer("RollbackSession::rollback() gets error from modifySystem()"));
               throw e;
           }

           cont = Rules.OUIWrite_continue();
           if (cont)
           {
              OLogger.debug(new StringBuffer("RollbackSession::rollback(): remove one-off entry from inventory."));

              // The info message differs for a mini patch set.
              if (patchObject.getPatchInventory().isMiniPatchSet())
              {
                  OLogger.info("OUI-67616", new Object[]{sessionName, patchObject.getPatchID()});
              }
              else
              {
                  OLogger.info("OUI-67120", new Object[]{sessionName, patchObject.getPatchID()});
              }

              // The in-memory removal must happen before the save below, because the save writes
              // the inventory as it is held in memory.
              genericInventory.removePatchFromInventoryInMemory(patchObject);
           }
           else
           {
               OLogger.debug(new StringBuffer("REPORT: skip one-off entry creation"));
               OLogger.info("OUI-67165", new Object[]{sessionName});
           }

           cont = Rules.OUIWrite_continue();
           if (cont)
           {
              OLogger.debug(new StringBuffer("RollbackSession::rollback(): save one-off entry to inventory"));

              String node = null;
              ts = new StringBuffer("Start removing patch from inventory at ");
              OLogger.logTime(ts);
              // The node argument is null.
              genericInventory.removePatchFromDiskAndSaveInventoryToDisk(
                                     node, patchObject);
              ts = new StringBuffer("Finish removing patch from inventory at ");
              OLogger.logTime(ts);
           }
           else
           {
               OLogger.debug(new StringBuffer("REPORT: skip saving one-off to inventory"));
           }
            
        }
        catch (Throwable t)
        {
           RuntimeException re = new RuntimeException(t.getMessage());
           re.setStackTrace(t.getStackTrace());
           throw re;
        }
    }


    /** To roll back Copy, Archive, Jar and plugin actions local to the patch,
     *  then run the make actions.
     *
     *  Failed actions are collected and reported; unless the user chooses
     *  to continue, a RuntimeException is thrown.
     */
    private void modifySystem(String oracleHome,
                          PatchObject patchObject,
                          boolean calledFromApply,
                          PatchObject applyPatchObject
                          )
      throws RuntimeException
    {
       // Rolls back each included component's immediate actions. Copy, archive, jar and plugin
       // failures are collected instead of stopping the loop. Make actions are gathered and run or
       // written to a make file only after every other action. If any action failed, the user is
       // asked whether to continue, and a negative answer throws with all the error messages
       // joined.
       String cookedPatchID = patchObject.getCookedPatchID();
       StringBuffer buff = new StringBuffer("RollbackSession::modifySystem(): ");
       OLogger.debug(buff);
       PatchComponent includedComponents[] = patchObject.getIncludedPatchComponents();
       PatchAction applicablePatchActions[] = new PatchAction[0];
       StringBuffer tmpB = null;
       // A TreeSet with no comparator, so MakeAction elements are kept in their natural order. Two
       // targets that compare equal are kept once and run once.
       TreeSet makeActions = new TreeSet();
       StringBuffer msg = new StringBuffer();
       boolean systemWrite = Rules.SystemWrite_continue();

       StringBuffer errorBuff = new StringBuffer();
       boolean errorFlag = false;

       //
       // For each component, roll back the actions to be executed.
       // Make actions are collected and run afterwards.
       //

       for (int i = 0;i<includedComponents.length; i++)
       {
           PatchComponent pc = includedComponents[i];
           applicablePatchActions = patchObject.getImmediatePatchActionsToExecuteForComponent(pc);
           msg = new StringBuffer();
           msg.append(pc.getName());
           msg.append(", ");
           msg.append(pc.getVersion());

           // The info message shows whether the component's files will really be changed or only
           // reported.
           if (systemWrite)
               OLogger.info("OUI-67044", new Object[]{msg.toString()});
           else
               OLogger.info("OUI-67119", new Object[]{msg.toString()});

           for (int j = 0; j<applicablePatchActions.length; j++)
           {
               PatchAction p = applicablePatchActions[j];
               // Copy, archive and jar actions are tested before the generic Rollbackable branch,
               // so an action that also implements Rollbackable is handled by its specific branch.
               if (p instanceof CopyAction)
               {
                   CopyAction c = (CopyAction)p;
                   tmpB = new StringBuffer(buff.toString());
                   tmpB.append(" rollbacks Copy line ");
                   tmpB.append(p.getLineNumber());
                   OLogger.debug(tmpB);

                   try {
                     c.rollback(oracleHome, cookedPatchID);
                   } catch (RuntimeException e) {
                     // The failed action is marked and its message is collected, and the loop goes
                     // on with the next action.
                     c.setRollbackFailed();
                     errorBuff.append(e.getMessage());
                     errorBuff.append("\n");
                     errorFlag = true;
                   }
               }
               else if (p instanceof ArchiveAction)
               {
                   ArchiveAction a = (ArchiveAction)p;
                   tmpB = new StringBuffer(buff.toString());
                   tmpB.append(" rollbacks Archive line ");
                   tmpB.append(p.getLineNumber());
                   OLogger.debug(tmpB);
                   try {
                     a.rollback(oracleHome, cookedPatchID);
                   } catch (RuntimeException e) {
                     a.setRollbackFailed();
                     errorBuff.append(e.getMessage());
                     errorBuff.append("\n");
                     errorFlag = true;
                   }
               }
               else if (p instanceof JarAction)
               {
                 JarAction ja = (JarAction)p;
                 tmpB = new StringBuffer(buff.toString());
                 tmpB.append(" executes Jar line ");
                 tmpB.append(p.getLineNumber());
                 OLogger.debug(tmpB);

                 try {
                   // Duplicate jar actions are skipped without a message. An action that is
                   // already patched, or whose rollback is not OK, is not rolled back. Instead it
                   // is reported together with the file in the rollback directory named after its
                   // class.
                   if (!(ja.isDuplicate()))
                   {
                       if (!(ja.isAlreadyPatched()) && ja.isRollbackOK()) {
                           ja.rollback(oracleHome, cookedPatchID, patchObject);
                       } else {
                           // This action is already part of clubbed actions;
                           // report the rollback file instead.
                           StringBuffer fileToRollbackFrom = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHome, cookedPatchID));
                           fileToRollbackFrom.append(File.separator);
                           fileToRollbackFrom.append(ja.getClassName());

                           OLogger.info("OUI-67048", new Object[]{ja.getParentFilePath(oracleHome), fileToRollbackFrom.toString()});
                           OLogger.printlnOnLogAndVerbose("This jar action is already considered as part of clubbed actions.");
                       }
                   }
               } catch (RuntimeException e) {
                 ja.setRollbackFailed();

                 errorBuff.append(e.getMessage());
                 errorBuff.append("\n");
                 errorFlag = true;
               }
              }
              else if ((p instanceof PatchAction) && (p instanceof Rollbackable))
              {
                  Rollbackable ra = (Rollbackable)p;
                  tmpB = new StringBuffer(buff.toString());
                  tmpB.append(" executes plugin action at line ");
                  tmpB.append(p.getLineNumber());
                 OLogger.debug(tmpB);

                  //
                  // Display to user what rollback actions are being performed
                  //
                 tmpB = new StringBuffer();
                 // The action's own description is shown before its rollback runs, so a failure
                 // can be matched to the description.
                 tmpB.append(ra.getRollbackDescription(oracleHome));
                 OLogger.info("OUI-67124", new Object[]{tmpB.toString()});

                 try {
                   ra.rollback(oracleHome, cookedPatchID);
                 } catch (RuntimeException e) {
                   p.setRollbackFailed();
                   errorBuff.append(e.getMessage());
                   errorBuff.append("\n");
                   errorFlag = true;
                 }
              }
              else if (p instanceof MakeAction)
              {
                  MakeAction m = (MakeAction)p;
                  makeActions.add(m);
              }
           }
       }
      
       // All failures are listed together. Declining the prompt throws with every collected
       // message, and no make action runs.
       if(errorFlag) {
         OLogger.println("\nThe following actions have failed:");
         OLogger.warn("OUI-67124", new Object[] {errorBuff.toString()});
         StringBuffer emptyBuff = new StringBuffer("");
         if (OPatchEnv.proceedWithOperationDefaultNo(emptyBuff)) {
              // continue
         } else {
              throw new RuntimeException(errorBuff.toString());
         }
       }

       //
       // now execute all the make actions
       //
       if (!patchObject.shouldInvokeMakeAction())
       {
             buff = new StringBuffer("RollbackSession::modifySystem(): nApply/nRollback, skip running make");
             OLogger.debug(buff);

             buff = new StringBuffer("Re-link for the target ");
             buff.append(msg.toString());
             buff.append(" is delayed. It will be done in the end.");
             OLogger.log(OLogger.FINE, buff.toString());
       }
       else
       {
             int makeLen = makeActions.size();
             String makeFile = null;
             String makeFileApply = null;

             File fMake = null;
             FileWriter fMakeWriter = null;
             FileWriter fMakeWriterApply = null;
 
             // A make file is prepared only when there is at least one make action. An apply call
             // uses the auto-rollback make file keyed by both cooked IDs. A plain rollback uses
             // the patch's own manual make file.
             if (makeLen > 0)
             {
                try {
                    buff = new StringBuffer("   creating manual make file ");

                    if (calledFromApply)
                       makeFile = OPatchEnv.getManualAutoRollbackMakeFile(oracleHome, cookedPatchID, applyPatchObject.getCookedPatchID());
                    else
                       makeFile = OPatchEnv.getManualMakeFile(oracleHome, cookedPatchID);

                    buff.append(makeFile);
                    OLogger.debug(buff);

                    if (makeFile != null) {
                       fMake = new File(makeFile);
                       boolean ok = false;
                       // An existing file is deleted and created again. If either step fails, no
                       // writer is opened, and the entries below are built but not written.
                       if (!(fMake.exists())) {
                           ok = fMake.createNewFile();
                       } else {
                           ok = fMake.delete();
                           if (ok)
                               ok = fMake.createNewFile();
                       }

                       if (ok) {
                          fMakeWriter = new FileWriter(fMake);
                       }
                    }
                } catch (IOException e) {

                   //
                   // Cannot create make.txt.  Print to user.
                   //
                   buff = new StringBuffer("RollbackSession cannot create make.txt.  ");
                   buff.append("The list of make actions for manual step cannot be created.");
                   OLogger.warn("OUI-67124", new Object[]{buff.toString()});
                }
             }

             Iterator mkIter = makeActions.iterator();
             while (mkIter.hasNext()) {

                 MakeAction ma = (MakeAction)mkIter.next();
                 msg = new StringBuffer();
                 msg.append(ma.getMakeTarget());

                 buff = new StringBuffer("RollbackSession::modifySystem(): not -norelink, not nApply/nRollback, about to run make");
                 OLogger.debug(buff);

                 // Element 0 is the make command and element 1 is its directory. They are joined
                 // as "cd <dir>;<cmd>\n". For example, dir /h/lib and cmd "make x" give "cd
                 // /h/lib;make x\n".
                 String makeCmdAndDir[] = ma.getLocalMakeCommandEntryForMakeTxt(oracleHome);

                 String makeCmd = makeCmdAndDir[0];
                 String chDir = makeCmdAndDir[1];
                 
                 StringBuffer makeEntry = new StringBuffer("cd");
                 makeEntry.append(" ");
                 makeEntry.append(chDir);
                 makeEntry.append(";");
                 makeEntry.append(makeCmd);
                 makeEntry.append("\n");

                 if (fMakeWriter != null) {

                    try {
                      buff = new StringBuffer("   writing the following entry to make.txt: \"");
                      buff.append(makeEntry.toString());
                      buff.append("\"");
                      OLogger.debug(buff);
                      fMakeWriter.write(makeEntry.toString());
                      fMakeWriter.flush();
                    } catch (IOException e) {

                      //
                      // Cannot update make.txt.  Print to user.
                      //
                      buff = new StringBuffer("RollbackSession cannot update make.txt.  ");
                      buff.append("The list of make actions for manual step cannot be created.");
                      OLogger.warn("OUI-67124", new Object[]{buff.toString()});
                    }
                 }
             }

             // After the file is closed, an apply call copies it character by character onto the
             // end of the apply patch's manual make file. That file is created if missing and
             // appended to if present. The method does not run make itself in this case.
             if (fMakeWriter != null) {
                 try {
                    fMakeWriter.close();

                    if (calledFromApply) {
            
                        buff = new StringBuffer("   appending to manual make file ");
                        makeFileApply = OPatchEnv.getManualMakeFile(oracleHome, applyPatchObject.getCookedPatchID());
                        buff.append(makeFileApply);
                        OLogger.debug(buff);

                        if (makeFileApply != null) {
                           fMake = new File(makeFileApply);
                           boolean ok = false;
                           if (!(fMake.exists())) {
                               ok = fMake.createNewFile();
                           } else {
                               ok = true; // append to it
                           }

                           if (ok) {
                              boolean append = true;
                              fMakeWriterApply = new FileWriter(fMake, append);
                           }

                           if (fMakeWriterApply != null)
                           {
                               // open the recently written make.txt in read-mode
                               FileReader fMakeRead = null;
                               try {
                                  fMakeRead = new FileReader(makeFile);
                                  int c = -1;

                                  while ( (c = fMakeRead.read()) != -1) {
                                     fMakeWriterApply.write(c);
                                  }
                               } finally {
                                  if (fMakeRead != null) {
                                     fMakeRead.close();
                                  }
                                  fMakeWriterApply.flush();
                                  fMakeWriterApply.close();
                               }
                           }
                        }

                    } // is called from applySession
                 } catch (IOException e) {

                    //
                    // Cannot close make.txt.  Print to user.
                    //
                    buff = new StringBuffer("RollbackSession cannot close the file make.txt.  ");
                    OLogger.warn("OUI-67124", new Object[]{buff.toString()});
                }
             }

             // make runs only for a plain rollback, and only on the branch where make is to be
             // invoked.
             if (!calledFromApply)
             {
                 PatchObject[] patchObjectsTouched = new PatchObject[1]; 
                 patchObjectsTouched[0] = patchObject;
                 runMake("RollbackSession", oracleHome, patchObjectsTouched);
             }
       }
       return;
    }

    protected static void autoRollbackDelayedActions(boolean calledFromApply,
                             PatchObject[] r_patchObjectList, String oracleHome)
      throws RuntimeException, Exception
    { 
        // Print error messages
        StringBuffer errorBuff = new StringBuffer();
        // Works on a list of patches in two passes. With run-sql on, the first pass warns once
        // about every SQL-related patch whose saved RUNSQL is false. The second pass rolls back
        // each patch's delayed Rollbackable actions, collecting failures and then prompting as
        // modifySystem() does. The finally block shuts down the databases whether the passes
        // succeed or throw.
        StringBuffer buff = new StringBuffer("RollbackSession::autoRollbackDelayedActions()");
        OLogger.debug(buff);
        boolean errorFlag = false;
        boolean oneTimePrint = false;
        String mode = "";

        try {
            // This only warns. It lists the SQL-related patches whose saved RUNSQL value is false.
            // A missing property file or RUNSQL key adds nothing to the list.
            if (OPatchEnv.isRunSql()) {
                // Starts with a space, and each ID adds itself and a space. For example, patches 7
                // and 9 give " 7 9 ".
                StringBuffer patchIDs = new StringBuffer(" ");
                boolean isWarnForRunSql = false;
                for (int i=0; i<r_patchObjectList.length; i++)
                {
                   PatchObject rbPo = r_patchObjectList[i];
                   // A null element fails the whole call, and the finally block still shuts the
                   // databases down.
                   if (rbPo == null) {
                       throw new RuntimeException("Rollback PatchObject is null");
                   }
                   if (rbPo.isSqlRelatedActions()) {
                       Properties sqlProp = OPatchSessionHelper.getSqlPropertyFromFile(oracleHome,  rbPo.getCookedPatchID());
                       String sqlResult = sqlProp == null ? null : sqlProp.getProperty("RUNSQL");
        
                       if (sqlResult != null) {
                          // A RUNSQL value other than "true", in any letter case, counts as not
                          // applied and puts the patch in the warning list.
                          boolean isApplied = Boolean.valueOf(sqlResult).booleanValue();
                   
                          if (!isApplied) {
                             patchIDs.append(rbPo.getPatchID());
                             patchIDs.append(" ");
                             isWarnForRunSql = true;
                          }
                       }
                   }
                } // Done checking for sql patches
                if (isWarnForRunSql) { 
                   OLogger.warn("OUI-67285", new Object[] {patchIDs.toString()});
                }
             }

             for (int i=0; i<r_patchObjectList.length; i++)
               {
                   PatchObject rbPo = r_patchObjectList[i];
                   if (rbPo == null) {
                       throw new RuntimeException("Rollback PatchObject is null");
                   }

                   // CookedID for delayed actions is for the same PatchObject
                   String delayedCookedID = rbPo.getCookedPatchID();

                   // The delayed actions of this patch are rolled back with this patch's own
                   // cooked ID.
                   ArrayList pActions = rbPo.getDelayedExecutionActions();

                   // The header prints once, before the first patch that has any delayed actions.
                   // For example, if the first patch has none and the second has three, it prints
                   // before the second. mode is set on each pass until then.
                   if (!oneTimePrint) {
                       if (calledFromApply)
                           mode = "auto-rollback";
                       else
                           mode = "rollback";

                       if (pActions.size() != 0) {
                           String msg = OLogger.getString("OUI-67269", new Object[]{mode});
                           OLogger.println(msg);
                           oneTimePrint=true;
                       }
                   }

                   for (int j=0; j<pActions.size(); j++)
                   {
                       PatchAction pa = (PatchAction)pActions.get(j);
       
                       // Delayed actions that are not Rollbackable are skipped.
                       if ( (pa instanceof PatchAction) && (pa instanceof Rollbackable))
                       {
                           Rollbackable ra = (Rollbackable)pa;
       
                           //
                           // Display to user what rollback actions are being performed
                           //
                           buff = new StringBuffer();
                           buff.append(ra.getRollbackDescription(oracleHome));
                           OLogger.info("OUI-67124", new Object[]{buff.toString()});
       
                           try {
                             ra.rollback(oracleHome, delayedCookedID);
                           } catch (RuntimeException e) {
                             pa.setRollbackFailed();
                             errorBuff.append(e.getMessage());
                             errorBuff.append("\n");
                             errorFlag = true;
                           }
                       }
                   } // inner for loop
               } // outer for loop

             // Failures from every patch are reported together, after all delayed actions have
             // been tried.
             if(errorFlag) {
                    OLogger.println("\nThe following actions have failed:");
                    OLogger.warn("OUI-67124", new Object[] {errorBuff.toString()});
                    StringBuffer emptyBuff = new StringBuffer("");
                    if (OPatchEnv.proceedWithOperationDefaultNo(emptyBuff)) {
                         // continue
                    } else {
                         throw new RuntimeException(errorBuff.toString());
                    }
             }
        }  // try
        catch (Exception e)
        {
               throw e;
        }
        finally
        {
               // If the list is empty, mode is still "" when this line is logged.
               OLogger.debug(
                 new StringBuffer().append("Shutting down database after ").append(mode). append(" of delayed actions"));
               SQLUtilities.shutdownAllDB(oracleHome);
        }
    }



    /** Roll back the patch on the remote RAC nodes.
     *
     *  The FP, DP, FR, DR, MP and RC files from the 'rac' directory of the
     *  patch storage area are passed to the remote node processing.
     */
    protected void processRemote(String oracleHome,
                                 Rac rac,
                                 Rac.RacType racType,
                                 GenericInventory genericInventory,
                                 PatchObject patchObject,
                                 RacProcessor.MinDowntimeNodeSelection selects
                                 )
       throws RuntimeException, Error
    {
        // Rolls the patch back on the other nodes using the final list files in the rac directory.
        // It does nothing unless the node layout calls for propagation or for a remote run. The
        // patch order is recomputed from the OPatchEnv flags and the patch object, then everything
        // is passed to RacProcessor.patchRemoteNodes() as a rollback.
        StringBuffer buff = new StringBuffer("RollbackSession::processRemote()");
        OLogger.debug(buff);

        String cookedPatchID = patchObject.getCookedPatchID();
        // A null inventory is rejected only when inventory reads are allowed and isInvmod()
        // returns true.
        if (Rules.OUIRead_continue() && (genericInventory == null))
        {
            boolean no_inventory = !(OPatchEnv.isInvmod());

            if ((genericInventory == null) && !no_inventory) 
            {
               buff.append(" needs a non-null genericInventory and patchObject");
               OLogger.debug(buff);

               throw new RuntimeException(buff.toString());
            }
        }

        if ( !Rac.shouldPropagate(racType) && !Rac.shouldRemoteRun(racType) )
        {
               buff = new StringBuffer(" not a RAC system, no-op for RollbackSession::processRemote()");
               OLogger.debug(buff);
        }
        else
        {
               buff = new StringBuffer("RollbackSession::processRemote() will roll back the patch on the following nodes: ");
               String localNode = racType.getLocalNode();
               String[] remoteNodes = racType.getRemoteNodes();
               // The null check guards only the log text. remoteNodes is passed unchanged to
               // patchRemoteNodes().
               if (remoteNodes != null)
               {
                   for (int i = 0;i<remoteNodes.length; i++)
                   {
                       String node = remoteNodes[i];
                       buff.append(" (node ");
                       buff.append(node);
                       buff.append(")");
                   }
               }

               buff.append(".  RAC mode is: ");
               buff.append(racType.getDetail());

               boolean local = OPatchEnv.isLocal();
               boolean minDT = OPatchEnv.isMinDowntime();
               boolean rolling = patchObject.isRolling();
               boolean shutdown = patchObject.isShutdown();
               boolean allNode = OPatchEnv.isAllNode();
               boolean silent = OPatchEnv.isSilent();
               // The order is computed again rather than taken from processLocal(), so an all-node
               // switch made there through OPatchEnv.setAllNode() is seen here.
               Rules.RacPatchOrder order = Rules.getRacPatchOrder(racType, local, rolling, minDT, allNode, silent);
               buff.append(".  Applying order is: ");
               buff.append(order.toString());

               OLogger.debug(buff);

               try
               {
                   //
                   // get the patch storage rac directory
                   // and the final names of the listed files.
                   //
                   String FP = null;
                   String DP = null;
                   String FR = null;
                   String DR = null;
                   String MP = null;
                   String RC = null;
                   String patchStorageRac = "";

                   try
                   {
                        patchStorageRac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHome, cookedPatchID);
                        // checkPsRac() is called before the final names are resolved. If it or any
                        // name lookup throws an IOException, it becomes a RuntimeException and no
                        // node is touched.
                        RacFileCreator.checkPsRac(patchStorageRac);

                        FP = RacFileCreator.getFPFinalName(patchStorageRac);
                        DP = RacFileCreator.getDPFinalName(patchStorageRac);
                        FR = RacFileCreator.getFRFinalName(patchStorageRac);
                        DR = RacFileCreator.getDRFinalName(patchStorageRac);
                        MP  = RacFileCreator.getMPFinalName(patchStorageRac);
                        RC  = RacFileCreator.getRCFinalName(patchStorageRac);
                   }
                   catch (IOException e)
                   {
                        RuntimeException re = new RuntimeException(e.getMessage());
                        re.setStackTrace(e.getStackTrace());
                        throw re;
                   }

                   StringBuffer report = new StringBuffer("OPatch will use the following files to patch remote nodes:\n");

                   // Only the non-null names are listed, in the order FP, RC, DP, FR, DR, MP.
                   if (FP != null)
                   {
                       report.append("   \"");
                       report.append(FP);
                       report.append("\"\n");
                   }
                   if (RC != null)
                   {
                       report.append("   \"");
                       report.append(RC);
                       report.append("\"\n");
                   }
                   if (DP != null)
                   {
                       report.append("   \"");
                       report.append(DP);
                       report.append("\"\n");
                   }
                   if (FR != null)
                   {
                       report.append("   \"");
                       report.append(FR);
                       report.append("\"\n");
                   }
                   if (DR != null)
                   {
                       report.append("   \"");
                       report.append(DR);
                       report.append("\"\n");
                   }
                   if (MP != null)
                   {
                       report.append("   \"");
                       report.append(MP);
                       report.append("\"\n");
                   }

                   OLogger.verbose(this, report);

                   //
                   // Rollback: don't pass in applypatchObject
                   //
                   boolean apply = false;
                   boolean rollback = true;
                   boolean autoRollBack = false;

                   PatchObject[] patchObjects = new PatchObject[1];
                   patchObjects[0] = patchObject;

                   // The flags mark this as a rollback, and the argument after patchObjects is
                   // null.
                   RacProcessor.patchRemoteNodes(oracleHome, remoteNodes, order, FP, DP, FR, DR, MP, RC, shutdown, sessionName, selects, apply, rollback, autoRollBack, patchStorageRac, patchObject.getShutdownMsg(), patchObjects, null, localNode, Rac.shouldPropagate(racType), Rac.shouldRemoteRun(racType));
               }
               catch(RuntimeException e)
               {
                   throw e;
               }
               catch(Error e)
               {
                   throw e;
               }
       }
    }

   /** Roll back a patch
    *
    */
   protected void process(String patchLocation,
                       String patchID,
                       String oracleHome
                       ) throws RuntimeException, Error
   {
       // Entry point of a rollback. It finds the one-off entry and the cooked ID (with or without
       // loading the inventory), runs processLocal(), and then runs processRemote() when the node
       // layout calls for propagation. A remote failure is reported with its own error message.
       // The local rollback is not undone. The inventory lock is released only when every step
       // returns normally.
       StringBuffer buff = new StringBuffer("RollbackSession::process(): PatchLocation = ");
       buff.append(patchLocation);
       buff.append(", patch ID = ");
       buff.append(patchID);
       buff.append(", Oracle Home = ");
       buff.append(oracleHome);
       OLogger.debug(buff);

       buff = new StringBuffer("Patch Location in Inventory    : ");
       buff.append(patchLocation);
       OLogger.verbose(this, buff);

       //
       // Get the one-off entry and the patch storage location
       //
       OneOffEntry oneoff = null;
       PatchObject initialPo = null;

       try {
         String cookedPatchID = "";
         // With isInvmod() true, the one-off entry is read without loading the inventory, and the
         // patch object is built from the home and the ID. Otherwise both come from patchLocation.
         if (OPatchEnv.isInvmod()) {
          oneoff = OPatchSDK.getOneOffEntryWithoutInventoryLoad(oracleHome, patchID);
          initialPo = new PatchObject(oracleHome, patchID);
          cookedPatchID = oneoff.getCookedPatchID();
         } else {
          oneoff = OPatchSDK.getOneOffEntry(patchLocation);
          initialPo = new PatchObject(patchLocation);
          cookedPatchID = oneoff.getCookedPatchID();
         }

         buff = new StringBuffer("Patch Location in Storage area : ");
         buff.append(OPatchEnv.getPatchStorageDirectoryPath(oracleHome, cookedPatchID));
         buff.append("\n");
         OLogger.verbose(this, buff);
       } catch (Exception e) {
         OLogger.debug(new StringBuffer("Could not get the patch rollback area"));
         RuntimeException re = new RuntimeException(e.getMessage());
         re.setStackTrace(e.getStackTrace());
         throw re;
      }

       StringBuffer ts = new StringBuffer("Starting Rollback Session at ");
       OLogger.logTime(ts);

        GenericInventory genericInventory = null;
        PatchObject patchObject = null;

       try
       {
            Rac rac = new Rac();
            boolean local = OPatchEnv.isLocal();
            boolean allNode = OPatchEnv.isAllNode();
            boolean minDowntime = OPatchEnv.isMinDowntime();
            boolean silent = OPatchEnv.isSilent();

            // The start message differs for a mini patch set.
            if (oneoff.isMiniPatchSet())
            {
                OLogger.info("OUI-67615", new Object[] {sessionName, patchID, oracleHome});
            }
            else
            {
                OLogger.info("OUI-67087", new Object[] {sessionName, patchID, oracleHome});
            }
    
            //
            // State: begin to roll back from local system
            //
            ts = new StringBuffer("Starting to roll back patch from local system at ");
            OLogger.logTime(ts);
    
            // Returns the inventory, patch object, node layout and node selections that the remote
            // step uses.
            OPatchSessionHelper.LocalInfo localInfo = processLocal(rac, oracleHome, patchLocation, patchID, local, minDowntime, allNode, silent);
    
            ts = new StringBuffer("Finish rolling back patch from local system at ");
            OLogger.logTime(ts);
    
            genericInventory = localInfo.getGenericInventory();
            patchObject = localInfo.getPatchObject();
            Rac.RacType racType = localInfo.getRacType();
            RacProcessor.MinDowntimeNodeSelection selects = localInfo.getSelection();
    
            //
            // State: roll back from remote nodes
            //
            try {
                 // processRemote() is called only when propagation is on.
                 if (Rac.shouldPropagate(racType))
                 {
                    ts = new StringBuffer("Starting to remove patch from ");
                    ts.append("remote nodes at ");
                    OLogger.logTime(ts);
    
                    processRemote(oracleHome, rac, racType, genericInventory, patchObject, selects);
    
                    ts = new StringBuffer("Finish removing patch from remote nodes at ");
                    OLogger.logTime(ts);

                    //
                    // Print a message that the user should relink remote nodes.
                    //
                    if (Rules.shouldWarnAboutRemoteRelink(oracleHome, patchObject))
                    {
                        String remoteMakeCommands = patchObject.getListOfMakeCmdsOnRemoteNodes(oracleHome);
                        String nodes[] = racType.getRemoteNodes();
                        String nodesString = RacProcessor.getNodesString(nodes);
                        OLogger.info("OUI-67151", new Object[]{nodesString, remoteMakeCommands});
                    }
                }
              } catch (Throwable t) {
                 String msg = t.getMessage();
                 buff = new StringBuffer("RollbackSession::process(): processRemote() failed.");
                 buff.append("  Do not restore local system.  Ask users to roll back patch ");
                 buff.append("on remote node(s) using -local.  Error is: \"");
                 buff.append(msg);
                 buff.append("\"");
                 OLogger.debug(buff);
    
                 // The localized error text returned by OLogger.error() becomes the message of the
                 // exception thrown.
                 msg = OLogger.error("OUI-67081", new Object[]{msg});
    
                 RuntimeException e = new RuntimeException(msg);
                 e.setStackTrace(t.getStackTrace());
                 throw e;
            }
       }
       catch(RuntimeException e)
       {
           throw e;
       }
       catch(Error e)
       {
           throw e;
      }

      // Releases the lock written by loadInventory().
      Locker.release(oracleHome);

      buff = new StringBuffer("RollbackSession::process() done");
      OLogger.debug(buff);
    }

   protected void process(String patchLocation,
                          String patchID,
                          String oracleHome,
                          PatchObject patchObject
                          ) throws RuntimeException, Error
   {
       StringBuffer buff = new StringBuffer("RollbackSession::process() ");
       buff.append("with a given PatchObject");
       OLogger.debug(buff);
       try
       {
           // Both fields are set before delegating, so that the shared three-argument process()
           // and processLocal() can tell an n-rollback call from a plain rollback. They are
           // cleared again when process() returns or throws.
           NROLLBACK_PATCHOBJECT = patchObject;
           calledFromUtil = true;

           // The three-argument process() runs with both values set, so processLocal() takes the
           // n-rollback branches.
           this.process(patchLocation, patchID, oracleHome);
       }
       catch (RuntimeException e)
       {
           throw e;
       }
       catch (Error e)
       {
           throw e;
       }
       finally
       {
           NROLLBACK_PATCHOBJECT = null;
           calledFromUtil = false;
       }
    }

    /**
     * Always reports that help text is available.
     */
    public boolean helpPresent() {
        return true;
    }

    /**
     * Reads the help text from a class-path resource next to this class and prints it in one
     * block. Stand-alone homes get their own file. If the resource is missing,
     * getResourceAsStream() returns null and the reader constructor throws. This catch then prints
     * a localized message naming the file.
     */
    public void displayHelp() {
        StringBuffer helpM = new StringBuffer("\n");

        // Display only the stand-alone help when OPatch is in stand-alone mode.
        String helpFile = "";
        if (OPatchEnv.isStandAloneHome())
            helpFile = "rollback_sa_help.txt";
        else
            helpFile = "rollback_help.txt";

        try {
          // The resource name has no leading slash, so it is resolved relative to this class's
          // package.
          InputStream is = getClass().getResourceAsStream(helpFile);
          BufferedReader br = new BufferedReader(new InputStreamReader(is));

          String thisLine;
          while ((thisLine = br.readLine()) != null) {
             helpM.append(thisLine);
             helpM.append("\n");
          }

           OLogger.println(helpM.toString());
           br.close();
           is.close();
        } catch (Exception e) {
           String msg = OLogger.getString("OUI-67108", new Object[]{helpFile});
           OLogger.println(msg);
        }

       return;
    }

    /**
     * Runs one rollback with fixed values and ignores args. Debug logging and report mode are
     * switched on, and the installer location properties are set to the home's oui directory. The
     * home and patch location change on non-Windows platforms, and the call goes through the
     * shared OPatchSession.ROLLBACK instance.
     */
    public static void main(String[] args)
    {
        String oracleHome = "C:\\oracle\\product\\10.1.0\\Db_1";
        String patch = "0118482";
        StringBuffer buff = new StringBuffer(oracleHome);
        buff.append(File.separator);
        buff.append("inventory");
        buff.append(File.separator);
        buff.append("oneoffs");
        buff.append(File.separator);
        buff.append(patch);
        String patchLocation = buff.toString();
        String patchID = "0118483";
        oracleHome = "C:\\oracle\\10g";

        OLogger.setDebug(true);
        OPatchEnv.setReport(true);

        if (!(OPatchEnv.isWindows()))
        {
             oracleHome = "/home/opuser/db_home1";
             patchLocation = "/net/host1.example/private/opuser/OPatch/Code/OPatch/0118483"; // what is already in the oracle home inventory is important here.
        }

        String ouiLocation = new StringBuffer().append(oracleHome).append(File.separator).append("oui").toString();
        System.setProperty("oracle.installer.startup_location", ouiLocation);
        System.setProperty("oracle.installer.oui_loc", ouiLocation);

        RollbackSession rbs = OPatchSession.ROLLBACK;
        rbs.process(patchLocation, patchID, oracleHome);
    }
}
