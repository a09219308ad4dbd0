package oracle.dbsysmodel.patchsdk;

import java.util.HashMap;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Implementations supply the entry map consumed by the map-based isPatchValid and generate
 * methods.
 */
public interface TarArchiveStreamMapConstructor {
  /**
   * Creates a map out of a tar zipped up archived folder of a patch 
   * @param tarStream that represents a zipped TAR of the patch bundle. 
   * @return the conversion of the given TarArchiveInputStream to a Map<String, Object> 
   * instance.
   * @throws PatchPackageException if anything leaves the method and does not
   * make sense for the Exception types.  
   */
  public HashMap<String, Object> ConstructMap(TarArchiveInputStream tarStream) throws PatchPackageException;  
  
}
