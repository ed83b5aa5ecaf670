/*
 * Orders patterns by their surface text, the same ordering that WVPattern.compareTo uses.
 */
package quavivia.core;

import java.util.Comparator;

public class WVPatternSurfaceComparator implements Comparator<WVPatternInterface> {

  @Override
  public int compare(WVPatternInterface cl1, WVPatternInterface cl2) {
    return cl1.getSurface().compareTo(cl2.getSurface());
  }

}
