/*
 * Declares a storable search pattern made of word elements. The pattern can be matched against a
 * KWIC, reports which element positions allow variant fillers, and gives access to stored KWIC
 * matches and filler tables per store.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quavivia.exception.MatchingException;

public interface WVPatternInterface extends Storable {
	/**
	 * The second argument is passed on as the focus word; in free-match mode it may be empty.
	 */
	public MatchResult match(KwicInterface kwic, String frage, boolean isFreeMatch,
			boolean isSentenceBorder) throws MatchingException;
        /**
         * Elements are the space-separated tokens of the pattern surface, in order.
         */
        public List<String> getElems();

        /**
         * Returns IDs of all KWIC stores having matches for this pattern.
         * @return
         * @throws ClassNotFoundException
         * @throws SQLException 
         */
	public Set<Long> getKwicStores() throws ClassNotFoundException, SQLException;
	/**
	 * IDs of the KWICs in one store that this pattern matched.
	 */
	public Set<Long> getKwicMatches(Long kwicStoreID) throws ClassNotFoundException, SQLException;
	public String getNameForFile();
	public String getNameForDir();
	/**
	 * Maps each store ID to the IDs of the KWICs matched there.
	 */
	public Map<Long, Set<Long>> getAllKwicMatches() throws ClassNotFoundException, SQLException;
	public Map<CollocationCluster, Set<Long>> getKwicMatchesPerCluster(CollocationProfile<CollocationKwic> profile)
			throws ClassNotFoundException, SQLException;

	/**
	 * One table per variant position, each built from a single position.
	 */
	public Set<FillerTable> getAllSingleFillerTables(KwicStoreInterface store) throws ClassNotFoundException, SQLException;

	public List<String> markFieldTypes(CollocationProfile collocProf) throws ClassNotFoundException, SQLException;

	public String htmlCssColor(CollocationProfile collocProf) throws ClassNotFoundException, SQLException;

	/**
	 * Indices into getElems(); an index may appear more than once.
	 */
	public List<Integer> getVariantPositions();

	public String getSurface();

	/**
	 * In WVPattern the list is sorted in place and a missing table is computed and stored before
	 * it is returned.
	 */
	public FillerTable getFillerTable(KwicStoreInterface store, List<Integer> varPosList)
			throws ClassNotFoundException, SQLException;

}
