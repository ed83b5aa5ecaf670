/*
 * Builds one regular expression from a pattern's word elements and tests KWIC surfaces against it,
 * returning the start offset of every capturing group. createRegexp turns each element into a
 * word-bounded group: the wildcard tokens "#", "#+" and "#*" become word-character runs, and other
 * elements pass through toMatchElem. In focus mode the focus word is placed as its own group
 * between the left and right parts. match compiles the expression on its first call and keeps it
 * in the instance, so wvPat, isFreeMatch and focusWord passed to later calls do not change it.
 * Unless sentence borders are allowed, a match whose span contains '.', '?' or '!' yields an empty
 * position list.
 */
package quavivia.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivia.exception.MatchingException;

public class Matching implements MatchingBehaviour {

	/**
	 * Body of a character class, word characters plus hyphen, used both inside [...] and negated
	 * inside [^...].
	 */
	private static final String CHAR = "\\w-";
	/**
	 * Lazily consumes the separators between two elements, for example ", " between two words.
	 */
	private static final String SPACE = "[^" + CHAR + "]*?";
	/**
	 * Stays null until the first match call compiles it.
	 */
	private Pattern pattern;

	private Pattern createRegexp(WVPatternInterface wvPat, boolean allowFreeMatch, String focusWord) throws MatchingException {
		//diese Ausdr\u00fccke stehen f\u00fcr variable Wortsurfaces links und rechts vom Bezugswort
		HashMap<String, String> sonderElementeLinks = new HashMap<String, String>();
		sonderElementeLinks.put("#*", ".*?"); //0,n Worte links
		// Unlike the right-hand "#+", the trailing .* here is greedy.
		sonderElementeLinks.put("#+", "[" + CHAR + "]+.*"); //1,n Worte links
		sonderElementeLinks.put("#", "[" + CHAR + "]+"); //genau ein wortaehnliches Element links

		HashMap<String, String> sonderElementeRechts = new HashMap<String, String>();
		sonderElementeRechts.put("#*", ".*?");
		sonderElementeRechts.put("#+", "[" + CHAR + "]+.*?");
		sonderElementeRechts.put("#", "[" + CHAR + "]+");

		// An empty focus word is accepted only in free-match mode.
		if (focusWord.equals("") && !allowFreeMatch) {
			throw new MatchingException("Kein Fokus-Wort spezifiziert. Suche nur ohne Fokus m\u00f6glich");
		}
		
		String regexp = new String();
		if (!allowFreeMatch) {
			// Regexp mit Fokus-Wort
			//Position des Bezugswortes ermitteln
			int bzgPos = -1;
			// The first element equal to the focus word wins; for elems ["rote","Katze","#"] and
			// focus "Katze", bzgPos is 1.
			for (int i = 0; i < wvPat.getElems().size(); i++){
				if (wvPat.getElems().get(i).equals(focusWord)) {
					bzgPos = i;
					break;
				}
			}
	
			if (bzgPos == -1) {
				throw new MatchingException("Fokus-Wort \"" + focusWord + "\" konnte in der Suchanfrage"
						+ "nicht gefunden werden.");
			}

			// The leading .* absorbs any text before the first element, so matches() can cover the
			// whole surface.
			String regexpLinks = ".*";
			for (int i = 0; i < bzgPos; i++) {
				if (!sonderElementeLinks.containsKey(wvPat.getElems().get(i))) {
					regexpLinks += "\\b" + "(" + toMatchElem(wvPat.getElems().get(i)) + ")" + "\\b";
					regexpLinks += SPACE;
				} else {
					regexpLinks += "\\b" + "(" + sonderElementeLinks.get(wvPat.getElems().get(i)) + ")" + "\\b";
					regexpLinks += SPACE;
				}
			}

			// Starts with SPACE so separators after the focus word are consumed before the next
			// element group.
			String regexpRechts = SPACE;
			for (int i = bzgPos + 1; i < wvPat.getElems().size(); i++){
				if (!sonderElementeRechts.containsKey(wvPat.getElems().get(i))) {
					regexpRechts += "\\b" + "(" + toMatchElem(wvPat.getElems().get(i)) + ")" + "\\b";
					regexpRechts += SPACE;
				} else {
					regexpRechts += "\\b" + "(" + sonderElementeRechts.get(wvPat.getElems().get(i)) + ")" + "\\b";
					regexpRechts += SPACE;
				}
			}

			regexpRechts += "(.*)";
			// For ["rote","Katze","#"] this gives
			// .*\b(rote)\b[^\w-]*?(Katze)[^\w-]*?\b([\w-]+)\b[^\w-]*?(.*), with four groups, the
			// last being the rest of the text. The focus word is inserted without toMatchElem, as
			// raw regex text.
			regexp = regexpLinks + "(" + wvPat.getElems().get(bzgPos) + ")" + regexpRechts;
		} else {
			// Regexp ohne Fokus-Wort
			regexp = ".*";
			// Without a focus, every element uses the left-hand wildcard map and no element is
			// singled out.
			for (int i = 0; i < wvPat.getElems().size(); i++) {
				if (!sonderElementeLinks.containsKey(wvPat.getElems().get(i))) {
					regexp += "\\b" + "(" + toMatchElem(wvPat.getElems().get(i)) + ")" + "\\b";
					regexp += SPACE;
				} else {
					regexp += "\\b" + "(" + sonderElementeLinks.get(wvPat.getElems().get(i)) + ")" + "\\b";
					regexp += SPACE;
				}
			}
			regexp += "(.*)";
		}

		// UNICODE_CHARACTER_CLASS makes \w and \b cover letters such as umlauts; DOTALL lets .*
		// cross line breaks.
		return Pattern.compile(regexp, Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL);
	}

