package quavivia.printers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import quavivia.control.ModelInterface.KwicStoreType;
import quavivia.control.ModelInterface.PrintRest;
import quavivia.control.ModelInterface.PrinterMode;
import quavivia.core.CollocationCluster;
import quavivia.core.Filler;
import quavivia.core.KwicInterface;
import quavivia.core.KwicStoreInterface;
import quavivia.core.MatchResultInterface;
import quavivia.core.WVPatternInterface;
import quavivia.core.WVPatternStoreInterface;
import quavivia.exception.EmptyKwicFileException;
import quavivia.helpers.FileHelper;
import quavivia.helpers.Normalize;

import net.sf.saxon.TransformerFactoryImpl;

/**
 * Writes kwic tables as one XML document with a kwicfile root, optionally turned into HTML by the
 * configured XSLT file, into a given directory.
 */
public class KwicFilePrinterXML {
	
	//transformation into html happens with the xslt-file stored at the following location
	private final String xsltFilePath;
	private final KwicStoreInterface kwicStore;
	
	private final String encoding = "UTF-8";
	/**
	 * Percentages are written with two decimals, e.g. 3 of 40 kwics gives "7.50"; the decimal
	 * separator follows the default locale.
	 */
	private final DecimalFormat format = new DecimalFormat("0.00"); //Format mit zwei Stellen hinter dem Komma
	
	public KwicFilePrinterXML (String xsltFile, KwicStoreInterface kwicStore) {
		this.xsltFilePath = xsltFile;
		this.kwicStore = kwicStore;
	}
	
	/**
	 * Method for generating the kwic overview document
	 * @param pmode Modus, in dem der Drucker arbeiten soll (HTML, XML)
	 * @param dir Outputdir, in dem das File abgelegt werden soll
	 * @param wvPatStore Member des Models, mit den alle WVPattern im Modell
	 * @param wvPatIDs IDs der WVPattern, deren Tabellen ausgegeben werden
	 * @param printRestkwics bestimmt, ob die Resttabelle ausgegeben wird
	 */
	public <T extends KwicInterface> String printOverviewFile (PrinterMode pmode,
			String dir, WVPatternStoreInterface<? extends WVPatternInterface>  wvPatStore, Set<Long> wvPatIDs,
			Set<Long> kwicIDs, PrintRest printRestkwics) throws IOException, ClassNotFoundException, SQLException, TransformerException, EmptyKwicFileException  {
		SimpleDateFormat sdf = new SimpleDateFormat ();
		// The timestamp makes repeated overview files distinct as long as they are at least one
		// second apart.
		sdf.applyPattern("yyyy_MM_dd_HH'h'mm'm'ss's'");
		String nameStr = "Overview_" + sdf.format(new Date());
		String outputfile = outputFileName(nameStr, pmode);
		// The overview wraps empty pattern tables as size 0 elements; only when none of its tables
		// holds an active KWIC is it not written.
		String content = createXMLFrame (createOverviewTables(wvPatStore, wvPatIDs, this.kwicStore, kwicIDs,printRestkwics), this.kwicStore.getID(), true);
		if (pmode.equals(PrinterMode.HTMLMODE)) {
			content = transformXML (this.xsltFilePath, content);
		}
		createFile(dir + File.separator + outputfile, content);
		return outputfile;
	}

	/**
	 * Method for generating the kwic document of a cluster
	 * @param pmode Modus, in dem der Drucker arbeiten soll (HTML, XML)
	 * @param dir Outputdir, in dem das File abgelegt werden soll
	 * @param cluster Collocationcluster mit den Kwics
	 */
	public String printClusterKwicFile (PrinterMode pmode, String dir, CollocationCluster cluster, int limit) throws IOException, ClassNotFoundException, SQLException, TransformerException, EmptyKwicFileException  {
		String nameStr = "Kwics_" + Normalize.formatForFilename(cluster.getName()) + "_" + cluster.getID();
		String outputfile = outputFileName(nameStr, pmode);
		String content = createXMLFrame (createKwicTableForCluster(cluster, this.kwicStore, limit), this.kwicStore.getID(), false);
		if (pmode.equals(PrinterMode.HTMLMODE)) {
			try {
				content = transformXML (this.xsltFilePath, content);
			} catch (TransformerException e) {
				// The new exception keeps only the message and location of the original, prefixed
				// by the file name, so the cause is not chained.
				throw new TransformerException("File: " + nameStr + ": " + e.getMessageAndLocation());
			}
		}
		createFile(dir + File.separator + outputfile, content);
		return outputfile;
	}
	
