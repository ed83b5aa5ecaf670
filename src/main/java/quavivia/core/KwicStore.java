/*
 * Holds one stored collection of keyword-in-context lines and its metadata, all read from the
 * database by ID in the constructor. Lines are cached in a map keyed by line ID, which is rebuilt
 * only when activity flags change for a group. Annotating runs a word-pattern over the chosen
 * lines, saves every hit through DBAccess in one call, and deletes the annotations again if
 * matching or saving fails. Display helpers cut each line's surface at the stored match offsets.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quavivia.control.ModelInterface;
import quavivia.dao.DBAccess;
import quavivia.exception.MatchingException;

public class KwicStore<T extends KwicInterface> implements KwicStoreInterface<T>{
	
	private final Long id;
	private final DBAccess dbAccess;
	private final ModelInterface.KwicStoreType type;
	private final String header;
	private final String focusword;
	private final boolean uniq_focus;
	private final String date;
	private final String corpus;
	private final String query;
	private String name;
	/**
	 * Cache of this store's lines; getElem, size and getElementIDs read it, so it reflects the
	 * database as of the last load.
	 */
	private Map<Long, T> elemMap;
	
	/**
	 * Each parameter is cast to its expected type, so a missing uniq_focus fails with
	 * NullPointerException on unboxing, and a wrong type fails with ClassCastException.
	 */
	public KwicStore(Long id, DBAccess dbAccess) throws Exception{
		this.id = id;
		this.dbAccess = dbAccess;
		Map<String, Object> params = dbAccess.getKwicStoreParams(id);
		System.out.println("PARAMS: "+params);
		this.type = (ModelInterface.KwicStoreType) params.get("type");
		this.header = (String) params.get("header");
		this.name = (String) params.get("name");
		this.focusword = (String) params.get("focusword");
		this.uniq_focus = (Boolean) params.get("uniq_focus");
		this.date = (String) params.get("dat");
		this.corpus = (String) params.get("corpus");
		this.query = (String) params.get("query");
		this.elemMap = this.getElemMap_db();
	}	
	
	/**
	 * Offsets arrive as one whitespace-separated string per line ID, such as "1 6", which cuts "x
	 * word y" into {"x", " word", " y"}. Each line comes from the cache, so an ID missing there
	 * fails with NullPointerException.
	 */
	@Override
	 public Map<Long, String[]> getKwicSurfaceSplitsForWVPattern(Long wvPatID, boolean onlyActive) throws SQLException{
		Map<Long, String[]> surfSplits = new HashMap<>();
		Map<Long, String> wvPatMatches = this.dbAccess.getWVPatternKwicMatchesIDsWithMatchPos(this.getID(), wvPatID, onlyActive);
		for (Long k_id : wvPatMatches.keySet()){
			KwicInterface kwic = this.getElem(k_id);
			String kwicSurface = kwic.getSurface();
			String posStrFields[] = wvPatMatches.get(k_id).split("\\s+");
			List<Integer> positionList = new ArrayList<>();
    		for (String f : posStrFields){
    			positionList.add(Integer.parseInt(f));
    		}
			List<String> matchFields = new ArrayList<>();
			Integer feld_start = 0;
			Integer feld_next = 0;
			for (int i = 0; i<positionList.size(); i++){
				feld_next = positionList.get(i);
				matchFields.add(kwicSurface.substring(feld_start, feld_next));
				feld_start = feld_next;
			}
			matchFields.add(kwicSurface.substring(feld_start)); // add remaining field
			String[] matchArr = matchFields.toArray(new String[matchFields.size()]);
			surfSplits.put(k_id, matchArr);
		}
		return surfSplits;
	}
	 
	private Map<Long, T> getElemMap_db() throws SQLException {
		Map<Long, T> eMap = new HashMap<>();
		Set<T> elemSet = this.dbAccess.getKwicStoreElems(this.getID());
		for (T e : elemSet)
			eMap.put(e.getID(), e);
		return eMap;
	}
	
	@Override
	public String toString() {
		return this.getName();
	}
	
	@Override
	public boolean hasUniqueFocus(){
		 return this.uniq_focus;
	 }
	 
	@Override
	public ModelInterface.KwicStoreType getType() {
		return this.type;
	}

	@Override
	public Map<Long, Integer> getAllWVPatCounts() throws ClassNotFoundException, SQLException {
		return this.dbAccess.getKwicStoreGetAllWVPatCounts(this.getID());
	}
	
	@Override
	public Map getWVPatCounts(Collection kwicIds) {
		throw new UnsupportedOperationException("Not supported yet.");
	}		
	
	@Override
	public <S extends WVPatternInterface> void annotateAllKwics(WVPatternStoreInterface<S> wvPatStore, S wvPat, String focusWord, boolean allowFreeMatch, boolean allowSatzgrenze) throws ClassNotFoundException, SQLException, MatchingException{
		this.annotateKwics(this.getElementIDs(), wvPatStore, wvPat, focusWord, allowFreeMatch, allowSatzgrenze);
	}
	
	@Override
	public Set<Long> getNonMatchesForWVPats(Set<Long> wvPatIDs) throws SQLException {
			System.out.println("KwicStore: Call method to get restkwics");
		return dbAccess.getNonMatchesForWVPats(this.getID(), wvPatIDs);
	}
	
	/**
	 * Refuses matching without free matches when the store has no unique focus word. An ID above
	 * -1 reuses the stored pattern and is rejected if that pattern already lists this store;
	 * otherwise the pattern is inserted and marked as new.
	 */
	@Override
	public <S extends WVPatternInterface> void annotateKwics(Set<Long> kwicIDs, WVPatternStoreInterface<S> wvPatStore, S wvPat, String focusWord, boolean allowFreeMatch, boolean allowSatzgrenze) throws ClassNotFoundException, SQLException, MatchingException {
		boolean wvPatAdded = false;
		if (!allowFreeMatch && !this.hasUniqueFocus()){
			throw new MatchingException("Dieser Store " +this.getID() +" hat kein eindeutiges Bezugswort. (erwartet: "+focusWord+")");
		}
		int treffermenge = 0;
		Long wvPatID = wvPatStore.getStoreIDofWVPatternSurface(wvPat.getSurface());
		System.out.println("Annotate: wvPatID found: " +wvPatID);
		if (wvPatID > -1L){
			wvPat = wvPatStore.getElem(wvPatID);
			if (wvPat.getKwicStores().contains(this.getID()))
				throw new MatchingException("Diese Suchanfrage ist bereits vorhanden. (ID: "+wvPatID+")");
		} else {
			wvPatID = this.dbAccess.insertWVPattern(wvPat);
			wvPat.setID(wvPatID);
			wvPatAdded = true;
		}
		// Only matches with at least one position are kept, and all of them are saved in one
		// insert after the loop. On SQL, argument or matching errors, the annotations for these
		// line IDs are deleted and the error is rethrown, which also skips the cleanup below.
		try{
			Map<KwicInterface, MatchResultInterface> kwicMatches = new HashMap<>();
			for (Long kwicID : kwicIDs){
				T currKwic = this.getElem(kwicID);
				MatchResultInterface match = wvPat.match(currKwic, focusWord, allowFreeMatch, allowSatzgrenze);
				if (match.getPositions().size() > 0){
					kwicMatches.put(currKwic, match);
					treffermenge++;
				}
			}
			this.dbAccess.insertWVPatMatches(wvPatID, this.getID(), kwicMatches);
		} catch (SQLException | IllegalArgumentException | MatchingException e) {
			System.out.println("Fehler: remove Annotation");
			this.removeAnnotationFromGroup(kwicIDs, wvPatID, wvPatStore);
			treffermenge = 0;
			throw e;
		} 
		System.out.println("treffermenge: "+treffermenge);
		// A newly inserted pattern with no hits is removed again; a reused pattern stays even
		// without hits.
		if (treffermenge == 0 && wvPatAdded){
			wvPatStore.removeElem(wvPatID);
		}
	}
	
	@Override
	public void removeAnnotationFromGroup(Set<Long> kwicIDs, Long wvPatID, WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore) throws ClassNotFoundException, SQLException {
		this.dbAccess.deleteAnnotationFromKwicGroup(kwicIDs, wvPatID, wvPatStore);
	}

	@Override
	public void removeAllAnnotations(WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore) throws ClassNotFoundException, SQLException {
		Map<Long, Integer> wvPatCounts = this.getAllWVPatCounts();
		for (Long wvp_id : wvPatCounts.keySet()){
			this.removeAnnotationFromGroup(this.getElementIDs(), wvp_id, wvPatStore);
		}
	}

	@Override
	public String getFocusWord() {
		return this.focusword;
	}

	@Override
    public String getDate() {
        return date;
    }

	@Override
    public String getCorpus() {
        return corpus;
    }

	@Override
    public String getQuery() {
        return query;
    }
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public Long getID() {
		return this.id;
	}

	@Override
	public String getHeader() {
		return this.header;
	}

	@Override
	public void setName(String name) throws SQLException{
		this.dbAccess.updateStoreName(this.getID(), name);
		this.name = name;
	}

	@Override
	public T getElem(Long id) {
		 return this.elemMap.get(id);
	}

	/**
	 * Lines can't be added or removed through this store; this method and removeElem always throw.
	 */
	@Override
	public void setElem(T elem) {
		 throw new UnsupportedOperationException("Not supported for KwicStore.");
	}

	@Override
	public boolean containsElem(Long id) {
		return this.elemMap.keySet().contains(id);
	}

	@Override
	public void removeElem(Long id) {
		 throw new UnsupportedOperationException("Not supported for KwicStore.");
	}

	@Override
	public int size() {
		return this.elemMap.size();
	}

	/**
	 * Returns a copy, whereas getElementIDs returns the live key set of the current map.
	 */
	@Override
	public Set<T> getElems() {
		return new HashSet<>(this.elemMap.values());
	}

	@Override
	public Set<Long> getElementIDs() {
		return this.elemMap.keySet();
	}
	
	/**
	 * Reloads the whole cache afterwards instead of updating each cached line's flag.
	 */
	@Override
	public void updateKwicActiveForGroup_db(Set<Long> kwicIDs, boolean isActive) throws SQLException {
		this.dbAccess.updateKwicIsActiveForGroup(kwicIDs, isActive);
		this.elemMap = this.getElemMap_db();
	}
}
