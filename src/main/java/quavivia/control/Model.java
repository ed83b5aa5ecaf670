package quavivia.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import quavivia.core.CollocationCluster;
import quavivia.core.CollocationProfile;
import quavivia.core.FillerTable;
import quavivia.core.GroupOfTaggedElems;
import quavivia.core.KwicInterface;
import quavivia.core.KwicStore;
import quavivia.core.KwicStoreInterface;
import quavivia.core.StoreEntry;
import quavivia.core.StoreIndex;
import quavivia.core.TaggedElem;
import quavivia.core.WVPatternInterface;
import quavivia.core.WVPatternStore;
import quavivia.core.WVPatternStoreInterface;
import quavivia.dao.DBAccess;
import quavivia.exception.EmptyKwicFileException;
import quavivia.exception.LockedException;
import quavivia.exception.TagCombinationException;
import quavivia.printers.ClusterFilePrinter;
import quavivia.printers.FillerFilePrinterXML;
import quavivia.printers.KwicFilePrinterXML;
import quavivia.txtio.CollocFileCOSMASTxtConverterNew;
import quavivia.txtio.CollocFileSketchEngineConverter;
import quavivia.txtio.KwicFileCOSMASTxtConverter;
import quavivia.txtio.KwicFileCorpesConverter;
import quavivia.txtio.KwicFileFolkerCWBConverter;
import quavivia.txtio.KwicFilePlainConverter;
import quavivia.txtio.KwicFileSketchEngineConverter;
import quavivia.txtio.TxtConverter;

import org.apache.commons.io.FileUtils;

/**
 * Holds the state of one open archive: its database access, store index, pattern store, the
 * focussed store and all print settings. Opening another archive resets the store references
 * through setDB.
 */
public class Model implements ModelInterface{
    
    private DBAccess dbAccess;
    private WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore;
    private StoreIndex storeIndex;
    private KwicStoreInterface focussedStore;
    //switch for showing or hiding all WVPats of current store
    private boolean showAllWVPats;    

    //configuration settings variables:
    
    //path to config file
    private final String configPath = "config.properties";
    //subdirectories for printed html files
    private final String kwicPath = "kwicfiles";
    private final String overviewPath = "overviewfiles";
    private final String fillerPath = "fillerfiles";
    private final String clusterPath = "clusterfiles";

    //default directory used as parent when no archive is loaded
    private final String defaultArchivesDir = ".";

    //current LeX-Pan archive
    private String currArchive = "";
    private boolean archiveLoaded = false;
    
    //currently used xslt
    private final String xsltFile = "./conf/xsl/quavivia-html.xsl";
    
    //possibility for the user to set a custom print path
    private String customPrintPath;
    
    private PrinterMode printerMode = PrinterMode.HTMLMODE;
    //should F take any filler, even rare one?
    private boolean freeMatch=true;
    //allow matching over sentence border
    private boolean crossSentBorder=false;
    private boolean printTags=true;
    private boolean printComments=true;
    private boolean printSort=true;
    /**
     * -1 is the default KWIC print limit passed on to the printers.
     */
    private int kwicPrintLimit=-1;
    /**
     * Frequency print limit passed on to the printers; defaults to 1.
     */
    private int freqPrintLimit=1;
    private boolean printKwics;
    private PrintRest printRest;
    private boolean printSorted;
    
    
    /**
     * LeX-Pan constructor.
     * Sets the default settings; no archive is loaded.
    */
        public Model(){
            showAllWVPats = false;
            focussedStore=null;

            //frequency printing limit
            freqPrintLimit = 1;
    }
    
    @Override
    public String initializeWithConfigFile(String filePath, boolean checkDB) 
            throws FileNotFoundException, IOException, SQLException, 
            ClassNotFoundException, Exception{
        System.out.println("Check DB: "+checkDB);
        String message = new String();
        Properties prop = new Properties();
        InputStream input = new FileInputStream(filePath);
        prop.load(input);
        input.close();
        //populate model variables with settings loaded above
       
        this.setPrinterMode(PrinterMode.valueOf(prop.getProperty("printmode")));          
        
        // Boolean.parseBoolean yields false for a missing key, so an absent flag switches that
        // option off rather than keeping the default.
        this.setPrintTags(Boolean.parseBoolean(prop.getProperty("printTags")));
        this.setPrintComments(Boolean.parseBoolean(prop.getProperty("printComments")));
        this.setPrintSortNr(Boolean.parseBoolean(prop.getProperty("printSort")));
        this.setFreeMatch(Boolean.parseBoolean(prop.getProperty("freeMatch")));
        this.setCrossSentBorder(Boolean.parseBoolean(prop.getProperty("ignSentBorder")));
        System.out.println("PRINTPATH: "+prop.getProperty("customprintpath"));
        if(prop.getProperty("customprintpath")!=null){
        this.setCustomPrintPath(prop.getProperty("customprintpath"));
        System.out.println("CUSTOMOPRINTTEST: "+this.customPrintPath);
        }else{
            setDefaultPrintPath();
        }
        String arch = prop.getProperty("archive");
        // A blank or whitespace-only archive entry means no archive is opened; the print settings
        // read above still apply.
        if(arch != null && !arch.matches("\\s*")){
            //load the archive, which has been set in config file
                message = loadArchive(prop.getProperty("archive"), checkDB);
            
            // loadArchive already loads the store index and pattern store through setDB; they are
            // loaded here a second time.
            loadStoreIndex();           
            loadWVPatternStore();
            archiveLoaded = true;
        }else{
            archiveLoaded = false;
        }
        return message;
    }
    
