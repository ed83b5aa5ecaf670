package quavivia.printers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import quavivia.control.ModelInterface;
import quavivia.control.ModelInterface.PrintRest;
import quavivia.control.ModelInterface.PrinterMode;
import quavivia.core.CollocationCluster;
import quavivia.core.CollocationClusterPosComparator;
import quavivia.core.CollocationClusterSortingNrComparator;
import quavivia.core.CollocationProfile;
import quavivia.exception.EmptyKwicFileException;
import quavivia.exception.TagCombinationException;
import quavivia.helpers.FileHelper;
import quavivia.helpers.Normalize;

/**
 * Speichert eine Übersicht über die Kookurrenzcluster in einem Layout.
 * 
 */
public class ClusterFilePrinter {
  
  /**
   * The XML declaration in createXMLFrame states UTF-8 as well, so the two must stay equal.
   */
  private final String encoding = "UTF-8"; //Encoding der Ausgabedateien
  
  private final String xsltFilePath; 
  
  private ModelInterface.PrinterMode printerMode = ModelInterface.PrinterMode.XMLMODE;
  
  private CollocationProfile prof = null;
  
  /**
   * Legt fest, ob die Cluster ohne Tag (Rest) mit, nicht oder ausschließlich dargestellt werden.
   */
  private ModelInterface.PrintRest printRest;
  
  private boolean printSorted;
  private boolean printTags;
  private boolean printComments;
  private boolean printSortNr;
  private int limit;
  private int freqLimit;
  
  private KwicFilePrinterXML kwicFilePrinter = null;
  
  /**
   * Aktualisiere Parameter für Logik innerhalb der Klasse.
   */
  private void updateSettings(PrinterMode pmode, CollocationProfile prof,  PrintRest printRest,
      boolean printSorted, boolean printTags, boolean printComments, boolean printSortNr, 
      KwicFilePrinterXML kwicFilePrinter, int limit, int freqLim) {
    this.printerMode = pmode;
    this.prof = prof;
    this.printRest = printRest;
    this.printSorted = printSorted;
    this.printTags = printTags;
    this.printComments = printComments;
    this.printSortNr = printSortNr;
    this.kwicFilePrinter = kwicFilePrinter;
    this.limit = limit;
    this.freqLimit = freqLim;
  }
  
  /*
   * Typ der erzeugten Clusterdatei.
   */
  public static enum ClusterFileType {
    /**
     * The text is for display only. The file itself stores the constant name.
     */
    CLUSTER ("Einfache Clustertabelle"),
    TAGSPLIT("Cluster, aufgespalten nach Tags"),
    TAGCOMB ("Cluster, Tag-Kombination");
    
    private final String name;
    
    ClusterFileType(String name) {
      this.name = name;
    }
    
    @Override
    public String toString() {
      return this.name;
    }
  }

  /**
   * Konstruktor.
   * 
   * @param fname Dateiname der XSLT Datei für die HTML Transformation.
   */
  public ClusterFilePrinter(String fname) {
    xsltFilePath = fname;
  }
  
  /**
   * Erzeuge das Unterverzeichnis für die Kwic-Datein.
   * 
   * @param outputSubDir Name des Unterverzeichnis als absoluter Pfad.
   * @throws IOException Zeichnet, dass die Datei nicht erzeugt werden konnte.
   */
  private void createOutputSubdir(String outputSubDir) throws IOException {
    // Clears an existing subdirectory file by file and stops at the first file that cannot be
    // deleted. A missing directory is created with all its parents. Any failure raises an
    // IOException, so no table is built against a half-prepared directory.
    File subdir = new File(outputSubDir);
    boolean success = false;
    if (subdir.exists()) {
      // an existing, already empty directory counts as success
      success = true;
      File[] files = subdir.listFiles();
      for (File f : files) {
        success = f.delete();
        if (!success) {
          break;
        }
      }
    } else {
      success = subdir.mkdirs();
    }
    System.out.println("Subdir created: " + success);
    if (!success) {  
      throw new IOException("Kwic sub dir " + outputSubDir + " could not be created properly.");
    }
  }
  
