/*
 * Read-only view of a pattern match: offsets into a line's surface and two flags.
 */
package quavivia.core;

import java.util.List;

public interface MatchResultInterface {
	
	public boolean isFreeMatch();
	public boolean isSentenceBorder();
	public List<Integer> getPositions();
	public String getPositionVecString();

}