    @Override
    public void initializeDefault(String defDir) throws SQLException,
            ClassNotFoundException, Exception{
        setPrinterMode(PrinterMode.HTMLMODE);
        setPrintTags(true);
        setPrintComments(true);
        setPrintSortNr(true);
        setFreeMatch(true);
        setCrossSentBorder(false);
    }
    
    @Override
    public boolean archiveLoaded() {
        return archiveLoaded;
    }
    
    @Override
    public File getArchiveParentDir(){
        String archiveDir = defaultArchivesDir;
        if(getArchivePath()!=null && !getArchivePath().equals("")){
            File arch = new File(getArchivePath());
            archiveDir = arch.getAbsoluteFile().getParentFile().getAbsolutePath();
        }
        return new File(archiveDir);
    }
    
    @Override
    public String loadArchive(String dir, boolean checkDB) throws Exception{
        String message = new String();
        File archiveDir = new File(dir);
        if(archiveDir.isDirectory()){
            //check if db-folder is there. Yes -> set db
            File dbDir = new File(archiveDir, "db");
            if(dbDir.exists()){
                message = this.setDB(dbDir.getAbsolutePath(), checkDB);
                currArchive = dir;
                // A new archive drops any custom print path, so output goes to the archive's own
                // print directory.
                this.customPrintPath=null;
                archiveLoaded = true;
            }else{
                throw new Exception("Archivverzeichnis " + archiveDir.getPath()
                   + " enthält kein Datenbank-Verzeichnis.");
            }
        }else{
            
            throw new Exception("Ungültiger Pfad zu Archiv: " + 
                    archiveDir.getPath());
        }
        return message;
    }

    @Override
    public void deleteCurrArchive() throws Exception{
        // an empty or blank path is refused
        if(this.getArchivePath() == null || this.getArchivePath().matches("\\s*")){
            throw new Exception("Ungültiger Pfad zu Archiv: " + 
            this.getArchivePath());
        }else{
            //delete archive
            File archiveDir = new File(this.getArchivePath());
            //first set null path and unload DB, so the tables in the db are unlocked and any
            //modification on their files can be made.
            unloadCurrArchive();
            FileUtils.deleteDirectory(archiveDir);
        }
    }
    
    private void unloadCurrArchive() throws Exception{
        this.archiveLoaded = false;
        // After this, getArchivePath returns "" and getFullPrintPath falls back to a print
        // directory relative to the working directory.
        this.currArchive = null;
        setDB(null, false);
    }
    
    @Override
    public String getArchivePath(){
        if(currArchive != null){
            return currArchive;
        }else{
            return "";
        }
    }
    
    @Override
    public String createNewArchive(String name, String parentDir)
            throws Exception{
        //check if archive name is unique and valid
        if(isValidName(name)){
            // The "quavivia_" prefix is added after validation; the returned name carries it. For
            // example "test" becomes "quavivia_test".
            name = "quavivia_" + name;
            File parent = new File(parentDir);
            if(parent.exists() && parent.isDirectory()){
                File dir = new File(parentDir + File.separator + name);
                if(!dir.exists()){
                    //create new folder with db-dir
                    File dbDir = new File(dir, "db");
                    // The result of the db directory creation is overwritten by the print
                    // directory result, so only a failure on the print directory is reported.
                    boolean success = dbDir.mkdirs();
                    //..and print dir
                    File printDir = new File(dir, "print");
                    success = printDir.mkdirs();
                    // The archive is loaded before the success check, so it may be open even when
                    // the exception below is thrown.
                    this.loadArchive(dir.getAbsolutePath(), false);
                    if(!success){
                       throw new Exception("Fehler beim Anlegen des neuen Archivverzeichnisses " +
                                dir.getAbsolutePath());
                    }
                }else{
                    throw new Exception("Archiv mit dem Namen " + name + 
                            " existiert bereits.");
                }
            }else{
               throw new Exception("Eltern-Verzeichnis " + parentDir + " ist " +
                       "nicht valide.");
            }
        }else{
           throw new Exception("Archivname '" + name + 
                   "' ist nicht valide. Der Archivname darf keine Sonderzeichen"
                   + " (außer - und _), Umlaute oder Leerzeichen enthalten.");
        }
        return name;
    }
    
