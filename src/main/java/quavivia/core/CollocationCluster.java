/*
 * Holds one collocation cluster: a name of one or more partner words, a syntagmatic pattern, a
 * statistic, focus offsets, a KWIC count and KWIC ids, plus an editable comment, tags and sort
 * number. The first constructor builds a fresh cluster with id and storeID at -1 and derives the
 * primary flag from the name. The second rebuilds a stored cluster from database values. Each
 * "_db" method changes the field in memory first and then writes it through DBAccess under the
 * current id. Tags live in a set and are stored as one joined string that splitTagString turns
 * back into a set.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import quavivia.dao.DBAccess;
import quavivia.helpers.StringHelp;

/**
 * <p>
 * Strukturierungsklasse, welche eine Reihe von Kollokationswörtern verwaltet. Sie haben ein
 * gemeinsames Muster und/oder eine gemeinsame statistische Auffälligkeit.
 * </p>
 */
public class CollocationCluster implements Comparable, TaggedElem {

    /**
     * Used only by the "_db" methods and getKwicIDs_onlyActive_db.
     */
    private final DBAccess dbAccess;

    private final Integer position; // position in collocation list
    private final String clusterName;
    private final String primaryPartner;
    private final String syntagPattern;
    private final Double stat;
    private final int kwicCount;
    private final int focusLeft;
    private final int focusRight;
    private final boolean isPrimary;

    /**
     * Kept as the set passed in; setKwicIDs replaces it.
     */
    private Set<Long> kwicIDs; // Collocation KWIC IDs
    /**
     * Splits the name on whitespace, e.g. "gut Haus" gives ["gut", "Haus"].
     */
    private final String[] partnerArray; // different variants of collocation partners

    private final String statType;

    private String comment;
    private Set<String> tags;

    private int sort;
    /**
     * -1 remains for clusters built with the first constructor.
     */
    private Long id = -1L;
    private Long storeID = -1L;

    // Konstruktoren

    public CollocationCluster(int pos, String name, String partner, String syntagPat, Integer focusLeft, Integer focusRight,
            Double stat, String statType,
            Integer kwicCount, Set<Long> kwicIDs, DBAccess dbAccess) {

        this.dbAccess = dbAccess;

        this.position = pos;
        this.clusterName = name;
        this.primaryPartner = partner;
        this.syntagPattern = syntagPat;
        this.stat = stat;
        this.statType = statType;
        this.focusLeft = focusLeft;
        this.focusRight = focusRight;
        this.kwicCount = kwicCount;
        this.kwicIDs = kwicIDs;
        // The name itself is not trimmed: name "Haus" with partner " Haus " is primary, while name
        // "Haus Hof" is not.
        this.isPrimary = clusterName.equals(primaryPartner.trim());
        this.partnerArray = clusterName.split("\\s+");

        this.comment = "";
        this.tags = new HashSet<String>();
        this.sort = 0;

    }

    public CollocationCluster(Long cl_id, Long ds_id, int pos, String name, String syntagPat, Integer focusLeft, Integer focusRight,
            Double stat, String statType,
            Integer kwicCount, boolean prim, Set<Long> kwicIDs, String com, String mytags, int sort,
            DBAccess dbAccess) {

        this.dbAccess = dbAccess;

        id = cl_id;
        storeID = ds_id;
        this.position = pos;
        this.clusterName = name;
        this.syntagPattern = syntagPat;
        this.stat = stat;
        this.statType = statType;
        this.focusLeft = focusLeft;
        this.focusRight = focusRight;
        this.kwicCount = kwicCount;
        this.kwicIDs = kwicIDs;
        this.isPrimary = prim;
        if (com != null) {
            this.comment = com;
        } else {
            this.comment = "";
        }
        if (mytags != null) {
            // A null tag string gives an empty set, and so does a blank one through
            // splitTagString.
            this.tags = splitTagString(mytags);
        } else {
            this.tags = new HashSet<String>(); // new tag set
        }
        System.out.println("in init: " + tags);
        this.sort = sort;
        this.partnerArray = clusterName.split("\\s+");
        // Here the primary partner is the first word of the name; a name with leading whitespace
        // gives "" because split yields a leading empty element.
        this.primaryPartner = partnerArray[0];

    }

