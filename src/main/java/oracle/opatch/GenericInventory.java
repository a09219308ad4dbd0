package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The inventory of a home: its installed components and the patches installed on it
 * (inventory/ContentsXML/comps.xml and inventory/oneoffs/; "sainventory" in a stand-alone home).
 * Loaded, changed in memory and saved back by the sessions: comps.xml holds the components
 * (&lt;comp&gt;), the installed patches (&lt;oneoff&gt;) and for a cluster home the nodes
 * (&lt;node_list&gt;); oneoffs/&lt;id&gt;/etc/config holds each installed patch's own data.
 */
public class GenericInventory {

    /** the home, null for an inventory not tied to any home */
    protected String oracleHomePath;

    /** comps.xml as loaded and changed in memory */
    protected Document compsDoc;

    /** installed components, as PatchComponent */
    protected Vector components = new Vector();

    /** installed patches, as OneOffEntry, in comps.xml order */
    protected ArrayList oneOffs = new ArrayList();

    /** IDs of patches removed in memory whose oneoffs folders go at the next save */
    private ArrayList removedIDs = new ArrayList();

    protected GenericInventory(String oracleHomePath)
    {
        this.oracleHomePath = oracleHomePath;
    }

    /** @return an inventory not tied to any home: no components, no patches */
    public static GenericInventory createInstance()
    {
        return new GenericInventory(null);
    }

    /**
     * @return the inventory of the home oracleHomePath, for the session that works on patchID
     *         (an OracleHomeInventory, or an SAHomeInventory for a stand-alone home)
     */
    public static GenericInventory createInstance(String oracleHomePath, String patchID,
                                                  OPatchSession session)
    {
        StringBuffer buff = new StringBuffer("GenericInventory::createInstance() home \"");
        buff.append(oracleHomePath).append("\", patch \"").append(patchID).append("\"");
        buff.append(", stand-alone home: ").append(OPatchEnv.isStandAloneHome());
        OLogger.debug(buff);
        // A null home is refused here, though createInstance() without arguments builds one.
        if (oracleHomePath == null) {
            throw new IllegalArgumentException("GenericInventory: no Oracle Home given");
        }
        // Stand-alone is decided by OPatchEnv, not by the home given; patchID and session are only
        // logged.
        if (OPatchEnv.isStandAloneHome()) {
            return new SAHomeInventory(oracleHomePath);
        }
        return new OracleHomeInventory(oracleHomePath);
    }

    /** @return the inventory folder under root: "inventory", "sainventory" in a stand-alone home */
    private static String getInventoryLocation(String root)
    {
        StringBuffer buff = new StringBuffer(root);
        buff.append(File.separator);
        // The same flag picks the inventory class, so class and folder name agree.
        buff.append(OPatchEnv.isStandAloneHome() ? "sainventory" : "inventory");
        return buff.toString();
    }

    /** @return the location of comps.xml under the given home, e.g. "/oh/inventory/ContentsXML/comps.xml" */
    public static String getCompsXMLLocation(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(getInventoryLocation(oracleHomePath));
        buff.append(File.separator).append("ContentsXML");
        buff.append(File.separator).append("comps.xml");
        return buff.toString();
    }

    /** @return the location of the installed patches' folder under the given home, e.g. "/oh/inventory/oneoffs" */
    public static String getOneoffsLocation(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(getInventoryLocation(oracleHomePath));
        buff.append(File.separator).append("oneoffs");
        return buff.toString();
    }

