package oracle.opatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Does the jar work of JarAction with java.util.jar: takes a class entry out of a (possibly
 * nested) jar for backup, puts a class file in or back, and compares it. Nested jars are read and
 * rewritten in memory, the outermost jar is rewritten in place. The arrays are those JarAction
 * parses from its attributes: jarList[0] is the outermost jar in the folder jarPathList[0],
 * jarList[i] (0 < i < last) a jar stored as entry "jarPathList[i]/jarList[i]" of the jar before,
 * and the last pair names the class entry inside the innermost jar. An entry is saved with the
 * entry's time as the file's time, and put in with the file's time as the entry's time. A
 * zero-byte backup stands for an entry the jar did not have: rolling it back removes the entry.
 */
public class JarActionHelper {

    // an entry read from a jar
    private static class Entry {
        byte[] data;
        /**
         * -1 when the jar records no time for the entry; such a time is then left unset.
         */
        long time;
    }

    /**
     * Puts classFileLoc into the innermost jar of jarList/jarPathList, the outermost being
     * jarFile (parentFileCompletePath names it in messages).
     */
    public static void apply(String jarFile, String[] jarList, String[] jarPathList,
                             String classFileLoc, String parentFileCompletePath,
                             String scratchArea) throws IOException {
        OLogger.debug(new StringBuffer("JarActionHelper::apply() ").append(classFileLoc).append(" into ").append(parentFileCompletePath));
        HashMap files = new HashMap();
        // With emptyRemoves false, a zero-byte class file is written as an empty entry rather than
        // removing the entry.
        files.put(getClassEntry(jarList, jarPathList), new File(classFileLoc));
        update(getOuterJar(jarList, jarPathList), getInnerJars(jarList, jarPathList), files, false);
    }

    /**
     * Saves the class entry of the (nested) jar to fileToBackupTo; returns whether the entry was
     * found and backed up (a zero-byte file is written when it was not).
     */
    public static boolean backupForRollBack(String[] jarList, String[] jarPathList,
                                            String fileToBackupTo, String parentFileCompletePath,
                                            String scratchArea) throws IOException {
        OLogger.debug(new StringBuffer("JarActionHelper::backupForRollBack() from ").append(parentFileCompletePath)
                .append(" to ").append(fileToBackupTo));
        HashMap files = new HashMap();
        files.put(getClassEntry(jarList, jarPathList), new File(fileToBackupTo));
        return extract(getOuterJar(jarList, jarPathList), getInnerJars(jarList, jarPathList), files);
    }

    /**
     * Backs up, for rollback, the entries of all the clubbed jar actions on one jar (jarPath) to
     * .patch_storage/<cooked id>/files/<cn>; returns the absolute paths whose backup failed.
     */
    public static ArrayList backupForRollback(String oracleHome, String jarPath,
                                              ArrayList jarActions, String cookedPatchID) {
        ArrayList failed = new ArrayList();
        String rollbackDir = OPatchEnv.getRollbackDirectoryPath(oracleHome, cookedPatchID);
        try {
            HashMap files = new HashMap();
            for (int i = 0; i < jarActions.size(); i++) {
                JarAction ja = (JarAction) jarActions.get(i);
                // Actions naming the same entry share one key, so only the last one's backup file
                // is written.
                files.put(getClassEntry(ja), new File(rollbackDir + File.separator + ja.getClassName()));
            }
            // No nested jars: jarPath itself holds the class entries.
            extract(new File(jarPath), new String[0], files);
        } catch (IOException e) {
            OLogger.printStackTrace(e);
            // One failure fails the whole jar, so every action gets the same message.
            failed.add(jarPath);
            for (int i = 0; i < jarActions.size(); i++) {
                ((JarAction) jarActions.get(i)).setBackupForRollbackDesc(OLogger.getString("OUI-67003",
                        new Object[]{jarPath, rollbackDir, e.getMessage()}));
            }
        }
        // Set whether or not the backup succeeded.
        for (int i = 0; i < jarActions.size(); i++) {
            ((JarAction) jarActions.get(i)).setTriedToBackUp(true);
        }
        return failed;
    }

    /**
     * Puts the saved class fileToRollbackFrom back into the (nested) jar; a zero-byte file
     * removes the entry.
     */
    public static void rollback(String jarFile, String[] jarList, String[] jarPathList,
                                String fileToRollbackFrom, String parentFileCompletePath,
                                String scratchArea) throws IOException {
        OLogger.debug(new StringBuffer("JarActionHelper::rollback() ").append(fileToRollbackFrom).append(" into ").append(parentFileCompletePath));
        HashMap files = new HashMap();
        files.put(getClassEntry(jarList, jarPathList), new File(fileToRollbackFrom));
        update(getOuterJar(jarList, jarPathList), getInnerJars(jarList, jarPathList), files, true);
    }

