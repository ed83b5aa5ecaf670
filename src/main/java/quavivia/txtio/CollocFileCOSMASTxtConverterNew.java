/*
 * Turns a COSMAS collocation export into CollocationCluster objects plus optional KWIC records and
 * hands them to DBAccess. preprocess reads the file and flattens it into lines. parseTxtInput then
 * walks those lines once as a state machine with the states header, collocHead, noKwics and
 * collocKwics, filling inherited fields such as datum, korpus, suchanfrage and kwicHash along with
 * the cluster map. writeToDB must run after parseTxtInput, since it only passes on what parsing
 * collected. The autofocus setting read from the header decides which collocation line patterns
 * apply, and hasKwics decides whether the KWIC section is read.
 */
package quavivia.txtio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivia.control.ModelInterface;
import quavivia.core.CollocationCluster;
import quavivia.core.Kwic;
import quavivia.core.KwicInterface;
import quavivia.dao.DBAccess;
import quavivia.helpers.StringHelp;

/**
 * Imports collocation profiles from COSMAS text exports, optionally with KWICs.
 * Color codes in the header part are removed in preprocess.
 */

public class CollocFileCOSMASTxtConverterNew extends TxtConverter {
	
    /**
     * Clusters keyed by getName(); a later cluster with the same name replaces the earlier one. A
     * main cluster enters the map only when the next main line, the unspecific line, the KWIC
     * marker or the end of input is reached.
     */
    private final Map<String, CollocationCluster> collocClusters;
    private final boolean hasKwics;    
    
    /**
     * hasKwics decides both whether the KWIC section is parsed into kwicHash and which store type
     * writeToDB passes on.
     */
    public CollocFileCOSMASTxtConverterNew(DBAccess dbAccess, boolean hasKwics){
	super(dbAccess);	
	this.hasKwics = hasKwics;
	collocClusters = new HashMap<>();		
    }
    
    /**
     * Preprocess input file (ISO-8859-1):
     * Splits the file into the header/collocation part and the kwic part
     * (starting with the KWIC marker line), removes color codes in the header
     * and appends indented syntagmatic pattern lines to the preceding line, separated by " / ".
     * Returns array with preprocessed lines of original file
     */
     public String[] preprocess(String filename) throws Exception{
	BufferedReader bufReader=null;	
	StringBuilder headerColloc = new StringBuilder();
	StringBuilder kwicLines = new StringBuilder();
	// Turns true at the KWIC marker and never back, so every later line goes to the KWIC part as
	// read, color codes included.
	boolean inKwics = false;
	    
	try{
	    bufReader = new BufferedReader( new InputStreamReader( new FileInputStream(filename), "ISO-8859-1" ) );
	    String strCurrentLine;
	    // split into header part and kwic part
	    while ((strCurrentLine = bufReader.readLine()) != null) {
	    	if(inKwics){
					kwicLines.append(strCurrentLine).append("\n");
					continue;
				}
	    	// The marker is "KWIC (nach Stärke der Kookkurrenzen sortiert)", with literal parentheses.
	    	if(strCurrentLine.matches(".*KWIC \\(nach St\u00e4rke der Kookkurrenzen sortiert\\).*")){
		    inKwics = true;
		    // keep the marker line, it starts the kwic part for the parser
					kwicLines.append(strCurrentLine).append("\n");
					continue;
				}
				
				headerColloc.append(strCurrentLine).append("\n");		
	    }					
	} 
	catch (Exception e){
	    throw e;
	}
	finally{
	    try{
		if (bufReader != null)
		    bufReader.close(); 						
	    }
	    catch (Exception e){}
	}
	
	// replace color codes in header
	//"{\cf4 Turnbeutel}"
	String headerStr = headerColloc.toString().replaceAll("\\{\\\\cf\\d+([^}]+)\\}", "$1");
	// append indented pattern lines to the preceding line; the line break after it stays
	String regex = "\\n\\s+(\\d+%[^\\n]+)(?=\\n)";
	  // Example: "Turnbeutel packen 61% den Turnbeutel packen\n    20% Turnbeutel packen\n"
	  // becomes "... packen / 20% Turnbeutel packen\n", so the collocation line patterns in
	  // parseTxtInput see all patterns of one collocate on one line. Because \s+ also spans line
	  // breaks, blank lines before an indented pattern line are swallowed too; the lookahead needs
	  // a following newline, which every header line has.
	  Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
	  Matcher matcher = pattern.matcher(headerStr);
	  headerStr = matcher.replaceAll(" / $1"); 

	// The color code replacement keeps the text after the digits with its leading space, so "{\cf4
	// Turnbeutel}" becomes " Turnbeutel"; split drops trailing empty strings.
	String contentStr = headerStr + kwicLines.toString();
	String[] contentLines = contentStr.split("\n");
	    
	return contentLines;
 }
    
