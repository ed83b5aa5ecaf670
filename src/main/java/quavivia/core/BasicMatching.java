/*
 * Builds one regular expression from the elements of a word-vector pattern and matches it against
 * the whole surface text of a KWIC, returning the start offset of every capture group. With a
 * focus word, the pattern is split at the first element equal to it: elements before it form the
 * left part, the focus word itself becomes a group, and the rest form the right part. In free mode
 * all elements are chained in order. Placeholders "#", "#+" and "#*" map to fixed fragments, and
 * every other element goes through toMatchElem. getVariantPositions reports which elements are
 * variable, and stripFiller removes punctuation from text.
 */
package quavivia.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivia.exception.MatchingException;

public class BasicMatching implements MatchingBehaviour {

    /**
     * Used inside brackets as "[\\w]"; match compiles with UNICODE_CHARACTER_CLASS, so this covers
     * Unicode letters such as umlauts, and digits.
     */
    private static final String letters = "\\w";
    /**
     * A possibly empty run of non-word characters between two elements, so spaces and punctuation
     * may separate them; being lazy, it takes the shortest run that still lets the whole
     * expression match.
     */
    private static final String space = "[^\\w]*?";

    @Override
    public MatchResult match(WVPatternInterface wvPat, KwicInterface kwic, String focusWord,
            boolean allowFreeMatch, boolean allowSatzgrenze) throws MatchingException {

        // Collects the start offset of each capture group in group order; it stays empty when
        // there is no match.
        ArrayList<Integer> positionVec = new ArrayList<Integer>();
        boolean noMatch = false;
        String kwicSurf = kwic.getSurface();

        // Sicherstellen, dass ein Fokus-Wort zur Verfügung steht, außer
        // bei der freien Suche, die ohne Fokus auskommt
        if (focusWord.equals("") && !allowFreeMatch) {
            // focusWord must be non-null; an empty focus word is accepted only in free mode.
            throw new MatchingException(
                    "Kein Fokus-Wort spezifiziert. Suche nur ohne Fokus möglich");
        }
        // Prüfen, ob das Fokus-Wort im KWIC tatsächlich das erwartete Wort ist
        if (!allowFreeMatch && !kwic.getFocusWord().contains(focusWord)) {
            // This is a substring test, so an expected "Haus" passes for a KWIC focus word
            // "Hauses".
            throw new MatchingException("KWIC hat Fokus-Wort \""
                    + kwic.getFocusWord() + "\" erwartet war: \""
                            + focusWord + "\"");
        }

        // Verweise auf bestimmte Brücken je nach Richtung (links,rechts)
        HashMap<String, String> sonderElementeLinks = new HashMap<String, String>();
        // "#*" allows any text including none, "#" exactly one word, and "#+" one word plus any
        // further text; on the left that tail is greedy, on the right it is lazy.
        sonderElementeLinks.put("#*", ".*?");
        sonderElementeLinks.put("#+", "[" + letters + "]+.*");
        sonderElementeLinks.put("#", "[" + letters + "]+");

        HashMap<String, String> sonderElementeRechts = new HashMap<String, String>();
        sonderElementeRechts.put("#*", ".*?");
        sonderElementeRechts.put("#+", "[" + letters + "]+.*?");
        sonderElementeRechts.put("#", "[" + letters + "]+");

        String regexp = new String();

        if (!allowFreeMatch) {
            // Suche über das Fokus-Wort

            int bzgPos = -1;
            // Exact equality is used here, so only the first element that equals focusWord exactly
            // becomes the anchor.
            for (int i = 0; i < wvPat.getElems().size(); i++) {
                if (wvPat.getElems().get(i).equals(focusWord)) {
                    bzgPos = i;
                    break;
                }
            }

            if (bzgPos == -1)
                throw new MatchingException("Fokus-Wort \"" + focusWord
                        + "\" konnte in der Suchanfrage"
                        + "nicht gefunden werden.");

            // The leading ".*" lets the pattern start anywhere, because matches() must cover the
            // whole surface.
            String regexpLinks = ".*";
            // Starre und variable Elemente links von bzg
            for (int i = 0; i < bzgPos; i++) {

                // Each element becomes its own group, e.g. elements ["in","#","Haus"] with focus
                // "Haus" give ".*\\b(in)\\b" + space + "\\b([\\w]+)\\b" + space + "(Haus)" + space
                // + "(.*)", four groups in all.
                if (sonderElementeLinks.containsKey(wvPat.getElems().get(i))) {

                    regexpLinks = regexpLinks + "\\b("
                            + sonderElementeLinks.get(wvPat.getElems().get(i))
                            + ")\\b";
                    regexpLinks = regexpLinks + space;
                } else {
                    regexpLinks = regexpLinks + "\\b("
                            + this.toMatchElem(wvPat.getElems().get(i)) + ")\\b";
                    regexpLinks = regexpLinks + space;
                }
            }

            // Starre und variable Elemente rechts von focusWord

            String regexpRechts = space;
            for (int i = bzgPos + 1; i < wvPat.getElems().size(); i++) {

                if (sonderElementeRechts.containsKey(wvPat.getElems().get(i))) {

                    regexpRechts = regexpRechts + "\\b("
                            + sonderElementeRechts.get(wvPat.getElems().get(i))
                            + ")\\b";
                    regexpRechts = regexpRechts + space;
                } else {
                    regexpRechts = regexpRechts + "\\b("
                            + this.toMatchElem(wvPat.getElems().get(i)) + ")\\b";
                    regexpRechts = regexpRechts + space;
                }
            }
            // The trailing group takes the rest of the text; its start, just after the last
            // element, becomes the last position.
            regexpRechts = regexpRechts + "(.*)";

            // complete regexp
            regexp = regexpLinks + "(" + wvPat.getElems().get(bzgPos) + ")"
                    + regexpRechts;
        } else {
            // Freie Suche ohne Fokus-Wort

            regexp = ".*";
            for (int i = 0; i < wvPat.getElems().size(); i++) {

                if (sonderElementeLinks.containsKey(wvPat.getElems().get(i))) {

                    regexp = regexp + "\\b("
                            + sonderElementeLinks.get(wvPat.getElems().get(i))
                            + ")\\b";
                    regexp = regexp + space;
                } else {
                    regexp = regexp + "\\b("
                            + this.toMatchElem(wvPat.getElems().get(i)) + ")\\b";
                    regexp = regexp + space;
                }
            }
            // The trailing group here plays the same role as in the focus branch; with no
            // elements, ".*(.*)" yields a single group.
            regexp = regexp + "(.*)";
        }

        // DOTALL lets "." cross line breaks inside the surface; UNICODE_CHARACTER_CLASS makes \\w
        // and \\b Unicode-aware.
        Matcher mat = Pattern.compile(regexp,
                Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL).matcher(
                        kwicSurf);

        mat.matches();
        if (mat.matches()) {
            // Positionen in positionVec abspeichern

            for (int j = 1; j <= mat.groupCount(); j++) {
                // For "er wohnt in dem Haus am See" and the example pattern above, this yields [9,
                // 12, 16, 20]: "in", "dem", "Haus" and the rest.
                positionVec.add(mat.start(j));
            }
        } else
            noMatch = true;

        // The span from the first group start to the last group start is searched for '.', '?' or
        // '!'; if one is found, an empty position list is returned instead of a failure.
        if (!noMatch && !allowSatzgrenze) {
            // The text from the first group start up to the last group start is checked; in the
            // example it is substring(9, 20) = "in dem Haus". The separator fragment can take a
            // "." between elements, and that makes this test fire.
            String substr = kwicSurf.substring(
                    positionVec.get(0).intValue(),
                    positionVec.get(positionVec.size() - 1)
                    .intValue());
            Matcher mat2 = Pattern.compile("[\\.\\?\\!]", Pattern.DOTALL).matcher(substr);
            if (mat2.find()) {

                // No match and a match that crosses a sentence boundary both end in an empty
                // position list, not an exception.
                positionVec = new ArrayList<Integer>();

            }

        }

        return new MatchResult(positionVec, allowSatzgrenze,
                allowFreeMatch);
    }

