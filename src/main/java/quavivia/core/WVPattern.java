package quavivia.core;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quavivia.dao.DBAccess;
import quavivia.exception.MatchingException;
import quavivia.helpers.EqualsUtil;
import quavivia.helpers.StringHelp;

/**
 * Elements come from the surface split on spaces, and the ID is -1 until setID is called. Each
 * instance owns its Matching, so the cached regex belongs to this pattern.
 */
public class WVPattern implements WVPatternInterface, Comparable {

	private Long id = -1L;
	private List<String> elems = new ArrayList<String>();
	private final Matching matcher;
	private final DBAccess dbAccess;

	public WVPattern(String surf, DBAccess dbAccess) {
		this.matcher = new Matching();
		// A leading space yields an empty first element. split drops trailing empty parts.
		this.elems = normalize(surf.split(" +"));
		this.dbAccess = dbAccess;
	}

	/**
	 * Wandelt das Suchpattern in einen Filename-tauglichen String um.
	 * @return
	 */
	@Override
	public String getNameForFile() {
		// The mapping is not one-to-one: '*' and a literal 'x' both become 'x'. For example, '#*
		// Haus' gives 'Xx_Haus'.
		String res = this.toString().replaceAll("#", "X");
		res = res.replaceAll("\\*", "x");
		res = res.replaceAll("\\?", "f");
		res = res.replaceAll("\\+", "p");
		res = res.replaceAll("\\|", "_o_");
		res = res.replaceAll("\\s+", "_");
		return res;
	}

	/**
	 * Wandelt das Suchpattern in einen Filename-tauglichen String um.
	 * Das Format ist: ID_getNameForFile
	 * @return
	 */
	@Override
	public String getNameForDir() {
		// The ID prefix separates patterns whose file names coincide. An unsaved pattern yields
		// '-1_...'.
		return this.getID() + "_" + this.getNameForFile();
	}

	@Override
	public Long getID() {
		return this.id;
	}

	@Override
	public void setID(Long id) {
		this.id = id;
	}

	@Override
	public List<String> getElems() {
		return this.elems;
	}

	@Override
	public String toString() {
		return this.getSurface();
	}

	@Override
	public MatchResult match(KwicInterface kwic, String focusWord,
			boolean isFreeMatch, boolean isSentenceBorder) throws MatchingException {
		// Matching builds its regex from the focus word and free-match flag of the first call.
		// Later calls use them only for the focus check.
		return this.matcher.match(this, kwic, focusWord, isFreeMatch, isSentenceBorder);
	}

	private List<String> normalize(String[] searchPat) {
		List<String> patVec = new ArrayList<String>();

		for (String searchPat1 : searchPat) {
			patVec.add(searchPat1.trim());
		}

		return patVec;
	}

	@Override
	public String getSurface() {
		// Elements are rejoined with single spaces, so repeated spaces in the input are not kept.
		return StringHelp.joinCollection(this.elems, " ");
	}

	/**
	 * Two unsaved patterns (ID -1) with the same elements are equal. Changing the ID or the
	 * elements after insertion into a hash set changes the hash code.
	 */
	@Override
	public boolean equals(Object aThat) {
		if (this == aThat) {
			return true;
		}
		if (!(aThat instanceof WVPattern)) {
			return false;
		}
		WVPattern that = (WVPattern) aThat;
		return EqualsUtil.areEqual(this.elems, that.elems)
				&& EqualsUtil.areEqual(this.getID(), that.getID());
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 53 * hash + (this.id != null ? this.id.hashCode() : 0);
		hash = 53 * hash + (this.elems != null ? this.elems.hashCode() : 0);
		return hash;
	}

