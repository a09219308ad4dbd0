/*
 * Checks whether a patch, given either as a directory or as a map of resources unpacked from a
 * zip, is an engineered system patch, and builds an EngineeredSystemPatch object from it. Both
 * forms parse bundle.xml through BundleXmlHelper. The isPatchValid paths then read the fvalue
 * element: its function number picks a HashComputeFunction from the static hashFunctions table,
 * and the length of its value picks SHA-1 or SHA-256. The chosen function digests the patch's
 * metadata, and the result must equal the stored value, or a PatchPackageException is thrown. The
 * generate paths copy the patch ID, scripts, bundle.xml text, automation XMLs and
 * messages.properties content into the patch object. The static IsSubPatchCompositePatch helper
 * looks for a sub-patch that has both inventory.xml and composite.xml under etc/config.
 */
package oracle.dbsysmodel.engineeredsystem;

import dbmodel.bundle_xml.SystemPatchBundleXML;
import dbmodel.bundle_xml.fvalue;
import dbmodel.patchmodel.EngineeredSystemPatch;
import dbmodel.patchmodel.PatchPackage;
import dbmodel.util.BundleValidationException;
import dbmodel.util.BundleXmlException;
import dbmodel.util.BundleXmlHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbsysmodel.patchsdk.PatchPackageException;
import oracle.dbsysmodel.patchsdk.PatchValidatorAndGenerator;
import oracle.dbsysmodel.patchsdk.ZipStringResource;

/**
 * EngineeredSystem Patch Validator and Generator.
 *  <code>EngineeredSystemPatchValidatorAndGenerator </code>
 *
 */
public class EngineeredSystemPatchValidatorAndGenerator implements PatchValidatorAndGenerator {
    static Logger logger = Logger.getLogger(EngineeredSystemPatchValidatorAndGenerator.class.getName());
    /** Name of the bundle.xml file in a patch. **/
    public static final String BUNDLE_XML = "bundle.xml";
    /** Name of the automation folder in a patch **/
    public static final String AUTOMATION_XML = "automation";
    public static final String BUNDLE_XML_NAME = "bundle.xml";
    /**
     * File name inside the automation folder that generate(String) stores as the patch's resource
     * bundle instead of adding it to the automation XMLs.
     */
    public static final String RESOURCE_BUNDLE = "messages.properties";
    //directory of the config files
    public static final String ETC_CONFIG = "etc" + File.separator + "config";
    //file path of actions.xml
    public static final String ACTIONS_XML = ETC_CONFIG +File.separator + "actions.xml";

    //file path of inventory.xml
    public static final String INVENTORY_XML = ETC_CONFIG + File.separator + "inventory.xml";
    
    //file path of composite.xml
    public static  final String COMPOSITE_XML = ETC_CONFIG + File.separator + "composite.xml";

    /**
     * Maps the number in fvalue's function attribute to the strategy that chooses and digests the
     * metadata. Only 1, 2 and 3 are registered below, and any other number makes both isPatchValid
     * overloads throw.
     */
    public static HashMap<Integer, HashComputeFunction> hashFunctions = new HashMap<Integer, HashComputeFunction>();

    static {
        hashFunctions.put(1, new InventoryAndActionOnly());
        hashFunctions.put(2, new IncludeAutomationXml());
        hashFunctions.put(3, new InventoryAndActionOnlyV2());
    }

