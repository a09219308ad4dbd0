package oracle.osysmodel.utils.configdiff;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.BaseClass;
import model.SystemInstance;
import model.common.AbstractBaseTarget;

/**
 * This is a Util Class that compares two System Instances of CRS Oracle Model and returns the relative diff.
 * "Relative difference" here means, which of the two given system instances don't agree with each other's
 * configuration. The Oracle Clusterware attributes being compared for each entity are defined by the method 
 * filter. Each entity is compared by its scalar attributes, its single entity references and its lists,
 * recursively.
 */
public class ConfigDiffUtil extends ConfigDiff{

    static Logger logger = Logger.getLogger(ConfigDiffUtil.class.getName());

    
    /**
     * A Utility Class that models the bipartite graph between commponents of source and destination
     * and thereby can be used to find equality and equivalence relationships etween source and destination.
     * 
     * @param <T> Type for which this map needs to be created.
     */
    public static class EqualsMap<T> {

        HashMap<T, T> src2tgt = new HashMap<T, T>();
        HashMap<T, T> tgt2src = new HashMap<T, T>();

        public void equals(T src, T dst) {
            // A pair counts as known if src already maps to dst, or if dst is itself a key mapping
            // to src; this keeps a reversed pair from being stored twice.
            if(dst.equals(src2tgt.get(src)) || src.equals(src2tgt.get(dst))) { 
                logger.log(Level.FINEST, "Equality already established between " + src + " " + dst);
                return;
            }
            // put replaces any earlier partner, so a source matched to a second destination keeps
            // only the newer one.
            src2tgt.put(src, dst);
            tgt2src.put(dst, src);
        }

        public boolean isEqual(T src, T dst) {
            // This needs src and dst to be non-null, because dst.equals is called directly.
            if(dst.equals(src2tgt.get(src)) || src.equals(src2tgt.get(dst))) return true;
            return false;
        }

        public HashMap<T, T> getSourceToTargetEquivalenceMap() {
            return src2tgt;
        }

        public void printMap() {
            int index = 0;
            System.out.println("Src size: " + src2tgt.size());
            for(T key : src2tgt.keySet()) {
                // This assumes every stored value is non-null, since hashCode is called on it.
                System.out.println(++index + ": " + key + "(" + key.hashCode() + ") = " + 
                        src2tgt.get(key) + "(" +src2tgt.get(key).hashCode()+")" );
            }
            index=0;
            System.out.println("dst size: " + tgt2src.size());
            for(T key : tgt2src.keySet()) {
                System.out.println(++index + ": " + key + "(" + key.hashCode() + ") = " + 
                        tgt2src.get(key) + "(" +tgt2src.get(key).hashCode()+")" );
            }
        }
    }

    /**
     * This cache lives as long as the instance, so matches from the first pass are reused in the
     * second pass and again by any later diff() call.
     */
    EqualsMap<AbstractBaseTarget> equivalenceMap = new EqualsMap<AbstractBaseTarget>();
    
    /**
     * Constructor with source and destination system instances 
     * and a map of which method to consider for each Oracle Clusterware class entity..
     * @param source  System instance for first system configuration
     * @param destination  System instance for second system configuration
     * @param mapAttributes List of which method to consider for each Oracle Clusterware class entity..
     *         if null is given, then the default map is used.
     */
    public ConfigDiffUtil(SystemInstance source, SystemInstance destination, HashMap<Class<? extends AbstractBaseTarget>, List<Method>> mapAttributes) {
        super(source, destination);
        //Without a given map, the default map of EquivalentMethodFilter is used
        if(mapAttributes == null) 
            this.mapAttributes = EquivalentMethodFilter.getAttributesMap();
        else
            this.mapAttributes = mapAttributes;

    }