    @Override
    public String toString() {
        return clusterName;
    }

    // Getter

    public String getName() {
        return clusterName;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public int getSortNr() {
        return sort;
    }

    public String getSyntagPattern() {
        return syntagPattern;
    }

    public Double getStat() {
        return stat;
    }

    public String getStatType() {
        return statType;
    }

    public Integer getKwicCount() {
        return kwicCount;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public String[] getAllPartners() {
        return partnerArray;
    }

    public Integer getFocusLeft() {
        return focusLeft;
    }

    public Integer getFocusRight() {
        return focusRight;
    }

    public boolean containsKwic(Long kwicID) {
        return kwicIDs.contains(kwicID);
    }

    public void setKwicIDs(Set<Long> ids) {
        this.kwicIDs = ids;
    }

    public Set<Long> getKwicIDs() {
        return kwicIDs;
    }

    public Set<Long> getKwicIDs_onlyActive_db() throws SQLException {

        // Queries the database under this cluster's id instead of using the cached kwicIDs.
        return dbAccess.getCollocationClusterKwicIDs(id, true);
    }

    public Long getID() {
        return id;
    }

    @Override
    public void setComment_db(String comm) throws SQLException {

        // The field is set before the database call, so if the update throws, the object keeps the
        // new comment.
        comment = comm;

        dbAccess.updateClusterComment(this.getID(), comm);

    }

    @Override
    public void setSortNr_db(int sort) throws SQLException {

        this.sort = sort;

        dbAccess.updateClusterSnr(this.getID(), sort);

    }

    @Override
    public void addTag_db(String tag) throws SQLException {

        // Blank or whitespace-only tags are ignored without a database write; a duplicate tag
        // leaves the set unchanged but still rewrites the stored string.
        if (!tag.matches("\\s*")) {
            this.tags.add(tag);
            dbAccess.updateClusterTags(this.getID(), getTagStr());
        }

    }

    @Override
    public boolean removeTag_db(String tag) throws SQLException {
        boolean success = tags.remove(tag);
        // The stored tag string is rewritten even when the tag was not present.
        dbAccess.updateClusterTags(this.getID(), getTagStr());
        return success;
    }

    @Override
    public void setTags_db(String tagString) throws SQLException {

        String[] newTags = tagString.split("\\s+");
        tags.removeAll(tags);
        // "".split gives [""], so this guard keeps an empty string from becoming a tag; an empty
        // argument just clears all tags.
        if (!tagString.equals("")) {
            tags.addAll(Arrays.asList(newTags));
        }
        dbAccess.updateClusterTags(this.getID(), getTagStr());

    }

    /**
     * Casts without checking, so any other type throws ClassCastException; ordering follows
     * String.compareTo, so "Zug" sorts before "auto".
     */
    @Override
    public int compareTo(Object o) {
        /* alphabetically, case-sensitive */
        return clusterName.compareTo(((CollocationCluster) o).getName());
    }

    public Integer getPosition() {

        return position;

    }

    @Override
    public Set<String> getAllTags() {

        return tags;

    }

    @Override
    public boolean containsTags(String tag) {

        return getAllTags().contains(tag);

    }

    @Override
    public String getTagStr() {

        // The string is built from a HashSet, so the order of the tags in it is not fixed.
        return StringHelp.joinCollection(getAllTags(), " ");

    }

    @Override
    public Set<String> splitTagString(String tagStr) {

        Set<String> res = new HashSet<String>();

        // Repeated whitespace collapses and duplicates merge: "a  b a" gives {a, b}.
        if (tagStr != null && !tagStr.matches("\\s*")) {

            String[] tagArr = tagStr.split("\\s+");

            for (String t : tagArr) {
                res.add(t);
            }

        }

        return res;

    }

}
