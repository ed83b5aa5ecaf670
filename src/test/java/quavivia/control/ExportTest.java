/*
 * Tests Model's four exports (query/pattern, filler table, cluster and overview files) on an
 * archive from TestArchive.open, with PrintRest.ALL set beforehand. Written files are found under
 * the model's print path and read through rows. That helper parses each file as XML and returns
 * its body-table rows as "|"-joined cell texts. It handles HTML output (tr/td) and XML output
 * (row/cell) alike, so a single set of expected rows serves both modes. The exported HTML must
 * therefore be well-formed XML; the escaping test relies on that parse alone as its check.
 */
package quavivia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quavivia.control.TestArchive.cluster;
import static quavivia.control.TestArchive.store;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quavivia.control.ModelInterface.KwicStoreType;
import quavivia.control.ModelInterface.PrintRest;
import quavivia.control.ModelInterface.PrinterMode;
import quavivia.core.CollocationProfile;
import quavivia.core.FillerTable;
import quavivia.core.StoreEntry;
import quavivia.core.WVPattern;
import quavivia.core.WVPatternInterface;

/**
 * The four exports through Model, in HTML and XML mode, with the print options.
 */
public class ExportTest {

    /**
     * Each test builds its archive in a fresh temporary folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Model model;

    /**
     * Every test starts from a fresh archive with rest groups printed; individual tests change
     * print options afterwards.
     */
    @Before
    public void setUp() throws Exception {
        model = TestArchive.open(tmp);
        model.setPrintRest(PrintRest.ALL);
    }

    /**
     * Annotates the focussed store with the query and then fetches the stored pattern by its
     * surface string, so the returned object carries the ID that the export file names use.
     */
    private WVPatternInterface search(String query) throws Exception {
        model.annotateKwicStore(new WVPattern(query, model.getDBAccess()));
        return model.getWVPatternStore().getElem(model.getWVPatternStore().getStoreIDofWVPatternSurface(query));
    }

    /**
     * Fails with the missing path in the message. An empty subdir resolves directly under the
     * print path, for names that already include their folder.
     */
    private File printed(String subdir, String name) {
        File f = new File(model.getFullPrintPath() + File.separator + subdir, name);
        assertTrue(f + " missing", f.isFile());
        return f;
    }