	/**
	 * Method for generating the kwic document
	 * @param pmode Modus, in dem der Drucker arbeiten soll (HTML, XML)
	 * @param dir Outputdir, in dem das File abgelegt werden soll
	 * @param filler Filler, dessen Kwics ausgegeben werden, datein Surface wird zum Titel
	 */
	public String printFillerKwicFile (PrinterMode pmode, String dir, Filler filler, WVPatternInterface wvPat, int limit) throws IOException, ClassNotFoundException, SQLException, TransformerException, EmptyKwicFileException    {
		// The filler id is appended so that fillers with the same normalised surface still get
		// different files.
		String nameStr = "Kwics_" + Normalize.formatForFilename(filler.getSurface()) + "_" + filler.getID();
		String outputfile = outputFileName(nameStr, pmode);
		String content = createXMLFrame (createKwicTableForFiller(filler, wvPat, limit), this.kwicStore.getID(), false);
		if (pmode.equals(PrinterMode.HTMLMODE)) {
			content = transformXML (this.xsltFilePath, content);
		}
		createFile(dir + File.separator + outputfile, content);
		return outputfile;
	}	
	
	/**
	 * Method for generating the kwic document
	 * @param pmode Modus, in dem der Drucker arbeiten soll (HTML, XML)
	 * @param dir Outputdir, in dem das File abgelegt werden soll
	 * @param wvPat WVPattern, dessen Kwics ausgegeben werden
	 */
	public <T extends KwicInterface> String printKwicFile (PrinterMode pmode, String dir, WVPatternInterface wvPat) throws IOException, ClassNotFoundException, SQLException, TransformerException, EmptyKwicFileException    {
		String nameStr = "Kwics_" + Normalize.formatForFilename(wvPat.getNameForFile()) + "_" + wvPat.getID();
		String outputfile = outputFileName(nameStr, pmode);
		String content = createXMLFrame (createKwicTableForWVPat(wvPat, this.kwicStore), this.kwicStore.getID(), false);
		if (pmode.equals(PrinterMode.HTMLMODE)) {
			content = transformXML (this.xsltFilePath, content);
		}
		createFile(dir + File.separator + outputfile, content);
		return outputfile;
	}	
	
	/**
	 * Build filename according to output mode
	 */
	private String outputFileName (String nameStr, PrinterMode pmode) {
		// In any other mode the name is returned with no extension.
		String outputfile = nameStr;
		//nur im XML- und HTML-Modus wird die Dateiendung angehängt
		if (pmode.equals(PrinterMode.XMLMODE)) {
			outputfile = outputfile + ".xml";
		}
		else if (pmode.equals(PrinterMode.HTMLMODE)) {
			outputfile = outputfile + ".html";
		}
		return outputfile;
	}
	
