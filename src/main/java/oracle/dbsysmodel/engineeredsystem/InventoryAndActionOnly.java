package oracle.dbsysmodel.engineeredsystem;

import dbmodel.bundle_xml.Subpatch;
import dbmodel.bundle_xml.SystemPatchBundleXML;
import dbmodel.patchmodel.PatchingTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

import oracle.dbsysmodel.patchsdk.PatchPackageException;

/**
 * 
    For each sub patch that uses OPatch
      1. Add the file into the hashlist which can find its path defined in <actions> 
      & <inventory> elements under the subpatch element in the system bundle patch 
      xml file. The path is {SubPatch location}/{actions or inventory xml's relative
      location to the sub patch}
      2. for composite patch, adjust the path to all real patch's inventory.xml and
      actions.xml

    Lines containing unique_patch_id are left out when the hash is computed.
 * 
 */
public class InventoryAndActionOnly extends HashComputeFunction
{
   /**
    * This is the same file selection as IncludeAutomationXml, minus the automation XMLs. For
    * example, a plain subpatch at subpatches/p1 yields the ACTIONS_XML and INVENTORY_XML names
    * under <patchLocation>/subpatches/p1.
    */
   @Override
   protected List<String> fileList(String patchLocation, SystemPatchBundleXML bundleXml) {
      List<String> metaList = new ArrayList<String>();
      // append actions.xml and inventory.xml of each subpatch to metalist 
      for (Subpatch subPatch : bundleXml.getSubpatches()) {
         if (subPatch.getPatchingTool() != PatchingTool.OPATCH)
            continue;
         
         String subPatchLoc = subPatch.getLocation();
         // here subPatch.getLocation() returns subpatches/patchxx,patchxx is either numeric or alphabetic, this is happen for composite patch, which has more than one patch defined under <core> or <subpatch> element.
         String subPatchAbsLoc = patchLocation + File.separator + subPatchLoc;
         if (EngineeredSystemPatchValidatorAndGenerator.IsSubPatchCompositePatch(subPatchAbsLoc))
         {
            File compositePatchDir = new File(subPatchAbsLoc);
            if (compositePatchDir.exists())
            {
               // there are more than actions.xml and inventory.xml under composite patch
               // set hashes for actions.xml and inventory.xml under each real patch. patchxx.
               for (File sp : compositePatchDir.listFiles())
               {
                  // only care about directory
                  if (sp.isDirectory())
                  {
                     metaList.add(new File(sp.getAbsolutePath() + File.separator + EngineeredSystemPatchValidatorAndGenerator.ACTIONS_XML).getAbsolutePath());
                     metaList.add(new File(sp.getAbsolutePath() + File.separator + EngineeredSystemPatchValidatorAndGenerator.INVENTORY_XML).getAbsolutePath());
                  }
               }
            }
         }
         else
         {
            metaList.add(new File(patchLocation, subPatchLoc + File.separator + EngineeredSystemPatchValidatorAndGenerator.ACTIONS_XML).getAbsolutePath());
            metaList.add(new File(patchLocation, subPatchLoc + File.separator + EngineeredSystemPatchValidatorAndGenerator.INVENTORY_XML).getAbsolutePath());            
         }
      }
      return metaList;
   }
   
   
   /* 
    * Calculate the hash and returns the result.
    * 
    * @param  metaList  is a list of files to be considered to compute the hash. (non-Javadoc)
    */
    @Override
    protected String computeHash(List<String> metaList, int algo) throws PatchPackageException {
       // All files feed one digest with no separator, so the result depends only on the sorted
       // path order and the concatenated filtered text.
       try {
          // The sort below makes the digest independent of directory listing order. It also
          // reorders the caller's list in place.
          MessageDigest md = MessageDigest.getInstance(getHashFunction(algo));
          //sort the file list
          Collections.sort(metaList);
          //get bytes based on the selected encoding
          for (int j=0; j < metaList.size(); j++) {
             // Each file is read twice. This first pass only learns whether the file ends with a
             // newline, which the Scanner-based filter cannot preserve. getContent closes this
             // stream.
             InputStream is               =  new FileInputStream(new File(metaList.get(j)));
             String      tempContents     =  getContent(is).toString();
             boolean     newLine          =  tempContents.endsWith("\n");

             String metaContents =  getContentWithFilter(new FileInputStream(new File(metaList.get(j))), "unique_patch_id", newLine).toString();
             // getBytes uses the platform default charset, as do the readers above, so the same
             // files can hash differently under another default.
             byte buffHash []     =  metaContents.getBytes();
             md.update(buffHash);
          }

          byte b[] = md.digest();

          //get hex representation
          String HEXES    = "0123456789ABCDEF";
          // Each byte becomes two hex digits, high nibble first. Masking after int promotion
          // handles negative bytes: -91 (0xA5) gives "A5", returned as "a5".
          StringBuilder hex = new StringBuilder(2 * b.length);
          for (int j=0; j < b.length; j++) {
              byte bit = b[j];
              hex.append(HEXES.charAt((bit & 0xF0) >> 4))
                 .append(HEXES.charAt((bit & 0x0F)));
          }
          String valueComp = hex.toString();

          return valueComp.toLowerCase();

       } catch (NumberFormatException e) {
           // A NumberFormatException anywhere in the block is reported as an invalid <fvalue>
           // function value.
           throw new PatchPackageException("The function value \"" + getHashFunction(algo) +  "\" of tag <fvalue> is invalid.");
       } catch (NoSuchAlgorithmException e2) {
          PatchPackageException ppe=new PatchPackageException(e2.getMessage());
          ppe.setStackTrace(e2.getStackTrace());
          throw ppe;
       } catch (Exception e) {
          // Any other failure, such as a missing file, is rethrown as PatchPackageException with
          // the original stack trace.
          PatchPackageException ppe=new PatchPackageException(e.getMessage());
          ppe.setStackTrace(e.getStackTrace());
          throw ppe;
       }
    }
    
    
    /* 
     * Calculate the hash and returns the result.
     * 
     * @param  metaMap  maps file names to the file contents to be considered to compute the hash.
     */
     @Override
     protected String computeHash(HashMap<String,byte[]> metaMap, int algo) throws PatchPackageException {
        // This gives the same digest as the list overload but over in-memory contents. Keys are
        // sorted so map iteration order does not matter, and the keys themselves are not hashed.
        try {
           MessageDigest md = MessageDigest.getInstance(getHashFunction(algo));
           List<String> keyList = new ArrayList<String>();
           Set keySet = metaMap.keySet();
          for(Iterator iterator = keySet.iterator(); iterator.hasNext();) 
             keyList.add((String) iterator.next());
          //sort the file list
          Collections.sort(keyList);
           //get bytes based on the selected encoding
          Iterator ite = keyList.iterator();
          while(ite.hasNext())
          {
             String key = (String) ite.next();

             String tempContents     =  getContent(new ByteArrayInputStream(metaMap.get(key))).toString();
             boolean     newLine          =  tempContents.endsWith("\n");

             // Filtering matches the list overload, so equal contents under equally ordered keys
             // give the same digest.
             String metaContents           =  getContentWithFilter(new ByteArrayInputStream(metaMap.get(key)), "unique_patch_id", newLine).toString();
             byte buffHash []     =  metaContents.getBytes();
             md.update(buffHash);
          }

           byte b[] = md.digest();

           //get hex representation
           String HEXES    = "0123456789ABCDEF";
           StringBuilder hex = new StringBuilder(2 * b.length);
           for (int j=0; j < b.length; j++) {
               byte bit = b[j];
               hex.append(HEXES.charAt((bit & 0xF0) >> 4))
                  .append(HEXES.charAt((bit & 0x0F)));
           }
           String valueComp = hex.toString();

           return valueComp.toLowerCase();

       } catch (NumberFormatException e) {
           throw new PatchPackageException("The function value \"" + getHashFunction(algo) +  "\" of tag <fvalue> is invalid.");
       } catch (NoSuchAlgorithmException e2) {
          PatchPackageException ppe=new PatchPackageException(e2.getMessage());
          ppe.setStackTrace(e2.getStackTrace());
          throw ppe;
       } catch (Exception e) {
          PatchPackageException ppe=new PatchPackageException(e.getMessage());
          ppe.setStackTrace(e.getStackTrace());
          throw ppe;
       }
    }
    
    
    /**
     * Takes an input stream to an affected file and generates a new Stream based on the size of the original
     * Removes line with the filterWord, e.g. unique_patch_id
     * This method changes the content of the file for all line breaks and store them in a buffer stream.
     * @param is Input Stream containing the file information
     * @return Buffer Stream containing the new content of the file
     * @throws IOException
     */
     public StringBuffer getContentWithFilter(InputStream is, String filterWord, boolean newLine) throws IOException {
                   
          // Splitting on "\n" drops the line breaks. A preceding "\r" stays in the line, and each
          // kept line is rewritten with a single '\n'.
          Scanner sc = new Scanner(is);
          sc.useDelimiter("\n");
            
          // Out to string
       StringWriter sw=new StringWriter();
       String line = null;
       String tempLine = null;
       // A line is written, with its '\n', only once the next line has been read. The last kept
       // line is written after the loop and ends in '\n' only when newLine says the original did.
       while (sc.hasNext()) {
          if (tempLine != null)
             {
             sw.write(line);
             sw.write('\n');
             }
       
           line = sc.next();
           
           // Any line containing filterWord as a substring is dropped whole. Example:
           // "a\nunique_patch_id=7\nb\n" with newLine true gives "a\nb\n".
           if (line.contains(filterWord))
              tempLine = null;
           else
             tempLine = line;
       }
       // Empty input writes nothing and returns an empty buffer.
       if (tempLine != null)
          {
          sw.write(tempLine);
          if (newLine)
             sw.write('\n');
          }
       sw.close();
       sc.close();
       return sw.getBuffer();
     }
     
     
     /**
      * Takes an input stream to an affected file and generates a new Stream based on the size of the original
      * This method changes the content of the file for all line breaks and store them in a buffer stream.
      * @param is Input Stream containing the file information
      * @return Buffer Stream containing the new content of the file
      * @throws IOException
      */
      public StringBuffer getContent(InputStream is) throws IOException {
         // This decodes with the platform default charset and reads to the end. The finally block
         // closes the given stream even when a read fails.
         InputStreamReader isr = new InputStreamReader(is);
         StringWriter sw = new StringWriter();
         char[] buff = new char[1024];
         int len = 0;
         try {
           while ( (len=isr.read(buff,0,buff.length))!=-1)
              sw.write(buff,0,len);
         } finally {
           sw.close();
           isr.close();
         }
         return sw.getBuffer();
      }

}
