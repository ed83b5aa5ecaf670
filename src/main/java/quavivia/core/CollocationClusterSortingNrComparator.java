package quavivia.core;

import java.util.Comparator;

/**
 * <p>
 * Klasse, welche Kollokationscluster nach ihrer Sortnr in der Kollokationsliste sortiert
 * </p>
 */
public class CollocationClusterSortingNrComparator implements Comparator<CollocationCluster> {

    @Override
    public int compare(CollocationCluster cl1, CollocationCluster cl2) {

        // Lower sort numbers come first; ties are ordered by list position, so the result is
        // deterministic for distinct positions.
        int comp = cl1.getSortNr() - cl2.getSortNr();

        if (comp == 0) { // gleiche Sortiernummer, Position entscheidet
            comp = cl1.getPosition() - cl2.getPosition();
        }

        return comp;
    }
}