    private boolean isValidName(String name){
        boolean valid=true;
        //only ASCII letters, digits, '-' and '_' are allowed
        Pattern validChars = Pattern.compile("[A-Za-z\\-_0-9]+");
        Matcher m = validChars.matcher(name);
        if(m.matches()){
            valid =true;
        }else{
            valid = false;
        }
        return valid;
    }
    // **********GETTERS*************
    
    /**
     * Returns config path, which is not absolute but relative to root of quavivia application.
     * @return path string (relative)
     */
    @Override
    public String getConfigPath(){
        return configPath;
    }
    
    /**Returns the path to the database directory of current archive.
     * 
     * @return path of current db dir (absolute) or null if no db is initialized
     */
    @Override
    public String getDBPath(){
        if(dbAccess!=null){
        // The DBAccess destination is the "mwx_tabs" path inside the db directory, so its parent
        // is the db directory itself.
        File destDir = new File(dbAccess.getDestDir());
        return destDir.getParent();
        }else{
        return null;
        }
    }
    /**Returns the mode of printing
     * 
     * @return 
     */
    @Override
    public PrinterMode getPrinterMode(){
        return printerMode;
    }
    /**Returns the free matching state of the model
     * 
     * @return Freie Füller erlaubt
     */
    @Override
    public boolean getFreeMatch(){
        return freeMatch;
    }
    
    @Override
    public boolean getPrintTags(){
        return printTags;
    }
    
    @Override
    public boolean getPrintComments(){
        return printComments;
    }
    
    @Override
    public boolean getPrintSortNr(){
        return printSort;
    }
    
    @Override
    public boolean getPrintSorted(){
        return printSorted;
    }
    
    @Override
    public boolean getCrossSentBorder(){
        return crossSentBorder;
    }
    
    @Override
    public boolean getPrintKwics(){
        return printKwics;
    }
    
    @Override
    public PrintRest getPrintRest(){
        return printRest;
    }
    
    @Override
    public StoreIndex getStoreIndex(){
        return storeIndex;
    }
    
    @Override
    public Long getFocusID(){
        if(this.getFocussedStore()!=null){
            return this.getFocussedStore().getID();
        }else{
            // -1 is the "no focus" value that setFocus and getWVPatsOfActiveKwics test for.
            return (long) -1; //no focus is set
        }
    }
    
    @Override
    public KwicStoreInterface getFocussedStore(){
        return focussedStore;
    }
    
    @Override
    public WVPatternStoreInterface<? extends WVPatternInterface> getWVPatternStore(){
        return wvPatStore;
    }
    
    @Override
    public void loadWVPatternStore(){
        wvPatStore = new WVPatternStore<>(dbAccess);
    }

    @Override
    public Set<Long> getActiveWVPatternIDs()
            throws ClassNotFoundException, SQLException{
        Set<Long> wvPatIDs = new HashSet<Long>();
        // With showAllWVPats set, every pattern in the store is returned; otherwise only patterns
        // that occur in active KWICs of the focussed store, which needs a focus.
        if(this.showAllWVPats){
            wvPatIDs= getWVPatternStore().getElementIDs();            
        }else{
           wvPatIDs = getWVPatsCountsOfActiveKwics().keySet();
        }
        return wvPatIDs;
    }
    
    /**Resets to the default print path by removing the custom print path.
     * 
     */
    @Override
    public void setDefaultPrintPath(){
        customPrintPath = null;
    }

    /**Sets the object as well as the DBAccess for mwx_tabs to a new directory.
     * For a null directory it sets all refences to null
     * @param dir path to the database
     * @param checkDB true if DB shall be checked and repaired on loading
     * @throws Exception
     */
    @Override
    public String setDB(String dir, boolean checkDB) 
            throws LockedException,Exception {
        String message = new String();
        //check if db is locked
        if(dir != null && existsDBLock(dir)){
                throw new LockedException(dir);
        }
        //reset all references. after changing the DB they will be set correctly
        wvPatStore = null;
        storeIndex = null;
        focussedStore = null;
        // The focussed store was already nulled just above, so getFocusID returns -1 and
        // setFocus(-1) leaves the focus empty without opening any store.
        setFocus(-1L);
        // set DBlock for NEW DB and remove from OLD DB
        if(this.getDBPath() != null){
            this.unlockDB(this.getDBPath());
        }
        if(dir != null){
            dbAccess = new DBAccess(dir+File.separator+"mwx_tabs");
            // getDBPath is the parent of the DBAccess destination, i.e. dir itself, so the lock
            // file lands in the same directory that existsDBLock checked above.
            this.lockDB(this.getDBPath());
            if(checkDB){
               message =  checkDB();
            }
            // The store index and pattern store are reloaded only after any repair by checkDB, so
            // they read the repaired tables.
            loadStoreIndex();
            loadWVPatternStore();
        }else{
            this.dbAccess = null;
        }
        return message;
    }
    
