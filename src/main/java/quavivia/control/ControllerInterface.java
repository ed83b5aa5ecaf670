package quavivia.control;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quavivia.core.CollocationCluster;
import quavivia.core.FillerTable;
import quavivia.core.GroupOfTaggedElems;
import quavivia.core.KwicInterface;
import quavivia.core.KwicStoreInterface;
import quavivia.core.StoreEntry;
import quavivia.core.TaggedElem;
import quavivia.core.WVPatternInterface;

/**
 * Sits between the dialogs and ModelInterface. No method here declares a checked exception, while
 * most ModelInterface methods do, so implementations must catch or wrap model failures rather than
 * pass them on to the views.
 */
public interface ControllerInterface {

    void initialize();

    ModelInterface getModel();

    String getTitle();

    String getAbout();

    /**
     * Takes no path, while ModelInterface.unlockDB needs a dbPath, so the implementation supplies
     * the current path itself.
     */
    void unlockDB();

    File getArchiveParentDir();

    /*
    from selectArchiveDialog
    Call to model to loadStoreIndex, FocusIDs
     */
    void loadArchive(String archiveName);

    /*
        from printerDialog
        call to model
     */
    void setPrinterMode(ModelInterface.PrinterMode printerMode);

    // from tableModelQuavivia
    void setFocus(StoreEntry storeEntry);

    /**
     * from menu check box
     * sets/unsets the freeMatch option
     * removes wvpattern store filter
     */
    void setFreeMatch(boolean freeMatch);

    /*
    from printerdialog
     */
    void setPrintTags(boolean printTags);

    /*
    from printerdialog
     */
    void setPrintComments(boolean printComments);

    /*
    from printerdialog
     */
    void setPrintSortNr(boolean printSortNr);

    /*
    from printerdialog
     */
    void setPrintKwics(boolean printKwics);

    /*
    from printerdialog
     */
    void setPrintRest(ModelInterface.PrintRest printRest);

    /*
    from printerdialog
     */
    void setPrintSorted(boolean printSorted);

    /*
    from printerdialog
     */
    void setCrossSentBorder(boolean crossSentBorder);

    /*
    from printerdialog
     */
    void setCustomPrintPath(String path);

    /*
    from printerdialog
     */
    void setDefaultPrintPath();


    /*
    from printerdialog and converterwindow
     */
    ModelInterface.PrinterMode[] getPrinterModes();

    /*
    from setDBdialog
    return which printer mode is selected
    */
    ModelInterface.PrinterMode getPrinterMode();

    /*
    from printerdialog
    return or null if none is available
     */
    String getFullPrintPath();

    /*
    from printerdialog
     */
    boolean getPrintTags();

    /*
    from printerdialog
     */
    boolean getPrintComments();

    /*
    from printerdialog
     */
    boolean getPrintSortNr();

    /*
    from printerdialog
     */
    boolean getPrintKwics();

    /*
    from printerdialog
     */
    ModelInterface.PrintRest getPrintRest();

    /*
    from printerdialog
     */
    ModelInterface.PrintRest[] getPrintRestModes();

    /*
    from printerdialog
     */
    boolean getPrintSorted();

    /*
    from converterwindow
     */
    boolean checkConverterInput(String storeName, ModelInterface.KwicStoreType KwicStoreType, File inputFile);

    /*
    from converterWindow
     */
    StoreEntry convertStore(String storeName, ModelInterface.KwicStoreType KwicStoreType, File inputFile);

    /*
    from alltableMenu
     */
    //TODO: errorhandling
    void removeStoreEntry(StoreEntry storeEntry);

    KwicStoreInterface getFocussedStore();

    void showFocussedStoreDetails();

    /*
    from showstoredetails dialog
    return success/error
     */
    boolean setFocussedStoreName(String name);


    /*
    ...from output actions.
     */
    void printOverviewFile(Set<Long> wvPatIds);

    /*
    called from an actions listener. First checks the store type.
    It branches: it prints out tagged elements or tag groups (depending on the store type).
     */
    void printFillerFile(WVPatternInterface wvPattern, FillerTable fillerTable, boolean printTags);

    /**
     * Maps to the model overload that can also throw TagCombinationException. That exception has
     * to be handled here as well, since this method declares none.
     */
    void printFillerFile(WVPatternInterface wvPattern, FillerTable fillerTable, String tagName);

    void printWVPattern(Long wvPatId);

    /**
     * The model's printClusterFile variants need a CollocationProfile, but these take none, so the
     * implementation must find the profile from its own state.
     */
    void printClusterFile(boolean printTags);

    void printClusterFile(String tagName);

    /*
    and the genral tag group actions.
     */
    void printTagGroups(GroupOfTaggedElems tagGroups, String fileName, Class classType);


    /**
     * The limit travels as text here but as an int in the model (setKwicPrintLimit,
     * getKwicPrintLimit), so the text is converted before it reaches the model.
     */
    boolean updatePrintKwicLimit(String limit);

    String getPrintKwicLimit();

    /**
     * Same text-to-int handling as the kwic limit, against setFreqPrintLimit and
     * getFreqPrintLimit.
     */
    boolean updatePrintFreqLimit(String limit);

    String getPrintFreqLimit();


    /*
    from tableMenuListeners
    returns the WVPatternInterface with that ID.
    before taking a wvPattern from the store index, this index has to be loaded.
     */
    WVPatternInterface getWVPat(Long id);

    // Annotation actions
    void annotateKwicStore(String annotation);

    /**
     * Takes the whole pattern, while the model removes by id through removeWVPatAnnotation(Long).
     */
    void removeAnnotation(WVPatternInterface wvPattern);


