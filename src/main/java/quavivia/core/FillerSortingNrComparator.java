/*
 * Orders fillers by ascending sort number, then by descending count; equal pairs compare as zero.
 */
package quavivia.core;

import java.util.Comparator;

public class FillerSortingNrComparator implements Comparator<Filler>{

    @Override
    public int compare(Filler f1, Filler f2) {
        int comp = f1.getSortNr()-f2.getSortNr();
        if (comp==0){
            comp = -(f1.getCount() - f2.getCount());
        }
        return comp;
    }
    
    
}