    /**
     * Checks db table-by-table for missing columns (SNR, STAT_TYPE, ACTIVE)
     * and adds them where missing; also converts the LLR column to DOUBLE.
     * Does NOT check for corrupt index files or other problems that might be
     * related to database DATA corruption.
     * @return report of the changed tables
     * @throws Exception 
     */
    private String checkDB() throws Exception{
         // Each missing column is added and the names of the changed tables are listed; the LLR
         // conversion always runs and adds no report line.
         StringBuilder res = new StringBuilder();
         if(!dbAccess.checkForColumnSNR().isEmpty()){           
             Set<String> chTabs = dbAccess.checkAndRepairColumnSNR();
             res.append("Column SNR added in the following tables: ");
             for(String chT : chTabs){
                 res.append(chT + " ");
             }
         }
         if(!dbAccess.checkForColumnStatType().isEmpty()){           
             Set<String> chTabs = dbAccess.checkAndRepairColumnStatType();
             res.append("\nColumn STAT_TYPE added in the following tables: ");
             for(String chT : chTabs){
                 res.append(chT + " ");
             }
         }
         if(!dbAccess.checkForKwicActiveColumn().isEmpty()){           
             Set<String> chTabs = dbAccess.checkAndRepairKwicActiveColumn();
             res.append("\nColumn ACTIVE added in the following tables: ");
             for(String chT : chTabs){
                 res.append(chT + " ");
             }
         }
         dbAccess.llr_column_to_doubletype();
         return res.toString();
    }
        
