package quavivia.core;

import java.util.Comparator;

/**
 * Klasse, welche Kollokationscluster nach ihrer Position in der Kollokationsliste sortiert
 */
public class CollocationClusterPosComparator implements Comparator<CollocationCluster> {

    @Override
    public int compare(CollocationCluster cl1, CollocationCluster cl2) {

        // Subtraction is safe only while positions stay far from the int range limits; null
        // positions throw.
        return cl1.getPosition() - cl2.getPosition();
    }
}
