package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A patch loaded in memory: its inventory data, components and actions, the readme/script
 * actions run around it, and the files it writes for backup, restore and cluster propagation.
 */
public class PatchObject {

    /**
     * Single-level jar actions grouped by absolute jar path ("<home>/<jarPath>/<jarName>"):
     * String key to an ArrayList of JarAction. Filled by
     * OPatchSessionHelper.clubAllOneLevelJarActions and read by JarAction.
     */
    public HashMap clubbedJars = new HashMap();

    private String patchLocation;
    private String patchID;
    private String cookedPatchID;
    private PatchInventory patchInventory;

    /** the components in actions.xml order, and the ArrayList of each one's actions */
    private ArrayList components = new ArrayList();
    private ArrayList componentActions = new ArrayList();

    /** the patch area the readme and script actions come from */
    private String prePostArea;

    private PreReadMeAction preReadMeAction;
    private PreScriptAction preScriptAction;
    private PostReadMeAction postReadMeAction;
    private PostScriptAction postScriptAction;
    private InitReadMeAction initReadMeAction;
    private InitScriptAction initScriptAction;

    private boolean invokeMakeAction = true;
    private boolean promptForShutdown = true;
    private boolean promptForStartup = true;
    private boolean createRestoreFile = true;
    private boolean fuserCheck = true;
    private boolean systemCommandCheck = true;

    /**
     * Loads the patch found at patchLocation (etc/config/inventory.xml and actions.xml) and gives
     * it a new cooked ID, "<id>_<MMM_dd_yyyy_HH_mm_ss>".
     *
     * @throws RuntimeException with a readable message when the metadata is missing or malformed
     */
    public PatchObject(String patchLocation)
    {
        this.patchLocation = patchLocation;
        load(patchLocation, null);
        // The format is local to this call because a SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat fmt = new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss", Locale.US);
        // patchID comes from inventory.xml, so this must follow load. With Locale.US the month is
        // always an English abbreviation, whatever the default locale. For patch 123 the ID is
        // "123_" followed by the month, day, year and time to the second. Two objects for one
        // patch made in the same second therefore get the same cooked ID.
        cookedPatchID = new StringBuffer(patchID).append("_").append(fmt.format(new Date())).toString();
        setReadMeAndScriptActions(patchLocation);
    }

    /**
     * Loads the installed patch patchID from the home: its metadata copy under
     * inventory/oneoffs/<id> and its cooked ID from comps.xml. Its readme and script actions are
     * those of the copy of the patch kept in the patch storage (original_patch).
     * When the inventory is not used (-no_inventory), the patch is the one at
     * OPatchEnv.getPatchloc() and its cooked ID that of its newest backup in the patch storage.
     *
     * @throws RuntimeException with a readable message when the patch is not installed properly
     */
    public PatchObject(String oracleHome, String patchID)
    {
        boolean invmod = OPatchEnv.isInvmod();
        this.patchLocation = invmod ? OPatchEnv.getPatchFilemapInfoLoc(oracleHome, patchID)
                                    : OPatchEnv.getPatchloc();
        // Only with the inventory does load read the cooked ID from comps.xml. Without it, the
        // cooked ID is set just below.
        load(patchLocation, invmod ? oracleHome : null);
        if (!invmod) {
            cookedPatchID = newestBackupID(oracleHome, patchID);
        }
        // This needs cookedPatchID, so it must come after both ways of setting it. The readme and
        // script actions are taken from the backup folder of that cooked ID, not from
        // patchLocation.
        setReadMeAndScriptActions(OPatchEnv.getPatchBackupDirectoryPath(oracleHome, cookedPatchID));
    }

