/*
 * Connects the Swing main window to the model: each public method passes a user action or a table
 * request to the model, turns the result into labels, table rows or export feedback, and reports
 * the outcome in modal message dialogs. The constructor only stores the view, so initialize must
 * run first. It creates the model, reads the configuration file or falls back to a default archive
 * directory, and refreshes the main view. A store counts as focused when the model's focus ID is
 * not -1, and many store, pattern and table methods check or rely on that. Every error-level
 * message ends the process once its dialog closes, so code after such a popup never runs.
 */
package quavivia.control;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.xml.transform.TransformerException;

import quavivia.core.CollocationCluster;
import quavivia.core.CollocationClusterPosComparator;
import quavivia.core.CollocationProfile;
import quavivia.core.Filler;
import quavivia.core.FillerFreqComparator;
import quavivia.core.FillerTable;
import quavivia.core.GroupOfTaggedElems;
import quavivia.core.KwicInterface;
import quavivia.core.KwicStoreInterface;
import quavivia.core.MatchResultInterface;
import quavivia.core.StoreEntry;
import quavivia.core.TaggedElem;
import quavivia.core.WVPattern;
import quavivia.core.WVPatternInterface;
import quavivia.core.WVPatternStoreInterface;
import quavivia.exception.LockedException;
import quavivia.exception.MatchingException;
import quavivia.exception.TagCombinationException;
import quavivia.gui.Main;

import org.h2.jdbc.JdbcSQLException;

/**
 Die Controller-Klasse steuert den Aufruf der Funktionen in quavivia. Eine 
 globale Variable haelt eine Referenz auf das zugehoerige Model.
 */
public class Controller implements ControllerInterface {

    /**
     * Window title returned by getTitle.
     */
    private final String TITLE = "quavivia - Lexical Pattern Analyzer";

    /**
     * Inserted twice into the HTML text built by getAbout: once as the version line and once in
     * the suggested citation.
     */
    private final String VERSION = "2022-06-23 (based on v2018-10-11)";

    /**
     * Set once in the constructor. initialize passes it to the model for reading, and
     * writeConfigFile opens it with a FileOutputStream, which resolves this relative name against
     * the process's working directory.
     */
    private final String configFileName;

    /**
     * Overwritten with each user message just before it is passed to messagePopup. loadArchive can
     * also leave its cleanup report here without showing it, so the value carries no state that
     * later calls should rely on.
     */
    private String feedbackStr;

    /**
     * Stays null until initialize creates it. Calling any method that reaches the model before
     * initialize fails.
     */
    private ModelInterface model;

    private Map<String, Long> wvPatListToIDs; // Map<wvPatSurfaceStr, wvPatDBID>
    /**
     * Always true in this class. It is passed to the model when an archive is loaded or the
     * configuration file is read.
     */
    private final boolean checkDB;

    /**
     * Main window. updateMainView sends it refresh calls, several methods ask it to open dialogs,
     * and messagePopup disposes it before the process exits on an error message.
     */
    private final Main view;

    /**
     * Class-wide logger. initialize attaches the file handler to it, and every method logs through
     * it.
     */
    private static final Logger log = Logger.getLogger(Controller.class.getName());
    // Tags:
    //  INFO: Message an Benutzer
    //  WARNING: Message an Benutzer
    //  SEVERE: Message an Benutzer + Programm beenden

    public Controller(Main view) {
        // Only fields are set here. The model and the log file handler are not created until
        // initialize runs.
        this.checkDB = true;
        this.configFileName = "config.properties";
        this.wvPatListToIDs = new HashMap<>();
        this.feedbackStr = "";
        this.view = view;
        return;
    }