    /**
     *
     * @param patchLocation Location of the patch
     * @return true if the patch is an engineered system patch
     */
    public boolean isPatchValid(String patchLocation) throws PatchPackageException {
        assert patchLocation != null;
        // Returns false rather than throwing when bundle.xml is absent or fails validation,
        // because validateAndGenerateSystemBundleXml reports those two cases with null.
        SystemPatchBundleXML esysbundle = validateAndGenerateSystemBundleXml(patchLocation);
        if (esysbundle == null)
            return false;

        fvalue fv = esysbundle.getFvalue();
        String hv = fv.getValue();
        // A missing value is treated as empty so that the length check and the comparison below
        // still work; an empty value can then only match the empty string that computeHash returns
        // for an empty input.
        if (hv == null) {
            hv = new String();
        }
        String function = fv.getFunction();
        // 0: sha-1
        // 1: sha-256 (hash value of at least 64 characters)
        int hashAlgo = 0;
        // The algorithm is inferred from the length of the stored hex digest. A SHA-1 digest is 40
        // hex characters and a SHA-256 digest is 64, so a 40-character value selects SHA-1 and a
        // 64-character value selects SHA-256.
        if (hv.length() >= 64) {
            hashAlgo = 1;
        }

        // The function attribute is parsed as an integer, so a value that is not numeric ends with
        // a NumberFormatException here instead of reaching the unsupported-function branch.
        HashComputeFunction hashComputeFunction = hashFunctions.get(new Integer(function));
        if (hashComputeFunction != null) {
            // The strategy uses the parsed bundle to decide which files under patchLocation are
            // covered. computeHash sorts and digests those files, and its lowercase hex result
            // must equal the stored value exactly, case included.
            List<String> metaList = hashComputeFunction.fileList(patchLocation, esysbundle);
            String valueComp = hashComputeFunction.computeHash(metaList, hashAlgo);
            if (!valueComp.equals(hv)) {
                throw new PatchPackageException("Engineered System Patch may be modified. Please try the same patch from MOS");
            }
            return true;

        } else {
            // The bundle.xml path is rebuilt here only so the error message can name it.
            StringBuffer bundleXMLLoc = new StringBuffer(patchLocation);
            bundleXMLLoc.append(File.separator);
            bundleXMLLoc.append(BUNDLE_XML);
            File bxml = new File(bundleXMLLoc.toString());
            throw new PatchPackageException("Hash function of fvalue in \"" + bxml.getAbsolutePath() + "\" is not supported in current version.");
        }
    }


    /**
     * Checks that patchLocation is an existing directory and parses its bundle.xml. Returns null
     * when bundle.xml is missing or is not a valid engineered system bundle. Throws when the
     * directory is missing or is not a directory, when bundle.xml is not a regular file, or when
     * parsing itself fails.
     */
    public SystemPatchBundleXML validateAndGenerateSystemBundleXml(String patchLocation) throws PatchPackageException {
        File patchDir = new File(patchLocation);
        if (!(patchDir.exists()))
            throw new PatchPackageException("The given patchLocation " + patchLocation + " does not exist");
        if (!(patchDir.isDirectory()))
            throw new PatchPackageException("The patch specified by the given location " + patchLocation + " is not a directory");
        StringBuffer bundleXMLLoc = new StringBuffer(patchLocation);
        bundleXMLLoc.append(File.separator);
        bundleXMLLoc.append(BUNDLE_XML);
        File bxml = new File(bundleXMLLoc.toString());
        if (!(bxml.exists())) {
            logger.log(Level.SEVERE, "Bundle.xml was not found at the given patch location " + bundleXMLLoc.toString());
            return null;
        }
        if (!(bxml.isFile())) {
            logger.log(Level.SEVERE, "Bundle.xml was found but it is not a file.");
            throw new PatchPackageException("Bundle.xml was found at location " + bxml.getAbsolutePath() + " but it is not a file");
        }

        SystemPatchBundleXML esysbundle;
        try {
            BundleXmlHelper bhxml = new BundleXmlHelper();
            esysbundle = bhxml.readBundle(bxml);
        } catch (BundleXmlException e) {
            throw new PatchPackageException("Exception was thrown while creating the bundleXml" +
                    " object from the bundleXml. ", e);
        } catch (BundleValidationException e) {
            logger.log(Level.SEVERE, "The given patch has bundle.xml but it could not be" +
                    "validated to be a Engineered System Patch bundleXml. ");
            return null;
        }
        return esysbundle;
    }

