package oracle.dbsysmodel.patchsdk;

import dbmodel.bundle_xml.Subpatch;
import dbmodel.bundle_xml.TargetType;
import dbmodel.patchmodel.EngineeredSystemPatch;
import dbmodel.patchmodel.GenericPatch;
import dbmodel.patchmodel.PatchPackage;
import dbmodel.patchmodel.PatchingTool;
import dbmodel.util.BundleValidationException;
import dbmodel.util.BundleXmlException;
import dbmodel.util.BundleXmlHelper;
import dbmodel.util.BundleXmlUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

import oracle.dbsysmodel.engineeredsystem.EngineeredSystemPatchValidatorAndGenerator;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * The patch factory creates a patch as the return for the given location. The PatchFactory creates the patch from a 
 * String format location of the patch that is represented by the location according to the registered patch 
 * validators and generators. 
 * 
 * The PatchFactory can deal with as many patch validators and generators. However, the validation may fail if for the 
 * given location there are more than one patch validator which validates the given pattern. 
 */
public class PatchFactory {

  static Logger logger = Logger.getLogger(PatchFactory.class.getName());

  /**
   * Registered validators are grouped by the string from getPatchTool(); several may share one
   * key, and they are tried in insertion order.
   */
  private Map<String, List<PatchValidatorAndGenerator>> constructables = 
      new HashMap<String, List<PatchValidatorAndGenerator>>();

  private ZipStreamMapConstructor constructor = null;

  private TarArchiveStreamMapConstructor tarArchiveConstructor = null;

  /**
   * When true, both getInstance overloads test for an Engineered System patch before any OPATCH
   * validator runs.
   */
  private boolean defaultESysPatchValidatorAndGeneratorAdded = true;

  public PatchFactory() {
    this(true);
  }


  /**
   * Creates a patch factory that adds default PatchValidatorAndGenerator for the Engineered system patch
   * @param defaultESysPatchValidatorAndGeneratorAdded true in the case whenthe 
   * default Esys patch validator and generator are to be added, otherwise false.
   */
  public PatchFactory(boolean defaultESysPatchValidatorAndGeneratorAdded) {
    super();
    this.defaultESysPatchValidatorAndGeneratorAdded = defaultESysPatchValidatorAndGeneratorAdded;
  }

