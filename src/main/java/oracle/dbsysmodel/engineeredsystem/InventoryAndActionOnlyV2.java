package oracle.dbsysmodel.engineeredsystem;

import dbmodel.bundle_xml.Subpatch;
import dbmodel.bundle_xml.SystemPatchBundleXML;
import dbmodel.patchmodel.PatchingTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This selects the same actions.xml and inventory.xml files as InventoryAndActionOnly. It does not
 * override computeHash, so contents are hashed by the inherited HashComputeFunction code, not with
 * unique_patch_id lines removed.
 */
public class InventoryAndActionOnlyV2 extends HashComputeFunction
{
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
            // A composite subpatch whose directory is missing adds no entries. listFiles order is
            // not guaranteed.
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
      // Unlike IncludeAutomationXml, no automation XMLs are added. A bundle with no OPatch
      // subpatches yields an empty list.
      return metaList;
   }
}
