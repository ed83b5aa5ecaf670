package quavivia.txtio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivia.control.ModelInterface;
import quavivia.core.KwicInterface;
import quavivia.core.StoreEntry;
import quavivia.dao.DBAccess;

/**
 * Foundation Classes for converting a concordance lines in txt format into the internal data structure of QuaviVia.
 * 
 *
 */
public abstract class TxtConverter {
	
/**
 * NOPARSE until a parse has run; the constructor starts every converter in this state.
 */
public enum ParseStatus{
	NOPARSE, WARNING, SUCCESS
}
	
	/** Access to database. 
	 * 
	 */ 
	public final DBAccess dbAccess;
	
	
	/** Parsing status
	 * 
	 */
	public ParseStatus status;

	/** Will hold the various status and error messages
	 * 
	 */
	public String message;
	
	/** Entry for this file in the store
	 * 
	 */
	public StoreEntry storeEntry;
	
  /** The hash map of Kwic Entries
   * 
   */
  public Map<Long, KwicInterface> kwicHash;
  
  /** For attribution of unique identifiers, we need to remember 
   * numbers of sigles which are only used once and those used multiple times.
   * 
   */
  private final Map<String, Integer> sigleReference =  new HashMap<>();
  
  /** Number of kwics
   * 
   */
  public int numberOfKwics = 0;
  
  /** Error Log 
   * 
   */
  protected final StringBuilder errLog = new StringBuilder();

  /** Time stamp for this entry
   * 
   */
  public String datum = new String();
  
  /** Corpus for searched part (e.g. 'deutsche Zeitung')
   * 
   */
  public String korpus = new String();
  
  /** Number of Results
   * 
   */
  public Integer ergebnis = 0;
  
  /** Search Query (empty for annotation tasks)
   * 
   */
  public String suchanfrage = new String();
  
  /** Reference Word (e.g. replaced by '&' uin the search field) 
   * 
   */
  public String bezugswort = new String();
  
  /** True, if only one reference word is found. In this case, the (possibly incomplete) reference word might
   * be usewful later.  
   * 
   */
  public boolean hasUniqueBezugswort;

  /** This string will contain the char sequence for the KWIC to be shown, 
   * with a attention to be paid to e.g. the white spaces, and a # at the position of Bezugswort.
   * The String has in fact the format of the strings passed for writing as text. 
   * 
   */
  public String header = new String();

	
/**
 * Create a converter working on the given database, with an empty set of kwics and no parse yet.
 * 
 * @param dbAccess
 */
public TxtConverter(DBAccess dbAccess) {
	this.dbAccess = dbAccess;
	kwicHash = new HashMap<>();
	// Stays false until a subclass finds exactly one reference word.
	hasUniqueBezugswort = false;
	status = ParseStatus.NOPARSE;
}
	
public String getErrLog() {
	return errLog.toString();
}

/**
 * Write this file to db as a new store, and generate a StoreEntry for this
 *  
 * @param descriptionText
 * @param stype
 * @param inputFile
 * @throws Exception
 */
public void convert(String descriptionText, ModelInterface.KwicStoreType stype, String inputFile) throws Exception {

	
  // Parsing must come first: writeToDB stores whatever the parse left in the fields, and a failed
  // parse throws before anything is written.
  parseTxtInput(inputFile);
  Long id = writeToDB(dbAccess, descriptionText);
  // storeEntry is set only after a successful write, so it stays null if parsing or writing
  // throws.
  this.storeEntry = new StoreEntry(id, descriptionText, stype);	

}



protected abstract Long writeToDB(DBAccess dbAccess, String descriptionText) throws Exception;

/** Parse the information from the input file. 
 * 
 * @param inputFile
 * @throws Exception
 */
protected abstract void parseTxtInput(String inputFile) throws Exception;

/**
 * Generate a new entry for sigle, taking into account whether this sigle has appeared before
 * @param currSigle
 * @return
 */
protected String generateSigle(String currSigle) {
	// Counters are kept per converter, so numbering restarts at 1 for each new converter. A sigle
	// seen three times yields "X_1", "X_2", "X_3".
	String mySigle = new String();
	// The first occurrence also gets a suffix, so every generated sigle has the form sigle_n and
	// none collides with a bare sigle.
	if (! sigleReference.containsKey(currSigle)){
		mySigle = currSigle + "_1";
		sigleReference.put(currSigle, 1);
	} else {
		Integer newCount = sigleReference.get(currSigle) + 1;
		mySigle = currSigle + "_" + newCount;
		sigleReference.put(currSigle, newCount);
	}
  return mySigle;
}
/**Check whether suchanfrage is appropriate for use as the reference word
 * 
 * @param suchanfrage
 * @return true, if acceptable
 */
protected boolean analyzeSuchanfrage(ArrayList<String> suchanfrage) {
  System.out.println("analyze Suchanfrage: " + suchanfrage);
  // More than one query token cannot serve as a single reference word. An empty list throws
  // IndexOutOfBoundsException at the next get(0).
  if (suchanfrage.size() > 1){
    return false;
  }
  // matches() needs the whole string to equal "&", the placeholder for the reference word itself.
  if (suchanfrage.get(0).matches("&")){             //TT
    return false;
  }
  // A wildcard query names no concrete word, so it is rejected.
  if (suchanfrage.get(0).contains("*")){             //SE
    return false;
  }
  
  return true;

}

}
