/*
 * Builds XML reports that list the fillers of a word-variation pattern's gaps, with counts and
 * percentages, and writes each report to disk. In HTML mode the report is first run through an
 * XSLT stylesheet with the Saxon engine. Each public print method copies its arguments into
 * instance fields through updateSettings, and the private builders read those fields instead of
 * taking parameters, so concurrent calls on one instance would overwrite each other's settings. A
 * print call derives a file name and a kwic subdirectory, creates or empties that subdirectory
 * when a kwic printer is given, and builds the table XML. It then wraps the XML in a fillerfile
 * root element, transforms it if needed and writes it in UTF-8. The rows of every table come from
 * createTableLines, which sorts the fillers, drops those below the frequency limit and can write
 * and link a kwic file for each filler.
 */
package quavivia.printers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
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

import quavivia.control.ModelInterface;
import quavivia.control.ModelInterface.KwicStoreType;
import quavivia.control.ModelInterface.PrintRest;
import quavivia.control.ModelInterface.PrinterMode;
import quavivia.core.Filler;
import quavivia.core.FillerFreqComparator;
import quavivia.core.FillerSortingNrComparator;
import quavivia.core.FillerTable;
import quavivia.core.KwicStoreInterface;
import quavivia.core.TaggedElem;
import quavivia.core.WVPatternInterface;
import quavivia.exception.EmptyKwicFileException;
import quavivia.exception.TagCombinationException;
import quavivia.helpers.FileHelper;
import quavivia.helpers.Normalize;

import net.sf.saxon.TransformerFactoryImpl;

/**
 * Prints FillerFiles in xml-format
 *
 */
public class FillerFilePrinterXML {

    
    /**
     * Names the four report layouts; createXMLFrame writes name(), such as "TAGSPLIT", as the
     * root's type attribute, while toString returns the longer German label.
     */
    public static enum FillerFileType {
       ALLGAPS("Tabelle f\u00fcr alle L\u00fccken"), GAP("Tabelle f\u00fcr eine L\u00fccke"), TAGSPLIT("F\u00fcller f\u00fcr eine L\u00fccke, aufgespalten nach Tags"),
            TAGCOMB("F\u00fcller f\u00fcr eine L\u00fccke, Tag-Kombination");

        private final String name;
        
        private FillerFileType(String name){
            this.name = name;
        }
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Used both in the XML declaration and when FileHelper writes the file, so the declared
     * encoding matches the bytes on disk.
     */
    private final String encoding = "UTF-8";

    /**
     * Read only in HTML mode, and the stylesheet at this path is loaded again on every
     * transformation.
     */
    private final String xsltFilePath;

    /**
     * The pattern always gives two decimals, e.g. a fraction of 0.1234 times 100 becomes "12.34";
     * the decimal separator follows the default locale's symbols.
     */
    private final DecimalFormat format = new DecimalFormat("0.00"); // for conversion of percentage values into strings

    // the actual settings used for printing
    private PrinterMode printerMode = PrinterMode.XMLMODE;
    /**
     * Every public print call overwrites the fields from here down, and the private builders read
     * them, so updateSettings must run before any builder.
     */
    private WVPatternInterface wvPat;
    private KwicStoreInterface store;
    private ModelInterface.PrintRest printRest;
    private boolean printSorted;
    private boolean printTags;
    private boolean printComments;
    private boolean printSortNr;
    /**
     * Passed unchanged to printFillerKwicFile for each printed filler.
     */
    private int kwicLimit; // number of kwics per filler to be printed
    /**
     * Fillers whose count is below this value get no row; the freqLim attribute is written only
     * when the value is greater than 1.
     */
    private int freqLimit;
    /**
     * When this is null, no Kwics column is printed and no kwic subdirectory is created or
     * cleared.
     */
    private KwicFilePrinterXML kwicFilePrinter = null;

