package oracle.osysmodel.utils.configdiff;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.SystemInstance;
import model.common.AbstractBaseTarget;

/**
 * This is a Root class for a Class that compares two System Instances of CRS Oracle Model and returns the relative diff.
 */
public abstract class ConfigDiff {

    /**
     * Both references may be null at construction; the null check is deferred until diff() runs.
     */
    protected final SystemInstance source;
    protected final SystemInstance destination;

    
    /**
     * The Entities present  in source System configuration and not present in Destination System configuration
     * If this ArrayList contains items, then, it implies that the the two System instances have some differences.
     */  
    protected  ArrayList<AbstractBaseTarget> sourceEntitiesNotFoundInDestination = new ArrayList<AbstractBaseTarget>();

    /**
     * The Entities present  in Destination System configuration and not present in source System configuration
     * If this ArrayList contains items, then, it implies that the the two System instances have some differences.
     */  
    protected ArrayList<AbstractBaseTarget> destinationEntitiesNotFoundInSource = new ArrayList<AbstractBaseTarget>();

    /**
     * A Boolean variable set to true if the two system instances of system configurations have differences.
     * This boolean is set after invoking the diff() method.
     */  
    protected boolean isDifferent;

    /**
     * Map of an Entity and list of <get> methods according to which the two entities 
     * belonging to two different SystemInstances can be compared.
     */
    protected HashMap<Class<? extends AbstractBaseTarget>, List<Method>> mapAttributes;
    
    /**
     * Map of Each equal item between source and destination. Used only when two source and entity are equal.
     * If two nodes are found as equal then those two pairs of matching entities are stored in this map.
     */
    protected HashMap<AbstractBaseTarget, AbstractBaseTarget> equalsMap = new HashMap<AbstractBaseTarget, AbstractBaseTarget>();

    /**
     * Constructor set protected, so that a client can invoke the getInstance() API, instead.
     * @param source  System instance for first system configuration
     * @param destination  System instance for second system configuration
     */
    protected ConfigDiff(SystemInstance source, SystemInstance destination) {
        this.source = source;
        this.destination = destination;
    }
    
    /**
     * Returns an instance of this class given two SystemInstances are given as arguments.
     * If mapAttributes is null, the default map of EquivalentMethodFilter.getAttributesMap() is used.
     * @param source  System instance for first system configuration
     * @param destination  System instance for second system configuration
     * @param mapAttributes Map of the methods to compare for each entity class, or null for the default map.
     * @return Instance of this class.
     */    
    public static ConfigDiff getInstance(SystemInstance source, SystemInstance destination, 
    		HashMap<Class<? extends AbstractBaseTarget>, List<Method>> mapAttributes) {
        // Every call builds a new ConfigDiffUtil, so results held by one instance never leak into
        // another; a null map is swapped for the default in that constructor.
        return new ConfigDiffUtil(source, destination,mapAttributes);        
    }
   
    
    /**
     * Diff method that can be used to return the diff of two system configurations given 
     * the two corresponding SyetemInstances of the system object model.
     * @return true if the system configurations are different.
     * @throws oracle.osysmodel.utils.configdiff.ConfigDiffException
     */
    public abstract boolean diff() throws ConfigDiffException;


    /**
     * The Entities present  in source System configuration and not present in Destination System configuration
     * If this ArrayList contains items, then, it implies that the the two System instances have some differences.
     * @return Entities present  in source System configuration and not present in Destination System configuration
     */
    public ArrayList<AbstractBaseTarget> getSourceEntitiesNotFoundInDestination() {
        // This hands out the live list that diff() appends to, so a caller that edits it also
        // changes what isDifferent() was computed from and what getDiffResultString() prints.
        return sourceEntitiesNotFoundInDestination;
    }

    /**
     * The Entities present  in Destination System configuration and not present in source System configuration
     * If this ArrayList contains items, then, it implies that the the two System instances have some differences.
     * @return Entities present  in Destination System configuration and not present in source System configuration
     */
    public ArrayList<AbstractBaseTarget> getDestinationEntitiesNotFoundInSource() {
        // This is also the live list, filled by the second of the two passes in diff().
        return destinationEntitiesNotFoundInSource;
    }

    /**
     * True if the two system instances of system configurations have differences.
     * A call to diff() method should be placed before calling this method to get the correct results.
     * @return the isDifferent
     */
    public boolean isDifferent() {
        // This reads the field set at the end of diff(); it is false before diff() runs.
        return isDifferent;
    }
    
    /**
     * Get the map of an Entities as equal between source and destination according to which the two entities 
     * belonging to two different System Instances are compared.
     * @return Map of an Entities as equal between source and destination
     */
    public HashMap<AbstractBaseTarget, AbstractBaseTarget> getEqualsMap() { 
        // Before diff() this is an empty map; afterwards it is the source-to-target map from the
        // subclass, holding only pairs matched at the top level.
        return equalsMap;
    }

    
    /**
     * Returns the result of the diff operation in String.
     * A call to diff() method should be placed before calling this method to get the correct results.
     * @return Result of teh diff operation in String.
     */
    public String getDiffResultString() {
        // The result always starts with a newline, and only the unequal case is also printed to
        // standard output; the equal case is returned without being printed.
        String result = "\n";
        if(!isDifferent) {
            // Until diff() has run, isDifferent is false and the lists are empty, so an instance
            // that was never diffed reports the instances as equal.
            result += "Both the System Instances are EQUAL. The equal entities are: \n" + getEqualsMap();
            result += "\n"; 
        } else {
            result += "The System Instances are NOT equal.\n";
            result += "Items that are equal: " + getEqualsMap();
            result += "\n"; 
            result += "Source Items NOT found in destination: \n\t" + getSourceEntitiesNotFoundInDestination();
            result += "\n"; 
            result += "Destination Items NOT found in source: \n\t" + getDestinationEntitiesNotFoundInSource();
            result += "\n"; 
            System.out.println(result);
        }
        return result;
    }
}
