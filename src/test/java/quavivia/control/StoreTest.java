/*
 * Tests that convert each supported input format into a store and check the new focussed store's
 * type, class and header fields. The lines are compared as pipe-joined sigle and three context
 * fields. convertStore returns an array holding the StoreEntry at 0, the status "SUCCESS" or
 * "WARNING" at 1 and an HTML message at 2. The later tests cover lines written to
 * missingLines.txt, and renaming and removing stores in the store index.
 */
package quavivia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static quavivia.control.TestArchive.cluster;
import static quavivia.control.TestArchive.lines;
import static quavivia.control.TestArchive.sigles;
import static quavivia.control.TestArchive.store;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quavivia.control.ModelInterface.KwicStoreType;
import quavivia.core.CollocationCluster;
import quavivia.core.CollocationProfile;
import quavivia.core.KwicStore;
import quavivia.core.KwicStoreInterface;
import quavivia.core.StoreEntry;
import quavivia.core.WVPattern;

/**
 * New stores from each input type through Model.convertStore, and the jobs on the store index.
 */
public class StoreTest {

    /**
     * A new folder for each test keeps archives, missingLines.txt and store indexes apart.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Model model;

    @Before
    public void setUp() throws Exception {
        model = TestArchive.open(tmp);
    }

    /**
     * The type must agree between the loaded store and its index entry. The class check is exact,
     * so CollocationProfile is required for collocation types and KwicStore for all the others.
     */
    private KwicStoreInterface<?> focussed(KwicStoreType type, boolean collocation) {
        KwicStoreInterface<?> store = model.getFocussedStore();
        assertEquals(type, store.getType());
        assertEquals(type, model.getStoreIndex().getStoreEntry(store.getID()).getType());
        assertEquals(collocation ? CollocationProfile.class : KwicStore.class, store.getClass());
        return store;
    }

    private static void assertHead(KwicStoreInterface<?> store, String corpus, String query, String date) {
        assertEquals(corpus, store.getCorpus());
        assertEquals(query, store.getQuery());
        assertEquals(date, store.getDate());
    }

    @Test
    public void plainKwicList() throws Exception {
        Object[] res = store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        // The four plain lines are counted in the message. Their sigles gain a "_1" suffix here,
        // which the C2 sigles do not.
        assertEquals("SUCCESS", res[1]);
        assertEquals("4 KWIC-Zeilen wurden erfolgreich konvertiert.<br/>\n", res[2]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.KWIC_PLAIN, false);
        assertEquals("plain.txt", store.getName());
        assertEquals(Arrays.asList("A1_1|Er kaufte ein altes|Haus|am See .", "A2_1|Sie sah ein großes|Haus|im Wald .",
                "A3_1|Das ist ein altes|Haus|aus Stein .", "B1_1|Wir bauen ein|Haus|."), lines(store));
    }

    @Test
    public void cosmasKwicList() throws Exception {
        Object[] res = store(model, "cosmas_kwic.txt", KwicStoreType.KWIC_C2);
        assertEquals("SUCCESS", res[1]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.KWIC_C2, false);
        assertHead(store, "W - Archiv der geschriebenen Sprache", "Haus", "01.06.2020");
        assertTrue(store.hasUniqueFocus());
        assertEquals("Haus", store.getFocusWord());
        // A1's right context repeats "am See", which the growing-gap search in QueryTest relies
        // on.
        assertEquals(Arrays.asList("A1|Er kaufte ein altes|Haus|am See und am See .",
                "A2|Sie sah ein großes|Haus|im Wald .", "B1|Wir bauen ein|Haus|."), lines(store));
    }

    @Test
    public void corpesKwicList() throws Exception {
        Object[] res = store(model, "corpes.txt", KwicStoreType.KWIC_CORPES);
        assertEquals("SUCCESS", res[1]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.KWIC_CORPES, false);
        assertHead(store, "CORPES XXI", "casa", "01/06/2020 - 12:30:00");
        // For CORPES, the whole sentence sits in the second field, and the focus and right-context
        // fields are empty.
        assertEquals(Arrays.asList("[1]|Vive en una casa grande .||", "[2]|La casa es vieja .||"), lines(store));
    }

    @Test
    public void folkerCwbKwicListKeepsItsQuery() throws Exception {
        Object[] res = store(model, "cwb.txt", KwicStoreType.KWIC_CWB);
        assertEquals("SUCCESS", res[1]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.KWIC_CWB, false);
        // The query keeps its quotes, and the left context keeps the speaker mark and its double
        // space.
        assertHead(store, "FOLK", "[word=\"Haus\"]", "2020-06-01");
        assertEquals(Arrays.asList("FOLK_E_00001|SPK A  das ist ein|Haus|ja",
                "FOLK_E_00002|und  ein altes|Haus|hier"), lines(store));
    }

