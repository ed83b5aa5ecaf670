/*
 * Dialog for one filler table of a search query: it shows a controller-built HTML headline above a
 * sortable TaggedTableModel table of Filler elements and a label that counts inactive KWICs. The
 * query and filler table come from the constructor and stay fixed for the dialog's life. The label
 * is filled once at construction and again each time the window is activated. Each export button
 * opens the modal Export dialog first and prints only when the user confirmed; the full-table
 * export goes to printFillerFile with the query and the table, and the split and combination
 * exports go to printTagGroups with "ALL" or the typed combination.
 */
package quavivia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import quavivia.control.ControllerInterface;
import quavivia.core.Filler;
import quavivia.core.FillerTable;
import quavivia.core.WVPatternInterface;
import quavivia.gui.models.TaggedTableModel;

/**
 * Table of the fillers of one or more gaps of a search query: tags, comment and sort number are
 * edited in the table, the KWICs cell opens the filler's KWICs, and the table can be exported.
 */
public class EditFillerTable extends JDialog {

	private final ControllerInterface controller;
	/**
	 * Query whose gaps the fillers belong to; it gives the headline its ID and is passed to
	 * printFillerFile.
	 */
	private final WVPatternInterface wvPat;
	/**
	 * The table shown and exported; also the store whose inactive Filler KWICs are counted.
	 */
	private final FillerTable fillerTable;

	// Swing related
	private JTextField combinationField;
	private JTable fillerTableView;
	private JLabel inactiveKwicsLabel;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JButton jButton5;
	private JEditorPane jEditorPane1;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;

	public EditFillerTable(java.awt.Dialog parent, boolean modal, ControllerInterface controller,
			WVPatternInterface wvPat, FillerTable fillerTable) {
		// The parent is a Dialog, not a Frame, so this window is opened from another dialog and
		// centred on it.
		super(parent, modal);
		this.controller = controller;
		this.wvPat = wvPat;
		this.fillerTable = fillerTable;
		initComponents();
		setTitle(controller.getTitle());

		// The headline HTML is built by the controller from the query ID and the filler table and
		// is set after initComponents has made the pane HTML and read-only.
		jEditorPane1.setText(controller.getFillerFieldsTableHeadline(wvPat.getID(), fillerTable));
		// The model gets this dialog, the table's elements for Filler and that same class, which
		// is also the class used for the inactive count and the tag-group exports.
		fillerTableView.setModel(new TaggedTableModel(this, controller,
				controller.getTaggedElemSetForClassType(fillerTable), Filler.class));
		// Sortierbar
		fillerTableView.setRowSorter(new TableRowSorter<TableModel>(fillerTableView.getModel()));
		// Filled before the first activation event so the label already has text when the dialog
		// first appears.
		checkForInactiveKwics();
		// KWICs switched off in a KWIC window of this table show here when it gets the focus back.
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				checkForInactiveKwics();
			}
		});
		setLocationRelativeTo(parent);
	}

	/**
	 * Asks the controller how many Filler KWICs of this table are inactive; 0 shows the plain
	 * all-active note, any other count, e.g. 5, shows "5 KWICs inaktiv" in red HTML.
	 */
	private void checkForInactiveKwics() {
		int inactive = controller.getNrofInactiveKwics(fillerTable, Filler.class);
		if (inactive == 0) {
			inactiveKwicsLabel.setText("<html>Alle KWICs aktiv</html>");
		} else {
			inactiveKwicsLabel.setText("<html><font color='red'>" + inactive + " KWICs inaktiv</font></html>");
		}
	}

	// GENERATED: ===================================================================

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jEditorPane1 = new JEditorPane();
		jPanel1 = new JPanel();
		jScrollPane2 = new JScrollPane();
		fillerTableView = new JTable();
		inactiveKwicsLabel = new JLabel();
		jLabel1 = new JLabel();
		combinationField = new JTextField();
		jButton1 = new JButton();
		jButton2 = new JButton();
		jButton3 = new JButton();
		jButton4 = new JButton();
		jButton5 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Without a border the headline area blends into the dialog instead of looking like an
		// input field.
		jScrollPane1.setBorder(null);
		jEditorPane1.setEditable(false);
		jEditorPane1.setContentType("text/html");
		jScrollPane1.setViewportView(jEditorPane1);

		// The titled panel holds the table and the inactive label together, so both stretch as one
		// block.
		jPanel1.setBorder(BorderFactory.createTitledBorder("L\u00fcckenf\u00fcller"));

		jScrollPane2.setViewportView(fillerTableView);

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
								.addComponent(inactiveKwicsLabel))
						.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(inactiveKwicsLabel)
						.addContainerGap())
		);

		jLabel1.setText("Tag-Kombination, z.B. OR(a b):");

		jButton1.setText("Export (ganze Tabelle)");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		jButton2.setText("Export (nach Tags getrennt)");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		jButton3.setText("Export (Tag-Kombination)");
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});

		jButton4.setText("Exportdateien ansehen");
		jButton4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton4ActionPerformed(evt);
			}
		});

		jButton5.setText("Schlie\u00dfen");
		jButton5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton5ActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1)
								.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButton1)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton2))
								.addGroup(layout.createSequentialGroup()
										.addComponent(jLabel1)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(combinationField, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton3))
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButton4)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButton5)))
						.addContainerGap())
		);
		// The headline pane's minimum, preferred and maximum heights are all 50, so extra height
		// on resize goes to the filler panel, whose maximum is Short.MAX_VALUE.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton1)
								.addComponent(jButton2))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(combinationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jButton3))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton4)
								.addComponent(jButton5))
						.addContainerGap())
		);

		pack();
	}

	/**
	 * Opens the printer dialog for the given export type; true when the user confirmed it.
	 */
	private boolean confirmExport(ControllerInterface.ExportType type) {
		// The Export dialog is modal with this dialog as parent, so setVisible blocks; makeExport
		// is true only after the user accepted the settings.
		Export exporter = new Export(this, true, controller, type);
		exporter.setVisible(true);
		return exporter.makeExport;
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		if (confirmExport(ControllerInterface.ExportType.TAGGED_FULLTAB)) {
			// The full-table export passes the query and filler table given to the constructor,
			// unlike the cluster dialog, whose full-table call passes no store.
			controller.printFillerFile(wvPat, fillerTable, false);
		}
	}

	private void jButton2ActionPerformed(ActionEvent evt) {
		if (confirmExport(ControllerInterface.ExportType.TAGGED_SPLIT)) {
			// "ALL" is passed where the combination button passes the typed text; both use
			// TAGGED_SPLIT, so Export also shows the rest setting.
			controller.printTagGroups(fillerTable, "ALL", Filler.class);
		}
	}

	private void jButton3ActionPerformed(ActionEvent evt) {
		if (confirmExport(ControllerInterface.ExportType.TAGGED_SPLIT)) {
			// The field text is passed as typed, with no check here; an empty field sends an empty
			// string to the controller.
			controller.printTagGroups(fillerTable, combinationField.getText(), Filler.class);
		}
	}

	/**
	 * Exports nothing; it only asks the controller to open the export directory.
	 */
	private void jButton4ActionPerformed(ActionEvent evt) {
		controller.openPrintDir();
	}

	private void jButton5ActionPerformed(ActionEvent evt) {
		dispose();
	}
}