  /**
   * Baue eine Übersichtstabelle, in der alle Kookkurrenzen, 
   * die in einer Datenbank abgespeichert sind, zusammengefasst werden.
   * @return Text für die übersichtstabelle.
   * @throws ClassNotFoundException Fehler bei Zugriff auf die Datenbank.
   * @throws SQLException Fehler bei Zugriff auf die Datenbank.
   * @throws IOException Fehler beim Schreiben der Tabelle.
   */
  private String createTableForCluster(String outputSubDir) 
      throws ClassNotFoundException, SQLException, IOException, TransformerException {
    StringBuilder result = new StringBuilder();
    result.append("<clusterinfo prof=\"");
    result.append(Normalize.formatForXML(this.prof.getName()));
    result.append("\">");
    result.append("<clustertable dsid=\"");
    result.append(this.prof.getID());
    result.append("\" size=\"");
    result.append(this.prof.getAllClusters().size());
    // freqLim is written as an attribute only when it actually filters. A value of 1 or less lets
    // every cluster with at least one Kwic through, so the attribute is left out.
    if (freqLimit > 1) {
      result.append("\" freqLim=\"");
      result.append(freqLimit);
    }
    result.append("\">\n");
    result.append(this.createTableLines(this.prof.getAllClusters(), outputSubDir));
    result.append("</clustertable>\n");
    result.append("</clusterinfo>\n");
    return result.toString();
  }
  
  /**
   * Baut eine Übersichtstabelle, in der die Kookkurrenzen nach Tags getrennt visualisiert werden.
   * 
   * @param outputSubDir Unterverzeichnis für Dateien.
   * @return XML-Code der Übersicht.
   * @throws ClassNotFoundException Fehler bei Zugriff auf Datenbank.
   * @throws SQLException Fehler bei Zugriff auf Datenbank.
   * @throws IOException Fehler beim Schreiben.
   */
  private String createTagTablesForCluster(String outputSubDir) 
      throws ClassNotFoundException, SQLException, IOException, TransformerException {
    StringBuilder result = new StringBuilder();
    result.append("<clusterinfo prof=\"");
    result.append(Normalize.formatForXML(this.prof.getName()));
    result.append("\">");
    Map<String, Set<CollocationCluster>> groups = this.prof.generateTagGroups(this.printRest);
    // Tagged groups are written in alphabetical order of their tag. The group under the empty key
    // holds the untagged clusters. It is skipped here and written at the end as the resttable,
    // according to printRest: ONLYREST writes only that table and NOREST leaves it out.
    if (!this.printRest.equals(PrintRest.ONLYREST)) {
      String[] tags = groups.keySet().toArray(new String[groups.keySet().size()]);
      Arrays.sort(tags);
      for (String group : tags) {
        if (!group.equals("")) {
          result.append("<clustertable size=\"");
          result.append(groups.get(group).size());
          result.append("\" name=\"");
          result.append(Normalize.formatForXML(group));
          if (freqLimit > 1) {
            result.append("\" freqLim=\"");
            result.append(freqLimit);
          }
          result.append("\">\n");
          result.append(this.createTableLines(groups.get(group), outputSubDir));
          result.append("</clustertable>\n");
        }
      } // for
    } // if
    if (!this.printRest.equals(PrintRest.NOREST)) {
      // The rest group is read under the empty key. A rest table is written only when the group
      // has members.
      // The profile has no rest group when every cluster is tagged.
      Set<CollocationCluster> rest = groups.get("");
      if (rest != null && !rest.isEmpty()) {
        result.append("<resttable size=\"");
        result.append(rest.size());
        result.append("\">");
        result.append(this.createTableLines(rest, outputSubDir));
        result.append("</resttable>\n");
      }
    } 
    result.append("</clusterinfo>");
    return result.toString();
  }
  
  private String createTagCombinationTables(String combination, String outputSubDir)
      throws ClassNotFoundException, SQLException, IOException,
        TransformerException, TagCombinationException {
    System.out.println("CreateTagcombTab: " + combination);
    StringBuilder result = new StringBuilder();
    result.append("<clusterinfo prof=\"");
    result.append(Normalize.formatForXML(this.prof.getName()));
    result.append("\">");
    Map<String, Set<CollocationCluster>> groups = 
        this.prof.generateTagCombination(combination, this.printRest);
    // Same layout as the tag split, but the groups come from the given tag combination. The empty
    // key again stands for the clusters outside it.
    if (!this.printRest.equals(PrintRest.ONLYREST)) {
      String[] tags = groups.keySet().toArray(new String[groups.keySet().size()]);
      Arrays.sort(tags);
      for (String group : tags) {
        if (!group.equals("")) {
          result.append("<clustertable size=\"");
          result.append(groups.get(group).size());
          result.append("\" name=\"");
          result.append(Normalize.formatForXML(group));
          if (freqLimit > 1) {
            result.append("\" freqLim=\"");
            result.append(freqLimit);
          }
          result.append("\">\n");
          result.append(this.createTableLines(groups.get(group), outputSubDir));
          result.append("</clustertable>\n");
        }
      } // for
    } // if
    if (!this.printRest.equals(PrintRest.NOREST)) {
      Set<CollocationCluster> rest = groups.get("");
      if (!rest.isEmpty()) {
        result.append("<resttable size=\"");
        result.append(rest.size());
        result.append("\">");
        result.append(this.createTableLines(rest, outputSubDir));
        result.append("</resttable>\n");
      }
    }
    result.append("</clusterinfo>");
    return result.toString();
  }