    /**
     * Diff method that can be used to return the diff of two system configurations given 
     * the two corresponding SyetemInstances of the system object model.
     * Two nodes in the system system graph are checked for graphical equivalence (strict equality)
     * in their attributes defined recursively as per mapAttributes.
     * @return true if the system configuration are different in strict equality of their entities.
     * @throws oracle.osysmodel.utils.configdiff.ConfigDiffException
     */
    @Override
    public boolean diff() throws ConfigDiffException { 

        // A null argument is reported as NullPointerException rather than ConfigDiffException, and
        // the message names which side was null.
        if(source == null || destination == null) {
            if(source == null && destination == null) {
                throw new NullPointerException("Both the SystemInstances given are null.");
            }
            if(source == null) {
                throw new NullPointerException("System Instance for the first system configuration is null.");
            }
            if(destination == null) {
                throw new NullPointerException("System Instance for the second system configuration is null.");
            }
        }

        logger.log(Level.INFO, "Number of entities Source: "+source.getEntities().size()+" Destination: "+destination.getEntities().size());
        if(logger.isLoggable(Level.FINEST)) {
            StringBuilder sb = new StringBuilder();
            for(BaseClass b : source.getEntities()) {
                sb.append(b).append("("+b.hashCode()+")").append("\n");
            }
            logger.log(Level.FINEST, sb.toString());
        }
        logger.log(Level.INFO, "Destination List: "+destination.getEntities());
        if(logger.isLoggable(Level.FINEST)) {
            StringBuilder sb = new StringBuilder();
            for(BaseClass b : destination.getEntities()) {
                sb.append(b).append("("+b.hashCode()+")").append("\n");
            }
            logger.log(Level.FINEST, sb.toString());
        }
        // The diff runs in both directions because one pass only finds unmatched source entities;
        // for example, a destination holding an extra host passes the first pass and fails only
        // the second. Calling diff() again appends to the same lists, so old results pile up.
        diff(source, destination, getSourceEntitiesNotFoundInDestination());
        diff(destination, source, getDestinationEntitiesNotFoundInSource());
        isDifferent = ! getSourceEntitiesNotFoundInDestination().isEmpty() ||
                        ! getDestinationEntitiesNotFoundInSource().isEmpty();
        if(isDifferent) {           
            logger.log(Level.INFO, "The two system configurations are different.");
        } else {
            logger.log(Level.INFO, "The configuration of the systems are same.");
        }    
        // This replaces the map field from the base class with the live internal map rather than a
        // copy.
        equalsMap = equivalenceMap.getSourceToTargetEquivalenceMap();

        return isDifferent;
    }

