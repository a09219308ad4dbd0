/*
 * Parses a patch's inventory.xml once, in the constructor, and keeps the result in
 * immutable-looking fields that the getters hand out directly. readRoot checks and parses the file
 * and attr/flag read the root's attributes, so an absent string attribute stays null and an absent
 * flag takes its default. The root's direct child elements are then sorted by tag into lists,
 * which become arrays that are never null and are empty when no such child appears. Products and
 * component lists are grouped by name through addNameVersion, and the nested NameVersionPair lets
 * OneOffEntry take these arrays as its own.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The patch's own data as read from its etc/config/inventory.xml: the attributes of the root
 * element <patch> (id, dates, flags, types) and its child elements (bugs, platforms, patch ids
 * it depends on, executables, products and components).
 */
public class PatchInventory {

    /**
     * Trimmed and never empty once construction succeeds, since a blank id throws.
     */
    private String patchID;
    private String creationDate;
    private String patchType;
    private String productFamily;
    private String productType;
    /**
     * Trimmed text of the last shutdown_message child; null when the patch has none.
     */
    private String shutdownMessage;
    private String minOPatchVersion;

    private boolean rolling;
    private boolean rollbackable;
    private boolean shutdown;
    private boolean online;
    private boolean sqlRelated;
    private boolean miniPatchSet;
    private boolean auto;
    private boolean portal;
    private boolean noOp;
    private boolean forceAllNode;
    private boolean skipActiveFilesCheck;

    /**
     * Filled only by the constructor, in the order the children appear in the file.
     */
    private Bug[] bugs;
    private Platform[] platforms;
    private String[] executables;
    private String[] prereqIDs;
    private String[] coreqIDs;
    private String[] overlayIDs;
    private WLSPatch[] wlsPrereqs;
    private UpdateComponent[] updateComponents;
    private NameVersionPair[] products;
    private NameVersionPair[] systemComponents;
    private NameVersionPair[] applicationShutdowns;

