/*
 * Declares what a model must offer the controller. It opens, creates, locks and deletes archives
 * backed by a database, and holds the focussed store with its pattern store. It also keeps the
 * export settings, writes the export files and reads or toggles kwic activity. Most methods
 * declare checked exceptions, often SQLException or a bare Exception, which callers must catch.
 * Each print method returns a String and takes its options from the setters declared here. The
 * three nested enums return their German display labels from toString, so their values can be
 * listed in the UI as they are.
 */
package quavivia.control;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import quavivia.core.CollocationCluster;
import quavivia.core.CollocationProfile;
import quavivia.core.FillerTable;
import quavivia.core.GroupOfTaggedElems;
import quavivia.core.KwicInterface;
import quavivia.core.KwicStoreInterface;
import quavivia.core.StoreEntry;
import quavivia.core.StoreIndex;
import quavivia.core.TaggedElem;
import quavivia.core.WVPatternInterface;
import quavivia.core.WVPatternStoreInterface;
import quavivia.dao.DBAccess;
import quavivia.exception.LockedException;
import quavivia.exception.TagCombinationException;

public interface ModelInterface {

    // loadConfigFile
    String initializeWithConfigFile(String dbPath, boolean logVisualizer) throws FileNotFoundException, IOException, SQLException, ClassNotFoundException, Exception;

    void initializeDefault(String dbPath) throws SQLException, ClassNotFoundException, Exception;

    /**
     * lockDB and existsDBLock take a folder path, while unlockDB takes the database path.
     */
    void lockDB(String folderPath) throws Exception;

    void unlockDB(String dbPath) throws Exception;

    boolean existsDBLock(String folderPath) throws Exception;

    String getArchivePath();

    // loadConfigFile
    File getArchiveParentDir();

    String loadArchive(String archiveName, boolean logVisualizer) throws Exception;

    boolean archiveLoaded();

    // createNewArchiveDialog
    String createNewArchive(String archiveName, String path) throws Exception;
    // deleteCurrArchive
    void deleteCurrArchive() throws Exception;

    String getConfigPath();

    String getDBPath();
    // printing
    String getFullPrintPath();
    // printerDialog
    boolean hasCustomPrintPath();
    // controller, other methods of model, controller
    DBAccess getDBAccess();

    //printerDialog
    boolean getFreeMatch();

    boolean getCrossSentBorder();

    boolean getPrintTags();

    boolean getPrintComments();

    boolean getPrintSortNr();

    boolean getPrintKwics();

    PrintRest getPrintRest();

    boolean getPrintSorted();

    /**
     * These limits are plain ints here, while the controller reads and updates them as Strings
     * through its print limit methods.
     */
    int getKwicPrintLimit();

    int getFreqPrintLimit();

    PrinterMode getPrinterMode();

    // setDBdialog
    StoreIndex getStoreIndex();

    // tableModelQuavivia, also updateMainWindow
    KwicStoreInterface getFocussedStore();

    void removeStoreEntry(StoreEntry storeEntry) throws Exception;

    WVPatternStoreInterface<? extends WVPatternInterface> getWVPatternStore();

    /**
     * LockedException is declared apart from Exception so a caller can catch the locked case on
     * its own.
     */
    String setDB(String dbPath, boolean logVisualizer) throws LockedException, Exception;

    /**
     * Takes the id of a store entry, while the controller's setFocus receives the StoreEntry
     * itself.
     */
    void setFocus(Long storeEntryId) throws Exception;

    Long getFocusID();

    // loadArchive
    void loadStoreIndex() throws SQLException;

    void loadWVPatternStore() throws Exception;

    // printerDialog
    void setCustomPrintPath(String defaultPrintPath);

    void setDefaultPrintPath();

    void setFreeMatch(boolean freeMatch);

    //printerDialog
    void setPrinterMode(PrinterMode printerMode);

    void setCrossSentBorder(boolean crossSentBorder);

    void setPrintTags(boolean printTags);

    void setPrintComments(boolean printComments);

    void setPrintSortNr(boolean printSortNr);

    void setKwicPrintLimit(int kwicPrintLimit);

    void setFreqPrintLimit(int freqPrintLimit);

    void setPrintKwics(boolean printKwics);

    void setPrintRest(PrintRest printRest);

    void setPrintSorted(boolean printSorted);

    String printWVPattern(WVPatternInterface wvPattern) throws Exception;

    /**
     * Active and inactive pattern ids come in two sets, while the controller's printOverviewFile
     * takes a single set.
     */
    String printOverviewFile(Set<Long> activeWVPatterns, Set<Long> inactiveWVPatterns) throws Exception;

    String printFillerFile(WVPatternInterface wvPattern, FillerTable fillerTable, boolean printTags) throws IOException, ClassNotFoundException, SQLException, TransformerException;

