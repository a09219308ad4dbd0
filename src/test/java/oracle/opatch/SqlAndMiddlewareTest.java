/*
 * Runs apply and rollback through OPatchRunner on a fresh copy of the sample home, covering the
 * -runsql path against a database instance and the -mw_home path against a middleware home. Unlike
 * the cluster tests, run here does not check the exit code, so each test asserts success or
 * failure itself. The SQL test reads sqlplus.log in the home to see which scripts were run and for
 * which connect string. The middleware test shows that a missing prerequisite blocks apply until
 * patches.txt in the middleware home lists it.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

/**
 * The database and middleware branches of apply and rollback, run from the start on the stand-ins:
 * the database client stubs/home/bin/sqlplus and the middleware home stubs/mw_home.
 */
public class SqlAndMiddlewareTest {

    private static File home() throws Exception {
        File home = OPatchRunner.copyHome();
        // Points the inventory pointer at the copy's own inventory, so apply and rollback record
        // their changes inside this home.
        Files.write(new File(home, "oraInst.loc").toPath(),
                    ("inventory_loc=" + home + "/inventory\n").getBytes(StandardCharsets.UTF_8));
        return home;
    }

    private static OPatchRunner.Result run(File home, String... args) throws Exception {
        String[] all = java.util.Arrays.copyOf(args, args.length + 5);
        all[args.length] = "-silent";
        all[args.length + 1] = "-oh";
        all[args.length + 2] = home.getPath();
        all[args.length + 3] = "-invPtrLoc";
        all[args.length + 4] = new File(home, "oraInst.loc").getPath();
        return OPatchRunner.run(all);
    }

    private static String read(File f) throws Exception {
        // A missing file reads as "", so a check on a log that was never written fails with a
        // message instead of an IOException.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void runsqlRunsTheApplyScriptThenTheRollbackScriptOnTheInstance() throws Exception {
        File home = home();
        File patch = OPatchRunner.copy(new File("stubs/patches/1005"));
        File log = new File(home, "sqlplus.log");

        OPatchRunner.Result r = run(home, "apply", patch.getPath(), "-runsql", "-connectstring", "orcl");
        assertEquals(r.toString(), 0, r.exitCode);
        // The log line carries the connect string orcl, then " / @", then the apply script under
        // the patch directory.
        assertTrue(read(log), read(log).contains(" orcl / @" + patch.getPath() + "/sql/apply.sql"));
        assertFalse(read(log), read(log).contains("rollback.sql"));

        // the instances it was applied to are recorded: one it was not applied to is refused
        r = run(home, "rollback", "-id", "1005", "-runsql", "-connectstring", "orcl,db2");
        assertNotEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.output.contains("CheckRollbackSid"));

        // without its saved SQL properties the patch still rolls back and runs its rollback script
        File[] stored = new File(home, ".patch_storage").listFiles();
        for (int i = 0; i < stored.length; i++) {
            new File(stored[i], "sqlproperties").delete();
        }

        r = run(home, "rollback", "-id", "1005", "-runsql", "-connectstring", "orcl");
        assertEquals(r.toString(), 0, r.exitCode);
        // The log must end with a line running rollback.sql taken from original_patch; \S* matches
        // the storage path, and \s* allows the trailing newline.
        assertTrue(read(log), read(log).matches("(?s).* orcl / @\\S*/original_patch/sql/rollback\\.sql\\s*"));
        assertFalse(new File(home, "lib/sqlfix.txt").exists());
    }

    @Test
    public void middlewarePrerequisiteMissingFromTheMiddlewareHomeFailsTheApply() throws Exception {
        File home = home();
        File mw = OPatchRunner.copy(new File("stubs/mw_home"));
        File patch = OPatchRunner.copy(new File("stubs/patches/1007"));

        OPatchRunner.Result r = run(home, "apply", patch.getPath(), "-mw_home", mw.getPath());
        assertNotEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.output.contains("needs the WLS patch WLS2"));
        assertFalse(new File(home, "lib/wls.txt").exists());

        // Appending WLS2 to patches.txt satisfies the prerequisite, and the same apply then
        // succeeds.
        Files.write(new File(mw, "patches.txt").toPath(), "WLS2\n".getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.APPEND);
        r = run(home, "apply", patch.getPath(), "-mw_home", mw.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(new File(home, "lib/wls.txt").exists());
    }
}