    /** Parsing fails for a file that is not well-formed. */
    static Document parse(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    /** The cells of every body row, per table ("|" between cells), in file order. */
    static List<String> rows(File f) throws Exception {
        // The root element decides the tag names: "html" means tr/td, anything else means
        // row/cell.
        Document doc = parse(f);
        boolean html = doc.getDocumentElement().getTagName().equals("html");
        List<String> res = new ArrayList<>();
        NodeList rows = doc.getElementsByTagName(html ? "tr" : "row");
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            // Keeps only rows whose direct parent is tbody, so header rows are skipped;
            // getElementsByTagName still finds body rows nested at any depth.
            if (!((Element) row.getParentNode()).getTagName().equals("tbody")) {
                continue;
            }
            NodeList cells = row.getElementsByTagName(html ? "td" : "cell");
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < cells.getLength(); c++) {
                // Cells are trimmed and joined with "|", so an empty cell shows as "||", as in
                // "altes|2|66.67|||0|Kwics".
                line.append(c > 0 ? "|" : "").append(cells.item(c).getTextContent().trim());
            }
            res.add(line.toString());
        }
        return res;
    }

    /** The same export in XML mode shows the same body rows as in HTML mode. */
    private void assertSameRowsInXml(File html, String subdir) throws Exception {
        // The XML export is expected next to the HTML file, under the same name with ".xml" in
        // place of ".html".
        File xml = new File(html.getParentFile(), html.getName().replace(".html", ".xml"));
        assertTrue(xml + " missing", xml.isFile());
        // Order matters: both modes must list the same rows in the same order.
        assertEquals(rows(xml), rows(html));
    }

    @Test
    public void queryExportWritesFillerTablesAndKwicFiles() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        WVPatternInterface wvPat = search("# ein # Haus");
        model.setPrintKwics(true);
        // With KWIC printing on, one call writes a filler file and a KWIC file and returns both
        // relative paths joined by "<br>".
        String feedback = model.printWVPattern(wvPat);
        // In file names, "#" becomes "X" and spaces become "_": "# ein # Haus" gives
        // "X_ein_X_Haus", followed by the pattern ID.
        String fillers = "Fillers_X_ein_X_Haus_" + wvPat.getID() + ".html";
        assertEquals("Füllerdatei: fillerfiles/" + fillers + "<br>KWIC-Datei: kwicfiles/Kwics_X_ein_X_Haus_"
                + wvPat.getID() + ".html", feedback);
        List<String> rows = rows(printed("fillerfiles", fillers));
        assertEquals(5, rows.size());
        // 66.67 is "altes" filling the gap in 2 of the 3 matches; the last cell links to its
        // KWICs.
        assertTrue(rows.contains("altes|2|66.67|||0|Kwics"));
        assertEquals(3, rows(printed("kwicfiles", "Kwics_X_ein_X_Haus_" + wvPat.getID() + ".html")).size());
        // Per-filler KWIC pages go into a folder named after the filler file plus "_HTML", one
        // entry per row.
        File kwicDir = new File(model.getFullPrintPath(), "fillerfiles/Fillers_X_ein_X_Haus_" + wvPat.getID() + "_HTML");
        assertEquals(5, kwicDir.list().length);
        Document page = parse(printed("fillerfiles", fillers));
        String link = ((Element) page.getElementsByTagName("a").item(0)).getAttribute("href");
        // The first link's href must resolve relative to the filler file's own folder.
        assertTrue(link, new File(printed("fillerfiles", fillers).getParentFile(), link).isFile());
    }

    @Test
    public void fillerTableWholeSplitAndCombination() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        WVPatternInterface wvPat = search("# ein # Haus");
        // Index 0 selects the first "#" field. Two fillers get different tags, so the split export
        // has a group per tag.
        FillerTable table = model.getFillerTableMult(wvPat.getID(), Arrays.asList(0));
        table.getFillerForSurf("kaufte").setTags_db("a");
        table.getFillerForSurf("sah").setTags_db("b");

        String whole = model.printFillerFile(wvPat, table, false);
        assertEquals("Filler_X_ein_X_Haus_" + wvPat.getID() + "_Field0.html", whole);
        assertEquals(3, rows(printed("fillerfiles", whole)).size());

        // true splits by tag: tag a's row, then tag b's, then untagged "ist". Each share is 1 of
        // 3, giving 33.33.
        String split = model.printFillerFile(wvPat, table, true);
        assertEquals(Arrays.asList("kaufte|1|33.33|[a]||0", "sah|1|33.33|[b]||0", "ist|1|33.33|||0"),
                rows(printed("fillerfiles", split)));

        // A combination string puts the matching rows first and the rest after, in an order the
        // test does not fix, hence the set comparison.
        String comb = model.printFillerFile(wvPat, table, "OR(b)");
        assertEquals("Filler_X_ein_X_Haus_" + wvPat.getID() + "_Field0_TagsComb_OR(b).html", comb);
        List<String> rows = rows(printed("fillerfiles", comb));
        assertEquals("sah|1|33.33|[b]||0", rows.get(0));
        assertEquals(new HashSet<>(Arrays.asList("kaufte|1|33.33|[a]||0", "ist|1|33.33|||0")),
                new HashSet<>(rows.subList(1, 3)));
    }

    @Test
    public void clusterExportsInHtmlAndXml() throws Exception {
        store(model, "colloc_c2.txt", KwicStoreType.COLLOC_C2);
        CollocationProfile prof = (CollocationProfile) model.getFocussedStore();
        cluster(model, "Garten").setTags_db("a");
        String name = "Clusters_colloc_c2.txt_" + prof.getID() + ".html";
        assertEquals(name, model.printClusterFile(prof, false));
        // Only "Garten" shows the tag "[a]"; the unspecific group has score 0.0 and an empty
        // example cell.
        assertEquals(Arrays.asList("Garten|25.0|2|80% Haus und [Garten] / 50% [Garten] am Haus|[a]||0",
                "Dach|12.0|1|100% Haus mit [Dach]|||0", "kleines Dach|12.0|1|100% kleines [Dach]|||0",
                "statistisch unspezifisch|0.0|1||||0"), rows(printed("clusterfiles", name)));
        // The split and "NOT(a)" exports spread the same four clusters over several tables; rows
        // counts them across all tables.
        assertEquals(4, rows(printed("clusterfiles", model.printClusterFile(prof, true))).size());
        assertEquals(4, rows(printed("clusterfiles", model.printClusterFile(prof, "NOT(a)"))).size());

        // After switching to XML mode the same export also writes the .xml twin, which must match
        // the HTML rows.
        model.setPrinterMode(PrinterMode.XMLMODE);
        model.printClusterFile(prof, false);
        assertSameRowsInXml(printed("clusterfiles", name), "clusterfiles");
    }

    @Test
    public void overviewListsQueriesAndTheRest() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        WVPatternInterface wvPat = search("ein # Haus");
        // The feedback is a label followed by a relative path; the text after the first '/' is the
        // file name inside overviewfiles.
        String feedback = model.printOverviewFile(Collections.singleton(wvPat.getID()),
                model.getFocussedStore().getElementIDs());
        assertTrue(feedback, feedback.startsWith("Überblicksdatei: overviewfiles/Overview_"));
        List<String> rows = rows(printed("overviewfiles", feedback.substring(feedback.indexOf('/') + 1)));
        assertEquals(4, rows.size());
        assertTrue(rows.toString(), rows.contains("B1_1|Wir bauen ein|Haus|."));
        // without queries every KWIC is in the rest
        feedback = model.printOverviewFile(Collections.emptySet(), model.getFocussedStore().getElementIDs());
        assertEquals(4, rows(printed("overviewfiles", feedback.substring(feedback.indexOf('/') + 1))).size());
    }

    @Test
    public void xmlCharactersInQueriesTagsAndStoreNamesAreEscaped() throws Exception {
        File input = tmp.newFile("rnb.txt");
        // Tab-separated input whose keyword "R&B" also becomes the store name, so "&" reaches file
        // contents.
        Files.write(input.toPath(), ("Nr\tSigle\tlinks\tStichwort\trechts\n1\tA1\tEr hört\tR&B\tim Radio .\n"
                + "2\tA2\tSie hört\tJazz\tim Radio .\n").getBytes(StandardCharsets.UTF_8));
        // convertStore returns an array whose first element is the new entry; focusing it makes
        // search use this store.
        model.setFocus(((StoreEntry) model.convertStore("R&B", input, KwicStoreType.KWIC_PLAIN)[0]).getID());
        WVPatternInterface wvPat = search("R&B #");
        model.setPrintKwics(true);
        String feedback = model.printWVPattern(wvPat);
        // Each "<br>"-separated part is "Label: path"; the text after the first space is relative
        // to the print path itself, hence the empty subdir.
        for (String file : feedback.split("<br>")) {
            parse(printed("", file.substring(file.indexOf(' ') + 1)));
        }
        FillerTable table = model.getFillerTableMult(wvPat.getID(), Arrays.asList(1));
        // A tag containing "<", "&" and ">" must be escaped, or parse throws.
        table.getFillerForSurf("im").setTags_db("<a&b>");
        parse(printed("fillerfiles", model.printFillerFile(wvPat, table, true)));
        model.updateKwicActiveForGroup_db(wvPat.getKwicMatches(model.getFocusID()), false);
        feedback = model.printOverviewFile(Collections.singleton(wvPat.getID()), model.getFocussedStore().getElementIDs());
        parse(printed("overviewfiles", feedback.substring(feedback.indexOf('/') + 1)));

        store(model, "colloc_c2.txt", KwicStoreType.COLLOC_C2);
        CollocationProfile prof = (CollocationProfile) model.getFocussedStore();
        // A store name with "&" and quotes, and a cluster tag with markup characters, must survive
        // the split cluster export.
        prof.setName("Haus & \"Garten\"");
        cluster(model, "Garten").setTags_db("<a&b>");
        parse(printed("clusterfiles", model.printClusterFile(prof, true)));
    }

    @Test
    public void clusterExportsSurviveEmptyGroupsFullTaggingAndAnEmptyKwicFolder() throws Exception {
        store(model, "colloc_c2.txt", KwicStoreType.COLLOC_C2);
        CollocationProfile prof = (CollocationProfile) model.getFocussedStore();
        // no cluster carries x: an empty table and the rest
        List<String> rows = rows(printed("clusterfiles", model.printClusterFile(prof, "OR(x)")));
        assertEquals(4, rows.size());
        // every cluster tagged: no rest group
        for (String name : new String[]{"Garten", "Dach", "kleines Dach", "statistisch unspezifisch"}) {
            cluster(model, name).setTags_db("t");
        }
        assertEquals(4, rows(printed("clusterfiles", model.printClusterFile(prof, true))).size());
        // without active KWICs the KWIC folder stays empty; a second export reuses it
        model.updateKwicActiveForGroup_db(prof.getElementIDs(), false);
        model.setPrintKwics(true);
        // Exporting twice checks that the second run works when the KWIC folder from the first
        // already exists.
        model.printClusterFile(prof, false);
        String name = model.printClusterFile(prof, false);
        // With no active KWICs, the link cell holds the notice "keine aktiven Kwics" instead of a
        // link.
        assertTrue(rows(printed("clusterfiles", name)).get(0).endsWith("|keine aktiven Kwics"));
    }

    @Test
    public void printOptionsChangeTheFiles() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        WVPatternInterface wvPat = search("ein # Haus");
        FillerTable table = model.getFillerTableMult(wvPat.getID(), Arrays.asList(1));
        table.getFillerForSurf("altes").setTags_db("alt");
        table.getFillerForSurf("altes").setSortNr_db(2);
        table.getFillerForSurf("großes").setSortNr_db(1);

        // Defaults order rows by frequency and show the tag, comment and sort-number cells:
        // "altes" (2) before "großes" (1).
        assertEquals(Arrays.asList("altes|2|66.67|[alt]||2", "großes|1|33.33|||1"),
                rows(printed("fillerfiles", model.printFillerFile(wvPat, table, false))));
        // Sorting by sort number puts "großes" (1) before "altes" (2); turning off comments and
        // sort numbers drops those two cells.
        model.setPrintSorted(true);
        model.setPrintComments(false);
        model.setPrintSortNr(false);
        assertEquals(Arrays.asList("großes|1|33.33|", "altes|2|66.67|[alt]"),
                rows(printed("fillerfiles", model.printFillerFile(wvPat, table, false))));
        model.setPrintTags(false);
        // With tags off and a frequency limit of 2, "großes" (count 1) is left out; the limit goes
        // back to 1 afterwards.
        model.setFreqPrintLimit(2);
        assertEquals(Arrays.asList("altes|2|66.67"),
                rows(printed("fillerfiles", model.printFillerFile(wvPat, table, false))));
        model.setFreqPrintLimit(1);

        // With a split export, NOREST keeps only tagged rows and ONLYREST only the untagged rest.
        model.setPrintRest(PrintRest.NOREST);
        assertEquals(Arrays.asList("altes|2|66.67"), rows(printed("fillerfiles", model.printFillerFile(wvPat, table, true))));
        model.setPrintRest(PrintRest.ONLYREST);
        assertEquals(Arrays.asList("großes|1|33.33"), rows(printed("fillerfiles", model.printFillerFile(wvPat, table, true))));

        model.setPrintKwics(true);
        // A KWIC limit of 1 caps every per-filler KWIC page at one row.
        model.setKwicPrintLimit(1);
        String name = model.printFillerFile(wvPat, table, false);
        File kwicDir = new File(model.getFullPrintPath(), "fillerfiles/" + name.replace(".html", "_HTML"));
        for (File kwicFile : kwicDir.listFiles()) {
            assertEquals(1, rows(kwicFile).size());
        }

        File custom = tmp.newFolder("aus");
        // A custom print path replaces the default location for kwicfiles.
        model.setCustomPrintPath(custom.getAbsolutePath());
        model.printWVPattern(wvPat);
        assertTrue(new File(custom, "kwicfiles/Kwics_ein_X_Haus_" + wvPat.getID() + ".html").isFile());
    }

    @Test
    public void nothingIsWrittenWithoutActiveKwics() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        WVPatternInterface wvPat = search("ein # Haus");
        // With every KWIC inactive, the overview is not written and its folder is not even
        // created; printWVPattern reports the same for its KWIC file.
        model.updateKwicActiveForGroup_db(model.getFocussedStore().getElementIDs(), false);
        assertEquals("Überblicksdatei enthält keine aktiven KWICs und wurde darum nicht erstellt.",
                model.printOverviewFile(Collections.singleton(wvPat.getID()), model.getFocussedStore().getElementIDs()));
        assertFalse(new File(model.getFullPrintPath(), "overviewfiles").exists());
        assertTrue(model.printWVPattern(wvPat).endsWith("<br>KWIC-Datei enthält keine aktiven KWICs und "
                + "wurde darum nicht erstellt."));
    }
}