	/**
	 * Direct retrieval of all KwicStores having matches for this WVPattern.
	 * @return
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	@Override
	public Set<Long> getKwicStores() throws ClassNotFoundException, SQLException {
		return this.getAllKwicMatches().keySet();
	}

	@Override
	public Set<Long> getKwicMatches(Long kwicStoreID) throws ClassNotFoundException, SQLException {
		return this.dbAccess.getWVPatternKwicMatchesIDs(kwicStoreID, this.getID());
	}

	/**
	 * Collects all KWIC IDs which this WVPattern matches
	 * @return
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	@Override
	public Map<Long, Set<Long>> getAllKwicMatches() throws ClassNotFoundException, SQLException {
		return this.dbAccess.getWVPatternAllKwicMatches(this.getID());
	}

	@Override
	public Map<CollocationCluster, Set<Long>> getKwicMatchesPerCluster(
			CollocationProfile<CollocationKwic> profile) throws ClassNotFoundException, SQLException {
		return this.dbAccess.getWVPatternKwicMatchesPerCluster(profile, this.getID());
	}

	/**
	 * Creates a list of markers, one for each element of the search pattern.
	 * 1.) The focus word is marked with 'b', 2.) Collocation partners with 'p',
	 * 3.) elements containing '|' or '*' with 'm', 4.) all other elements with 'z'
	 * @param collocProf
	 * @return
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	@Override
	public List<String> markFieldTypes(CollocationProfile collocProf) throws ClassNotFoundException, SQLException {
		// Checks run in the order b, p, then m or z. An element equal to both the focus word and a
		// partner gets 'b', and '#*' contains '*', so it gets 'm'.
		List<String> fieldTypes = new ArrayList<String>(this.getElems().size());
		String focusWord = collocProf.getFocusWord();
		List<String> partners = collocProf.getCollocPartners();
		for (String elem : this.getElems()) {
			if (elem.equals(focusWord)) {
				fieldTypes.add("b");
			} else if (partners.contains(elem)) {
				fieldTypes.add("p");
			} else {
				if (elem.contains("|") || elem.contains("*")) {
					fieldTypes.add("m");
				} else {
					fieldTypes.add("z");
				}
			}
		}
		return fieldTypes;
	}

        /**
         * Marks respectively filter pattern elements with CSS color classes.
         * focus word: bezugswort, collocation partner: partner, filler, minus: neutral
         * @param collocProf
         * @return
         * @throws ClassNotFoundException
         * @throws SQLException 
         */
	@Override
	public String htmlCssColor(CollocationProfile collocProf) throws ClassNotFoundException, SQLException {
		StringBuilder coloredSurf = new StringBuilder();
		List<String> fields = markFieldTypes(collocProf);
		// fields has one entry per element in the same order, so i indexes both lists. Every
		// element, including the last, is followed by a space.
		for (int i = 0; i < fields.size(); i++) {
			String elem = fields.get(i);
			if (elem.equals("b")) {
                                coloredSurf.append("<span class=\"bezugswort\">").append(this.getElems().get(i)).append("</span> ");
			} else if (elem.equals("p")) {
				coloredSurf.append("<span class=\"partner\">").append(this.getElems().get(i)).append("</span> ");
			} else if (elem.equals("m")) {
				coloredSurf.append( this.colorCssMultElem(this.getElems().get(i), collocProf.getCollocPartners()) ).append(" ");
			} else {
				coloredSurf.append("<span class=\"neutral\">").append(this.getElems().get(i)).append("</span> ");
			}
		}
		return coloredSurf.toString();
	}

	/**
	 * Colorizes explicit multiple special patterns which may also contain collocation partners.
	 * @param elem
         * @param partners
	 * @return An HTML element with colorized fields
	 */
	private String colorCssMultElem(String elem, List<String> partners) {
		// Example: 'Haus|Hof' with partner 'Hof' gives 'Haus|<span class="partner">Hof</span>'. An
		// N(...) element is wrapped whole in the neutral span.
		String colored = new String();
		boolean negated = false;
		//negative form
		if (elem.matches("N\\(.*\\)")) {
			colored = "<span class=\"neutral\">" + elem + "</span>";
		} else {
			String[] words = elem.split("\\|");
			for (int i = 0; i < words.length; i++) {
				if (partners.contains(words[i])) {
					colored += "<span class=\"partner\">" + words[i] + "</span>";
				} else {
					colored += words[i];
				}
				if (i < words.length - 1) {
					colored += "|";
				}
			}
		}
		return colored;
	}

	/**
	 * Variants positions are directly derived from the pattern feature (#) or characters
	 * belonging to the collocation partners enumeration (|)
	 * @return a list of integer values declaring the element positions which may have variant values
	 */
	@Override
	public List<Integer> getVariantPositions() {
		return this.matcher.getVariantPositions(this);
	}

