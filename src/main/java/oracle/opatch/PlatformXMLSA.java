package oracle.opatch;

/**
 * The platform of a stand-alone home: its ARU platform id and the location of the home's
 * platform XML file (OPatchEnv.getPlatformXMLLocation).
 */
public class PlatformXMLSA {

    private int platformID;
    private String platformFileLocation;

    /**
     * Both values are stored as given, with no check on the id or the file.
     */
    public PlatformXMLSA(int platformID, String platformFileLocation) {
        this.platformID = platformID;
        this.platformFileLocation = platformFileLocation;
    }

    public String getPlatformFileLocation() {
        return platformFileLocation;
    }
}