    /**
     * Set-up order: attach the file logger, create the model, try the configuration file, fall
     * back to the default directory only if that fails, refresh the view, then report the overall
     * result.
     */
    @Override
    public void initialize() {
        try {
            // make a logger that writes to a file
            Handler fileHandler
                    = new FileHandler("log.txt");
            // The handler and the logger are both set to FINEST, so every level reaches the file.
            // The file is created in the working directory, and each further call to initialize
            // attaches another handler.
            fileHandler.setFormatter(new SimpleFormatter());
            fileHandler.setLevel(Level.FINEST);
            log.addHandler(fileHandler);
            log.setLevel(Level.FINEST);
            // The model must exist before readConfigFile, which calls straight into it.
            this.model = new Model();
            boolean success;
            success = this.readConfigFile(this.configFileName);
            if (!success) {
                // Fallback path: readConfigFile returns false for a missing file, an H2 error or
                // any other failure, and by then it has already shown its own message.
                success = this.initDefaultModel("./db");
            }
            // Runs whether or not initialization succeeded, before the final success or failure
            // report.
            this.updateMainView();
            if (success) {
                log.info("quavivia wurde initialisiert.");
            } else {
                // Error-level popup: the dialog is shown and then the process exits, so a failed
                // initialization never leaves a working window open.
                log.log(Level.SEVERE, "quavivia konnte nicht initialisiert werden (kein Erfolg bei init)");
                this.feedbackStr = "quavivia ist nicht korrekt initialisiert und kann nicht verwendet werden.";
                this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException | SecurityException e) {
            // Reached when the log file handler cannot be created (IOException) or is not
            // permitted (SecurityException). The error popup then ends the program.
            log.log(Level.SEVERE, "quavivia konnte nicht initialisiert werden: ", e);
            this.feedbackStr = "quavivia ist nicht korrekt initialisiert und kann nicht verwendet werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }     // initialize

    @Override
    public ModelInterface getModel() {
        return this.model;
    }

    @Override
    public String getTitle() {
        return this.TITLE;
    }

    /**
     * Returns an HTML fragment for the caller to display. VERSION appears both in the version line
     * and in the citation sentence.
     */
    @Override
    public String getAbout() {
        String about
                = "<p>quavivia &copy; Projektgruppe Beispiel, Beispielinstitut</p>"
                + "Kontakt: kontakt@beispielprojekt.example</p>"
                + "<p>Version: " + this.VERSION + "</p>"
                + "<p><b>Bitte zitieren als:</b></p>"
                + "quavivia &mdash; Lexical Pattern Analyzer (Version "
                + this.VERSION + ")."
                + " Ein Analysewerkzeug zur Untersuchung syntagmatischer Strukturen"
                + " auf der Basis von Korpusdaten."
                + " Entwickelt vom Projekt \"Beispielprojekt\","
                + " Beispielinstitut, Beispielstadt,"
                + " http://beispielprojekt.example/werkzeug</p>";
        return about;
    }

    // Intialisierung ohne Konfigurationsdatei; 
    private boolean initDefaultModel(String defDir) {
        // success becomes true as soon as the model accepts the default directory. writeConfigFile
        // catches its own IOException, so a failed configuration write shows a warning but does
        // not undo success.
        boolean success = false;
        try {
            this.model.initializeDefault(defDir);
            success = true;
            // Saves the default settings as a configuration file, so a later start can read it
            // through readConfigFile.
            this.writeConfigFile();
            this.feedbackStr = "Intialisierung mit Default-Einstellungen erfolgreich";
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
            log.info(this.feedbackStr);
        } catch (LockedException e) {
            log.log(Level.WARNING, "Datenbank gesperrt in Verzeichnis: " + e.getMessage());   // bei LockedException wird ggf. das Verzeichnis zurückgegeben
            // The lock message names the directory twice: once as the locked database and once as
            // the folder holding the "lock" file that the user may delete.
            this.feedbackStr = "Archiv kann nicht geladen werden.<br><br>"
                    + "Die Datenbank im Verzeichnis \"" + e.getMessage() + "\" ist gesperrt und"
                    + "<br>wird vermutlich bereits verwendet. Bitte ein anderes Archivverzeichnis wählen."
                    + "<br><br>"
                    + "Manchmal bleibt eine Sperrung versehentlich bestehen, wenn quavivia nicht regulär"
                    + "<br>   beendet wurde."
                    + "<br>Wenn sicher ist, dass aktuell niemand in dem Archivverzeichnis arbeitet,"
                    + "<br>kann die Datei \"lock\" im Verzeichnis \""
                    + e.getMessage() + "\"<br>manuell gelöscht und dann erneut versucht werden, das Archiv zu laden.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } catch (JdbcSQLException e) {
            // H2's own SQL exception is reported as the default database already being in use,
            // with the path read from the model after the failed call.
            log.log(Level.WARNING, "Default-Datenbank mit Adresse + {0} wird bereits benutzt.{1}", new Object[]{this.model.getDBPath(), e.getMessage()});
            this.feedbackStr = "Default-Datenbank mit Adresse + " + this.model.getDBPath() + " wird bereits benutzt.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure leaves success false, and initialize then shows its fatal error.
            this.feedbackStr = "Initialisierung mit Default-Einstellungen fehlgeschlagen: "
                    + "Interner Fehler";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.WARNING, "Initialisierung mit Default-Einstellungen fehlgeschlagen: " + e.getMessage(), e);
            e.printStackTrace();
        }
        return success;
    }   // initDefaultModel

    // Schreiben der Konfigurationsdatei
    @Override
    public void writeConfigFile() {
        // Keys written: archive (only when an archive path is set), printmode as the enum
        // constant's name, five boolean flags as "true" or "false", and customprintpath only when
        // the model reports a custom print path.
        Properties conf = new Properties();
        OutputStream output = null;
        try {
            output = new FileOutputStream(this.configFileName);
            if (this.model.getArchivePath() != null) {
                conf.setProperty("archive", this.model.getArchivePath());
            }
            conf.setProperty("printmode", this.model.getPrinterMode().name());
            conf.setProperty("freeMatch", Boolean.toString(this.model.getFreeMatch()));
            // The key name differs from the getter: "ignSentBorder" holds the crossSentBorder
            // flag, so whatever reads this file must map it back to that setting.
            conf.setProperty("ignSentBorder", Boolean.toString(this.model.getCrossSentBorder()));
            conf.setProperty("printTags", Boolean.toString(this.model.getPrintTags()));
            conf.setProperty("printComments", Boolean.toString(this.model.getPrintComments()));
            conf.setProperty("printSort", Boolean.toString(this.model.getPrintSortNr()));
            if (this.model.hasCustomPrintPath()) {
                conf.setProperty("customprintpath", this.model.getFullPrintPath());
            }
            // With a null comment, Properties.store writes only its own timestamp comment line
            // before the entries.
            conf.store(output, null);
        } catch (IOException io) {
            this.feedbackStr = "Konfigurationsdatei \"" + this.configFileName + "\" konnte nicht gespeichert werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.WARNING, this.configFileName + " konnte nicht geschrieben werden: " + io.getMessage());
        } finally {
            // Closing happens in finally, so the stream is released whether or not store
            // succeeded. A failure while closing is only printed.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }  // writeConfigFile

    @Override
    public File getArchiveParentDir() {
        return this.model.getArchiveParentDir();
    }

    /**
     * Asking for the archive that is already loaded gives an information message and reloads
     * nothing. dir is compared with equals, so it must not be null.
     */
    @Override
    public void loadArchive(String dir) {
        if (dir.equals(this.model.getArchivePath())) {
            this.feedbackStr = "Archiv " + dir + " ist bereits geladen.";
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
        } else {
            try {
                // Cleared first, so a message left over from an earlier action cannot pass for
                // this load's cleanup report.
                this.feedbackStr = "";
                String message = this.model.loadArchive(dir, this.checkDB);
                // A blank or whitespace-only message means the model cleaned nothing. Otherwise
                // the report is kept in feedbackStr, and this method shows no popup on success.
                if (!message.matches("\\s*")) {
                    this.feedbackStr = "Datenbank wurde bereinigt: " + message + "<br><br>";
                }
                // Refresh after a successful load, so the store box, pattern list and archive
                // label follow the new archive.
                this.updateMainView();
            } catch (LockedException e) {
                log.log(Level.WARNING, "Datenbank gesperrt in Verzeichnis: " + e.getMessage());   // bei LockedException wird uns das Verzeichnis direkt zurueckgegeben
                this.feedbackStr = "Archiv kann nicht geladen werden.<br><br>"
                        + "Die Datenbank im Verzeichnis \"" + e.getMessage() + "\" ist gesperrt und"
                        + "<br>wird vermutlich bereits verwendet. Bitte ein anderes Archivverzeichnis wählen."
                        + "<br><br>"
                        + "Manchmal bleibt eine Sperrung versehentlich bestehen, wenn quavivia nicht regulär"
                        + "<br> beendet wurde."
                        + "<br>Wenn sicher ist, dass aktuell niemand in dem Archivverzeichnis arbeitet,"
                        + "<br>kann die Datei \"lock\" im Verzeichnis \""
                        + e.getMessage() + "\"<br>manuell gelöscht und dann erneut versucht werden, das Archiv zu laden.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            } catch (Exception e) {
                // Any other failure shows a warning rather than an error, so the program keeps
                // running with whatever the model holds.
                log.log(Level.WARNING, "Archiv kann nicht geladen werden: " + e.getMessage());
                e.printStackTrace();
                this.feedbackStr = "Archiv kann nicht geladen werden.<br><br>"
                        + "Interner Fehler.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            }
        }
    }  // loadArchive

    /**
     * Returns true only when the model accepts the configuration file. Each failure shows its own
     * popup and returns false, which lets initialize fall back to the default directory.
     */
    private boolean readConfigFile(String filePath) {
        InputStream input = null;
        boolean success = false;

        try {
            try {
                // The model reads the file and sets up from it. Its return value reports database
                // cleanup and is blank when nothing was cleaned.
                String message = this.model.initializeWithConfigFile(filePath, this.checkDB);
                success = true;
                if (!message.matches("\\s*")) {
                    this.feedbackStr = "Datenbank wurde bereinigt: " + message;
                    this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (JdbcSQLException e) {   // error message of H2 DB
                // The message reports the database path the model holds after the failed call.
                this.feedbackStr = "Problem mit config-Datei " + filePath + "<br>"
                        + "Datenbank mit Adresse " + this.model.getDBPath() + " wird bereits benutzt.";
                log.log(Level.WARNING,
                        "Problem mit config-Datei {0}: Datenbank mit Adresse + {1} wird bereits benutzt: {2}",
                        new Object[]{filePath, this.model.getDBPath(), e.getMessage()});
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                // A missing file is the expected first-start case: it is shown as a hint, logged
                // at INFO and followed by the default initialization.
                this.feedbackStr = "Konfigurationsdatei konnte nicht gefunden werden.<br>"
                        + "quavivia wird mit Default-Einstellungen initialisiert.";
                this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
                log.log(Level.INFO, this.configFileName + " konnte nicht gefunden werden: " + e.getMessage());
            } catch (Exception e) {
                // Any other problem is a warning, not an error, so the program survives and
                // initialize can still try the default directory.
                this.feedbackStr = "Interner Fehler bei der Verarbeitung der Konfigurationsdatei: "
                        + this.configFileName;
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                log.log(Level.WARNING,
                        "Interner Fehler bei der Verarbeitung der Konfigurationsdatei: "
                        + this.configFileName + ": " + e.getMessage());
                e.printStackTrace();
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }  // readConfigFile

    @Override
    public void unlockDB() {
        // ACHTUNG BENUTZEN!!!  Lock auf der DB wird geloescht.
        try {
            // Removes the lock at the model's current database path. A failure is a warning, so
            // the program continues.
            this.model.unlockDB(this.model.getDBPath());
        } catch (Exception e) {
            this.feedbackStr = "DB-Verzeichnis kann nicht entsperrt werden";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.WARNING, "DB-Verzeichnis kann nicht entsperrt werden: " + e.getMessage(), e);
        }
    }

    /**
     * This and the following setters only forward to the matching model setter. None of them calls
     * writeConfigFile itself.
     */
    @Override
    public void setPrinterMode(ModelInterface.PrinterMode mode) {
        this.model.setPrinterMode(mode);
    }

    @Override
    public void setFreeMatch(boolean freeMatch) {
        this.model.setFreeMatch(freeMatch);
    }

    @Override
    public void setCrossSentBorder(boolean cross) {
        this.model.setCrossSentBorder(cross);
    }

    @Override
    public void setPrintTags(boolean printT) {
        this.model.setPrintTags(printT);
    }

    @Override
    public void setPrintComments(boolean printC) {
        this.model.setPrintComments(printC);
    }

    @Override
    public void setPrintSortNr(boolean printC) {
        this.model.setPrintSortNr(printC);
    }

    @Override
    public void setPrintKwics(boolean printC) {
        this.model.setPrintKwics(printC);
    }

    @Override
    public void setPrintRest(ModelInterface.PrintRest printC) {
        this.model.setPrintRest(printC);
    }

    @Override
    public void setPrintSorted(boolean printC) {
        this.model.setPrintSorted(printC);
    }

    @Override
    public void setFocus(StoreEntry storeE) {
        // setzt den uebergebenen StoreIndexEntry auf focussed
        try {
            // Focus is set by store ID. The refresh afterwards reloads the store box and the
            // pattern list for the new focus.
            this.model.setFocus(storeE.getID());
            log.log(Level.INFO, "Store \"{0}\" ist geladen.", storeE.getName());
            this.updateMainView();
        } catch (Exception e) {
            this.feedbackStr = "Store kann nicht geladen werden";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.WARNING, "Store kann nicht geladen werden: " + e.getMessage(), e);
        }
    } // setFocus

    @Override
    public boolean setFocussedStoreName(String name) {
        boolean success = false;
        // Null and empty names are rejected. A name made only of spaces passes here, whereas
        // checkConverterInput rejects it.
        if (name == null || name.isEmpty()) {
            this.feedbackStr = "Der Name des Stores darf nicht leer sein.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } else {
            try {
                // Renames the focused store, then reloads the store index so the index entries and
                // labels pick up the new name. getFocussedStore shows a warning and returns null
                // when nothing is focused.
                this.getFocussedStore().setName(name);
                this.model.loadStoreIndex();
                success = true;
            } catch (SQLException e) {
                this.feedbackStr = "Interner Datenbankfehler. Der Name des Stores kann nicht verändert werden.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                log.log(Level.WARNING, this.feedbackStr + " " + e);
            }
        }
        return success;
    }

    @Override
    public String getFocussedStoreLabel() {
        String label = "<keiner>";
        // -1 is the model's marker for no focused store. Otherwise the label is the index entry's
        // toString for the focused ID.
        if (this.model.getFocusID().equals(-1L)) {
            label = "<keiner>";
        } else {
            label = this.model.getStoreIndex().getStoreEntry(this.model.getFocusID()).toString();
        }
        return label;
    }

    @Override
    public String getDBDirLabel() {
        String label = "<keines>";
        // Null and empty database paths both show "<keines>".
        if (this.model.getDBPath() == null || this.model.getDBPath().equals("")) {
            label = "<keines>";
        } else {
            label = this.model.getDBPath();
        }
        return label;
    }

    // Annotationsmuster des aktuell gesetzten Stores 
    @Override
    public Set<WVPatternInterface> getWVPatsOfActiveKwics() {

        // Starts as an empty set, so callers get an empty result after a failure. Failures here
        // are warnings, so the program continues and that empty set is returned.
        Set<WVPatternInterface> wvPatSet = new HashSet<>();

        try {
            wvPatSet = this.model.getWVPatsOfActiveKwics();
        } catch (ClassNotFoundException | SQLException e) {
            this.feedbackStr = "Interner Datenbankfehler beim Lesen der Suchanfragen für diesen Store.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.WARNING, "DB-Fehler in getWVPatsOfActiveKwics(): " + e.getMessage(), e);
        } catch (Exception e) {
            this.feedbackStr = "Interner Fehler beim Lesen der Suchanfragen für diesen Store.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.WARNING, "Fehler in getWVPatsOfActiveKwics(): " + e.getMessage(), e);
        }
        return wvPatSet;
    } // getWVPatsOfActiveKwics

    // Annotationsmuster des aktuell gesetzten Stores 
    @Override
    public List<String> getWVPatsOfActiveKwicsList() {

        // Keys are pattern surfaces and values their database IDs. Only the keys are returned, in
        // the HashMap's unspecified order.
        Map<String, Long> wvPatSurfs = new HashMap<>();

        try {
            wvPatSurfs = this.model.getWVPatsOfActiveKwicsSurfaces();
        } catch (ClassNotFoundException | SQLException e) {
            // Failures here are error-level, so the process ends and the empty fallback list is
            // never returned.
            log.log(Level.SEVERE, "Datenbankfehler in getWVPatsOfActiveKwicsList(): {0}", e);
            this.feedbackStr = "Interner Datenbankfehler beim Lesen der Suchanfragen für diesen Store.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler in getWVPatsOfActiveKwicsList(): {0}", e);
            e.printStackTrace();
            this.feedbackStr = "Interner Fehler beim Lesen der Suchanfragen für diesen Store.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return new ArrayList<>(wvPatSurfs.keySet());
    } // getWVPatsOfActiveKwicsList

    @Override
    public int getNrOfInactiveKwics(Long id, String type) {
        // Thin wrapper around the model. The type string selects what the ID refers to; this class
        // passes "wvpat" or "store".
        int res = 0;
        try {
            res = this.model.getNrOfInactiveKwics(id, type);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler in getNrOfInactiveKwics(): {0}", e);
            e.printStackTrace();
            this.feedbackStr = "Interner Fehler bei der Überprüfung, ob inaktive Kwics vorliegen.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }

    @Override
    public int getNrofInactiveKwics(GroupOfTaggedElems group, Class tElemClass) {
        // Classes are matched exactly with equals on the Class object, and the group must then
        // really be the matching FillerTable or CollocationProfile, or the cast throws and the
        // catch ends the program.
        int nrOfInactiveKwics = 0;
        try {
            // Fillers are counted through their table's pattern ID with type "wvpat", and clusters
            // through their group, the collocation profile, with type "store".
            if (tElemClass.equals(Filler.class)) {
                FillerTable ftab = (FillerTable) group;
                nrOfInactiveKwics = this.model.getNrOfInactiveKwics(ftab.getWVPatID(), "wvpat");
            } else if (tElemClass.equals(CollocationCluster.class)) {
                CollocationProfile prof = (CollocationProfile) group;
                nrOfInactiveKwics = this.model.getNrOfInactiveKwics(prof.getID(), "store");
            } else { // Fehler
                // An unknown class is an error-level popup and ends the program.
                log.log(Level.SEVERE, "Unbekannte Klasse in getNrOfInactiveKwics(): {0}", tElemClass);
                this.feedbackStr = "Interner Fehler bei der Überprüfung, ob inaktive Kwics vorliegen (Unbekannte Klasse).";
                this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler in getNrOfInactiveKwics(): {0}", e);
            e.printStackTrace();
            this.feedbackStr = "Interner Fehler bei der Überprüfung, ob inaktive Kwics vorliegen.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return nrOfInactiveKwics;
    }

    public void loadWVPatternStore() {
        // Reloads the pattern store in the model. A failure shows an error popup that includes the
        // exception text and ends the program.
        try {
            this.model.loadWVPatternStore();
            log.log(Level.INFO, "Suchanfragen wurden geladen.");
        } catch (Exception e) {
            log.log(Level.SEVERE, "Suchanfragen konnten nicht geladen werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler: Suchanfragen konnten nicht geladen werden:<br>"
                    + e.getMessage();
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    } // loadWVPatternStore

    @Override
    public KwicStoreInterface getFocussedStore() {
        // Returns null after a warning when no store is focused. Callers must either check for
        // null or run only while a store is focused.
        KwicStoreInterface store = null;
        try {
            if (this.model.getFocusID().equals(-1L)) {
                this.feedbackStr = "Kein Store geladen.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                log.log(Level.INFO, "Kein Store geladen");
            } else {
                store = this.model.getFocussedStore();
            }
        } catch (Exception e) {
            // Any failure while fetching the focused store is fatal through the error popup.
            log.log(Level.SEVERE, "Fehler beim Laden des Stores: " + e.getMessage(), e);
            this.feedbackStr = "Interner Datenbankfehler beim Laden des Stores";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return store;
    } // getFocussedStore

    // neuer Store
    @Override
    public boolean checkConverterInput(String name, ModelInterface.KwicStoreType type, File file) {
        // Checks run in the order name, type, file, duplicate name, and the first failure shows
        // its warning and stops. For example, a blank name together with a missing file reports
        // only the missing name.
        boolean status = true;
        // Null, empty and whitespace-only names fail, because matches needs the whole string to be
        // whitespace.
        if (name == null || name.matches("\\s*")) {
            status = false;
            this.feedbackStr = "Bitte einen Namen für den neuen Store angeben.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.INFO, "Bitte einen Namen für den neuen Store angeben.");
        } else if (type == null || type.equals(ModelInterface.KwicStoreType.UNKNOWN)) {
            status = false;
            this.feedbackStr = "Bitte den Typ des neuen Stores festlegen.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.INFO, "Bitte den Typ des neuen Stores festlegen.");
        } else if (file == null) {
            status = false;
            this.feedbackStr = "Bitte eine Datei zum Konvertieren angeben.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.INFO, "Bitte eine Datei zum Konvertieren angeben.");
        } else {
            // Ueber alle Stores gehen und Namen pruefen
            for (StoreEntry entry : this.model.getStoreIndex().getStoreEntries()) {
                // The duplicate check uses equals, so it is exact and case-sensitive: "Liste" and
                // "liste" count as different store names.
                if (entry.getName().equals(name)) {
                    status = false;
                    this.feedbackStr = "Ein Store mit dem angegebenen Namen existiert bereits.";
                    this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                    log.log(Level.INFO, "Ein Store mit dem angegebenen Namen existiert bereits.");
                    break;
                }
            }
        }
        return status;
    } // checkConverterInput

    /* 
     Oeffnet das Dialog-Fenster des Konverters.
     */
    @Override
    public void openConverterWindow() {
        // The converter dialog opens only when the model reports a loaded archive; otherwise a
        // warning is shown.
        if (this.model.archiveLoaded()) {
            this.view.convertStore();
        } else {
            this.feedbackStr = "Kein Archiv geladen.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.info(this.feedbackStr);
        }
    }

    /* 
     Konvertiert eine annotierte Kwic-Liste (Vertikalisierung) in einen neuen Store.
     */
    @Override
    public StoreEntry convertStore(String name,
                                   ModelInterface.KwicStoreType type, File file) {
        // A placeholder entry with ID -1 and type UNKNOWN is returned when validation fails or
        // conversion throws, so callers can test for ID -1 to see whether a store was created.
        StoreEntry entry = new StoreEntry(-1L, "", ModelInterface.KwicStoreType.UNKNOWN);
        if (this.checkConverterInput(name, type, file)) {
            try {
                Object[] res = this.model.convertStore(name, file, type);   // [0]: newStoreEntry, [1]: status, [2]: message
                entry = (StoreEntry) res[0];   // new Entry
                String status = (String) res[1];
                String message = (String) res[2];

                // The first line names the new entry. The model's message is appended for SUCCESS
                // and WARNING; any other status leaves only that line. Every case is shown as
                // information.
                this.feedbackStr = "Neuer Store \"" + entry + "\" wurde erstellt.<br>";
                if (status.equals("SUCCESS")) {
                    this.feedbackStr += "<br>" + message;
                } else if (status.equals("WARNING")) {
                    this.feedbackStr += "<br>" + message;
                }
                this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
                log.log(Level.INFO, "Neuer Store \"{0}\" wurde erfolgreich konvertiert. Message: {1}", new Object[]{entry, message});
            } catch (Exception e) {
                // Conversion failures are warnings, so the program continues and the placeholder
                // entry is returned.
                log.log(Level.WARNING, "Eingabedatei konnte nicht konvertiert werden: " + e.getMessage(), e);
                this.feedbackStr = "Eingabedatei konnte nicht konvertiert werden: "
                        + "Interner Fehler.<br><br>"
                        + "Sicherstellen, dass der richtige Typ ausgewählt ist und die Eingabedatei das dazu passende Format hat";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            }
        }
        return entry;
    }  // convertStore

    @Override
    public void annotateKwicStore(String wvPatSurf) {
        // Needs a focused store. The Long focus ID is unboxed for the numeric comparison with -1L.
        if (this.model.getFocusID() == -1L) {
            this.feedbackStr = "Kein Store geladen";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.info(this.feedbackStr);
        } else {
            // The store type comes from the index entry of the focused store, not from the store
            // object.
            ModelInterface.KwicStoreType storetype = this.model.getStoreIndex().getStoreEntry(this.model.getFocusID()).getType();
            // Blank or whitespace-only input is rejected before any pattern object is built.
            if (wvPatSurf.matches("\\s*")) {
                this.feedbackStr = "Eingabe ist keine valide Suchanfrage.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                log.info(this.feedbackStr);
            } else if (storetype.equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS)
                    || storetype.equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS)
                    || storetype.equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2)) {
                // The three NOKWICS collocation types hold no KWICs, so there is nothing to
                // annotate.
                this.feedbackStr = "Diese Kookkurrenzliste hat keine KWICs.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                log.info(this.feedbackStr);
            } else {
                // The pattern is built from the raw surface with the model's database access
                // before it is handed to the model.
                WVPatternInterface wvPat = new WVPattern(wvPatSurf, this.model.getDBAccess());
                try {
                    // Pattern annotieren
                    this.model.annotateKwicStore(wvPat);
                    // Filterung der Entdeckungen vom aktuell gewaehlten Store
                    WVPatternStoreInterface<? extends WVPatternInterface> wvPatStore = this.model.getWVPatternStore();
                    // The hit count is looked up afterwards by surface in the pattern store. -1
                    // means the surface is not in the store, which is reported as no hits.
                    Long idOfAddedWVPat = wvPatStore.getStoreIDofWVPatternSurface(wvPat.getSurface());
                    if (idOfAddedWVPat != -1L) {
                        // Counts only matches in the focused store. For example, a pattern with 5
                        // matches there and 8 in another store reports 5 hits.
                        int treffer = wvPatStore.getElem(idOfAddedWVPat).getKwicMatches(this.model.getFocusID()).size();
                        this.feedbackStr = "Suchanfrage \"" + wvPat + "\" hat " + treffer + " Treffer.";
                        this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
                        log.log(Level.INFO, "Suchanfrage \"{0}\" hat {1} Treffer.", new Object[]{wvPat, treffer});
                    } else {
                        this.feedbackStr = "Keine Treffer für Suchanfrage \"" + wvPat + "\".";
                        this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
                        log.log(Level.INFO, "Keine Treffer fuer Suchanfrage \"{0}\".", wvPat);
                    }
                } catch (MatchingException e) {
                    // A MatchingException message is shown to the user unchanged, as a warning, so
                    // an invalid query does not end the program.
                    log.log(Level.WARNING, e.getMessage());
                    this.feedbackStr = e.getMessage();  // Feedback an Benutzer
                    this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                } catch (ClassNotFoundException | SQLException e) {
                    // Database failures and any other exception are error-level and end the
                    // program.
                    log.log(Level.SEVERE, "Datenbankfehler annotateKwicStore: {0}", e);
                    this.feedbackStr = "Interner Datenbankfehler bei der Annotierung.";
                    this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Fehler in annotateKwicStore: " + e.getMessage(), e);
                    this.feedbackStr = "Interner Fehler bei der Annotierung.";
                    this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
                }
            }
            // Runs after every outcome once a store is focused, including rejected input, so the
            // pattern list shows any annotation that was stored.
            this.updateMainView();
        }
    }  // annotateKwicStore

    @Override
    public void removeAnnotation(WVPatternInterface wvPat) {
        try {
            Long wvPatID = wvPat.getID();
            // The surface is read before removal, so the confirmation can still name the pattern
            // after it is gone from the store.
            String wvPatName = this.model.getWVPatternStore().getElem(wvPatID).getSurface();
            this.model.removeWVPatAnnotation(wvPatID);
            // The view is refreshed before the confirmation popup, so the list no longer shows the
            // removed pattern while the message is open.
            this.updateMainView();
            this.feedbackStr = "Suchanfrage \"" + wvPatName + "\" wurde entfernt.";
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
            log.log(Level.INFO, "Suchanfrage \"{0}\" wurde entfernt.", wvPatName);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler in removeAnnoation: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler beim Entfernen der Suchanfrage.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }    // removeAnnotation

    /*
     Druckt die Übersichtsdatei für die Suchanfragen mit den übergebenen IDs für den aktuellen Store.
     */
    @Override
    public void printOverviewFile(Set<Long> selectedWVPatIDs) {
        // An empty selection is rejected. Otherwise the model gets the chosen pattern IDs together
        // with the element IDs of the focused store and returns the feedback text to show.
        if (selectedWVPatIDs.size() < 1) {
            log.log(Level.INFO, "Bitte mindestens eine Suchanfrage ausw&auml;hlen.");
            this.feedbackStr = "Bitte mindestens eine Suchanfrage ausw&auml;hlen.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } else {
            try {
                String feedback = this.model.printOverviewFile(selectedWVPatIDs, this.model.getFocussedStore().getElementIDs());
                log.log(Level.INFO, feedback);
                this.feedbackStr = feedback;
                this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                // Export failures of any kind are warnings here and show the exception message to
                // the user.
                log.log(Level.WARNING, "&Uuml;berblicksdatei konnte nicht exportiert werden: " + e.getMessage(), e);
                this.feedbackStr = "&Uuml;berblicksdatei konnte nicht exportiert werden:<br><br>"
                        + e.getMessage();
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            }
        }
    }  // printOverviewFile

    /* Drucken einer FillerTable (Suchmuster und Tag-Kombination) in eine
     Datei.
     Die Tabelle enthält alle fuer die Tag-Kombination relevanten Fuellerdaten.
     */
    @Override
    public void printFillerFile(WVPatternInterface wvPat, FillerTable fillTab,
                                boolean splitTags) {
        try {
            // splitTags goes straight to the model. The returned file name is shown after the
            // "fillerfiles/" folder name.
            String fileName = this.model.printFillerFile(wvPat, fillTab, splitTags);
            this.feedbackStr = "F&uuml;llerdatei wurde exportiert:<br><br>"
                    + "fillerfiles/" + fileName;
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
            log.log(Level.INFO, "F&uuml;llerdatei \"{0}\" wurde exportiert.", fileName);
        } catch (IOException | TransformerException e) {
            // File and XML transform problems are warnings with the exception text. Database
            // problems and any other exception are errors and end the program.
            log.log(Level.WARNING, "F&uuml;llerdatei konnte nicht exportiert werden: " + e.getMessage(), e);
            this.feedbackStr = "F&uuml;llerdatei konnte nicht exportiert werden:<br><br>"
                    + e.getMessage();
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } catch (ClassNotFoundException | SQLException e) {
            log.log(Level.SEVERE, "F&uuml;llerdatei konnte nicht exportiert werden: " + e);
            this.feedbackStr = "F&uuml;llerdatei konnte nicht exportiert werden: "
                    + "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Interner Fehler: " + e);
            e.printStackTrace();
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }  // printFillerFile

    @Override
    public void printFillerFile(WVPatternInterface wvPat, FillerTable fillTab,
                                String combination) {
        // Exports a single tag combination. Only the listed checked exceptions are caught, so
        // unchecked exceptions reach the caller.
        try {
            String fileName = this.model.printFillerFile(wvPat, fillTab, combination);
            this.feedbackStr = "F&uuml;llerdatei wurde exportiert:<br><br>"
                    + "fillerfiles/" + fileName;
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
            log.log(Level.INFO, "F&uuml;llerdatei \"{0}\" wurde exportiert.", fileName);
        } catch (IOException | TagCombinationException | TransformerException e) {
            // An invalid combination (TagCombinationException) is treated like a file problem: a
            // warning that shows the exception text.
            log.log(Level.WARNING, "F&uuml;llerdatei konnte nicht exportiert werden: " + e.getMessage(), e);
            this.feedbackStr = "F&uuml;llerdatei konnte nicht exportiert werden:<br><br>"
                    + e.getMessage();
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } catch (ClassNotFoundException | SQLException e) {
            log.log(Level.SEVERE, "F&uuml;llerdatei konnte nicht exportiert werden: " + e.getMessage(), e);
            this.feedbackStr = "F&uuml;llerdatei konnte nicht exportiert werden: "
                    + "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }   // printFillerFile

    @Override
    public void printClusterFile(boolean splitTags) {
        try {
            // The focused store is cast to CollocationProfile, so this export needs a collocation
            // store in focus. Any other store type throws ClassCastException, which none of the
            // catch blocks here handles.
            CollocationProfile prof = (CollocationProfile) this.getFocussedStore();
            String fileName = this.model.printClusterFile(prof, splitTags);
            this.feedbackStr = "Clusterdatei wurde exportiert:<br><br>"
                    + "clusterfiles/" + fileName;
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
            log.log(Level.INFO, "Clusterdatei \"{0}\" wurde exportiert.", fileName);
        } catch (IOException | TransformerException e) {
            log.log(Level.WARNING, "Clusterdatei konnte nicht exportiert werden: " + e.getMessage(), e);
            this.feedbackStr = "Clusterdatei konnte nicht exportiert werden:<br><br>"
                    + e.getMessage();
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } catch (ClassNotFoundException | SQLException e) {
            log.log(Level.SEVERE, "Clusterdatei konnte nicht exportiert werden: " + e.getMessage(), e);
            this.feedbackStr = "Clusterdatei konnte nicht exportiert werden: "
                    + "Interner Fehler" + e.getMessage();
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }    // printClusterFile

    @Override
    public void printClusterFile(String combination) {
        try {
            // Same cast and same exception handling as the splitTags variant above, but for one
            // tag combination.
            CollocationProfile prof = (CollocationProfile) this.getFocussedStore();
            String fileName = this.model.printClusterFile(prof, combination);
            this.feedbackStr = "Clusterdatei wurde exportiert:<br><br>"
                    + "clusterfiles/" + fileName;
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
            log.log(Level.INFO, "Clusterdatei \"{0}\" wurde exportiert.", fileName);
        } catch (IOException | TagCombinationException | TransformerException e) {
            log.log(Level.WARNING, "Clusterdatei konnte nicht exportiert werden: " + e.getMessage(), e);
            this.feedbackStr = "Clusterdatei konnte nicht exportiert werden:<br><br>"
                    + e.getMessage();
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } catch (ClassNotFoundException | SQLException e) {
            log.log(Level.SEVERE, "Clusterdatei konnte nicht exportiert werden: " + e.getMessage(), e);
            this.feedbackStr = "Clusterdatei konnte nicht exportiert werden: "
                    + "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void removeStoreEntry(StoreEntry entry) {
        // Only an empty index is checked here. The given entry is passed to the model as it is.
        if (this.model.getStoreIndex().getStoreEntries().isEmpty()) {
            this.feedbackStr = "Es sind keine Stores verf&uuml;gbar";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.INFO, "Es sind keine Stores verf&uuml;gbar");
        } else {
            try {
                // The view is refreshed only after the model has removed the store without an
                // exception.
                this.model.removeStoreEntry(entry);
                this.feedbackStr = "Store \"" + entry.getName() + "\" wurde entfernt.";
                this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
                log.log(Level.INFO, "Store-Eintrag \"{0}\" wurde entfernt.", entry.getName());
                this.updateMainView();
            } catch (IOException e) {
                // An IOException is reported as the store's file not being deletable. Like every
                // other failure here, it is fatal.
                log.log(Level.SEVERE, "Store-Eintrag \"" + entry.getName()
                        + "\" konnte nicht entfernt werden. Datei konnte nicht gel&ouml;scht werden: " + e.getMessage(), e);
                this.feedbackStr = "Store-Eintrag \"" + entry.getName()
                        + "\" konnte nicht entfernt werden. Datei konnte nicht gel&ouml;scht werden.";
                this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Fehler beim Entfernen des Store-Eintrags: " + e.getMessage(), e);
                this.feedbackStr = "Interner Fehler beim Entfernen des Store-Eintrags";
                this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            }
        }
    }  // removeStoreEntry

    private Long getIDofWVPatSurface(String surf) throws Exception {
        // Sucht die ID der Suchanfrage mit der uebergebenen Oberflaeche im WV-Pattern-Store
        Long res = this.model.getWVPatternStore().getStoreIDofWVPatternSurface(surf);
        // A missing surface (null or -1) becomes an exception, so showKwicsOfWVPat reports it
        // through its own catch.
        if (res == null || res == -1) {
            throw new Exception("Keine ID gefunden für WV-Pattern-Oberfläche \"" + surf + "\"");
        }
        return res;
    }

    @Override
    public void printWVPattern(Long wvPatID) {
        // schreibt alle Dateien, die zur Druckausgabe fuer das uebergebene WV-Pattern gebraucht werden
        try {
            // Looks up the pattern by ID and asks the model to write every export file for it.
            WVPatternInterface wvPat = this.model.getWVPatternStore().getElem(wvPatID);
            String printer_feedback = this.model.printWVPattern(wvPat);
            this.feedbackStr = "Dateien zur Suchanfrage wurden exportiert.<br>";
            log.log(Level.INFO, "Dateien zur Suchanfrage wurden exportiert.");
            // Non-empty printer feedback is appended after a blank line; an empty string adds
            // nothing.
            if (!printer_feedback.equals("")) {
                log.log(Level.INFO, "Feedback: {0}", printer_feedback);
                this.feedbackStr += "<br>" + printer_feedback;
            }
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException | TransformerException e) {
            log.log(Level.WARNING, "Dateien zur Suchanfrage konnten nicht exportiert werden:" + e.getMessage(), e);
            this.feedbackStr = "Dateien zur Suchanfrage konnten nicht exportiert werden:<br><br>"
                    + e.getMessage();
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Dateien zur Suchanfrage konnten nicht exportiert werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler. "
                    + "Dateien zur Suchanfrage konnten nicht exportiert werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }  // printWVPattern

    public Set<? extends KwicInterface> getActiveKwics() {
        // Returns the elements of the focused store. On failure the error popup calls System.exit,
        // so the null value is never returned to a caller.
        Set<? extends KwicInterface> res = null;

        try {
            res = this.model.getFocussedStore().getElems();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getActiveKwics: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        } finally {
            return res;
        }
    }  // getActiveKwics

    @Override
    public void showKwicsOfWVPat(String wvPatSurf) {
        try {
            // Finds the pattern ID by surface, which throws when the surface is unknown, then asks
            // the view to show its details. Any failure is fatal.
            Long wvPatID = this.getIDofWVPatSurface(wvPatSurf);
            this.view.showWVPatDetails(wvPatID);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Details des WV-Patterns k&ouml;nnen nicht gezeigt werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler:"
                    + " Details des WV-Patterns k&ouml;nnen nicht gezeigt werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }  // showKwicsOfWVPat

    @Override
    public Object[][] getWVPatTableModelData(List<Long> wvPatIDs) {
        // One row per requested ID, in list order, with three columns: the pattern's label, its
        // hit count among active KWICs, and a boolean that starts false.
        Object[][] data = new Object[wvPatIDs.size()][3];
        try {
            // Counts are fetched once before the loop. An ID missing from the map gives a null
            // count cell: IDs [4, 9] with counts {4=12} give rows (label, 12, false) and (label,
            // null, false).
            Map<Long, Integer> wvPatsWithHits = this.model.getWVPatsCountsOfActiveKwics();
            for (int i = 0; i < wvPatIDs.size(); i++) {
                data[i][0] = this.model.getWVPatternStore().getElem(wvPatIDs.get(i)).toString();
                data[i][1] = wvPatsWithHits.get(wvPatIDs.get(i));
                data[i][2] = false;
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getWVPatTableModelData: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return data;
    }  // getWVPatTableModelData

    @Override
    public void showClusterDetails() {
        // The cluster table opens for COLLOC_C2 and the three NOKWICS collocation types. Every
        // other store type gets a warning.
        if (this.model.getFocusID().equals(-1L)) {
            this.feedbackStr = "Kein Store geladen.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } else if (!(this.model.getStoreIndex().getStoreEntry(this.model.getFocusID()).getType().equals(ModelInterface.KwicStoreType.COLLOC_C2))
                && !(this.model.getStoreIndex().getStoreEntry(this.model.getFocusID()).getType().equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS))
                && !(this.model.getStoreIndex().getStoreEntry(this.model.getFocusID()).getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS))
                && !(this.model.getStoreIndex().getStoreEntry(this.model.getFocusID()).getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2))) {
            this.feedbackStr = "Geladener Store is keine Kookkurrenzliste.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } else {  // Store ist Kookkurrenzliste; Cluster-Tabelle wird geoeffnet
            this.view.showClusterDetails();
        }
    }     // showClusterDetails

    @Override
    public Set<KwicInterface> getKwicsOfCluster(CollocationCluster clus) {
        Set<KwicInterface> kwics = new HashSet<>();
        try {
            // Only SQLException is caught here, and it is fatal. Unchecked exceptions from the
            // model reach the caller.
            kwics = this.model.getKwicsOfCluster(clus);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Fehler in getKwicsOfCluster: " + e.getMessage(), e);
            this.feedbackStr = "Interner Datenbankfehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return kwics;
    }

    @Override
    public Object[][] getTaggedTableModelData(Set<TaggedElem> taggedElems, Class tElemClass) {
        // Builds the rows of the tag table for fillers or clusters. The column layout must agree
        // with getTaggedTableColumnNames and getTaggedTableMutablePositions for the same class and
        // store type.
        Object[][] data = new Object[0][0];

        try {
            if (tElemClass.equals(Filler.class)) { // FillerTable
                // Percentages are held as fractions and shown times 100 with two decimals. For
                // example, 0.1234 becomes 12.34, using the default locale's decimal separator.
                DecimalFormat format = new DecimalFormat("0.00");
                data = new Object[taggedElems.size()][7];
                int i = 0;
                List<Filler> fills = new ArrayList<>();
                Iterator<TaggedElem> iter = taggedElems.iterator();
                while (iter.hasNext()) {
                    Filler f = (Filler) iter.next();
                    fills.add(f);
                }
                // The input is a Set with no order of its own, so the fillers are copied into a
                // list and sorted with FillerFreqComparator; the row order follows that sort.
                Collections.sort(fills, new FillerFreqComparator());
                for (Filler fill : fills) {
                    data[i][0] = fill;
                    data[i][1] = fill.getCount();
                    data[i][2] = format.format(fill.getPercentage() * 100.0F);
                    data[i][3] = fill.getTagStr();
                    data[i][4] = fill.getComment();
                    data[i][5] = fill.getSortNr();
                    data[i][6] = "KWICs";   // zeigt an, dass KWICs zum Füller angezeigt werden können
                    i++;
                }
            } else if (tElemClass.equals(CollocationCluster.class)) { // order: Position im Satz
                List<CollocationCluster> clList = new ArrayList<>();
                Iterator<TaggedElem> iter = taggedElems.iterator();
                while (iter.hasNext()) {
                    CollocationCluster c = (CollocationCluster) iter.next();
                    clList.add(c);
                }
                // Clusters are sorted with CollocationClusterPosComparator before the rows are
                // filled, so the position column follows that order.
                Collections.sort(clList, new CollocationClusterPosComparator());
                // The three NOKWICS store types get 9 columns and no KWICs column. Every other
                // type gets a tenth column marking that KWICs can be opened.
                if (!this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS)
                        && !this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS)
                        && !this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2)) {
                    data = new Object[clList.size()][10];
                } else {
                    data = new Object[clList.size()][9];
                }
                for (int i = 0; i < clList.size(); i++) {
                    CollocationCluster coll = clList.get(i);
                    data[i][0] = coll.getPosition();
                    data[i][1] = coll;
                    data[i][2] = coll.getStat();
                    data[i][3] = coll.getKwicCount();
                    // The cluster's KWIC count minus the number of KWIC IDs it actually holds. For
                    // example, a count of 12 with 9 IDs gives 3.
                    data[i][4] = coll.getKwicCount() - coll.getKwicIDs().size();
                    data[i][5] = coll.getSyntagPattern();
                    data[i][6] = coll.getTagStr();
                    data[i][7] = coll.getComment();
                    data[i][8] = coll.getSortNr();
                    if (!this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS)
                            && !this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS)
                            && !this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2)) {
                        data[i][9] = "KWICs";   // zeigt an, dass KWICs zum Cluster angezeigt werden können
                    }
                }
            } else { // Error
                // Any other class is fatal through the error popup.
                log.log(Level.SEVERE, "Unbekannter Datentyp: {0}", taggedElems.getClass());
                this.feedbackStr = "Interner Fehler: Unbekannter Datentyp.";
                this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in getTaggedTableTableModelData: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
        return data;
    }  // getTaggedTableModelData

    @Override
    public String[] getTaggedTableColumnNames(Set<TaggedElem> taggedElems, Class tElemClass) {
        String[] res = new String[0];
        if (tElemClass.equals(CollocationCluster.class)) {
            // The statistic header comes from the first cluster's stat type. It is "?" for an
            // empty set, "llr" is shown as "LLR", and any other value is kept as it is.
            String statType = "?";
            if (!taggedElems.isEmpty()) {
                CollocationCluster clus = (CollocationCluster) taggedElems.iterator().next();
                statType = clus.getStatType();
            }
            if (statType.equals("llr")) {
                statType = statType.toUpperCase();
            }
            // Same store-type test as getTaggedTableModelData, so the number of headers matches
            // the 10 or 9 data columns.
            if (!this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS)
                    && !this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS)
                    && !this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2)) {
                res = new String[]{"Pos", "Cluster", statType, "Frequenz", "Abweichung Frequenz", "Syntag-Muster",
                    "Tags", "Kommentar", "SortNr.", "KWICs"};
            } else {
                res = new String[]{"Pos", "Cluster", statType, "Frequenz", "Abweichung Frequenz", "Syntag-Muster",
                    "Tags", "Kommentar", "SortNr."};
            }
        } else if (tElemClass.equals(Filler.class)) {
            // Seven headers, matching the seven filler data columns in the same order.
            res = new String[]{"Füller", "Anzahl", "Prozent", "Tags", "Kommentar", "SortNr.", "KWICs"};
        } else {
            log.log(Level.SEVERE, "Unbekannter Datentyp: {0}", taggedElems.getClass());
            this.feedbackStr = "Interner Fehler: Unbekannter Datentyp.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }  // getTaggedTableColumnNames

    @Override
    public Map<String, Integer> getTaggedTableMutablePositions(Set<TaggedElem> taggedElems, Class tElemClass) {
        // Maps editable column names to their indexes in the data arrays. For example, for fillers
        // "Tags" is 3 because data[i][3] holds getTagStr. "KWICs" is added only where that column
        // exists.
        Map<String, Integer> posMap = new HashMap<>();
        if (tElemClass.equals(CollocationCluster.class)) {
            // mutable: Tags, Sort#, Comment
            if (!this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_C2_NOKWICS)
                    && !this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS)
                    && !this.getFocussedStore().getType().equals(ModelInterface.KwicStoreType.COLLOC_SE_NOKWICS_V2)) {
                posMap.put("Tags", 6);
                posMap.put("Kommentar", 7);
                posMap.put("SortNr", 8);
                posMap.put("KWICs", 9);
            } else {
                posMap.put("Tags", 6);
                posMap.put("Kommentar", 7);
                posMap.put("SortNr", 8);
            }
        } else if (tElemClass.equals(Filler.class)) {
            posMap.put("Tags", 3);
            posMap.put("Kommentar", 4);
            posMap.put("SortNr", 5);
            posMap.put("KWICs", 6);
        } else { // Fehler
            log.log(Level.SEVERE, "Unbekannter Datentyp: {0}", taggedElems.getClass());
            this.feedbackStr = "Interner Fehler: Unbekannter Datentyp.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return posMap;
    }  // getTaggedTableMutablePositions

    @Override
    public Set<TaggedElem> getTaggedElemSetForClassType(GroupOfTaggedElems tGroup) {
        // Entnehmen der Elemente (Fuller / Cluster) aus FuellerTable / Kookkurenzprofil
        Set<TaggedElem> set = new HashSet<>();
        try {
            // Classes are compared exactly with getClass().equals, so a subclass of
            // CollocationProfile or FillerTable falls into the error branch.
            if (tGroup.getClass().equals(CollocationProfile.class)) {
                // For profiles, the set returned by getAllClusters is used as it is. For filler
                // tables, the fillers are copied into a new set.
                set = ((CollocationProfile) tGroup).getAllClusters();
            } else if (tGroup.getClass().equals(FillerTable.class)) {
                for (Filler f : ((FillerTable) tGroup).getFillers()) {
                    set.add(f);
                }
            } else { // Error
                log.log(Level.SEVERE, "Unbekannter Datentyp: {0}", tGroup.getClass());
                this.feedbackStr = "Interner Fehler: Unbekannter Datentyp.";
                this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler in getTaggedElemSetForClassType: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return set;
    }   // getTaggedElemSetForClassType

    @Override
    public void setTaggedElemTags(TaggedElem elem, String tagStr) {
        try {
            // This and the next two setters call the element's _db setter and treat any failure as
            // fatal.
            elem.setTags_db(tagStr);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Tags konnten nicht verändert werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler: Tags konnten nicht verändert werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }  // setTaggedElemTags

    @Override
    public void setTaggedElemSort(TaggedElem elem, int sort) {
        try {
            elem.setSortNr_db(sort);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Sort-Wert  konnten nicht verändert werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler: "
                    + "Sortiernummer konnte nicht verändert werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }  // setTaggedElemSort

    @Override
    public void setTaggedElemComment(TaggedElem elem, String commStr) {
        try {
            elem.setComment_db(commStr);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Kommentar konnte nicht verändert werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler: "
                    + "Kommentar konnte nicht verändert werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }   // setTaggedElemComment

    @Override
    public void setKwicActive(Long kwicID, boolean isActive) {
        try {
            ((KwicInterface) this.getFocussedStore().getElem(kwicID)).setActive_db(isActive);
        } catch (Exception e) {
            log.log(Level.SEVERE, "KWIC-Status konnte nicht verändert werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler: "
                    + "KWIC-Status konnte nicht verändert werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    } // setKwicActive

    @Override
    public void setKwicActiveForWVPat(Long wvPatID, boolean isActive) {
        try {
            // Takes the pattern's matches in the focused store and updates their active flag in
            // one group call to the model.
            Set<Long> kwicIDs = this.getWVPat(wvPatID).getKwicMatches(this.model.getFocusID());
            this.model.updateKwicActiveForGroup_db(kwicIDs, isActive);
        } catch (Exception e) {
            log.log(Level.SEVERE, "KWIC-Status für Gruppe konnte nicht verändert werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler: KWIC-Status für Gruppe konnte "
                    + "nicht verändert werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    } // setKwicActiveForWVPat

    @Override
    public void setKwicActiveForTaggedElem(TaggedElem tElem, boolean isActive) {
        try {
            Set<Long> kwicIDs = new HashSet<>();
            // Clusters supply their KWIC IDs directly and fillers through getKwicIDs_db. Any other
            // class leaves the set empty, and that empty set is still passed to the model.
            if (tElem.getClass().equals(CollocationCluster.class)) {
                kwicIDs = ((CollocationCluster) tElem).getKwicIDs();
            } else if (tElem.getClass().equals(Filler.class)) {
                kwicIDs = ((Filler) tElem).getKwicIDs_db();
            }
            this.model.updateKwicActiveForGroup_db(kwicIDs, isActive);
        } catch (Exception e) {
            log.log(Level.SEVERE, "KWIC-Status für Gruppe konnte nicht verändert werden: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler: KWIC-Status für Gruppe konnte "
                    + "nicht verändert werden.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    } // setKwicActiveForTaggedElem

    // liefert alle durch WVPat annotierten KWICs
    @Override
    public Object[][] getWVPatKwicTableModelData(Long wvPatID) {
        Object[][] data = new Object[0][0];
        try {
            KwicStoreInterface kwicStore = this.getFocussedStore();
            Map<Long, String[]> surfSplitsMap = kwicStore.getKwicSurfaceSplitsForWVPattern(wvPatID, false);
            // The field count comes from the first entry, so every split array must hold at least
            // that many fields. An empty map makes next() throw NoSuchElementException, which the
            // catch turns into a fatal error.
            int numOfFields = surfSplitsMap.values().iterator().next().length;
            data = new Object[surfSplitsMap.size()][numOfFields + 2];   // +2, da noch "aktiv" und "ID"
            int counter = 0;
            // Row order follows the map's key iteration.
            for (Long kwicID : surfSplitsMap.keySet()) {
                // Column 0 is the KWIC's current active flag from the store, column 1 its ID, then
                // its surface fields.
                data[counter][0] = ((KwicInterface) kwicStore.getElem(kwicID)).isActive();
                data[counter][1] = kwicID;
                String[] surf = surfSplitsMap.get(kwicID);
                for (int f = 0; f < numOfFields; f++) {
                    data[counter][f + 2] = surf[f];
                }
                counter++;
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getWVPatTableModelData: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return data;
    }   // getWVPatKwicTableModelData

    // Spaltennamen der KWIC-Tabelle zu einem Fueller oder Cluster
    @Override
    public String[] getTaggedElemKwicTableColumnNames(TaggedElem tElem) {
        String[] columnNames = new String[0];
        try {
            if (tElem.getClass().equals(CollocationCluster.class)) {
                // For clusters the field count is read from the first KWIC of the focused store,
                // so all KWICs are taken to have the same number of fields.
                int numOfFields = ((KwicInterface) this.getFocussedStore().getElems().iterator().next()).getFields().length;
                columnNames = new String[numOfFields + 2];
                columnNames[0] = "Aktiv";
                columnNames[1] = "ID";
                for (int f = 0; f < numOfFields; f++) {
                    columnNames[f + 2] = "Feld " + (f + 1);
                }
            } else if (tElem.getClass().equals(Filler.class)) {
                Filler fill = (Filler) tElem;
                Long wvPatID = fill.getWVPatID_db();
                // Fillers get two fields more than the pattern has elements. For example, a
                // 3-element pattern gives 5 fields and the columns Aktiv, ID, Feld 1 to Feld 5.
                int fields = this.model.getWVPatternStore().getElem(wvPatID).getElems().size() + 2;
                columnNames = new String[fields + 2];
                columnNames[0] = "Aktiv";
                columnNames[1] = "ID";
                for (int f = 0; f < fields; f++) {
                    columnNames[f + 2] = "Feld " + (f + 1);
                }
            } else { // Error
                log.log(Level.SEVERE, "Unbekannter Datentyp: {0}", tElem.getClass());
                this.feedbackStr = "Interner Fehler: Unbekannter Datentyp.";
                this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getTaggedElemKwicTableColumnNames: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return columnNames;
    }    // getTaggedElemKwicTableColumnNames

    @Override
    public Object[][] getTaggedElemKwicTableModelData(TaggedElem tElem) {
        Object[][] data = new Object[0][0];
        try {
            if (tElem.getClass().equals(CollocationCluster.class)) {
                CollocationCluster cl = (CollocationCluster) tElem;
                CollocationProfile store = (CollocationProfile) this.getFocussedStore();
                Set<Long> kwicIDs = cl.getKwicIDs();
                if (!kwicIDs.isEmpty()) {
                    // The field count comes from the cluster's first KWIC and is used for every
                    // row.
                    int numOfFields = store.getElem(kwicIDs.iterator().next()).getFields().length;
                    data = new Object[kwicIDs.size()][numOfFields + 2];
                    int counter = 0;
                    for (Long id : kwicIDs) {
                        KwicInterface kwic = store.getElem(id);
                        data[counter][0] = kwic.isActive();
                        data[counter][1] = id;
                        String[] kwicFields = kwic.getFields();
                        for (int f = 0; f < numOfFields; f++) {
                            data[counter][f + 2] = kwicFields[f];
                        }
                        counter++;
                    }
                } else {   // zum Cluster sind keine KWICs vorhanden
                    // A cluster without KWIC IDs shows an information message and returns the
                    // empty 0x0 array.
                    this.feedbackStr = "Keine KWICs für Cluster " + cl.getName() + " verfügbar.";
                    log.log(Level.INFO, this.feedbackStr);
                    this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
                }
            } else if (tElem.getClass().equals(Filler.class)) {
                Filler filler = (Filler) tElem;
                Long wvPatID = filler.getWVPatID_db();
                WVPatternInterface wvPat = this.model.getWVPatternStore().getElem(wvPatID);
                // Same width rule as the column names: pattern elements plus 2 fields, plus the
                // Aktiv and ID columns.
                int fields = wvPat.getElems().size() + 2;
                Map<Long, MatchResultInterface> matchResults = filler.getMatchResultsForFillerKwics_db(wvPatID, false);
                // matchResults sind Treffer, die zu Filler passen
                data = new Object[matchResults.size()][fields + 2];
                List<Long> kwicsIDList = new ArrayList<>(matchResults.keySet());
                for (int i = 0; i < kwicsIDList.size(); i++) {
                    KwicInterface kwic = (KwicInterface) this.getFocussedStore().getElem(kwicsIDList.get(i));
                    data[i][0] = kwic.isActive();
                    data[i][1] = kwic.getID();
                    // The match fields come from the match result stored for this KWIC, so the
                    // list must hold at least elements plus 2 entries.
                    List<String> matchFields = kwic.getWVPatMatchFields(matchResults.get(kwic.getID()));
                    for (int f = 0; f < fields; f++) {
                        data[i][f + 2] = matchFields.get(f);
                    }
                }
            } else { // Error
                log.log(Level.SEVERE, "Unbekannter Datentyp: {0}", tElem.getClass());
                this.feedbackStr = "Interner Fehler: Unbekannter Datentyp.";
                this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler in getClusterKwicTableModelData: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return data;
    }  // getTaggedElemKwicTableModelData

    @Override
    public WVPatternInterface getWVPat(Long wvPatID) {
        WVPatternInterface res = null;
        try {
            // Any failure while looking up the pattern is fatal, so callers receive either a
            // pattern or nothing at all.
            res = this.model.getWVPatternStore().getElem(wvPatID);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getWVPat: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }  // getWVPat

    @Override
    public Set<FillerTable> getFillerTables(Long wvPatID) {
        Set<FillerTable> res = new HashSet<>();
        try {
            // Starts as an empty set, but any failure is fatal, so the empty fallback is not
            // returned.
            res = this.model.getFillerTables(wvPatID);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getFillerTables: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    } // getFillerTables

    @Override
    public FillerTable getFillerTableMult(Long wvPatID, List<Integer> varPos) {
        FillerTable res = null;
        try {
            res = this.model.getFillerTableMult(wvPatID, varPos);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getFillerTables: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    } // getFillerTableMult

    @Override
    public String[] getWVPatKwicTableColumnNames(Long wvPatID) {
        String[] columnNames = new String[0];
        try {
            // A pattern with n elements gives n+2 fields and n+4 column names. For example, 2
            // elements give Aktiv, ID, Feld 1 to Feld 4.
            int fields = this.model.getWVPatternStore().getElem(wvPatID).getElems().size() + 2;
            columnNames = new String[fields + 2];
            columnNames[0] = "Aktiv";
            columnNames[1] = "ID";
            for (int f = 0; f < fields; f++) {
                columnNames[f + 2] = "Feld " + (f + 1);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getKwicTableColumnNames: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return columnNames;
    } // getWVPatKwicTableColumnNames

    @Override
    public String getShowKwicsTableHeadline(Long wvPatID) {
        String res = new String();
        try {
            WVPatternInterface wvPat = this.model.getWVPatternStore().getElem(wvPatID);
            // HTML headline with the pattern, its number of matches in the focused store, and that
            // store's name from the index.
            res = "Suchanfrage \"" + wvPat + "\"<br>"
                    + " (" + wvPat.getKwicMatches(this.model.getFocusID()).size() + " Treffer in Store "
                    + this.model.getStoreIndex().getStoreEntry(this.model.getFocusID()).getName() + ")";
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getShowKwicsTableHeadline: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }      // getShowKwicsTableHeadline

    @Override
    public String getWVPatLabelForFocussedStore(Long wvPatID) {
        // Empty string when no store is focused; otherwise "pattern (count)". Only the database
        // exceptions are caught, so unchecked exceptions reach the caller.
        String res = "";
        int count = -1;
        try {
            WVPatternInterface wvPat = this.model.getWVPatternStore().getElem(wvPatID);
            if (this.model.getFocusID() != -1L) {
                count = wvPat.getKwicMatches(this.model.getFocusID()).size();
                res = wvPat.toString() + " (" + count + ")";
            }
        } catch (ClassNotFoundException | SQLException e) {
            log.log(Level.SEVERE, "Interner Datenbankehler bei getWVPatLabelForFocussedStore: " + e.getMessage(), e);
            this.feedbackStr = "Interner Datenbankfehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }

    @Override
    public String getFillerFieldsTableHeadline(Long wvPatID, FillerTable ftab) {
        String res = new String();
        try {
            WVPatternInterface wvPat = this.model.getWVPatternStore().getElem(wvPatID);
            List<Integer> varPosList = ftab.getVarPosAsList();

            // Builds a two-row HTML table, with field labels above the pattern elements and the
            // filler table's variable positions highlighted in both rows.
            StringBuilder wvPatTab = new StringBuilder("<table  border=\"0\" cellspacing=\"0\" cellpadding=\"1\">"
                    + "<tr>");
            // Labels start at Feld 2 because 0-based element k is numbered k+2. For example, with
            // elements [a, b, c] and variable position 1, the header reads Feld 2, Feld 3, Feld 4,
            // and only Feld 3 and b are highlighted.
            for (int i = 2; i < wvPat.getElems().size() + 2; i++) {
                // varPosList holds 0-based element indexes, hence the i - 2.
                if (varPosList.contains(i - 2)) {
                    wvPatTab.append("<td style=\"background-color:#B8DBFF\">Feld ")
                            .append(i).append("</td>");
                } else {
                    wvPatTab.append("<td> Feld ").append(i).append("</td>");
                }
            }
            wvPatTab.append(" </tr>\n<tr>");

            for (int i = 0; i < wvPat.getElems().size(); i++) {
                if (varPosList.contains(i)) {
                    wvPatTab.append("<td style=\"background-color:#B8DBFF\">")
                            .append(wvPat.getElems().get(i)).append("</td>");
                } else {
                    wvPatTab.append("<td>").append(wvPat.getElems().get(i)).append(" </td>");
                }
            }
            wvPatTab.append("</tr>\n</table>");
            res = wvPatTab.toString();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler bei getFillerFieldsTableHeadline: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }    // getFillerFieldsTableHeadline

    // ============================================================================
    // zum Aktualisieren Liste der Annotationsmuster und Konkordanzen
    @Override
    public void updateMainView() {
        try {
            // Refreshes the store box, pattern list, sentence-border setting, focused-store label
            // and archive label, in that order. Any failure is fatal.
            this.view.updateKwicStoreBox(this.model.getStoreIndex());
            this.view.updateWVPatternsOfStoreBox(this.model.getWVPatsOfActiveKwics());
            this.view.updateIgnoreSentBorderSetting(this.model.getCrossSentBorder());
            // The focused store's name is read from the store itself, and only when a focus
            // exists.
            if (this.model.getFocusID() != -1L) {
                this.view.updateFocussedStoreLabel(this.model.getFocussedStore().getName());
            } else {
                this.view.updateFocussedStoreLabel("<keiner>");
            }
            // Null and empty archive paths both show "<keines>".
            if (this.model.getArchivePath() == null || this.model.getArchivePath().equals("")) {
                this.view.updateCurrArchiveLabel("<keines>");
            } else {
                this.view.updateCurrArchiveLabel(this.model.getArchivePath());
            }

        } catch (Exception e) {
            log.log(Level.SEVERE, "Fehler beim Update der Benutzeroberfläche: " + e.getMessage(), e);
            this.feedbackStr = "Interner Fehler beim Update der Benutzeroberfläche.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }   // updateMainView

    @Override
    public String getArchivePath() {
        // Never returns null: a missing archive path becomes the empty string.
        if (this.model.getArchivePath() == null) {
            return "";
        }
        return this.model.getArchivePath();
    }

    @Override
    public void createNewArchive(String name, String dir) {
        try {
            // The message shows the name returned by the model, not the name argument.
            String newname = this.model.createNewArchive(name, dir);
            this.feedbackStr = "Neues Archiv wurde erstellt: " + newname;
            this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            log.log(Level.WARNING, "Neues Archiv konnte nicht erstellt werden: " + e);
            this.feedbackStr = "Neues Archiv konnte nicht erstellt werden: "
                    + e.getMessage();
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        }
    }  // createNewArchive

    @Override
    public void deleteCurrArchive() {
        // The path is read before deletion, so the failure message can still name it.
        String path = this.model.getArchivePath();
        if (!this.model.archiveLoaded()) {
            this.feedbackStr = "Kein Archiv geladen.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } else {
            try {
                this.model.deleteCurrArchive();
                this.updateMainView();
                this.feedbackStr = "Aktuelles Archiv wurde gelöscht.";
                this.messagePopup(this.feedbackStr, JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                log.log(Level.WARNING, "Archivverzeichnis " + path + " konnte nicht gelöscht werden.: "
                        + e.getMessage(), e);
                this.feedbackStr = "Archivverzeichnis " + path + " konnte nicht gelöscht werden.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            }
        }
    }  // deleteCurrArchive

    @Override
    public ModelInterface.PrinterMode[] getPrinterModes() {
        return ModelInterface.PrinterMode.values();
    }

    @Override
    public ModelInterface.PrinterMode getPrinterMode() {
        return this.model.getPrinterMode();
    }

    @Override
    public Map<String, Set<TaggedElem>> getTagSplits(GroupOfTaggedElems tagOp, String comb) {
        // An invalid combination is a warning and leaves the empty map as the result. Database
        // failures are fatal.
        Map<String, Set<TaggedElem>> res = new HashMap<>();
        try {
            res = this.model.getTagSplits(tagOp, comb);
        } catch (TagCombinationException e) {
            this.feedbackStr = "Die Tag-Kombination \"" + comb + "\" ist nicht valide.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            log.log(Level.WARNING, "Die Tag-Kombination \"" + comb + "\" ist nicht valide.", new Object[]{e, e.getMessage()});
        } catch (ClassNotFoundException | SQLException e) {
            log.log(Level.SEVERE, "Interner Fehler in getTagSplits {0}{1}", new Object[]{e, e.getMessage()});
            this.feedbackStr = "Interner Fehler";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }  // getTagSplits

    @Override
    public void printTagGroups(GroupOfTaggedElems group, String combination, Class tElemClass) {
        // "ALL" splits by every tag and uses the boolean export with splitTags true; any other
        // string is exported as one combination. In the cluster branch the group argument is not
        // used, because the cluster export works on the focused store.
        if (tElemClass.equals(Filler.class)) {
            FillerTable ftab = (FillerTable) group;
            WVPatternInterface wvPat = this.getWVPat(ftab.getWVPatID());
            if (combination.equals("ALL")) { // splitTags
                this.printFillerFile(wvPat, ftab, true);
            } else {
                this.printFillerFile(wvPat, ftab, combination);
            }
        } else if (tElemClass.equals(CollocationCluster.class)) {
            if (combination.equals("ALL")) { // splitTags
                this.printClusterFile(true);
            } else {
                this.printClusterFile(combination);
            }
        } else { // Fehler
            log.log(Level.SEVERE, "Unbekannter Class Type von GroupOfTaggedElems " + tElemClass);
            this.feedbackStr = "Interner Fehler: Export gescheitert.";
            this.messagePopup(this.feedbackStr, JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void printOverviewFile() {
        // The view's overview export opens only when a store is focused.
        if (this.model.getFocusID() == -1L) {
            this.feedbackStr = "Kein Store geladen.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } else {
            this.view.printOverviewFile();
        }
    }   // printOverviewFile

    @Override
    public void showFocussedStoreDetails() {
        // Store details open in the view only when a store is focused; otherwise a warning is
        // shown.
        if (this.model.getFocusID() == -1L) {
            this.feedbackStr = "Kein Store geladen.";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } else {
            this.view.showFocussedStoreDetails();
        }
    }  // showFocussedStoreDetails
//********************************************************************************

    @Override
    public void openUserGuide() {
        // Bedienungsanleitung wird geöffnet (funktioniert, wenn eine PDF-Anwendung auf dem Computer installiert ist)
        if (Desktop.isDesktopSupported()) {
            try {
                // Relative file name, resolved against the working directory. When the desktop API
                // is not supported, nothing happens and no message is shown.
                File myFile = new File("QUAVIVIA_Bedienungsanleitung.pdf");
                Desktop.getDesktop().open(myFile);
            } catch (Exception ex) {
                log.log(Level.WARNING, "Bedienungsanleitung konnte nicht automatisch geöffnet werden: {0}", ex.getMessage());
                this.feedbackStr = "Bedienungsanleitung konnte leider nicht"
                        + " automatisch geöffnet werden.<br>Die Bedienungsanleitung befindet sich im Hauptverzeichnis von quavivia.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
            }
        }
    }      // openUserGuide

    @Override
    public void openPrintDir() {
        if (!this.model.archiveLoaded()) {
            this.feedbackStr = "Kein Archiv geladen";
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        } else {
            try {
                // Without desktop support the call does nothing, and the user gets no message.
                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().open(new File(this.model.getFullPrintPath()));
                }

            } catch (Exception e) {
                this.feedbackStr = "Exportverzeichnis \"" + this.model.getFullPrintPath()
                        + "\"kann nicht geöffnet werden.";
                this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
                log.log(Level.WARNING, "Exportverzeichnis kann nicht geöffnet werden{0}", e);
                e.printStackTrace();
            }
        }
    }   // openPrintDir

    @Override
    public void setCustomPrintPath(String path) {
        this.model.setCustomPrintPath(path);
    }

    @Override
    public void setDefaultPrintPath() {
        this.model.setDefaultPrintPath();
    }

    @Override
    public String getFullPrintPath() {
        return this.model.getFullPrintPath();
    }

    @Override
    public boolean getPrintTags() {
        return this.model.getPrintTags();
    }

    @Override
    public boolean getPrintComments() {
        return this.model.getPrintComments();
    }

    @Override
    public boolean getPrintSortNr() {
        return this.model.getPrintSortNr();
    }

    @Override
    public boolean getPrintKwics() {
        return this.model.getPrintKwics();
    }

    @Override
    public ModelInterface.PrintRest getPrintRest() {
        return this.model.getPrintRest();
    }

    @Override
    public ModelInterface.PrintRest[] getPrintRestModes() {
        return ModelInterface.PrintRest.values();
    }

    @Override
    public boolean getPrintSorted() {
        return this.model.getPrintSorted();
    }

    @Override
    public boolean updatePrintKwicLimit(String limitStr) {
        // Accepts any integer from -1 upward: "-1", "0" and "25" are stored, while "-2" or "abc"
        // keep the model's current limit and show a warning. The message names -1 as unlimited.
        boolean success = true;
        int limit;
        try {
            limit = Integer.parseInt(limitStr);
            if (limit < -1) {
                success = false;
                limit = this.model.getKwicPrintLimit();
            }
        } catch (NumberFormatException e) {
            success = false;
            limit = this.model.getKwicPrintLimit();
        }
        if (success) {
            this.model.setKwicPrintLimit(limit);
        } else {
            this.feedbackStr = "Der Wert '" + limitStr + "' als Angabe für die"
                    + " Zufallsauswahl beim Export abhängiger KWICs ist ungültig."
                    + "<br>Bitte eine ganze, positive Zahl eingeben oder '-1' für "
                    + "'unbegrenzt'.";
            log.log(Level.INFO, this.feedbackStr);
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        }
        return success;
    }   // updatePrintKwicLimit

    @Override
    public String getPrintKwicLimit() {
        return Integer.toString(this.model.getKwicPrintLimit());
    }

    @Override
    public boolean updatePrintFreqLimit(String limitStr) {
        // Accepts integers of 1 or more. For example, "0" or "x" are rejected with a warning and
        // the current limit is kept.
        boolean success = true;
        int limit;
        try {
            limit = Integer.parseInt(limitStr);
            if (limit < 1) {
                success = false;
                limit = this.model.getFreqPrintLimit();
            }
        } catch (NumberFormatException e) {
            success = false;
            limit = this.model.getFreqPrintLimit();
        }
        if (success) {
            this.model.setFreqPrintLimit(limit);
        } else {
            this.feedbackStr = "Der Wert '" + limitStr + "' als Angabe für die"
                    + " minimale KWIC-Frequenz einer Tabellenspalte ist ungültig."
                    + "<br>Bitte eine ganze, positive Zahl eingeben.";
            log.log(Level.INFO, this.feedbackStr);
            this.messagePopup(this.feedbackStr, JOptionPane.WARNING_MESSAGE);
        }
        return success;
    }   // updatePrintFreqLimit

    @Override
    public String getPrintFreqLimit() {
        return Integer.toString(this.model.getFreqPrintLimit());
    }

    @Override
    public void messagePopup(String text, int jOptionType) {
        // Every user message passes through here. The type picks the dialog title, line feeds are
        // removed, and the text is wrapped in html so the embedded <br> tags render.
        String title = "";
        // Any type other than the three handled gets an empty title.
        switch (jOptionType) {
            case JOptionPane.ERROR_MESSAGE:
                title = "Fehler";
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                title = "Hinweis";
                break;
            case JOptionPane.WARNING_MESSAGE:
                title = "Achtung";
                break;
        }
        // Line feeds are removed because line breaks are written as <br> inside the HTML text.
        String text2 = "<html>" + text.replaceAll("\n", "");
        if (jOptionType == JOptionPane.ERROR_MESSAGE) {
            text2 += "<br><br>Das Programm wird jetzt beendet.";
        }
        text2 += "</html>";
        // The dialog is modal, so the call blocks until it closes, and the exit below happens only
        // after the user has dismissed the message.
        JOptionPane.showMessageDialog(null, text2, title, jOptionType);
        if (jOptionType == JOptionPane.ERROR_MESSAGE) {
            // Error messages always end the process with status 1 after disposing the main window,
            // so callers never get control back after an error popup.
            this.view.dispose();
            System.exit(1);
        }
    }  // messagePopup

    @Override
    public boolean deleteStoreWarningDialog() {
        // Returns true only when the user clicks OK. Abbrechen or closing the window returns
        // false.
        Object[] options = {"OK", "Abbrechen"};
        JOptionPane pane
                = new JOptionPane("Wenn ein Store gelöscht wird, sind seine Annotationen nicht wiederherstellbar.\n"
                        + "Hinzugefügte Suchanfragen, Tags und Kommentare werden unwiederbringlich entfernt.\n\n",
                        JOptionPane.ERROR_MESSAGE,
                        JOptionPane.OK_CANCEL_OPTION,
                        null, options, options[0]);
        JDialog dialog = pane.createDialog("Warnung");
        dialog.setVisible(true);
        // getValue gives the chosen option string, or a non-OK value when the dialog was closed
        // without a choice, so only an explicit OK passes.
        String auswahl = (String) pane.getValue();
        if (auswahl != null && auswahl.equals("OK")) {
            return true;
        }
        return false;
    }  // deleteStoreWarningDialog

    @Override
    public boolean deleteArchiveWarningDialog() {
        // Same flow as deleteStoreWarningDialog, but the question names the current archive path
        // from getArchivePath.
        Object[] options = {"OK", "Abbrechen"};
        JOptionPane pane
                = new JOptionPane("Wenn ein Archiv gelöscht wird, werden alle seine Unterverzeichnisse\n"
                        + "(Stores, Export-Dateien, ggf. selbst angelegte Verzeichnisse) unwiederbringlich\n"
                        + " entfernt.\n\n"
                        + "Archiv " + this.getArchivePath() + " wirklich löschen?\n",
                        JOptionPane.ERROR_MESSAGE,
                        JOptionPane.OK_CANCEL_OPTION,
                        null, options, options[0]);
        JDialog dialog = pane.createDialog("Warnung");
        dialog.setVisible(true);
        String auswahl = (String) pane.getValue();
        if (auswahl != null && auswahl.equals("OK")) {
            return true;
        }
        return false;
    }  // deleteArchiveWarningDialog

}    // Klassenende