    /**
     * Checks whether the input patch is a Engineered System Patch from a collection of resources of the patch.
     * @param map Map of String(resource name) and the Resource as byte[]:
     *            the "bundle.xml" must exist with a key named 'BUNDLE'.
     *
     * @return true if the patch is a Engineered System patch .
     */
    public boolean isPatchValid(Map map) throws PatchPackageException {
             
        // The map must hold, under ZipStringResource keys, two-element arrays of entry name and
        // bytes for bundle.xml and for the apply and rollback automation files, and nested maps
        // from entry name to bytes for the inventory and action files. An empty bundle array means
        // bundle.xml is absent.
        assert !map.isEmpty();
        
        Object[] bundleXMLArray = (Object[]) map.get(ZipStringResource.BUNDLE);
        if (bundleXMLArray.length == 0) {
            logger.log(Level.FINE, "Bundle.xml was not found in the given patch zip file ");
            return false;
        }
        //the entries of the apply and rollback automation
        Object[] applyAutoArray = (Object[]) map.get(ZipStringResource.APPLYAUTO);
        Object[] rollbackAutoArray = (Object[]) map.get(ZipStringResource.ROLLBACKAUTO);

        // 1. check bundle.xml first
        InputStream bundleXML = new ByteArrayInputStream((byte[]) bundleXMLArray[1]);

        // The automation bytes and names stay null when their arrays are missing or empty; they
        // are added to the digest input only further down, and only for function 2.
        byte[] applyAutomation = null;
        byte[] rollbackAutomation = null;
        String applyAutoEntry = null;
        String rollbackAutoEntry = null;
        //the content of apply.auto
        if (applyAutoArray != null && applyAutoArray.length != 0) {
            applyAutomation = (byte[]) applyAutoArray[1];
            applyAutoEntry = (String) applyAutoArray[0];
        }
        //the content of rollback.auto
        if (rollbackAutoArray != null && rollbackAutoArray.length != 0) {
            rollbackAutomation = (byte[]) rollbackAutoArray[1];
            rollbackAutoEntry = (String) rollbackAutoArray[0];
        }

        // Keyed by entry name because computeHash sorts these keys to fix the digest order.
        // Inventory and action entries are always included, whatever the function number.
        HashMap<String, byte[]> metaMap = new HashMap<String, byte[]>();
        
        //the content of inventory
        if (map.containsKey(ZipStringResource.INVENTORY)) {
            Map inventoryAutoMap = (Map) map.get(ZipStringResource.INVENTORY);
            Iterator invIterator = inventoryAutoMap.entrySet().iterator();
            while (invIterator.hasNext()) {
                Map.Entry invEntry = (Map.Entry) invIterator.next();
                metaMap.put((String) invEntry.getKey(), (byte[]) invEntry.getValue());
            }
        }
        //the content of action
        if (map.containsKey(ZipStringResource.ACTION)) {
            Map actionAutoMap = (Map) map.get(ZipStringResource.ACTION);
            Iterator actionIterator = actionAutoMap.entrySet().iterator();
            while (actionIterator.hasNext()) {
                Map.Entry actionEntry = (Map.Entry) actionIterator.next();
                metaMap.put((String) actionEntry.getKey(), (byte[]) actionEntry.getValue());
            }
        }


        SystemPatchBundleXML esysbundle;
        try {
            BundleXmlHelper bhxml = new BundleXmlHelper();
            esysbundle = bhxml.readBundle(bundleXML);
        } catch (BundleXmlException e) {
            throw new PatchPackageException("Exception was thrown while creating the bundleXml" +
                    " object from the bundleXml. ", e);
        } catch (BundleValidationException e) {
            logger.log(Level.SEVERE, "The given patch has bundle.xml but it could not be" +
                    " validated to be a Engineered System Patch bundleXml. ");
            // A parse error is thrown, but a bundle that only fails validation means this is not
            // an engineered system patch, so false is returned.
            return false;
        }

        // 2. check fvalue in bundle.xml, include inventory, actions and automation xmls
        fvalue fv = esysbundle.getFvalue();
        String hv = fv.getValue();
        if (hv == null) {
            hv = new String();
        }
        String function = fv.getFunction();
        // 2: include automation xmls
        if (function.equals("2")) {
            if (applyAutoEntry != null) {
                metaMap.put(applyAutoEntry, applyAutomation);
            }
            if (rollbackAutoEntry != null) {
                metaMap.put(rollbackAutoEntry, rollbackAutomation);
            }
        }
        
        // 0: sha-1
        // 1: sha-256 (hash value of at least 64 characters)
        int hashAlgo = 0;
        if (hv.length() >= 64) {
            hashAlgo = 1;
        }

        // The strategy's fileList is not used on this path: the map overload of computeHash
        // digests exactly the entries collected in metaMap.
        HashComputeFunction hashComputeFunction = hashFunctions.get(new Integer(function));
        if (hashComputeFunction != null) {
            String valueComp = hashComputeFunction.computeHash(metaMap, hashAlgo);
            if (!valueComp.equals(hv)) {
                throw new PatchPackageException("Engineered System Patch may be modified. Please try the same patch from MOS");
            }
        } else {
            throw new PatchPackageException("Hash function of fvalue in the given patch zip file is not supported in current version.");
        }
        
        return true;
    }
    
