/*
 * Tests that open a fresh archive for each test, convert a sample input into a store and run
 * search patterns over it through Model. Each test then checks hit counts, filler tables for the
 * gap positions, tags on fillers and clusters, KWIC activation and the removal of a query. The
 * pattern store is shared by all stores of an archive: the same query run in a second store gets
 * back the ID it already had. The helpers turn Model results into plain strings and sets, so the
 * assertions compare by value.
 */
package quavivia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static quavivia.control.TestArchive.cluster;
import static quavivia.control.TestArchive.store;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quavivia.control.ModelInterface.KwicStoreType;
import quavivia.core.CollocationCluster;
import quavivia.core.CollocationProfile;
import quavivia.core.Filler;
import quavivia.core.FillerTable;
import quavivia.core.GroupOfTaggedElems;
import quavivia.core.KwicInterface;
import quavivia.core.StoreEntry;
import quavivia.core.TaggedElem;
import quavivia.core.WVPattern;
import quavivia.exception.MatchingException;
import quavivia.exception.TagCombinationException;

/**
 * Search queries, filler tables, tags, KWIC activation and clusters through Model.
 */
public class QueryTest {

    /**
     * Each test gets a new folder, so no archive, database or missingLines.txt is carried over
     * from another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Model model;

    @Before
    public void setUp() throws Exception {
        model = TestArchive.open(tmp);
    }

    /** Runs the query on the focussed store and returns its ID, or -1 when it found nothing. */
    private Long search(String query) throws Exception {
        // The ID is looked up by the query text, so running the same text on another store returns
        // the existing pattern's ID.
        model.annotateKwicStore(new WVPattern(query, model.getDBAccess()));
        return model.getWVPatternStore().getStoreIDofWVPatternSurface(query);
    }

    /** Surface, count and percentage of each filler, by surface. */
    private static Map<String, String> fillers(FillerTable table) throws Exception {
        // A TreeMap keeps the fillers ordered by surface. Each value is the count and the
        // percentage as a whole number: 2 of 3 hits gives 0.667 * 100, rounded to 67, so the value
        // is "2 67".
        Map<String, String> res = new TreeMap<>();
        for (Filler f : table.getFillers()) {
            res.put(f.getSurface(), f.getCount() + " " + Math.round(f.getPercentage() * 100));
        }
        return res;
    }

    private static Filler filler(FillerTable table, String surface) throws Exception {
        return table.getFillerForSurf(surface);
    }

    /**
     * Elements are compared through toString, so sets taken from separate getTagSplits calls match
     * when their surfaces match.
     */
    private static Set<String> names(Set<TaggedElem> elems) {
        Set<String> res = new HashSet<>();
        for (TaggedElem e : elems) {
            res.add(e.toString());
        }
        return res;
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    @Test
    public void freeSearchCountsAndSplitsHits() throws Exception {
        // Of the four plain lines, "ein # Haus" hits A1, A2 and A3, where exactly one word lies
        // between "ein" and "Haus". B1's "ein Haus" has no word for the gap, so the count is 3.
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        Long id = search("ein # Haus");
        assertEquals(Collections.singletonMap(id, 3), model.getWVPatsCountsOfActiveKwics());
        assertEquals(Collections.singletonMap("ein # Haus", 3L), model.getWVPatsOfActiveKwicsSurfaces());
        assertEquals(1, model.getWVPatsOfActiveKwics().size());

        // Each hit splits into five fields. The gap word is at index 2 and the last pattern word
        // at index 3, so the gap words collected are altes (twice) and großes.
        Map<Long, String[]> splits = model.getFocussedStore().getKwicSurfaceSplitsForWVPattern(id, false);
        Set<String> gapWords = new HashSet<>();
        for (String[] fields : splits.values()) {
            assertEquals(5, fields.length);
            assertEquals("Haus", fields[3].trim());
            gapWords.add(fields[2].trim());
        }
        assertEquals(set("altes", "großes"), gapWords);

        // A query without hits returns -1 and is not kept, so the pattern store still holds one
        // pattern.
        assertEquals(Long.valueOf(-1), search("kein # Haus"));
        assertEquals(1, model.getWVPatternStore().size());
        try {
            search("ein # Haus");
            fail("same query accepted twice");
        } catch (MatchingException e) {
            assertTrue(e.getMessage().startsWith("Diese Suchanfrage ist bereits vorhanden"));
        }
    }

    @Test
    public void focusSearchNeedsTheStoresFocusWord() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        // Switching off free matching makes a search need the store's unique focus word, which a
        // plain list does not have.
        model.setFreeMatch(false);
        try {
            search("ein # Haus");
            fail("focus search on a store without a unique focus word");
        } catch (MatchingException e) {
            assertTrue(e.getMessage().contains("kein eindeutiges Bezugswort"));
        }
        store(model, "cosmas_kwic.txt", KwicStoreType.KWIC_C2);
        // The focus word of the C2 store is "Haus", so only A1 "ein altes Haus" and A2 "ein großes
        // Haus" match. B1 has no word in the gap.
        Long id = search("ein # Haus");
        assertEquals(Integer.valueOf(2), model.getWVPatsCountsOfActiveKwics().get(id));
    }

