package oracle.osysmodel.utils.configdiff;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.CRSCluster;
import model.db_crs.HAS;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;

/**
 * EquivalentMethodFilter is a class that contains the list of Oracle Clusterware
 * attributes required to compare for equivalence and its defaults values 
 * against each Entity belonging to a SystemInstance. These list of oracle clusterware
 * attributes are then used in by the Diff utility in ConfigDiffUtil.java file.
 */
public class EquivalentMethodFilter {

    /**
     * This is one shared mutable map. It is returned without copying, so changes made by callers
     * affect every later diff that uses the default.
     */
    static HashMap<Class<? extends AbstractBaseTarget>, List<Method>> mapAttributes =
        new HashMap<Class<? extends AbstractBaseTarget>, List<Method>>();

    static  {
        // Each entity is a template. removeDefaultValues is called first, then the setters mark
        // the attributes to compare, and getRequestedGetters builds the getter list from those
        // marks.
        CRSCluster cls = new CRSCluster();
        cls.removeDefaultValues();
        // An empty string or an empty list is enough to mark the attribute; the value itself is
        // never compared.
        cls.setClusterName("");
        cls.setNodes(new ArrayList<>());
        cls.setDbRAC(new ArrayList<>());
        cls.setDbSI(new ArrayList<>());
        cls.setHAS(new ArrayList<>());
        mapAttributes.put(CRSCluster.class, cls.getRequestedGetters());

        Host host = new Host();
        host.removeDefaultValues();
        host.setIp("");
        host.setHostName("");
        mapAttributes.put(Host.class, host.getRequestedGetters());

        OracleHome oh = new OracleHome();
        oh.removeDefaultValues();
        oh.setPath("");
        oh.setHomeType("");
        oh.setHosts(new ArrayList<>());
        mapAttributes.put(OracleHome.class, oh.getRequestedGetters());

        RACDatabase racdb = new RACDatabase();
        racdb.removeDefaultValues();
        racdb.setDbInstances(new ArrayList<>());
        racdb.setDatabaseName("");
        mapAttributes.put(RACDatabase.class, racdb.getRequestedGetters());

        RACDBInstance racdbInstance = new RACDBInstance();
        racdbInstance.removeDefaultValues();
        racdbInstance.setInstanceName("");
        // A reference to another entity class is listed here, so that class must have its own
        // entry in this map, or the recursive comparison throws.
        racdbInstance.setDbRAC(new RACDatabase());
        racdbInstance.setHost(new Host());
        racdbInstance.setRuns_from(new OracleHome());
        mapAttributes.put(RACDBInstance.class, racdbInstance.getRequestedGetters());

        SIDatabase sidb = new SIDatabase();
        sidb.removeDefaultValues();
        sidb.setDatabaseName("");
        sidb.setHost(new Host());
        sidb.setRuns_from(new OracleHome());
        mapAttributes.put(SIDatabase.class, sidb.getRequestedGetters());

        HAS has = new HAS();
        has.removeDefaultValues();
        has.setNodeName("");
        // HAS refers to CRSCluster, and a cluster lists HAS, which forms a cycle that the visited
        // set handles during comparison.
        has.setCluster(new CRSCluster());
        has.setHost(new Host());
        has.setRuns_from(new OracleHome());
        mapAttributes.put(HAS.class, has.getRequestedGetters());
    }
    

    /**
     * The Default List of all Oracle Clusterware attributes to be compared for 
     * equivalence and their defaults values for each (parent and child) Entity.
     * @return List of all Oracle Clusterware attributes to be compared for equivalence 
     * and their defaults values for each (parent and child) Entity.
     */
    public static HashMap<Class<? extends AbstractBaseTarget>, List<Method>> getAttributesMap() {
        return mapAttributes;
    }
}