	public Matching() {

	}

	@Override
	public MatchResult match(WVPatternInterface wvPat, KwicInterface kwic, String focusWord, boolean isFreeMatch,
			boolean isSentenceBorder) throws MatchingException {
		
		if (pattern == null) {
			pattern = createRegexp(wvPat, isFreeMatch, focusWord);
		}

		ArrayList<Integer> positionVec = new ArrayList<Integer>();
		boolean noMatch = false;
		String kwicSurf = kwic.getSurface();
		
		// Plausibilitätsprüfung: nur Fokussierung auf Bezugswort bei Suche mit
		// Fokus sinnvoll
		if (!isFreeMatch && !kwic.getFocusWord().contains(focusWord)) {
			// Only in focus mode: the KWIC's own focus word must contain the requested one as a
			// substring.
			throw new MatchingException("KWIC hat Fokus-Wort \"" + kwic.getFocusWord() + "\" erwartet war: \""
					+ focusWord + "\"");
		}

		Matcher mat = pattern.matcher(kwicSurf);
		mat.matches();
		// On a match, one start offset is recorded per capturing group, in pattern order, ending
		// with the trailing rest group.
		if (mat.matches()) {
			for (int j = 1; j <= mat.groupCount(); j++) {
				positionVec.add(mat.start(j));
			}
		} else {
			noMatch = true;
		}

		// The checked span runs from the first group's start to the start of the trailing rest
		// group, so punctuation anywhere between the first element and the end of the last one
		// rejects the match.
		if (!noMatch && !isSentenceBorder) {
			String substr = kwicSurf.substring(positionVec.get(0), positionVec.get(positionVec.size() - 1));
			
			final Pattern tokenPattern = Pattern.compile("[\\.\\?\\!]",
					Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL);
			Matcher mat2 = tokenPattern.matcher(substr);
			if (mat2.find()) {
				// An empty list is the same result as a failed match.
				positionVec = new ArrayList<Integer>();
			}
		}
		return new MatchResult(positionVec, isSentenceBorder, isFreeMatch);
	}

	/**
	 * Translates one element: "?" becomes one word character, "*" becomes a lazy run, and "|"
	 * stays as regex alternation, so "Hund|Katze" accepts either word.
	 */
	private String toMatchElem(String str) {
		String res = str;
		// "?" must be replaced before "*", otherwise the "?" inside the inserted "*?" would be
		// rewritten too.
		res = res.replace("?", "[" + CHAR + "]");
		res = res.replace("*", "[" + CHAR + "]*?");

		Matcher mat = Pattern.compile("N\\(([^)]+)\\)", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL).matcher(res);
		if (mat.matches()) {
			// "N(Hund)" becomes (?!Hund\b)[\w-]+, meaning any single word except Hund.
			res = "(?!" + mat.group(1) + "\\b)" + "[" + CHAR + "]+";
		}

		return res;
	}

	@Override
	public List<Integer> getVariantPositions(WVPatternInterface wvPat) {
		// Each pattern must match the whole element: the three wildcard tokens, alternations such
		// as "a|b", negations "N(...)", and elements containing "*" or "?".
		final Pattern[] variants = {Pattern.compile("#", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL),
			Pattern.compile("#\\+", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL),
			Pattern.compile("#\\*", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL),
			Pattern.compile(".*[\\w-]+\\|[\\w-]+.*", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL),
			Pattern.compile("N\\(.*", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL),
			Pattern.compile("[^#]*\\*.*", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL), //"x *" und "*"
			Pattern.compile("[^#]*\\?.*", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL) //"x ?" und "?"
		};
		
		List<Integer> res = new ArrayList<Integer>();
		List<String> myPatternVec = wvPat.getElems();
		for (int i = 0; i < myPatternVec.size(); i++) {
			for (Pattern variant : variants) {
				Matcher mat = variant.matcher(myPatternVec.get(i));
				if (mat.matches()) {
					// An index is added once per matching pattern, so "Hund|Katz*" or "N(Ha*)"
					// appears twice; indices come out in ascending order.
					res.add(i);
				}
			}
		}
		return res;
	}

	public String stripFiller(String filler) {
		// Deletes punctuation and other symbols outside the word and whitespace classes; "Hund, "
		// ends as "Hund" after the trim.
		final Pattern delim = Pattern.compile("[^\\w-\\s]", Pattern.UNICODE_CHARACTER_CLASS);
		Matcher mat = delim.matcher(filler);
		String res = mat.replaceAll("");
		return res.trim();
	}

}