    @Test
    public void growingGapRightOfTheFocusWordEndsAtTheFirstFit() throws Exception {
        store(model, "cosmas_kwic.txt", KwicStoreType.KWIC_C2);
        model.setFreeMatch(false);
        // A1's right context is "am See und am See". The growing gap stops at the first "See", so
        // the only filler is "am", with 1 hit and 100%.
        Long id = search("Haus #+ See");
        assertEquals(Collections.singletonMap("am", "1 100"),
                fillers(model.getFillerTableMult(id, Arrays.asList(1))));
    }

    @Test
    public void fillerTablesForOneAndTwoGaps() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        Long id = search("# ein # Haus");
        // The variant positions are the indices of the two "#" tokens in the pattern's four
        // tokens.
        assertEquals(Arrays.asList(0, 2), model.getWVPatternStore().getElem(id).getVariantPositions());
        // The gap at position 2 holds altes in A1 and A3 and großes in A2. That gives "2 67" and
        // "1 33" out of 3 hits.
        FillerTable gap = model.getFillerTableMult(id, Arrays.asList(2));
        Map<String, String> expected = new TreeMap<>();
        expected.put("altes", "2 67");
        expected.put("großes", "1 33");
        assertEquals(expected, fillers(gap));
        // Asking again for the same positions gives the same table ID, so the table is reused
        // rather than made anew.
        assertEquals(gap.getID(), model.getFillerTableMult(id, Arrays.asList(2)).getID());

