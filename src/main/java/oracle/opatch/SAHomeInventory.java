package oracle.opatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The inventory of a stand-alone home (sainventory/ContentsXML/comps.xml, created at the first
 * save), which also keeps the home's product XML file, &lt;home&gt;/product.xml:
 * &lt;product name="..." version="..."/&gt;, the product the home holds, which counts as an
 * installed component.
 */
public class SAHomeInventory extends GenericInventory {

    SAHomeInventory(String oracleHomePath)
    {
        super(oracleHomePath);
    }

    /**
     * Adds the product of product.xml (its first element with a name and a version), when the
     * file is there and readable, to the components.
     */
    protected void addOtherComponents()
    {
        // When product.xml is missing or unreadable, the components list stays as the parent built
        // it.
        String[] product = readProductXML(oracleHomePath);
        if (product != null) {
            // Index 0 holds the name and index 1 the version, as readProductXML returns them.
            components.add(new PatchComponent(product[0], product[1], false));
        }
    }

    /**
     * @return {name, version} of the first element of the home's product.xml that has both a name
     *         and a version attribute; null when the file is missing, malformed or has none
     */
    public static String[] readProductXML(String oracleHomePath)
    {
        File f = new File(oracleHomePath, "product.xml");
        // A missing file or a folder named product.xml gives null without parsing.
        if (!f.isFile()) {
            return null;
        }
        try {
            // The "*" tag name lists every element in document order, root first. So <product
            // name="a" version="1"/> gives {"a", "1"}.
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
                           .getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                // getElementsByTagName returns only elements, so this cast holds.
                Element e = (Element) all.item(i);
                if (e.hasAttribute("name") && e.hasAttribute("version")) {
                    return new String[]{e.getAttribute("name"), e.getAttribute("version")};
                }
            }
        } catch (Exception e) {
            // Parser set-up and parse errors alike end in null, with only a debug line.
            OLogger.debug(new StringBuffer("SAHomeInventory::readProductXML() ").append(e.getMessage()));
        }
        return null;
    }

    /**
     * Saves the home's product XML file: when this session has to create it, writes the product
     * and version the user selected to &lt;home&gt;/product.xml.
     *
     * @exception RuntimeException when the file cannot be written
     */
    public void saveProductXML()
    {
        String product = OPatchEnv.getSelectedProduct();
        String version = OPatchEnv.getSelectedVersion();
        StringBuffer buff = new StringBuffer("SAHomeInventory::saveProductXML() needed: ");
        buff.append(OPatchEnv.isProductXMLCreationNeeded()).append(", product ").append(product);
        buff.append(", version ").append(version);
        OLogger.debug(buff);
        // Nothing is written unless this session was marked to create the file and the user chose
        // a product.
        if (!OPatchEnv.isProductXMLCreationNeeded() || product == null || product.equals("")) {
            return;
        }
        String location = oracleHomePath + File.separator + "product.xml";
        // The declared encoding must match the writer's charset below.
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<product name=\"").append(PatchObject.xmlEscape(product));
        xml.append("\" version=\"").append(PatchObject.xmlEscape(version)).append("\"/>\n");
        try {
            // FileOutputStream replaces any existing product.xml.
            Writer w = new OutputStreamWriter(new FileOutputStream(location), "UTF-8");
            try {
                w.write(xml.toString());
            } finally {
                // The writer is closed even when the write fails, so the file handle is released.
                w.close();
            }
        } catch (IOException e) {
            RuntimeException re = new RuntimeException(new StringBuffer("Cannot write \"")
                    .append(location).append("\": ").append(e.getMessage()).toString());
            // The original stack trace is kept, so the log points at the failed I/O call.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }
}