    /**
     * parses input file and generates CollocationCluster objects
     * @param file
     * @throws Exception 
     */
    @Override
    protected void parseTxtInput(String file) throws Exception {
	
	// regular expressions
	Pattern collocAnzahl=Pattern.compile("\\s*Anzahl Kookkurrenzen\\s*:\\s*(\\d+).*");
	Pattern autoFocusPat=Pattern.compile("\\s*Autofokus\\s*:\\s*(.+)");
	Pattern collocListStart = Pattern.compile(".*Total\\s+Anzahl\\s+(Autofokus\\s+)?LLR\\s+Kookkurrenzen\\s+syntagmatische Muster.*");
	Pattern vonBis =Pattern.compile("\\s*von\\s+bis\\s*");
	Pattern collocLine =  Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(.+?)\\s+(\\d\\d?\\d?%.+)$"); //without autofokus
	Pattern collocLineSub =  Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(.+?)\\s+(\\d\\d?\\d?%.+)$"); //without autofokus
	Pattern collocLineAutoF = Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(\\d+)\\s+(.+?)\\s+(\\d\\d?\\d?%.+)$");
	Pattern collocLineAutoFSub = Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(.+?)\\s+(\\d\\d?\\d?%.+)$");
	Pattern statUnspez = Pattern.compile("\\s*(\\d+)\\s+(\\d+).*statistisch\\s+unspezifisch.*");
	Pattern additionalSyntagPattern = Pattern.compile("^\\s+(\\d+%.+)$");
	Pattern anzKwics = Pattern.compile("\\s*Anz. exportierte Zeilen:\\s*([\\d\\.]+).*");
		    
	Pattern kwicLine = Pattern.compile("([^\\s]+)\\s+(.*?)<B>([^<]+)</B>(.*)", Pattern.DOTALL);
	Pattern clusterName = Pattern.compile("\\s*(.+)\\s:\\s*");
	
	
	Set<Long> currKwicIDs = new HashSet<>();
	// Empty until the first cluster-name line, so KWICs read before it stay in currKwicIDs and end
	// up with the first named cluster.
	String currClusterName = new String();
	StringBuilder header = new StringBuilder();
	// Maps each sigle to the IDs of stored KWICs carrying it, so duplicates are looked for only
	// among KWICs of the same sigle.
	Map<String, Set<Long>> sigleRefs = new HashMap<>();
	
	int kwicAnz = 0;
	
	String position = "header";
	int collocAnz=0;
	// Counts main and sub collocation lines; it also gives each cluster its running number and is
	// checked against collocAnz at the end.
	int counter=0;
	int kwicCounter = 0;
	
	// Autofocus counts as on until a header line "Autofokus : aus" turns it off; that line must
	// come before the list start, because the start test and all collocation patterns depend on
	// it.
	boolean autoFocus=true;	
	CollocationCluster mainCluster = null;
	
	String[] contentLines = preprocess(file);
	System.out.println("CONTENT LINES PREPROC: \n" + contentLines);
	// The query may span several lines; all lines between "Suchanfrage:" and "Ergebnis:" are
	// collected.
	boolean inSuchanfrage = false;
	ArrayList<String> currSuchanfrage = new ArrayList<>(); 
		
		try {
			for (String line : contentLines) {
				Matcher m_autoFocusPat = autoFocusPat.matcher(line);
				Matcher m_collocAnz = collocAnzahl.matcher(line);
				Matcher m_cListStart = collocListStart.matcher(line);
				Matcher m_vonBis = vonBis.matcher(line);
				Matcher m_cline = collocLine.matcher(line);
				Matcher m_clineSub = collocLineSub.matcher(line);
				Matcher m_clineAutoF = collocLineAutoF.matcher(line);
				Matcher m_clineAutoFSub = collocLineAutoFSub.matcher(line);
				Matcher m_statUnspez = statUnspez.matcher(line);
				Matcher m_addSynpat = additionalSyntagPattern.matcher(line);
				Matcher m_anzKwics = anzKwics.matcher(line);
				Matcher m_kwicLine = kwicLine.matcher(line);
				Matcher m_clusterName = clusterName.matcher(line);

				// In the header both chains below run for each line: the first fills metadata, the
				// second looks for the list start and copies every other line, metadata lines
				// included, into header.
				if (position.equals("header")) {
				    if (line.matches("\\s*Datum\\s*:.*")) {
					Matcher mat = Pattern.compile("\\s*Datum\\s*:(.*)").matcher(line);
					mat.matches();
					datum = mat.group(1).trim();
					System.out.println("Datum: " + datum);
				} else if (line.matches("\\s*Korpus\\s*:.*")) {
					Matcher mat = Pattern.compile("\\s*Korpus\\s*:(.*)").matcher(line);
					mat.matches();
					korpus = mat.group(1).trim();
					System.out.println("Korpus: " + korpus);
				} else if (line.matches("\\s*Anz(\\.|ahl) Treffer\\s*(=|:).*")) {
					Matcher mat = Pattern.compile("\\s*Anz(\\.|ahl) Treffer\\s*(=|:)(.*)").matcher(line);
					mat.matches();
					String ergLine = mat.group(3).trim().replace(".", "");
					// keep only the part before a comma
					String[] erg = ergLine.split(",");
					ergLine = erg[0];
					System.out.println("ERG: " + ergLine);
					ergebnis = Integer.valueOf(ergLine);
				} else if (line.matches("\\s*Anz(\\.|ahl) exportierte[^=:]+[:=]([^(]+)\\(?.*")){
					System.out.println("ANZ exportierte");
				    Matcher mat = Pattern.compile("\\s*Anz(\\.|ahl) exportierte[^=:]+(:|=)([^(]+)\\(?.*").matcher(line);
					mat.matches();
					System.out.println("MAT group3: " + mat.group(3).trim());
				    ergebnis = Integer.valueOf(mat.group(3).trim().replace(".", ""));
				    
					System.out.println("Anz Exportiert: " + ergebnis);
				} else if (line.matches("^\\s*Suchanfrage\\s*:.*")) {
					inSuchanfrage = true;
					Matcher mat = Pattern.compile("\\s*Suchanfrage\\s*:(.*)").matcher(line);
					mat.matches();
					// only add if the line isn't empty
					if(!mat.group(1).matches("\\s*")){
						currSuchanfrage.add(mat.group(1).trim());
					}
					System.out.println("SUCHANFRAGE: " + currSuchanfrage);
				} else if (line.matches("^\\s*Ergebnis\\s*:.*")) {
					inSuchanfrage = false;
					// The query is only evaluated once "Ergebnis:" closes it; if
					// analyzeSuchanfrage reports a unique reference word, the first query line
					// becomes bezugswort.
					hasUniqueBezugswort = analyzeSuchanfrage(currSuchanfrage);
					if(hasUniqueBezugswort){
						bezugswort = currSuchanfrage.get(0).trim();
					}
					suchanfrage = StringHelp.joinCollection(currSuchanfrage, " ");
					System.out.println("Bezugswort:" + bezugswort);
				} else if (inSuchanfrage) {
					currSuchanfrage.add(line.trim());
				}

				// Without autofocus the list starts at the column header line, with autofocus at
				// the "von bis" line.
				if (!autoFocus && m_cListStart.matches()) {
					System.out.println("Start of Collocprof");
					position = "collocHead";
				} else if (m_autoFocusPat.matches()) {
					System.out.println("autofokus: " + m_autoFocusPat.group(1));
					if (m_autoFocusPat.group(1).trim().equals("aus")) {
						autoFocus = false;
					}
				} else if (autoFocus && m_vonBis.matches()) {
					System.out.println("Start of Collocprof");
					position = "collocHead";
				} else if (m_collocAnz.matches()) {
					collocAnz = Integer.parseInt(m_collocAnz.group(1));
					header.append(line + "\n");
				} else {
					header.append(line + "\n");
				}
			} else if (position.equals("collocHead")) {
				// The main pattern is tried before the sub pattern, because a six-number main line
				// also fits the four-number sub pattern with the extra numbers read into the word.
				// Example "12 40 18 -3 2 250 Turnbeutel packen 61% den Turnbeutel packen":
				// kwicCount 18, focusRight -3, focusLeft 2, LLR 250, word "Turnbeutel packen",
				// pattern from "61%" on. The lazy word group stops at the first whitespace
				// followed by one to three digits and "%".
				if (autoFocus && m_clineAutoF.matches()) { // main colloc line with autofocus
					counter++;
					// store the previous main cluster
					if (mainCluster != null) {
						System.out.println("Add Cluster " + mainCluster.getName());
						collocClusters.put(mainCluster.getName(), mainCluster);
					}

					int kwicCount = Integer.parseInt(m_clineAutoF.group(3));
					int focusRight = Integer.parseInt(m_clineAutoF.group(4));
					int focusLeft = Integer.parseInt(m_clineAutoF.group(5));
					Double llr = Double.parseDouble(m_clineAutoF.group(6));
					String word = m_clineAutoF.group(7).trim();
					String syntagPat = m_clineAutoF.group(8);
					System.out.println("SYNTAG PAT OF CLUSTER: " + syntagPat);
					// collocWords[0], the first word of the collocate, is passed to the cluster
					// next to the full word.
					String[] collocWords = word.split("\\s+");
					Set<Long> kwicIDs = new HashSet<>();

					// generate new maincluster
					mainCluster = new CollocationCluster(counter, word, collocWords[0], syntagPat, focusLeft,
							focusRight, llr, "LLR", kwicCount, kwicIDs, dbAccess);

				} else if (autoFocus && m_clineAutoFSub.matches()) { // sub colloc line with autofocus

					// Sub lines carry no LLR of their own; they take the current main cluster's
					// getStat() value and are stored at once. A sub line before any main line
					// aborts the parse.
					counter++;
					int kwicCount = Integer.parseInt(m_clineAutoFSub.group(2));
					int focusRight = Integer.parseInt(m_clineAutoFSub.group(3));
					int focusLeft = Integer.parseInt(m_clineAutoFSub.group(4));
					String word = m_clineAutoFSub.group(5).trim();
					String syntagPat = m_clineAutoFSub.group(6);

					String[] collocWords = word.split("\\s+");
					if (mainCluster != null) {
						Set<Long> kwicIDs = new HashSet<>();
						CollocationCluster subCluster = new CollocationCluster(counter, word,
								collocWords[0], syntagPat, focusLeft, focusRight, mainCluster.getStat(),
								"LLR", kwicCount, kwicIDs, dbAccess);
						collocClusters.put(subCluster.getName(), subCluster);
					} else {
						System.out.println("Illegal line in Collprof: " + line);
						throw new Exception("Illegal line in CollocProf: " + line);
					}
				} else if (!autoFocus && m_cline.matches()) { // main colloc line without autofocus
					counter++;
					if (mainCluster != null) {
						collocClusters.put(mainCluster.getName(), mainCluster);

					}

					Integer.parseInt(m_cline.group(2));
					int kwicCount = Integer.parseInt(m_cline.group(3));
					Double llr = Double.parseDouble(m_cline.group(4));
					String word = m_cline.group(5).trim();
					String syntagPat = m_cline.group(6);
					String[] collocWords = word.split("\\s+");
					Set<Long> kwicIDs = new HashSet<>();

					// generate new maincluster
					mainCluster = new CollocationCluster(counter, word, collocWords[0], syntagPat, 0, 0,
							llr, "LLR", kwicCount, kwicIDs, dbAccess);

				} else if (!autoFocus && m_clineSub.matches()) { // sub colloc line without autofocus

					counter++;
					Integer.parseInt(m_clineSub.group(1));
					int kwicCount = Integer.parseInt(m_clineSub.group(2));
					String word = m_clineSub.group(3).trim();
					String syntagPat = m_clineSub.group(4);

					String[] collocWords = word.split("\\s+");
					if (mainCluster != null) {
						Set<Long> kwicIDs = new HashSet<>();
						CollocationCluster subCluster = new CollocationCluster(counter, word,
								collocWords[0], syntagPat, 0, 0, mainCluster.getStat(), "LLR", kwicCount,
								kwicIDs, dbAccess);
						collocClusters.put(subCluster.getName(), subCluster);
					} else {
						System.out.println("Illegal line in Collprof: " + line);
						throw new Exception("Illegal line in CollocProf: " + line);
					}

				} else if (m_statUnspez.matches()) { // 158 27 statistisch
													 // unspezifisch
					if (mainCluster != null) {
						System.out.println("Add Cluster " + mainCluster.getName());
						collocClusters.put(mainCluster.getName(), mainCluster);
					}
					// Example "158 27 statistisch unspezifisch": 27 becomes kwicCount. This
					// cluster takes number counter+1 without raising counter, so it stays out of
					// the check against collocAnz; its line ends the list.
					int kwicCount = Integer.parseInt(m_statUnspez.group(2));
					Set<Long> kwicIDs = new HashSet<>();
					CollocationCluster unspezCluster = new CollocationCluster(counter + 1,
							"statistisch unspezifisch", "statistisch unspezifisch", "", 0, 0, 0.0,
							"LLR", kwicCount, kwicIDs, dbAccess);
					collocClusters.put(unspezCluster.getName(), unspezCluster);

					if (hasKwics) {
						position = "collocKwics";
					} else {
						position = "noKwics";
					}
					System.out.println("collocClusters: " + collocClusters.size() + " collocAnz: " + collocAnz);
				} else if (line.matches("^KWIC\\s+\\(.*")) { // entering kwic
														     // part
					System.out.println("MATCH KWICSTART");
					// The KWIC marker line kept by preprocess also ends the list when no
					// unspecific line came before it.
					if (mainCluster != null) {
						System.out.println("Add Cluster " + mainCluster.getName());
						collocClusters.put(mainCluster.getName(), mainCluster);
					}
					if (hasKwics) {
						position = "collocKwics";
					} else {
						position = "noKwics";
					}
					System.out.println("collocClusters: " + collocClusters.size() + " collocAnz: " + collocAnz);

				} else if (!line.matches("\\s*")) {
					// Any other non-blank line inside the list aborts the whole parse.
					throw new Exception("Illegal line in Collprof: " + line);
				}
			} else if (position.equals("noKwics")) {
						// Lines after the list are not parsed; the held main cluster is only
						// stored again while no unspecific cluster exists.
						System.out.println("NoKwics POS: " + mainCluster);
						if (mainCluster != null) {
							if (!collocClusters.containsKey("statistisch unspezifisch")) {
								System.out.println("Add Cluster " + mainCluster.getName());
								collocClusters.put(mainCluster.getName(), mainCluster);
							}
						}

					} else if (position.equals("collocKwics")) {
						// Example "X01 er packte den <B>Turnbeutel</B> und ging": sigle "X01",
						// left "er packte den ", keyword "Turnbeutel", right " und ging"; <C> tags
						// become spaces.
						if (m_kwicLine.matches()) { // new Kwic
							String[] kwicFields = { m_kwicLine.group(2).replaceAll("(<C>)|(</C>)", " "),
									m_kwicLine.group(3),
									m_kwicLine.group(4).replaceAll("(<C>)|(</C>)", " ") };

							// kwicCounter rises only for stored KWICs, so stored IDs run 0, 1, 2
							// and so on without gaps; a rejected duplicate does not use up its
							// number.
							KwicInterface newKwic = new Kwic((long) kwicCounter, kwicFields,
									m_kwicLine.group(1).trim(), dbAccess);

							// check for duplicate kwics
							boolean duplicate = false;
							Set<Long> duplicateIDs = new HashSet<>();
							// A KWIC with the same sigle and surface as a stored one is not stored
							// again; the stored one's ID goes into the current set instead, so one
							// KWIC can belong to several clusters.
							if (sigleRefs.containsKey(newKwic.getSigle())) {
								for (Long kID : sigleRefs.get(newKwic.getSigle())) {

									KwicInterface currKwic = kwicHash.get(kID);
									if (currKwic.getSurface().equals(newKwic.getSurface())) {
										// same sigle ref with same surface form -- duplicate
										currKwicIDs.add(currKwic.getID());
										System.out.println("IS duplicate");
										duplicate = true;
										break;
									}
								}
							}

							if (!duplicate) {
								kwicCounter++;
								kwicHash.put(newKwic.getID(), newKwic);
								currKwicIDs.add(newKwic.getID());
								// update sigle refs
								Set<Long> kIDs = new HashSet<>();
								if (sigleRefs.containsKey(newKwic.getSigle())) {
									kIDs = sigleRefs.get(newKwic.getSigle());
								}
								kIDs.add(newKwic.getID());
								sigleRefs.put(newKwic.getSigle(), kIDs);
							}
							// Counts every matched KWIC line, duplicates included, unlike
							// kwicCounter.
							numberOfKwics++;

						}

						// Lines with a keyword tag that fail the KWIC pattern are logged in errLog
						// rather than aborting.
						if (line.contains("<B>") && !m_kwicLine.matches()) {
							errLog.append(line).append("\n");
						}

						// cluster name line: store the collected kwics for the previous cluster
						if (m_clusterName.matches()) {
							if (!currClusterName.equals("")) {
								if (collocClusters.containsKey(currClusterName)) {
									System.out.println("Store Kwics for " + currClusterName);
									collocClusters.get(currClusterName).setKwicIDs(currKwicIDs);
									currKwicIDs = new HashSet<>();
								} else {
									System.out.println("Cluster not found: " + currClusterName);
									currKwicIDs = new HashSet<>();
								}

							}

							currClusterName = m_clusterName.group(1).trim();

						} else if (m_anzKwics.matches()) {
							kwicAnz = Integer.parseInt(m_anzKwics.group(1).trim().replaceAll("\\.", ""));
						}
					}

				}

				// Input that ends inside the collocation list still holds the last main cluster back.
				if (position.equals("noKwics") || position.equals("collocHead")) {
					// Runs once after the loop: a list that ended without an unspecific line or
					// KWIC marker has not yet stored its last main cluster.
					System.out.println("NoKwics ENDE: " + mainCluster);
					if (mainCluster != null) {
						if (!collocClusters.containsKey("statistisch unspezifisch")) {
							System.out.println("Add Cluster " + mainCluster.getName());
							collocClusters.put(mainCluster.getName(), mainCluster);
						}
					}

				}

				// The IDs collected after the last name line go to the unspecific cluster if one
				// exists, otherwise to the cluster of that last name.
				if (collocClusters.containsKey("statistisch unspezifisch")) {
					System.out.println("Store statistisch unspezifisch");
					collocClusters.get("statistisch unspezifisch").setKwicIDs(currKwicIDs);
				} else if (!currClusterName.equals("")) {
					if (collocClusters.containsKey(currClusterName)) {
						System.out.println("Store Kwics for " + currClusterName);
						collocClusters.get(currClusterName).setKwicIDs(currKwicIDs);
						currKwicIDs = new HashSet<>();
					} else {
						System.out.println("Cluster not found: " + currClusterName);
					}
				}

			

		} catch (Exception e) {
			throw e;
		}
		// header holds every header line except the list start and the Autofokus line.
		this.header = header.toString();

		// Check if all anz clusters have been converted
		if (counter != collocAnz) {
			message = "Anzahl der konvertierten Zeilen (" + counter
					+ ") nicht identisch mit der Anzahl der Kookkurrenzpartner, die in der Eingabedatei angegeben ist ("
					+ collocAnz + ").<br/>\n";
			status = ParseStatus.WARNING;
		} else {
			message = counter + " Kookkurrenzcluster wurden erfolgreich konvertiert.<br/>\n";
			status = ParseStatus.SUCCESS;
		}
    }
 