	/**
	 * Transfomiert einen XML-String mit einem gegebenen XLST-File
	 */
	private String transformXML (String xsltFileName, String xmlcontent) throws TransformerException {
		StringWriter strWr = new StringWriter ();
		StringReader xmlStrReader = new StringReader(xmlcontent);
		File xsltFile = new File (xsltFileName);
		Source xsltSource = new StreamSource (xsltFile);
		Source xmlSource = new StreamSource(xmlStrReader);
		Result res = new StreamResult(strWr);
		// The Saxon factory is created directly, not through the JAXP lookup, so the stylesheet is
		// always run by Saxon.
		TransformerFactory transFact = new TransformerFactoryImpl();	
		Transformer trans = transFact.newTransformer(xsltSource);
		trans.transform(xmlSource, res);
		return strWr.toString();
	}
	
	
	/**
	 * Erzeugt die XML Hülle um ein XML-Table-Element mit Kwics
	 */
	private String createXMLFrame (String content, Long kwicStoreID, boolean isOverview) {
		StringBuilder result = new StringBuilder();
		String type="SINGLE";
		if (isOverview) {
			type = "OVERVIEW";
		}
		// The XML is produced in memory and written with the same encoding declared here, so both
		// must stay in step.
		result.append("<?xml version=\"1.0\" encoding=\""+ this.encoding + "\"?>\n").
			   append("<kwicfile dsid=\"").append(kwicStoreID).append("\"").
			   append(" cite=\"").append(createCitation()).append("\"").
			   append(" type=\"").append(type).append("\">\n").
			   append(content).
			   append("</kwicfile>\n");
		return result.toString();
	}	
	
	
	
	/**
	 * Erzeugt ein Table-XML-Element mit den Kwics, die zu einem gegebenen 
	 * WVPattern passen; Kopfzeile enthält nur Tabellenspalten für die Sigles und 
	 * die Elemente des WVPatterns; die übrigen Spalten werden anonym
	 * belassen
	 * @param wvPat
	 * @return TableElement enthalten in einem String
	 */
	private String createKwicTableForWVPat (WVPatternInterface wvPat, KwicStoreInterface kwicStore) throws ClassNotFoundException, SQLException, EmptyKwicFileException {
		StringBuilder result = new StringBuilder();
		Map<Long, String[]> matchResults = kwicStore.getKwicSurfaceSplitsForWVPattern(wvPat.getID(), true);
		// An empty result raises an exception; the caller decides whether this becomes an empty
		// table or an error.
		if (matchResults.size() < 1) {
			throw new EmptyKwicFileException();
		}
		// The share is taken of the whole store; an empty store makes this a division by zero in
		// float, giving infinity or NaN rather than an exception.
		Float prozent = (float)matchResults.size()/kwicStore.size()*100;
		String proStr = this.format.format(prozent);
		if (matchResults.size() > 0) {
			result.append("<kwictable  size=\"" + matchResults.size() + "\"" + 
					" name=\"" +  Normalize.formatForXML(wvPat.toString()) + "\"" + 
					" wvpid=\"" + wvPat.getID() + "\"" +
					" perc=\"" + proStr + "\">\n");
			//Kopfzeile mit Spaltennamen
			result.append("<thead>");
			result.append("<row>");
			result.append("<head>Sigle</head>");
			// The empty head columns stand for the left and right context around the pattern
			// elements.
			result.append("<head></head>");
			for (String elem :wvPat.getElems()) {
				result.append("<head>").append(Normalize.formatForXML(elem)).append("</head>");
			}
			result.append("<head></head>");
			result.append("</row>");
			result.append("</thead>");
			result.append("<tbody>");
			String[]kwicFields;
			// Row order follows the map returned by the store.
			for (Long kwicID:matchResults.keySet()) {
				result.append("<row>");
				KwicInterface kwic = (KwicInterface) kwicStore.getElem(kwicID);
				kwicFields = matchResults.get(kwicID);
				result.append("<cell class=\"sigle\">").append(Normalize.formatForXML(kwic.getSigle())).append("</cell>");
				for (String kwicField :kwicFields) {
						result.append("<cell>").append(Normalize.formatForXML(kwicField)).append("</cell>");
				}
				result.append("</row>\n");
			}
			result.append("</tbody>");
			result.append("</kwictable>");
		}
		return result.toString();
	}