    /**
     * Called first by every public print method; the kwic printer and limits apply only to the
     * current call.
     */
    private void updateSettings(PrinterMode pmode, WVPatternInterface wvPat, KwicStoreInterface store,
            PrintRest printRest, boolean printSorted, boolean printTags, boolean printComments, boolean printSortNr,
            KwicFilePrinterXML kwicFilePrinter, int limit, int freqLim) {
        this.printerMode = pmode;
        this.wvPat = wvPat;
        this.store = store;
        this.printRest = printRest;
        this.printSorted = printSorted;
        this.printTags = printTags;
        this.printComments = printComments;
        this.printSortNr = printSortNr;
        this.kwicFilePrinter = kwicFilePrinter;
        this.kwicLimit = limit;
        this.freqLimit = freqLim;
    }

    public FillerFilePrinterXML(String xsltFile) {
        this.xsltFilePath = xsltFile;
    }

    /**
     * Turns zero-based variable positions into the field reference used in links, shifting each by
     * 2 and joining with "+"; e.g. [0, 3] gives "2+5", [4] gives "6", and an empty list gives "".
     */
    private String varPosStringForLink(List<Integer> varPosList) {
        String varPosStringForLink = new String();
        int counter = 0;
        for (Integer pos: varPosList) {
            counter++;
            pos = pos + 2; // cosmas positions are variable positions + 2
            varPosStringForLink += pos.toString();
            if (counter < varPosList.size()) {
                varPosStringForLink += "+"; // variable position contains more than one field
            }
        }
        return varPosStringForLink;        
    }

    /**
     * Produces one fillerinfo block holding the field reference, the escaped pattern text and id,
     * and a single fillertable with the table id.
     */
    private String createTableForFiller(FillerTable fillTab, String outputSubDir) throws ClassNotFoundException, SQLException, IOException, TransformerException {
        StringBuilder result = new StringBuilder();

        String varPosStringForLink = varPosStringForLink(fillTab.getVarPosAsList());

        result.append("<fillerinfo field=\"").append(varPosStringForLink).append("\" wvPat=\"").append(formatForXML(wvPat.toString())).append("\" wvpid=\"").append(wvPat.getID()).append("\">\n");
        // The size attribute counts every filler in the table, including those that
        // createTableLines later drops because of freqLimit.
        result.append("<fillertable ftid=\"").append(fillTab.getID()).append("\" size=\"").append(fillTab.getFillers().size());
        if (freqLimit > 1) result.append("\" freqLim=\"").append(freqLimit);
        result.append("\">\n");
        result.append(createTableLines(fillTab.getFillers(), outputSubDir));
        result.append("</fillertable>\n");
        result.append("</fillerinfo>\n");
        return result.toString();
    }