    /**
     * Compares classFileLoc with the class entry of the (nested) jar; throws IOException when they
     * differ or cannot be read.
     */
    public static void verify(String[] jarList, String[] jarPathList, String classFileLoc,
                              String parentFileCompletePath, String scratchArea) throws IOException {
        String name = getClassEntry(jarList, jarPathList);
        HashMap found = read(getOuterJar(jarList, jarPathList), getInnerJars(jarList, jarPathList), name);
        Entry e = (Entry) found.get(name);
        if (e == null) {
            throw new IOException("Entry \"" + name + "\" not found in \"" + parentFileCompletePath + "\"");
        }
        InputStream in = new FileInputStream(classFileLoc);
        byte[] expected;
        try {
            expected = PatchAction.readAll(in);
        } finally {
            in.close();
        }
        if (!Arrays.equals(expected, e.data)) {
            throw new IOException("Entry \"" + name + "\" of \"" + parentFileCompletePath
                    + "\" differs from \"" + classFileLoc + "\"");
        }
    }

    /**
     * Updates one single-level jar with all the clubbed jar actions at once, taking the class files
     * from patchLocation (apply) or from the rollback area (rollback: patchLocation is then
     * .patch_storage/<cooked id>, whose "files" folder holds the backups). The actions are then
     * marked as done.
     */
    public static void updateOneLevelJarFile(String jarPath, ArrayList jarActions,
                                             String patchLocation, boolean apply) {
        HashMap files = new HashMap();
        StringBuffer sources = new StringBuffer();
        try {
            for (int i = 0; i < jarActions.size(); i++) {
                JarAction ja = (JarAction) jarActions.get(i);
                String src = ja.getSourceFile(patchLocation);
                files.put(getClassEntry(ja), new File(src));
                sources.append(i == 0 ? "" : " ").append(src);
            }
            // On rollback, an entry whose backup is zero bytes was not in the jar before, so it is
            // removed.
            update(new File(jarPath), new String[0], files, !apply);
        } catch (IOException e) {
            OLogger.printStackTrace(e);
            String msg = OLogger.getString(apply ? "OUI-67007" : "OUI-67006",
                    new Object[]{sources.toString(), jarPath, e.getMessage()});
            RuntimeException re = new RuntimeException(msg);
            // Wrapped in a RuntimeException because this method declares no IOException; the
            // original stack trace is kept.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        // Reached only when the jar was rewritten without error.
        for (int i = 0; i < jarActions.size(); i++) {
            ((JarAction) jarActions.get(i)).setAlreadyPatched(true);
        }
    }

    // ------------------------------------------------------------------
    // names

    private static File getOuterJar(String[] jarList, String[] jarPathList) {
        return new File(jarPathList[0], jarList[0]);
    }

    private static String entryName(String dir, String name) {
        // Example: dir "a\b" with name "C.class" on Windows gives "a/b/C.class"; "/lib/x.jar"
        // becomes "lib/x.jar".
        String n = (dir == null || dir.equals("")) ? name : dir + "/" + name;
        n = n.replace(File.separatorChar, '/');
        while (n.startsWith("/")) {
            n = n.substring(1);
        }
        return n;
    }

    // entry names of the nested jars, outermost first
    private static String[] getInnerJars(String[] jarList, String[] jarPathList) {
        // jarList needs at least two items. Example: ["o.jar", "i.jar", "C.class"] gives one inner
        // jar, "<jarPathList[1]>/i.jar".
        String[] inner = new String[jarList.length - 2];
        for (int i = 1; i < jarList.length - 1; i++) {
            inner[i - 1] = entryName(jarPathList[i], jarList[i]);
        }
        return inner;
    }

    private static String getClassEntry(String[] jarList, String[] jarPathList) {
        int last = jarList.length - 1;
        return entryName(jarPathList[last], jarList[last]);
    }

    // the class entry of a one-level action: cn after "<jn>/", as JarAction parses it
    private static String getClassEntry(JarAction ja) throws IOException {
        String cn = ja.getClassName();
        // Example: jar name "x.jar" and class "/h/x.jar/p/C.class" on Unix give the entry
        // "p/C.class". The first match in cn is used.
        String key = ja.getJarName() + File.separator;
        int i = cn.indexOf(key);
        if (i == -1) {
            throw new IOException("Cannot find \"" + key + "\" in \"" + cn + "\"");
        }
        return entryName("", cn.substring(i + key.length()));
    }

    // ------------------------------------------------------------------
    // reading

    /**
     * Writes the wanted entries (entry name to File) of the innermost jar to their files, a
     * zero-byte file for an entry that is not there; true when all were there.
     */
    private static boolean extract(File jar, String[] inner, HashMap files) throws IOException {
        HashMap found = read(jar, inner, files.keySet().toArray());
        Iterator it = files.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            File f = (File) files.get(name);
            Entry e = (Entry) found.get(name);
            f.getParentFile().mkdirs();
            // The file is created even for a missing entry; that zero-byte file marks the entry as
            // absent.
            OutputStream out = new FileOutputStream(f);
            try {
                if (e != null) {
                    out.write(e.data);
                }
            } finally {
                out.close();
            }
            if (e != null && e.time != -1) {
                f.setLastModified(e.time);
            }
        }
        // found holds only the requested names, so equal sizes means every one was found.
        return found.size() == files.size();
    }

    private static HashMap read(File jar, String[] inner, String name) throws IOException {
        return read(jar, inner, new Object[]{name});
    }