	/**
	 * Erzeugt ein Table-XML-Element mit den Kwics, die zu einem gegebenen 
	 * WVPattern mit einem gegeben Filler passen;
	 * enthalten sind die Trefferfelder pro Kwic und das Sigle
	 * @param filler Filler, dessen Kwics ausgegeben werden
	 * @param wvPat WVPattern, mit dem die Treffer gefunden wurden, dessen Name den Tabellentitel anführt
	 * @return TableElement enthalten in einem String
	 */
	private String createKwicTableForFiller (Filler filler, WVPatternInterface wvPat, int limit) throws ClassNotFoundException, SQLException, EmptyKwicFileException {
		StringBuilder result = new StringBuilder();
		Map<Long, MatchResultInterface> matchResults = filler.getMatchResultsForFillerKwics_db(wvPat.getID(), true);
		
		if (matchResults.size() < 1) {
			throw new EmptyKwicFileException();
		}
		// Percentage relative to the whole store, e.g. 5 matches in 200 kwics gives "2.50".
		Float prozent = (float)matchResults.size()/kwicStore.size()*100;
		String proStr = this.format.format(prozent);
		if (matchResults.size() > 0) {
			result.append("<kwictable  size=\"" + matchResults.size() + "\"" +
					      " limit=\""+ limit + "\"" +
					      " name=\"" +  Normalize.formatForXML(filler.getSurface()) + " (Suchanfrage '"+Normalize.formatForXML(wvPat.getSurface()) + "')" + "\"" + 
					      " fid=\"" + filler.getID() + "\"" +
					      " perc=\"" + proStr + "\">\n");
			//Kopfzeile mit Spaltennamen
			result.append("<thead>");
			result.append("<row>");
			result.append("<head>Sigle</head>");
			//Spalte für das Kwic (vorhergehender Kontext)
			result.append("<head></head>");
			for (String elem :wvPat.getElems()) {
				result.append("<head>").append(Normalize.formatForXML(elem)).append("</head>");
			}
			//Spalte für das Kwic (nachfolgender Kontext)
			result.append("<head></head>");
			result.append("</row>");
			result.append("</thead>");
			result.append("<tbody>");
			// With a limit below the match count, a random subset of positions is printed, so
			// output differs between runs.
			List<Integer>posIndex = getPosIndex(matchResults.size(), limit);
			// The key list fixes an order so that positions from getPosIndex map to ids.
			List<Long>kwicIDList = new ArrayList<Long>(matchResults.keySet());
			
			
			for (int pos:posIndex) {
				KwicInterface kwic = (KwicInterface) this.kwicStore.getElem(kwicIDList.get(pos));
				// The match result is looked up by the kwic's own id, which must equal the key
				// used for the list.
				List<String> kwicFields = kwic.getWVPatMatchFields(matchResults.get(kwic.getID()));
				result.append("<row>");
				result.append("<cell class=\"sigle\">").append(Normalize.formatForXML(kwic.getSigle())).append("</cell>");
				
				
				for (String kwicField :kwicFields) {
						result.append("<cell>").append(Normalize.formatForXML(kwicField)).append("</cell>");
				}
				result.append("</row>\n");
			}
			result.append("</tbody>");
			result.append("</kwictable>");
		}
		return result.toString();
	}

	
	
