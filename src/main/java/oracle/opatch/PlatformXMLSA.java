package oracle.opatch;

/**
 * The platform data of a stand-alone home, read from its platform XML file.
 */
public class PlatformXMLSA {

    public PlatformXMLSA(int platformID, String platformFileLocation) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getPlatformFileLocation() {
        throw new UnsupportedOperationException("TODO");
    }
}
