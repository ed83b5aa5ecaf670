/*
 * Contract for one keyword-in-context line stored under an ID: its text parts, sigle, active flag
 * and the pattern matches recorded against it. Methods that touch recorded matches or the stored
 * flag declare SQL exceptions because they reach a database.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface KwicInterface extends Storable{
	public void setActive_db(boolean isActive) throws SQLException; 
	public void setActive(boolean isActive);
	public boolean isActive();
	public String getFocusWord();
	public String getSurface();
	public String getSigle(); 
	public Long getStoreID();
	public void setSigle(String sigle); 
	public String[] getFields();
	public Set<Long> getWVPatternIDs() throws ClassNotFoundException, SQLException;
	public MatchResultInterface getMatchResult(Long wvp_id) throws ClassNotFoundException, SQLException;
	public void addWVPatMatch(Long wvPatID, MatchResultInterface matchRes) throws ClassNotFoundException, SQLException;
	public void removeWVPatMatch(Long wvPatID) throws ClassNotFoundException, SQLException;
	public boolean sameContent(Object aThat);
	/**
	 * The two overloads differ only in where the offsets come from: a given match, or the one
	 * stored for a pattern.
	 */
	public List<String> getWVPatMatchFields(MatchResultInterface match);
	public List<String> getWVPatMatchFields(WVPatternInterface wvPat) throws ClassNotFoundException, SQLException;
	public boolean containsWVPatMatch(Long wvp_id) throws ClassNotFoundException, SQLException;
}
