/*
 * Runs one ordered working session against the live program: a class-level setup starts it without
 * a config file, then the tests create an archive, convert two stores, search, tag, export and
 * delete, restart, and finally delete the archive. The shared static main window and controller
 * are read once at start-up and read again by start() after the restart. Each test depends on what
 * earlier ones left behind, such as store names, the single query and its hit count. Controls are
 * reached by their private field names through Gui, actions are queued on the event thread, and
 * each message popup is confirmed in the order it appears.
 */
package quavivia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quavivia.gui.Gui.click;
import static quavivia.gui.Gui.field;
import static quavivia.gui.Gui.later;
import static quavivia.gui.Gui.now;
import static quavivia.gui.Gui.popup;
import static quavivia.gui.Gui.setField;
import static quavivia.gui.Gui.waitClosed;
import static quavivia.gui.Gui.window;

import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import quavivia.control.ControllerInterface;
import quavivia.control.ModelInterface.KwicStoreType;
import quavivia.core.CollocationCluster;
import quavivia.core.CollocationProfile;
import quavivia.core.Filler;
import quavivia.core.StoreEntry;

/**
 * The program as its user runs it: Main.main under Xvfb with the real Controller and Model, one
 * archive in a temporary folder, each dialog driven through its own buttons. The tests build on
 * each other in name order, like one working session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {

    /**
     * As a class rule, the folder exists before startWithoutConfig runs and holds the archive
     * across every test, so later tests find the files earlier ones wrote.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static because JUnit creates a new instance for each test method; start() replaces both
     * after the restart in m_.
     */
    private static Main main;
    private static ControllerInterface controller;

    /**
     * The folder name is the fixed prefix plus the name typed in b_ ("gui"), as the creation popup
     * there confirms.
     */
    private static File archive() {
        return new File(tmp.getRoot(), "quavivia_gui");
    }

    /**
     * For example, printed("clusterfiles", "Clusters_kook_7.html") gives
     * <archive>/print/clusterfiles/Clusters_kook_7.html.
     */
    private static File printed(String subdir, String name) {
        return new File(archive(), "print/" + subdir + "/" + name);
    }

    /**
     * Unlike startWithoutConfig, it expects no popups, because the config file now exists;
     * window() polls until the main window shows.
     */
    private static void start() throws Exception {
        Main.main(new String[0]);
        main = window(Main.class);
        // Passing the class itself makes Gui.field read a static field.
        controller = field(Main.class, "controller", ControllerInterface.class);
    }

    private static void press(String mainButton) throws Exception {
        // The click is queued rather than awaited, so a modal dialog it opens does not block the
        // test thread.
        later(field(main, mainButton, AbstractButton.class)::doClick);
    }

    private static String text(Object owner, String label) throws Exception {
        // now() is allowed here because reading a label opens no modal window.
        return now(() -> field(owner, label, JLabel.class).getText());
    }

    @BeforeClass
    public static void startWithoutConfig() throws Exception {
        // Removing the config file in the working directory forces the no-config start; delete()
        // returns false without failing when the file is already absent.
        new File("config.properties").delete();
        Main.main(new String[0]);
        // The two popups must be confirmed in this order: first the missing-file notice, then the
        // success of the default settings.
        assertTrue(popup().contains("Konfigurationsdatei konnte nicht gefunden werden"));
        assertTrue(popup().contains("mit Default-Einstellungen erfolgreich"));
        main = window(Main.class);
        controller = field(Main.class, "controller", ControllerInterface.class);
    }

    @Test
    public void a_startShowsNoArchive() throws Exception {
        assertEquals("<keines>", now(() -> field(main, "archivePathField", JTextField.class).getText()));
        // The start-up wrote a new config file with the defaults.
        assertTrue(new File("config.properties").isFile());
    }

    @Test
    public void b_newArchive() throws Exception {
        // jButton13 opens the new-archive dialog.
        press("jButton13");
        NewArchive dialog = window(NewArchive.class);
        Gui.set(dialog, "archiveNameField", "mein archiv");
        Gui.set(dialog, "parentDirField", tmp.getRoot().getAbsolutePath());
        click(dialog, "OK");
        // A name containing a space is refused and the dialog stays open, so the same dialog is
        // reused with a valid name.
        assertTrue(popup().contains("ist nicht valide"));
        assertTrue(dialog.isShowing());
        Gui.set(dialog, "archiveNameField", "gui");
        click(dialog, "OK");
        assertTrue(popup().contains("Neues Archiv wurde erstellt: quavivia_gui"));
        waitClosed(dialog);
        // Opening the new archive creates a lock file in its db folder.
        assertTrue(new File(archive(), "db/lock").isFile());
        assertEquals(archive().getAbsolutePath(), now(() -> field(main, "archivePathField", JTextField.class).getText()));
    }

    private static void convert(String name, KwicStoreType type, String input) throws Exception {
        press("jButton8");
        StoreConverter dialog = window(StoreConverter.class);
        // The input file is set straight into the dialog's field, bypassing the file chooser; it
        // comes from the classpath folder /input.
        setField(dialog, "inputFile", new File(MainWindowTest.class.getResource("/input/" + input).toURI()));
        Gui.set(dialog, "storeNameField", name);
        // The first conversion is tried without a type to check the prompt; only the second, after
        // choosing the type, creates the store.
        click(dialog, "Konvertieren");
        assertTrue(popup().contains("Bitte den Typ des neuen Stores festlegen"));
        assertTrue(dialog.isShowing());
        Gui.set(dialog, "storeTypeBox", type);
        click(dialog, "Konvertieren");
        // The confirmation names the store as "name (type)".
        assertTrue(popup().contains("Neuer Store \"" + name + " (" + type + ")\" wurde erstellt."));
        waitClosed(dialog);
    }

    /**
     * The loop has no break, so with duplicate names the last match is selected; if no entry
     * matches, the selection is unchanged and the label check fails.
     */
    private static void load(String storeName) throws Exception {
        JComboBox<?> box = field(main, "kwicStoreBox", JComboBox.class);
        now(() -> {
            for (int i = 0; i < box.getItemCount(); i++) {
                if (((StoreEntry) box.getItemAt(i)).getName().equals(storeName)) {
                    box.setSelectedIndex(i);
                }
            }
            return null;
        });
        press("jButton1");
        assertEquals(storeName, text(main, "focussedStoreLabel"));
    }

    @Test
    public void c_newStoresOfAKwicAndACollocationType() throws Exception {
        // One KWIC store and one collocation store, both needed later; "einfach" is left focussed
        // for d_ to f_.
        convert("einfach", KwicStoreType.KWIC_PLAIN, "plain.txt");
        convert("kook", KwicStoreType.COLLOC_C2, "colloc_c2.txt");
        assertEquals(2, (int) now(() -> field(main, "kwicStoreBox", JComboBox.class).getItemCount()));
        load("einfach");
    }

    @Test
    public void d_storeDetailsRenameTheStore() throws Exception {
        press("jButton15");
        ShowStoreDetails dialog = window(ShowStoreDetails.class);
        // plain.txt yields 4 KWICs.
        assertTrue(text(dialog, "infoLabel").contains("<td>Anzahl KWICs:</td><td>4</td>"));
        // The new name "umbenannt" is what n_ deletes after the restart.
        Gui.set(dialog, "storeNameField", "umbenannt");
        click(dialog, "Namen speichern");
        waitClosed(dialog);
        assertEquals("umbenannt", text(main, "focussedStoreLabel"));
    }

    @Test
    public void e_searchAQuery() throws Exception {
        Gui.set(main, "wvPatField", "ein # Haus");
        press("jButton9");
        // "ein # Haus" finds 3 KWICs in the focussed store; the query box then lists it as
        // "pattern (hits)".
        assertTrue(popup().contains("Suchanfrage \"ein # Haus\" hat 3 Treffer."));
        assertEquals("ein # Haus (3)", now(() -> field(main, "wvPatternsOfStoreBox", JComboBox.class).getItemAt(0)));
    }

    private static ShowWVPatKwics queryDetails() throws Exception {
        press("jButton5");
        return window(ShowWVPatKwics.class);
    }

    /**
     * The first active query is used; exactly one exists from e_ until j_ deletes it.
     */
    private static Long queryID() throws Exception {
        return controller.getWVPatsOfActiveKwics().iterator().next().getID();
    }

    @Test
    public void f_queryKwicsAreSwitchedOffAndOn() throws Exception {
        ShowWVPatKwics dialog = queryDetails();
        TableModel table = now(() -> field(dialog, "kwicTable", JTable.class).getModel());
        assertEquals(3, table.getRowCount());
        click(dialog, "Alle KWICs deaktivieren");
        // The click is only queued and shows no popup to wait on, so a fixed pause lets it finish
        // before the label is read.
        Thread.sleep(500);
        assertEquals("<html><font color='red'>0 von 3 KWICs aktiv</font></html>", text(dialog, "inactiveKwicsLabel"));
        TableModel off = now(() -> field(dialog, "kwicTable", JTable.class).getModel());
        now(() -> {
            // Ticking column 0 of the first row switches one KWIC back on: the label reads 1 of 3
            // and the controller counts 3 - 1 = 2 inactive.
            off.setValueAt(true, 0, 0);
            return null;
        });
        assertEquals("<html><font color='red'>1 von 3 KWICs aktiv</font></html>", text(dialog, "inactiveKwicsLabel"));
        assertEquals(2, controller.getNrOfInactiveKwics(queryID(), "wvpat"));
        click(dialog, "Alle KWICs aktivieren");
        Thread.sleep(500);
        assertEquals(0, controller.getNrOfInactiveKwics(queryID(), "wvpat"));
        click(dialog, "Schließen");
        waitClosed(dialog);
    }

    private static void export(String button, java.awt.Window owner, String feedback) throws Exception {
        click(owner, button);
        Export exporter = window(Export.class);
        click(exporter, "Exportieren");
        String message = popup();
        // Passing the message as the assertion text shows the actual feedback when the expected
        // path is missing.
        assertTrue(message, message.contains(feedback));
        waitClosed(exporter);
    }

    /**
     * Compares each cell's toString(), so numbers and strings both match their text; if no row
     * matches, an AssertionError names the missing value.
     */
    private static int row(TableModel table, int col, String value) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (table.getValueAt(r, col).toString().equals(value)) {
                return r;
            }
        }
        throw new AssertionError("no row " + value);
    }

    @Test
    public void g_fillerTableTagsKwicsAndExports() throws Exception {
        ShowWVPatKwics details = queryDetails();
        click(details, "Feld 3");
        click(details, "Zeige Lückenfüller-Häufigkeiten");
        EditFillerTable dialog = window(EditFillerTable.class);
        TableModel table = now(() -> field(dialog, "fillerTableView", JTable.class).getModel());
        int altes = row(table, 0, "altes");
        // Column 0 holds the filler surface and column 1 its frequency; "altes" fills the gap in 2
        // of the 3 hits.
        assertEquals(2, table.getValueAt(altes, 1));
        now(() -> {
            table.setValueAt("a", altes, 3);
            table.setValueAt("häufig", altes, 4);
            // Column 3 is the tag, column 4 the comment; setting column 6 to "KWICs" opens the
            // window listing that filler's KWICs.
            table.setValueAt("KWICs", altes, 6);
            return null;
        });
        ShowKwicGroup kwics = window(ShowKwicGroup.class);
        assertEquals(2, (int) now(() -> field(kwics, "kwicTable", JTable.class).getRowCount()));
        click(kwics, "Schließen");
        waitClosed(kwics);
        // Reading back through the controller checks that the table edits reached the stored
        // filler, not only the view.
        Filler stored = controller.getFillerTableMult(queryID(), Arrays.asList(1)).getFillerForSurf("altes");
        assertEquals("a", stored.getTagStr());
        assertEquals("häufig", stored.getComment());

        // From the expected names, "#" becomes "X" and spaces become underscores: with ID 5 this
        // gives Filler_ein_X_Haus_5_Field1.
        String name = "Filler_ein_X_Haus_" + queryID() + "_Field1";
        export("Export (ganze Tabelle)", dialog, "fillerfiles/" + name + ".html");
        export("Export (nach Tags getrennt)", dialog, "fillerfiles/" + name + "_AllTags.html");
        // "OR(a)" selects the tag set in the table above, so the combination export has content.
        Gui.set(dialog, "combinationField", "OR(a)");
        export("Export (Tag-Kombination)", dialog, "fillerfiles/" + name + "_TagsComb_OR(a).html");
        assertTrue(printed("fillerfiles", name + "_TagsComb_OR(a).html").isFile());
        click(dialog, "Schließen");
        waitClosed(dialog);
        click(details, "Schließen");
        waitClosed(details);
    }

    @Test
    public void h_queryExportRefusesABadLimit() throws Exception {
        ShowWVPatKwics details = queryDetails();
        click(details, "Export (alle KWICs & Lücken) ");
        Export exporter = window(Export.class);
        // A non-numeric limit is refused and the dialog stays open; "-1" is then accepted.
        Gui.set(exporter, "kwicLimitField", "abc");
        click(exporter, "Exportieren");
        assertTrue(popup().contains("ist ungültig"));
        assertTrue(exporter.isShowing());
        Gui.set(exporter, "kwicLimitField", "-1");
        click(exporter, "Exportieren");
        assertTrue(popup().contains("Dateien zur Suchanfrage wurden exportiert."));
        // One export writes two files: the KWIC list and the filler list of the query.
        assertTrue(printed("kwicfiles", "Kwics_ein_X_Haus_" + queryID() + ".html").isFile());
        assertTrue(printed("fillerfiles", "Fillers_ein_X_Haus_" + queryID() + ".html").isFile());
        click(details, "Schließen");
        waitClosed(details);
    }

    @Test
    public void i_overviewOfTheChosenQueries() throws Exception {
        press("jButton10");
        AnnotationOverview dialog = window(AnnotationOverview.class);
        TableModel table = now(() -> field(dialog, "wvPatTable", JTable.class).getModel());
        assertEquals("ein # Haus", table.getValueAt(0, 0));
        // Column 0 is the query, column 1 its hit count; ticking column 2 chooses it for the
        // overview export.
        assertEquals(3, table.getValueAt(0, 1));
        now(() -> {
            table.setValueAt(true, 0, 2);
            return null;
        });
        export("Exportieren", dialog, "overviewfiles/Overview_");
        // Exactly one overview file is expected, because this is the only export into that folder.
        assertEquals(1, new File(archive(), "print/overviewfiles").list().length);
        click(dialog, "Schließen");
        waitClosed(dialog);
    }

    @Test
    public void j_deleteTheQuery() throws Exception {
        // jButton6 removes the selected query with a single popup and no confirmation step.
        press("jButton6");
        assertTrue(popup().contains("Suchanfrage \"ein # Haus\" wurde entfernt."));
        assertEquals(0, (int) now(() -> field(main, "wvPatternsOfStoreBox", JComboBox.class).getItemCount()));
    }

    @Test
    public void k_clustersTagInactiveCountAndExport() throws Exception {
        load("kook");
        press("jButton4");
        EditClusterTable first = window(EditClusterTable.class);
        TableModel table = now(() -> field(first, "clusterTableView", JTable.class).getModel());
        // colloc_c2.txt yields 4 clusters; column 1 holds the cluster name.
        assertEquals(4, table.getRowCount());
        int garten = row(table, 1, "Garten");
        now(() -> {
            // Column 6 is the tag; setting column 9 to "KWICs" opens the window of the cluster's
            // KWICs.
            table.setValueAt("x", garten, 6);
            table.setValueAt("KWICs", garten, 9);
            return null;
        });
        ShowKwicGroup kwics = window(ShowKwicGroup.class);
        click(kwics, "Alle KWICs deaktivieren");
        click(kwics, "Schließen");
        waitClosed(kwics);
        click(first, "Schließen");
        waitClosed(first);
        // reopened, the table counts the KWICs switched off
        press("jButton4");
        EditClusterTable dialog = window(EditClusterTable.class);
        // Deactivating every KWIC of "Garten" leaves 2 inactive, which the reopened table reports.
        assertEquals("<html><font color='red'>2 KWICs inaktiv</font></html>", text(dialog, "inactiveKwicsLabel"));
        // The focussed store is "kook", a collocation store, hence the cast.
        CollocationProfile<?> prof = (CollocationProfile<?>) controller.getFocussedStore();
        assertEquals(2, controller.getNrofInactiveKwics(prof, CollocationCluster.class));

        // Cluster exports are named Clusters_<store name>_<store ID>.html.
        String name = "Clusters_kook_" + prof.getID() + ".html";
        export("Export (ganze Tabelle)", dialog, "clusterfiles/" + name);
        assertTrue(printed("clusterfiles", name).isFile());
        click(dialog, "Schließen");
        waitClosed(dialog);
    }

    @Test
    public void l_aboutShowsTheProgramAndTheGuide() throws Exception {
        // The menu item is reached as an AbstractButton, which JMenuItem extends.
        later(field(main, "jMenuItem1", AbstractButton.class)::doClick);
        About about = window(About.class);
        assertTrue(now(() -> field(about, "jEditorPane1", JEditorPane.class).getText()).contains("Bitte zitieren als"));
        assertTrue(new File("QUAVIVIA_Bedienungsanleitung.pdf").isFile());
        click(about, "Bedienungsanleitung");
        // without a PDF viewer on the machine the program says so
        Thread.sleep(2000);
        if (Gui.optionPaneShowing()) {
            assertTrue(popup().contains("Die Bedienungsanleitung befindet sich im Hauptverzeichnis von quavivia."));
        }
        click(about, "Schließen");
        waitClosed(about);
    }

    @Test
    public void m_restartReloadsTheArchive() throws Exception {
        now(() -> {
            // Writing the config first lets the restart find the archive; the lock created in b_
            // (db/lock) is released before the second start opens the same archive.
            controller.writeConfigFile();
            controller.unlockDB();
            main.dispose();
            return null;
        });
        File home = tmp.newFolder("home");
        System.setProperty("user.home", home.getAbsolutePath());
        // The restart runs with user.home set to a fresh folder from the temporary folder.
        start();
        assertEquals(archive().getAbsolutePath(), now(() -> field(main, "archivePathField", JTextField.class).getText()));
        // Both stores survive the restart: "umbenannt" and "kook".
        assertEquals(2, (int) now(() -> field(main, "kwicStoreBox", JComboBox.class).getItemCount()));
    }

    @Test
    public void n_deleteAStore() throws Exception {
        load("umbenannt");
        press("jButton3");
        // jButton3 first asks for confirmation; only after OK does the removal message follow.
        popup("OK");
        assertTrue(popup().contains("Store \"umbenannt\" wurde entfernt."));
        assertEquals(1, (int) now(() -> field(main, "kwicStoreBox", JComboBox.class).getItemCount()));
    }

    @Test
    public void o_deleteTheArchive() throws Exception {
        // jButton14 also asks for confirmation before deleting the archive folder from disk.
        press("jButton14");
        popup("OK");
        assertTrue(popup().contains("Aktuelles Archiv wurde gelöscht."));
        assertFalse(archive().exists());
        assertEquals("<keines>", now(() -> field(main, "archivePathField", JTextField.class).getText()));
    }
}