    String printFillerFile(WVPatternInterface wvPattern, FillerTable fillerTable, String splitGroundForm) throws IOException, TagCombinationException, ClassNotFoundException, SQLException, TransformerException;

    String printClusterFile(CollocationProfile clusterStore, boolean printTags) throws IOException, ClassNotFoundException, SQLException, TransformerException;

    String printClusterFile(CollocationProfile clusterStore, String tagName) throws IOException, TagCombinationException, ClassNotFoundException, SQLException, TransformerException;

    String printKwicfile(WVPatternInterface wvPattern, String KwicfilePath) throws Exception;

    /**
     * Returns an Object array whose element types the signature leaves open, while the
     * controller's convertStore returns a StoreEntry. The input file comes before the store type
     * here.
     */
    Object[] convertStore(String storeName, File inputFile, KwicStoreType storeType) throws Exception;

    <S extends WVPatternInterface> void annotateKwicStore(S annotation) throws Exception;

    void removeWVPatAnnotation(Long wvPatId) throws ClassNotFoundException, SQLException;

    /**
     * Maps each pattern id to its count of active kwics.
     */
    Map<Long, Integer> getWVPatsCountsOfActiveKwics() throws ClassNotFoundException, SQLException;

    Set<Long> getKwicIDsOfWVPat(Long wvPatId) throws ClassNotFoundException, SQLException;

    Set<Long> getActiveWVPatternIDs() throws ClassNotFoundException, SQLException;

    Set<WVPatternInterface> getWVPatsOfActiveKwics() throws ClassNotFoundException, SQLException;

    /**
     * Keys are surface strings and values are the matching pattern ids.
     */
    Map<String, Long> getWVPatsOfActiveKwicsSurfaces() throws ClassNotFoundException, SQLException;

    Set<FillerTable> getFillerTables(Long wvPatId) throws ClassNotFoundException, SQLException;

    FillerTable getFillerTableMult(Long wvPatId, List<Integer> elemNrs) throws ClassNotFoundException, SQLException;

    Set<CollocationCluster> getClustersOfStore() throws Exception;

    Set<KwicInterface> getKwicsOfCluster(CollocationCluster cluster) throws SQLException;

    Map<String, Set<TaggedElem>> getTagSplits(GroupOfTaggedElems taggedElems, String tagName) throws ClassNotFoundException, SQLException, TagCombinationException;

    /**
     * The single makeActive flag is applied to every id in the set.
     */
    void updateKwicActiveForGroup_db(Set<Long> ids, boolean makeActive) throws Exception;

    /**
     * Per the controller's matching method, type is one of "wvpat", "filler", "cluster" or "store"
     * and chooses what the id refers to.
     */
    int getNrOfInactiveKwics(Long id, String type) throws Exception;

    /**
     * Chooses how the rest set is handled in an export: NOREST leaves it out, ALL exports it as
     * well, and ONLYREST exports only the rest set.
     */
    enum PrintRest {
        NOREST("Restmenge nicht exportieren"),
        ALL("Restmenge ebenfalls exportieren"),
        ONLYREST("Nur die Restmenge exportieren");

        private final String name;

        PrintRest(String s) {
            name = s;
        }

        /**
         * Returning the label lets a list or combo box show the German text without any mapping.
         */
        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Picks the export format, HTML or XML, shown through the German labels.
     */
    enum PrinterMode {
        HTMLMODE("HTML-Modus"), XMLMODE("XML-Modus");

        private final String name;

        PrinterMode(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Names the input formats that convertStore can read. Each label gives the source tool and,
     * for collocation lists, whether kwics are included; UNKNOWN has its own label.
     */
    enum KwicStoreType {
        KWIC_C2("KWIC-Liste - COSMAS II"),
        KWIC_SKETCH_V2("KWIC-Liste - Sketch Engine"),
        KWIC_SKETCH("KWIC-Liste - Sketch Engine (alt)"),
        KWIC_PLAIN("KWIC-Liste - einfach"),
        COLLOC_C2("Kookkurrenzliste mit KWICs - COSMAS II"),
        COLLOC_C2_NOKWICS("Kookkurrenzliste ohne KWICs - COSMAS II"),
        COLLOC_SE_NOKWICS_V2("Kookkurrenzliste ohne KWICs - Sketch Engine"),
        COLLOC_SE_NOKWICS("Kookkurrenzliste ohne KWICs - Sketch Engine (alt)"),
        KWIC_CORPES("KWIC-Liste - Corpus spanisch"),
        KWIC_CWB("KWIC-Liste - CWB Follkerdaten"),
        UNKNOWN("unbekannt");
        private final String name;

        KwicStoreType(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

}
