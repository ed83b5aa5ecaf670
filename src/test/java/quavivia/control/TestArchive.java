package quavivia.control;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.TemporaryFolder;

import quavivia.core.CollocationCluster;
import quavivia.core.KwicInterface;
import quavivia.core.KwicStoreInterface;
import quavivia.core.StoreEntry;

/**
 * A Model on a new archive in a temporary folder, with stores made from the files under
 * src/test/resources/input.
 */
final class TestArchive {

    private TestArchive() {
    }

    /**
     * Creates the archive "test" directly in the temporary folder's root, so every call on the
     * same folder targets the same place.
     */
    static Model open(TemporaryFolder tmp) throws Exception {
        Model model = new Model();
        model.createNewArchive("test", tmp.getRoot().getAbsolutePath());
        return model;
    }

    static File input(String name) {
        return new File("src/test/resources/input/" + name);
    }

    /** Converts the input file and focusses the new store; returns convertStore's result. */
    static Object[] store(Model model, String input, ModelInterface.KwicStoreType type) throws Exception {
        Object[] res = model.convertStore(input, input(input), type);
        // The first element of convertStore's result must be the new StoreEntry. Focussing it
        // makes the later helpers work on this store.
        model.setFocus(((StoreEntry) res[0]).getID());
        return res;
    }

    /** The store's KWIC lines as "sigle|left|focus|right", sorted. */
    static List<String> lines(KwicStoreInterface<?> store) throws Exception {
        List<String> res = new ArrayList<>();
        for (KwicInterface k : store.getElems()) {
            String[] f = k.getFields();
            // Assumes at least three fields: left, focus, right. Trimming keeps padding out of the
            // comparison.
            res.add(k.getSigle() + "|" + f[0].trim() + "|" + f[1].trim() + "|" + f[2].trim());
        }
        // Sorting makes the result independent of the order in which the store returns its KWICs.
        Collections.sort(res);
        return res;
    }

    /** The sigles of the cluster's KWICs, sorted. */
    static List<String> sigles(KwicStoreInterface<?> store, CollocationCluster cluster) throws Exception {
        List<String> res = new ArrayList<>();
        for (Long id : cluster.getKwicIDs()) {
            res.add(store.getElem(id).getSigle());
        }
        Collections.sort(res);
        return res;
    }

    /**
     * Searches only the clusters of the focussed store. Returns null when none has the name, and
     * the first match when several do.
     */
    static CollocationCluster cluster(Model model, String name) throws Exception {
        for (CollocationCluster c : model.getClustersOfStore()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }
}