    /**
     * Return the content of the original input except some lines contains specific words
     * @param is          is the inputstream of original content
     * @param filterWord  specific words which need to be filtered out, case sensitive
     * @param newLine     decide if this filtered content need append newline character
     * @return            StringBuffer of filtered content
     * @throws IOException
     */
    public StringBuffer getContentWithFilter(InputStream is, String filterWord, boolean newLine) throws IOException {
        // Splits the input on '\n' and drops each line that contains filterWord, matching
        // case-sensitively. A kept line is written with a '\n' only after the next line has been
        // read. If the input's final line is kept, its newline is written only when newLine is
        // true. For example, "a\nb fvalue\nc" filtered on "fvalue" gives "a\nc", or "a\nc\n" with
        // newLine set.
        Scanner sc = new Scanner(is);
        sc.useDelimiter("\n");
        StringWriter sw = new StringWriter();
        String line = null;
        String tempLine = null;
        while (sc.hasNext()) {
            // A non-null tempLine means the previous line was kept, and line still holds that
            // previous line at this point.
            if (tempLine != null) {
                sw.write(line);
                sw.write('\n');
            }
            line = sc.next();
            if (!line.contains(filterWord)) {
                tempLine = line;
            } else {
                tempLine = null;
            }
        }
        if (tempLine != null) {
            sw.write(tempLine);
            if (newLine) {
                sw.write('\n');
            }
        }
        sw.close();
        return sw.getBuffer();
    }
    
    /**
     * Generates the Engineered System Patch object.
     * @param patchLocation Location of the engineered system patch.
     */

