/*
 * Presents a collocation profile as a KWIC store plus a lazily loaded set of collocation clusters.
 * Most element, metadata, pattern-count and annotation calls pass straight to a KwicStore built
 * from the profile id, while clusters are read from DBAccess once and cached. The tag methods work
 * on those clusters: getAllTags unions their tags, generateTagGroups buckets them by tag, and
 * generateTagCombination parses an OR, AND or NOT expression and resolves each operand through
 * getElemsForTag. Results are keyed by tag or by combination string, and the empty-string key
 * holds the rest group when the PrintRest setting allows it. Element changes through setElem and
 * removeElem are refused.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivia.control.ModelInterface;
import quavivia.dao.DBAccess;
import quavivia.exception.MatchingException;
import quavivia.exception.TagCombinationException;

public class CollocationProfile<T extends KwicInterface> implements CollocationProfileInterface<T>, GroupOfTaggedElems {

    private final Long id;
    private final DBAccess dbAccess;
    private final KwicStoreInterface kwicStore;
    /**
     * Null until getAllClusters first runs; afterwards it holds the loaded set, which is returned
     * as is and not reloaded for this instance.
     */
    private Set<CollocationCluster> collocClusters;

    public CollocationProfile(Long id, Long prevID, DBAccess dbAccess) throws Exception {
        this.id = id;
        this.dbAccess = dbAccess;
        // The store shares this profile's id and DB access, so the delegating methods below read
        // and write the same database records as the profile.
        this.kwicStore = new KwicStore<>(id, dbAccess);
        this.collocClusters = null;
    }
    
    @Override
    public List<String> getCollocPartners() throws SQLException {
        return dbAccess.getCollocProfCollocPartners(this.getID());
    }

    @Override
    public CollocationCluster getCluster(Long clID) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Set<CollocationCluster> getAllClusters() throws SQLException {
        // Clusters are fetched from the database only on the first call; later calls, including
        // those from the tag methods, reuse the cached set.
        if (this.collocClusters==null){
            this.collocClusters = dbAccess.getCollocProfClusters(this.getID());
            for (CollocationCluster cluster : this.collocClusters){
                //Nothing more to here - at least for the moment
                
            }
            
        }
        return collocClusters;

    }

    @Override
    public boolean hasUniqueFocus() {
        return kwicStore.hasUniqueFocus();
    }

    @Override
    public Map getAllWVPatCounts() throws ClassNotFoundException, SQLException {
        return this.kwicStore.getAllWVPatCounts();
    }

    @Override
    public Map getWVPatCounts(Collection kwicIds) throws ClassNotFoundException, SQLException {
        return this.kwicStore.getWVPatCounts(kwicIds);
    }

    @Override
    public <S extends WVPatternInterface> void annotateAllKwics(WVPatternStoreInterface<S> wvPatStore, S wvPat, String focusWord, boolean allowFreeMatch, boolean allowSatzgrenze) throws ClassNotFoundException, SQLException, MatchingException {
        kwicStore.annotateAllKwics(wvPatStore, wvPat, focusWord, allowFreeMatch, allowSatzgrenze);
    }

    @Override
    public <S extends WVPatternInterface> void annotateKwics(Set<Long> kwicIDs, WVPatternStoreInterface<S> wvPatStore, S wvPat, String focusWord, boolean allowFreeMatch, boolean allowSatzgrenze) throws ClassNotFoundException, SQLException, MatchingException {
        kwicStore.annotateKwics(kwicIDs, wvPatStore, wvPat, focusWord, allowFreeMatch, allowSatzgrenze);
    }

    @Override
    public void removeAnnotationFromGroup(Set<Long> kwicIDs, Long wvPatID, WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore) throws ClassNotFoundException, SQLException {
        kwicStore.removeAnnotationFromGroup(kwicIDs, wvPatID, wvPatStore);
    }

    @Override
    public String getFocusWord() {
        return kwicStore.getFocusWord();
    }

    @Override
    public String getDate() {
        return kwicStore.getDate();
    }

    @Override
    public String getCorpus() {
        return kwicStore.getCorpus();
    }

    @Override
    public String getQuery() {
        return kwicStore.getQuery();
    }

    @Override
    public String getHeader() {
        return kwicStore.getHeader();
    }

    @Override
    public String getName() {
        return kwicStore.getName();
    }

    @Override
    public Long getID() {
        return id;
    }

    @Override
    public void setName(String name) throws SQLException {
        kwicStore.setName(name);
    }

    @Override
    public T getElem(Long id) throws SQLException {
        // The store's element is cast to T without a check, so a mismatched type only shows up
        // where the caller uses the result as T.
        return (T) kwicStore.getElem(id);
    }

    @Override
    public void setElem(T elem) {
        throw new UnsupportedOperationException("Not supported for CollocationProfile.");
    }

    @Override
    public boolean containsElem(Long id) throws ClassNotFoundException, SQLException {
        return kwicStore.containsElem(id);
    }

    @Override
    public void removeElem(Long id) {
        throw new UnsupportedOperationException("Not supported for CollocationProfile.");
    }

    @Override
    public int size() throws ClassNotFoundException, SQLException {
        return kwicStore.size();
    }

    @Override
    public Set<T> getElems() throws SQLException {
        return kwicStore.getElems();
    }

    @Override
    public Set<Long> getElementIDs() throws SQLException {
        return kwicStore.getElementIDs();
    }

    @Override
    public void removeAllAnnotations(WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore) throws ClassNotFoundException, SQLException {
        kwicStore.removeAllAnnotations(wvPatStore);
    }

    @Override
    public Map<Long, String[]> getKwicSurfaceSplitsForWVPattern(Long wvPatID, boolean onlyActive) throws SQLException {
        return kwicStore.getKwicSurfaceSplitsForWVPattern(wvPatID, onlyActive);
    }

    @Override
    public ModelInterface.KwicStoreType getType() {
        return kwicStore.getType();
    }

    @Override
    public Set<String> getAllTags() throws ClassNotFoundException, SQLException {
        // Duplicate tags across clusters collapse in the set, and a profile without clusters
        // yields an empty set.
        Set<String> tags = new HashSet<>();
        for (CollocationCluster cl : this.getAllClusters()) {
            tags.addAll(cl.getAllTags());
        }
        return tags;
    }

    @Override
    public Map<String, Set<TaggedElem>> generateTagGroups(ModelInterface.PrintRest printRest) throws ClassNotFoundException, SQLException {
        // Example: clusters A{x,y}, B{x} and C{} give x→{A,B}, y→{A} and the empty key→{C}; with
        // NOREST the empty key is absent, and with ONLYREST only the empty key appears.
        Map<String, Set<TaggedElem>> res = new HashMap<>();
        for (CollocationCluster cl : this.getAllClusters()) {
            Set<String> tags = cl.getAllTags();
            if (tags.isEmpty()) {
                //Untagged clusters only go into the rest group if the rest is requested
                if (!printRest.equals(ModelInterface.PrintRest.NOREST)) {
                    Set<TaggedElem> collWithoutTags = new HashSet<>();
                    // The set already stored under the key is reused and extended, so after the
                    // first cluster the put only stores the same set again.
                    if (res.containsKey("")) {
                        collWithoutTags = res.get("");
                    }
                    collWithoutTags.add(cl);
                    res.put("", collWithoutTags);
                }
            } else if (!printRest.equals(ModelInterface.PrintRest.ONLYREST)) {
                // A cluster with several tags is added to the group of each of them, so groups can
                // overlap.
                for (String t : tags) {
                    Set<TaggedElem> collForTag = new HashSet<>();
                    if (res.containsKey(t)) {
                        collForTag = res.get(t);
                    }
                    collForTag.add(cl);
                    res.put(t, collForTag);
                }
            }

        }

        return res;
    }

    @Override
    public Map<String, Set<TaggedElem>> generateTagCombination(String combination, ModelInterface.PrintRest printRest) throws TagCombinationException, ClassNotFoundException, SQLException {
        Map<String, Set<TaggedElem>> res = new HashMap<>();

        // The whole string must have the form KEYWORD(args), and the greedy second group runs to
        // the last closing parenthesis, so nested NOT operands stay intact; e.g. "OR(a NOT(b))"
        // gives keyword OR and args "a NOT(b)", which split on whitespace into a and NOT(b).
        Pattern p = Pattern.compile("([^(]+)\\((.*)\\)");
        Matcher m = p.matcher(combination);
        boolean b = m.matches();
        if (b) {
            System.out.println("Group1: " + m.group(1));
            System.out.println("Group1: " + m.group(2));
            String tags[] = m.group(2).split("\\s+");
            Set<TaggedElem> resSet = new HashSet<>();
            // Each operand goes through getElemsForTag with negation checking on, so any operand
            // may itself be NOT(tag).
            switch (m.group(1)) {
                case "OR":
                    for (String tag : tags) {
                        Set<TaggedElem> elemsForTag = this.getElemsForTag(tag, true);
                        System.out.println("Elems for Tag " + tag + ":" + elemsForTag);
                        resSet.addAll(elemsForTag);

                    }
                    break;
                case "AND":
                    // AND starts from the first operand's clusters and intersects them with each
                    // further operand's; e.g. AND(a b) keeps only clusters tagged both a and b.
                    resSet.addAll(this.getElemsForTag(tags[0], true));
                    System.out.println("TAG: " + tags[0] + " :" + resSet);
                    for (int i = 1; i < tags.length; i++) {
                        Set<TaggedElem> elemsForTag = this.getElemsForTag(tags[i], true);
                        System.out.println("TAG: " + tags[i] + " :" + elemsForTag);
                        resSet.retainAll(elemsForTag);
                        System.out.println(resSet);
                    }
                    break;
                case "NOT":
                    if (tags.length>1){
                        throw new TagCombinationException("Tag-Kombination \""+combination+"\": Zu viele Argumente für NOT");
                    }
                    // The full string is passed instead of the operand, so getElemsForTag
                    // recognises the NOT wrapper itself and inverts the match.
                    resSet.addAll(this.getElemsForTag(combination, true));
                    break;
                default:
                    throw new TagCombinationException("Unbekanntes Schlüsselwort: " + m.group(1));

            }
            // The result is stored under the combination string itself unless only the rest is
            // wanted.
            if (!printRest.equals(ModelInterface.PrintRest.ONLYREST)) {
                res.put(combination, resSet);
            }
            // The rest group is every cluster outside the result, so result and rest together
            // cover all clusters without overlap.
            if (!printRest.equals(ModelInterface.PrintRest.NOREST)) {
                Set<TaggedElem> restClusters = new HashSet<>();
                restClusters.addAll(this.getAllClusters());
                restClusters.removeAll(resSet);
                res.put("", restClusters);

            }
        } else {
            System.out.println("No Match Tagcomb: " + combination);
            // Any input not of the form KEYWORD(args), such as a bare tag, ends up here.
            throw new TagCombinationException("Tag-Kombination \"" + combination + "\": Struktur fehlerhaft");
        }

        return res;
    }

    @Override
    public Set<TaggedElem> getElemsForTag(String tag, boolean checkForNegation) throws TagCombinationException, ClassNotFoundException, SQLException {
        Set<TaggedElem> res = new HashSet<>();
        boolean negated = false;
        // With checkForNegation, NOT(t) selects clusters lacking t, any other KEYWORD(...) throws,
        // and a plain tag selects clusters carrying it; without it, the string is matched
        // literally as a tag.
        if (checkForNegation) {
            Pattern p = Pattern.compile("^([^(]+)\\((.*)\\)$");
            Matcher m = p.matcher(tag);
            if (m.matches()) {
                System.out.println("Group1 in getFillers: " + m.group(1));
                System.out.println("Group2 in getFillers: " + m.group(2));
                // Only NOT may wrap an operand here, so OR or AND nested inside another
                // combination is rejected.
                if (!m.group(1).equals("NOT")){
                    throw new TagCombinationException("Tag-Kombination \""+tag+"\": Nur NOT an dieser Stelle erlaubt");
                }
                // A second NOT directly inside, as in NOT(NOT(a)), is refused instead of
                // cancelling out.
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
        System.out.println("Negated: " + negated);
        for (CollocationCluster cl : this.getAllClusters()) {
            if (negated) {
                // A negated selection also includes untagged clusters, since they lack every tag.
                if (! cl.containsTags(tag)) {
                    res.add(cl);}
            } else {
                if (cl.containsTags(tag)) {
                    res.add(cl);}
            }
        }
        return res;
    }

    @Override
    public String toString() {
        // Uses the store's name, so the string form follows setName.
        return this.getName();
    }

    @Override
    public Set<Long> getNonMatchesForWVPats(Set<Long> wvPatIDs) throws SQLException {
        return kwicStore.getNonMatchesForWVPats(wvPatIDs);
    }

    @Override
    public void updateKwicActiveForGroup_db(Set<Long> kwicIDs, boolean isActive) throws SQLException {
        kwicStore.updateKwicActiveForGroup_db(kwicIDs, isActive);
    }

}