    /**
     * Splits the table's fillers into tag groups from generateTagGroups; named groups become
     * fillertable elements and the empty key is printed as the rest table.
     */
    private String createTagTablesForFiller(FillerTable fillTab, String outputSubDir) throws ClassNotFoundException, SQLException, IOException, TransformerException {
        StringBuilder result = new StringBuilder();
        
        String varPosStringForLink = varPosStringForLink(fillTab.getVarPosAsList());
        Map<String, Set<TaggedElem>> taggedElemGroups = fillTab.generateTagGroups(printRest);

        // convert MapTaggedElem into MapFiller
        // necessary since generics are not co-variant
        Map<String, Set<Filler>> fillerGroups = new HashMap<>();
        // Each group is copied into a new set by casting, so every element must be a Filler or a
        // ClassCastException is thrown; set order does not matter because createTableLines sorts.
        for (String key : taggedElemGroups.keySet()) {
            Set<Filler> fSet = new HashSet<>();
            for (TaggedElem t : taggedElemGroups.get(key)) {
                fSet.add((Filler) t);
            }
            fillerGroups.put(key, fSet);
        }

        result.append("<fillerinfo field=\"").append(varPosStringForLink).append("\" wvPat=\"").append(formatForXML(wvPat.toString())).append("\" wvpid=\"").append(wvPat.getID()).append("\">\n");

        // first output the tables for the tag groups
        String[] tags = fillerGroups.keySet().toArray(new String[fillerGroups.keySet().size()]);
        // Sorting the keys gives alphabetical table order regardless of HashMap iteration order;
        // the empty key sorts first but is skipped in the loop.
        Arrays.sort(tags);

        // ONLYREST suppresses the named groups and NOREST suppresses the rest table; any other
        // value prints both.
        if (!printRest.equals(PrintRest.ONLYREST)) {
            for (String group : tags) {
                if (!group.equals("")) {
                    result.append("<fillertable ").append("size=\"").append(fillerGroups.get(group).size()).append("\" ").
                        append("name=\"").append(formatForXML(group));
                    if (freqLimit > 1) result.append("\" freqLim=\"").append(freqLimit);
                    result.append("\">\n");
                    result.append(createTableLines(fillerGroups.get(group), outputSubDir));
                    result.append("</fillertable>\n");
                    }
                }
        }
        if (!printRest.equals(PrintRest.NOREST)) {
            // Here the rest table is written even when it contains no fillers.
            result.append("<resttable size=\"").append(fillerGroups.get("").size()).append("\">");
            result.append(createTableLines(fillerGroups.get(""), outputSubDir)); 
            result.append("</resttable>\n");
        }
        result.append("</fillerinfo>");
        return result.toString();
    }

    /**
     * Works like createTagTablesForFiller, but groups come from the caller's combination string,
     * and a TagCombinationException from generateTagCombination reaches the caller before any XML
     * is built.
     */
    private String createTagCombinationTables(FillerTable fillTab, String combination, String outputSubDir) throws
            TagCombinationException, ClassNotFoundException, SQLException, IOException, TransformerException {
        StringBuilder result = new StringBuilder();
        String varPosStringForLink = varPosStringForLink(fillTab.getVarPosAsList());

        Map<String, Set<TaggedElem>> taggedElemGroups = fillTab.generateTagCombination(combination, printRest);

        // see comment above
        Map<String, Set<Filler>> fillerGroups = new HashMap<>();
        for (String key : taggedElemGroups.keySet()) {
            Set<Filler> fSet = new HashSet<>();
            for (TaggedElem t : taggedElemGroups.get(key)) {
                fSet.add((Filler) t);
            }
            fillerGroups.put(key, fSet);
        }

        result.append("<fillerinfo field=\"").append(varPosStringForLink).append("\" wvPat=\"").append(formatForXML(wvPat.toString())).
            append("\" wvpid=\"").append(wvPat.getID()).append("\">\n");

        // first create tables for each tag in tag pattern
        if (!printRest.equals(PrintRest.ONLYREST)) {

            // The group names are collected and sorted only when named groups will be printed.
            String[] tags = fillerGroups.keySet().toArray(new String[fillerGroups.keySet().size()]);
            Arrays.sort(tags);

            for (String group : tags) {
                if (!group.equals("")) {
                    result.append("<fillertable ").append("size=\"").append(fillerGroups.get(group).size()).append("\" ").
                        append("name=\"").append(formatForXML(group));
                    if (freqLimit > 1) result.append("\" freqLim=\"").append(freqLimit);
                    result.append("\">\n");
                    result.append(createTableLines(fillerGroups.get(group), outputSubDir));
                    result.append("</fillertable>\n");
                }
            }
        }
        if (!printRest.equals(PrintRest.NOREST)) {
            Set<Filler> rest = fillerGroups.get("");
            // An empty rest group produces no resttable element at all.
            if (!rest.isEmpty()) {
                result.append("<resttable size=\"").append(rest.size()).append("\">");
                result.append(createTableLines(rest, outputSubDir));
                result.append("</resttable>\n");
            }
        }
        result.append("</fillerinfo>");
        return result.toString();
    }