    /**
     * Reads the patch's metadata; with a home, reads its cooked ID from the home's comps.xml.
     * Any fault becomes a RuntimeException with message OUI-67075.
     */
    private void load(String location, String oracleHome)
    {
        StringBuffer buff = new StringBuffer("PatchObject::load() from \"");
        buff.append(location).append("\"");
        OLogger.debug(buff);
        StringBuffer config = new StringBuffer(location);
        config.append(File.separator).append("etc").append(File.separator).append("config");
        try {
            patchInventory = new PatchInventory(new File(config.toString(), "inventory.xml"));
            patchID = patchInventory.getPatchID();
            readActions(new File(config.toString(), "actions.xml"));
            if (oracleHome != null) {
                cookedPatchID = readCookedPatchID(oracleHome, patchID);
            }
        } catch (RuntimeException e) {
            buff = new StringBuffer("PatchObject::load() failed: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            RuntimeException re = new RuntimeException(
                OLogger.getString("OUI-67075", new Object[]{location, e.getMessage()}));
            // The original stack trace is copied so the log points at the real failure rather than
            // at this rethrow. Only RuntimeExceptions are caught here.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * Reads actions.xml: <component name version optional> elements holding the actions, numbered
     * in file order from 1.
     */
    private void readActions(File actionsXML)
    {
        Element root = PatchInventory.readRoot(actionsXML, "actions");
        // The counter is not reset per component, so action numbers are unique across the whole
        // file. Two components with 2 and 3 actions get 1-2 and 3-5.
        int line = 0;
        NodeList comps = root.getChildNodes();
        for (int i = 0; i < comps.getLength(); i++) {
            // Whitespace text and comments between elements are skipped. Any element other than
            // <component> fails the whole load.
            if (comps.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element c = (Element) comps.item(i);
            if (!c.getTagName().equals("component")) {
                throw new RuntimeException(actionsXML + ": unknown element <" + c.getTagName() + ">");
            }
            PatchComponent pc = new PatchComponent(required(actionsXML, c, "name"),
                                                   required(actionsXML, c, "version"),
                                                   PatchInventory.flag(c, "optional", false));
            ArrayList actions = new ArrayList();
            NodeList list = c.getChildNodes();
            for (int j = 0; j < list.getLength(); j++) {
                if (list.item(j).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                // The number is assigned before the action is built, so an error in the element
                // already carries it.
                line++;
                PatchAction pa = createAction(actionsXML, pc, (Element) list.item(j), line);
                pa.setRawActionEntry(rawEntry((Element) list.item(j)));
                pc.addAction(pa);
                actions.add(pa);
            }
            // components and componentActions are always added together, so index i of one matches
            // index i of the other. getPatchActions and getPatchActionsForComponent rely on this.
            components.add(pc);
            componentActions.add(actions);
        }
    }

    /** @return the action the element describes */
    private static PatchAction createAction(File actionsXML, PatchComponent pc, Element e, int line)
    {
        String tag = e.getTagName();
        try {
            if (tag.equals("copy")) {
                return new CopyAction(pc, required(actionsXML, e, "copyName"), required(actionsXML, e, "path"),
                                      required(actionsXML, e, "fileName"), line,
                                      PatchInventory.flag(e, "updateTimeStamp", false));
            } else if (tag.equals("jar")) {
                return new JarAction(pc, required(actionsXML, e, "jn"), required(actionsXML, e, "pa"),
                                     required(actionsXML, e, "cn"), line);
            } else if (tag.equals("archive")) {
                return new ArchiveAction(pc, required(actionsXML, e, "name"), required(actionsXML, e, "path"),
                                         required(actionsXML, e, "object"), required(actionsXML, e, "fileName"),
                                         line);
            } else if (tag.equals("make")) {
                return new MakeAction(pc, required(actionsXML, e, "cd"), required(actionsXML, e, "mf"),
                                      required(actionsXML, e, "target"), line);
            }
        } catch (RuntimeException ex) {
            // RuntimeExceptions, such as those from required, pass through with their own message.
            // Checked exceptions from the action constructors are wrapped with the file and action
            // number.
            throw ex;
        } catch (Exception ex) {
            RuntimeException re = new RuntimeException(actionsXML + ", action " + line + ": " + ex.getMessage());
            re.setStackTrace(ex.getStackTrace());
            throw re;
        }
        // This is reached only when the tag matched none of the four action types.
        throw new RuntimeException(actionsXML + ", action " + line + ": unknown action <" + tag + ">");
    }

    /** @return the attribute's value; throws naming the file and element when it is absent */
    private static String required(File xml, Element e, String name)
    {
        String v = PatchInventory.attr(e, name);
        if (v == null) {
            throw new RuntimeException(xml + ": <" + e.getTagName() + "> has no attribute " + name);
        }
        return v;
    }

    /** @return the element as text, e.g. <copy copyName="a" .../>, for messages */
    private static String rawEntry(Element e)
    {
        StringBuffer buff = new StringBuffer("<");
        buff.append(e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        // Attributes follow NamedNodeMap order, which DOM does not tie to their order in the file.
        // Child elements are not shown.
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            buff.append(" ").append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append("\"");
        }
        buff.append("/>");
        return buff.toString();
    }

    /** @return the name of the newest .patch_storage/<patchID>_* folder of the home */
    private static String newestBackupID(String oracleHome, String patchID)
    {
        String storage = OPatchEnv.getPatchStorageDirectoryPath(oracleHome);
        // The trailing "_" keeps patch 123 from matching a folder of patch 1234. listFiles returns
        // null when storage is not a readable folder, which is also reported as no backup.
        File[] backups = new File(storage).listFiles(
            f -> f.isDirectory() && f.getName().startsWith(patchID + "_"));
        if (backups == null || backups.length == 0) {
            throw new RuntimeException(storage + " holds no backup of patch " + patchID);
        }
        // The folders are sorted oldest first by modification time, so the last one is the newest.
        // The sort is stable, so among equal times the last in listFiles order wins, and that
        // order is unspecified.
        Arrays.sort(backups, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return backups[backups.length - 1].getName();
    }

    /** @return the cooked_id the home's comps.xml records for the installed patch */
    private static String readCookedPatchID(String oracleHome, String patchID)
    {
        File comps = new File(GenericInventory.getCompsXMLLocation(oracleHome));
        Element root = PatchInventory.readRoot(comps, "comps");
        NodeList oneoffs = root.getElementsByTagName("oneoff");
        for (int i = 0; i < oneoffs.getLength(); i++) {
            Element o = (Element) oneoffs.item(i);
            String cooked = PatchInventory.attr(o, "cooked_id");
            // The id is matched ignoring case, and the first <oneoff> at any depth with a
            // non-empty cooked_id wins. getAttribute gives "" rather than null for a missing id,
            // so this cannot fail on it.
            if (patchID.equalsIgnoreCase(o.getAttribute("id")) && cooked != null && !cooked.equals("")) {
                return cooked;
            }
        }
        throw new RuntimeException(comps + " records no patch " + patchID + " with a cooked_id");
    }

    /** Sets the readme and script actions to those found under the patch area given. */
    private void setReadMeAndScriptActions(String area)
    {
        // The area is kept for isAllPrePostDisabled. The actions are built whether or not their
        // files exist.
        prePostArea = area;
        preReadMeAction = new PreReadMeAction(getPreReadMeFilePath(area));
        preScriptAction = new PreScriptAction(getPreScriptFilePath(area));
        postReadMeAction = new PostReadMeAction(getPostReadMeFilePath(area));
        postScriptAction = new PostScriptAction(getPostScriptFilePath(area));
        initReadMeAction = new InitReadMeAction(getInitReadMeFilePath(area));
        initScriptAction = new InitScriptAction(getInitScriptFilePath(area));
    }

    // ------------------------------------------------------------------
    // identity and data
    // ------------------------------------------------------------------

    public String getPatchLocation()
    {
        return patchLocation;
    }

    public String getPatchID()
    {
        return patchID;
    }

    public String getCookedPatchID()
    {
        return cookedPatchID;
    }

    public PatchInventory getPatchInventory()
    {
        return patchInventory;
    }

    public Bug[] getBugsToFix()
    {
        return patchInventory.getBugs();
    }

    public Platform[] getPlatforms()
    {
        return patchInventory.getPlatforms();
    }

    /** @return an ArrayList of PatchInventory.NameVersionPair */
    public ArrayList getProductsList()
    {
        // The copy makes the list resizable; Arrays.asList alone is fixed-size.
        return new ArrayList(Arrays.asList(patchInventory.getProducts()));
    }

    /** @return the absolute paths of the executables the patch names */
    public String[] getExecutables(String oracleHome)
    {
        String[] exes = patchInventory.getExecutables();
        String[] paths = new String[exes.length];
        for (int i = 0; i < exes.length; i++) {
            // Home /oh and executable bin/x give /oh/bin/x.
            paths[i] = new StringBuffer(oracleHome).append(File.separator).append(exes[i]).toString();
        }
        return paths;
    }

    /** @return the message shown when the patch asks for the instances to be shut down, or "" */
    public String getShutdownMsg()
    {
        String msg = patchInventory.getShutdownMessage();
        // A patch with no shutdown message gives "" rather than null.
        return (msg == null) ? "" : msg;
    }

    public boolean isRolling()
    {
        return patchInventory.isRolling();
    }

    public boolean isShutdown()
    {
        return patchInventory.isShutdown();
    }

    public boolean isRollBackable()
    {
        return patchInventory.isRollbackable();
    }

    public boolean isOnlinePatch()
    {
        return patchInventory.isOnline();
    }

    public boolean isPortalPatch()
    {
        return patchInventory.isPortal();
    }

    public boolean isSqlRelatedActions()
    {
        return patchInventory.isSqlRelated();
    }

    public boolean isSkipActiveFilesCheck()
    {
        return patchInventory.isSkipActiveFilesCheck();
    }

    public boolean isNoOp()
    {
        return patchInventory.isNoOp();
    }

    /**
     * @return true when the patch area its pre/post actions come from has no pre or post readme
     *         or script, so there is nothing to run around the patch
     */
    public boolean isAllPrePostDisabled()
    {
        // The init readme and script are not considered.
        return !isTherePreScript(prePostArea) && !isTherePostScript(prePostArea)
               && !new File(getPreReadMeFilePath(prePostArea)).isFile()
               && !new File(getPostReadMeFilePath(prePostArea)).isFile();
    }

    public boolean hasWlsPrereqOneOffs()
    {
        return patchInventory.getWlsPrereqs().length > 0;
    }

    /** @return true when an included component has an archive action and none has a make action */
    public boolean hasArchiveButNoMakeActions()
    {
        boolean archive = false;
        ArrayList actions = getIncludedActions();
        for (int i = 0; i < actions.size(); i++) {
            // Any make action makes the answer false, whether it comes before or after the
            // archive.
            if (actions.get(i) instanceof MakeAction) {
                return false;
            }
            if (actions.get(i) instanceof ArchiveAction) {
                archive = true;
            }
        }
        return archive;
    }

    public boolean forceAllNodeMode()
    {
        return patchInventory.isForceAllNode();
    }

    /** @return true when this patch is an overlay on the patch patchID */
    public boolean isOverlay(String patchID)
    {
        String[] ids = patchInventory.getOverlayIDs();
        for (int i = 0; i < ids.length; i++) {
            // Null entries are skipped. The match is case-sensitive, unlike the comps.xml lookup.
            if (ids[i] != null && ids[i].equals(patchID)) {
                return true;
            }
        }
        return false;
    }

    public OneOffEntry toOneOffEntry(String oracleHome)
    {
        return new OneOffEntry(this, oracleHome);
    }

    /**
     * @return the patch's <oneoff> element as GenericInventory.registerPatch writes it into
     *         comps.xml: id, cooked_id, applied (now), its bugs, and a <ref> per included
     *         component
     */
    public String getOneOffEntryInCompsXML()
    {
        // The applied time is in the default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuffer buff = new StringBuffer("  <oneoff id=\"");
        // The values are escaped because they go inside double-quoted attributes.
        buff.append(xmlEscape(patchID)).append("\" cooked_id=\"").append(xmlEscape(cookedPatchID));
        buff.append("\" applied=\"").append(fmt.format(new Date())).append("\">\n");
        Bug[] bugs = getBugsToFix();
        for (int i = 0; i < bugs.length; i++) {
            buff.append("    <bug id=\"").append(xmlEscape(bugs[i].getBugID()));
            buff.append("\" desc=\"").append(xmlEscape(bugs[i].getDesc())).append("\"/>\n");
        }
        PatchComponent[] pcs = getIncludedPatchComponents();
        // Only included components get a <ref>. All bugs are listed.
        for (int i = 0; i < pcs.length; i++) {
            buff.append("    <ref name=\"").append(xmlEscape(pcs[i].getName()));
            buff.append("\" version=\"").append(xmlEscape(pcs[i].getVersion())).append("\"/>\n");
        }
        buff.append("  </oneoff>");
        return buff.toString();
    }

    /** Escapes a value for an XML attribute. */
    static String xmlEscape(String s)
    {
        // A null value is written as an empty attribute.
        if (s == null) {
            return "";
        }
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each character is handled once, so nothing is escaped twice: a<b&"c" becomes
            // a&lt;b&amp;&quot;c&quot;. Apostrophes are kept, since the attributes are
            // double-quoted.
            if (c == '&') {
                buff.append("&amp;");
            } else if (c == '<') {
                buff.append("&lt;");
            } else if (c == '>') {
                buff.append("&gt;");
            } else if (c == '"') {
                buff.append("&quot;");
            } else {
                buff.append(c);
            }
        }
        return buff.toString();
    }

    // ------------------------------------------------------------------
    // components and actions
    // ------------------------------------------------------------------

    /** @return the components not excluded (optional ones the home lacks are excluded) */
    public PatchComponent[] getIncludedPatchComponents()
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < components.size(); i++) {
            PatchComponent pc = (PatchComponent) components.get(i);
            if (!pc.isExcluded()) {
                list.add(pc);
            }
        }
        return (PatchComponent[]) list.toArray(new PatchComponent[0]);
    }

    public PatchComponent[] getRequiredPatchComponents()
    {
        return getComponents(false);
    }

    public PatchComponent[] getOptionalPatchComponents()
    {
        return getComponents(true);
    }

    private PatchComponent[] getComponents(boolean optional)
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < components.size(); i++) {
            PatchComponent pc = (PatchComponent) components.get(i);
            if (pc.isOptional() == optional) {
                list.add(pc);
            }
        }
        return (PatchComponent[]) list.toArray(new PatchComponent[0]);
    }