	/**
	 *  Erzeugt ein Table-XML-Element mit den Kwics, die zu einem gegebenen 
	 * Cluster gehören
	 * @param clus
	 * @param kwicStore
	 * @return TableElement enthalten in einem String
	 */
	private String createKwicTableForCluster (CollocationCluster clus, KwicStoreInterface kwicStore, int limit) throws ClassNotFoundException, SQLException, EmptyKwicFileException {
		StringBuilder result = new StringBuilder();
		//nur aktive Kwics werden ausgegeben
		Set<Long> kwicIDs = clus.getKwicIDs_onlyActive_db();
		String[] kwicFields;
		if (kwicIDs.size() < 1) {
			throw new EmptyKwicFileException ();
		}
		
		// The percentage counts all cluster kwics, including inactive ones, so it can be larger
		// than size suggests.
		Float prozent = (float)clus.getKwicIDs().size()/kwicStore.size()*100;
		String proStr = this.format.format(prozent);
		
		//erster Kwic dient dazu, um die Anzahl der Spalten zu bestimmen
		KwicInterface firstKwic = (KwicInterface) kwicStore.getElem(kwicIDs.iterator().next());
		
		if (kwicIDs.size() > 0) {
			result.append("<kwictable  size=\"" + kwicIDs.size() + "\"" +
					" limit=\""+ limit + "\"" + 
					" name=\"" + Normalize.formatForXML(clus.getName()) +"\"" + 
					" clid=\"" + clus.getID() + "\"" + 
					" perc=\"" + proStr + "\">\n");
			//Kopfzeile mit leeren Spaltennamen
			result.append("<thead>");
			result.append("<row>");
			result.append("<head>Sigle</head>");
			for (String field :firstKwic.getFields()) {
				result.append("<head></head>");
			}
			result.append("</row>");
			result.append("</thead>\n");
			result.append("<tbody>\n");
			
			List<Integer>posIndex = getPosIndex(kwicIDs.size(), limit);
			List<Long>kwicIDList = new ArrayList<Long>(kwicIDs);
			for (int pos:posIndex) {
				result.append("<row>");
				KwicInterface kwic = (KwicInterface) kwicStore.getElem(kwicIDList.get(pos));
				kwicFields = kwic.getFields();
				result.append("<cell class=\"sigle\">").append(Normalize.formatForXML(kwic.getSigle())).append("</cell>");
				for (String kwicField :kwicFields) {
						result.append("<cell>").append(Normalize.formatForXML(kwicField)).append("</cell>");
				}
				result.append("</row>\n");
			}
			// The line break inside the closing tag before ">" is legal XML.
			result.append("</tbody\n>");
			result.append("</kwictable>");
		}
		else {
			System.out.println("Tabelle für Cluster " + clus.getName() + "hat 0 Treffer");
		}
		return result.toString();
	}
	
	/**
	 * Hilfsmethode, die einen Positionsindex für die auszugebenden Kwics erzeugt;
	 * bei gesetztem limit wird eine zufällige Auswahl von Positionen geliefert
	 * @param len
	 * @param limit Anzahl der auszugebenden Kwics, -1 für alle
	 */
	private List<Integer> getPosIndex (int len, int limit) {
		List<Integer> posIndex = new ArrayList<Integer>();
		for (int i = 0; i < len; i++) {
			posIndex.add(i);
		}
		//wenn limit gesetzt, wird eine Zufallsliste erzeugt, von der nur der benötigte
		//Anfang übernommen wird
		if (limit > -1 && limit < len) {
			Collections.shuffle(posIndex);
			// subList is a view on the shuffled list, which is fine here because the list is only
			// read.
			posIndex = posIndex.subList(0, limit);
		}
		return posIndex;
	}

