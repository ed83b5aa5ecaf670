/*
 * Represents one keyword-in-context line, held as three text parts: left context, focus word and
 * right context. The parts are either split from a marked-up surface string or passed in
 * ready-made. Pattern-match annotations are not kept in the object; each query, insert or delete
 * is forwarded to the shared DBAccess with this line's ID. Match positions are offsets into the
 * joined text from getSurface.
 */
package quavivia.core;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivia.dao.DBAccess;
import quavivia.helpers.EqualsUtil;
import quavivia.helpers.StringHelp;

public class Kwic implements KwicInterface {
	
	private Long id;
	private Long ds_id;
	private String sigle;
	private final String fields[];
	private final DBAccess dbAccess;
	/**
	 * DOTALL lets the context parts span line breaks. Because every group is greedy, a surface
	 * with several markers splits at the last <bzg> that still has a </bzg> after it.
	 */
	private final Pattern splitSurfPat = Pattern.compile("^(.*)<bzg>(.*)</bzg>(.*)$", Pattern.DOTALL);
	private boolean isActive;
		
	/**
	 * Throws IllegalArgumentException when the surface lacks the markers. For example, "x
	 * <bzg>word</bzg> y" gives the fields {"x ", "word", " y"}.
	 */
	public Kwic(Long id, Long ds_id, String surface, String sigle, boolean active, DBAccess dbAccess) throws IllegalArgumentException {
		this.id = id;
		this.ds_id = ds_id;
		this.fields = splitSurface(surface);
		this.sigle = sigle;
		this.dbAccess = dbAccess;
		this.isActive = active;
	}
	
	/**
	 * Builds a line that belongs to no store, shown by store ID -1, and it always starts inactive.
	 */
	public Kwic(Long kwicID, String fields[], String sigle, DBAccess dbAccess) throws IllegalArgumentException {
		this.id = kwicID;
		this.ds_id = -1L;
		this.sigle = sigle;
		this.dbAccess = dbAccess;
		this.fields = fields;
		// Exactly three parts are required because getFocusWord reads index 1. A null array fails
		// here with NullPointerException instead.
		if (fields.length != 3)
			throw new IllegalArgumentException("Kwic-Felder-Länge ist falsch (" + fields.length + "): " +
					StringHelp.joinArray(fields, "--"));
		this.isActive = false;
	}
		
	private String[] splitSurface(String surf) throws IllegalArgumentException {
		Matcher m = splitSurfPat.matcher(surf);
        if(m.matches()){
        	String res[] = {m.group(1), m.group(2), m.group(3)};	
        	return res;
        }
        else
        	throw new IllegalArgumentException("Kwic-Oberfläche ist nicht legal: " + surf);
	}
	
	@Override	
	public boolean isActive(){
		return this.isActive;
	}
	
	/**
	 * Writes to the database first, so if the update throws, the in-memory flag keeps its old
	 * value.
	 */
	public void setActive_db(boolean isActive) throws SQLException{
		this.dbAccess.updateKwicIsActive(getID(), isActive);
		this.isActive = isActive;
	}
	
	public void setActive(boolean isActive){
		this.isActive = isActive;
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
	public String getSigle() {
		return this.sigle;
	}
	
	@Override
	public void setSigle(String sigle) {
		this.sigle = sigle;
	}
	
	/**
	 * Trims each part and joins the parts with single spaces, so the example fields above give "x
	 * word y".
	 */
	@Override
	public String getSurface() {
		StringBuilder surf = new StringBuilder();
		for (String s : this.getFields() )
			surf.append( s.trim() + " ");
		return surf.toString().trim();
	}
	
	@Override
	public String getFocusWord() {
		return this.fields[1].trim();
	}
	
	@Override
	public String[] getFields() {
		return this.fields;
	}

	@Override
	public Set<Long> getWVPatternIDs() throws ClassNotFoundException, SQLException {
		return this.dbAccess.getKwicWVPatternIDs(this.getID());
	}

	@Override
	public MatchResultInterface getMatchResult(Long wvp_id) throws ClassNotFoundException, SQLException {
		return this.dbAccess.getKwicMatchResult(wvp_id, this.getID());
	}
	
	@Override
	public Long getStoreID() {
		return this.ds_id;
	}
	
	@Override
	public void addWVPatMatch(Long wvPatID, MatchResultInterface matchRes) throws ClassNotFoundException, SQLException{
		this.dbAccess.insertKwicWVPatMatch(wvPatID, this.getID(), this.getStoreID(), matchRes);
	}
	
	@Override
	public void removeWVPatMatch(Long wvPatID) throws ClassNotFoundException, SQLException {
		this.dbAccess.deleteKwicWVPatMatch(wvPatID, this.getID());
	}
	
	@Override
	public String toString() {
		return "Kwic (ID " +this.getID() + ", Sigle: " +this.getSigle() +")" +this.getSurface();
	}
	
	/**
	 * Compares the focus word, ID, sigle and fields; the store ID and the active flag play no
	 * part.
	 */
	@Override 
	public boolean equals(Object aThat){
		if ( this == aThat ) return true;
		if ( !(aThat instanceof Kwic) ) return false;
		Kwic that = (Kwic)aThat;
		return 
			EqualsUtil.areEqual(this.getFocusWord(), that.getFocusWord()) && 
			EqualsUtil.areEqual(this.getID(), that.getID()) &&
			EqualsUtil.areEqual(this.getSigle(), that.getSigle()) && 
			EqualsUtil.areEqual(this.getFields(), that.getFields());
	}
	
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + (this.id != null ? this.id.hashCode() : 0);
		hash = 97 * hash + (this.sigle != null ? this.sigle.hashCode() : 0);
		hash = 97 * hash + Arrays.deepHashCode(this.fields);
		return hash;
	}
	