    /**
     * 
     * @param fillerSet
     * @return xml-content for a single filler-table
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws TransformerException 
     */
    private String createTableLines(Set<Filler> fillerSet, String outputSubDir) throws
            IOException, ClassNotFoundException, SQLException, TransformerException {
        // Builds the header row first: three fixed columns, then optional tag, comment,
        // sort-number and kwic columns in that order. The body cells below follow the same order
        // and carry the same t markers, so header and cells line up.
        StringBuilder result = new StringBuilder();
        result.append("<thead>");
        result.append("<row><head>L\u00fcckenf\u00fcller</head>").append("<head>Anzahl</head>").
            append("<head>Prozentanteil</head>");
        if (printTags) {
            result.append("<head  t=\"t\">").append("Tag").append("</head>");
        }
        if (printComments) {
            result.append("<head  t=\"c\">").append("Kommentar").append("</head>");
        }
        if (printSortNr) {
            result.append("<head  t=\"s\">").append("Sortierung").append("</head>");
        }
        if (kwicFilePrinter != null) {
            result.append("<head  t=\"k\">").append("Kwics").append("</head>");
        }
        result.append("</row>\n");
        result.append("</thead>\n");
        
        

        // The set is copied to an array so it can be sorted; printSorted chooses the sort-number
        // comparator, otherwise the frequency comparator orders the rows.
        Filler[] fillers = fillerSet.toArray(new Filler[fillerSet.size()]);
        if (printSorted) {
            Arrays.sort(fillers, new FillerSortingNrComparator());
        } else {
            Arrays.sort(fillers, new FillerFreqComparator());
        }

        result.append("<tbody>\n");
        for (Filler currFiller : fillers) {
            // For example, with freqLimit 3 a filler counted twice is skipped and one counted
            // three times gets a row.
            if (currFiller.getCount() >= freqLimit) {
                result.append("<row>");
                result.append("<cell>").append(formatForXML(currFiller.getSurface())).append("</cell>");
                result.append("<cell>").append(currFiller.getCount()).append("</cell>");
                // The percentage is stored as a fraction and converted to float before scaling, so
                // 0.25 prints as "25.00".
                String proStr = format.format(currFiller.getPercentage().floatValue() * 100f);
                result.append("<cell>").append(proStr).append("</cell>");
                if (printTags) {
                    result.append("<cell  t=\"t\">");
                    // A filler without tags gets an empty cell rather than the printed form of an
                    // empty collection.
                    if (!currFiller.getAllTags().isEmpty()) {
                        result.append(formatForXML(currFiller.getAllTags().toString()));
                    }
                    result.append("</cell>");
                }
                if (printComments) {
                    result.append("<cell  t=\"c\">").append(formatForXML(currFiller.getComment())).append("</cell>");
                }
                if (printSortNr) {
                    result.append("<cell  t=\"s\">").append(formatForXML(Integer.toString(currFiller.getSortNr()))).append("</cell>");
                }
                if (kwicFilePrinter != null) {
                    String kwicFileName = new String();
                    try {
                        // printFillerKwicFile writes the filler's kwic file into outputSubDir and
                        // returns its name. The link is the subdirectory's last path component
                        // plus "/" plus that name, relative to the report in the parent directory;
                        // e.g. "out/Fillers_A_1_XML" and "k.xml" give "Fillers_A_1_XML/k.xml".
                        kwicFileName = kwicFilePrinter.printFillerKwicFile(printerMode, outputSubDir, currFiller, wvPat, kwicLimit);
                        File outputSubDirFile = new File(outputSubDir);
                        String dirname = outputSubDirFile.getName();
                        String subfilename = dirname + "/" + kwicFileName;

                        result.append("<cell ").append("ref=\"").append(formatForXML(subfilename)).append("\">Kwics").append("</cell>");
                    } catch (EmptyKwicFileException e) {
                        kwicFileName = "";
                        result.append("<cell>").append("keine aktiven Kwics").append("</cell>");

                    }
                }
                result.append("</row>\n");
            }
        }
        result.append("</tbody>\n");
        return result.toString();
    }