    /**
     * from showwvpatdialog
     * from mainView
     *
     * for store of type ContextKwic:
     * Set<String> wvPatterns of active kwics in the active store
     *
     */
    List<String> getWVPatsOfActiveKwicsList();

    // for store of type ContextKwic:
    // Set<WVPatternInterface> wvPatterns of active kwics in the active store
    // used for the purpose of graphical representation
    Set<WVPatternInterface> getWVPatsOfActiveKwics();

    // FOR THE WVPATTERN TABLE FOR THE OVERVIEW


    /**
     * from alltablemenuListener.
     * builds the data matrix for the wvPatterns table
     */
    Object[][] getWVPatTableModelData(List<Long> wvPatIds);

    /*
    from TableModelShowKwics
     */
    Object[][] getWVPatKwicTableModelData(Long wvPatId);

    /*
    from tablemodelShow Kwics
     */
    String[] getWVPatKwicTableColumnNames(Long wvPatId);

    /*
     helper to getWVPatKwicTableColumnNames
     */
    String getShowKwicsTableHeadline(Long wvPatId);

    /*
     for dialog headline
     */
    String getWVPatLabelForFocussedStore(Long wvPatId);

    /*
    TODO: get rid off
    for dialog headline
     */
    String getFillerFieldsTableHeadline(Long wvPatId, FillerTable fillerTable);

    Set<FillerTable> getFillerTables(Long wvPatId);

    /*
    call from show Kwics table mouse listener
     */
    FillerTable getFillerTableMult(Long wvPatId, List<Integer> comps);


    /*
    for dialog headline
     */
    String getFocussedStoreLabel();

    /*
    through interface
     */
    String getDBDirLabel();


    // request to display profile severity and kwics of focussed cluster
    void showClusterDetails();

    /*
    from showClusterDetails
     */
    Set<KwicInterface> getKwicsOfCluster(CollocationCluster cluster);

    // displays the kwics of the given wvPattern
    void showKwicsOfWVPat(String wvPatKey);

    /*
     for all cases of tagGroups
     builds map of label:tagsets
     TODO: get rid off
     */
    Map<String, Set<TaggedElem>> getTagSplits(GroupOfTaggedElems tagGroups, String splitPositionString);


    /*
    from extraction of TaggedElem
     */
    Object[][] getTaggedTableModelData(Set<TaggedElem> taggedElems, Class classType);

    String[] getTaggedTableColumnNames(Set<TaggedElem> taggedElems, Class classType);

    /*
    get the upper part of the Group table model, which consists of all mutable tagGroups elems.
     */
    //TODO: beruecksichtigten filter
    Map<String, Integer> getTaggedTableMutablePositions(Set<TaggedElem> taggedElems, Class classType);

    void setTaggedElemTags(TaggedElem taggedElem, String tags);

    void setTaggedElemComment(TaggedElem taggedElem, String comment);

    void setTaggedElemSort(TaggedElem taggedElem, int sortNr);

    /**
     * Activation can be set for one kwic by id, for all kwics of a pattern, or for all kwics of a
     * tagged element. The model side takes a set of ids and one flag
     * (updateKwicActiveForGroup_db).
     */
    void setKwicActive(Long kwicId, boolean active);

    void setKwicActiveForWVPat(Long wvPatId, boolean active);

    void setKwicActiveForTaggedElem(TaggedElem taggedElem, boolean active);

    /**
     * Counts the inactive kwics of one element; type is "wvpat", "filler", "cluster" or "store".
     * It has the same signature as the model method of that name.
     */
    int getNrOfInactiveKwics(Long id, String type);

    /**
     * This is a different method from getNrOfInactiveKwics above: the name differs in the case of
     * "of", and it takes a tag group and class type. Callers must use the exact spelling.
     */
    int getNrofInactiveKwics(GroupOfTaggedElems tagGroups, Class classType);

    /*
    for tagGroupEdit dialog
     */
    String[] getTaggedElemKwicTableColumnNames(TaggedElem taggedElem);

    /*
    for tagGroupEdit dialog, only displays
     */
    Object[][] getTaggedElemKwicTableModelData(TaggedElem taggedElem);

    /*
    for tagGroupEdit dialog
     */
    Set<TaggedElem> getTaggedElemSetForClassType(GroupOfTaggedElems tagGroups);

    /*
    from tagGroupEdit dialog
     */
    void updateMainView();

    // saves the current configuration to the config file,
    // uses values of the printer dialog
    void writeConfigFile();

    // opens the export directory in standard file browser
    // checks wether a print dir exists
    void openPrintDir();


    /*
    generic error message
     */
    void messagePopup(String message, int messageType);


    /*
    Provides dialog, performs prompting to the user if some wvList should be deleted.

    ret: true if the user choses deletion
    */
    boolean deleteStoreWarningDialog();

    /*
    Provides dialog, performs prompting to the user if the current archive should be deleted.

    ret: true if the user choses deletion
    */
    boolean deleteArchiveWarningDialog();

    /*
    Creates an archive given the name an path. Gives error if wrong input
    Opens the new Archive (logic now in model).
    */
    void createNewArchive(String archiveName, String path);

    /*
    Physically delete the current folder
    Reset db and config
    Get one at random or offer to create one
     */
    void deleteCurrArchive();

    String getArchivePath();

    /**
     * This overload takes no pattern ids, while the model version needs both an active and an
     * inactive id set, so both sets must come from the controller's state.
     */
    void printOverviewFile();

    void openConverterWindow();

    void openUserGuide();

    enum ExportType {
        TAGGED_FULLTAB, TAGGED_SPLIT, OVERVIEW, WVPAT_AND_KWICS
    }
}
