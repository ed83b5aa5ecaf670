/*
 * Wraps a Kwic built from the same constructor arguments and forwards almost every KwicInterface
 * call to it. The only query it answers itself is getClusterIDs, which asks DBAccess for the
 * clusters linked to this KWIC's id. equals, hashCode and sameContent accept only other
 * CollocationKwic objects and then compare the wrapped Kwic objects, so a CollocationKwic never
 * equals a plain Kwic holding the same data.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import quavivia.dao.DBAccess;
import quavivia.helpers.EqualsUtil;

public class CollocationKwic implements KwicInterface {

    private final DBAccess dbAccess;
    /**
     * All state lives in this delegate; setID, setSigle and setActive change it, and the getters
     * read it back from there.
     */
    private final KwicInterface kwic;

    public CollocationKwic(Long k_id, Long ds_id, String surface, String sigle, boolean active, DBAccess dbAccess)
            throws IllegalArgumentException {

        // Any IllegalArgumentException from the Kwic constructor reaches the caller unchanged.
        this.kwic = new Kwic(k_id, ds_id, surface, sigle, active, dbAccess);
        this.dbAccess = dbAccess;

    }

    public CollocationKwic(Long id, String[] fields, String sigle, DBAccess dbAccess) throws IllegalArgumentException {

        this.kwic = new Kwic(id, fields, sigle, dbAccess);
        this.dbAccess = dbAccess;

    }

    @Override
    public boolean isActive() {
        return kwic.isActive();
    }

    @Override
    public void setActive_db(boolean isActive) throws SQLException {
        kwic.setActive_db(isActive);
    }

    @Override
    public void setActive(boolean isActive) {
        kwic.setActive(isActive);
    }

    @Override
    public String toString() {
        return kwic.toString();
    }

    public Set<Long> getClusterIDs() throws ClassNotFoundException, SQLException {

        // Uses the delegate's current id, so it reflects any earlier setID.
        return dbAccess.getCollocationKwicClusterIDs(this.getID());

    }

    // Getter

    @Override
    public Long getStoreID() {
        return kwic.getStoreID();
    }

    @Override
    public String getSurface() {
        return kwic.getSurface();
    }

    @Override
    public String getFocusWord() {
        return kwic.getFocusWord();
    }

    @Override
    public String getSigle() {
        return kwic.getSigle();
    }

    @Override
    public String[] getFields() {
        return kwic.getFields();
    }

    @Override
    public Set<Long> getWVPatternIDs() throws ClassNotFoundException, SQLException {
        return kwic.getWVPatternIDs();
    }

    @Override
    public MatchResultInterface getMatchResult(Long id) throws ClassNotFoundException, SQLException {
        return kwic.getMatchResult(id);
    }

    @Override
    public void setID(Long id) {
        kwic.setID(id);
    }

    @Override
    public Long getID() {
        return kwic.getID();
    }

    @Override
    public boolean sameContent(Object aThat) {

        if (this == aThat) {
            return true;
        }

        // A plain Kwic is rejected here even if its content matches the wrapped one.
        if (!(aThat instanceof CollocationKwic)) {
            return false;
        }

        CollocationKwic that = (CollocationKwic) aThat;

        return kwic.sameContent(that.kwic);

    }

    @Override
    public boolean equals(Object aThat) {

        if (this == aThat) {
            return true;
        }

        if (!(aThat instanceof CollocationKwic)) {
            return false;
        }

        CollocationKwic that = (CollocationKwic) aThat;

        return EqualsUtil.areEqual(this.kwic, that.kwic);

    }

    @Override
    public int hashCode() {
        int hash = 3;

        // Only the wrapped kwic feeds the hash, the same field equals compares, so equal objects
        // get equal hashes.
        hash = 31 * hash + (kwic != null ? kwic.hashCode() : 0);

        return hash;
    }

    @Override
    public void setSigle(String sigle) {
        kwic.setSigle(sigle);
    }

    @Override
    public List<String> getWVPatMatchFields(WVPatternInterface wvPat) throws ClassNotFoundException, SQLException {

        return kwic.getWVPatMatchFields(wvPat);

    }

    @Override
    public boolean containsWVPatMatch(Long id) throws ClassNotFoundException, SQLException {

        return kwic.containsWVPatMatch(id);

    }

    @Override
    public void addWVPatMatch(Long wvPatID, MatchResultInterface matchRes) throws ClassNotFoundException, SQLException {

        kwic.addWVPatMatch(wvPatID, matchRes);

    }

    @Override
    public void removeWVPatMatch(Long wvPatID) throws ClassNotFoundException, SQLException {

        kwic.removeWVPatMatch(wvPatID);

    }

    @Override
    public List<String> getWVPatMatchFields(MatchResultInterface match) {

        return kwic.getWVPatMatchFields(match);

    }

}