    public PatchPackage generate(String patchLocation) throws PatchPackageException {
        assert patchLocation != null;
        File patchDir = new File(patchLocation);
        if (!(patchDir.exists()))
            throw new PatchPackageException("The given patchLocation " + patchLocation + " does not exist");
        if (!(patchDir.isDirectory()))
            throw new PatchPackageException("The patch specified by the given location " + patchLocation + " is not a directory");
        StringBuffer bundleXMLLoc = new StringBuffer(patchLocation);
        bundleXMLLoc.append(File.separator);
        bundleXMLLoc.append(BUNDLE_XML);
        File bxml = new File(bundleXMLLoc.toString());
        // Unlike validateAndGenerateSystemBundleXml, this method throws for a missing or invalid
        // bundle.xml, because no patch object can be built without it.
        if (!(bxml.exists())) {
            logger.log(Level.SEVERE, "Bundle.xml was not found at the given patch location " + patchLocation);
            throw new PatchPackageException("Bundle.xml was not found at the given patch location");
        }

        if (!(bxml.isFile())) {
            logger.log(Level.SEVERE, "Bundle.xml was found but it is not a file.");
            throw new PatchPackageException("Bundle.xml was found at location " + bxml.getAbsolutePath() + " but it is not a file");
        }
        SystemPatchBundleXML esysbundle;
        try {
            BundleXmlHelper bhxml = new BundleXmlHelper();
            esysbundle = bhxml.readBundle(bxml);
        } catch (BundleXmlException e) {
            throw new PatchPackageException("Exception was thrown while creating the bundleXml" +
                    " object from the bundleXml. ", e);
        } catch (BundleValidationException e) {
            logger.log(Level.INFO, "The given patch has bundle.xml but it could not be" +
                    "validated to be a Engineered System Patch bundleXml. ");
            throw new PatchPackageException("The given patch has bundle.xml but it could not be" +
                    "validated to be a Engineered System Patch bundleXml. ");
        }

        EngineeredSystemPatch patch = new EngineeredSystemPatch();
        patch.setPatchLocation(patchLocation);
        patch.setPatchID(esysbundle.getPatchID());
        patch.setBundleXmlLoc(bxml.getAbsolutePath());
        patch.setScripts(esysbundle.getScripts());
        try {
            // getContent closes the stream it is given, so this FileInputStream needs no separate
            // close.
            patch.setBundleXml(getContent(new FileInputStream(bxml)).toString());
        } catch (IOException e) {
            throw new PatchPackageException("Couldn't get the string content of the bundle.xml");
        }
        patch.setPatchTool(getPatchTool());
        // The automation folder is optional, but if it exists it must be a directory with at least
        // one entry, or generation fails.
        File automationXmlFolderLocation = new File(patchDir, AUTOMATION_XML);
        if (automationXmlFolderLocation.exists()) {
            if (!automationXmlFolderLocation.isDirectory()) {
                throw new PatchPackageException(automationXmlFolderLocation.getAbsolutePath() + " exists but is not a folder");
            } else {
                if ((automationXmlFolderLocation.listFiles() == null) ||
                        (automationXmlFolderLocation.listFiles().length == 0)) {
                    throw new PatchPackageException(automationXmlFolderLocation.getAbsolutePath() + " exists but does not contain any automationXmls.");
                }
            }
            patch.setAutomationXmlLocation(automationXmlFolderLocation.getAbsolutePath());


            List<String> automationXmls = new ArrayList<String>();
            // Subdirectories are skipped. messages.properties becomes the resource bundle, and
            // every other regular file is stored as automation XML text, in listFiles order.
            for (File file : automationXmlFolderLocation.listFiles()) {
                if (file.isFile()) {
                    try {
                        if(RESOURCE_BUNDLE.equals(file.getName()))
                            patch.setResourceBundle(getContent(new FileInputStream(file)).toString());
                        else
                            automationXmls.add(getContent(new FileInputStream(file)).toString());
                    } catch (IOException e) {
                        throw new PatchPackageException("Couldn't read the file from automation folder", e);
                    }
                }
            }
            patch.setAutoXmls(automationXmls);
        } else {
            // Without an automation folder, neither automation XMLs nor a resource bundle are set
            // on the patch.
            patch.setAutomationXmlLocation(null);
        }

        // Sub-patches are set to an empty list; neither generate overload fills them.
        patch.setSubPatches(new ArrayList<>());

        return patch;
    }
    /**
     * Generates the Engineered System Patch object.
     * @param map Map of String(resource name) and the Resource as byte[]:
     *            1) the name "BUNDLE" must be with the value "bundle.xml"
     *            The content of "bundle.xml" enclosed.
     *            2) the automation xmls are read from the entry "AUTOS".
     */