	@Override
	public int compareTo(Object o) {
		return this.getSurface().compareTo(((WVPatternInterface) o).getSurface());
	}

	/**
	 * Collects, for all KWICs of the store matching this pattern, the filler values
	 * at the given variant positions and stores them as a new filler table.
	 * @param store The search content
	 * @return the ID of the new filler table, or -1 if no KWIC of the store matches
	 */
	private Long calculateFillerTabsForCombinations(KwicStoreInterface store, List<Integer> varPosList)
			throws ClassNotFoundException, SQLException {

		// holds all filler surfaces and all KWICs which contain those variants belonging to the variant positions
		Set<Long> kwicIDs = this.getKwicMatches(store.getID());
		Map<String, Set<KwicInterface>> fillerValuesTab = new HashMap<String, Set<KwicInterface>>();
		Long ft_id = -1L;
		if (!kwicIDs.isEmpty()) {
			//matchResults of all KWICs for this WVPattern
			Map<Long, MatchResultInterface> kwicMatches = dbAccess.getMatchResultsForKwicGroup(this.getID(), kwicIDs);

			String varPosStr = StringHelp.joinList(varPosList, " ");

			for (Long kwicID : kwicIDs) {

				KwicInterface kwic = (KwicInterface) store.getElem(kwicID);
				List<String> kwicFields = kwic.getWVPatMatchFields(kwicMatches.get(kwicID));

				// KWICs are grouped by their joined filler text. Fillers 'Haus' and 'alt' at
				// positions 1 and 3 give 'Haus ... alt'.
				String fillerSurf = new String();
				int c = 0;
				for (Integer varPos : varPosList) {
					c++;
					// varPos is an element index; its field sits one position further in
					// kwicFields.
					fillerSurf += this.matcher.stripFiller(kwicFields.get(varPos + 1));
					if (c < varPosList.size()) {
						fillerSurf += " ... ";
					}
				}

				Set<KwicInterface> kwicsOfFiller = new HashSet<KwicInterface>();
				if (fillerValuesTab.containsKey(fillerSurf)){
					kwicsOfFiller = fillerValuesTab.get(fillerSurf);
				}
				kwicsOfFiller.add(kwic);
				fillerValuesTab.put(fillerSurf, kwicsOfFiller);
			}

			// The table row is inserted after the KWICs are read, since insertAllFillers needs its
			// ID. If inserting the fillers fails, the row is deleted again and the exception is
			// rethrown.
			ft_id = dbAccess.insertFillerTable(this.getID(), store.getID(), varPosStr);
			try {
				dbAccess.insertAllFillers(ft_id, fillerValuesTab, kwicIDs.size());
			} catch (Exception e) {
				//Wenn Fehler beim Einfügen der Fillers auftritt
				dbAccess.deleteFillerTable(ft_id);
				ft_id = -1L;
				throw e;
			}
		}
		return ft_id;
	}

	@Override
	public Set<FillerTable> getAllSingleFillerTables(KwicStoreInterface store) throws ClassNotFoundException, SQLException {
		Set<FillerTable> fillTabs = new HashSet<FillerTable>();
		// One single-position table per variant position. A position listed twice is looked up
		// twice.
		for (Integer pos : this.getVariantPositions()) {
			List<Integer> l = new ArrayList<Integer>();
			l.add(pos);
			FillerTable fill = this.getFillerTable(store, l);
			fillTabs.add(fill);
		}
		return fillTabs;
	}

	@Override
	public FillerTable getFillerTable(KwicStoreInterface store, List<Integer> varPosList) throws ClassNotFoundException,
			SQLException {
		Long ds_id = store.getID();
		// Sorting makes the lookup key canonical, so [3,1] and [1,3] share '1 3'. It also reorders
		// the caller's list, which fixes the order of fillers in the joined text.
		Collections.sort(varPosList);
		String varPosStr = StringHelp.joinCollection(varPosList, " ");
		Long ft_id = dbAccess.getFillerTableIDForVarPos(this.getID(), ds_id, varPosStr);

		// -1 means no table exists yet for these positions, so one is computed and stored now.
		if (ft_id == -1) {
			ft_id = this.calculateFillerTabsForCombinations(store, varPosList);
		}

		return dbAccess.getFillerTable(ft_id);
	}


}
