/*
 * Reads a COSMAS collocation profile exported as ISO-8859-1 text, line by line, into collocation
 * clusters, optional KWIC lines and header metadata, which writeToDB then hands to
 * DBAccess.insertCollocProf. parseTxtInput is a state machine over four sections: header,
 * collocHead (the cluster table), then collocKwics or noKwics, chosen by the hasKwics flag given
 * at construction. A main cluster is held in a local variable until the next main line, the
 * unspecific line, the KWIC start or the end of input, while sub-clusters are stored at once.
 * Clusters, the inherited kwicHash and the metadata fields are shared state, so parseTxtInput must
 * run before writeToDB.
 */
package quavivia.txtio;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivia.control.ModelInterface;
import quavivia.core.CollocationCluster;
import quavivia.core.Kwic;
import quavivia.core.KwicInterface;
import quavivia.dao.DBAccess;
import quavivia.helpers.StringHelp;

/**Converts a collocation profile exported from COSMAS as text and stores it in the database
 */

public class CollocFileCOSMASTxtConverter extends TxtConverter{
	/**
	 * Clusters keyed by name, filled by parseTxtInput and read by writeToDB; a later cluster with
	 * the same name replaces the earlier one.
	 */
	private final Map<String,CollocationCluster> collocClusters;
	/**
	 * When true, lines after the cluster table are parsed as KWICs and stored as COLLOC_C2; when
	 * false they are ignored and COLLOC_C2_NOKWICS is used.
	 */
	private final boolean hasKwics;
	
	public CollocFileCOSMASTxtConverter(DBAccess dbAccess, boolean hasKwics){
			super(dbAccess);
			this.hasKwics=hasKwics;
			collocClusters= new HashMap<String,CollocationCluster>();
			
	}