  /**
   * Erzeuge Text für Clustertabelle aus Kookurrenzen.
   * Erzeuge Kwics pro Kookurrenz.
   * @param clusterSet Liste von Kookurrenzen.
   * @return Text für die Tabelle.
   * @throws ClassNotFoundException Fehler bei Zugriff auf Datenbank.
   * @throws SQLException Fehler bei Zugriff auf Datenbank.
   * @throws IOException Fehler beim Schreiben.
   */
  private String createTableLines(Set<CollocationCluster> clusterSet, String outputSubDir) 
      throws ClassNotFoundException, SQLException, IOException, TransformerException {
    // The first cluster only supplies the heading of the statistics column, so every cluster in
    // the set is assumed to share its statistic type. An empty set, e.g. of a tag combination that
    // no cluster matches, gives an empty heading there.
    String statType = clusterSet.isEmpty() ? "" : clusterSet.iterator().next().getStatType();
    StringBuilder result = new StringBuilder();
    result.append("<thead>\n");
    result.append("<row>" +
                  "<head>Kookkurrenzpartner</head>" +
                  "<head>" + statType + "</head>" +
                  "<head>Frequenz</head>" +
                  "<head>Syntag Pattern</head>");
    // Each optional head carries a t attribute (t, c, s) that matches the t attribute of its body
    // cells. The columns can then be found by that marker, and the header order must match the
    // cell order below.
    if (this.printTags) {
      result.append("<head " + " t=\"t\">Tag</head>");
    }
    if (this.printComments) {
      result.append("<head " + " t=\"c\">Kommentar</head>");
    }
    if (this.printSortNr) {
      result.append("<head " + " t=\"s\">Sortierung</head>");
    }
    if (this.kwicFilePrinter != null) {
      result.append("<head>Kwics</head>");
    }
    result.append("</row>\n");
    result.append("</thead>\n");
    CollocationCluster[] clusters = clusterSet.toArray(new CollocationCluster[clusterSet.size()]);
    if (this.printSorted) {
      Arrays.sort(clusters, new CollocationClusterSortingNrComparator());
    } else {
      Arrays.sort(clusters, new CollocationClusterPosComparator());
    }
    result.append("<tbody>\n");
    // The sort above fixes the row order. printSorted orders rows by the user-assigned sort
    // number, otherwise by position. Only clusters whose Kwic count reaches freqLimit get a row; a
    // limit of 0 or 1 shows every cluster with at least that many Kwics.
    for (CollocationCluster cl : clusters) {
      // Kookurrenz wird nur gezeigt, wenn die Anzahl der Kwics
      // mindestens das Frequenzlimit erreicht.
      if (cl.getKwicCount() >= this.freqLimit) { // Zeige Cluster.
        result.append(
              "<row>"
            + "<cell>"
            + Normalize.formatForXML(cl.getName())
            + "</cell>"
            + "<cell>"
            + cl.getStat()
            + "</cell>"
            + "<cell>"
            + cl.getKwicCount()
            + "</cell>"
            + "<cell>"
            + Normalize.formatForXML(cl.getSyntagPattern())
            + "</cell>"
            );
        if (this.printTags) {
          result.append("<cell " + " t=\"t\">");
          if (!cl.getAllTags().isEmpty()) {
            result.append(Normalize.formatForXML(cl.getAllTags().toString()));
          }
          result.append("</cell>");
        }
        if (this.printComments) {
          result.append("<cell " + " t=\"c\">"
            + Normalize.formatForXML(cl.getComment())
            + "</cell>");
        }
        if (this.printSortNr) {
          result.append("<cell " + " t=\"s\">"
            + Normalize.formatForXML(Integer.toString(cl.getSortNr()))
            + "</cell>");
        }
        // The Kwic file is written into outputSubDir, but the link holds only the subdirectory's
        // last path element plus the file name. The link is therefore relative to the directory of
        // the cluster file, which lies next to that subdirectory.
        if (this.kwicFilePrinter != null) { // Erzeuge Kwics und verlinke.
          String kwicFileName = new String();
          try {
            kwicFileName = this.kwicFilePrinter.printClusterKwicFile(this.printerMode, outputSubDir, cl, this.limit);
            File outputSubDirFile = new File(outputSubDir);
            String dirname = outputSubDirFile.getName();
            String subfilename = dirname + "/" + kwicFileName;
            result.append("<cell "
                + "ref=" +"\"" + Normalize.formatForXML(subfilename) + "\""
                + ">"
                + "Kwics"
                + "</cell>");
          }
          catch (EmptyKwicFileException e) {
            kwicFileName = "";
            result.append("<cell>" + "keine aktiven Kwics" + "</cell>");
          }
        }
        result.append("</row>\n");
      } // if
    }
    result.append("</tbody>\n");
    return result.toString();
  }
  