    /**
     * Escapes the characters that would break element text or the double-quoted attributes built
     * here; apostrophes stay as they are, and str must not be null.
     */
    private String formatForXML(String str) {
        // Ampersands must be escaped first; escaping them after the other replacements would turn
        // "&lt;" into "&amp;lt;". The patterns here contain no regex metacharacters, so replaceAll
        // acts as a literal replacement.
        String res = str.replaceAll("&", "&amp;");
        res = res.replaceAll(">", "&gt;");
        res = res.replaceAll("<", "&lt;");
        res = res.replaceAll("\"", "&quot;");
        return res;
    }
    
    
    
    /**
     * Adds ".xml" or ".html" to match the mode; any other mode returns the name without an
     * extension.
     */
    private String outputFileName(String nameStr, PrinterMode pmode) {
        String outputfile = nameStr;
        if (pmode.equals(PrinterMode.XMLMODE)) {
            outputfile = outputfile + ".xml";
        } else if (pmode.equals(PrinterMode.HTMLMODE)) {
            outputfile = outputfile + ".html";  
        }
        return outputfile;
    }
    
    /**
     * Builds the kwic subdirectory path next to the report, e.g. "out", "Fillers_A_1" and XMLMODE
     * give "out/Fillers_A_1_XML" on Unix, so XML and HTML runs of the same table keep separate
     * kwic folders.
     */
    private String outputSubDirName(String dir, String nameStr, PrinterMode pmode) {
        String outputfile = dir + File.separator + nameStr;
        if (pmode.equals(PrinterMode.XMLMODE)) {
            outputfile = outputfile + "_XML";
        } else if (pmode.equals(PrinterMode.HTMLMODE)) {
            outputfile = outputfile + "_HTML";  
        }
        return outputfile;
    }
    
