/*
 * Represents one filler row of a filler table: surface text, frequency, percentage, comment, sort
 * number and a set of tags. Each method ending in _db changes the in-memory value and then writes
 * it through DBAccess. Tags are stored as one space-joined string built by getTagStr and parsed
 * back by splitTagString. Equality and hashing use id and surface only, so fillers with the same
 * pair collapse in the hash sets used by the tag grouping code.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import quavivia.dao.DBAccess;
import quavivia.helpers.EqualsUtil;
import quavivia.helpers.StringHelp;

public class Filler implements Comparable, TaggedElem {
    
    private final DBAccess dbAccess;
    private final String surface;
    private final Integer freq;
    private final Float perc;
    private String comment;
    private final Long id;
    /**
     * Mutable set built from the constructor's tag string; getAllTags returns this same set, so
     * changes made through it do not reach the database.
     */
    private final Set<String> tags;
    private int sort;
    
    public Filler(Long id, String surface, Integer count, Float perc, String comment, String tagStr, int sort, DBAccess dbAccess) {
        this.id = id;
        this.surface = surface;
        this.freq = count;
        this.perc = perc;
        this.comment = comment;
        this.tags = splitTagString(tagStr);
        this.sort = sort;
        this.dbAccess = dbAccess;
        
    }
    
    @Override
    public boolean removeTag_db(String tag) throws SQLException {
        // The database is rewritten even when the tag was absent; the return value tells whether
        // it was present.
        boolean success = tags.remove(tag);
        dbAccess.updateFillerTags(this.getID(), getTagStr());
        return success;
    }
    
    /**
     * Splits the tagString according to space-characters, put into tag-list It
     * removes all of the Tags in Tag-list, updated DB
     *
     * @param tagString New Tags as String
     * @throws SQLException
     */
    @Override
    public void setTags_db(String tagString) throws SQLException {
        // Old tags are dropped first, so the call replaces the tags instead of merging them; an
        // empty string leaves no tags and writes the tag string of the empty set.
        String[] newTags = tagString.split("\\s+");
        tags.removeAll(tags);
        if (!tagString.equals("")) {
            tags.addAll(Arrays.asList(newTags));
        }
        dbAccess.updateFillerTags(this.getID(), getTagStr());
        
    }
    
    public Long getWVPatID_db() throws SQLException {
        return dbAccess.getWVPatIdForFiller(this.getID());
        
    }
    
    public int getCount() {
        return freq;
    }
    
    public Float getPercentage() {
        return perc;
    }
    
    public String getSurface() {
        return surface;
    }
    
    @Override
    public String getComment() {
        return comment;
    }
    
    @Override
    public int getSortNr() {
        return sort;
    }
    
    public Long getID() {
        return id;
    }
    
    @Override
    public void setComment_db(String comm) throws SQLException {
        this.comment = comm;
        dbAccess.updateFillerComment(this.getID(), comm);
    }
    
    @Override
    public void addTag_db(String tag) throws SQLException {
        //Only non-blank tags are added
        if (!tag.matches("\\s*")) {
            // Adding a tag that is already present leaves the set unchanged but still rewrites the
            // stored string.
            tags.add(tag);
            dbAccess.updateFillerTags(this.getID(), getTagStr());
        }
        
    }
    
    @Override
    public int compareTo(Object o) {
        // Orders by surface text alone; o must be a Filler, otherwise the cast throws
        // ClassCastException.
        return this.getSurface().compareTo(((Filler) o).getSurface());
    }
    
    @Override
    public boolean equals(Object aThat) {
        //check for reference equality
        if (this == aThat) {
            return true;
        }
        
        //type check and cast
        if (!(aThat instanceof Filler)) {
            return false;
        }
        Filler that = (Filler) aThat;
        //now a proper field-by-field evaluation can be made
        return
                EqualsUtil.areEqual(this.getID(), that.getID())
                && EqualsUtil.areEqual(this.getSurface(), that.getSurface());
        
    }
    
    /**
     * Hash built from surface and id
     */
    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal fillers always get equal
        // hashes.
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.surface);
        hash = 59 * hash + Objects.hashCode(this.id);
        return hash;
    }
    
    @Override
    public String toString() {
        return this.getSurface();
    }
    
    public Set<Long> getKwicIDs_db() throws SQLException {
        return dbAccess.getFillerKwicMatchesIDs(this.getID());
    }
    
    /**
     * The Key is the Kwic-ID, the val the MatchResult
     *
     * @throws SQLException
     */
    public Map<Long, MatchResultInterface> getMatchResultsForFillerKwics_db(Long wvpatID, boolean activeOnly) throws SQLException {
        Map<Long, MatchResultInterface> res = new HashMap<>();
        // Both branches look up results for the same KWIC ids from getKwicIDs_db; activeOnly only
        // picks the _activeOnly query instead.
        if (activeOnly) {
            res = dbAccess.getMatchResultsForKwicGroup_activeOnly(wvpatID, this.getKwicIDs_db());
        } else {
            res = dbAccess.getMatchResultsForKwicGroup(wvpatID, this.getKwicIDs_db());
        }
        
        return res;
    }
    
    @Override
    public Set<String> getAllTags() {
        return tags;
    }
    
    @Override
    public boolean containsTags(String tag) {
        return this.getAllTags().contains(tag);
    }
    
    @Override
    public String getTagStr() {
        return StringHelp.joinCollection(this.getAllTags(), " ");
    }
    
    @Override
    public Set<String> splitTagString(String tagStr) {
        Set<String> res = new HashSet<>();
        // Null or whitespace-only input gives an empty set; otherwise runs of whitespace separate
        // tags and duplicates merge, e.g. "a  b a" becomes {a, b}.
        if (tagStr != null && !tagStr.matches("\\s*")) {
            String[] tagArr = tagStr.split("\\s+");
            for (String t : tagArr) {
                res.add(t);
            }
        }
        return res;
    }
    
    @Override
    public void setSortNr_db(int sort) throws SQLException {
        this.sort = sort;
        dbAccess.updateFillerSnr(getID(), sort);
    }
    
}