  /**
   * Erzeuge die Datei, in der die Clustertabelle(n) gespeichert werden.
   * @param dir Ausgabeverzeichnis.
   * @throws FileNotFoundException Datei konnte im Ausgabeverzeichnis nicht gefunden werden.
   */
  public String printCluster(PrinterMode pmode, 
          String dir, CollocationProfile prof, PrintRest printRest,
          boolean printSorted, boolean printTags, boolean printComments, 
          boolean printSortNr, boolean splitTags, KwicFilePrinterXML kwicFilePrinter,
          int limit, int freqLim)
          throws FileNotFoundException, IOException,
                  ClassNotFoundException, SQLException, TransformerException {
    // All settings are copied into fields before any table is built, because the helper methods
    // read the fields rather than parameters. A later call on the same instance overwrites them.
    this.updateSettings(pmode, prof, printRest, printSorted, printTags, printComments, 
              printSortNr, kwicFilePrinter, limit, freqLim);
    String outputfile = "";
    String outputSubDir = "";
    String content = "";
    // The file name and the subdirectory name come from the same nameStr, so a cluster file and
    // its Kwic directory always belong together. For example, a profile with ID 7 in XML mode
    // gives "Clusters_<name>_7.xml" and "<dir>/Clusters_<name>_7_XML".
    if (splitTags) { // Teile die Kookkurrenzen nach alphabetisch sortierten Tags auf.
      String nameStr = "Clusters_AllTags_" + Normalize.formatForFilename(prof.getName()) 
              + "_" + prof.getID() ;
      outputfile = this.outputFileName(nameStr, pmode);
      outputSubDir = 
              this.outputSubDirName(dir, nameStr , pmode);
      // The subdirectory is only prepared, and cleared, when Kwic files are to be written.
      if (kwicFilePrinter != null) {
        this.createOutputSubdir(outputSubDir);
      }
      content = this.createXMLFrame(createTagTablesForCluster(outputSubDir), dir, ClusterFileType.TAGSPLIT);
    } else { // Zeige alle Cluster in einer Tabelle.
      String nameStr = "Clusters_" + Normalize.formatForFilename(prof.getName()) 
              + "_" + prof.getID();
      outputfile = this.outputFileName(nameStr, pmode);
      outputSubDir = 
              this.outputSubDirName(dir,  nameStr, pmode);
      if (kwicFilePrinter != null) {
        this.createOutputSubdir(outputSubDir);
      }
      content = this.createXMLFrame(createTableForCluster(outputSubDir), dir, ClusterFileType.CLUSTER);
    }
    // The XML is always built first. In HTML mode it is then converted with the XSLT file given to
    // the constructor, and only the converted text is saved.
    if (pmode.equals(ModelInterface.PrinterMode.HTMLMODE)) {
      content = this.transformXML(this.xsltFilePath, content);
    }
    this.createFile(dir + File.separator + outputfile, content);
    return outputfile;
  }
  
  /**
   * Modes other than XML and HTML get no file extension.
   */
  private String outputFileName(String nameStr, PrinterMode pmode) {
    String outputfile = nameStr;
    if (pmode.equals(ModelInterface.PrinterMode.XMLMODE)) {
      outputfile +=  ".xml";
    }
    else if (pmode.equals(ModelInterface.PrinterMode.HTMLMODE)) {
      outputfile +=  ".html";
    }
    return outputfile;
  }
  
  /**
   * The mode suffix keeps the XML and HTML Kwic directories of the same profile apart.
   */
  private String outputSubDirName(String dir, String nameStr, PrinterMode pmode) {
    String outputfile = dir + File.separator + nameStr;
    if (pmode.equals(ModelInterface.PrinterMode.XMLMODE)) {
      outputfile +=  "_XML";
    }
    else if (pmode.equals(ModelInterface.PrinterMode.HTMLMODE)) {
      outputfile +=  "_HTML";
    }
    return outputfile;
  }
  
