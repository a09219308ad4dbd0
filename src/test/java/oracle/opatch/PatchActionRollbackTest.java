/*
 * Tests that copy, jar and archive actions, applied to a temporary home, are undone by rollback
 * and give back the exact earlier bytes. Each test builds a home tree and a patch tree under a
 * fresh TemporaryFolder, with patch content kept under files/<relative path>. It calls
 * backupForRollback before apply so rollback has a saved copy to restore, then calls rollback and
 * compares the result with the original. The cooked patch ID is registered with OPatchEnv before
 * each test and passed to every backup and rollback call, so both sides use the same storage key.
 * Jars are built in memory, and the archive test runs the ar command, so ar must be on the PATH.
 */
package oracle.opatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copy, jar and archive actions applied to a temporary home and rolled back give the original
 * files back.
 */
public class PatchActionRollbackTest {

    /**
     * Cooked ID passed to OPatchEnv in setUp and to every backupForRollback and rollback call;
     * backup and rollback must get the same value or rollback would look under a different storage
     * key.
     */
    private static final String COOKED = "1001_Dec_12_2026_13_49_39";

    /**
     * A new folder tree for each test, deleted afterwards, so backups saved by one test are never
     * seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String home;
    private String patch;
    /**
     * One component shared by every action built in these tests; the actions only carry it, and
     * the tests never read it back.
     */
    private PatchComponent pc = new PatchComponent("oracle.rdbms", "11.2.0.1.0", false);

    @Before
    public void setUp() throws IOException {
        home = tmp.newFolder("home").getPath();
        patch = tmp.newFolder("patch").getPath();
        // Registers the cooked ID before any action runs, so OPatchEnv-based storage paths such as
        // getPatchStorageDirectoryPath resolve for it.
        OPatchEnv.initCookedPatchID(COOKED);
    }

    /**
     * Creates missing parent directories first, so nested paths such as
     * files/lib/sample.jar/sample/Hello.class can be written directly; an existing file is
     * overwritten.
     */
    private File write(String dir, String rel, byte[] data) throws IOException {
        File f = new File(dir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    // a jar of (name, content) pairs
    private static byte[] jar(String[] entries) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        JarOutputStream jout = new JarOutputStream(bout);
        // Entries arrive as alternating name and content, so the loop steps by two:
        // {"a","x","b","y"} gives entry a holding x and entry b holding y.
        for (int i = 0; i < entries.length; i += 2) {
            jout.putNextEntry(new JarEntry(entries[i]));
            jout.write(entries[i + 1].getBytes());
            jout.closeEntry();
        }
        // Closing writes the jar's central directory; bytes taken from bout before this would not
        // open as a jar.
        jout.close();
        return bout.toByteArray();
    }

    /**
     * Returns one entry's text from a jar on disk, or null when the jar has no such entry; the
     * finally block closes the JarFile on both paths.
     */
    private static String entry(File jar, String name) throws IOException {
        JarFile jf = new JarFile(jar);
        try {
            JarEntry e = jf.getJarEntry(name);
            return e == null ? null : new String(PatchAction.readAll(jf.getInputStream(e)));
        } finally {
            jf.close();
        }
    }

    private static String ar(String[] args, File dir) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ar";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Merging stderr into stdout lets one read drain all output, so the child cannot block on
        // a full error pipe while the test waits for it.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        String out = new String(PatchAction.readAll(in));
        // Waits only after the output is fully read, then fails with ar's own output as the
        // message if the exit code is not 0.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void copyActionRestoresReplacedFileAndRemovesNewOne() throws Exception {
        File old = write(home, "lib/sample.txt", "original\n".getBytes());
        write(patch, "files/lib/sample.txt", "patched\n".getBytes());
        write(patch, "files/lib/extra.txt", "extra\n".getBytes());
        // The final integer is the action's position, 1 and 2 here; the patch file for each action
        // sits under files/ plus its fileName.
        CopyAction replace = new CopyAction(pc, "sample.txt", "lib", "lib/sample.txt", 1);
        CopyAction add = new CopyAction(pc, "extra.txt", "lib", "lib/extra.txt", 2);

        // Both backups are taken before either apply, so the replaced file is saved with its
        // original text; extra.txt does not exist yet, and its rollback then leaves no file, as
        // the last assertion expects.
        replace.backupForRollback(home, COOKED);
        add.backupForRollback(home, COOKED);
        replace.apply(home, patch);
        add.apply(home, patch);
        assertEquals("patched\n", new String(Files.readAllBytes(old.toPath())));
        assertTrue(add.verify(home, patch));

        replace.rollback(home, COOKED);
        add.rollback(home, COOKED);
        assertEquals("original\n", new String(Files.readAllBytes(old.toPath())));
        assertFalse(new File(home, "lib/extra.txt").exists());
    }

