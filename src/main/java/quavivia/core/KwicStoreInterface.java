/*
 * Contract for a store of keyword-in-context lines. It covers store metadata, annotation of lines
 * with word-patterns kept in a separate pattern store, and display helpers that split lines at
 * recorded match offsets. Methods that reach the database declare SQL exceptions.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import quavivia.control.ModelInterface;
import quavivia.exception.MatchingException;

public interface KwicStoreInterface <T extends KwicInterface> extends StoreInterface<T>{
	
	// general info
	public boolean hasUniqueFocus();
	public String getFocusWord();
	public String getDate();
	public String getCorpus();
	public String getQuery();
	public ModelInterface.KwicStoreType getType();
	public String getHeader();
	 
	 // WV-Pattern Management
	 public Map<Long, Integer> getAllWVPatCounts() throws ClassNotFoundException, SQLException;
	 public Map<Long, Integer> getWVPatCounts(Collection<Long> kwicIds) throws ClassNotFoundException, SQLException;
	 /**
	  * annotateAllKwics applies annotateKwics to every line ID in the store; the pattern store is
	  * where the pattern is looked up or added.
	  */
	 public <S extends WVPatternInterface> void annotateAllKwics(WVPatternStoreInterface<S> wvPatStore, S wvPat, String focusWord, boolean allowFreeMatch, boolean allowSatzgrenze) throws ClassNotFoundException, SQLException, MatchingException ;
	 public <S extends WVPatternInterface> void annotateKwics(Set<Long> kwicIDs, WVPatternStoreInterface<S> wvPatStore, S wvPat, String focusWord, boolean allowFreeMatch, boolean allowSatzgrenze) throws ClassNotFoundException, SQLException, MatchingException;
	 public void removeAnnotationFromGroup(Set<Long> kwicIDs, Long wvPatID, WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore) throws ClassNotFoundException, SQLException ;
	 public void removeAllAnnotations(WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore) throws ClassNotFoundException, SQLException ;
	 
	 // Display
	 public Map<Long, String[]> getKwicSurfaceSplitsForWVPattern(Long wvPatID, boolean onlyActive) throws SQLException;
	 public Set<Long> getNonMatchesForWVPats(Set<Long> wvPatIDs) throws SQLException;
	 public void updateKwicActiveForGroup_db(Set<Long> kwicIDs, boolean isActive) throws SQLException;
	 public void setName(String name) throws SQLException;
}
