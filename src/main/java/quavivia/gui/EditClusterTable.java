/*
 * Dialog for the store the controller has in focus: it casts that store to GroupOfTaggedElems,
 * shows its CollocationCluster elements in a sortable TaggedTableModel table and keeps a label
 * that counts inactive KWICs. The label is filled once at construction and again each time the
 * window is activated. Each export button first opens the modal Export dialog and calls the
 * controller's printer only when the user confirmed; the full-table export calls printClusterFile,
 * while the split and combination exports call printTagGroups with either "ALL" or the text typed
 * in the combination field.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import quavivia.control.ControllerInterface;
import quavivia.core.CollocationCluster;
import quavivia.core.GroupOfTaggedElems;
import quavivia.gui.models.TaggedTableModel;

/**
 * Table of the clusters of the focussed collocation profile: tags, comment and sort number are
 * edited in the table, the KWICs cell opens the cluster's KWICs, and the table can be exported.
 */
public class EditClusterTable extends JDialog {

	private final ControllerInterface controller;
	/**
	 * Focussed store captured at construction; the inactive count and the tag-group exports use
	 * this object, while the full-table export calls printClusterFile without passing it.
	 */
	private final GroupOfTaggedElems profile;

	// Swing related
	private JTable clusterTableView;
	private JTextField combinationField;
	private JLabel inactiveKwicsLabel;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JButton jButton5;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;

	public EditClusterTable(java.awt.Frame parent, boolean modal, ControllerInterface controller) {
		super(parent, modal);
		this.controller = controller;
		// The cast requires the focussed store to be a GroupOfTaggedElems; any other store type
		// throws ClassCastException here, before any widget is built.
		this.profile = (GroupOfTaggedElems) controller.getFocussedStore();
		initComponents();
		setTitle(controller.getTitle());

		jPanel1.setBorder(BorderFactory.createTitledBorder("Cluster zu Store " + controller.getFocussedStoreLabel()));
		// The model receives this dialog, the profile's elements for CollocationCluster and that
		// same class, which is also the class passed to getNrofInactiveKwics and printTagGroups.
		clusterTableView.setModel(new TaggedTableModel(this, controller,
				controller.getTaggedElemSetForClassType(profile), CollocationCluster.class));
		// Sortierbar
		clusterTableView.setRowSorter(new TableRowSorter<TableModel>(clusterTableView.getModel()));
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
	 * Asks the controller how many CollocationCluster KWICs of the profile are inactive and shows
	 * either a plain all-active note or the count in red HTML; a count of 3 gives "3 KWICs
	 * inaktiv" in red.
	 */
	private void checkForInactiveKwics() {
		int inactive = controller.getNrofInactiveKwics(profile, CollocationCluster.class);
		// Zero is the only count shown without the red warning; every other value takes the else
		// branch.
		if (inactive == 0) {
			inactiveKwicsLabel.setText("<html>Alle KWICs aktiv</html>");
		} else {
			inactiveKwicsLabel.setText("<html><font color='red'>" + inactive + " KWICs inaktiv</font></html>");
		}
	}

	// GENERATED: ===================================================================

	private void initComponents() {
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		clusterTableView = new JTable();
		inactiveKwicsLabel = new JLabel();
		jLabel1 = new JLabel();
		combinationField = new JTextField();
		jButton1 = new JButton();
		jButton2 = new JButton();
		jButton3 = new JButton();
		jButton4 = new JButton();
		jButton5 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jScrollPane1.setViewportView(clusterTableView);

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
								.addComponent(inactiveKwicsLabel))
						.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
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
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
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
		// stays false on cancel or on closing the window and is true only after the settings were
		// accepted.
		Export exporter = new Export(this, true, controller, type);
		exporter.setVisible(true);
		return exporter.makeExport;
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		if (confirmExport(ControllerInterface.ExportType.TAGGED_FULLTAB)) {
			// This call passes no store, unlike the tag-group exports below, which name the
			// captured profile.
			controller.printClusterFile(false);
		}
	}

	private void jButton2ActionPerformed(ActionEvent evt) {
		if (confirmExport(ControllerInterface.ExportType.TAGGED_SPLIT)) {
			// The fixed string "ALL" is passed where the combination button passes the user's
			// text; both use TAGGED_SPLIT, so the Export dialog also offers the rest setting.
			controller.printTagGroups(profile, "ALL", CollocationCluster.class);
		}
	}

	private void jButton3ActionPerformed(ActionEvent evt) {
		if (confirmExport(ControllerInterface.ExportType.TAGGED_SPLIT)) {
			// The field text is passed as typed, with no check here; an empty field sends an empty
			// string to the controller.
			controller.printTagGroups(profile, combinationField.getText(), CollocationCluster.class);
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