    /**
     * The order of the replacements matters: "*" becomes "[\\w]*?", which itself contains "?", so
     * replacing "*" first would let the "?" step corrupt it. An element of the whole form "N(x)"
     * becomes any word other than x, e.g. "N(Haus)" gives "(?!Haus\\b)[\\w]+". Other regex
     * metacharacters pass through unchanged.
     */
    private String toMatchElem(String str) {
        /*
         * Convert elements of wordvec list into a Regex pattern
         */

        String res = str;

        res = res.replace("?", "[\\w]");
        res = res.replace("*", "[\\w]*?");

        Matcher mat = Pattern.compile("N\\(([^)]+)\\)",
                Pattern.DOTALL).matcher(res);
        if (mat.matches()) {
            res = "(?!" + mat.group(1) + "\\b)[" + letters + "]+";
        }
        mat = Pattern.compile("\\{(\\d*)\\,(\\d*)\\}",
                Pattern.DOTALL).matcher(res);

        return res;
    }

    @Override
    public List<Integer> getVariantPositions(WVPatternInterface wvPat) {

        // An element counts as variable if it is a placeholder, a "word|word" alternative, an "N("
        // negation or contains a "*" or "?" wildcard.
        Pattern[] arr = {
                Pattern.compile("#", Pattern.DOTALL),
                Pattern.compile("#\\+", Pattern.DOTALL),
                Pattern.compile("#\\*", Pattern.DOTALL),
                Pattern.compile(".*[" + letters + "]+\\|["
                        + letters + "]+.*", Pattern.UNICODE_CHARACTER_CLASS
                        | Pattern.DOTALL),
                Pattern.compile("N\\(.*", Pattern.DOTALL),
                Pattern.compile("[^#]*\\*.*", Pattern.DOTALL),
                Pattern.compile("[^#]*\\?.*", Pattern.DOTALL)
        };

        List<Integer> res = new ArrayList<Integer>();

        List<String> myPatternVec = wvPat.getElems();

        for (int i = 0; i < myPatternVec.size(); i++) {
            for (Pattern variant : arr) {
                // Each matching pattern adds the index, so an element can appear more than once:
                // "Ha*s?" matches both wildcard patterns and is listed twice.
                if (variant.matcher(myPatternVec.get(i)).matches()) {
                    res.add(i);
                }
            }
        }

        return res;
    }

    public String stripFiller(String filler) {

        String res = filler;
        // Removes every character that is neither a word character nor whitespace, then trims: "
        // , und so –  " gives "und so".
        Pattern pat = Pattern.compile("[^\\w\\s]", Pattern.UNICODE_CHARACTER_CLASS);
        Matcher mat = pat.matcher(res);
        res = mat.replaceAll("");

        return res.trim(); // delete spaces at beginning and end

    }
}