        expected.clear();
        expected.put("kaufte ... altes", "1 33");
        expected.put("sah ... großes", "1 33");
        expected.put("ist ... altes", "1 33");
        // Even though the positions are passed as [2, 0], each combined surface puts position 0
        // first and joins the two gaps with " ... ". Each combination occurs once in 3 hits.
        assertEquals(expected, fillers(model.getFillerTableMult(id, Arrays.asList(2, 0))));
        // The pattern now owns two tables, one for [2] and one for [2, 0].
        assertEquals(2, model.getFillerTables(id).size());
    }

    @Test
    public void fillerTagsPersistAndGroup() throws Exception {
        store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        Long id = search("# ein # Haus");
        // The gap at position 0 holds kaufte, sah and ist. The _db setters write tags, comment and
        // sort number through to the database, and "a b" sets two tags.
        FillerTable table = model.getFillerTableMult(id, Arrays.asList(0));
        filler(table, "kaufte").setTags_db("a b");
        filler(table, "sah").setTags_db("a");
        filler(table, "ist").setComment_db("Kopula");
        filler(table, "ist").setSortNr_db(7);

        // The lock is released so that a second Model can load the same archive. The table is then
        // read back from disk instead of from the first Model.
        model.unlockDB(model.getDBPath());
        Model reopened = new Model();
        reopened.loadArchive(model.getArchivePath(), true);
        reopened.setFocus(model.getFocusID());
        FillerTable again = reopened.getFillerTableMult(id, Arrays.asList(0));
        assertEquals(set("a", "b"), filler(again, "kaufte").getAllTags());
        assertEquals("Kopula", filler(again, "ist").getComment());
        assertEquals(7, filler(again, "ist").getSortNr());

        assertTagSplits(reopened, again);
    }

    /** Groups of fillers or clusters tagged: kaufte/Garten "a b", sah/Dach "a", the rest none. */
    private static void assertTagSplits(Model model, GroupOfTaggedElems group) throws Exception {
        // "ALL" gives one set per tag plus the key "" for untagged elements. With the layout
        // above, a holds both tagged elements, b and AND(a b) hold only the "a b" one, and NOT(a)
        // equals the untagged set.
        Map<String, Set<TaggedElem>> all = model.getTagSplits(group, "ALL");
        Map<String, Set<String>> byTag = new HashMap<>();
        for (String tag : all.keySet()) {
            byTag.put(tag, names(all.get(tag)));
        }
        Set<String> ab = names(model.getTagSplits(group, "AND(a b)").get("AND(a b)"));
        Set<String> a = byTag.get("a");
        assertEquals(2, a.size());
        assertEquals(1, ab.size());
        assertTrue(a.containsAll(ab));
        assertEquals(ab, byTag.get("b"));
        assertEquals(a, names(model.getTagSplits(group, "OR(a b)").get("OR(a b)")));
        Set<String> notA = names(model.getTagSplits(group, "NOT(a)").get("NOT(a)"));
        assertEquals(notA, byTag.get(""));
        // An OR split also files the elements it does not match under "".
        assertEquals(notA, names(model.getTagSplits(group, "OR(a b)").get("")));
        assertFalse(notA.isEmpty());
        // A bare list, an unknown operator, NOT with two arguments, nested NOT and nesting another
        // operator inside AND must each throw TagCombinationException.
        for (String bad : new String[]{"a b", "XOR(a b)", "NOT(a b)", "OR(NOT(NOT(a)))", "AND(a OR(b))"}) {
            try {
                model.getTagSplits(group, bad);
                fail("accepted " + bad);
            } catch (TagCombinationException e) {
                // refused
            }
        }
    }

    @Test
    public void clusterTagsPersistAndGroup() throws Exception {
        store(model, "colloc_c2.txt", KwicStoreType.COLLOC_C2);
        // Garten and Dach get the same tag layout as kaufte and sah, so the same assertTagSplits
        // checks hold for the clusters. The profile itself is passed in as the group.
        cluster(model, "Garten").setTags_db("a b");
        cluster(model, "Dach").setTags_db("a");
        cluster(model, "kleines Dach").setComment_db("Adjektiv");
        cluster(model, "kleines Dach").setSortNr_db(3);

        model.unlockDB(model.getDBPath());
        Model reopened = new Model();
        reopened.loadArchive(model.getArchivePath(), true);
        reopened.setFocus(model.getFocusID());
        assertEquals(set("a", "b"), cluster(reopened, "Garten").getAllTags());
        assertEquals("Adjektiv", cluster(reopened, "kleines Dach").getComment());
        assertEquals(3, cluster(reopened, "kleines Dach").getSortNr());

        assertTagSplits(reopened, (CollocationProfile) reopened.getFocussedStore());
    }

    @Test
    public void inactiveKwicsAreCountedAndLeaveThePatternCounts() throws Exception {
        // The collocation store holds five KWICs. The pattern "Haus" hits all five, so five are
        // active before any are switched off.
        store(model, "colloc_c2.txt", KwicStoreType.COLLOC_C2);
        Long storeID = model.getFocusID();
        Long id = search("Haus");
        assertEquals(Integer.valueOf(5), model.getWVPatsCountsOfActiveKwics().get(id));

        CollocationCluster garten = cluster(model, "Garten");
        // Switching off Garten's two KWICs makes 2 inactive for the cluster, 0 for Dach and 2 for
        // the pattern, and leaves 5 - 2 = 3 active hits.
        model.updateKwicActiveForGroup_db(garten.getKwicIDs(), false);
        assertEquals(2, model.getNrOfInactiveKwics(garten.getID(), "cluster"));
        assertEquals(0, model.getNrOfInactiveKwics(cluster(model, "Dach").getID(), "cluster"));
        assertEquals(2, model.getNrOfInactiveKwics(id, "wvpat"));
        assertEquals(Integer.valueOf(3), model.getWVPatsCountsOfActiveKwics().get(id));

        FillerTable table = model.getFillerTableMult(search("Haus #"), Arrays.asList(1));
        Filler steht = filler(table, "steht");
        // The one KWIC of filler "steht" is not one of Garten's, because the store total becomes 2
        // + 1 = 3.
        model.updateKwicActiveForGroup_db(steht.getKwicIDs_db(), false);
        assertEquals(1, model.getNrOfInactiveKwics(steht.getID(), "filler"));
        assertEquals(3, model.getNrOfInactiveKwics(storeID, "store"));

        KwicInterface kwic = (KwicInterface) model.getFocussedStore().getElem(garten.getKwicIDs().iterator().next());
        // Turning one KWIC back on directly lowers Garten's inactive count from 2 to 1. Turning
        // every element of the store back on then restores all 5 hits.
        kwic.setActive_db(true);
        assertEquals(1, model.getNrOfInactiveKwics(garten.getID(), "cluster"));
        model.updateKwicActiveForGroup_db(model.getFocussedStore().getElementIDs(), true);
        assertEquals(0, model.getNrOfInactiveKwics(storeID, "store"));
        assertEquals(Integer.valueOf(5), model.getWVPatsCountsOfActiveKwics().get(id));
    }

    @Test
    public void removingAQueryDropsItsHitsAndThePattern() throws Exception {
        Object[] plain = store(model, "plain.txt", KwicStoreType.KWIC_PLAIN);
        Long id = search("ein # Haus");
        // The C2 store becomes the focus, and the same query in it gets the existing pattern ID.
        store(model, "cosmas_kwic.txt", KwicStoreType.KWIC_C2);
        assertEquals(id, search("ein # Haus"));

        // Removing the annotation clears only the focussed store's hits. The pattern stays while
        // the plain store still has hits, and it is deleted after its last store is cleared.
        model.removeWVPatAnnotation(id);
        assertTrue(model.getWVPatsCountsOfActiveKwics().isEmpty());
        assertTrue(model.getWVPatternStore().containsElem(id));
        model.setFocus(((StoreEntry) plain[0]).getID());
        model.removeWVPatAnnotation(id);
        assertTrue(model.getWVPatsCountsOfActiveKwics().isEmpty());
        assertFalse(model.getWVPatternStore().containsElem(id));
    }

    @Test
    public void clustersListTheirKwics() throws Exception {
        store(model, "colloc_c2.txt", KwicStoreType.COLLOC_C2);
        Set<String> surfaces = new HashSet<>();
        for (KwicInterface k : model.getKwicsOfCluster(cluster(model, "Garten"))) {
            // Runs of whitespace in the surface are collapsed to single spaces before comparing.
            surfaces.add(k.getSigle() + " " + k.getSurface().replaceAll("\\s+", " "));
        }
        assertEquals(set("A1 Das Haus und der Garten sind schön .", "A2 Ein Haus mit Garten am See ."), surfaces);
    }
}
