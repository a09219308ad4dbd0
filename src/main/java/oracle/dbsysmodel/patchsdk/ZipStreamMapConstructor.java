package oracle.dbsysmodel.patchsdk;

import java.util.HashMap;
import java.util.zip.ZipInputStream;

/**
 * Implementations supply the entry map that PatchFactory passes to every validator for zip input.
 */
public interface ZipStreamMapConstructor {
  /**
   * Creates map from zipStream taken from the API of a given patch 
   * zipStream is a zipped up archive of the patch bundle. 
   * @param zipStream that represents a zipped up bundle of the patch. 
   * @return the conversion of the given ZipInputStream to a Map<String, Object> 
   * instance.
   * @throws PatchPackageException if anything leaves the method and does not
   * make sense for the Exception types.  
   */
  public HashMap<String, Object > ConstructMap(ZipInputStream zipStream) throws PatchPackageException;  
}