    /**
     * Reads inventory.xml.
     *
     * @throws RuntimeException naming the file and the fault when it is missing or malformed
     */
    PatchInventory(File inventoryXML) throws RuntimeException
    {
        OLogger.debug(new StringBuffer("PatchInventory::PatchInventory() reads ").append(inventoryXML));
        // Any failure here throws before a field is set, so a bad file never yields a partly
        // filled object.
        Element root = readRoot(inventoryXML, "patch");

        // DOM getAttribute returns "" for an absent attribute, so a missing id and an id of spaces
        // both reach the throw below.
        patchID = root.getAttribute("id").trim();
        if (patchID.equals("")) {
            throw new RuntimeException(inventoryXML + ": the element <patch> has no id");
        }
        // attr, unlike getAttribute, gives null for an absent attribute, so these fields are null
        // rather than "" when the file omits them.
        creationDate = attr(root, "created");
        patchType = attr(root, "patch_type");
        productFamily = attr(root, "product_family");
        productType = attr(root, "product_type");
        minOPatchVersion = attr(root, "min_opatch_version");

        rolling = flag(root, "rolling", false);
        // The only flag defaulting to true: a patch that does not say otherwise counts as
        // rollbackable.
        rollbackable = flag(root, "rollbackable", true);
        shutdown = flag(root, "shutdown", false);
        online = flag(root, "online", false);
        sqlRelated = flag(root, "sql", false);
        miniPatchSet = flag(root, "patchset_update", false);
        auto = flag(root, "auto", false);
        portal = flag(root, "portal", false);
        noOp = flag(root, "no_op", false);
        forceAllNode = flag(root, "force_all_node", false);
        skipActiveFilesCheck = flag(root, "skip_active_files_check", false);

        ArrayList bugList = new ArrayList();
        ArrayList platformList = new ArrayList();
        ArrayList exeList = new ArrayList();
        ArrayList prereqList = new ArrayList();
        ArrayList coreqList = new ArrayList();
        ArrayList overlayList = new ArrayList();
        ArrayList wlsList = new ArrayList();
        ArrayList updateList = new ArrayList();
        ArrayList productList = new ArrayList();
        ArrayList sysCompList = new ArrayList();
        ArrayList appShutList = new ArrayList();

        // Only direct children are read; elements nested deeper, text, comments and tags not named
        // below are skipped without error.
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) n;
            String tag = e.getTagName();
            if (tag.equals("bug")) {
                bugList.add(new Bug(attr(e, "id"), attr(e, "desc")));
            } else if (tag.equals("platform")) {
                platformList.add(new Platform(attr(e, "id"), attr(e, "desc")));
            } else if (tag.equals("prereq")) {
                prereqList.add(attr(e, "id"));
            } else if (tag.equals("coreq")) {
                coreqList.add(attr(e, "id"));
            } else if (tag.equals("overlay")) {
                overlayList.add(attr(e, "id"));
            } else if (tag.equals("executable")) {
                // Stored as getPlatformDependentPath returns it, not as written in the file.
                exeList.add(PatchObjectUtil.getPlatformDependentPath(attr(e, "path")));
            } else if (tag.equals("shutdown_message")) {
                // A later shutdown_message replaces an earlier one.
                shutdownMessage = e.getTextContent().trim();
            } else if (tag.equals("product")) {
                // Repeated names merge: product name="db" version="11.2" then name="db"
                // version="12.1" give one pair db with versions [11.2, 12.1].
                addNameVersion(productList, attr(e, "name"), attr(e, "version"));
            } else if (tag.equals("system_component")) {
                addNameVersion(sysCompList, attr(e, "name"), attr(e, "version"));
            } else if (tag.equals("application_shutdown")) {
                addNameVersion(appShutList, attr(e, "name"), attr(e, "version"));
            } else if (tag.equals("update_component")) {
                // required defaults to false when the element lacks it.
                updateList.add(new UpdateComponent(attr(e, "name"), attr(e, "from_version"),
                                                   attr(e, "to_version"), flag(e, "required", false)));
            } else if (tag.equals("wls_prereq")) {
                wlsList.add(new WLSPatch(attr(e, "id"), true));
            }
        }

        // toArray with a zero-length array returns a new array of the list's exact size and type,
        // keeping file order.
        bugs = (Bug[]) bugList.toArray(new Bug[0]);
        platforms = (Platform[]) platformList.toArray(new Platform[0]);
        executables = (String[]) exeList.toArray(new String[0]);
        prereqIDs = (String[]) prereqList.toArray(new String[0]);
        coreqIDs = (String[]) coreqList.toArray(new String[0]);
        overlayIDs = (String[]) overlayList.toArray(new String[0]);
        wlsPrereqs = (WLSPatch[]) wlsList.toArray(new WLSPatch[0]);
        updateComponents = (UpdateComponent[]) updateList.toArray(new UpdateComponent[0]);
        products = (NameVersionPair[]) productList.toArray(new NameVersionPair[0]);
        systemComponents = (NameVersionPair[]) sysCompList.toArray(new NameVersionPair[0]);
        applicationShutdowns = (NameVersionPair[]) appShutList.toArray(new NameVersionPair[0]);
    }

    /**
     * Parses an XML file of the patch format and returns its root element.
     *
     * @throws RuntimeException when the file is missing, unreadable, not XML or has another root
     */
    static Element readRoot(File xml, String rootName) throws RuntimeException
    {
        if (!xml.isFile()) {
            throw new RuntimeException(xml + " is missing");
        }
        Document doc = null;
        try {
            // A new factory with default settings per call, so the parser is not namespace-aware
            // and validates nothing.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The fault goes into the exception's message, not to the console.
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(xml);
        } catch (Exception e) {
            // Parser, I/O and configuration faults all become one RuntimeException naming the
            // file; the parser's stack trace is copied onto it so the log shows where parsing
            // stopped.
            RuntimeException re = new RuntimeException(xml + " is malformed: " + e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        Element root = doc.getDocumentElement();
        // The comparison is exact and case-sensitive on the qualified name, so a prefixed root
        // such as p:patch is rejected.
        if (!root.getTagName().equals(rootName)) {
            throw new RuntimeException(xml + ": the root element is <" + root.getTagName()
                                       + ">, not <" + rootName + ">");
        }
        return root;
    }

    /** @return the attribute's value, or null when the element does not have it */
    static String attr(Element e, String name)
    {
        // Separates absent from empty: an attribute written as name="" returns "", not null.
        if (!e.hasAttribute(name)) {
            return null;
        }
        return e.getAttribute(name);
    }

    /** @return the boolean attribute ("true"/"false"), or def when it is absent */
    static boolean flag(Element e, String name, boolean def)
    {
        if (!e.hasAttribute(name)) {
            return def;
        }
        // Trimmed and case-insensitive, so " TRUE " is true; any other present value, such as
        // "yes", is false rather than the default.
        return e.getAttribute(name).trim().equalsIgnoreCase("true");
    }

    /** Adds the version to the pair of that name in the list, or a new pair. */
    private static void addNameVersion(ArrayList pairs, String name, String version)
    {
        // Exact, case-sensitive name match; a merged pair keeps the position of the name's first
        // occurrence.
        for (int i = 0; i < pairs.size(); i++) {
            NameVersionPair nv = (NameVersionPair) pairs.get(i);
            if (nv.getName().equals(name)) {
                // An absent version still registers the name, so a pair can end up with an empty
                // version list.
                if (version != null) {
                    nv.getVersions().add(version);
                }
                return;
            }
        }
        ArrayList versions = new ArrayList();
        if (version != null) {
            versions.add(version);
        }
        pairs.add(new NameVersionPair(name, versions));
    }

    public String getPatchID()
    {
        return patchID;
    }

    public String getCreationDate()
    {
        return creationDate;
    }

    public String getPatchType()
    {
        return patchType;
    }

    public String getProductFamily()
    {
        return productFamily;
    }

    public String getProductType()
    {
        return productType;
    }

    public String getShutdownMessage()
    {
        return shutdownMessage;
    }

    /** @return the lowest OPatch version able to apply the patch, or null when none is set */
    public String getMinOPatchVersion()
    {
        return minOPatchVersion;
    }

    public Bug[] getBugs()
    {
        return bugs;
    }

    public Platform[] getPlatforms()
    {
        return platforms;
    }

    /** @return the executables' paths relative to the home */
    public String[] getExecutables()
    {
        return executables;
    }

    public String[] getPrereqIDs()
    {
        return prereqIDs;
    }

    public String[] getCoreqIDs()
    {
        return coreqIDs;
    }

    public String[] getOverlayIDs()
    {
        return overlayIDs;
    }

    public WLSPatch[] getWlsPrereqs()
    {
        return wlsPrereqs;
    }

    public UpdateComponent[] getUpdateComponents()
    {
        return updateComponents;
    }

    public NameVersionPair[] getProducts()
    {
        return products;
    }

    public NameVersionPair[] getSystemComponents()
    {
        return systemComponents;
    }

    public NameVersionPair[] getApplicationShutdowns()
    {
        return applicationShutdowns;
    }

    public boolean isRolling()
    {
        return rolling;
    }

    public boolean isRollbackable()
    {
        return rollbackable;
    }

    public boolean isShutdown()
    {
        return shutdown;
    }

    public boolean isOnline()
    {
        return online;
    }

    public boolean isSqlRelated()
    {
        return sqlRelated;
    }

    /** @return true when the patch is a "Patchset Update" */
    public boolean isMiniPatchSet()
    {
        return miniPatchSet;
    }

    /** @return true when the patch is "auto-enabled" */
    public boolean isAuto()
    {
        return auto;
    }

    public boolean isPortal()
    {
        return portal;
    }

    public boolean isNoOp()
    {
        return noOp;
    }

    public boolean isForceAllNode()
    {
        return forceAllNode;
    }

    public boolean isSkipActiveFilesCheck()
    {
        return skipActiveFilesCheck;
    }

    /**
     * A product name and the versions of it the patch applies to.
     */
    public static class NameVersionPair extends OneOffEntry.NameVersionPair {

        /**
         * Package-private so only this package builds pairs; being a subclass, an array of these
         * can be assigned to OneOffEntry's NameVersionPair[] fields by array covariance.
         */
        NameVersionPair(String name, ArrayList versions)
        {
            super(name, versions);
        }
    }
}
