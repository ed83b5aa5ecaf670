package quavivia.core;

import java.util.List;

import quavivia.exception.MatchingException;

/**
 * Strategy a pattern uses to match KWICs and to find its variable elements.
 */
public interface MatchingBehaviour {

	/**
	 * Ermittelt, ob ein KWIC zu einem WVPattern passt, und gibt ein Ergebnis
	 * mit den Startpositionen der passenden Elemente zurück; ohne Treffer
	 * ist die Positionsliste leer.
	 *
	 * @param wvPat
	 * @param kwic
	 * @param allowSatzgrenze
	 * @param focusWord
	 * @param allowFreeMatch
	 * @return
	 * @throws MatchingException
	 */
	public MatchResultInterface match(WVPatternInterface wvPat, KwicInterface kwic,
			String focusWord, boolean allowFreeMatch, boolean allowSatzgrenze) throws MatchingException;

	/**
	 * Returns the indices of pattern elements whose matched text can vary, such as '#' or '|'
	 * alternatives.
	 */
	public List<Integer> getVariantPositions(WVPatternInterface wvPat);

}