	/**
	 * Same as equals but without the ID, so lines with equal text and sigle stored under different
	 * IDs count as the same content.
	 */
	@Override 
	public boolean sameContent(Object aThat){
		if ( this == aThat ) return true;
		if ( !(aThat instanceof Kwic) ) return false;
		Kwic that = (Kwic)aThat;
		return EqualsUtil.areEqual(this.getFocusWord(), that.getFocusWord()) && 
				EqualsUtil.areEqual(this.getSigle(), that.getSigle()) && 
				EqualsUtil.areEqual(this.getFields(), that.getFields());
	}

	@Override
	public boolean containsWVPatMatch(Long wvp_id)
			throws ClassNotFoundException, SQLException {
		return this.dbAccess.containsKwicWVPatMatch(wvp_id, this.getID());
	}
	
	/**
	 * Cuts the surface at each offset, giving one more piece than there are positions. For
	 * example, "x word y" with positions [1, 6] yields "x", " word" and " y". Offsets must be
	 * ascending and within the length, or substring throws StringIndexOutOfBoundsException.
	 */
	@Override
	public List<String> getWVPatMatchFields(MatchResultInterface match) {
		List<String> matchFields = new ArrayList<>();
		String kwicSurface = this.getSurface();
		List<Integer> positionList = match.getPositions();
		Integer feld_start = 0;
		Integer feld_next = 0;
		for (int i = 0; i < positionList.size(); i++) {
			feld_next = positionList.get(i);
			matchFields.add(kwicSurface.substring(feld_start, feld_next));
			feld_start = feld_next;
		}
		matchFields.add(kwicSurface.substring(feld_start)); // add remaining field
		return matchFields;
	}
	
	/**
	 * Does the same split, but fetches the match for this pattern from the database; if no match
	 * is stored, the result is an empty list.
	 */
	@Override
	public List<String> getWVPatMatchFields(WVPatternInterface wvPat) throws ClassNotFoundException, SQLException {
		List<String> matchFields = new ArrayList<>();
		String kwicSurface = this.getSurface();
		if (this.containsWVPatMatch(wvPat.getID())){
			MatchResultInterface match = this.getMatchResult(wvPat.getID());
			List<Integer> positionList = match.getPositions();
			Integer feld_start = 0;
			Integer feld_next = 0;
			for (int i = 0; i < positionList.size(); i++) {
				feld_next = positionList.get(i);
				matchFields.add(kwicSurface.substring(feld_start, feld_next));
				feld_start = feld_next;
			}
			matchFields.add(kwicSurface.substring(feld_start)); // add remaining field
		}
		return matchFields;
	}
	
	/**
	 * Runs the surface pattern on a sample string and prints the three groups, or a no-match line.
	 */
	public static void main(String args[]){
		String surf = "'m officially Ambassador Masao \u0085\" \"<bzg>Nobody is</bzg>ever going to call you that, including";
		Pattern splitSurfPat = Pattern.compile("^(.*)<bzg>(.*)</bzg>(.*)$", Pattern.DOTALL);
		Matcher m = splitSurfPat.matcher(surf);
        if(m.matches()){
        	System.out.println("MATHC");
        	System.out.println(m.group(1));
        	System.out.println(m.group(2));
        	System.out.println(m.group(3));
        }
        else
        	System.out.println("NO MaTCH");
	}
}