    /**
     * Strips the same color codes as preprocess; "{\cf4 Turnbeutel}" keeps the text after the
     * digits, including its leading space.
     */
    private String convertSynpat(String synpat){
	String res = "";
	//remove color code from synpat pattern: "{\cf4 Turnbeutel}" -> "Turnbeutel"
	res = synpat.replaceAll("\\{\\\\cf\\d+([^}]+)\\}", "$1");
	return res;
    }
    
    /**
     * Must follow parseTxtInput; passes the collected clusters, KWICs and header metadata to
     * insertCollocProf and returns its result.
     */
    @Override
    protected Long writeToDB(DBAccess dbAccess, String name) throws Exception{
	ModelInterface.KwicStoreType type;
	if(hasKwics)
	    type = ModelInterface.KwicStoreType.COLLOC_C2;
	else
	   type = ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS; 
	return dbAccess.insertCollocProf( kwicHash, collocClusters, 
		type, header,  name, bezugswort, hasUniqueBezugswort, datum, korpus, suchanfrage);	
    }
    
    //test main method
    public static void main(String[] args){
	try{ 
	    // Parses one file only; writeToDB isn't called.
	    DBAccess dbAccess = new DBAccess("./projects/TEst/db/mwx_tabs");
	    
	    CollocFileCOSMASTxtConverterNew test = new CollocFileCOSMASTxtConverterNew(dbAccess, true);
	    test.parseTxtInput("E:\\Github\\lexpan_v-2018-10-11\\testfiles\\cosmas_kook_neu_Prozenttest_autofokus.txt");
	}
	catch(Exception e){e.printStackTrace();} 
    
    }
				

}