    @Test
    public void sketchEngineVersion1IsStoredUnderItsOwnType() throws Exception {
        Object[] res = store(model, "sketch_v1.xml", KwicStoreType.KWIC_SKETCH);
        assertEquals("SUCCESS", res[1]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.KWIC_SKETCH, false);
        // Neither Sketch Engine format gives a date, so it is the empty string.
        assertHead(store, "English Web 2013", "house", "");
        assertEquals(Arrays.asList("doc1|They bought a|house|last year .", "doc2|The old|house|is empty ."),
                lines(store));
    }

    @Test
    public void sketchEngineVersion2() throws Exception {
        Object[] res = store(model, "sketch_v2.xml", KwicStoreType.KWIC_SKETCH_V2);
        assertEquals("SUCCESS", res[1]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.KWIC_SKETCH_V2, false);
        assertHead(store, "English Web 2013 (news)", "house old", "");
        assertEquals(Arrays.asList("doc#12_1|They bought a|house|last year .", "doc#13_2|The old|house|is empty ."),
                lines(store));
        // The relative path means the check looks in the working directory for a leftover
        // temporary file from the version 2 conversion.
        assertFalse(new File("conf/se_temp.xml").exists());
    }

    @Test
    public void cosmasCollocationsWithKwics() throws Exception {
        Object[] res = store(model, "colloc_c2.txt", KwicStoreType.COLLOC_C2);
        assertEquals("SUCCESS", res[1]);
        // The message counts 3 clusters, but the store holds 4. "statistisch unspezifisch" is
        // checked below along with the three named ones.
        assertEquals("3 Kookkurrenzcluster wurden erfolgreich konvertiert.<br/>\n", res[2]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.COLLOC_C2, true);
        assertHead(store, "W - Archiv der geschriebenen Sprache", "Haus", "01.06.2020");
        assertTrue(store.getHeader().contains("Anzahl Kookkurrenzen : 3"));
        assertEquals(4, model.getClustersOfStore().size());
        // The five KWICs are A1 and A2 for Garten, B1 for Dach, C1 for the unspecific cluster, and
        // one for Baum.
        assertEquals(5, store.size());
        CollocationCluster garten = cluster(model, "Garten");
        assertEquals("80% Haus und [Garten] / 50% [Garten] am Haus", garten.getSyntagPattern());
        // Garten's statistic is 25.0, its KWIC count is 2 and its syntagmatic pattern string is
        // kept verbatim.
        assertEquals(25.0, garten.getStat(), 0.0);
        assertEquals(2, (int) garten.getKwicCount());
        assertEquals(Arrays.asList("A1", "A2"), sigles(store, garten));
        // the KWICs of "Baum", a cluster not in the list, go to no cluster
        assertEquals(Arrays.asList("B1"), sigles(store, cluster(model, "Dach")));
        assertEquals(Collections.emptyList(), sigles(store, cluster(model, "kleines Dach")));
        assertEquals(Arrays.asList("C1"), sigles(store, cluster(model, "statistisch unspezifisch")));
    }

    @Test
    public void cosmasCollocationsWithoutKwics() throws Exception {
        Object[] res = store(model, "colloc_c2_nokwics.txt", KwicStoreType.COLLOC_C2_NOKWICS);
        assertEquals("SUCCESS", res[1]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.COLLOC_C2_NOKWICS, true);
        // Without a KWIC section the store has no elements, and cluster KWIC counts come from the
        // list alone.
        assertEquals(0, store.size());
        assertEquals(2, model.getClustersOfStore().size());
        assertEquals(1, (int) cluster(model, "kleiner Garten").getKwicCount());
        assertEquals(25.0, cluster(model, "kleiner Garten").getStat(), 0.0);

        // a file that ends inside the collocation list keeps its last main line
        File input = tmp.newFile("ohne_kwic_zeile.txt");
        // The input is read as ISO-8859-1 so that bytes map one to one. It is cut at "KWIC (" so
        // that the file ends inside the collocation list.
        String text = new String(Files.readAllBytes(TestArchive.input("colloc_c2_nokwics.txt").toPath()),
                StandardCharsets.ISO_8859_1);
        Files.write(input.toPath(), text.substring(0, text.indexOf("KWIC (")).getBytes(StandardCharsets.ISO_8859_1));
        // convertStore is called directly here, so the focus must be set to the returned entry by
        // hand.
        model.setFocus(((StoreEntry) model.convertStore("ohne", input, KwicStoreType.COLLOC_C2_NOKWICS)[0]).getID());
        assertEquals(2, model.getClustersOfStore().size());
        // Both clusters survive the cut, and Garten's count is still read as 2 from the last main
        // line.
        assertEquals(2, (int) cluster(model, "Garten").getKwicCount());
    }

    @Test
    public void sketchEngineCollocationsVersion1() throws Exception {
        Object[] res = store(model, "se_colloc_v1.xml", KwicStoreType.COLLOC_SE_NOKWICS);
        assertEquals("SUCCESS", res[1]);
        assertEquals("2 Kookkurrenzcluster wurden erfolgreich konvertiert.<br/>\n", res[2]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.COLLOC_SE_NOKWICS, true);
        assertHead(store, "English Web 2013", "house", "");
        CollocationCluster white = cluster(model, "white");
        // Count, statistic and statistic type come from the XML, here 1234, 9.5 and logDice.
        assertEquals(1234, (int) white.getKwicCount());
        assertEquals(9.5, white.getStat(), 0.0);
        assertEquals("logDice", white.getStatType());
    }

