package oracle.opatch;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * One component (name, version) of a patch, with the actions the patch performs on it, by kind
 * and in the order of actions.xml. An optional component is excluded when the home lacks it.
 */
public class PatchComponent {

    private String name;
    private String version;
    private boolean optional;
    /**
     * Set only through setExcluded and never cleared.
     */
    private boolean excluded = false;

    private LinkedList copyList = new LinkedList();
    private LinkedList jarList = new LinkedList();
    private LinkedList archiveList = new LinkedList();
    private LinkedList makeList = new LinkedList();
    private LinkedList pluginList = new LinkedList();
    /**
     * Keeps the order of actions.xml across all kinds; each per-kind list keeps the same relative
     * order.
     */
    private ArrayList allActions = new ArrayList();

    PatchComponent(String name, String version, boolean optional) {
        this.name = name;
        this.version = version;
        this.optional = optional;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The component's name, the ID the home's inventory knows it by.
     */
    public String getID() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded() {
        excluded = true;
    }

    /**
     * Adds an action (in file order) and files it under its kind; any kind other than copy, jar,
     * archive and make goes to the plugin list.
     */
    void addAction(PatchAction pa) {
        allActions.add(pa);
        // Each action is filed under the first kind it matches and in no other per-kind list.
        if (pa instanceof CopyAction) {
            copyList.add(pa);
        } else if (pa instanceof JarAction) {
            jarList.add(pa);
        } else if (pa instanceof ArchiveAction) {
            archiveList.add(pa);
        } else if (pa instanceof MakeAction) {
            makeList.add(pa);
        } else {
            pluginList.add(pa);
        }
    }

    /**
     * These getters return the live lists, so changes made through them show in the component.
     * getAllActions returns a fresh array.
     */
    public LinkedList getCopyList() {
        return copyList;
    }

    public LinkedList getJarList() {
        return jarList;
    }

    public LinkedList getArchiveList() {
        return archiveList;
    }

    public LinkedList getMakeList() {
        return makeList;
    }

    public LinkedList getPluginList() {
        return pluginList;
    }

    /**
     * All the actions of the component, in the order they were added (that of actions.xml).
     */
    public PatchAction[] getAllActions() {
        return (PatchAction[]) allActions.toArray(new PatchAction[allActions.size()]);
    }
}