    /**sets the focus to a kwic store, with given ID
     *
     * @param id store ID or -1 for no focus
     */
    @Override
    public void setFocus(Long id) throws Exception{
        Long prevFocussed = this.getFocusID();
        // Refocussing the same ID keeps the existing store object instead of reloading it.
        if(!id.equals(prevFocussed)){
            if(id.equals(-1L)){
            //make reference to focus null
                focussedStore=null;
            }else{
                // Only stores listed in the store index can be focussed; the collocation types get
                // a CollocationProfile, which is also told the previous focus ID, and every other
                // type gets a plain KwicStore.
                ModelInterface.KwicStoreType storeType = getStoreIndex().getStoreEntry(id).getType();
                if(storeType.equals(ModelInterface.KwicStoreType.COLLOC_C2) ||
                        storeType.equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS) ||
                        storeType.equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS) ||
                        storeType.equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2)){
                    focussedStore = new CollocationProfile(id, prevFocussed, dbAccess);
                }else{
                    focussedStore = new KwicStore(id, dbAccess);
                }
            }
        }
    }
    

    /** Set a group of KWICs (by IDs) to active or inactive in db for current group
     * 
     * @param kwicIDs
     * @param isActive
     * @throws Exception 
     */
    @Override
    public void updateKwicActiveForGroup_db(Set<Long> kwicIDs, boolean isActive) throws Exception{
            focussedStore.updateKwicActiveForGroup_db(kwicIDs, isActive);
    }

    /**Locks the database directory provided in the path
     * 
     * @param dir absolute path string 
     * @throws Exception 
     */
    @Override
    public void lockDB(String dir) throws Exception{
        // Locking is an empty marker file named "lock"; createNewFile leaves an existing file in
        // place.
        if(dir == null){
            throw new Exception("Directory is null");
        }
        System.out.println("Lock db: "+this.getDBPath());
        File dblock = new File(dir+File.separator+"lock");
        dblock.createNewFile();
    }
        
    @Override
    public boolean existsDBLock(String dir) throws Exception{
        if(dir == null){
            throw new Exception("Directory is null");
        }
        File dblock = new File(dir+File.separator+"lock");
        return dblock.exists();
    }
    
    /**Unlocks the database directory provided in the path
     * 
     * @param dir if null, do nothing
     * @throws Exception 
     */
    @Override
    public void unlockDB(String dir) throws Exception{
        if(dir != null){
           File dblock = new File(dir+File.separator+"lock");
           if(dblock.exists()){
            dblock.delete();
           }
        }
    }
    
    // **********SETTERS*************
    @Override
    public void setFreeMatch(boolean freeMatch){
        this.freeMatch=freeMatch;
    }
    
    @Override
    public void setPrintTags(boolean printTags){
        this.printTags=printTags;
    }
    
    @Override
    public void setPrintComments(boolean printC){
        this.printComments=printC;
    }
    
    @Override
    public void setPrintSortNr(boolean printS){
        this.printSort=printS;
    }
    
    @Override
    public void setCrossSentBorder(boolean cross){
        this.crossSentBorder=cross;
    }
    
    @Override
    public void setPrintKwics(boolean printK){
        this.printKwics=printK;
    }
    
    @Override
    public void setPrintRest(PrintRest printR){
        this.printRest=printR;
    }
    
    @Override
    public void setPrintSorted(boolean printS){
        this.printSorted=printS;
    }
    
    @Override
    public String printKwicfile(WVPatternInterface wvPat, String subdir) throws Exception{
        StringBuilder feedback = new StringBuilder();
        StringBuilder path = new StringBuilder();
        path.append(getFullPrintPath());
        path.append(File.separator+this.kwicPath);
        // An empty subdir writes straight into the kwicfiles directory; otherwise the subdirectory
        // is created one level deep if it is absent.
        if(!subdir.isEmpty()){
            path.append(File.separator+subdir);
            File testdir = new File(path.toString());
            if(!testdir.isDirectory()){
                testdir.mkdir();
            }
        }
        KwicStoreInterface kwicStore = getFocussedStore();
        KwicFilePrinterXML overviewPrinter = new KwicFilePrinterXML(this.xsltFile, kwicStore);
        String kwicfile = overviewPrinter.printKwicFile(this.getPrinterMode(), path.toString(), wvPat);
        feedback.append("<br>Kwicdatei exportiert: "+kwicfile+"\n");
        return feedback.toString();
    }
    
    /**
     * Prints the filler tables and the KWIC file of the given pattern for the current store.
     * @throws Exception 
     */
    @Override
    public String printWVPattern(WVPatternInterface wvPat) throws Exception{
        StringBuilder feedback = new StringBuilder();
        KwicStoreInterface kwicStore = this.getFocussedStore();
        KwicFilePrinterXML kwicFilePrinter = null;
        // A KWIC printer is passed to the filler printer only when KWICs are to be printed; null
        // means the filler tables come without KWICs.
        if(this.getPrintKwics()){
            kwicFilePrinter = new KwicFilePrinterXML(xsltFile, this.getFocussedStore());
        }
        FillerFilePrinterXML ffPrinter = new FillerFilePrinterXML(xsltFile);
        String fillerfile = ffPrinter.printAllFillerTables(this.getPrinterMode(), getFullPrintPath()+File.separator+this.fillerPath, 
                wvPat, kwicStore, this.getPrintRest(),this.getPrintSorted(),
                this.getPrintTags(), this.getPrintComments(), this.getPrintSortNr(),
                kwicFilePrinter, this.getKwicPrintLimit(), this.getFreqPrintLimit());
        feedback.append("Füllerdatei: fillerfiles/"+fillerfile);
        KwicFilePrinterXML overviewPrinter = new KwicFilePrinterXML(xsltFile, kwicStore);
        try{
            String kwicfile = overviewPrinter.printKwicFile(this.getPrinterMode(), getFullPrintPath()+File.separator+this.kwicPath, wvPat);
            feedback.append("<br>KWIC-Datei: kwicfiles/"+kwicfile);
        }catch(EmptyKwicFileException e){
            feedback.append("<br>KWIC-Datei enthält keine aktiven KWICs und "
                    + "wurde darum nicht erstellt.");
        }
        return feedback.toString();
    }
    
    /**Sets the mode witch which reports will be printed.
     * 
     * @param mode
     */
    @Override
    public void setPrinterMode(PrinterMode mode){
        this.printerMode = mode;
    }
    
    @Override
    public String getFullPrintPath(){
        String res = "";
        System.out.println("CUSTOMPRINTPATH: "+customPrintPath);
        // Without a custom path, output goes to the "print" directory under the current archive.
        if(customPrintPath == null){
            res = this.getArchivePath() + File.separator +"print";
        }else{
            res = customPrintPath;
        }
        return res;
    }
    
    /**Returns whether a custom print path setting is present.
     * This is only the case if a export path different from the the default path
     * (archive path plus "\print") is chosen by the user.
     * 
     * @return true - if custom path has been set
     *         false - if no custom path has been set
     */
    @Override
    public boolean hasCustomPrintPath(){
        if(customPrintPath == null){
            return false;
        }else{
            return true;
        }
    }
    
    @Override
    public void setCustomPrintPath(String path){
        this.customPrintPath = path;
    }
    
    @Override
    public DBAccess getDBAccess(){
        return this.dbAccess;
    }
    
    
    @Override
    public <S extends WVPatternInterface> void annotateKwicStore (S wvPat) throws Exception{
        KwicStoreInterface<? extends KwicInterface> store = this.getFocussedStore();
        // The focus word is passed only when the store has a unique one; otherwise annotation gets
        // an empty string.
        String focusWord = "";
        if(store.hasUniqueFocus()){
            focusWord = store.getFocusWord();
        }
        store.annotateAllKwics((WVPatternStoreInterface<S>) wvPatStore, wvPat, focusWord, freeMatch, crossSentBorder);
    }

    @Override
    public void removeStoreEntry(StoreEntry entry) throws Exception{
        
        // Removing the focussed store clears the focus reference so no stale store stays focussed.
        if(this.getFocusID().equals(entry.getID())){
            this.focussedStore = null;
        }
        storeIndex.removeStore(entry);
    }
    
    @Override
    public void removeWVPatAnnotation(Long wvPatID) throws ClassNotFoundException, SQLException{
        KwicStoreInterface<? extends KwicInterface> store = this.getFocussedStore();
        store.removeAnnotationFromGroup(store.getElementIDs(), wvPatID,
                    this.wvPatStore);
    }
    
    @Override
    public Map<Long, Integer> getWVPatsCountsOfActiveKwics() throws ClassNotFoundException, SQLException{
        // Every pattern of the store keeps its entry; only its active KWICs are counted.
        Map<Long, Integer> counts = new HashMap<Long, Integer>();
        KwicStoreInterface<? extends KwicInterface> store = this.getFocussedStore();
        for(Long wvPatID : store.getAllWVPatCounts().keySet()){
            counts.put(wvPatID, store.getKwicSurfaceSplitsForWVPattern(wvPatID, true).size());
        }
        return counts;
    }
    
    /** Returns the IDs of the kwics that match the wv patterns defined by wvPatID.
     * 
     * @param wvPatID
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException 
     */
    @Override
    public Set<Long> getKwicIDsOfWVPat(Long wvPatID) throws ClassNotFoundException, SQLException{
        return wvPatStore.getElem(wvPatID).getKwicMatches(this.getFocusID());        
    }
    
    /**
     * Prints an overview file listing the given WV patterns
     * together with their KWIC examples from the focussed store.
     * 
     * @param wvPatIDs
     * @param kwicIDs
     * @return
     * @throws Exception 
     */
    @Override
    public String printOverviewFile(Set<Long> wvPatIDs, Set<Long> kwicIDs) throws Exception{
        StringBuilder feedback = new StringBuilder();
        KwicFilePrinterXML overviewPrinter = new KwicFilePrinterXML(xsltFile, this.getFocussedStore());
        try{
            String fileName = overviewPrinter.printOverviewFile(this.getPrinterMode(), getFullPrintPath()+File.separator+this.overviewPath, 
                this.wvPatStore, wvPatIDs, kwicIDs, this.getPrintRest());
            feedback.append("Überblicksdatei: overviewfiles/"+fileName);
        }catch(EmptyKwicFileException e){
            feedback.append("Überblicksdatei enthält keine aktiven KWICs und "
                    + "wurde darum nicht erstellt.");
        }
        return feedback.toString();
    }
    
    @Override
    public Set<CollocationCluster> getClustersOfStore() throws Exception{
        KwicStoreInterface store = this.getFocussedStore();
        // Only the four collocation types are backed by a CollocationProfile, so the cast below is
        // valid only after this check.
        if(!store.getType().equals(ModelInterface.KwicStoreType.COLLOC_C2) && 
                !store.getType().equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS) &&
                !store.getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS) &&
                !store.getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2)){
            throw new Exception("Fokussierter Store ist keine Kookkurrenzliste.");
        }
        return ((CollocationProfile) store).getAllClusters();
    }
    
    @Override
    public Set<KwicInterface> getKwicsOfCluster(CollocationCluster clus) throws SQLException{
        Set<KwicInterface> kwics = new HashSet<KwicInterface>();
        KwicStoreInterface store = this.getFocussedStore();
        for(Long id: clus.getKwicIDs()){
            kwics.add((KwicInterface) store.getElem(id));
        }
        return kwics;
    }
    
    @Override
    public String printFillerFile(WVPatternInterface wvPat, FillerTable fillTab, boolean splitTags) throws
            IOException, ClassNotFoundException, SQLException, TransformerException{
        FillerFilePrinterXML ffPrinter = new FillerFilePrinterXML(xsltFile);
        KwicFilePrinterXML kwicFilePrinter = null;
        if(printKwics){
            kwicFilePrinter = new KwicFilePrinterXML(xsltFile, this.getFocussedStore());
        }        
        
        String fileName = ffPrinter.printFillerTable(this.getPrinterMode(), getFullPrintPath()+File.separator+this.fillerPath, 
                wvPat, fillTab, this.getFocussedStore(), this.getPrintRest(), this.getPrintSorted(),
                this.getPrintTags(), this.getPrintComments(), this.getPrintSortNr(), splitTags, 
                 kwicFilePrinter, this.kwicPrintLimit, this.freqPrintLimit);
        return fileName;
    }
    
    @Override
    public String printFillerFile(WVPatternInterface wvPat, FillerTable fillTab, String combination) throws
            IOException, TagCombinationException, ClassNotFoundException, SQLException, TransformerException{
        FillerFilePrinterXML ffPrinter = new FillerFilePrinterXML(xsltFile);
        KwicFilePrinterXML kwicFilePrinter = null;
        if(printKwics){
            kwicFilePrinter = new KwicFilePrinterXML(xsltFile, this.getFocussedStore());
        }   
        String fileName = ffPrinter.printFillerTable(this.getPrinterMode(), getFullPrintPath()+File.separator+this.fillerPath, 
                wvPat, fillTab, this.getFocussedStore(), combination, this.getPrintRest(), this.getPrintSorted(),
                this.getPrintTags(), this.getPrintComments(), this.getPrintSortNr(), kwicFilePrinter, this.kwicPrintLimit,
                this.freqPrintLimit);
        return fileName;
    }
    
    @Override
    public String printClusterFile(CollocationProfile prof, boolean splitTags) throws
            IOException, ClassNotFoundException, SQLException, TransformerException{
        ClusterFilePrinter clPrinter = new ClusterFilePrinter(xsltFile);
        KwicFilePrinterXML kwicFilePrinter = null;
        if(this.getPrintKwics()){
            kwicFilePrinter = new KwicFilePrinterXML(xsltFile, this.getFocussedStore());
        }        
        
        String fileName = clPrinter.printCluster(this.getPrinterMode(), getFullPrintPath()+File.separator+this.clusterPath, 
                prof, this.getPrintRest(), this.getPrintSorted(),
                this.getPrintTags(), this.getPrintComments(), this.getPrintSortNr(), 
                splitTags, 
                 kwicFilePrinter, this.getKwicPrintLimit(), this.getFreqPrintLimit());
        return fileName;
    }
    
    @Override
    public String printClusterFile(CollocationProfile prof, String combination) throws
            IOException, TagCombinationException, ClassNotFoundException, SQLException, TransformerException{
        ClusterFilePrinter clPrinter = new ClusterFilePrinter(xsltFile);
        KwicFilePrinterXML kwicFilePrinter = null;
        if(this.getPrintKwics()){
            kwicFilePrinter = new KwicFilePrinterXML(xsltFile, this.getFocussedStore());
        }   
        String fileName = clPrinter.printCluster(this.getPrinterMode(), 
                this.getFullPrintPath()+File.separator+this.clusterPath, 
                prof, combination, this.getPrintRest(), this.getPrintSorted(),
                this.getPrintTags(), this.getPrintComments(), this.getPrintSortNr(), 
                kwicFilePrinter, this.getKwicPrintLimit(), this.getFreqPrintLimit());
        return fileName;
    }

    @Override
    public void loadStoreIndex() throws SQLException{
        storeIndex = new StoreIndex(dbAccess);
        storeIndex.load();
    }
    
   /**
    * Converts the given inputFile into a KwicStore of the given type and adds a
    * corresponding {@link StoreEntry} to {@link #storeIndex}.
    * <br/>Returns an array containing the new StoreEntry (Object[0]), a status 
    * string (Object[1]) and a message (Object[2]) with additional information
    * for the user. The status string indicates whether or not the action has been 
    * successful (depending on the type of {@link quavivia.txtio.TxtConverter} used).
    * @param name
    * @param inputFile
    * @param type
    * @return Object[] with StoreEntry, resultCode String and message String (for user)
    * @throws Exception 
    */
    @Override
    public Object[] convertStore(String name, File inputFile, 
            ModelInterface.KwicStoreType type) throws Exception{
        TxtConverter converter = null;
        switch(type){
            case KWIC_C2: converter = new KwicFileCOSMASTxtConverter(dbAccess);
                break;
            case KWIC_CWB: converter = new KwicFileFolkerCWBConverter(dbAccess);
                break;
            case KWIC_CORPES: converter = new KwicFileCorpesConverter(dbAccess);
                break;
            // The trailing number selects the Sketch Engine format version, 1 or 2, for the
            // converter.
            case KWIC_SKETCH: converter = new KwicFileSketchEngineConverter(dbAccess, 1); //SkE vers. 1
                break;
            case KWIC_SKETCH_V2: converter = new KwicFileSketchEngineConverter(dbAccess, 2); //SkE vers. 2
                break;
            case KWIC_PLAIN: converter = new KwicFilePlainConverter(dbAccess);
                break;
            case COLLOC_C2: converter = new CollocFileCOSMASTxtConverterNew(dbAccess, true);
                break;
            case COLLOC_C2_NOKWICS: converter = new CollocFileCOSMASTxtConverterNew(dbAccess, false);
                break;
            case COLLOC_SE_NOKWICS: converter = new CollocFileSketchEngineConverter(dbAccess, 1); //SkE vers. 1
                break;
            case COLLOC_SE_NOKWICS_V2: converter = new CollocFileSketchEngineConverter(dbAccess, 2); //SkE vers. 2
                break;
            default: throw new Exception("Illegal Kwicstore Type: "+type);
        }        
        converter.convert(name, type, inputFile.getAbsolutePath());
        StoreEntry entry = converter.storeEntry;
        String parseMessage = converter.message;
        // Lines that fail to convert are written to missingLines.txt in the archive directory,
        // replacing an earlier file; the store is still created without them.
        if(!converter.getErrLog().isEmpty()){
            parseMessage = parseMessage+
                    "Nicht konvertierte KWIC-Zeilen wurden in die Datei <b>missingLines.txt</b>"
                      + " im aktuellen Archivverzeichnis geschrieben"
                    + " und können dort geprüft werden.</br>\n";
            String missingLines = "Store \""+entry.getName()+"\" (ID "+entry.getID()+"\n\n"
                    + "Die folgenden Zeilen konnten nicht korrekt konvertiert werden "
                    + "und wurden deswegen nicht in den Store aufgenommen. "
                    + "Die Fehler können in der Eingabedatei korrigiert und der Store "
                    + "anschließend neu erstellt werden.\n\n"+converter.getErrLog();
            FileUtils.write(new File(currArchive + File.separator +
                    "missingLines.txt"), missingLines, "UTF8");
        }
        // The index is reloaded so the new store entry is visible to later lookups.
        this.loadStoreIndex();
        Object[] res = {entry, converter.status.toString(), parseMessage};

        return res;
    }
    

    
    @Override
    public Set <FillerTable> getFillerTables(Long wvPatID) throws ClassNotFoundException, SQLException{
      return wvPatStore.getElem(wvPatID).getAllSingleFillerTables(this.getFocussedStore());
    }
    
    @Override
    public FillerTable getFillerTableMult(Long wvPatID, List<Integer> varPos) throws ClassNotFoundException, SQLException{
        return wvPatStore.getElem(wvPatID).getFillerTable(this.getFocussedStore(), varPos);
    }
    
    @Override
    public Set<WVPatternInterface> getWVPatsOfActiveKwics() throws ClassNotFoundException, SQLException{
        
        Map<Long, Integer> wvPatRefs = new HashMap<Long, Integer>();
        //handle case of no focussed store
        if(this.getFocusID()!= -1L){
            wvPatRefs = this.getWVPatsCountsOfActiveKwics();
        }
        Set<WVPatternInterface> wvPatSet = new HashSet<WVPatternInterface>();
        for(Long wvPatID : wvPatRefs.keySet()){
            wvPatSet.add(this.getWVPatternStore().getElem(wvPatID));
        }
        return wvPatSet;
    }
    
    /**
     * Creates a new Map. The keys of that map will be the surface forms of the WV
     * patterns. The corresponding values will be the frequencies of the respective WV
     * pattern within the active kwics.
     * 
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException 
     */
    @Override
    public Map<String, Long> getWVPatsOfActiveKwicsSurfaces() throws ClassNotFoundException, SQLException{
        Map<Long, Integer> wvPatMatches = this.getWVPatsCountsOfActiveKwics();
        Map<String, Long> wvPatMatchesSurf = new HashMap<String, Long>();
        for(Long wvp_id : wvPatMatches.keySet()){
            //Use the WV pattern ID to find the WVPattern by using the WVPatternStore
            String wvpSurf = this.wvPatStore.getElem(wvp_id).getSurface();
            // Counts are widened from Integer to Long; patterns with the same surface overwrite
            // each other, so the last one wins.
            Long hit = wvPatMatches.get(wvp_id).longValue();
            //values of the new map are values of the old one, keyed by surface
            wvPatMatchesSurf.put(wvpSurf, hit);
        }
        return wvPatMatchesSurf;
    }
    
    /**Returns a map of groups of TaggedElem associated with the combination of
     * tags to which they belong.
     * The map keys are String representations of the tag combinations corresponding
     * to the value sets where each member matches this combination.
     * 
     * @param group GroupOfTaggedElems which shall be split 
     * @param combination Combination string or "ALL" for all tag groups
     * @return a Map of tagged elements per tag combination
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws TagCombinationException 
     */
    @Override
    public Map<String, Set<TaggedElem>> getTagSplits(GroupOfTaggedElems group,
            String combination) 
            throws ClassNotFoundException, SQLException, TagCombinationException{
        Map<String, Set<TaggedElem>> res = new HashMap<String, Set<TaggedElem>>();
        // "ALL" groups by every tag combination; any other string is parsed as a single
        // combination and may throw TagCombinationException.
        if(combination.equals("ALL")){
            res = group.generateTagGroups(PrintRest.ALL);
        }else{
            res = group.generateTagCombination(combination, PrintRest.ALL);
        }
        
        return res;
    }

    @Override
    public int getKwicPrintLimit() {
        return kwicPrintLimit;
    }

    @Override
    public int getFreqPrintLimit() {
        return freqPrintLimit;
    }

    @Override
    public void setKwicPrintLimit(int limit) {
        kwicPrintLimit = limit;
    }

    @Override
    public void setFreqPrintLimit(int limit) {
        freqPrintLimit = limit;
    }

    /** Returns the number of inactive KWICs for the given ID and type,
     * as counted by the database.
     *
     * @param id
     * @param type
     * @return
     * @throws Exception
     */
    @Override
    public int getNrOfInactiveKwics(Long id, String type) throws Exception{
        return this.dbAccess.getNrOfInactiveKwics(id, type);
    }

}
