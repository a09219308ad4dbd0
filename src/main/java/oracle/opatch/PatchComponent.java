package oracle.opatch;

import java.util.LinkedList;

/**
 * One component (name, version) of a patch, with the actions the patch performs on it, by kind.
 */
public class PatchComponent {

    private String name;
    private String version;
    private boolean excluded = false;

    private LinkedList copyList = new LinkedList();
    private LinkedList jarList = new LinkedList();
    private LinkedList archiveList = new LinkedList();
    private LinkedList makeList = new LinkedList();
    private LinkedList pluginList = new LinkedList();

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getID() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setExcluded() {
        excluded = true;
    }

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

    public PatchAction[] getAllActions() {
        throw new UnsupportedOperationException("TODO");
    }
}