    /**
     * Create sub dir for kwic-files
     * @param outputSubDir
     * @throws IOException
     */
    private void createOutputSubdir(String outputSubDir) throws IOException {
        // An existing directory is emptied by deleting its direct entries, stopping at the first
        // failed delete; a missing one is created with mkdirs. Either failure ends in an
        // IOException after the result is printed.
        File subdir = new File(outputSubDir);
        boolean success = false;
        if (subdir.exists()) {
            // clean existing sub-directory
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
     * Entry point for the all-gaps report; it returns only the file name, and the file itself is
     * written into printDir.
     */
    public String printAllFillerTables(PrinterMode pmode, String printDir, WVPatternInterface wvPat, 
            KwicStoreInterface store, PrintRest printRest, 
            boolean printSorted, boolean printTags, boolean printComments, boolean printSortNr, 
            KwicFilePrinterXML kwicFilePrinter, int limit, int freqLim) throws ClassNotFoundException, SQLException, FileNotFoundException, IOException, TransformerException {

        this.updateSettings(pmode, wvPat, store, printRest, printSorted, printTags, printComments, printSortNr,
            kwicFilePrinter, limit, freqLim);

        
        // Prepare output
        String nameStr = "Fillers_" + Normalize.formatForFilename(wvPat.getNameForFile() + "_" + wvPat.getID());
        String outputfile = outputFileName(nameStr, pmode);   
        String outputSubDir = outputSubDirName(printDir, nameStr, pmode);
        // The kwic subdirectory is created or emptied only when kwic files will actually be
        // written into it.
        if (kwicFilePrinter != null) {
            createOutputSubdir(outputSubDir);
        }
        String content = createXMLFrame(createAllFillerTables(outputSubDir), FillerFileType.ALLGAPS);
        
        // The XML is always built first; HTML mode only replaces it with the stylesheet's output
        // before writing.
        if (pmode.equals(PrinterMode.HTMLMODE)) {
            content = transformXML(xsltFilePath, content);
        }
        createFile(printDir + File.separator + outputfile, content);
        return outputfile;
    }

    
    /**
     * Compiles the stylesheet from file on each call, using Saxon's factory class directly rather
     * than the JAXP lookup, and transforms the in-memory XML into a string.
     */
    private String transformXML(String xsltFileName, String xmlcontent) throws TransformerException {
        StringWriter strWr = new StringWriter();

        StringReader xmlStrReader = new StringReader(xmlcontent);

        File xsltFile = new File(xsltFileName);
        Source xsltSource = new StreamSource(xsltFile);

        Source xmlSource = new StreamSource(xmlStrReader);
        Result res = new StreamResult(strWr);

        TransformerFactory transFact = new TransformerFactoryImpl();
        Transformer trans = transFact.newTransformer(xsltSource);
        trans.transform(xmlSource, res);
        return strWr.toString();
    }

    /**
     * Starts with one row listing every pattern field numbered from 2. Variant fields get a
     * fieldref attribute in the same numbering as the field attribute from varPosStringForLink.
     * One table per single filler table follows.
     */
    private String createAllFillerTables(String outputSubDir) throws ClassNotFoundException, SQLException, IOException, TransformerException {
        StringBuilder res = new StringBuilder();
        List<Integer> variants = wvPat.getVariantPositions();
        res.append("<fillerPosTable><row>");
        for (int i=0; i < wvPat.getElems().size(); i++) {
            if (variants.contains(i)) {
                // display cosmas numbering of fields, not our own numbering starting with 0
                res.append("<cell fieldref=\"").append(i + 2).append("\"><fieldname>Feld ").append(i + 2).append("</fieldname> ").append(formatForXML(wvPat.getElems().get(i))).append("</cell>");
            } else {
                res.append("<cell>").append("<fieldname>Feld ").append(i + 2).append("</fieldname> ").append(formatForXML(wvPat.getElems().get(i))).append("</cell>");
            }
        }
        res.append("</row></fillerPosTable>\n");
        
        // Copied into a new list so that sorting by FillerTable's natural order leaves the
        // pattern's own collection untouched.
        List<FillerTable> fillertabs = new ArrayList<>(wvPat.getAllSingleFillerTables(store));
        Collections.sort(fillertabs);
        for (FillerTable tab : fillertabs) {
            res.append(createTableForFiller(tab, outputSubDir));
        }
        return res.toString();
    }

    /**
     * Entry point for one gap: splitTags selects the tag-split layout, saved under a name ending
     * in "_AllTags", otherwise a single GAP table.
     */
    public String printFillerTable(
            PrinterMode pmode, String dir, WVPatternInterface wvPat, FillerTable fillTab, 
            KwicStoreInterface store, PrintRest printRest, boolean printSorted, boolean printTags,
            boolean printComments, boolean printSortNr, boolean splitTags, 
            KwicFilePrinterXML kwicFilePrinter, int limit, int freqLim) throws FileNotFoundException, IOException, ClassNotFoundException, SQLException, TransformerException {

        this.updateSettings(pmode, wvPat, store, printRest, printSorted, printTags, printComments, printSortNr,
                kwicFilePrinter, limit, freqLim);

        String outputfile = new String();

        String pos = fillTab.getVarPosStr();

        String content = "";
        if (splitTags) {
            // The "_AllTags" suffix keeps the split report and its kwic folder apart from the
            // plain report for the same field.
            String nameStr = "Filler_" + Normalize.formatForFilename(wvPat.getNameForFile()) + "_" + wvPat.getID() + "_Field" + Normalize.formatForFilename(pos) + "_" +"AllTags";
            outputfile = outputFileName(nameStr, pmode);
            String outputSubDir = outputSubDirName(dir, nameStr, pmode);
            if (kwicFilePrinter != null) {
                createOutputSubdir(outputSubDir);
            }
            content = createXMLFrame(createTagTablesForFiller(fillTab, outputSubDir), FillerFileType.TAGSPLIT);
        } else {
            String nameStr = "Filler_" + Normalize.formatForFilename(wvPat.getNameForFile()) + "_" + wvPat.getID() + "_Field" + Normalize.formatForFilename(pos);
            outputfile = outputFileName(nameStr, pmode);   
            String outputSubDir = outputSubDirName(dir, nameStr, pmode);
            if (kwicFilePrinter != null) {
                createOutputSubdir(outputSubDir);
            }
            content = createXMLFrame(createTableForFiller(fillTab, outputSubDir), FillerFileType.GAP);
        }

        if (pmode.equals(PrinterMode.HTMLMODE)) {
            content = transformXML(xsltFilePath, content);
        }

        createFile(dir + File.separator + outputfile, content);

        return outputfile;
    }

    /**
     * Overload for a tag combination; the normalized combination string is part of the file name,
     * so each combination gets its own report and kwic folder.
     */
    public String printFillerTable(
            PrinterMode pmode, String dir, WVPatternInterface wvPat, FillerTable fillTab, 
            KwicStoreInterface store, String combination, PrintRest printRest, 
            boolean printSorted, boolean printTags, boolean printComments, boolean printSortNr,
            KwicFilePrinterXML kwicFilePrinter, int limit, int freqLim) throws FileNotFoundException, IOException, TagCombinationException, ClassNotFoundException, SQLException, TransformerException {

        this.updateSettings(pmode, wvPat, store, printRest, printSorted, printTags, printComments, printSortNr,
                kwicFilePrinter, limit, freqLim);


        String pos = fillTab.getVarPosStr();

        String nameStr = "Filler_" + Normalize.formatForFilename(wvPat.getNameForFile()) + "_" + wvPat.getID() + "_" + "Field" + Normalize.formatForFilename(pos) + "_" + "TagsComb_" + Normalize.formatForFilename(combination);
        String outputfile = outputFileName(nameStr, pmode);   
        String outputSubDir = outputSubDirName(dir, nameStr, pmode);
        if (kwicFilePrinter != null) {
            createOutputSubdir(outputSubDir);
        }
        String content = createXMLFrame(createTagCombinationTables(fillTab, combination, outputSubDir), FillerFileType.TAGCOMB);

        if (pmode.equals(PrinterMode.HTMLMODE)) {
            content = transformXML(xsltFilePath, content);
        }

        createFile(dir + File.separator + outputfile, content);

        return outputfile;
    }

    /**
     * Wraps the content in the root element, whose nrKwics attribute is the number of kwic matches
     * the pattern has in the current store; wvPat and store must already be set by updateSettings.
     */
    private String createXMLFrame(String content, FillerFileType type) throws ClassNotFoundException, SQLException, IOException, TransformerException {
        StringBuilder result = new StringBuilder();
        result.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n");
        result.append("<fillerfile").append(" type=\"").append(type.name()).append("\"").append(" cite=\"").
            append(createCitation()).append("\"").append(" nrKwics=\"").
            append(wvPat.getKwicMatches(store.getID()).size()).append("\">\n");
        result.append(content);
        result.append("</fillerfile>\n");
        return result.toString();
    }

    private void createFile(String filename, String content) throws FileNotFoundException, IOException {
        FileHelper.createFile(filename, content, encoding);
    }

    /**
     * Picks the source attribution from the store type: the two C2 types share one text, the two
     * sketch types share another, and any other type yields an empty cite attribute.
     */
    private String createCitation() {
        String cite = "";
        if (store.getType().equals(KwicStoreType.COLLOC_C2)
                || store.getType().equals(KwicStoreType.KWIC_C2)) {
            cite = "Basiert auf KWIC-Zeilen extrahiert mit COSMAS II (http://www.ids-mannheim.de/cosmas2)";
        } else if (store.getType().equals(KwicStoreType.KWIC_SKETCH)
                || store.getType().equals(KwicStoreType.KWIC_SKETCH_V2)) {
            cite = "Basiert auf KWIC-Zeilen extrahiert mit Sketch Engine (https://www.sketchengine.co.uk/)";
        }
        return cite;
    }

}
