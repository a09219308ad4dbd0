/*
 * Base class for the strategies that check an engineered system patch's fvalue digest. A subclass
 * supplies fileList, which chooses the metadata file paths for a patch directory. The two
 * computeHash overloads digest either those files or a map from entry names to bytes, using SHA-1
 * or SHA-256. Both sort their inputs by name, pass each input through getContentWithFilter, feed
 * the remaining text into one digest in that order, and return lowercase hex. Any failure in the
 * digest step is rethrown as PatchPackageException with the original stack trace.
 */
package oracle.dbsysmodel.engineeredsystem;

import dbmodel.bundle_xml.SystemPatchBundleXML;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Logger;

import oracle.dbsysmodel.patchsdk.PatchPackageException;

public abstract class HashComputeFunction {
    static Logger logger = Logger.getLogger(HashComputeFunction.class.getName());

    /**
     * Returns the paths of the files to digest for the patch at patchLocation; computeHash sorts
     * the returned list in place.
     */
    protected abstract List<String> fileList(String patchLocation, SystemPatchBundleXML esysbundle);

    /**
     * Algorithm 1 maps to SHA-256, and any other number, including the default 0, maps to SHA-1.
     */
    protected String getHashFunction(int algo) {
        if (algo == 1) {
            return "SHA-256";
        } else {
            return "SHA-1";
        }
    }


    protected String computeHash(List<String> metaList, int algo) throws PatchPackageException {
        String valueComp;

        // An empty list returns an empty string instead of the digest of no data, so it only
        // matches an empty or missing stored value.
        if (metaList.isEmpty()) {
            return new String();
        }

        try {
            MessageDigest md = MessageDigest.getInstance(getHashFunction(algo));

            //sort list of files  inventory, actions
            Collections.sort(metaList);
            for (int j = 0; j < metaList.size(); j++) {
                String[] filterWords = {"unique_patch_id", "fvalue"};
                String metaContents = getContentWithFilter(new FileInputStream(new File(metaList.get(j))), filterWords).toString();
                // The filtered text is encoded with the platform default charset. Each file's
                // bytes go into the same digest with no separator, so the result is one hash over
                // the concatenated filtered contents.
                byte buffHash[] = metaContents.getBytes();
                md.update(buffHash);
            }

            byte[] b = md.digest();

            //convert byte buffer into hex string
            String HEXES = "0123456789ABCDEF";
            // Each byte becomes two hex digits, high nibble first. The masks with 0xF0 and 0x0F
            // drop the sign extension of negative bytes, so the byte 0xAB (-85) gives 'A' then
            // 'B', which is later lowercased to "ab".
            StringBuilder hex = new StringBuilder(2 * b.length);
            for (int j = 0; j < b.length; j++) {
                int bit = b[j];
                hex.append(HEXES.charAt((bit & 0xF0) >> 4))
                        .append(HEXES.charAt(bit & 0x0F));
            }

            valueComp = hex.toString();
            valueComp = valueComp.toLowerCase();
        } catch (NumberFormatException e) {
            throw new PatchPackageException("The function value \"" + getHashFunction(algo) + "\" of tag <fvalue> is invalid.");
        } catch (NoSuchAlgorithmException e) {
            PatchPackageException ppe = new PatchPackageException(e.getMessage());
            // The original stack trace is copied onto the new exception, so the reported trace
            // points at the call that failed.
            ppe.setStackTrace(e.getStackTrace());
            throw ppe;
        } catch (Exception e) {
            PatchPackageException ppe = new PatchPackageException(e.getMessage());
            ppe.setStackTrace(e.getStackTrace());
            throw ppe;
        }
        return valueComp;
    }
    
    /**
     * Produces the same kind of digest as the list overload, but over in-memory entries: the keys
     * only fix the order, and the bytes stored under each key are filtered and digested.
     */
    protected String computeHash(HashMap<String, byte[]>metaMap, int algo)throws PatchPackageException {
        String valueComp;
        
        if (metaMap.isEmpty()) {
            return new String();
        }
        
        try {
            MessageDigest md = MessageDigest.getInstance(getHashFunction(algo));
            
            List<String> keyList = new ArrayList<String>();
            
            Set keySet = metaMap.keySet();
            for(Iterator iterator =keySet.iterator(); iterator.hasNext();){
                keyList.add((String)iterator.next());
            }
            
            //sort list of files  inventory, actions, automation xmls
            Collections.sort(keyList);
            Iterator ite = keyList.iterator();
            while (ite.hasNext()) {
                String key = (String)ite.next();
                String[] filterWords = {"unique_patch_id", "fvalue"};
                String metaContents = getContentWithFilter(new ByteArrayInputStream(metaMap.get(key)), filterWords).toString();
                byte buffHash[] = metaContents.getBytes();
                md.update(buffHash);
            }
            
            byte[] b = md.digest();
            
            //convert byte buffer into hex string
            String HEXES = "0123456789ABCDEF";
            StringBuilder hex = new StringBuilder(2 * b.length);
            for (int j = 0; j < b.length; j++) {
                int bit = b[j];
                hex.append(HEXES.charAt((bit & 0xF0) >> 4))
                .append(HEXES.charAt(bit & 0x0F));
            }
            
            valueComp = hex.toString();
            valueComp = valueComp.toLowerCase();
        } catch (NumberFormatException e) {
            throw new PatchPackageException("The function value \"" + getHashFunction(algo) + "\" of tag <fvalue> is invalid.");
        } catch (NoSuchAlgorithmException e) {
            PatchPackageException ppe = new PatchPackageException(e.getMessage());
            ppe.setStackTrace(e.getStackTrace());
            throw ppe;
        } catch (Exception e) {
            PatchPackageException ppe = new PatchPackageException(e.getMessage());
            ppe.setStackTrace(e.getStackTrace());
            throw ppe;
        }
        return valueComp;
    }

    /**
     * Return the content of the original input except some lines contains specific words
     * (include the whitespace line!)
     * @param is          is the inputstream of original content
     * @param filterWords specific words array which need to be filtered out, case sensitive
     * @return            StringBuffer of filtered content
     * @throws IOException
     */
    public StringBuffer getContentWithFilter(InputStream is, String[] filterWords) throws IOException {
        // Unlike the single-word version in EngineeredSystemPatchValidatorAndGenerator, this also
        // drops whitespace-only lines and writes a kept final line trimmed and without a newline.
        // For example, the tokens "x", "", "fvalue=1" and "y " give "x\ny". The blank-line check
        // sits inside the word loop, so an empty filterWords array drops nothing.
        Scanner sc = new Scanner(is);
        sc.useDelimiter("\n");
        StringWriter sw = new StringWriter();
        String line = null;
        String tempLine = null;
        while (sc.hasNext()) {
            // As in the other filter, a non-null tempLine means the previous line, which line
            // still holds here, was kept.
            if (tempLine != null) {
                sw.write(line);
                sw.write('\n');
            }
            line = sc.next();
            boolean isFilter = false;
            for (int i = 0; i < filterWords.length; i++) {
                if (line.trim().length() == 0 || line.contains(filterWords[i])) {
                    isFilter = true;
                    break;
                }
            }
            if (!isFilter) {
                tempLine = line;
            } else {
                tempLine = null;
            }
        }
        if (tempLine != null) {
            sw.write(tempLine.trim());
        }
        sw.close();
        sc.close();
        return sw.getBuffer();
    }
}