	/**
	 * Erzeugt ein String mit allen Tables für das OverviewDokument,
	 * d.h. KwicTables für alle WVPattern sowie eine Restable für alle
	 * Kwics, die von keinem Pattern getroffen werden
	 * @param wvPatStore
	 * @param kwicStore
	 */
	private <T extends KwicInterface> String createOverviewTables (WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore, Set<Long> wvPatIDs,
	KwicStoreInterface<T> kwicStore, Set<Long> kwicIDs,PrintRest printRestkwics) throws ClassNotFoundException, SQLException, EmptyKwicFileException {
		StringBuilder result = new StringBuilder();
		// Without any active KWIC in its tables the overview is not written.
		boolean hasActiveKwics = false;
		//Table für jedes Pattern (falls nicht ONLYREST bestimmt wurde)
		if (!printRestkwics.equals(PrintRest.ONLYREST)) {
			for (Long wvPatID:wvPatIDs) {
				WVPatternInterface wvPat = wvPatStore.getElem(wvPatID);
				try {
					result.append(createKwicTableForWVPat (wvPat, kwicStore));
					hasActiveKwics = true;
				} catch(EmptyKwicFileException e) {
					// An empty pattern becomes a self-closing table with size 0 so the overview
					// still lists it.
					result.append("<kwictable  size=\"0" + "\"" + 
							" name=\"" +  Normalize.formatForXML(wvPat.toString()) + "\"" + "/>");
				}
			}
		}
		//sowie für den Rest (falls nicht NOREST bestimmt wurde)
		if (!printRestkwics.equals(PrintRest.NOREST)) {
			System.out.println("KwicFilePrinter: Call method to get RESTKWICS");
			//aktive Kwics, die von keinem der WVPattern getroffen wurden
			Set<Long> restKwics = new HashSet<Long>();
			for (Long kwicID : kwicStore.getNonMatchesForWVPats(wvPatIDs)) {
				if (kwicStore.getElem(kwicID).isActive()) {
					restKwics.add(kwicID);
				}
			}
			hasActiveKwics = hasActiveKwics || !restKwics.isEmpty();
			System.out.println("KwicFilePrinter: restKwics found: " + restKwics.size());
			
			// Same share computation as for patterns, e.g. 10 unmatched of 400 gives "2.50".
			Float prozent = (float) restKwics.size() / kwicStore.size() * 100;
			String proStr = this.format.format(prozent);
			
			// An empty rest set is written as a self-closing element with no header, since no
			// first kwic exists to size the columns.
			if (restKwics.isEmpty()) {
				result.append("<resttable size=\"").append(restKwics.size()).append("\" ").append(" perc=\"").append(proStr).append("\"/>\n");
			}
			else {
				String[] kwicFields;
				result.append("<resttable size=\"").append(restKwics.size()).append("\" ").append(" perc=\"").append(proStr).append("\">\n");
				//Kopfzeile mit leeren Spaltennamen
				result.append("<thead>");
				result.append("<row>");
				result.append("<head>Sigle</head>");
				//erster Kwic dient dazu, um die Anzahl der Spalten zu bestimmen
				Long firstKwicID = restKwics.iterator().next();
				KwicInterface firstKwic = kwicStore.getElem(firstKwicID);
				for (String field :firstKwic.getFields()) {
					result.append("<head></head>");
				}
				result.append("</row>");
				result.append("</thead>\n");
				result.append("<tbody>\n");
				for (Long kwicID:restKwics) {
					result.append("<row>");
					KwicInterface kwic = kwicStore.getElem(kwicID);
					kwicFields = kwic.getFields();
					result.append("<cell class=\"sigle\">").append(Normalize.formatForXML(kwic.getSigle())).append("</cell>");
					for (String kwicField :kwicFields) {
							result.append("<cell>").append(Normalize.formatForXML(kwicField)).append("</cell>");
					}
					result.append("</row>\n");
				}
				result.append("</tbody\n>");
				result.append("</resttable>\n");
			}
		}
		if (!hasActiveKwics) {
			throw new EmptyKwicFileException();
		}
		return result.toString();
	}
	
	private void createFile(String filename, String content) throws FileNotFoundException, IOException {
		FileHelper.createFile(filename, content, encoding);
	}
	
	private String createCitation() {
		String cite = "";
		// Any other store type gets an empty cite attribute.
		if (kwicStore.getType().equals(KwicStoreType.COLLOC_C2) || kwicStore.getType().equals(KwicStoreType.KWIC_C2)) {
			cite = "KWIC-Zeilen extrahiert mit COSMAS II (http://www.ids-mannheim.de/cosmas2)";
		}
		else if (kwicStore.getType().equals(KwicStoreType.KWIC_SKETCH) || kwicStore.getType().equals(KwicStoreType.KWIC_SKETCH_V2)) {
			cite = "KWIC-Zeilen extrahiert mit Sketch Engine (https://www.sketchengine.co.uk/)";
		}
		return cite;
	}

}
