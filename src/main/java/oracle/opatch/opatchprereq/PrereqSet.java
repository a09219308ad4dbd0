package oracle.opatch.opatchprereq;

import java.util.Vector;

import oracle.opatch.OneOffEntry;

/**
 * An ordered set of patches (OneOffEntry), compared by patch ID, used to sort the results of the
 * conflict check.
 */
public class PrereqSet {

    /** the entries, as OneOffEntry */
    private Vector elements = new Vector();

    public PrereqSet()
    {
    }

    public PrereqSet(OneOffEntry[] entries)
    {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                add(entries[i]);
            }
        }
    }

    /** Adds the entry to this set unless an entry with the same ID is there. */
    public void add(OneOffEntry entry)
    {
        // Null entries are dropped. On a duplicate ID the entry added first stays.
        if (entry != null && !contains(entry)) {
            elements.add(entry);
        }
    }

    /** @return a new set: the entries of this set, then those of other not in it; this set is unchanged */
    public PrereqSet add(PrereqSet other)
    {
        // The union starts from a copy of this set's entries, so their order comes first. Entries
        // of other whose ID is already here are dropped.
        PrereqSet union = new PrereqSet(getAllElements());
        for (int i = 0; i < other.size(); i++) {
            union.add(other.getElement(i));
        }
        return union;
    }

    /** Removes the entry with the same ID as entry from this set. */
    public void delete(OneOffEntry entry)
    {
        int index = indexOf(entry);
        if (index >= 0) {
            elements.remove(index);
        }
    }

    /** @return a new set: the entries of this set that are not in other; this set is unchanged */
    public PrereqSet delete(PrereqSet other)
    {
        PrereqSet difference = new PrereqSet();
        // The difference keeps this set's order. The other set must not be null.
        for (int i = 0; i < size(); i++) {
            if (!other.contains(getElement(i))) {
                difference.add(getElement(i));
            }
        }
        return difference;
    }

    /** @return true if an entry with the same ID as entry is in the set */
    public boolean contains(OneOffEntry entry)
    {
        return indexOf(entry) >= 0;
    }

    public int size()
    {
        return elements.size();
    }

    public OneOffEntry getElement(int index)
    {
        return (OneOffEntry) elements.get(index);
    }

    /** @return the entries, in order */
    public OneOffEntry[] getAllElements()
    {
        OneOffEntry[] all = new OneOffEntry[elements.size()];
        elements.copyInto(all);
        return all;
    }

    private int indexOf(OneOffEntry entry)
    {
        // A null entry is never found, so contains(null) is false and delete(null) does nothing.
        if (entry == null) {
            return -1;
        }
        for (int i = 0; i < elements.size(); i++) {
            OneOffEntry e = (OneOffEntry) elements.get(i);
            // Entries match when they are the same object or have equal IDs, so an entry with a
            // null ID matches only itself.
            if (e == entry
                || (e.getID() != null && e.getID().equals(entry.getID()))) {
                return i;
            }
        }
        return -1;
    }
}
