/*
 * Describes one filler table tied to a pattern id and a KWIC store id, whose variable positions
 * come as a space-separated string of indices. The fillers are not held here; each getFillers call
 * reads them again through DBAccess. The tag methods mirror those of CollocationProfile:
 * getElemsForTag selects fillers by tag or NOT(tag), generateTagCombination combines those
 * selections with OR, AND and NOT, and generateTagGroups buckets fillers by tag, with untagged
 * fillers as the rest. The positions also drive getSearchStringForFiller, which rebuilds a
 * pattern's element sequence with a filler's parts put in.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivia.control.ModelInterface;
import quavivia.dao.DBAccess;
import quavivia.exception.TagCombinationException;

public class FillerTable implements Comparable<FillerTable>, GroupOfTaggedElems {

    private Long id;
    private final DBAccess dbAccess;
    private final String varPosStr;
    private final Long wvPatID;
    private final Long storeID;
    /**
     * Parsed form of varPosStr, filled on first use by getVarPosAsList and cached after that.
     */
    private List<Integer> varPosList;

    public FillerTable(Long fillTabID, Long wvPatID, Long kwicStoreID, String varPosStr, DBAccess dbAccess) {
        this.id = fillTabID;
        this.varPosStr = varPosStr;
        this.wvPatID = wvPatID;
        this.storeID = kwicStoreID;
        this.dbAccess = dbAccess;
    }

    public Long getWVPatID() {
        return wvPatID;
    }

    public Long getStoreID() {
        return storeID;
    }

    public Long getID() {
        return id;
    }

    public Set<Filler> getFillers() throws ClassNotFoundException, SQLException {
        return dbAccess.getFillers(this.getID());
    }

    /**
     * Returns var-Pos-String separted by space, e.g. "2 4 6"
     */
    public String getVarPosStr() {
        return varPosStr;
    }

    /**
     * @return the varPosList
     */
    public List<Integer> getVarPosAsList() {
        // Stays null when varPosStr is null; otherwise every whitespace-separated field must parse
        // as an integer, or NumberFormatException is thrown.
        if (varPosList == null && varPosStr != null) {
            varPosList = new ArrayList<>();
            String varPosFields[] = varPosStr.split("\\s+");
            for (String v : varPosFields) {
                varPosList.add(Integer.parseInt(v));
            }
        }
        return varPosList;
    }

    /**
     * @return the varPosList as String
     */
    public String printVarPos() {
        String res = new String();
        int count = 0;
        for (Integer field : this.getVarPosAsList()) {
            count++;
            // Each position is shown raised by 2, e.g. "2 4" prints as "Feld 4, Feld 6", with a
            // comma after every field but the last.
            int fieldNr = field + 2;
            res += "Feld " + fieldNr;
            if (count < this.getVarPosAsList().size()) {
                res += ", ";
            }
        }
        return res;
    }

    private Map<Integer, String> getPosSurfMap(Filler f) throws Exception {
        Map<Integer, String> res = new HashMap<>();
        // A surface holds one part per variable position, separated by "..."; e.g. positions "1 3"
        // and surface "den...Hund" map 1 to den and 3 to Hund, while a count mismatch throws.
        String[] surfFields = f.getSurface().split("\\.\\.\\.");
        if (this.getVarPosAsList().size() == surfFields.length) {
            int counter = 0;
            // Reads the cached field directly, which relies on the getVarPosAsList call just above
            // having filled it.
            for (Integer i : varPosList) {
                res.put(i, surfFields[counter]);
                counter++;
            }
        } else {
            throw new Exception("Pos and Surface do not match in Filler");
        }
        return res;
    }

    public String getSearchStringForFiller(Filler f, WVPatternInterface wvPat) throws Exception {

        StringBuilder searchString = new StringBuilder();
        // A null filler yields an empty string.
        if (f != null) {
            Integer counter = 0;
            Map<Integer, String> posSurfMap = this.getPosSurfMap(f);

            // Walks the pattern elements with a zero-based index: listed positions take the
            // filler's part and the others keep the pattern element; e.g. elements [a, X, b, Y],
            // positions "1 3" and surface "p...q" give "a p b q".
            for (String wvElem : wvPat.getElems()) {
                if (this.getVarPosAsList().contains(counter)) {
                    searchString.append(" " + posSurfMap.get(counter));
                } else {
                    searchString.append(" " + wvElem);
                }
                counter++;
            }
        }
        // Each piece is prefixed with a space, so trim removes only the leading one.
        return searchString.toString().trim();

    }
    
    public Filler getFillerForSurf(String surf) throws ClassNotFoundException, SQLException{
        return dbAccess.getFillerForSurface(surf, this.getID());
    }

    @Override
    public int compareTo(FillerTable o) {
        // Tables are ordered by the raw position string compared as text, so "10" sorts before
        // "2".
        return this.varPosStr.compareTo(o.varPosStr);
    }

    @Override
    public Set<String> getAllTags() throws ClassNotFoundException, SQLException {
        Set<String> tags = new HashSet<>();
        for (Filler fill : this.getFillers()) {
            tags.addAll(fill.getAllTags());
        }
        return tags;
    }

    @Override
    public Map<String, Set<TaggedElem>> generateTagGroups(ModelInterface.PrintRest printRest) throws ClassNotFoundException, SQLException {
        Map<String, Set<TaggedElem>> res = new HashMap<>();
        Set<String> tags = this.getAllTags();
        // Each tag's group comes from scanning a fresh getFillers result, so a filler with several
        // tags appears in several groups.
        if (!printRest.equals(ModelInterface.PrintRest.ONLYREST)) {
            for (String tag : tags) {
                Set<TaggedElem> fillersWithTag = new HashSet<>();
                for (Filler fill : this.getFillers()) {
                    if (fill.containsTags(tag)) {
                        fillersWithTag.add(fill);
                    }
                }
                res.put(tag, fillersWithTag);
            }
        }
        // Here the rest is only the untagged fillers, unlike in generateTagCombination, where it
        // is every filler outside the result.
        if (!printRest.equals(ModelInterface.PrintRest.NOREST)) {
            Set<TaggedElem> restFillers = new HashSet<>();
            for (Filler fill : this.getFillers()) {
                if (fill.getAllTags().isEmpty()) {
                    restFillers.add(fill);
                }
            }
            res.put("", restFillers);
        }
        return res;

    }

    @Override
    public Map<String, Set<TaggedElem>> generateTagCombination(String combination, ModelInterface.PrintRest printRest) throws TagCombinationException, ClassNotFoundException, SQLException {
        Map<String, Set<TaggedElem>> res = new HashMap<>();

        // Same grammar as in CollocationProfile: the whole string must be KEYWORD(args), the args
        // split on whitespace, and each operand may be NOT(tag).
        Pattern p = Pattern.compile("([^(]+)\\((.*)\\)");
        Matcher m = p.matcher(combination);
        if (!m.matches()) {
            throw new TagCombinationException("Tag-Kombination \"" + combination + "\": Struktur fehlerhaft");
        }
        String tags[] = m.group(2).split("\\s+");
        Set<TaggedElem> resFillerSet = new HashSet<>();
        
        switch (m.group(1)) {
            case "OR":
                for (String tag : tags) {
                    Set<TaggedElem> fillsForTag = this.getElemsForTag(tag, true);
                    resFillerSet.addAll(fillsForTag);
                }
                break;
            case "AND":
                // AND intersects the first operand's fillers with those of each further operand.
                resFillerSet.addAll(this.getElemsForTag(tags[0], true));
                for (int i = 1; i < tags.length; i++) {
                    Set<TaggedElem> fillsForTag = this.getElemsForTag(tags[i], true);
                    resFillerSet.retainAll(fillsForTag);
                }
                break;
            case "NOT":
                if (tags.length>1){
                    throw new TagCombinationException("Tag-Kombination \""+combination+"\": Zu viele Argumente für NOT");
                }
                // The whole combination is passed so that getElemsForTag sees the NOT wrapper and
                // returns the fillers lacking the tag.
                resFillerSet.addAll(this.getElemsForTag(combination, true));
                break;
            default:
                throw new TagCombinationException("Unbekanntes Schlüsselwort: " + m.group(1));

        }

        if (!printRest.equals(ModelInterface.PrintRest.ONLYREST)) {
            res.put(combination, resFillerSet);
        }
        // The rest is every filler that was not selected, matched by Filler equality on id and
        // surface.
        if (!printRest.equals(ModelInterface.PrintRest.NOREST)) {
            Set<TaggedElem> restFills = new HashSet<>();
            restFills.addAll(getFillers());
            restFills.removeAll(resFillerSet);

            res.put("", restFills);
        }
        return res;

    }

    @Override
    public Set<TaggedElem> getElemsForTag(String tag, boolean checkForNegation) throws TagCombinationException, ClassNotFoundException, SQLException {

        Set<TaggedElem> fills = new HashSet<>();
        boolean negated = false;
        // Negation is parsed as in CollocationProfile: NOT(t) inverts, a nested NOT or any other
        // keyword throws, and anything else is a plain tag.
        if (checkForNegation) {
            Pattern p = Pattern.compile("^([^(]+)\\((.*)\\)$");
            Matcher m = p.matcher(tag);
            if (m.matches()) {
                if (!m.group(1).equals("NOT")) {
                    throw new TagCombinationException("Tag-Kombination \"" + tag + "\": Nur NOT an dieser Stelle erlaubt");
                }
                p = Pattern.compile("^NOT\\((.*)\\)$");
                Matcher m2 = p.matcher(m.group(2));
                if (m2.matches()){
                    throw new TagCombinationException("Tag-Kombination \""+tag+"\": Schachtelung von mehreren NOTs nicht erlaubt.");
                }
                tag = m.group(2);
                negated = true;

            } else {
                negated = false;
            }
        }
        for (Filler fill : this.getFillers()) {
             if (negated) {
                // A negated selection also includes untagged fillers.
                if (! fill.containsTags(tag)) {
                    fills.add(fill);}
            } else {
                if (fill.containsTags(tag)) {
                    fills.add(fill);}
            }

        }
        return fills;

    }

}