    @Test
    public void jarActionRestoresEntriesOfOneLevelAndNestedJars() throws Exception {
        byte[] original = jar(new String[]{"sample/Hello.class", "old hello", "sample/Other.class", "other"});
        File sample = write(home, "lib/sample.jar", original);
        byte[] inner = jar(new String[]{"x/Y.class", "old y"});
        // outer.jar holds in.jar as its entry inner/in.jar, which gives a jar inside a jar for the
        // third action.
        byte[] outerOriginal = nestedJar(inner);
        File outer = write(home, "lib/outer.jar", outerOriginal);
        // The patch side of a jar action is laid out as files/<jar path>/<entry path>, so this
        // file becomes entry sample/Hello.class of lib/sample.jar.
        write(patch, "files/lib/sample.jar/sample/Hello.class", "new hello".getBytes());
        write(patch, "files/lib/sample.jar/sample/New.class", "added".getBytes());
        write(patch, "files/lib/outer.jar/inner/in.jar/x/Y.class", "new y".getBytes());
        // The colon in "outer.jar:in.jar" chains the outer jar and the nested jar, while fileName
        // spells out the full path inner/in.jar/x/Y.class inside outer.jar.
        JarAction[] actions = {
            new JarAction(pc, "sample.jar", "lib", "lib/sample.jar/sample/Hello.class", 1),
            new JarAction(pc, "sample.jar", "lib", "lib/sample.jar/sample/New.class", 2),
            new JarAction(pc, "outer.jar:in.jar", "lib", "lib/outer.jar/inner/in.jar/x/Y.class", 3)};

        // Each action backs up just before its own apply, so the second action on sample.jar saves
        // a jar that the first action has already changed.
        for (int i = 0; i < actions.length; i++) {
            actions[i].backupForRollback(home, COOKED);
            actions[i].apply(home, patch);
            assertTrue(actions[i].verify(home, patch));
        }
        assertEquals("new hello", entry(sample, "sample/Hello.class"));
        assertEquals("added", entry(sample, "sample/New.class"));
        // Other.class has no action, so it must survive the rewrite of sample.jar unchanged.
        assertEquals("other", entry(sample, "sample/Other.class"));

        // Rollback runs in reverse order of apply, so each action undoes its change on top of the
        // state its own backup was taken from.
        for (int i = actions.length - 1; i >= 0; i--) {
            actions[i].rollback(home, COOKED);
        }
        // A byte-for-byte comparison: rollback must give back the exact original jar bytes, not
        // only entries with the same content.
        assertArrayEquals(original, Files.readAllBytes(sample.toPath()));
        assertArrayEquals(outerOriginal, Files.readAllBytes(outer.toPath()));
    }

