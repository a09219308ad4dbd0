/*
 * Reads a patch's metadata from a patch location and prints a report to the console. process
 * checks the location with PrereqAPI.checkPatchShipHome, loads the OneOffEntry through OPatchSDK,
 * then calls static print helpers, each gated by its own OPatchEnv flag or by the query-all flag.
 * Each helper builds a StringBuffer and emits it with one OLogger.printlnOnConsole call, and
 * several print nothing for null or empty input. Boolean fields are printed in two stages:
 * printBooleanFields fills a buffer from the OneOffEntry and hands it to
 * printPatchObjDepBooleanFields, which adds PatchObject-based fields and prints both together.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;

/**
 * Session for the query command: helpPresent and displayHelp supply the help text, and process
 * produces the report for one patch location.
 */
public class QuerySession extends OPatchSession
                          implements Help {

    /**
     * Both arguments go unchanged to the OPatchSession constructor.
     */
    protected QuerySession(String inPatchNumber, boolean min) {
        super(inPatchNumber, min);

    }

    /**
     * Function to print name-version pair.
     * @param in NameVersionPair element, to be printed
     * @param inMessage Meant for printing customized message before this
     *                  is called
     */
    private static void printNameVersionPairList(
            OneOffEntry.NameVersionPair[] in,
            String inMessage) {

        // Output has one line per version, not per name; a name "db" with versions ["11.2","12.1"]
        // gives "   db:  11.2" and "   db:  12.1". There is no null or empty check on in, so
        // callers in process test both before calling, and each versions element must be a String
        // or the cast throws ClassCastException.
        StringBuffer buff = new StringBuffer("");

        // The message goes out as its own console call, ahead of the buffered pairs.
        OLogger.printlnOnConsole(inMessage);

        for (int i = 0; i < in.length; i++) {

            String name = in[i].getName();

            ArrayList versions = in[i].getVersions();

            for (int j = 0; j < versions.size(); j++) {
                buff.append("   ");
                buff.append(name);
                buff.append(":  ");
                buff.append((String) versions.get(j));
                buff.append("\n");
            }
        }

        OLogger.printlnOnConsole(buff.toString());

    } // printNameVersionPairList

    /**
     * Null and "" both take the "does not have a patch type" branch, so this always prints exactly
     * one line.
     */
    private static void printPatchType(String patchType) {

        StringBuffer buff = new StringBuffer("");

        if ((patchType != null) && (!patchType.equals(""))) {
            buff.append(" This patch is a \"" + patchType + "\" patch." + "\n");
        } else {
           buff.append(" This patch does not have a patch type." + "\n");
        }

        OLogger.printlnOnConsole(buff.toString());

    } // printPatchType

    /**
     * As with patch type, null and "" both print the "does not belong" line, so some line is
     * always printed.
     */
    private static void printProductFamily(String productFamily) {

        StringBuffer buff = new StringBuffer("");

        if ((productFamily != null) && (!productFamily.equals(""))) {
            buff.append(" This patch belongs to the \"" + 
                        productFamily + "\" product family " + "\n");
        } else {
            buff.append(
                " This patch does not belong to any product family." + "\n");
        }

        OLogger.printlnOnConsole(buff.toString());

    } // printProductFamily


    /**
     * Function to print prereq/coreq/overlay patch ids of the OneOffEntry.
     * The message is printed first, followed by a line in the format:
     *      id1 id2 ...
     * @param patchInput array of patch ids
     * @param inMessage customized message, meant for printing before the ids
     */
    private static void printPatchIds(String[] patchInput,
                                      String inMessage) {

        // All ids go on one line, indented three spaces, each followed by a space; {"123","456"}
        // gives "   123 456 ". patchInput is not checked for null, so process guards null and
        // empty arrays before calling.
        StringBuffer buff = new StringBuffer("");

        OLogger.printlnOnConsole(inMessage);

        buff.append("   ");
        for (int i = 0; i < patchInput.length; i++) {
            buff.append(patchInput[i]);
            buff.append(" ");
        }
        buff.append("\n");

        OLogger.printlnOnConsole(buff.toString());
    }

    /**
     * Unlike patch type, a null or empty value prints nothing at all. The buffer starts with a
     * newline, so a blank line precedes the output.
     */
    private static void printApplicableProduct (String applicableProduct) {

        StringBuffer buff;
        
        buff = new StringBuffer("\n");
        buff.append(" Applicable Product Type is : ");

        if ((applicableProduct != null) && (!applicableProduct.equals(""))) {

            buff.append(applicableProduct);
            
            // Matching is case-sensitive through equals: only "sa", "oui" and "saoui" get a
            // description, and any other non-empty value, "SA" included, gets the invalid-type
            // line.
            if (applicableProduct.equals("sa")) {

               buff.append("\n    This patch is a Stand Alone based patch");
          
            } else if (applicableProduct.equals("oui")) {

                buff.append("\n    This patch is a OUI based patch");

            } else if (applicableProduct.equals("saoui")) {

                buff.append("\n    This patch is a hybrid patch");

            } else {

                buff.append("\n    This patch has an invalid applicable product type");
            }

            buff.append("\n");

            OLogger.printlnOnConsole(buff.toString());
        }
    }
 
    
    /**
     * A null or empty array prints nothing, so the heading appears only when at least one bug
     * exists; each bug becomes "   ID: desc".
     */
    private static void printBugs(Bug[] bugs) {

        if (bugs == null) {
            return;
        }

        if (bugs.length <= 0) {
            return;
        }

        StringBuffer buff = new StringBuffer(" List of bugs to be fixed:\n");

        for (int i = 0; i < bugs.length; i++) {
            Bug bug = bugs[i];
            String ID = bug.getBugID();
            String desc = bug.getDesc();

            buff.append("   ");
            buff.append(ID);
            buff.append(": ");
            buff.append(desc);
            buff.append("\n");
        }

        OLogger.printlnOnConsole(buff.toString());
    }

    /**
     * Null or empty input prints nothing; otherwise one indented executable per line under the
     * heading.
     */
    private static void printExes(String[] exes) {

        if (exes == null) {
            return;
        }

        if (exes.length <= 0) {
            return;
        }

        StringBuffer buff = new StringBuffer(" List of executables affected:\n");

        for (int i = 0; i < exes.length; i++) {
            String exe = exes[i];

            buff.append("   ");
            buff.append(exe);
            buff.append("\n");
        }

        OLogger.printlnOnConsole(buff.toString());

    } // printExes

    /**
     * The caller supplies the heading. Each component becomes four fields joined by ":  ", with
     * the boolean appended as true or false, e.g. "   comp:  1.0:  2.0:  true".
     */
    private static void printUpdateComponents(
            String header, UpdateComponent[] comps) {

        if (comps == null) {
            return;
        }

        if (comps.length <= 0) {
            return;
        }

        StringBuffer buff = new StringBuffer(header);

        for (int i = 0; i < comps.length; i++) {
            UpdateComponent uc = comps[i];

            String name = uc.getCompName();
            String fromVer = uc.getFromVersion();
            String toVer = uc.getToVersion();
            boolean isRequired = uc.isRequired();

            buff.append("   ");
            buff.append(name);
            buff.append(":  ");
            buff.append(fromVer);
            buff.append(":  ");
            buff.append(toVer);
            buff.append(":  ");
            buff.append(isRequired);
            buff.append("\n");

        }

        OLogger.printlnOnConsole(buff.toString());

    } // printUpdateComponents

    /**
     * Shared by the optional and required lists; the heading is printed only when the array has at
     * least one component, each shown as "   id:  version".
     */
    private static void printComps(String header, PatchComponent[] comps) {

        if (comps == null) {
            return;
        }

        if (comps.length <= 0) {
            return;
        }

        StringBuffer buff = new StringBuffer(header);

        for (int i = 0; i < comps.length; i++) {
            PatchComponent c = comps[i];

            String name = c.getID();
            String ver = c.getVersion();

            buff.append("   ");
            buff.append(name);
            buff.append(":  ");
            buff.append(ver);
            buff.append("\n");
        }

        OLogger.printlnOnConsole(buff.toString());
    }

    private static void printOptionalComps(PatchComponent[] comps) {
        String header = " List of optional components:\n";
        printComps(header, comps);
    }  // printOptionalComps

    private static void printRequiredComps(PatchComponent[] comps) {
        String header = " List of required components:\n";
        printComps(header, comps);
    }  // printRequiredComps

    /**
     * Only null is skipped; an empty string still prints " Patch created on " with nothing after
     * it. The time string is printed as stored, with no formatting.
     */
    private static void printCreationTime(String time) {

        if (time == null) {
            return;
        }

        StringBuffer buff = new StringBuffer(" Patch created on ");

        buff.append(time);
        OLogger.printlnOnConsole(buff.toString());
    }  // printCreationTime

    /**
     * Pre and post script presence is read from the patch location, but the script lines are added
     * only when printPrePost is true, which only the required-actions call passes, so they appear
     * once. With null or empty comps nothing is printed at all, script lines included.
     */
    private static void printActions(String oracleHomePath,
                                     String header, 
                                     String patchLoc,
                                     PatchComponent[] comps,
                                     boolean printPrePost) {

        StringBuffer buff = new StringBuffer(header);
        boolean pre = PatchObject.isTherePreScript(patchLoc);
        boolean post = PatchObject.isTherePostScript(patchLoc);

        if (printPrePost) {
            if (pre) {
                buff.append("   Running a pre-script action\n");
            }
            if (post) {
                buff.append("   Running a post-script action\n");
            }
        }

        if (comps == null) {
            return;
        }

        if (comps.length <= 0) {
            return;
        }

        for (int i = 0; i < comps.length; i++) {
            PatchComponent c = comps[i];

            PatchAction[] actions = c.getAllActions();

            for (int j = 0; j < actions.length; j++) {
                PatchAction a = actions[j];

                // Each action is rendered according to its concrete type; any type not matched
                // below falls back to its toString.
                if (a instanceof CopyAction) {
                
                    CopyAction ca = (CopyAction)  a;
                    String src = ca.getSourceFile();
                    // The destination is resolved against oracleHomePath; when process cannot get
                    // the home from OPatchEnv, the literal text "ORACLE_HOME" is used, so paths
                    // print starting with that word.
                    String dst = ca.getParentFilePath(oracleHomePath);

                    buff.append("   Copy ");
                    buff.append(src);
                    buff.append(" to ");
                    buff.append(dst);
                    buff.append("\n");

                } else if (a instanceof JarAction) {

                    JarAction ja = (JarAction) a;

                    String src = ja.getClassName();

                    // The jar target is jarPath, the platform separator and jarName joined; "lib"
                    // and "x.jar" give "lib/x.jar" on Unix-like systems.
                    StringBuffer dstBuff = 
                            new StringBuffer(ja.getJarPath());
                    dstBuff.append(File.separator);
                    dstBuff.append(ja.getJarName());

                    String dst = dstBuff.toString();

                    buff.append("   Update ");
                    buff.append(dst);
                    buff.append(" with ");
                    buff.append(src);
                    buff.append("\n");

                } else if (a instanceof ArchiveAction) {

                    ArchiveAction aa = (ArchiveAction) a;
                    // ArchiveAction formats its own text; it is appended as returned, with no
                    // newline added here.
                    buff.append(aa.printAction(oracleHomePath));

                } else if (a instanceof MakeAction) {
                
                    MakeAction ma = (MakeAction) a;

                    StringBuffer chDir = new StringBuffer(oracleHomePath);
                    chDir.append(File.separator);
                    chDir.append(ma.getChangeDirectory());

                    String makeFile = ma.getMakeFile();
                    String makeTarget = ma.getMakeTarget();

                    buff.append("   cd ");
                    buff.append(chDir.toString());
                    buff.append("\n");
                    buff.append("     ; make -f ");
                    buff.append(makeFile);
                    buff.append(" ");
                    buff.append(makeTarget);
                    buff.append(" ORACLE_HOME=");
                    buff.append(oracleHomePath);
                    buff.append("\n");

                } else { // default print

                    buff.append(a.toString());
                    buff.append("\n");
                }
            }
        }

        OLogger.printlnOnConsole(buff.toString());
    }  // printActions

    private static void printRequiredActions(String oracleHomePath,
                                      String patchLoc,
                                      PatchComponent[] comps) {
        String header = " List of required actions:\n";
        // Passing true makes the required list also show pre and post script actions.
        printActions(oracleHomePath, header, patchLoc, comps, true);
    }  // printRequiredActions

    private static void printOptionalActions(String oracleHomePath,
                                      String patchLoc,
                                      PatchComponent[] comps) {
        String header = " List of optional actions:\n";
        // Passing false keeps script actions out of the optional list, since the required list
        // already shows them.
        printActions(oracleHomePath, header, patchLoc, comps, false);
    }  // printOptionalActions

    /**
     * Null or empty input prints nothing; each platform is listed as "   ID: desc".
     */
    private static void printPlatforms(Platform[] platforms) {

        if (platforms == null) {
            return;
        }

        if (platforms.length <= 0) {
            return;
        }

        StringBuffer buff = new StringBuffer(" List of platforms supported:\n");

        for (int i = 0; i < platforms.length; i++) {
            Platform p = platforms[i];
            String ID = p.getID();
            String desc = p.getDesc();

            buff.append("   ");
            buff.append(ID);
            buff.append(": ");
            buff.append(desc);
            buff.append("\n");
        }

        OLogger.printlnOnConsole(buff.toString());
    }  // printPlatforms

    /**
     * The entry is loaded again from patchLocation rather than taken from process. Shutdown and
     * rollback lines appear only with isAll; the patchset-update and rolling lines each appear
     * when their own OPatchEnv flag or isAll is set. The buffer is not printed here; it is handed
     * on so that all boolean lines go out in one console call.
     */
    public static void printBooleanFields(String patchLocation, boolean isAll) {

        OneOffEntry oneoff = OPatchSDK.getOneOffEntry(patchLocation);
        boolean rolling = oneoff.isRolling();
        boolean rollbackable = oneoff.isRollbackable();
        boolean shutdown = oneoff.isInstanceShutdown();
        boolean isPatchsetUpdate = oneoff.isMiniPatchSet();

        StringBuffer buff = new StringBuffer("");

        if (isAll) {
            buff.append(" Need to shutdown Oracle instances: ");
            buff.append(shutdown);
            buff.append("\n");
    
            buff.append(" Patch is roll-backable: ");
            buff.append(rollbackable);
            buff.append("\n");
        }
       
        if(OPatchEnv.isPatchsetUpdate() || isAll){
        	buff.append(" Patch is a \"Patchset Update\": ");
        	buff.append(isPatchsetUpdate);
        	buff.append("\n");
        }

        if(OPatchEnv.isRollingPatch() || isAll){
        	buff.append(" Patch is a rolling patch: ");
        	buff.append(rolling);
        	buff.append("\n");
        }

        printPatchObjDepBooleanFields(patchLocation, isAll, buff);

    }

    /**
     * A null buffer is replaced by an empty one, so this method also works on its own. The
     * PatchObject is built even when no flag asks for any of its fields.
     */
    public static void printPatchObjDepBooleanFields(String patchLocation, boolean isAll, StringBuffer buff) {

        if (buff == null) {
            buff = new StringBuffer("");
        }

        PatchObject po = null;
        // A load failure ends the query with its own message.
        try {
            po = new PatchObject(patchLocation);
        } catch (Exception e) {
            // The exception is wrapped with its message and cause kept, so the query stops here.
            throw new RuntimeException(e.getMessage(), e);
        }

        // Each of the four lines below is added when its own OPatchEnv flag is set or isAll is
        // true, independently of the others.
        if(OPatchEnv.isSqlAction() || isAll){
        	buff.append(" Patch has sql related actions: ");
        	buff.append ( po.isSqlRelatedActions() );
        	buff.append("\n");
        }

        if(OPatchEnv.isOnlinePatch() || isAll){
        	buff.append(" Patch is an online patch: ");
        	buff.append(po.isOnlinePatch());
        	buff.append("\n");
        }

        if(OPatchEnv.isPortalPatch() || isAll){
        	buff.append(" Patch is a portal patch: ");
        	buff.append ( po.isPortalPatch() );
        	buff.append("\n");
        }

        if(OPatchEnv.isAutoPatch() || isAll){
        	buff.append(" Patch is an \"auto-enabled\" patch: ");
        	// The auto-enabled value comes from the patch inventory, not from the PatchObject
        	// directly.
        	buff.append ( po.getPatchInventory().isAuto());
        	buff.append("\n");
        }

        // The buffer printed here includes any lines added by printBooleanFields; if nothing was
        // appended, an empty line is still printed.
        OLogger.printlnOnConsole(buff.toString());

    } // printPatchObjDepBooleanFields

    //
    // print the patch's oneoff entry in its comps XML form
    public static void printPatchOneOffEntry(String patchLocation) {

        // Any Throwable, including a failure to build the PatchObject, is swallowed, so the XML
        // section is simply absent from the report. The heading is printed only after the XML
        // string was obtained, so it never appears without the XML.
        PatchObject po = null;

        try {
            po = new PatchObject(patchLocation);
            String compsEntry = po.getOneOffEntryInCompsXML();

            OLogger.printlnOnConsole("  Possible XML representation of the patch:");
            OLogger.printlnOnConsole(compsEntry);
        } catch (Throwable t) {
          // do nothing
        }
    }

    public boolean helpPresent() {
        // Always true, so the help text in displayHelp is always offered for this command.
        return true;
    }

    public void displayHelp() {

        // The report starts with a blank line, and each resource line is followed by a newline.
        StringBuffer helpM = new StringBuffer("\n");

        try {
            // The relative resource name is looked up next to this class's package. If it is
            // missing, the stream is null, the reader constructor throws NullPointerException, and
            // the catch below prints the OUI-67108 message naming the file.
            InputStream is = this.getClass().getResourceAsStream(
                                "query_help.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String thisLine;
            while((thisLine = br.readLine())!=null){
                helpM.append(thisLine);
                helpM.append("\n");
            }

            // The help is written through OLogger.println, not printlnOnConsole as the report
            // sections are.
            OLogger.println(helpM.toString());

            br.close();
            is.close();

        } catch (Exception e) {
            String msg = OLogger.getString("OUI-67108",
                                            new Object[]{"query_help.txt"});
            OLogger.println(msg);
        }

    }

    protected void process(String patchLocation) throws RuntimeException {

       try {

           // The location is stored in OPatchEnv before any lookup or check runs.
           OPatchEnv.setPatchloc(patchLocation);
           String oracleHomePath = "ORACLE_HOME";
           try {
               // Only NullPointerException is handled; in that case the literal "ORACLE_HOME"
               // stays and appears in the printed copy and make paths.
               oracleHomePath = OPatchEnv.getOracleHome();
           } catch (java.lang.NullPointerException e) {
               oracleHomePath = "ORACLE_HOME";
           }
      
           // checkPatchShipHome takes an array, so the single location is wrapped in a one-element
           // array.
           String[] patchLocs = new String[1];
           boolean validPatch = true;
           patchLocs[0] = patchLocation;
           PrereqResult resObj = 
                PrereqAPI.checkPatchShipHome(patchLocs);
           // Only a PASSED status counts as valid; any other status logs OUI-67075, prints the
           // message and throws it. For "/tmp/x" the text is: Patch Location "/tmp/x" doesn't
           // point to a valid patch area.
           if (resObj.getResult() == PrereqResult.ExecuteStatus.PASSED) {
               validPatch = true;
           } else {
               validPatch = false;
           }
           if(!validPatch) {
               OLogger.error("OUI-67075", new Object[]{ patchLocation,
                                          "Input metadata files are missing."} );
               StringBuffer buff = new StringBuffer("Patch Location \"");
               buff.append(patchLocation);
               buff.append("\" doesn't point to a valid patch area.");
               OLogger.printlnOnConsole(buff.toString());
               throw new RuntimeException(buff.toString());
           }
      
           // isAll overrides every individual flag. Some sections print only with isAll:
           // applicable product, prereq, coreq and overlay ids, executables, name-version lists,
           // the shutdown message, the actions and the XML form.
           boolean isAll = OPatchEnv.isQueryAll();

           // Get the oneoff entry
           OneOffEntry oneoff = OPatchSDK.getOneOffEntry(patchLocation);

           Bug[] bugs = oneoff.getBugsFixed();
           String[] exes = oneoff.getExecutables();
           PatchComponent[] optComps = oneoff.getOptionalComponents();
           PatchComponent[] reqComps = oneoff.getRequiredComponents();

           UpdateComponent[] updateComps = oneoff.getUpdateCompsList();

           String opackTime = oneoff.getCreationDate();
           Platform[] platforms = oneoff.getSupportedPlatforms();
           
           String header =
               "--------------------------------------------------------------------------------";

           String applicableProduct = oneoff.getProductType();
           String patchType = oneoff.getPatchType();
           String productFamily = oneoff.getProductFamily();

           String[] prereqPatchIds = oneoff.getPrereqPatchIDs();
           String[] coreqPatchIds = oneoff.getCoreqPatchIDs();
           String[] overlayPatchIds = oneoff.getOverLayPatchIDs();
           
           OneOffEntry.NameVersionPair[] pv = oneoff.getProducts();
           
           OneOffEntry.NameVersionPair[] sc =
               oneoff.getSystemComponentList();
           
           OneOffEntry.NameVersionPair[] as =
               oneoff.getApplicationShutdownList();
           
           String msgShutDown = oneoff.getInstanceShutdownMessage();

           // The dashed line opens every report; the closing one is printed only under isAll.
           OLogger.printlnOnConsole(header);

           if(OPatchEnv.isDate() || isAll){
               printCreationTime(opackTime);
           }

           if(isAll){
               printApplicableProduct(applicableProduct);
           }

           // Called without a check because it applies its own per-flag gating.
           printBooleanFields(patchLocation, isAll);

           if(OPatchEnv.isOS() || isAll){
               printPlatforms(platforms);
           }

           // Each id list needs a non-null, non-empty array and isAll, because printPatchIds does
           // not check for empty input.
           if ((prereqPatchIds != null) &&
               (prereqPatchIds.length != 0) && isAll) {
               printPatchIds(prereqPatchIds, " List of prereq patches: ");
           }

           if ((coreqPatchIds != null) &&
               (coreqPatchIds.length != 0) && isAll) {
               printPatchIds(coreqPatchIds, 
                             " List of corequisite patches: ");
           }

           if ((overlayPatchIds != null) &&
               (overlayPatchIds.length != 0) && isAll) {
               printPatchIds(overlayPatchIds, 
                             " List of overlay patches: ");
           }

           if(OPatchEnv.isBaseBug() || isAll){
               printBugs(bugs);
           }

           if(OPatchEnv.isPatchType() || isAll){
               printPatchType(patchType);
           }

           if(OPatchEnv.isProductFamily() || isAll ){
               printProductFamily(productFamily);
           }

           // Dont have a sub menu for printing exes
           if(isAll){
               printExes(exes);
           }

           // The name-version lists print in a fixed order: system components, application
           // shutdown list, then product and version pairs.
           if ((sc != null) && 
               (sc.length != 0) && isAll) {
               printNameVersionPairList(sc, 
                                        " List of system components: ");
           }

           if ((as != null) && 
               (as.length != 0) && isAll) {
               printNameVersionPairList(as, 
                                        " Application components shut down list: ");
           }

           if ((pv != null) && 
               (pv.length != 0) && isAll) {
               printNameVersionPairList(pv, 
                                        " List of (product,version) pairs: ");
           }

           // The shutdown message is printed indented on its own line under its heading, and only
           // when it is non-empty.
           if ((msgShutDown != null) && 
               (!msgShutDown.equals("")) && isAll) {
               
               StringBuffer buff = new StringBuffer(" Shut down Message: ");
               buff.append("\n");
               buff.append("   ");
               buff.append(msgShutDown);
               buff.append("\n");
               OLogger.printlnOnConsole(buff.toString());
           }

           // A patchset update prints its upgrade list. Otherwise the explanation is printed only
           // when the update-component flag itself is set, so isAll alone prints nothing here for
           // other patches.
           if (OPatchEnv.isUpdateComponent() || isAll ) {
               if (oneoff.isMiniPatchSet()) {
                   printUpdateComponents(" List of Components to be upgraded (" +
                                         "name,fromVersion,toVersion,required): \n",
                                         updateComps);
               } else if (OPatchEnv.isUpdateComponent()) {
                   OLogger.printlnOnConsole(" This is not a Patchset Update." +
                                            " So, there are no components to be upgraded.\n");
               }
           }

           // Optional components print before required ones, and each list stays silent when
           // empty.
           if(OPatchEnv.isComponent() || isAll ){
        	   printOptionalComps(optComps);
        	   printRequiredComps(reqComps);
           }

           if(isAll){
               // Required actions come first and carry the pre and post script lines; optional
               // actions follow without them.
               printRequiredActions(oracleHomePath, patchLocation, reqComps);
               printOptionalActions(oracleHomePath, patchLocation, optComps);

               // A failure here is silent, so the report still reaches the closing header.
               printPatchOneOffEntry(patchLocation);

               OLogger.printlnOnConsole(header);

           }
        } catch (RuntimeException e) {
        	// RuntimeExceptions, including the invalid-location one thrown above, reach the caller
        	// unchanged.
        	throw e;
        }
    }

}
