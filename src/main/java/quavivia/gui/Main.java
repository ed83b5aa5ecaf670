/*
 * Main window of a Swing desktop tool for archives, stores and search patterns. On construction it
 * builds the form, checks for another running instance with an exclusive lock on a file in the
 * user's home directory, then creates a Controller that receives this frame. Button handlers
 * forward user actions to the controller or open modal dialogs. The public update methods rebuild
 * the combo boxes and labels from data passed in. The static controller and lock fields are shared
 * with a JVM shutdown hook, which unlocks the database, writes the config file and removes the
 * lock when the process ends.
 */
package quavivia.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import quavivia.control.Controller;
import quavivia.control.ControllerInterface;
import quavivia.core.StoreEntry;
import quavivia.core.StoreIndex;
import quavivia.core.WVPatternInterface;
import quavivia.core.WVPatternSurfaceComparator;

/**
 * Frame that owns every widget and forwards actions to the controller; most handlers show a wait
 * cursor only while the controller call runs, because the calls are synchronous on the event
 * thread.
 */
public class Main extends JFrame {

    /**
     * Static so the shutdown hook registered in isAppActive can reach it; it is assigned in
     * initialize only after the lock check succeeds, and the hook reads it later when the JVM
     * exits.
     */
    private static ControllerInterface controller;
    /**
     * Holds pattern objects in the same order as the label strings in wvPatternsOfStoreBox, so a
     * combo index maps straight to a pattern; the Details and delete handlers rely on this, so the
     * list and the box must always be rebuilt together.
     */
    private List<WVPatternInterface> wvPatList;
    //file lock attributes
    private static File lockFile;
    /**
     * Kept open for the whole process, because closing the channel would also release the lock and
     * end the single-instance guard.
     */
    private static FileChannel channel;
    /**
     * Non-null only after tryLock succeeded; the static reference keeps the lock reachable until
     * closeLock runs in the shutdown hook.
     */
    private static FileLock filelock;
    /**
     * Read-only display of the current archive path, filled only through updateCurrArchiveLabel.
     */
    private JTextField archivePathField;
    /**
     * Zero-sized filler placed between the main panel and the exit button in the frame layout.
     */
    private Box.Filler filler1;
    /**
     * Starts with the literal "<keiner>", the same text updateFocussedStoreLabel treats as meaning
     * no store is focused.
     */
    private JLabel focussedStoreLabel;
    /**
     * Hidden in initialize, so the user never sees it; its state is still set by
     * updateIgnoreSentBorderSetting.
     */
    private JCheckBox ignoreSentBorderSetting;
    private JButton jButton1;
    private JButton jButton10;
    private JButton jButton11;
    private JButton jButton12;
    private JButton jButton13;
    private JButton jButton14;
    private JButton jButton15;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    private JButton jButton8;
    private JButton jButton9;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JMenu jMenu4;
    private JMenu jMenu6;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    /**
     * Items are StoreEntry objects, not strings, which is why the handlers cast getSelectedItem()
     * back to StoreEntry.
     */
    private JComboBox kwicStoreBox;
    private JTextField wvPatField;
    /**
     * Items are label strings from the controller; the matching pattern objects live in wvPatList
     * at the same index.
     */
    private JComboBox wvPatternsOfStoreBox;

    /**
     * Creates new form Main
     */
    public Main() {
        // All setup lives in initialize so any startup failure can be caught there and reported in
        // one dialog.
        this.initialize();

    }