	/**
	 * Throws on any non-blank line in the cluster table that fits no known form, and on a
	 * sub-cluster line before any main line; after a full read it sets status to SUCCESS or
	 * WARNING.
	 */
	@Override
	protected void parseTxtInput(String file) throws Exception {
		final Pattern collocAnzahl=Pattern.compile("\\s*Anzahl Kookkurrenzen\\s*:\\s*(\\d+).*");
	    final Pattern autoFocusPat=Pattern.compile("\\s*Autofokus\\s*:\\s*(.+)");
 	    final Pattern collocListStart= Pattern.compile(".*Total\\s+Anzahl\\s+(Autofokus\\s+)?LLR\\s+Kookkurrenzen\\s+syntagmatische Muster.*");
		final Pattern vonBis= Pattern.compile("\\s*von\\s+bis\\s*");
		// Main line without autofocus: four numbers (the third is the KWIC count, the fourth the
		// LLR), the collocate words, then a pattern starting with '{'.
		final Pattern collocLine=Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+([^\\{]+)\\s+(\\{.+)");
		final Pattern collocLineSub=Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+([^\\{]+[^\\s]*)\\s+(\\{.+)");
		// Main line with autofocus, e.g. "12 40 40 -2 1 310 klein {der kleine}" gives KWIC count
		// 40, focusRight -2, focusLeft 1, LLR 310.0, word "klein" and pattern "{der kleine}"; the
		// pattern may also be "...".
		final Pattern collocLineAutoF=Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(\\d+)\\s+([^\\{]*[^\\s])\\s+((\\{.+)|(\\.\\.\\.))");
		final Pattern collocLineAutoFSub=Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+([^\\{]*[^\\s])\\s+(\\{.+)");
		final Pattern statUnspez= Pattern.compile("\\s*(\\d+)\\s+(\\d+).*statistisch\\s+unspezifisch.*");
	    final Pattern anzKwics=Pattern.compile("\\s*Anz. exportierte Zeilen:\\s*([\\d\\.]+).*");
	    // Groups: sigle token, left context, the first bold span as keyword, and the rest of the
	    // line as right context.
	    final Pattern kwicLine=Pattern.compile("([^\\s]+)\\s+(.*?)<B>([^<]+)</>(.*)", Pattern.DOTALL);
	    // A cluster name followed by whitespace and a colon, e.g. "klein :" yields "klein"; it
	    // opens the KWIC block of that cluster.
	    final Pattern clusterName=Pattern.compile("\\s*(.+)\\s:\\s*");
	    // KWIC ids gathered for the current block, handed to a cluster when the next name line
	    // arrives or at the end.
	    Set<Long> currKwicIDs= new HashSet<Long>();
	    String currClusterName= new String();
	    StringBuilder header= new StringBuilder();
	    // Maps each sigle to the ids of KWICs already stored with it, so duplicates are found
	    // without scanning all of kwicHash.
	    Map<String,Set<Long>> sigleRefs= new HashMap<String,Set<Long>>();
	    int kwicAnz=0;
	    // Section state: "header", "collocHead", "collocKwics" or "noKwics"; it never returns to
	    // an earlier section.
	    String position="header";
	    int collocAnz=0;
	    int counter=0;
	    int kwicCounter=0;
	    // Starts true; only an "Autofokus" line whose value is "aus" turns it off, which switches
	    // both the table-start marker and the line patterns used.
	    boolean autoFocus=true;
	    CollocationCluster mainCluster=null;
	    FileInputStream inputStream = null;
	    Scanner sc = null;
	    boolean inSuchanfrage=false;
	    ArrayList<String> currSuchanfrage=new ArrayList<String>();
	    try {
	    	inputStream = new FileInputStream(file);
			sc = new Scanner(inputStream, "ISO-8859-1");
		    while (sc.hasNextLine()) {
	   	    	String line=sc.nextLine();
	   	    	Matcher m_autoFocusPat=autoFocusPat.matcher(line);
	   			Matcher m_collocAnz=collocAnzahl.matcher(line);
	   			Matcher m_cListStart=collocListStart.matcher(line);
	   			Matcher m_vonBis=vonBis.matcher(line);
	   			Matcher m_cline=collocLine.matcher(line);
	   			Matcher m_clineSub=collocLineSub.matcher(line);
	   			Matcher m_clineAutoF=collocLineAutoF.matcher(line);
	   			Matcher m_clineAutoFSub=collocLineAutoFSub.matcher(line);
	   			Matcher m_statUnspez=statUnspez.matcher(line);
	   			Matcher m_anzKwics=anzKwics.matcher(line);
	   			Matcher m_kwicLine=kwicLine.matcher(line);
	   			Matcher m_clusterName=clusterName.matcher(line);
	   	   		if(position.equals("header")){
	   	   			if(line.matches("\\s*Datum\\s*:.*")){
	   	   				Matcher mat= Pattern.compile("\\s*Datum\\s*:(.*)").matcher(line);
	   				    mat.matches();
	   		   		    datum= mat.group(1).trim();
	   		   		    System.out.println("Datum: "+datum);
	   	   			}else if(line.matches("\\s*Korpus\\s*:.*")){
	   	   				Matcher mat= Pattern.compile("\\s*Korpus\\s*:(.*)").matcher(line);
	   				    mat.matches();
	   		   		    korpus= mat.group(1).trim();
	   		   		    System.out.println("Korpus: "+korpus);
	   	   			}else if(line.matches("\\s*Anz(\\.|ahl) Treffer\\s*(=|:).*")){
	   	   				Matcher mat= Pattern.compile("\\s*Anz(\\.|ahl) Treffer\\s*(=|:)(.*)").matcher(line);
	   				    mat.matches();
	   				    // Dots are thousands separators and text after a comma is dropped, e.g.
	   				    // "1.234.567, ..." becomes 1234567; a later "exportierte" line overwrites
	   				    // this value.
	   				    String ergLine= mat.group(3).trim().replace(".", "").split(",")[0];
	   				    System.out.println("ERG: "+ergLine);
	   		   		    ergebnis=Integer.valueOf(ergLine);
	   	   			}else if(line.matches("\\s*Anz(\\.|ahl) exportierte[^=:]+[:=]([^(]+)\\(?.*")){
	   	   				System.out.println("ANZ exportierte");
	   	   				Matcher mat= Pattern.compile("\\s*Anz(\\.|ahl) exportierte[^=:]+(:|=)([^(]+)\\(?.*").matcher(line);
	   				    mat.matches();
	   				    System.out.println("MAT group3: "+ mat.group(3).trim());
	   		   		    // E.g. "Anz. exportierte Zeilen: 1.500 (von ...)" takes "1.500 " before
	   		   		    // the parenthesis and stores 1500 in ergebnis.
	   		   		    ergebnis=Integer.valueOf(mat.group(3).trim().replace(".", ""));
	   		   		    System.out.println("Anz Exportiert: "+ergebnis);
	   	   			}else if(line.matches("^\\s*Suchanfrage\\s*:.*")){
	   	   				// The query may span several lines; following header lines are collected
	   	   				// until the "Ergebnis" line ends it.
	   	   				inSuchanfrage=true;
	   	   				Matcher mat= Pattern.compile("\\s*Suchanfrage\\s*:(.*)").matcher(line);
	   				    mat.matches();
	   				    if(!mat.group(1).matches("\\s*")){
	   				    	currSuchanfrage.add(mat.group(1).trim());
	   				    }
	   				    System.out.println("SUCHANFRAGE: "+currSuchanfrage);
	   	   			}else if(line.matches("^\\s*Ergebnis\\s*:.*")){
	   	   				inSuchanfrage=false;
	   	   				// The first query line becomes bezugswort only when analyzeSuchanfrage
	   	   				// reports a unique one; the joined lines are kept as suchanfrage either
	   	   				// way.
	   	   				hasUniqueBezugswort=analyzeSuchanfrage(currSuchanfrage);
	   	   				if(hasUniqueBezugswort){
	   	   					bezugswort=currSuchanfrage.get(0).trim();
	   	   				}
	   	   				suchanfrage=StringHelp.joinCollection(currSuchanfrage, " ");
	   	   				System.out.println("Bezugswort:"+bezugswort);
	   	   			}else if (inSuchanfrage){
	   	   				currSuchanfrage.add(line.trim());
	   	   			}
	   	   			// Runs apart from the field chain above, so a metadata line is also appended
	   	   			// to header; the "Autofokus" line must come before the table start for the
	   	   			// right marker to be used.
	   	   			if(!autoFocus && m_cListStart.matches()){
	   	   				System.out.println("Start of Collocprof");
	   	   				position="collocHead";
	   	   			}else if(m_autoFocusPat.matches()){
	   	   				System.out.println("autofokus: "+m_autoFocusPat.group(1));
	   	   				if(m_autoFocusPat.group(1).trim().equals("aus")){
	   	   					autoFocus=false;
	   	   				}
	   	   			}else if(autoFocus && m_vonBis.matches()){
	   	   				System.out.println("Start of Collocprof");
	   	   				position="collocHead";
	   	   			}else if(m_collocAnz.matches()){
	   	   				collocAnz=Integer.parseInt(m_collocAnz.group(1));
	   	   				header.append(line+"\n");
	   	   			}else{
	   		   			header.append(line+"\n");   				
	   	   			}
	   	   		}else if(position.equals("collocHead")){
	   	   			// Main patterns are tried before sub patterns; a sub line has fewer numbers
	   	   			// and cannot match a main pattern.
	   	   			if(autoFocus && m_clineAutoF.matches()){
	   	   				counter++;
	   	   				// The previous main cluster is complete only now, so it is stored before
	   	   				// being replaced.
	   	   				if(mainCluster != null){
	   	   					System.out.println("Add Cluster "+mainCluster.getName());
	   	   					collocClusters.put(mainCluster.getName(), mainCluster);
	   	   				}
	   	   				
	   	   				// Groups 1 and 2 are read past; the KWIC count, the two focus values and
	   	   				// the LLR come from groups 3 to 6.
	   	   				int kwicCount=Integer.parseInt(m_clineAutoF.group(3));
	   	   				int focusRight=Integer.parseInt(m_clineAutoF.group(4));
	   	   				int focusLeft=Integer.parseInt(m_clineAutoF.group(5));
	   	   				// The LLR pattern takes digits only, so it is parsed as a whole number
	   	   				// into a Double.
	   	   				Double llr=Double.parseDouble(m_clineAutoF.group(6));
	   	   				String word=m_clineAutoF.group(7).trim();
	   	   				String syntagPat=convertSynpat(m_clineAutoF.group(8));
	   	   				// The first whitespace-separated token of the collocate text is passed as
	   	   				// the cluster's head word.
	   	   				String[] collocWords=word.split("\\s+");
	   	   				Set<Long> kwicIDs=new HashSet<Long>();
	   	   				mainCluster=new CollocationCluster(counter, word, collocWords[0], syntagPat, 
	   		   	   				focusLeft, focusRight,llr,"LLR",kwicCount, kwicIDs,dbAccess);
	   	   			}else if(autoFocus && m_clineAutoFSub.matches()){
	   	   				// Sub lines raise counter as main lines do, so both are checked against
	   	   				// the header's "Anzahl Kookkurrenzen".
	   	   				counter++;
	   	   				int kwicCount=Integer.parseInt(m_clineAutoFSub.group(2));
	   	   				int focusRight=Integer.parseInt(m_clineAutoFSub.group(3));
	   	   				int focusLeft=Integer.parseInt(m_clineAutoFSub.group(4));
	   	   				String word=m_clineAutoFSub.group(5).trim();
	   	   				String syntagPat=convertSynpat(m_clineAutoFSub.group(6));
	   	   				String[] collocWords=word.split("\\s+");
	   	   				if(mainCluster != null){
	   		   	   			Set<Long> kwicIDs=new HashSet<Long>();
	   	   					// A sub-cluster has no LLR column and takes the stat of the main
	   	   					// cluster above it.
	   	   					CollocationCluster subCluster= new CollocationCluster(counter,word,
	   		   	   					collocWords[0],syntagPat,focusLeft,focusRight,mainCluster.getStat(),"LLR",
	   		   	   					kwicCount,kwicIDs,dbAccess);
	   	   					collocClusters.put(subCluster.getName(), subCluster);
	   	   				}else{
	   	   					System.out.println("Illegal line in Collprof: "+line);
	   	   					throw new Exception("Illegal line in CollocProf: "+line);
	   	   				}
	   		   		}else if(!autoFocus && m_cline.matches()){
	   	   				counter++;
	   	   				if(mainCluster != null){
	   	   					collocClusters.put(mainCluster.getName(), mainCluster);
	   	   					collocClusters.put(mainCluster.getName(), mainCluster);
	   	   				}

	   	   				Integer.parseInt(m_cline.group(2));
	   	   				int kwicCount=Integer.parseInt(m_cline.group(3));
	   	   				Double llr=Double.parseDouble(m_cline.group(4));
	   	   				String word=m_cline.group(5).trim();
	   	   				String syntagPat=convertSynpat(m_cline.group(6));
	   	   				String[] collocWords=word.split("\\s+");
	   	   				Set<Long> kwicIDs=new HashSet<Long>();
	   	   				// Without autofocus there are no focus columns, so both focus values are
	   	   				// 0.
	   	   				mainCluster=new CollocationCluster(counter, word, collocWords[0], syntagPat, 
	   	   						0, 0,llr,"LLR",kwicCount, kwicIDs,dbAccess);
	   		   	   	}else if(!autoFocus && m_clineSub.matches()){
	   	   				counter++;
	   	   				Integer.parseInt(m_clineSub.group(1));
	   	   				int kwicCount=Integer.parseInt(m_clineSub.group(2));
	   	   				String word=m_clineSub.group(3).trim();
	   	   				String syntagPat=convertSynpat(m_clineSub.group(4));
	   	   				String[] collocWords=word.split("\\s+");
	   	   				if(mainCluster != null){
	   		   	   			Set<Long> kwicIDs=new HashSet<Long>();
	   		   	   			CollocationCluster subCluster= new CollocationCluster(counter,
	   		   	   				word,
	   		   	   				collocWords[0],
	   		   	   				syntagPat,
	   		   	   				0,
	   		   	   				0,
	   		   	   				mainCluster.getStat(),
	   		   	   				"LLR",
	   		   	   				kwicCount,
	   		   	   				kwicIDs,dbAccess
	   		   	   			);
	   		   	   			collocClusters.put(subCluster.getName(),subCluster);
	   	   				}else{
	   	   					System.out.println("Illegal line in Collprof: "+line);
	   	   					throw new Exception("Illegal line in CollocProf: "+line);
	   	   				}
	   	   			}else if (m_statUnspez.matches()){
	   	   				if(mainCluster != null){
	   	   					System.out.println("Add Cluster "+mainCluster.getName());
	   	   					collocClusters.put(mainCluster.getName(), mainCluster);
	   	   				}
	   	   				int kwicCount=Integer.parseInt(m_statUnspez.group(2));
	   	   				Set<Long> kwicIDs=new HashSet<Long>();
	   	   				// Gets id counter+1 without raising counter, so it stays outside the count
	   	   				// compared with collocAnz.
	   	   				CollocationCluster unspezCluster= new CollocationCluster(counter+1,
	   	   					"statistisch unspezifisch",
    	   	   					"statistisch unspezifisch",
    	   	   					"",
    	   	   					0,
    	   	   					0,
    	   	   					0.0,
    	   	   					"LLR",
    	   	   					kwicCount,
    	   	   					kwicIDs,dbAccess
    	   	   			);
	   	   				collocClusters.put(unspezCluster.getName(), unspezCluster);
	   	   				// Unlike the sub and main lines, this line ends the table and picks the
	   	   				// next section.
	   	   				if(hasKwics){
	   	   					position="collocKwics";
	   	   				}else{
	   	   					position="noKwics";
	   	   				}
	   	   				System.out.println("collocClusters: "+collocClusters.size()+" collocAnz: "+collocAnz);
	   	   			}else if(line.matches("^KWIC\\s+\\(.*")){
	   	   				System.out.println("MATCH KWICSTART");
	   	   				if(mainCluster != null){
	   	   					System.out.println("Add Cluster "+mainCluster.getName());
	   	   					collocClusters.put(mainCluster.getName(), mainCluster);
	   	   				}
	   	   				if(hasKwics){
	   	   					position="collocKwics";
	   	   				}else{
	   	   					position="noKwics";
	   	   				}
	   	   				System.out.println("collocClusters: "+collocClusters.size()+" collocAnz: "+collocAnz);
	   	   			}else if(line.matches("\\s*")){
	   	   				// blank lines are skipped
	   	   			}else{
	   	   				throw new Exception("Illegal line in Collprof: "+line);
	   	   			}
	   	   		}else if(position.equals("noKwics")){
   	   				System.out.println("NoKwics POS: "+mainCluster);
   	   				// Each line in this section puts the same main cluster under the same name
   	   				// again, which leaves the map unchanged after the first put.
   	   				if(mainCluster != null && !collocClusters.containsKey("statistisch unspezifisch")){
   	   	   				System.out.println("Add Cluster "+mainCluster.getName());
   	   					collocClusters.put(mainCluster.getName(), mainCluster);
   	   				}
	   	   		}else if(position.equals("collocKwics")){
	   	   			if(m_kwicLine.matches()){
	   	   				String[] kwicFields={m_kwicLine.group(2).replaceAll("(<B>)|(</>)", " "),
	   	   									m_kwicLine.group(3),
	   	   									m_kwicLine.group(4).replaceAll("(<B>)|(</>)", " ")
	   	   									};
	   	   				// Ids come from kwicCounter, which rises only for new KWICs, so stored ids
	   	   				// run 0, 1, 2 and so on without gaps.
	   	   				KwicInterface newKwic= new Kwic((long) kwicCounter,
	   	   								kwicFields,
	   	   								m_kwicLine.group(1).trim(),
	   	   								dbAccess);
	   	   				boolean duplicate=false;
	   	   				// a KWIC with the same sigle and surface is reused instead of stored again
	   	   				Set<Long> kIDs=new HashSet<Long>();
	   	   				// A match needs both the same sigle and an equal surface; only then is the
	   	   				// existing id added to the current block.
	   	   				if(sigleRefs.containsKey(newKwic.getSigle())){
	   	   					kIDs=sigleRefs.get(newKwic.getSigle());
	   	   					for(Long kID:kIDs){
	   	   						KwicInterface currKwic=kwicHash.get(kID);
	   	   						if(currKwic.getSurface().equals(newKwic.getSurface())){
	   	   							currKwicIDs.add(currKwic.getID());
	   	   							System.out.println("IS duplicate");
	   	   							duplicate=true;
	   	   							break;
	   	   						}
	   	   					}
	   	   				}
	   	   				if(!duplicate){
	   	   					kwicCounter++;
		   	   				kwicHash.put(newKwic.getID(), newKwic);
		   	   				currKwicIDs.add(newKwic.getID());
		   	   				kIDs=new HashSet<Long>();
		   	   				if(sigleRefs.containsKey(newKwic.getSigle())){
	   	   					kIDs=sigleRefs.get(newKwic.getSigle());
	   	   				}
	   	   				kIDs.add(newKwic.getID());
	   	   				sigleRefs.put(newKwic.getSigle(),kIDs);
		   	   			}
	   	   				// Counts every KWIC line, duplicates included.
	   	   				numberOfKwics++;
	   	   			}
	   	   			// Lines with bold markup that still fail the KWIC pattern are kept in errLog,
	   	   			// not stored.
	   	   			if(line.contains("<B>")&&!m_kwicLine.matches()){
	   	   				errLog.append(line).append("\n");
	   	   			}
	   	   			// A "name :" line starts a new cluster block; the ids gathered so far go to
	   	   			// the previous cluster. If that name is unknown, the ids go to no cluster.
	   	   			if(m_clusterName.matches()){
	   	   				// KWICs before the first name line are not reset here, so they are added
	   	   				// to the first named cluster.
	   	   				if(!currClusterName.equals("")){
	   	   					if(collocClusters.containsKey(currClusterName)){
	   	   						System.out.println("Store Kwics for "+currClusterName);
		   	   					collocClusters.get(currClusterName).setKwicIDs(currKwicIDs);
		   	   					currKwicIDs=new HashSet<Long>();
	   	   					}else{
	   	   						System.out.println("Cluster not found: "+currClusterName);
	   	   						currKwicIDs=new HashSet<Long>();
	   	   					}
	   	   				}
	   	   				currClusterName=m_clusterName.group(1).trim();
	   	   			}else if(m_anzKwics.matches()){
	   	   				// Dots are removed before parsing, so "1.234" gives 1234.
	   	   				kwicAnz=Integer.parseInt(m_anzKwics.group(1).trim().replaceAll("\\.",""));
	   	   			}
	   	   		}
	   	   }
		    // Input that ends inside the profile still holds the last main cluster back.
		    if(position.equals("noKwics") || position.equals("collocHead")){
		    	System.out.println("NoKwics ENDE: "+mainCluster);
		    	if(mainCluster != null && !collocClusters.containsKey("statistisch unspezifisch")){
		    		System.out.println("Add Cluster "+mainCluster.getName());
		    		collocClusters.put(mainCluster.getName(), mainCluster);
		    	}
		   }
		   // When an unspecific cluster exists, the ids after the last name line go to it,
		   // whatever that name was.
		   if(collocClusters.containsKey("statistisch unspezifisch")){
	   	   		System.out.println("Store statistisch unspezifisch");
			collocClusters.get("statistisch unspezifisch").setKwicIDs(currKwicIDs);
	   	   	}else if(!currClusterName.equals("")){
 				if(collocClusters.containsKey(currClusterName)){
	   	   						System.out.println("Store Kwics for "+currClusterName);
			   	   				collocClusters.get(currClusterName).setKwicIDs(currKwicIDs);
			   	   				currKwicIDs=new HashSet<Long>();
	   	   				}else{
	   	   					System.out.println("Cluster not found: "+currClusterName);
	   	   				}
	   	   	}
	    }catch(Exception e){
	    	throw e;
		}finally{
			// The stream and scanner are closed even when parsing throws; errors while closing are
			// swallowed.
			try{
				if (inputStream != null) {
		    	     inputStream.close();
		    	}
		    	if (sc != null) {
		    		sc.close();
		    	}
			}catch(Exception e){}
		}
		// counter counts main and sub lines only; a difference from the header value still
		// returns, but with status WARNING.
		if(counter != collocAnz){
			message="Anzahl der konvertierten Zeilen ("+counter+") nicht identisch mit der Anzahl der Kookkurrenzpartner, die in der Eingabedatei angegeben ist ("+collocAnz+").<br/>\n"; 
			status=TxtConverter.ParseStatus.WARNING;
		}else{
			message=counter+" Kookkurrenzcluster wurden erfolgreich konvertiert.<br/>\n";
			status=TxtConverter.ParseStatus.SUCCESS;
		}
	}
	
	/**
	 * Removes RTF colour groups, e.g. "{\cf2 Haus}" becomes " Haus" with its leading space; text
	 * without such groups, including "...", is returned unchanged.
	 */
	private String convertSynpat(String synpat){
		String res="";
		res=synpat.replaceAll("\\{\\\\cf\\d+([^}]+)\\}", "$1");
		return res;
	}

	/**
	 * Stores what parseTxtInput collected, with the store type chosen by hasKwics, and returns the
	 * Long that insertCollocProf gives back.
	 */
	@Override
	protected Long writeToDB(DBAccess dbAccess, String name) throws Exception{
		ModelInterface.KwicStoreType type;
		if(hasKwics){
			type=ModelInterface.KwicStoreType.COLLOC_C2;
		}else{
			type=ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS;
		}
		return dbAccess.insertCollocProf(kwicHash,collocClusters,type,header,name, 
				bezugswort,hasUniqueBezugswort,datum,korpus,suchanfrage);
	}

	/**
	 * Parses a fixed sample file into a fixed project database path and prints any exception;
	 * writeToDB is not called.
	 */
	public static void main(String[] args) {
		try{
			DBAccess dbAccess= new DBAccess("./projects/TEst/db/mwx_tabs");
			CollocFileCOSMASTxtConverter test= new CollocFileCOSMASTxtConverter(dbAccess,true);
			test.parseTxtInput("Kindergartentante_AutoF_Kwics_SMALL.TXT");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