    /**
     * Reads the inventory from the home: comps.xml, and for each installed patch its copy under
     * oneoffs/&lt;id&gt;.
     *
     * @exception RuntimeException when comps.xml is missing (installer home) or malformed
     */
    public void load()
    {
        StringBuffer buff = new StringBuffer("GenericInventory::load() home \"");
        buff.append(oracleHomePath).append("\"");
        OLogger.debug(buff);
        if (oracleHomePath == null) {
            return;
        }
        File comps = new File(getCompsXMLLocation(oracleHomePath));
        if (comps.exists()) {
            // Parsed by URI so the parser knows the file's own location.
            compsDoc = parse(new InputSource(comps.toURI().toString()), comps.getPath());
        } else if (OPatchEnv.isStandAloneHome()) {
            // A stand-alone home without comps.xml starts from an empty root, written out at the
            // first save.
            compsDoc = newDocument();
            compsDoc.appendChild(compsDoc.createElement("comps"));
        } else {
            throw new IllegalArgumentException(new StringBuffer("The inventory file \"")
                                               .append(comps.getPath())
                                               .append("\" does not exist.").toString());
        }
        // Pending folder deletions of earlier in-memory removals are dropped with the other
        // unsaved changes.
        removedIDs.clear();
        components = new Vector();
        oneOffs = new ArrayList();
        Element root = compsDoc.getDocumentElement();
        // Only direct children of the root count; other elements stay in the document but are
        // ignored.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            if (e.getTagName().equals("comp")) {
                components.add(new PatchComponent(e.getAttribute("name"),
                                                  e.getAttribute("version"), false));
            } else if (e.getTagName().equals("oneoff")) {
                oneOffs.add(loadOneOff(e));
            }
        }
        // Runs after comps.xml, so a subclass adds to the components just read.
        addOtherComponents();
        buff = new StringBuffer("GenericInventory::load() found ");
        buff.append(components.size()).append(" component(s), ");
        buff.append(oneOffs.size()).append(" patch(es)");
        OLogger.debug(buff);
    }

    /** Lets a subclass add installed components recorded outside comps.xml. */
    protected void addOtherComponents()
    {
    }

    /**
     * @return the entry of an installed patch: from its copy under oneoffs/&lt;id&gt;, or from its
     *         comps.xml entry alone when that copy cannot be loaded
     */
    private OneOffEntry loadOneOff(Element e)
    {
        String id = e.getAttribute("id");
        OneOffEntry entry = null;
        try {
            entry = new OneOffEntry(new PatchObject(oracleHomePath, id), oracleHomePath);
            // The applied value comes from the comps.xml entry, not from the patch's own copy.
            entry.setApplied(attr(e, "applied"));
        } catch (RuntimeException ex) {
            StringBuffer buff = new StringBuffer("GenericInventory::load() cannot load patch ");
            buff.append(id).append(" from \"");
            buff.append(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, id)).append("\": ");
            buff.append(ex.getMessage());
            OLogger.log(OLogger.WARNING, buff.toString());
            ArrayList bugs = new ArrayList();
            ArrayList comps = new ArrayList();
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element c = (Element) n;
                if (c.getTagName().equals("bug")) {
                    bugs.add(new Bug(c.getAttribute("id"), c.getAttribute("desc")));
                } else if (c.getTagName().equals("ref")) {
                    comps.add(new PatchComponent(c.getAttribute("name"),
                                                 c.getAttribute("version"), false));
                }
            }
            entry = new OneOffEntry(id, attr(e, "cooked_id"), attr(e, "applied"),
                                    (Bug[]) bugs.toArray(new Bug[bugs.size()]),
                                    (PatchComponent[]) comps.toArray(new PatchComponent[comps.size()]));
        }
        return entry;
    }

    /** @return the attribute's value, or null when it is not there */
    private static String attr(Element e, String name)
    {
        // DOM's getAttribute gives "" for a missing attribute; this keeps missing (null) apart
        // from empty.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** Reads the inventory from the home again, dropping changes not saved. */
    public void reload()
    {
        OLogger.debug(new StringBuffer("GenericInventory::reload()"));
        load();
    }

    /**
     * Releases the home's inventory taken by load(). load() holds nothing open (the lock is
     * Locker's), so the data stays readable.
     */
    public void release(String oracleHomePath)
    {
        // Only logs; nothing is freed.
        StringBuffer buff = new StringBuffer("GenericInventory::release() home \"");
        buff.append(oracleHomePath).append("\"");
        OLogger.debug(buff);
    }

    /** @return the home this inventory belongs to */
    public String getOracleHomePath()
    {
        return oracleHomePath;
    }

    /** @return the installed components, as PatchComponent (name, version) */
    public Vector getInstalledComponents()
    {
        // The live Vector, not a copy: changes made by callers reach this inventory.
        return components;
    }

    /** @return the installed patches */
    public OneOffEntry[] getInstalledPatches()
    {
        // A new array each call; its entries are the stored OneOffEntry objects.
        return (OneOffEntry[]) oneOffs.toArray(new OneOffEntry[oneOffs.size()]);
    }

    /**
     * @return one entry per given component, in the same order: the component itself when the
     *         home has it at that version, a PatchComponentHigherVersionFound when it has only a
     *         higher version, else a PatchComponentMissing. Versions are compared numerically,
     *         dot by dot. A patch set update (isMiniPatchSet) is checked the same way.
     */
    public PatchComponent[] haveComponents(PatchComponent[] asked, boolean isMiniPatchSet)
    {
        if (asked == null) {
            // A null request gives an empty array, never null.
            return new PatchComponent[0];
        }
        PatchComponent[] result = new PatchComponent[asked.length];
        for (int i = 0; i < asked.length; i++) {
            PatchComponent pc = asked[i];
            String higher = null;
            boolean found = false;
            for (int j = 0; j < components.size() && !found; j++) {
                PatchComponent installed = (PatchComponent) components.get(j);
                if (!installed.getName().equals(pc.getName())) {
                    continue;
                }
                int cmp = compareVersions(installed.getVersion(), pc.getVersion());
                if (cmp == 0) {
                    found = true;
                } else if (cmp > 0
                           && (higher == null || compareVersions(installed.getVersion(), higher) > 0)) {
                    higher = installed.getVersion();
                }
            }
            if (found) {
                result[i] = pc;
            } else if (higher != null) {
                result[i] = new PatchComponentHigherVersionFound(pc.getName(), pc.getVersion(), higher);
            } else {
                result[i] = new PatchComponentMissing(pc.getName(), pc.getVersion());
            }
            StringBuffer buff = new StringBuffer("GenericInventory::haveComponents() ");
            buff.append(pc.getName()).append(" ").append(pc.getVersion()).append(": ");
            buff.append(found ? "present" : (higher != null ? "higher version " + higher : "missing"));
            OLogger.debug(buff);
        }
        return result;
    }

    /**
     * Compares two versions numerically, dot by dot ("11.2.0.10" > "11.2.0.9"); a missing part
     * counts as 0, parts that are not numbers are compared as text.
     */
    static int compareVersions(String v1, String v2)
    {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String part1 = i < parts1.length ? parts1[i].trim() : "0";
            String part2 = i < parts2.length ? parts2[i].trim() : "0";
            int cmp;
            try {
                long n1 = Long.parseLong(part1);
                long n2 = Long.parseLong(part2);
                cmp = n1 < n2 ? -1 : (n1 > n2 ? 1 : 0);
            } catch (NumberFormatException e) {
                // Text comparison once either part is not a number, an empty or too-long one
                // included: "10" sorts below "9a".
                cmp = part1.compareTo(part2);
            }
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Adds the patch to the inventory in memory: its comps.xml entry (the text of
     * PatchObject.getOneOffEntryInCompsXML(), replacing an entry of the same ID) and its
     * OneOffEntry. savePatch writes it to disk.
     */
    public void registerPatch(PatchObject patchObject)
    {
        String id = patchObject.getPatchID();
        StringBuffer buff = new StringBuffer("GenericInventory::registerPatch() patch ");
        buff.append(id);
        OLogger.debug(buff);
        String text = patchObject.getOneOffEntryInCompsXML();
        // The entry is parsed on its own and imported, as DOM refuses to append a node owned by
        // another document.
        Document d = parse(new InputSource(new StringReader(text)), "comps.xml entry of patch " + id);
        // An existing entry of the same ID goes first, so each ID appears once; the new one is
        // appended last.
        removeFromMemory(id);
        Element entry = (Element) compsDoc.importNode(d.getDocumentElement(), true);
        compsDoc.getDocumentElement().appendChild(entry);
        OneOffEntry oneOff = new OneOffEntry(patchObject, oracleHomePath);
        oneOff.setApplied(attr(entry, "applied"));
        oneOffs.add(oneOff);
        // Registering a patch removed in memory cancels the deletion of its folder at the next
        // save.
        removedIDs.remove(id);
    }

    /**
     * Writes the registered patch to the home's inventory on disk: its etc/config copied to
     * oneoffs/&lt;id&gt;, then comps.xml as it stands in memory.
     */
    public void savePatch(PatchObject patchObject)
    {
        String id = patchObject.getPatchID();
        String src = new StringBuffer(patchObject.getPatchLocation()).append(File.separator)
                .append("etc").append(File.separator).append("config").toString();
        String dst = new StringBuffer(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, id))
                .append(File.separator).append("etc").append(File.separator).append("config")
                .toString();
        StringBuffer buff = new StringBuffer("GenericInventory::savePatch() copy \"");
        buff.append(src).append("\" to \"").append(dst).append("\"");
        OLogger.debug(buff);
        File dstDir = new File(dst);
        // The old copy is deleted first so files no longer in the patch's etc/config do not
        // remain.
        if (dstDir.exists()) {
            deleteRecurse(dstDir);
        }
        try {
            copyRecurse(new File(src), dstDir);
        } catch (IOException e) {
            RuntimeException re = new RuntimeException(new StringBuffer("Cannot copy \"")
                    .append(src).append("\" to \"").append(dst).append("\": ")
                    .append(e.getMessage()).toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        // comps.xml is written only after the copy succeeds; a failed copy leaves it unchanged on
        // disk.
        saveToDisk();
    }

    /** Removes the patch from the inventory in memory; the next save removes it from disk. */
    public void removePatchFromInventoryInMemory(PatchObject patchObject)
    {
        String id = patchObject.getPatchID();
        OLogger.debug(new StringBuffer("GenericInventory::removePatchFromInventoryInMemory() patch ")
                      .append(id));
        removeFromMemory(id);
        // Keeps removedIDs free of duplicates.
        if (!removedIDs.contains(id)) {
            removedIDs.add(id);
        }
    }

    /** Takes the patch's comps.xml entry and OneOffEntry out of memory. */
    private void removeFromMemory(String id)
    {
        Element root = compsDoc.getDocumentElement();
        NodeList list = root.getElementsByTagName("oneoff");
        // Backwards, as this NodeList is live and shrinks on removal. It finds oneoff elements at
        // any depth, unlike load.
        for (int i = list.getLength() - 1; i >= 0; i--) {
            Element e = (Element) list.item(i);
            if (e.getAttribute("id").equals(id)) {
                e.getParentNode().removeChild(e);
            }
        }
        // Backwards so that remove(i) skips no entry.
        for (int i = oneOffs.size() - 1; i >= 0; i--) {
            if (id.equals(((OneOffEntry) oneOffs.get(i)).getID())) {
                oneOffs.remove(i);
            }
        }
    }

    /**
     * Removes the patch from the inventory (if still there), then saves the inventory to disk:
     * comps.xml without it, and its oneoffs/&lt;id&gt; folder deleted. node is not used: the
     * inventory is the local home's.
     */
    public void removePatchFromDiskAndSaveInventoryToDisk(String node, PatchObject patchObject)
    {
        OLogger.debug(new StringBuffer("GenericInventory::removePatchFromDiskAndSaveInventoryToDisk() patch ")
                      .append(patchObject.getPatchID()).append(", node ").append(node));
        // A patch already gone from memory changes nothing here but still has its folder queued.
        removePatchFromInventoryInMemory(patchObject);
        saveToDisk();
    }

    /**
     * Writes comps.xml from memory (to a new file renamed over the old one), then deletes the
     * oneoffs folders of the patches removed.
     */
    private void saveToDisk()
    {
        String location = getCompsXMLLocation(oracleHomePath);
        File comps = new File(location);
        // Written to a temporary file and renamed, so a failed write does not leave a half-written
        // comps.xml.
        File tmp = new File(location + ".tmp");
        OLogger.debug(new StringBuffer("GenericInventory::saveToDisk() writing \"").append(location)
                      .append("\""));
        OutputStream out = null;
        try {
            comps.getParentFile().mkdirs();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // This key is read by the JDK's built-in transformer; without it INDENT adds line
            // breaks only.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            OPatchSessionHelper.setFileEncodingValue(t, location);
            out = new FileOutputStream(tmp);
            t.transform(new DOMSource(compsDoc), new StreamResult(out));
            out.close();
            // A null stream tells the finally block the write succeeded; otherwise the temporary
            // file is deleted.
            out = null;
            if (!tmp.renameTo(comps)) {
                throw new IOException("cannot rename \"" + tmp + "\" to \"" + comps + "\"");
            }
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(new StringBuffer("Cannot write \"")
                    .append(location).append("\": ").append(e.getMessage()).toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    OLogger.printStackTrace(e);
                }
                tmp.delete();
            }
        }
        // Folders are deleted only after comps.xml is written; a failed write keeps the list for
        // the next save.
        for (int i = 0; i < removedIDs.size(); i++) {
            File dir = new File(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,
                                                                 (String) removedIDs.get(i)));
            if (dir.exists()) {
                deleteRecurse(dir);
            }
        }
        removedIDs.clear();
    }

    /** @return the XML read from in, without the whitespace between elements */
    private static Document parse(InputSource in, String what)
    {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Comments are dropped on reading, so a save writes comps.xml without them.
            f.setIgnoringComments(true);
            Document d = f.newDocumentBuilder().parse(in);
            // Old whitespace goes so that each save indents afresh instead of adding blank lines.
            stripBlanks(d.getDocumentElement());
            return d;
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(new StringBuffer("Cannot read ")
                    .append(what).append(": ").append(e.getMessage()).toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    private static Document newDocument()
    {
        try {
            DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return b.newDocument();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /** Drops whitespace-only text, so that the written file is indented afresh. */
    private static void stripBlanks(Node n)
    {
        Node c = n.getFirstChild();
        while (c != null) {
            // The next sibling is taken before c may be removed.
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().length() == 0) {
                n.removeChild(c);
            } else if (c.getNodeType() == Node.ELEMENT_NODE) {
                stripBlanks(c);
            }
            c = next;
        }
    }

    /** Copies the folder src with all it holds to dst. */
    private static void copyRecurse(File src, File dst) throws IOException
    {
        if (src.isDirectory()) {
            // An existing folder is reused; files in it of the same name are overwritten.
            if (!dst.isDirectory() && !dst.mkdirs()) {
                throw new IOException("cannot create \"" + dst + "\"");
            }
            String[] names = src.list();
            for (int i = 0; names != null && i < names.length; i++) {
                copyRecurse(new File(src, names[i]), new File(dst, names[i]));
            }
            return;
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the file.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Deletes the file or folder f with all it holds. */
    private static void deleteRecurse(File f)
    {
        // listFiles gives null for a plain file, so only the file itself is deleted.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteRecurse(children[i]);
        }
        // A failed delete is only logged; the rest of the tree is still tried.
        if (!f.delete()) {
            OLogger.log(OLogger.WARNING, "GenericInventory: cannot delete \"" + f + "\"");
        }
    }
}
