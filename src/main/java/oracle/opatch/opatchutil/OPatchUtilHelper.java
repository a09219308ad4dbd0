package oracle.opatch.opatchutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.opatch.OLogger;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;

/**
 * Helper of the util commands: finds the patches a util command works on (the patch folders of
 * napply, the patch objects of nrollback without inventory).
 */
public class OPatchUtilHelper
{
    /**
     * Returns the patch folders napply applies, in order: the one patch folder given, else the
     * folders the patch base file lists (one a line, relative ones taken from the file's folder;
     * blank lines and lines starting with # are skipped), else the sub-folders of the patch base
     * folder that hold a patch (etc/config/inventory.xml), by name. With -id, only the patches of
     * those IDs (sub-folders named by the ID), in the order given.
     */
    public static String[] getPatchLocationsToApply()
        throws IOException
    {
        OLogger.debug(new StringBuffer("OPatchUtilHelper::getPatchLocationsToApply()"));
        ArrayList locs = new ArrayList();
        // The single patch location wins over the base file, and the base file wins over the base
        // folder. Only the first of these that is set is used.
        if (!OPatchEnv.getPatchloc().equals("")) {
            locs.add(OPatchEnv.getPatchloc());
        } else if (OUSession.isPatchBaseFileProvided()) {
            // The canonical file is absolute, so its parent is never null, and relative lines
            // resolve against the folder the list file really sits in.
            File list = new File(OUSession.getPatchBaseFile()).getCanonicalFile();
            BufferedReader br = new BufferedReader(new FileReader(list));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.equals("") || line.startsWith("#")) {
                    continue;
                }
                File f = new File(line);
                if (!f.isAbsolute()) {
                    f = new File(list.getParentFile(), line);
                }
                // Listed folders are taken as they are. They get no inventory.xml check, and a
                // folder listed twice is kept twice.
                locs.add(f.getCanonicalPath());
            }
            br.close();
        } else {
            File base = new File(OUSession.getPatchBaseDir());
            if (OPatchEnv.isUserSuppliedPatchIDs()) {
                String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
                for (int i = 0; i < ids.length; i++) {
                    File f = new File(base, ids[i]);
                    if (!isPatch(f)) {
                        // One missing ID stops the whole call. It is not skipped.
                        throw new RuntimeException("There is no patch " + ids[i] + " under \""
                                                   + base + "\".");
                    }
                    locs.add(f.getCanonicalPath());
                }
            } else {
                String[] names = base.list();
                // list() gives null when the base is not a folder or cannot be read.
                if (names == null) {
                    throw new RuntimeException("Cannot read the patch base folder \"" + base + "\".");
                }
                // Names are sorted as text so the order does not depend on the file system, e.g.
                // "10" before "9".
                Arrays.sort(names);
                for (int i = 0; i < names.length; i++) {
                    File f = new File(base, names[i]);
                    if (isPatch(f)) {
                        locs.add(f.getCanonicalPath());
                    }
                }
            }
        }
        // Every branch can end empty, e.g. a list file of comments only or a base folder with no
        // patch.
        if (locs.size() == 0) {
            throw new RuntimeException("No patch found to apply.");
        }
        return (String[]) locs.toArray(new String[locs.size()]);
    }

    private static boolean isPatch(File dir)
    {
        // A folder is a patch when it holds etc/config/inventory.xml as a file.
        return new File(dir, "etc" + File.separator + "config" + File.separator + "inventory.xml")
            .isFile();
    }

    /**
     * Returns the patches to roll back when the inventory is not read (-no_inventory): the patch
     * folders named by the given IDs under the patch base folder, or under the -ph location.
     */
    public static PatchObject[] getPatchesToRollbackNoInv()
        throws FileNotFoundException, IOException, Exception
    {
        OLogger.debug(new StringBuffer("OPatchUtilHelper::getPatchesToRollbackNoInv()"));
        // The base folder wins; without it the IDs are looked up under the patch location.
        String base = OUSession.isPatchBaseDirProvided() ? OUSession.getPatchBaseDir()
                                                         : OPatchEnv.getPatchloc();
        String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
        PatchObject[] pos = new PatchObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            File f = new File(base, ids[i]);
            // Only the folder's existence is checked here, not inventory.xml. The first missing ID
            // throws, and the result keeps the order of the IDs.
            if (!f.isDirectory()) {
                throw new FileNotFoundException("There is no patch " + ids[i] + " under \"" + base
                                                + "\".");
            }
            pos[i] = new PatchObject(f.getCanonicalPath());
        }
        return pos;
    }
}