    /**
     * Collects the entities of src that have no equal entity in dst.
     * Two nodes in the system graph are checked for equality by invoking the methods defined in mapAttributes.
     * Entities whose class has no methods in mapAttributes are ignored.
     * @param src System instance whose entities are looked up
     * @param dst System instance in which the entities are looked up
     * @param notfoundItems List to which the entities not found are added
     * @throws oracle.osysmodel.utils.configdiff.ConfigDiffException
     */
    private void diff(SystemInstance src, SystemInstance dst, 
                      ArrayList<AbstractBaseTarget> notfoundItems)
        throws ConfigDiffException {
        for (BaseClass sbc : src.getEntities()) {
            assert(sbc instanceof AbstractBaseTarget);
            // The class is looked up exactly, so a subclass of a mapped class is skipped unless it
            // has its own entry.
            if (mapAttributes.get(sbc.getClass()) == null || 
                    mapAttributes.get(sbc.getClass()).size() == 0) {
                logger.log(Level.INFO, 
                           "Method Filter's for " + sbc.getClass() + " don't exist or is empty in the Attribute map. " +
                           "This class will be ignored for comparision");
                continue;
            }
            boolean found = false;
            for (BaseClass tbc : dst.getEntities()) {
                assert(tbc instanceof AbstractBaseTarget);
                // This is a linear scan, so the cost is about |src| by |dst| entity comparisons in
                // each direction. A destination entity can match several source entities, so
                // duplicates count as found.
                if (isEqual((AbstractBaseTarget)sbc, (AbstractBaseTarget)tbc)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                notfoundItems.add((AbstractBaseTarget)sbc);
                continue;
            }
        }
        return;
    }


    private boolean isEqual(AbstractBaseTarget src, AbstractBaseTarget dst) throws ConfigDiffException {
        
        // If the pair is in the cache, it was already proven equal and the recursion is skipped;
        // in the second pass the stored pair is found in reverse through the second check.
        if(equivalenceMap.isEqual(src, dst)) 
            return true;

        // A fresh visited set is used per top-level pair, so a cycle assumption made in one
        // comparison never carries over to another.
        EqualsMap<AbstractBaseTarget> visited = new EqualsMap<AbstractBaseTarget>();
        try {
            boolean result = isEqualRecursive(src, dst, visited); 
            // Only top-level matches are cached; pairs proven equal inside the recursion are not.
            if(result) equivalenceMap.equals(src, dst);
            return result;
        } catch (IllegalAccessException ex) {
            logger.log(Level.SEVERE, "IllegalAccessException: ", ex.getCause());
            // Any reflection failure aborts the whole diff rather than counting as a mismatch.
            throw new ConfigDiffException(ex);
        } catch (IllegalArgumentException ex) {
            logger.log(Level.SEVERE, "IllegalArgumentException: ", ex.getCause());
             throw new ConfigDiffException(ex);
        } catch (InvocationTargetException ex) {
             logger.log(Level.SEVERE, "InvocationTargetException: ",ex.getCause());
             throw new ConfigDiffException(ex);            
        } 
    }

    //Note: There can be a cycle of calls to isEqual between two objects, if there 
    // is a cycle in the graph. To avoid this recursion, we keep a track of which 
    // nodes we have visisted and if there is a cycle, we just assume that they are
    // equal.
    private boolean isEqualRecursive(AbstractBaseTarget src, AbstractBaseTarget dst,EqualsMap<AbstractBaseTarget> visited) 
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException{

        // This reference check also covers two nulls and the case where an entity is compared with
        // itself.
        if (src == dst) {
            logger.log(Level.FINEST, "Both src and dst are null in isEqualRecursive");
            return true;
        }
        if(dst == null && src!=null || src==null && dst!=null){
            logger.log(Level.FINEST, "Only one of src or dst is null, but other is not");
            return false;
        }
        if (!src.getClass().equals(dst.getClass())) {
            return false;
        }
        // The pair is marked before its children are compared. A pair met again along a cycle is
        // taken as equal, so its result rests on the comparison still in progress; a failed list
        // trial match unmarks its pair.
        if(visited.isEqual(src, dst))   {
            //we have hit a cycle - so we simply assume equality    
            logger.log(Level.FINE, "Hit a cycle: "+src + " & "+dst);
            return true;
        }
        visited.equals(src, dst);
        List<Method> attributes = mapAttributes.get(src.getClass());
        // Entities reached by reference must have filter methods; a missing entry is a fatal setup
        // error here, whereas top-level entities without one are just skipped.
        if (attributes == null || attributes.size() == 0) {
            throw new RuntimeException("Error: Bug in the Method Filter!! There are no diff methods speficied for the class "+src.getClass()+
             " in the method filter class. But, there is another class in method filter using " + 
             src.getClass()+" for filtering. This will produce incorrect diff results. " + 
             "Please remove all the references to "+ src.getClass()+ " in the method filter class");
        }
        if (!areScalarValuesEqual(src, dst))
            return false;
        if(!areVectorValuesEqual(src, dst, visited))
            return false;
        if(!areListValuesEqual(src, dst, visited))
            return false;
        return true;
    }

    private boolean areScalarValuesEqual(AbstractBaseTarget src, AbstractBaseTarget dst) 
           throws InvocationTargetException, IllegalAccessException, IllegalArgumentException {
       assert (src.getClass() == dst.getClass());

       Object sval, dval;
       List<Method> attributes = mapAttributes.get(src.getClass()); 
       for (Method m : attributes) {
           // Entity-typed and List getters are left to the later passes; cheap scalar checks run
           // first so a mismatch returns before any recursion.
           if (AbstractBaseTarget.class.isAssignableFrom(m.getReturnType())) 
               continue;
           if (List.class.isAssignableFrom(m.getReturnType())) 
               continue;
           logger.log(Level.FINEST, "Choosing metod " + m+ " Return Type:"+m.getReturnType());
            sval = m.invoke(src);
            dval = m.invoke(dst);
            // Equality is tested in both directions, so a null on only one side fails, while two
            // nulls are equal.
            if (sval == dval) {
               logger.log(Level.FINEST, "Scalar values are EQUAL (" + m + ") :" + sval + " & " + dval);
               continue;
           }
           if (sval != null && sval.equals(dval)) {
               logger.log(Level.FINEST, "Scalar values are EQUAL (" + m + ") :" + sval + " & " + dval);
               continue;
           }
           if (dval != null && dval.equals(sval)) {
               logger.log(Level.FINEST, "Scalar values are EQUAL (" + m + ") :" + sval + " & " + dval);
               continue;
           }
           logger.log(Level.FINEST, "Scalar values are NOT equal (" + m + ") :" + sval + " & " + dval);
           return false;
        }
        return true;
    }
    
    private boolean areVectorValuesEqual(AbstractBaseTarget src, AbstractBaseTarget dst, EqualsMap<AbstractBaseTarget> visited) 
                                throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        assert (src.getClass() == dst.getClass());
        AbstractBaseTarget sval, dval;
        List<Method> attributes = mapAttributes.get(src.getClass()); 
        for (Method m : attributes) {
            if (! AbstractBaseTarget.class.isAssignableFrom(m.getReturnType())) 
                continue;
            if (List.class.isAssignableFrom(m.getReturnType())) 
                continue;
            sval = (AbstractBaseTarget)m.invoke(src);
            dval = (AbstractBaseTarget)m.invoke(dst);
            if (sval == dval) {
                 logger.log(Level.FINEST, "Both values are null for :" + m + " src:" + src + " dst:" + dst);
                continue;
            }
            if (!isEqualRecursive(sval, dval, visited)) {
                logger.log(Level.FINEST, "Vector values are NOT equal (" + m + ") :" + sval + " & " + dval);
                return false;
            }
        }
        return true;
    }
    