    private static HashMap read(File jar, String[] inner, Object[] names) throws IOException {
        InputStream in = new FileInputStream(jar);
        try {
            return read(in, inner, 0, names);
        } finally {
            in.close();
        }
    }

    // entry name to Entry for the names found in the innermost jar
    private static HashMap read(InputStream in, String[] inner, int level, Object[] names) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        HashMap found = new HashMap();
        ZipEntry ze;
        while ((ze = zin.getNextEntry()) != null) {
            String name = ze.getName();
            if (level < inner.length) {
                // The search descends at the first matching entry, so later entries of this jar
                // are never read.
                if (name.equals(inner[level])) {
                    return read(new ByteArrayInputStream(PatchAction.readAll(zin)), inner, level + 1, names);
                }
            } else if (Arrays.asList(names).contains(name)) {
                Entry e = new Entry();
                e.data = PatchAction.readAll(zin);
                e.time = ze.getTime();
                found.put(name, e);
            }
        }
        if (level < inner.length) {
            // A nested jar that is missing is an error, not an empty result.
            throw new IOException("Jar entry \"" + inner[level] + "\" not found");
        }
        return found;
    }

    // ------------------------------------------------------------------
    // writing

    /**
     * Rewrites the jar file with the files (entry name to File) put into its innermost jar; with
     * emptyRemoves, a zero-byte file removes its entry instead.
     */
    private static void update(File jar, String[] inner, HashMap files, boolean emptyRemoves) throws IOException {
        // The whole new jar is built in memory before the file is opened for writing. Opening it
        // first would truncate the file being read. A failure in rewrite leaves the jar as it was.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(jar);
        try {
            rewrite(in, out, inner, 0, files, emptyRemoves);
        } finally {
            in.close();
        }
        OutputStream fout = new FileOutputStream(jar);
        try {
            out.writeTo(fout);
        } finally {
            fout.close();
        }
    }

    private static void rewrite(InputStream in, OutputStream out, String[] inner, int level,
                                HashMap files, boolean emptyRemoves) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        JarOutputStream jout = new JarOutputStream(out);
        // A copy is taken at each level. Entries are removed from it as they are replaced, so what
        // remains must be added as new entries.
        HashMap left = new HashMap(files);
        boolean innerFound = false;
        ZipEntry ze;
        while ((ze = zin.getNextEntry()) != null) {
            String name = ze.getName();
            // Every entry is read fully because sizes and CRC are recomputed when it is written
            // again.
            byte[] data = PatchAction.readAll(zin);
            long time = ze.getTime();
            if (level < inner.length && name.equals(inner[level])) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                rewrite(new ByteArrayInputStream(data), bout, inner, level + 1, files, emptyRemoves);
                data = bout.toByteArray();
                innerFound = true;
            } else if (level == inner.length && left.containsKey(name)) {
                File f = (File) left.remove(name);
                data = readFile(f);
                // The entry gets the file's time, so a restored backup brings back the entry's old
                // time.
                time = f.lastModified();
                if (data.length == 0 && emptyRemoves) {
                    // Skipping the entry drops it from the rewritten jar.
                    continue;
                }
            }
            putEntry(jout, ze, name, data, time);
        }
        if (level < inner.length && !innerFound) {
            throw new IOException("Jar entry \"" + inner[level] + "\" not found");
        }
        if (level == inner.length) {
            // the entries the jar did not have yet
            Iterator it = left.keySet().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                File f = (File) left.get(name);
                byte[] data = readFile(f);
                // On rollback, an entry the jar never had is not added back.
                if (data.length > 0 || !emptyRemoves) {
                    putEntry(jout, null, name, data, f.lastModified());
                }
            }
        }
        // finish() rather than close(), so the caller's stream stays open; for a nested jar, bout
        // then holds the complete jar.
        jout.finish();
    }

    // writes one entry, keeping the method and extra data of the old one (null for a new entry)
    private static void putEntry(JarOutputStream jout, ZipEntry old, String name, byte[] data, long time)
            throws IOException {
        // A fresh entry, so the old entry's size, compressed size and CRC are not carried over to
        // the new data.
        ZipEntry ne = new ZipEntry(name);
        if (old != null) {
            if (old.getExtra() != null) {
                ne.setExtra(old.getExtra());
            }
            // -1 means no method was recorded; JarOutputStream then uses DEFLATED.
            if (old.getMethod() != -1) {
                ne.setMethod(old.getMethod());
            }
        }
        if (time != -1) {
            ne.setTime(time);
        }
        if (ne.getMethod() == ZipEntry.STORED) {
            // STORED entries need size, compressed size and CRC set before putNextEntry, or
            // ZipOutputStream rejects them.
            CRC32 crc = new CRC32();
            crc.update(data);
            ne.setSize(data.length);
            ne.setCompressedSize(data.length);
            ne.setCrc(crc.getValue());
        }
        jout.putNextEntry(ne);
        jout.write(data);
        jout.closeEntry();
    }

    private static byte[] readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return PatchAction.readAll(in);
        } finally {
            in.close();
        }
    }
}