  /**
   * Adds a PatchValidatorAndGenerator type.
   * @param vg the PatchValidatorAndGenerator that is to be added to the factory.
   */
  public void addPatchValidatorAndGenerator(PatchValidatorAndGenerator vg) {
    logger.finest("ENTRY");
    // The tool string is the map key, so a validator whose getPatchTool() returns a different
    // value is never reached by the OPATCH loop in getInstance.
    String ptool = vg.getPatchTool();
    if (constructables.containsKey(ptool)) {
      constructables.get(ptool).add(vg);
    }
    else {
      List<PatchValidatorAndGenerator> vgList = new ArrayList<PatchValidatorAndGenerator>();
      vgList.add(vg);
      constructables.put(ptool, vgList);
    }
  }

  
  /**
   * Maps each target type to the subpatch IDs that apply to it, keeping bundle order. A null or
   * empty filter list keeps every type. An unrecognised location yields an empty map.
   */
  public Map<String, List<String>> getPatchIDSFromBundleXML(String patchLocation, List<String> filters) throws PatchPackageException {
    
    EngineeredSystemPatchValidatorAndGenerator esysvg = new EngineeredSystemPatchValidatorAndGenerator();

    dbmodel.bundle_xml.SystemPatchBundleXML esysBundle =  esysvg.validateAndGenerateSystemBundleXml(patchLocation);
    Map<String, List<String>> resultMap =  new HashMap<String, List<String>>();
    if(esysBundle == null ){
      return resultMap;
    }
    List<dbmodel.bundle_xml.Subpatch> subPatches = esysBundle.getSubpatches();
    
    Iterator<Subpatch> subPatchIterator = subPatches.iterator();
    while(subPatchIterator.hasNext()){
      Subpatch subPatchXml = subPatchIterator.next();
      // Throws when a subpatch has no target types, which aborts the whole listing.
      List<String>  targetTypeList  =  makeApplicableTargetsList(subPatchXml.getTargetTypes());
      
      Iterator<String> targetTypeIterator = targetTypeList.iterator();
      while(targetTypeIterator.hasNext()){
        String targetType = targetTypeIterator.next();
        if(filters == null || filters.isEmpty() || filters.contains(targetType)) {
          if(!resultMap.containsKey(targetType)){
            resultMap.put(targetType, new ArrayList<String>());
          }
          List<String>  patchIds  = resultMap.get(targetType);
          patchIds.add(subPatchXml.getPatchID());
        }  
      }
    }
    
    return resultMap;
  }
  
  
  /**
   * Returns null when the location is not recognised as an Engineered System patch.
   */
  public String getSystemPatchID(String patchLocation) throws PatchPackageException {
    EngineeredSystemPatchValidatorAndGenerator esysvg = new EngineeredSystemPatchValidatorAndGenerator();
    dbmodel.bundle_xml.SystemPatchBundleXML esysBundle =  esysvg.validateAndGenerateSystemBundleXml(patchLocation);
    return esysBundle == null ? null : esysBundle.getPatchID();
  }
  
  
  /**
   * Validates the given patch location String representation and returns a PatchPackage instance represented by the 
   * given patchLocation String value.
   * 
   * @param patchLocation patch location String representation.
   * @return a PatchPackage instance represented by the given patchLocation String value.
   */
  public PatchPackage getInstance(String patchLocation) throws PatchPackageException {
    logger.finest("ENTRY");
    logger.finest("patchLocation " + patchLocation);
    assert(patchLocation != null);
    
    PatchPackage patch = null;

    // An Engineered system patch is a pattern that contains zero or more opatch patterns.
    // Therefore, the Engineered system patch, if exists valid, must be validated before 
    // the other more detailed patterns.
    boolean patchAlreadyValidated = false;
    // The system patch is checked first because it wraps OPATCH patterns that an OPATCH validator
    // could also match.
    if (defaultESysPatchValidatorAndGeneratorAdded) {
      PatchValidatorAndGenerator esysvg = new EngineeredSystemPatchValidatorAndGenerator();
      if (esysvg.isPatchValid(patchLocation)) {
        patch = esysvg.generate(patchLocation);
        patchAlreadyValidated = true;
      }
    }

    if (!patchAlreadyValidated) {
      // This throws NullPointerException if no OPATCH validator has been registered, because get()
      // then returns null.
      for (PatchValidatorAndGenerator vg : 
        constructables.get(PatchingTool.OPATCH.toString())) {
        if (vg.isPatchValid(patchLocation)) {
          logger.log(Level.INFO, "Given patch location was validated by " + vg.getClass().getName());
          // Every validator is still tried after the first match, so a second match is reported as
          // ambiguous instead of being ignored.
          if (patchAlreadyValidated) {
            throw new PatchPackageException("This patch is invalid as it can be matched with two patch                             patterns.");
          }
          patch = vg.generate(patchLocation);
          patchAlreadyValidated = true;
        }
      }
    }

    if (patch instanceof EngineeredSystemPatch) {
      logger.log(Level.FINE, "Patch represented by the given patch location " + patchLocation + 
                 " is an Engineered System Patch.");
      EngineeredSystemPatch esysPatch = (EngineeredSystemPatch)patch;
      try {
        BundleXmlHelper bxh = new BundleXmlHelper();

        dbmodel.bundle_xml.SystemPatchBundleXML esysBundle = 
          (dbmodel.bundle_xml.SystemPatchBundleXML)bxh.readBundle(esysPatch.getBundleXml());

        esysPatch.setSystemPatchBundleXML(esysBundle);
        esysPatch.setMinOPlanVersion(esysBundle.getAutomation().getOplanVersion());
        // Deploy order is filled in before the subpatches are built, so it comes from the bundle
        // XML alone.
        BundleXmlUtil.populateDelpoyOrder(esysBundle, esysPatch);
        esysPatch.setScripts(esysBundle.getScripts());
        List<dbmodel.bundle_xml.Subpatch> subPatches = esysBundle.getSubpatches();

        boolean areAllSubPatchesRolling = true;
        for (Subpatch subPatchXml : subPatches) {

          String patchingTool = subPatchXml.getPatchingTool().toString();
          List<PatchValidatorAndGenerator> patchValidatorAndGenerators = constructables.get(patchingTool);
          // When no validator is registered for the subpatch's own tool, the NONOPATCH group is
          // tried. If that group is also empty, the subpatch is skipped silently and does not
          // affect the rolling flag.
          if(patchValidatorAndGenerators == null || patchValidatorAndGenerators.isEmpty()){
            // No PatchValidatorAndGenerators are found for the patching tool.
            // Try for the NONOPATCH tool type for the same  location type. 
            patchingTool = PatchingTool.NONOPATCH.toString();
            patchValidatorAndGenerators = constructables.get(patchingTool);
            
            if(patchValidatorAndGenerators == null || patchValidatorAndGenerators.isEmpty()){
              continue;
            }            
          }
          
          for (PatchValidatorAndGenerator vg : patchValidatorAndGenerators) {
            logger.log(Level.FINE, "Trying to create sub patch with the PatchValidatorAndGenerator " + vg.getClass().getName());
            
            // A subpatch location is resolved relative to the system patch directory, e.g. "/p" +
            // separator + "sub1".
            StringBuffer esysSubPatchLocation = new StringBuffer(esysPatch.getPatchLocation());
            esysSubPatchLocation.append(File.separator);
            esysSubPatchLocation.append(subPatchXml.getLocation());

            // Every validator in the group that accepts the location adds its own subpatch, so two
            // matches produce two entries.
            if (vg.isPatchValid(esysSubPatchLocation.toString())) {
              PatchPackage subPatch = vg.generate(esysSubPatchLocation.toString());
              // Only GenericPatch results can be stored in the subpatch list; any other type
              // aborts the whole system patch.
              if (!(subPatch instanceof GenericPatch)) {
                throw new PatchPackageException("The given esys patch contains a patch that" +
                  "is not a singleton. ");
              }

              
              GenericPatch subPatchObject = (GenericPatch)subPatch;

              subPatchObject.setApplicableTargets(makeApplicableTargetsList(subPatchXml.getTargetTypes()));
              subPatchObject.setVersion(getTargetVersion(subPatchXml.getTargetTypes()));
              subPatchObject.setPatchID(subPatchXml.getPatchID());
              
              BundleXmlUtil.setMetadata(subPatchXml, subPatchObject);

              esysPatch.getSubPatches().add(subPatchObject);
              // A null rolling flag counts as non-rolling, so the system patch is rolling only if
              // every created subpatch says true.
              if(subPatch.getRollingPatch() == null || !subPatch.getRollingPatch())
                areAllSubPatchesRolling = false;
            }
          }
        }
        // With zero created subpatches the system patch is reported as rolling.
        esysPatch.setRollingPatch(new Boolean(areAllSubPatchesRolling));
        return esysPatch;
      }
      catch (BundleXmlException e) {
        throw new PatchPackageException("Couldn't instantiate the Bundle helper because of " +
          e.getMessage(), e);
      }
      catch (BundleValidationException e) {
        throw new PatchPackageException("The patch is of type EngineeredSystemPatch however, bundleXml" +
          "cannot be validated by Esys Patch BundleXSD.");
      }
    }

    logger.exiting(PatchFactory.class.getName(), "getInstance()");
    return patch;
  }