    private boolean areListValuesEqual(AbstractBaseTarget src, AbstractBaseTarget dst, EqualsMap<AbstractBaseTarget> visited) 
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        assert(src.getClass() == dst.getClass());

        List sval, dval;
        List<Method> attributes = mapAttributes.get(src.getClass()); 
        for (Method m : attributes) {
            if (List.class.isAssignableFrom(m.getReturnType())) {
                sval = (List)m.invoke(src);
                dval = (List)m.invoke(dst);
                // A null list and an empty list count as the same, since both become the same
                // shared empty list and pass the reference check below.
                sval = sval != null && !sval.isEmpty() ? sval : Collections.EMPTY_LIST;
                dval = dval != null && !dval.isEmpty() ? dval : Collections.EMPTY_LIST;
                if (sval == dval) {
                    logger.log(Level.FINEST, "Both List values are null/empty for "+m
                    +" :\n\t src:" + src + " dst:" + dst);
                    continue;
                }
                if(sval.size() != dval.size()) {
                    logger.log(Level.FINEST, "List sizes are different for "+m
                    +" :\n\t src List:" + sval + " dst List:"+dval);
                    return false;
                }   
                if (sval.size()>0) 
                {
                    // The element type is judged by the first element only, and a mixed list is
                    // assumed not to occur.
                    if (sval.get(0) instanceof AbstractBaseTarget) {
                        // Matching pairs each destination element with one source element only;
                        // for example, [a, a] does not match [a, b].
                        boolean[] matched = new boolean[dval.size()];
                        for (Object element:sval) {
                            AbstractBaseTarget sbc = (AbstractBaseTarget)element;
                            boolean found = false;
                            for (int j = 0; j < dval.size(); j++) {
                                AbstractBaseTarget dbc = (AbstractBaseTarget)dval.get(j);
                                if (matched[j])
                                    continue;
                                if (isEqualRecursive(sbc, dbc, visited)) {
                                    matched[j] = true;
                                    found = true;
                                    break;
                                }
                                // A failed trial match is unmarked in visited, so a later visit of
                                // that pair compares it again.
                                visited.src2tgt.remove(sbc, dbc);
                                visited.tgt2src.remove(dbc, sbc);
                            }
                            if (!found) {
                                return false;
                            }
                        }
                    } else {
                        for(Object obj : sval) {
                            // Counts rely on the elements' equals, so order is ignored but
                            // multiplicity is checked; for example, [x, x, y] does not match
                            // [x, y, y].
                            if (Collections.frequency(sval, obj) != Collections.frequency(dval, obj)) {
                                logger.log(Level.FINEST, "List returned are different for "+m
                                +" :\n\t src List:" + sval + " dst List:"+dval);
                                return false;
                            }
                        }
                    }
                }
            }      
        }
        return true;
    }    
}
