package oracle.dbsysmodel.patchsdk;

import dbmodel.patchmodel.PatchPackage;

import java.util.Map;

/**
 * The PatchValidatorAndGenerator is an interface expected to be implemented by the classes that can be 
 * registered to the PatchFactory.
 * Every PatchValidatorAndGenerator implementation is expected to be able to
 * * validate a provided String location of the patches 
 * * generate a new Patch instance that represents the patch at the provided location. 
 */
public interface PatchValidatorAndGenerator {
  
  /**
   * Checks whether the patch represented by the given placement can be matched to the class that 
   * implements the PatchValidatorAndGenerator.
   * @param placement a string value that represents the placement of a patch.
   * @return true if the given location complies to the class implementing this interface.
   */
  public boolean isPatchValid(String placement) throws PatchPackageException;
  
  
  /**
   * Checks whether the patch represented by the given placement (i.e a Mapcreated out of zip folder) can be matched to the class that 
   * implements the PatchValidatorAndGenerator.
   * @param map A Map instance that represents the placement of a patch.
   * @return true if the given location complies to the class implementing this interface.
   */
  public boolean isPatchValid(Map map) throws PatchPackageException;
  
  /**
   * Generates a PatchPackage 
   * @param placement the location in which the patch is located.
   * @return a new PatchPackage instance.
   */
  public PatchPackage generate(String placement) throws PatchPackageException;
  
  /**
   * Generates the PatchPackage that is represented in the In Memory representation in
   * the map parameter
   * 
   */
  public PatchPackage generate(Map map) throws PatchPackageException;
  
  /**
   * Generates the String representation of the patching tool that can generate patch packages for the 
   * location.
   * @return String representation of the patching tool.
   */
  public String  getPatchTool();
  
}