    @Test
    public void clubbedJarActionsUpdateOneJarInOnePass() throws Exception {
        byte[] original = jar(new String[]{"sample/Hello.class", "old hello"});
        File sample = write(home, "lib/sample.jar", original);
        write(patch, "files/lib/sample.jar/sample/Hello.class", "new hello".getBytes());
        write(patch, "files/lib/sample.jar/sample/New.class", "added".getBytes());
        // A club groups the actions that target one jar so that the helper rewrites that jar once
        // for all of them.
        java.util.ArrayList club = new java.util.ArrayList();
        club.add(new JarAction(pc, "sample.jar", "lib", "lib/sample.jar/sample/Hello.class", 1));
        club.add(new JarAction(pc, "sample.jar", "lib", "lib/sample.jar/sample/New.class", 2));

        // Backs up every entry the club touches in one call; the test expects the returned
        // collection to be empty here.
        assertTrue(JarActionHelper.backupForRollback(home, sample.getPath(), club, COOKED).isEmpty());
        // With true and the patch directory as the source, the club's entries are written into the
        // jar in one pass.
        JarActionHelper.updateOneLevelJarFile(sample.getPath(), club, patch, true);
        assertEquals("new hello", entry(sample, "sample/Hello.class"));
        assertEquals("added", entry(sample, "sample/New.class"));
        // After the pass the second action reports isAlreadyPatched, which the test checks as the
        // outcome of the single update.
        assertTrue(((JarAction) club.get(1)).isAlreadyPatched());

        // The same call with false and the patch storage directory as the source puts the saved
        // entries back, and that restores the original bytes.
        JarActionHelper.updateOneLevelJarFile(sample.getPath(), club,
                OPatchEnv.getPatchStorageDirectoryPath(home, COOKED), false);
        assertArrayEquals(original, Files.readAllBytes(sample.toPath()));
    }

    /**
     * Builds a jar with a README entry and the given jar bytes stored as inner/in.jar.
     */
    private static byte[] nestedJar(byte[] inner) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        JarOutputStream jout = new JarOutputStream(bout);
        jout.putNextEntry(new JarEntry("README"));
        jout.write("r".getBytes());
        jout.closeEntry();
        jout.putNextEntry(new JarEntry("inner/in.jar"));
        jout.write(inner);
        jout.closeEntry();
        jout.close();
        return bout.toByteArray();
    }

    @Test
    public void archiveActionRestoresReplacedMemberAndDeletesNewOne() throws Exception {
        File lib = new File(home, "lib");
        write(home, "lib/hello.o", "hello object 0\n".getBytes());
        // Builds libsample.a holding only hello.o; the loose hello.o is then deleted, so the only
        // copy left is the archive member.
        ar(new String[]{"rc", "libsample.a", "hello.o"}, lib);
        new File(lib, "hello.o").delete();
        write(patch, "files/lib/libsample.a/hello.o", "hello object 1\n".getBytes());
        write(patch, "files/lib/libsample.a/world.o", "world object\n".getBytes());
        ArchiveAction hello = new ArchiveAction(pc, "libsample.a", "lib", "hello.o", "lib/libsample.a/hello.o", 1);
        ArchiveAction world = new ArchiveAction(pc, "libsample.a", "lib", "world.o", "lib/libsample.a/world.o", 2);
        // Clubs world to hello so that the two actions on the same archive are grouped.
        hello.club(world);

        // Checked before any backup, while the archive still holds only the original member.
        assertTrue(hello.applicable(home, patch));
        hello.backupForRollback(home, COOKED);
        world.backupForRollback(home, COOKED);
        hello.apply(home, patch);
        world.apply(home, patch);
        assertTrue(hello.verify(home, patch));
        assertTrue(world.verify(home, patch));
        assertTrue(hello.rollbackable(home, COOKED) && world.rollbackable(home, COOKED));

        hello.rollback(home, COOKED);
        world.rollback(home, COOKED);
        // ar t lists the members, so the output "hello.o\n" shows that world.o, added by the
        // patch, is gone; ar p then prints the member, which must have its original text.
        assertEquals("hello.o\n", ar(new String[]{"t", "libsample.a"}, lib));
        assertEquals("hello object 0\n", ar(new String[]{"p", "libsample.a", "hello.o"}, lib));
    }
}