  public void addZipStreamMapConstructor(ZipStreamMapConstructor constructor) {
    this.constructor = constructor;
  }
  
  
  public void addTarArchiveStreamMapConstructor(TarArchiveStreamMapConstructor constructor) {
    this.tarArchiveConstructor = constructor;
  }

  /**
   * Creates a patch from a stream that is either a zip or a tar archive of the patch.
   * @param iStream a ZipInputStream or a TarArchiveInputStream of the patch.
   * @return the PatchPackage represented by the given stream.
   * @throws PatchPackageException if no map constructor is set or the patch cannot be created.
   */
  public PatchPackage getInstance(InputStream iStream) throws PatchPackageException {
    logger.entering(PatchFactory.class.getName(), "getInstance()");
    assert(iStream != null);

    if (constructor == null && tarArchiveConstructor == null) {
      throw new PatchPackageException("Before the method getInstance is invokded, the map constructor" + 
                                      " that parses the patch zip stream must be initialized.");  
    }
     
    HashMap<String, Object> map = new HashMap<String, Object>();    
     
    if(iStream instanceof ZipInputStream)
    {
      // If a zip stream arrives but only the tar constructor is set, this throws
      // NullPointerException. The tar branch has the same risk in reverse.
      map = constructor.ConstructMap((ZipInputStream)iStream);
    }
    
    // A stream of neither type leaves the map empty, so validation runs against no entries.
    if(iStream instanceof TarArchiveInputStream)
    {
      map = tarArchiveConstructor.ConstructMap((TarArchiveInputStream)iStream);
    }

    PatchPackage patch = null;
    boolean patchAlreadyValidated = false;

    // An Engineered system patch is a pattern that contains zero or more opatch patterns.
    // Therefore, the Engineered system patch, if exists valid, must be validated before 
    // the other more detailed patterns.
    if (defaultESysPatchValidatorAndGeneratorAdded) {
      PatchValidatorAndGenerator esysvg = new EngineeredSystemPatchValidatorAndGenerator();
      if (esysvg.isPatchValid(map)) {
        patch = esysvg.generate(map);
        patchAlreadyValidated = true;
      }
    }

    if (!patchAlreadyValidated) {
      // As with the location overload, a missing OPATCH group throws NullPointerException here.
      for (PatchValidatorAndGenerator vg : constructables.get(PatchingTool.OPATCH.toString())) {
        if (vg.isPatchValid(map)) {
          logger.log(Level.INFO, "Given patch was validated by " + vg.getClass().getName());
          if (patchAlreadyValidated) {
            throw new PatchPackageException("This patch is invalid as it can be matched with two patch                             patterns.");
          }
          patch = vg.generate(map);
          patchAlreadyValidated = true;
        }
      }
    }

    if (patch instanceof EngineeredSystemPatch) {
      logger.log(Level.FINE, "The patch zip file is an Engineered System Patch.");
      EngineeredSystemPatch esysPatch = (EngineeredSystemPatch)patch;
      try {
        BundleXmlHelper bxh = new BundleXmlHelper();

        dbmodel.bundle_xml.SystemPatchBundleXML esysBundle = 
          (dbmodel.bundle_xml.SystemPatchBundleXML)bxh.readBundle(esysPatch.getBundleXml());

        esysPatch.setSystemPatchBundleXML(esysBundle);
        esysPatch.setMinOPlanVersion(esysBundle.getAutomation().getOplanVersion());

        // Unlike the location overload, the subpatches here are expected to be built already by
        // the generator. This loop only decorates them and does not create them.
        List<GenericPatch> subPatchList = esysPatch.getSubPatches();
        List<dbmodel.bundle_xml.Subpatch> subPatches = esysBundle.getSubpatches();

        for (Subpatch subPatch : subPatches) {
          for (GenericPatch genericSubPatch : subPatchList) {
            // Pairing is a suffix match on the location, so a short location such as "1" can match
            // several built subpatches.
            if (genericSubPatch.getPatchLocation().endsWith(subPatch.getLocation())) {
              BundleXmlUtil.setRebootRequired(subPatch, genericSubPatch);
              genericSubPatch.setApplicableTargets(makeApplicableTargetsList(subPatch.getTargetTypes()));
              genericSubPatch.setVersion(getTargetVersion(subPatch.getTargetTypes()));
            }
          }
        }
        // Deploy order is applied after the subpatches are decorated. The rolling flag and the
        // scripts are not set on this path.
        BundleXmlUtil.populateDelpoyOrder(esysBundle, esysPatch);
        return esysPatch;
      }
      catch (BundleXmlException e) {
        throw new PatchPackageException("Couldn't instantiate the Bundle helper because of " +
          e.getMessage(), e);
      }
      catch (BundleValidationException e) {
        throw new PatchPackageException("The patch is of type EngineeredSystemPatch however, bundleXml" +
          "cannot be validated by Esys Patch BundleXSD.");
      }
    }

    logger.exiting(PatchFactory.class.getName(), "getInstance()");
    return patch;
  }