    /** @return every action of every component, in file order */
    public PatchAction[] getPatchActions()
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < componentActions.size(); i++) {
            list.addAll((ArrayList) componentActions.get(i));
        }
        return (PatchAction[]) list.toArray(new PatchAction[0]);
    }

    /** @return the component's actions in file order (none for a component not of this patch) */
    public PatchAction[] getPatchActionsForComponent(PatchComponent pc)
    {
        for (int i = 0; i < components.size(); i++) {
            // Components are compared by identity, so an equal but different PatchComponent gets
            // no actions. Each call returns a new array.
            if (components.get(i) == pc) {
                return (PatchAction[]) ((ArrayList) componentActions.get(i)).toArray(new PatchAction[0]);
            }
        }
        return new PatchAction[0];
    }

    /**
     * @return all the component's actions, in file order: every action type of the format is
     *         immediate (the sessions collect make actions from this list and run make after the
     *         other actions)
     */
    public PatchAction[] getImmediatePatchActionsToExecuteForComponent(PatchComponent pc)
    {
        return getPatchActionsForComponent(pc);
    }

    /**
     * @return an ArrayList of PatchAction run after the immediate actions and the post script:
     *         empty, since no action type of the patch format is delayed
     */
    public ArrayList getDelayedExecutionActions()
    {
        // Callers may add to the returned list without changing this object.
        return new ArrayList();
    }

    /** @return the immediate and delayed actions of the included components */
    private ArrayList getIncludedActions()
    {
        // The order is included components in file order, then the delayed actions.
        ArrayList list = new ArrayList();
        PatchComponent[] pcs = getIncludedPatchComponents();
        for (int i = 0; i < pcs.length; i++) {
            list.addAll(Arrays.asList(getImmediatePatchActionsToExecuteForComponent(pcs[i])));
        }
        list.addAll(getDelayedExecutionActions());
        return list;
    }

    /** @return an ArrayList of the CopyAction of the included components */
    public ArrayList getAllIncludedCopyActions()
    {
        ArrayList list = new ArrayList();
        ArrayList actions = getIncludedActions();
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i) instanceof CopyAction) {
                list.add(actions.get(i));
            }
        }
        return list;
    }

    /** @return the make commands of the included components, one "cd <dir>;<command>" a line */
    public String getListOfMakeCmdsOnRemoteNodes(String oracleHome)
    {
        StringBuffer buff = new StringBuffer();
        ArrayList actions = getIncludedActions();
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i) instanceof MakeAction) {
                String[] cmdAndDir = ((MakeAction) actions.get(i)).getLocalMakeCommandEntryForMakeTxt(oracleHome);
                String entry = new StringBuffer("cd ").append(cmdAndDir[1]).append(";").append(cmdAndDir[0]).toString();
                // The same command from several components is written once, in first-seen order.
                // cmdAndDir[1] is the folder and cmdAndDir[0] the command.
                if (buff.indexOf(entry + "\n") == -1) {
                    buff.append(entry).append("\n");
                }
            }
        }
        return buff.toString();
    }

    // ------------------------------------------------------------------
    // session switches
    // ------------------------------------------------------------------

    public void disableMakeAction()
    {
        invokeMakeAction = false;
    }

    public boolean shouldInvokeMakeAction()
    {
        return invokeMakeAction;
    }

    public void disablePromptForShutdown()
    {
        promptForShutdown = false;
    }

    public boolean shouldPromptForShutdown()
    {
        return promptForShutdown;
    }

    public void disablePromptForStartup()
    {
        promptForStartup = false;
    }

    public boolean shouldPromptForStartup()
    {
        return promptForStartup;
    }

    public void disableRestoreFileCreation()
    {
        createRestoreFile = false;
    }

    public boolean shouldCreateRestoreFile()
    {
        return createRestoreFile;
    }

    public void disableFuserCheck()
    {
        fuserCheck = false;
    }

    public void disableSystemCommandCheck()
    {
        systemCommandCheck = false;
    }

    // ------------------------------------------------------------------
    // readme and script actions
    // ------------------------------------------------------------------

    public PreReadMeAction getPreReadMeAction()
    {
        return preReadMeAction;
    }

    public void setPreReadMeAction(PreReadMeAction preReadMeAction)
    {
        this.preReadMeAction = preReadMeAction;
    }

    public PreScriptAction getPreScriptAction()
    {
        return preScriptAction;
    }

    public void setPreScriptAction(PreScriptAction preScriptAction)
    {
        this.preScriptAction = preScriptAction;
    }

    public PostReadMeAction getPostReadMeAction()
    {
        return postReadMeAction;
    }

    public void setPostReadMeAction(PostReadMeAction postReadMeAction)
    {
        this.postReadMeAction = postReadMeAction;
    }

    public PostScriptAction getPostScriptAction()
    {
        return postScriptAction;
    }

    public void setPostScriptAction(PostScriptAction postScriptAction)
    {
        this.postScriptAction = postScriptAction;
    }

    public InitReadMeAction getInitReadMeAction()
    {
        return initReadMeAction;
    }

    public void setInitReadMeAction(InitReadMeAction initReadMeAction)
    {
        this.initReadMeAction = initReadMeAction;
    }

    public InitScriptAction getInitScriptAction()
    {
        return initScriptAction;
    }

    public void setInitScriptAction(InitScriptAction initScriptAction)
    {
        this.initScriptAction = initScriptAction;
    }

    public static String getPreReadMeFilePath(String patchLocation)
    {
        return customPath(patchLocation, "pre.txt");
    }

    public static String getPostReadMeFilePath(String patchLocation)
    {
        return customPath(patchLocation, "post.txt");
    }

    public static String getInitReadMeFilePath(String patchLocation)
    {
        return customPath(patchLocation, "init.txt");
    }

    public static String getPreScriptFilePath(String patchLocation)
    {
        return customPath(patchLocation, "scripts" + File.separator + "pre");
    }

    public static String getPostScriptFilePath(String patchLocation)
    {
        return customPath(patchLocation, "scripts" + File.separator + "post");
    }

    public static String getInitScriptFilePath(String patchLocation)
    {
        return customPath(patchLocation, "scripts" + File.separator + "init");
    }

    public static boolean isTherePreScript(String patchLocation)
    {
        return new File(getPreScriptFilePath(patchLocation)).isFile();
    }

    public static boolean isTherePostScript(String patchLocation)
    {
        return new File(getPostScriptFilePath(patchLocation)).isFile();
    }

    /** @return "<patchLocation>/custom/<name>" */
    private static String customPath(String patchLocation, String name)
    {
        StringBuffer buff = new StringBuffer(patchLocation);
        buff.append(File.separator).append("custom").append(File.separator).append(name);
        return buff.toString();
    }

    // ------------------------------------------------------------------
    // backup
    // ------------------------------------------------------------------

    /**
     * Backs up, under the patch's cooked ID, what each Rollbackable action of the included
     * components will change, then checks each can be rolled back. The actions that cannot are
     * listed to the user, who may go on (default no).
     *
     * @param sessionName the calling session, named in the messages
     * @throws RuntimeException when the user does not go on
     */
    public void backupForRollback(String oracleHome, String sessionName)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("PatchObject::backupForRollback() patch ");
        buff.append(cookedPatchID);
        OLogger.debug(buff);
        ArrayList failed = new ArrayList();
        ArrayList actions = getIncludedActions();
        for (int i = 0; i < actions.size(); i++) {
            PatchAction pa = (PatchAction) actions.get(i);
            // Actions not applied OK are neither backed up nor checked.
            if (!(pa instanceof Rollbackable) || !pa.isAppliedOK()) {
                continue;
            }
            Rollbackable ra = (Rollbackable) pa;
            try {
                if (pa instanceof JarAction) {
                    // Jar actions clubbed on one jar are backed up together by the first of them.
                    JarAction ja = (JarAction) pa;
                    if (!ja.isTriedToBackUp()) {
                        ja.backupForRollback(oracleHome, cookedPatchID, this);
                    }
                } else {
                    ra.backupForRollback(oracleHome, cookedPatchID);
                }
            } catch (RuntimeException e) {
                // A failed backup is only logged. The rollbackable check below then decides
                // whether the action is reported.
                buff = new StringBuffer("PatchObject::backupForRollback() failed for ");
                buff.append(pa.toString()).append(": ").append(e.getMessage());
                OLogger.debug(buff);
            }
            // Checked after the backup, which it looks for.
            if (!ra.rollbackable(oracleHome, cookedPatchID)) {
                failed.add(ra);
            }
        }
        if (failed.size() > 0) {
            OPatchSessionHelper.promptUserForNonRollbackableActions(oracleHome, patchID, cookedPatchID,
                sessionName, (Rollbackable[]) failed.toArray(new Rollbackable[0]));
        }
    }

    /**
     * Saves, under the patch's cooked ID, what each Restorable action of the included components
     * will change, so that a failed session can be undone (restore.sh).
     *
     * @param sessionName the calling session, named in the messages
     * @throws RuntimeException when some files cannot be saved and the user does not go on
     */
    public void backupForRestore(String oracleHome, String sessionName)
        throws RuntimeException
    {
        backupForRestore(oracleHome, sessionName, cookedPatchID);
    }

    /**
     * As above, under the cooked ID of applyPatchObject: a patch rolled back by an apply is saved
     * with the files of that apply's session.
     */
    public void backupForRestore(String oracleHome, String sessionName,
                                 PatchObject applyPatchObject)
        throws RuntimeException
    {
        // With no apply object, the patch's own cooked ID is used.
        String cooked = (applyPatchObject == null) ? cookedPatchID : applyPatchObject.getCookedPatchID();
        backupForRestore(oracleHome, sessionName, cooked);
    }

    private void backupForRestore(String oracleHome, String sessionName, String cooked)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("PatchObject::backupForRestore() patch ");
        buff.append(patchID).append(" under ").append(cooked);
        OLogger.debug(buff);
        ArrayList failed = new ArrayList();
        ArrayList actions = getIncludedActions();
        for (int i = 0; i < actions.size(); i++) {
            PatchAction pa = (PatchAction) actions.get(i);
            if (!(pa instanceof Restorable) || !pa.isAppliedOK()) {
                continue;
            }
            Restorable ra = (Restorable) pa;
            // Unlike rollback, the check comes before the backup. An action that fails it is
            // reported and not backed up.
            if (!ra.restorable(oracleHome, cooked)) {
                failed.add(ra);
                continue;
            }
            try {
                ra.backupForRestore(oracleHome, cooked);
            } catch (RuntimeException e) {
                buff = new StringBuffer("PatchObject::backupForRestore() failed for ");
                buff.append(pa.toString()).append(": ").append(e.getMessage());
                OLogger.debug(buff);
                // A backup that throws is reported to the user like an action that is not
                // restorable.
                failed.add(ra);
            }
        }
        if (failed.size() > 0) {
            OPatchSessionHelper.promptUserForNonRestorableActions(oracleHome, patchID, cooked,
                sessionName, (Restorable[]) failed.toArray(new Restorable[0]));
        }
    }

    // ------------------------------------------------------------------
    // cluster list files, played on the other nodes of a cluster home:
    // FP files to copy, DP folders to copy, FR files to remove, DR folders to
    // remove, RC commands to run. Each is a text file of one entry a line,
    // a path relative to the home (an absolute one when it lies outside it),
    // named by RacFileCreator.listName under .patch_storage/<cooked id>/rac.
    // ------------------------------------------------------------------

    /** FP of an apply: the files the patch changes, and comps.xml. */
    public void createFP(ApplySession session, String oracleHome, String cookedPatchID,
                         String patchID, String compsXML)
        throws IOException
    {
        ArrayList lines = getFilesToPropagate(oracleHome, cookedPatchID, false);
        // comps.xml is always the last line and is not checked against the file list.
        lines.add(homeRelative(oracleHome, compsXML));
        writeRacList(oracleHome, cookedPatchID, "FP", patchID, lines);
    }

    /** FP of a rollback: the files the rollback restores (not those it deletes), and comps.xml. */
    public void createFP(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID, String compsXML)
        throws IOException
    {
        ArrayList lines = getFilesToPropagate(oracleHome, cookedPatchID, true);
        lines.add(homeRelative(oracleHome, compsXML));
        writeRacList(oracleHome, cookedPatchID, "FP", patchID, lines);
    }

    /** DP of an apply: the patch's folder in the inventory and its patch storage. */
    public void createDP(ApplySession session, String oracleHome, String cookedPatchID,
                         String patchID, String oneOffs, String patchStorage)
        throws IOException
    {
        ArrayList lines = new ArrayList();
        lines.add(homeRelative(oracleHome, oneOffs));
        lines.add(homeRelative(oracleHome, patchStorage));
        writeRacList(oracleHome, cookedPatchID, "DP", patchID, lines);
    }

    /** DP of a rollback: the patch storage. */
    public void createDP(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID, String patchStorage)
        throws IOException
    {
        ArrayList lines = new ArrayList();
        lines.add(homeRelative(oracleHome, patchStorage));
        writeRacList(oracleHome, cookedPatchID, "DP", patchID, lines);
    }

    /** RC of an apply: no command (make commands go to the MP list). */
    public void createRC(ApplySession session, String oracleHome, String cookedPatchID,
                         String patchID)
        throws IOException
    {
        // An empty list is still passed to RacFileCreator.write.
        writeRacList(oracleHome, cookedPatchID, "RC", patchID, new ArrayList());
    }

    /** RC of a rollback: no command (make commands go to the MP list). */
    public void createRC(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID)
        throws IOException
    {
        writeRacList(oracleHome, cookedPatchID, "RC", patchID, new ArrayList());
    }

    /** FR of a rollback: the files the patch added, which the rollback deletes. */
    public void createFR(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID)
        throws IOException
    {
        writeRacList(oracleHome, cookedPatchID, "FR", patchID, getNewFiles(oracleHome, cookedPatchID));
    }

    /** DR of a rollback: the patch's folder in the inventory. */
    public void createDR(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID, String oneOffs)
        throws IOException
    {
        ArrayList lines = new ArrayList();
        lines.add(homeRelative(oracleHome, oneOffs));
        writeRacList(oracleHome, cookedPatchID, "DR", patchID, lines);
    }

    /**
     * autoFP of this patch, rolled back by the apply of cookedPatchID: the files its rollback
     * restores, found with its own cooked ID.
     */
    public void createAutoFP(ApplySession session, String oracleHome, String cookedPatchID,
                             String patchID, String rolledBackCookedPatchID, boolean autoRB)
        throws IOException
    {
        // The list is written under the apply's cooked ID, while the files are found through the
        // cooked ID of the patch being rolled back.
        writeRacList(oracleHome, cookedPatchID, "autoFP", patchID,
                     getFilesToPropagate(oracleHome, rolledBackCookedPatchID, true));
    }

    /** autoFR of this patch, rolled back by an apply: the files it added. */
    public void createAutoFR(ApplySession session, String oracleHome, String cookedPatchID,
                             String patchID, String rolledBackCookedPatchID, boolean autoRB)
        throws IOException
    {
        writeRacList(oracleHome, cookedPatchID, "autoFR", patchID,
                     getNewFiles(oracleHome, rolledBackCookedPatchID));
    }

    /** autoDR of this patch, rolled back by an apply: its folder in the inventory. */
    public void createAutoDR(ApplySession session, String oracleHome, String cookedPatchID,
                             String patchID, String oneOffs, boolean autoRB)
        throws IOException
    {
        ArrayList lines = new ArrayList();
        lines.add(homeRelative(oracleHome, oneOffs));
        writeRacList(oracleHome, cookedPatchID, "autoDR", patchID, lines);
    }

    /** autoRC of this patch, rolled back by an apply: no command. */
    public void createAutoRC(ApplySession session, String oracleHome, String cookedPatchID,
                             String patchID, String oneOffs, boolean autoRB)
        throws IOException
    {
        writeRacList(oracleHome, cookedPatchID, "autoRC", patchID, new ArrayList());
    }

    /**
     * @param skipNewFiles true on rollback: the files the patch added (CopyAction markers under
     *                     cookedID) are removed, not copied
     * @return the home-relative paths of the files the included actions change
     */
    private ArrayList getFilesToPropagate(String oracleHome, String cookedID, boolean skipNewFiles)
    {
        ArrayList lines = new ArrayList();
        ArrayList actions = getIncludedActions();
        for (int i = 0; i < actions.size(); i++) {
            PatchAction pa = (PatchAction) actions.get(i);
            if (!(pa instanceof RemoteShellPropagate) || !pa.isAppliedOK()) {
                continue;
            }
            // On rollback, files the patch added are left for the FR list to remove.
            if (skipNewFiles && (pa instanceof CopyAction)
                && ((CopyAction) pa).isNewFile(oracleHome, cookedID, false)) {
                continue;
            }
            String path = homeRelative(oracleHome, ((RemoteShellPropagate) pa).getFilePathToPropagate(oracleHome));
            // Duplicates are dropped, and the first occurrence keeps its place.
            if (!lines.contains(path)) {
                lines.add(path);
            }
        }
        return lines;
    }

    /** @return the home-relative paths of the files the patch added (CopyAction markers under cookedID) */
    private ArrayList getNewFiles(String oracleHome, String cookedID)
    {
        ArrayList lines = new ArrayList();
        ArrayList actions = getIncludedActions();
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i) instanceof CopyAction) {
                CopyAction c = (CopyAction) actions.get(i);
                String path = homeRelative(oracleHome, c.getParentFilePath(oracleHome));
                // Unlike getFilesToPropagate, this does not check isAppliedOK. Paths are
                // de-duplicated.
                if (c.isNewFile(oracleHome, cookedID, false) && !lines.contains(path)) {
                    lines.add(path);
                }
            }
        }
        return lines;
    }

    /** @return path relative to the home when it lies under it (compared also canonically), else path */
    private static String homeRelative(String oracleHome, String path)
    {
        String home = oracleHome;
        // The trailing separator is stripped so that "/oh/" and "/oh" are compared the same way.
        if (home.endsWith(File.separator)) {
            home = home.substring(0, home.length() - 1);
        }
        // The separator is appended so that home /oh does not match /oh2/x. For example, home /oh
        // and path /oh/lib/x.so give lib/x.so.
        if (path.startsWith(home + File.separator)) {
            return path.substring(home.length() + 1);
        }
        try {
            // The canonical forms catch paths that reach the home through links or ".." segments.
            // A path equal to the home itself, or outside it, is returned unchanged.
            String cHome = new File(home).getCanonicalPath();
            String cPath = new File(path).getCanonicalPath();
            if (cPath.startsWith(cHome + File.separator)) {
                return cPath.substring(cHome.length() + 1);
            }
        } catch (IOException e) {
            // On an I/O error the path is kept as given, and the entry is written as it came.
            OLogger.debug(new StringBuffer("PatchObject::homeRelative() ").append(e.getMessage()));
        }
        return path;
    }

    /**
     * Writes one list file of the cluster lists, one entry a line: the list of kind ("FP", "DP",
     * "FR", "DR", "RC", or for a patch an apply rolls back "autoFP", "autoFR", "autoDR",
     * "autoRC") of the patch, as RacFileCreator names and merges it.
     */
    private static void writeRacList(String oracleHome, String cookedPatchID, String kind,
                                     String patchID, ArrayList lines)
        throws IOException
    {
        // The file sits under the rac folder of the cooked ID given, not necessarily this object's
        // own.
        String name = RacFileCreator.listName(
            OPatchEnv.getPatchStorageRacDirectoryPath(oracleHome, cookedPatchID), kind, patchID);
        StringBuffer buff = new StringBuffer("PatchObject::writeRacList() writes ");
        buff.append(name).append(": ").append(lines);
        OLogger.debug(buff);
        RacFileCreator.write(name, lines);
    }
}