    /**
     * Order matters: widgets are created first so nothing reached through the controller finds
     * null fields, the lock check comes next so a second instance exits before touching the
     * controller, and the controller is built last.
     */
    private void initialize() {
        try {
            initComponents();
            // When another instance holds the lock, a German dialog explains that the program is
            // already running and lists possible causes, then the process exits without creating a
            // controller.
            if (Main.isAppActive()) {
                JOptionPane.showMessageDialog(null, "Das Programm läuft bereits.\n"
                        + "Falls Sie das Programm gerade erst beendet haben,\n"
                        + "versuchen Sie es bitte erneut.\n\n"
                        + "Falls Sie diese Meldung erhalten, aber keine bereits laufende quavivia-Version\n"
                        + "sehen, kann dies folgende Gründe haben:\n"
                        + "- Sie haben zuvor versucht, das Programm in einem Archiv (zip-Ordner) zu starten.\n"
                        + "- Sie haben zuvor versucht, das Programm in einem Ordner zu starten, in dem Sie "
                        + "  keine Schreibrechte haben.\n"
                        + "- Sie verwenden eine veraltete Java-Version (Update hier: "
                        + "  https://www.java.com/de/download/)\n"
                        + "In diesen Fällen beheben Sie bitte das Problem und führen einen Neustart Ihres Rechners durch.");
                // Exits with status 0 even though start was refused; no shutdown hook was
                // registered on this path, so the other instance's lock file is left alone.
                System.exit(0);
            }
            // Starts empty rather than null, so the Details and delete handlers can index it
            // safely before the first pattern update.
            this.wvPatList = new ArrayList<>();
            // Must be assigned before the shutdown hook can run, since the hook dereferences it
            // without a null check.
            Main.controller = new Controller(this);
            Main.controller.initialize();
            this.setTitle(controller.getTitle());
            List<Image> icons = new ArrayList<>();
            // Paths are relative to the working directory; ImageIcon does not throw on a missing
            // file, so missing icons do not stop startup.
            ImageIcon img16 = new ImageIcon("conf/quavivia16x16.png");
            icons.add(img16.getImage());
            ImageIcon img32 = new ImageIcon("conf/quavivia32x32.png");
            icons.add(img32.getImage());
            // Two sizes are offered so the platform can choose the one that fits the title bar or
            // the task switcher.
            this.setIconImages(icons);
            //the sentence border option stays hidden and off
            ignoreSentBorderSetting.setVisible(false);
            // Keeps the controller in step with the hidden, unchecked box, so crossing sentence
            // borders stays off.
            controller.setCrossSentBorder(false);
        } catch (Exception e) {
            // Any exception during startup, including one from controller.initialize, is shown
            // with its message and ends the process with status 0.
            JOptionPane.showMessageDialog(null, "Das Programm konnte nicht erfolgreich initialisiert werden. " + e.getMessage());
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Returns false only when this process has just acquired the lock; any failure counts as
     * "already running". Because the file sits in the user's home directory, the guard allows one
     * instance per user account, wherever the program is installed.
     */
    private static boolean isAppActive() {
        try {
            Main.lockFile = new File(System.getProperty("user.home"),
                    "wdlpostlock.tmp");
            // Mode "rw" creates the file if it is absent; the RandomAccessFile is reachable only
            // through its channel, and closing the channel closes it too.
            Main.channel = new RandomAccessFile(Main.lockFile, "rw").getChannel();
            try {
                // tryLock returns null when another process holds the lock and throws
                // OverlappingFileLockException when this JVM already holds it; both are treated as
                // a running instance.
                Main.filelock = Main.channel.tryLock();
            } catch (OverlappingFileLockException e) {
                closeLock();
                return true;
            }
            if (Main.filelock == null) {
                closeLock();
                return true;
            }
            // The hook is registered only after the lock is won, so an instance that is turned
            // away never deletes the lock file of the instance that owns it.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                //destroy the lock when the JVM is closing
                @Override
                public void run() {
                    // The controller calls run first and are not wrapped; the lock release and
                    // file deletion each sit in their own try, so a failure in one still lets the
                    // other run.
                    Main.controller.unlockDB();
                    Main.controller.writeConfigFile();
                    try {
                        closeLock();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Main.deleteLockFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // This process now owns the lock and the shutdown hook that will free it.
            return false;
        } catch (Exception e) {
            // Closes whatever was opened before the failure, for example when the file cannot be
            // created; closeLock tolerates fields that were never set.
            closeLock();
            return true;
        }

    }

    /**
     * Each step has its own try, so a failed release still closes the channel; a null filelock or
     * channel throws NullPointerException, which is swallowed, so this can be called before the
     * lock exists.
     */
    public static void closeLock() {
        try {
            Main.filelock.release();
        } catch (Exception e) {
        }
        try {
            Main.channel.close();
        } catch (Exception e) {
        }
    }

    /**
     * File.delete reports failure by returning false rather than throwing, and that result is
     * ignored here.
     */
    public static void deleteLockFile() {
        try {
            Main.lockFile.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to the controller, which decides what the main view shows.
     */
    public void updateView() {
        controller.updateMainView();
    }

    /**
     * JCheckBox.setSelected fires no ActionEvent, so this update does not call setIgnoreSentBorder
     * and push the value back to the controller.
     */
    public void updateIgnoreSentBorderSetting(boolean sentBorder) {
        this.ignoreSentBorderSetting.setSelected(sentBorder);
    }

    /**
     * Sets the label, then selects the matching entry in the store box by comparing names with the
     * controller's focused store, not with the argument. Example: items A, B, C and focused store
     * B; i=0 fails, i=1 matches, B is selected and the loop returns. With no match the selection
     * stays unchanged. For "<keiner>" the box is not touched.
     */
    public void updateFocussedStoreLabel(String storeName) {
        this.focussedStoreLabel.setText(storeName);
        int count = kwicStoreBox.getItemCount();
        if (!storeName.equals("<keiner>")) {
            // Requires the controller to have a focused store whenever the label text is not the
            // sentinel.
            String currName = controller.getFocussedStore().getName();
            for (int i = 0; i < count; i++) {
                StoreEntry storeE = (StoreEntry) kwicStoreBox.getItemAt(i);
                System.out.println("StoreE" + storeE.getName() + " currName: " + currName);
                if (storeE.getName().equals(currName)) {
                    this.kwicStoreBox.setSelectedItem(storeE);
                    return;
                }
            }
        }
    }

    /**
     * A null index leaves the box empty; otherwise the entries are copied into a new list so
     * sorting never reorders the index's own collection.
     */
    public void updateKwicStoreBox(StoreIndex index) {
        this.kwicStoreBox.removeAllItems();
        List<StoreEntry> entries = new ArrayList<>();
        if (index != null) {
            entries = new ArrayList<>(index.getStoreEntries());
        }
        // Uses StoreEntry's natural ordering, so StoreEntry must implement Comparable.
        Collections.sort(entries);
        for (StoreEntry entry : entries) {
            this.kwicStoreBox.addItem(entry);
        }

    }

    /**
     * The set has no order, so it is copied and sorted with WVPatternSurfaceComparator, and labels
     * are added in that same order. Example: sorted patterns P0, P1 give labels L0, L1, so
     * selecting index 1 in the box refers to wvPatList.get(1), which is P1. A null set leaves both
     * the list and the box empty.
     */
    public void updateWVPatternsOfStoreBox(Set<WVPatternInterface> wvPats) {
        this.wvPatternsOfStoreBox.removeAllItems();
        this.wvPatList = new ArrayList<>();
        if (wvPats != null) {
            this.wvPatList = new ArrayList<>(wvPats);
            Collections.sort(wvPatList, new WVPatternSurfaceComparator());
        }
        for (WVPatternInterface wvPat : this.wvPatList) {
            // The box shows the controller's label for each pattern ID, not the pattern object
            // itself.
            this.wvPatternsOfStoreBox.addItem(controller.getWVPatLabelForFocussedStore(wvPat.getID()));
        }

    }

    public void updateCurrArchiveLabel(String text) {
        this.archivePathField.setText(text);
    }

    /**
     * The dialog is modal, so setVisible blocks until the user closes it.
     */
    public void showWVPatDetails(Long wvPatID) {
        ShowWVPatKwics showKwicsDialog = new ShowWVPatKwics(this, true, controller, wvPatID);
        showKwicsDialog.setVisible(true);
    }

    public void showClusterDetails() {
        EditClusterTable editClusters = new EditClusterTable(this, true, controller);
        editClusters.setVisible(true);
    }

    /**
     * The converter dialog is modal, so updateView runs only after it closes and then shows the
     * result of any conversion.
     */
    public void convertStore() {
        StoreConverter converter = new StoreConverter(this, true, controller);
        converter.setVisible(true);
        this.updateView();
    }

    public void printOverviewFile() {
        AnnotationOverview overview = new AnnotationOverview(this, true, controller);
        overview.setVisible(true);
    }

    /**
     * The refresh runs after the modal details dialog closes, so changes made there appear in the
     * main window.
     */
    public void showFocussedStoreDetails() {
        ShowStoreDetails showStore = new ShowStoreDetails(this, true, controller);
        showStore.setVisible(true);
        controller.updateMainView();
    }

    /**
     * System.exit runs the shutdown hook, which calls unlockDB and writeConfigFile again before
     * releasing the lock.
     */
    public void exitUWVTool() {
        controller.unlockDB();
        System.exit(0);
    }

    /**
     * The wait cursor stays on while the chooser is open; only a directory approved by the user is
     * loaded, and the cursor is reset whether the user approves or cancels.
     */
    public void changeArchiveDir() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setCurrentDirectory(controller.getArchiveParentDir());
        int returnVal = fc.showOpenDialog(this);
        System.out.println("here");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            controller.loadArchive(fc.getSelectedFile().getAbsolutePath());
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButton7 = new JButton();
        jScrollPane1 = new JScrollPane();
        jPanel2 = new JPanel();
        jMenuItem2 = new JMenuItem();
        jMenu6 = new JMenu();
        jPanel1 = new JPanel();
        kwicStoreBox = new JComboBox <StoreEntry>();
        jButton1 = new JButton();
        jButton3 = new JButton();
        jLabel1 = new JLabel();
        jButton4 = new JButton();
        jLabel2 = new JLabel();
        wvPatternsOfStoreBox = new JComboBox <String>();
        jButton5 = new JButton();
        jButton6 = new JButton();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        wvPatField = new JTextField();
        jButton9 = new JButton();
        ignoreSentBorderSetting = new JCheckBox();
        jButton10 = new JButton();
        focussedStoreLabel = new JLabel();
        jLabel5 = new JLabel();
        jButton2 = new JButton();
        jButton11 = new JButton();
        jButton13 = new JButton();
        jSeparator1 = new JSeparator();
        jButton14 = new JButton();
        archivePathField = new JTextField();
        jButton15 = new JButton();
        jButton8 = new JButton();
        jButton12 = new JButton();
        // A filler whose minimum, preferred and maximum sizes are all zero takes no space and acts
        // as an anchor in the frame layout.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
        jMenuBar1 = new JMenuBar();
        jMenu4 = new JMenu();
        jMenuItem1 = new JMenuItem();

        jButton7.setText("jButton7");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 660, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 178, Short.MAX_VALUE));

        jScrollPane1.setViewportView(jPanel2);

        jMenuItem2.setText("jMenuItem2");

        jMenu6.setText("jMenu6");

        // Closing the window calls System.exit, so the shutdown hook still unlocks the database
        // and writes the config file.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jPanel1.setBorder(BorderFactory.createTitledBorder(""));

        kwicStoreBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                kwicStoreBoxActionPerformed(evt);
            }
        });

        jButton1.setText("Laden");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton3.setText("Löschen");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jLabel1.setText("geladener Store:");

        jButton4.setText("Kookkurrenzen");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jLabel2.setText("erstellte Suchanfragen:");

        jButton5.setText("Details");
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jButton6.setText("Löschen");
        jButton6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });

        jLabel3.setText("verfügbare Stores:");

        jLabel4.setText("neue Suchanfrage:");

        jButton9.setText("Suchen");
        jButton9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton9ActionPerformed(evt);
            }
        });

        ignoreSentBorderSetting.setText("Satzgrenze ignorieren");
        ignoreSentBorderSetting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setIgnoreSentBorder(evt);
            }
        });

        jButton10.setText("Überblicksdatei erzeugen");
        jButton10.setMaximumSize(new Dimension(175, 23));
        jButton10.setMinimumSize(new Dimension(175, 23));
        jButton10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton10ActionPerformed(evt);
            }
        });

        // Style 1 is Font.BOLD; size 18 makes the focused store name stand out.
        focussedStoreLabel.setFont(new Font("Tahoma", 1, 18));
        focussedStoreLabel.setText("<keiner>");

        jLabel5.setText("aktuelles Archiv:");

        jButton2.setText("Laden");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton11.setText("Exportdateien ansehen");
        jButton11.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton11ActionPerformed(evt);
            }
        });

        jButton13.setText("Neu");
        jButton13.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton13ActionPerformed(evt);
            }
        });

        jButton14.setText("Löschen");
        jButton14.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton14ActionPerformed(evt);
            }
        });

        // The path can only be changed through the Load and New archive actions, never by typing.
        archivePathField.setEditable(false);

        jButton15.setText("Details zum Store");
        jButton15.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton15ActionPerformed(evt);
            }
        });

        jButton8.setText("Neu");
        jButton8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Rows from top to bottom in the vertical group are: archive path with Load, Delete and
        // New; store box with Load, Delete and New; separator; focused store with details button;
        // co-occurrence button; saved patterns; new search; and overview and export buttons.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)

                .addGroup(jPanel1Layout.createSequentialGroup()

                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addGap(10, 10, 10)

                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel2)
                                                .addComponent(jLabel4))
                                        .addPreferredGap(ComponentPlacement.RELATED)

                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)

                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(wvPatField)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(ignoreSentBorderSetting)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jButton9))

                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(wvPatternsOfStoreBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jButton5)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jButton6))))

                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(10, 10, 10)

                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)

                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jButton10, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 273, Short.MAX_VALUE)
                                                        .addComponent(jButton11))

                                                .addComponent(jSeparator1)))

                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addContainerGap()

                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel5)
                                                .addComponent(jLabel3))
                                        .addGap(24, 24, 24)

                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(archivePathField)
                                                .addComponent(kwicStoreBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(ComponentPlacement.RELATED)

                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jButton2)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jButton14))
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jButton1)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jButton3)))
                                        .addPreferredGap(ComponentPlacement.RELATED)

                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jButton13)))

                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(10, 10, 10)

                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jLabel1)
                                                        .addGap(18, 18, 18)
                                                        .addComponent(focussedStoreLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jButton15)))

                        .addContainerGap()));

        // Gives both "Neu" buttons the same width, so they line up in their column.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButton13, jButton8});

        // BASELINE groups align text baselines within each row; the 27-pixel gap separates the
        // search row from the file buttons below it.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)

                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()

                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel5)
                                .addComponent(jButton2)
                                .addComponent(jButton13)
                                .addComponent(jButton14)
                                .addComponent(archivePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)

                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel3)
                                .addComponent(kwicStoreBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButton1)
                                .addComponent(jButton3)
                                .addComponent(jButton8))
                        .addPreferredGap(ComponentPlacement.UNRELATED)

                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)

                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(focussedStoreLabel)
                                .addComponent(jButton15))
                        .addGap(8, 8, 8)
                        .addComponent(jButton4)
                        .addPreferredGap(ComponentPlacement.UNRELATED)

                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(wvPatternsOfStoreBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButton5)
                                .addComponent(jButton6)
                                .addComponent(jLabel2))
                        .addPreferredGap(ComponentPlacement.RELATED)

                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel4)
                                .addComponent(wvPatField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButton9)
                                .addComponent(ignoreSentBorderSetting))
                        .addGap(27, 27, 27)

                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButton11))
                        .addContainerGap()));

        // The exit button sits outside jPanel1, right-aligned under it in the content pane.
        jButton12.setText("Beenden");
        jButton12.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton12ActionPerformed(evt);
            }
        });

        jMenu4.setText("Info");
        jMenu4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenu4ActionPerformed(evt);
            }
        });

        jMenuItem1.setText("Über quavivia");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem1);

        jMenuBar1.add(jMenu4);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        // The panel stretches to the frame width, while the filler is pushed right with a 60-pixel
        // trailing gap.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)

                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(60, 60, 60))

                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jButton12, GroupLayout.Alignment.TRAILING)
                                .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)

                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()

                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)

                        .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButton12)
                        .addContainerGap()));
        // Sizes the frame from its components' preferred sizes; without it the frame would open at
        // zero size.
        pack();
    }

    /**
     * Writes the config while the wait cursor shows, then exits; the shutdown hook writes the
     * config a second time during exit.
     */
    private void jButton12ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        controller.writeConfigFile();
        this.setCursor(Cursor.getDefaultCursor());
        exitUWVTool();
    }

    private void jButton9ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Passes the field text unchanged; any check for empty input is left to the controller.
        this.controller.annotateKwicStore(this.wvPatField.getText());
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Skips an empty box, where getSelectedItem would be null and there is no store to focus.
        if (this.kwicStoreBox.getItemCount() > 0) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            controller.setFocus((StoreEntry) this.kwicStoreBox.getSelectedItem());
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jButton4ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.controller.showClusterDetails();
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void jButton5ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Guards against an empty box, whose selected index is -1 and would make wvPatList.get
        // throw; adding the first item auto-selects it, so a filled box has an index of 0 or more.
        if (this.wvPatternsOfStoreBox.getItemCount() > 0) {
            this.showWVPatDetails(this.wvPatList.get(this.wvPatternsOfStoreBox.getSelectedIndex()).getID());
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void jButton10ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.controller.printOverviewFile();
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void jButton6ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (this.wvPatternsOfStoreBox.getItemCount() > 0) {
            // Passes the pattern object from wvPatList, not the label shown in the box.
            this.controller.removeAnnotation(this.wvPatList.get(this.wvPatternsOfStoreBox.getSelectedIndex()));
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The controller asks the user to confirm; the store is removed only when it returns true.
        boolean remove = this.controller.deleteStoreWarningDialog();
        if (remove) {
            this.controller.removeStoreEntry((StoreEntry) this.kwicStoreBox.getSelectedItem());
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        changeArchiveDir();
    }

    private void jButton11ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        controller.openPrintDir();
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * The dialog is modal, so the main view refreshes only after it closes, picking up any newly
     * created archive.
     */
    private void jButton13ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        NewArchive newArchive = new NewArchive(this, true, this.controller);
        newArchive.setVisible(true);
        this.controller.updateMainView();
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void jButton14ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The current archive is deleted only after the controller's confirmation dialog returns
        // true.
        boolean remove = this.controller.deleteArchiveWarningDialog();
        if (remove) {
            this.controller.deleteCurrArchive();
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void kwicStoreBoxActionPerformed(ActionEvent evt) {
    }

    private void jButton15ActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.controller.showFocussedStoreDetails();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * JMenu rarely fires action events on click; the "Über quavivia" item below opens the same
     * dialog.
     */
    private void jMenu4ActionPerformed(ActionEvent evt) {
        About about = new About(this, true, this.controller);
        about.setVisible(true);
    }

    /**
     * Unlike most handlers, this one sets no wait cursor.
     */
    private void jButton8ActionPerformed(ActionEvent evt) {
            controller.openConverterWindow();

    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        About about = new About(this, true, this.controller);
        about.setVisible(true);
    }

    /**
     * Forwards the box state to the controller; with the box hidden, this runs only if the box is
     * shown and clicked.
     */
    private void setIgnoreSentBorder(ActionEvent evt) {
        this.controller.setCrossSentBorder(this.ignoreSentBorderSetting.isSelected());
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Runs construction, the lock check and every startup dialog on the event dispatch thread,
        // as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Main().setVisible(true);
            }
        });
    }

}