  /**
   * Gets a map of all the supported PatchValidatorAndGenerator instances. 
   * @return a map of all the supported PatchValidatorAndGenerator instances.
   */
  public Map<String, List<PatchValidatorAndGenerator>> getAllPatchValidatorsAndGenerators() {
    // The live internal map is returned, so changes to it alter which validators the factory uses.
    return constructables;
  }

  /**
   * Converts the target type enumerations to a list of String.
   * @param subPatchTargetTypes the target types' enumeration list.
   * @return the target types' values ina String list.
   */
  public List<String> makeApplicableTargetsList(List<TargetType> subPatchTargetTypes) throws PatchPackageException {
    List<String> applicableTargets = new ArrayList<String>();
    if (subPatchTargetTypes == null || subPatchTargetTypes.isEmpty()) {
      throw new PatchPackageException("The given patch has no target types.");
    }
    for (TargetType subPatchTarget : subPatchTargetTypes) {
      applicableTargets.add(subPatchTarget.getType().toString());
    }
    return applicableTargets;
  }
  
  /**
   * Only the first target type's version is returned; it may be null if that entry has none.
   */
  private String getTargetVersion(List<TargetType> subPatchTargetTypes) throws PatchPackageException {
    String version = null;
    if (subPatchTargetTypes == null || subPatchTargetTypes.isEmpty()) {
      throw new PatchPackageException("The given patch has no target types.");
    }
    // Only the first target type's version is used.
    for (TargetType subPatchTarget : subPatchTargetTypes) {
      version = subPatchTarget.getVersion();
      break;
    }
    return version;
  }

}