    public PatchPackage generate(Map map) throws PatchPackageException { 
        
        assert !map.isEmpty();
        // bundle.xml arrives as a two-element array of entry name and bytes, and an empty array
        // means it is absent. Automation XMLs come from the values of the AUTOS map, and
        // messages.properties from the MESSAGE_PROPERTIES array.
        Object[] bundleXMLArray = (Object[]) map.get(ZipStringResource.BUNDLE);
        if (bundleXMLArray.length == 0) {
            logger.log(Level.FINE, "Bundle.xml was not found in the given patch zip file");
            throw new PatchPackageException("Bundle.xml was not found in the given patch zip file");
        }
        byte[] bundleXML = (byte[]) bundleXMLArray[1];
        List<byte[]> automationList = new ArrayList<byte[]>();
        // AUTOS is optional; when it is missing or empty, no automation XMLs are set on the patch.
        Map autoStreamMap = (Map) map.get(ZipStringResource.AUTOS);

        if (autoStreamMap != null) {
            Iterator autoStreamIterator = autoStreamMap.values().iterator();
            while (autoStreamIterator.hasNext()) {
                automationList.add((byte[]) autoStreamIterator.next());
            }
        } 

        SystemPatchBundleXML esysbundle;
        try {
            BundleXmlHelper bhxml = new BundleXmlHelper();
            // The bytes are wrapped in a fresh stream for each use, so they can be parsed here and
            // read again as text below.
            esysbundle = bhxml.readBundle(new ByteArrayInputStream(bundleXML));
        } catch (BundleXmlException e) {
            throw new PatchPackageException("Exception was thrown while creating the bundleXml" +
                    " object from the bundleXml. ", e);
        } catch (BundleValidationException e) {
            logger.log(Level.INFO, "The given patch has bundle.xml but it could not be" +
                    "validated to be a Engineered System Patch bundleXml. ");
            throw new PatchPackageException("The given patch has bundle.xml but it could not be" +
                    "validated to be a Engineered System Patch bundleXml. ");
        }
        EngineeredSystemPatch patch = new EngineeredSystemPatch();
        // No directory backs this patch, so the location is null and the bundle.xml location is
        // the zip entry name.
        patch.setPatchLocation(null);
        patch.setPatchID(esysbundle.getPatchID());
        patch.setBundleXmlLoc((String) bundleXMLArray[0]);
        try {
            patch.setBundleXml(getContent(new ByteArrayInputStream(bundleXML)).toString());
        } catch (IOException e) {
            throw new PatchPackageException("Couldn't get the string content of the bundle.xml");
        }
        patch.setPatchTool(getPatchTool());
        patch.setScripts(esysbundle.getScripts());

        if (!automationList.isEmpty()) {
            List<String> automationXmls = new ArrayList<String>();
            for (byte[] automationXml : automationList) {
                try {
                   automationXmls.add(getContent(new ByteArrayInputStream(automationXml)).toString());
                } catch (IOException e) {
                    throw new PatchPackageException("Couldn't read the automationXmls", e);
                }
            }
            patch.setAutoXmls(automationXmls);
        }
        patch.setAutomationXmlLocation(null);
        
        Object[] messageXMLArray = (Object[])map.get(ZipStringResource.MESSAGE_PROPERTIES);
        // A two-element array means the entry was found, and its bytes are stored as the resource
        // bundle text.
        if(messageXMLArray.length == 2){
            byte[] message = (byte[])messageXMLArray[1];
            try {
                patch.setResourceBundle(getContent(new ByteArrayInputStream(message)).toString());
                logger.fine("resource bundle in osys s:\t"+patch.getResourceBundle());
            } catch (IOException e) {
                throw new PatchPackageException("Couldn't read the message.properties",e);
            }
        }

        patch.setSubPatches(new ArrayList<>());

        return patch;
    }

    /**
     * Tool name stored on the patch by both generate overloads.
     */
    public String getPatchTool() {
        return "EsysPatch";
    }

    /**
     * Reads the whole stream as text in 1024-character chunks using the platform default charset.
     * The stream is closed even when reading fails.
     */
    public StringBuffer getContent(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        StringWriter sw = new StringWriter();
        char[] buff = new char[1024];
        int len = 0;
        try {
            while ((len = isr.read(buff, 0, buff.length)) != -1) {
                sw.write(buff, 0, len);
            }
        }
        finally {
            sw.close();
            isr.close();
        }
        return sw.getBuffer();
    }
    
    /**
     * Looks only one level deep. Returns true for the first immediate subdirectory of subLocation
     * that has both etc/config/inventory.xml and etc/config/composite.xml as regular files.
     * Returns false when subLocation does not exist or no subdirectory qualifies.
     */
    public static boolean IsSubPatchCompositePatch(String subLocation){
        File compositePatchDir = new File(subLocation);
        if (compositePatchDir.exists()){
            for (File subPatch: compositePatchDir.listFiles()){
                if (subPatch.isDirectory()){
                    File subPatchinvxml = new File(subPatch,INVENTORY_XML);
                    File compositeXml = new File(subPatch,COMPOSITE_XML);
                    if(subPatchinvxml.isFile() && compositeXml.isFile()){
                        logger.info("There is a composite patch in "+ subLocation);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
