/*
 * Orders fillers by descending count and breaks ties by ascending surface, e.g. count 5 before 3.
 */
package quavivia.core;

import java.util.Comparator;

public class FillerFreqComparator implements Comparator<Filler> {

    @Override
    public int compare(Filler f1, Filler f2) {
        int comp = -(f1.getCount() - f2.getCount());
        if (comp==0){
            comp = f1.getSurface().compareTo(f2.getSurface());
        }
        return comp;
    }
    
}