  public String printCluster(PrinterMode pmode, String dir, CollocationProfile prof,
      String combination, PrintRest printRest,
      boolean printSorted, boolean printTags, boolean printComments, 
      boolean printSortNr, KwicFilePrinterXML kwicFilePrinter, int limit, int freqLim)
          throws FileNotFoundException, IOException, TagCombinationException,
          ClassNotFoundException, SQLException, TransformerException {
    System.out.println("PrintCluster: " + combination);
    this.updateSettings(pmode, prof, printRest, printSorted, printTags, printComments, 
          printSortNr, kwicFilePrinter, limit, freqLim);
    String nameStr =  "Clusters_TagsComb_" + Normalize.formatForFilename(combination) + 
            "_" + Normalize.formatForFilename(prof.getName()) + "_" + prof.getID();
    // printerMode was already set by updateSettings.
    this.printerMode = pmode;
    String outputfile = this.outputFileName(nameStr, this.printerMode);
    String outputSubDir = this.outputSubDirName(dir, nameStr, this.printerMode);
    if (kwicFilePrinter != null) {
      this.createOutputSubdir(outputSubDir);
    }
    String content = createXMLFrame(createTagCombinationTables(combination, outputSubDir), dir,
            ClusterFileType.TAGCOMB);
    if (pmode.equals(ModelInterface.PrinterMode.HTMLMODE)) {
      content = this.transformXML(this.xsltFilePath, content);
    }
    this.createFile(dir + File.separator + outputfile, content);
    return outputfile;
  }
  
  private String transformXML(String xsltFileName, 
          String xmlcontent) throws TransformerException {
    StringWriter strWr = new StringWriter();
    StringReader xmlStrReader = new StringReader(xmlcontent);
    File xsltFile = new File(xsltFileName);
    javax.xml.transform.Source xsltSource = new javax.xml.transform.stream.StreamSource(xsltFile);
    javax.xml.transform.Source xmlSource = new javax.xml.transform.stream.StreamSource(xmlStrReader);
    javax.xml.transform.Result res = new javax.xml.transform.stream.StreamResult(strWr);
    // The Saxon factory is created directly instead of through TransformerFactory.newInstance(),
    // so the stylesheet is always run by Saxon, whatever JAXP implementation is on the classpath.
    javax.xml.transform.TransformerFactory transFact = 
          new net.sf.saxon.TransformerFactoryImpl();
    javax.xml.transform.Transformer trans = transFact.newTransformer(xsltSource);
    trans.transform(xmlSource, res);
    return strWr.toString();
  }
  
  private String createXMLFrame(String content, String dir,
          ClusterFileType type) {
    StringBuilder result = new StringBuilder();
    // The declared encoding must match the encoding field used when the file is written.
    // type.name() writes the constant name, such as TAGSPLIT, not the display text returned by
    // toString().
    result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
           .append("<clusterfile " + "type=\"")
           .append(type.name())
           .append("\"" + " cite=\"")
           .append(this.createCitation())
           .append("\">\n")
           .append(content)
           .append("</clusterfile>\n");
    return result.toString();
  }
  
  /**
   * Erzeuge Datei mit Cluster.
   * @param filename Dateiname.
   * @param content Inhalt der Datei.
   * @throws FileNotFoundException Fehler beim Schreiben in Datei.
   * @throws IOException Fehler beim Schreiben in Datei.
   */
  private void createFile(String filename, String content)
      throws FileNotFoundException, IOException {
    FileHelper.createFile(filename, content, this.encoding);
  }
  
  /**
   * Erzeuge Zitatverweis, falls Corpuserstellungstool verwenden wurde.
   * @return Zitatverweis.
   */
  private String createCitation() {
    // Only some profile types get a citation text. For every other type the cite attribute stays
    // empty.
    String cite = "";
    if (prof.getType().equals(ModelInterface.KwicStoreType.COLLOC_C2)
        || prof.getType().equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS)) {
      cite = "Kookkurrenzen berechnet in COSMAS II, vgl. Cyril Belica: Statistische "
        + "Kollokationsanalyse und Clustering. Korpuslinguistische Analysemethode. 1995 "
        + "Institut für Deutsche Sprache, Mannheim. "
        + "(http://www1.ids-mannheim.de/kl/projekte/methoden/ka.html)";
    }
    else if (prof.getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS)
          || prof.getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2)) {
      cite = "Kookkurrenzen berechnet mit Sketch Engine "
              + "(https://www.sketchengine.co.uk/)";
    }
    return cite;
  }
}
