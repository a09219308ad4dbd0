package oracle.opatch;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The inventory of an installer-managed home (inventory/ContentsXML/comps.xml), which also knows
 * the home's installer data: its nodes, from the node_list of comps.xml, for a cluster home.
 */
public class OracleHomeInventory extends GenericInventory {

    OracleHomeInventory(String oracleHomePath)
    {
        super(oracleHomePath);
    }

    /**
     * @return the installer's data on this home: its nodes (none when comps.xml has no
     *         node_list); loads the inventory first if that was not done
     */
    public OUIOracleHomeInfo getOUIOracleHomeInfo()
    {
        // Relies on load() filling compsDoc.
        if (compsDoc == null) {
            load();
        }
        ArrayList names = new ArrayList();
        ArrayList homes = new ArrayList();
        int local = -1;
        // Only the first node_list counts. getElementsByTagName searches all descendants, so a
        // node nested at any depth under it is taken.
        NodeList lists = compsDoc.getDocumentElement().getElementsByTagName("node_list");
        if (lists.getLength() > 0) {
            NodeList nodes = ((Element) lists.item(0)).getElementsByTagName("node");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element n = (Element) nodes.item(i);
                names.add(n.getAttribute("name"));
                // getAttribute gives "" for an absent attribute, so hasAttribute is checked to
                // record null instead. names and homes stay parallel, index by index.
                homes.add(n.hasAttribute("home") ? n.getAttribute("home") : null);
                // The first node marked local="true" wins; later ones are ignored.
                if (local < 0 && "true".equals(n.getAttribute("local"))) {
                    local = i;
                }
            }
        }
        // Without a local flag the first node is taken as local. With no nodes at all the index
        // stays -1.
        if (local < 0 && names.size() > 0) {
            local = 0;
        }
        StringBuffer buff = new StringBuffer("OracleHomeInventory::getOUIOracleHomeInfo() nodes ");
        buff.append(names).append(", local index ").append(local);
        OLogger.debug(buff);
        return new OUIOracleHomeInfo(oracleHomePath,
                                     (String[]) names.toArray(new String[names.size()]),
                                     (String[]) homes.toArray(new String[homes.size()]),
                                     local);
    }
}