    @Test
    public void sketchEngineCollocationsVersion2() throws Exception {
        Object[] res = store(model, "se_colloc_v2.xml", KwicStoreType.COLLOC_SE_NOKWICS_V2);
        assertEquals("SUCCESS", res[1]);
        KwicStoreInterface<?> store = focussed(KwicStoreType.COLLOC_SE_NOKWICS_V2, true);
        assertHead(store, "English Web 2013 (news)", "house", "");
        CollocationCluster old = cluster(model, "old");
        assertEquals(87, (int) old.getKwicCount());
        assertEquals(8.25, old.getStat(), 0.0);
        assertEquals("logDice", old.getStatType());
    }

    @Test
    public void unconvertibleLineGivesWarningAndMissingLines() throws Exception {
        File input = tmp.newFile("kaputt.txt");
        String text = new String(Files.readAllBytes(TestArchive.input("cosmas_kwic.txt").toPath()),
                StandardCharsets.ISO_8859_1).replace("B1 Wir bauen ein <B>Haus</B> .", "<B>Haus</B> ohne Sigle");
        Files.write(input.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        Object[] res = model.convertStore("kaputt", input, KwicStoreType.KWIC_C2);
        // One bad line turns the status into WARNING, and the message points to missingLines.txt
        // in the archive folder.
        assertEquals("WARNING", res[1]);
        assertTrue((String) res[2], ((String) res[2]).contains("missingLines.txt"));
        String missing = new String(Files.readAllBytes(new File(model.getArchivePath(), "missingLines.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(missing, missing.endsWith("<B>Haus</B> ohne Sigle\n"));

        // a plain list skips blank lines and lists lines without all five fields
        Files.write(input.toPath(), ("Nr\tSigle\tlinks\tStichwort\trechts\n1\tA1\tEr kaufte ein\tHaus\t.\n\n"
                + "2\tA2 ohne Felder\n").getBytes(StandardCharsets.UTF_8));
        res = model.convertStore("kurz", input, KwicStoreType.KWIC_PLAIN);
        // Only the single full line is counted, out of the header, one full line, a blank line and
        // one short line.
        assertTrue((String) res[2], ((String) res[2]).startsWith("1 KWIC-Zeilen wurden erfolgreich konvertiert."));
        missing = new String(Files.readAllBytes(new File(model.getArchivePath(), "missingLines.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(missing, missing.endsWith(".\n\n2\tA2 ohne Felder\n"));
    }

    @Test
    public void renameFocussedStore() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        Long id = model.getFocusID();
        // Renaming writes through to the store index, as reloading the index shows.
        model.getFocussedStore().setName("umbenannt");
        model.loadStoreIndex();
        assertEquals("umbenannt", model.getStoreIndex().getStoreEntry(id).getName());
        // A focus of -1 clears the focus, so focusing the ID again loads the store anew with its
        // new name.
        model.setFocus(-1L);
        model.setFocus(id);
        assertEquals("umbenannt", model.getFocussedStore().getName());
    }

    @Test
    public void removeFocussedStore() throws Exception {
        Object[] first = store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        // The same pattern is run on both stores. In the CWB store only "ein altes Haus" has a
        // word in the gap.
        model.annotateKwicStore(new WVPattern("ein # Haus", model.getDBAccess()));
        Object[] second = store(model, "cwb.txt", KwicStoreType.KWIC_CWB);
        model.annotateKwicStore(new WVPattern("ein # Haus", model.getDBAccess()));
        Long wvPatID = model.getWVPatternStore().getStoreIDofWVPatternSurface("ein # Haus");
        // The filler table is built while the CWB store is focussed, so it belongs to that store.
        Long fillerTableID = model.getFillerTableMult(wvPatID, Arrays.asList(1)).getID();
        // Removing the focussed store deletes its filler table but keeps the pattern, which still
        // has hits in the plain store. The focus becomes -1 and the index keeps only the first
        // entry.
        model.removeStoreEntry((StoreEntry) second[0]);
        // the query still matches in the first store; the second one's filler table is gone
        assertTrue(model.getWVPatternStore().containsElem(wvPatID));
        assertNull(model.getDBAccess().getFillerTable(fillerTableID));
        assertEquals(Long.valueOf(-1), model.getFocusID());
        assertEquals(Collections.singleton((StoreEntry) first[0]), model.getStoreIndex().getStoreEntries());
        model.setFocus(((StoreEntry) first[0]).getID());
        // Removing the last store leaves no focussed store and an empty index.
        model.removeStoreEntry((StoreEntry) first[0]);
        assertNull(model.getFocussedStore());
        assertTrue(model.getStoreIndex().getStoreEntries().isEmpty());
    }
}
