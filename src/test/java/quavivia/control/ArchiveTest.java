/*
 * Tests Model's archive lifecycle against real H2 databases inside JUnit temporary folders. The
 * tests cover creating an archive (folder layout, lock file, a 12-table schema, rejected names, a
 * missing schema file) and loading one (repair of a dropped column, moving the lock, refusing
 * folders without a database and locked archives). They also cover deletion and start-up from a
 * properties file. The count helper opens its own JDBC connection to the archive's mwx_tabs
 * database to check schema facts directly. One test temporarily renames conf/MuWex_init.txt,
 * resolved against the working directory, and restores it in a finally block.
 */
package quavivia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quavivia.exception.LockedException;

/**
 * Creating, loading and deleting archives through Model, on temporary folders.
 */
public class ArchiveTest {

    /**
     * Gives each test a fresh root folder and deletes it afterwards, so archives do not carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens the H2 database file mwx_tabs in the given db folder with an empty user and password,
     * and returns the first column of the first result row. The connection is closed after every
     * query.
     */
    private static int count(String dbDir, String sql) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:" + dbDir + "/mwx_tabs", "", "")) {
            ResultSet res = conn.createStatement().executeQuery(sql);
            res.next();
            return res.getInt(1);
        }
    }

    @Test
    public void createNewArchiveMakesFoldersSchemaAndLock() throws Exception {
        Model model = new Model();
        String parent = tmp.getRoot().getAbsolutePath();
        // The created folder is the given name prefixed with "quavivia_", as the return value
        // shows.
        assertEquals("quavivia_arch-1", model.createNewArchive("arch-1", parent));
        File dir = new File(parent, "quavivia_arch-1");
        assertTrue(new File(dir, "print").isDirectory());
        assertTrue(new File(dir, "db/lock").exists());
        assertTrue(model.archiveLoaded());
        // Expects exactly 12 tables in H2's PUBLIC schema right after creation.
        assertEquals(12, count(model.getDBPath(),
                "select count(*) from information_schema.tables where table_schema='PUBLIC'"));
        // Three refused cases: a space, a non-ASCII letter, and "arch-1", which already exists
        // from the line above. Each refusal's message must start with "Archiv".
        for (String bad : new String[]{"mein archiv", "Müll", "arch-1"}) {
            try {
                model.createNewArchive(bad, parent);
                fail("accepted " + bad);
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Archiv"));
            }
        }
        // without the schema file no archive is made with an empty database
        File init = new File("conf/MuWex_init.txt");
        // Renaming the shared schema file makes creation fail with FileNotFoundException; the
        // finally block puts it back even if an assertion fails, so later tests still find it.
        File moved = new File("conf/MuWex_init.txt.weg");
        assertTrue(init.renameTo(moved));
        try {
            model.createNewArchive("ohne", parent);
            fail("archive without schema");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("MuWex_init.txt"));
        } finally {
            moved.renameTo(init);
        }
    }

    @Test
    public void loadArchiveRepairsMovesLockAndRefuses() throws Exception {
        Model model = new Model();
        String parent = tmp.getRoot().getAbsolutePath();
        model.createNewArchive("a", parent);
        String dbA = model.getDBPath();
        // Drops column SNR from archive a behind Model's back, so that loading a later has
        // something to repair.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:" + dbA + "/mwx_tabs", "", "")) {
            conn.createStatement().executeUpdate("ALTER TABLE mwx_filler DROP COLUMN snr");
        }
        // Creating b releases a's lock, as the next assertion checks.
        model.createNewArchive("b", parent);
        assertFalse(new File(dbA, "lock").exists());

        // The message from loadArchive reports the re-added column; the following count confirms
        // SNR exists again.
        String message = model.loadArchive(parent + "/quavivia_a", true);
        assertTrue(message, message.contains("SNR added in the following tables: MWX_FILLER"));
        assertEquals(1, count(dbA, "select count(*) from information_schema.columns"
                + " where table_name='MWX_FILLER' and column_name='SNR'"));
        // Loading a locks it again and releases b, so at most one of the two archives is locked.
        assertTrue(new File(dbA, "lock").exists());
        assertFalse(new File(parent, "quavivia_b/db/lock").exists());

        // A folder named like an archive but without a db subfolder is refused with a "kein
        // Datenbank-Verzeichnis" message.
        File noDb = tmp.newFolder("quavivia_leer");
        try {
            model.loadArchive(noDb.getAbsolutePath(), true);
            fail("folder without db loaded");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("kein Datenbank-Verzeichnis"));
        }
        // A hand-made lock file makes b look in use; the LockedException message is b's absolute
        // db path.
        new File(parent, "quavivia_b/db/lock").createNewFile();
        try {
            model.loadArchive(parent + "/quavivia_b", true);
            fail("locked archive loaded");
        } catch (LockedException e) {
            assertEquals(new File(parent, "quavivia_b/db").getAbsolutePath(), e.getMessage());
        }
    }

    @Test
    public void deleteCurrArchiveRemovesFolder() throws Exception {
        Model model = new Model();
        model.createNewArchive("weg", tmp.getRoot().getAbsolutePath());
        // After deletion the model reports no archive: empty path and null DB access.
        model.deleteCurrArchive();
        assertFalse(new File(tmp.getRoot(), "quavivia_weg").exists());
        assertFalse(model.archiveLoaded());
        assertEquals("", model.getArchivePath());
        assertEquals(null, model.getDBAccess());
    }

    @Test
    public void initializeWithConfigFileOpensArchiveAndSettings() throws Exception {
        Model first = new Model();
        first.createNewArchive("conf", tmp.getRoot().getAbsolutePath());
        String archive = first.getArchivePath();
        // Unlocks so that the second Model below can load the same archive without a
        // LockedException.
        first.unlockDB(first.getDBPath());
        File conf = tmp.newFile("config.properties");
        try (FileWriter w = new FileWriter(conf)) {
            // Property keys as the model reads them; the assertions cover the archive path,
            // printer mode, printTags, printComments and printSort.
            w.write("archive=" + archive + "\nprintmode=XMLMODE\nprintTags=false\nprintComments=true\n"
                    + "printSort=false\nfreeMatch=true\nignSentBorder=false\n");
        }
        Model model = new Model();
        model.initializeWithConfigFile(conf.getAbsolutePath(), true);
        assertTrue(model.archiveLoaded());
        assertEquals(archive, model.getArchivePath());
        assertEquals(ModelInterface.PrinterMode.XMLMODE, model.getPrinterMode());
        assertFalse(model.getPrintTags());
        assertTrue(model.getPrintComments());
        assertFalse(model.getPrintSortNr());
    }
}
