/*
 * Shows, in a dialog, the KWIC lines the controller returns for one tagged element, and lets the
 * user switch them all on or off. The constructor builds the widgets and fetches column names and
 * row data from the controller. It wraps them in a KwicTableModel with a fresh row sorter, then
 * updates the status label. Both bulk buttons write the new active state through the controller,
 * rebuild the model from freshly fetched data instead of editing rows in place, and update the
 * label again. The dialog passes itself to each model it creates.
 */
package quavivia.gui;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import quavivia.control.ControllerInterface;
import quavivia.core.CollocationCluster;
import quavivia.core.Filler;
import quavivia.core.TaggedElem;
import quavivia.gui.models.KwicTableModel;

/**
 * Display that shows a table of kwics for a given
 * string segment (CollocationCluster or Filler) and gives the
 * user the opportunity to activate or deactivate them.
 *
 */
public class ShowKwicGroup extends JDialog implements KwicActiveMonitor {
 
	/**
	 * Source of the title, the table data and the activation writes; every read and write for the
	 * element goes through it.
	 */
	private final ControllerInterface controller;
	/**
	 * Column names and rows are fetched once in the constructor. The bulk buttons fetch fresh
	 * arrays for their new models and leave these two fields holding that first snapshot.
	 */
	private final String[] colnames;
 	private final Object[][] data;
	/**
	 * The element whose KWICs are shown; it is fixed for the dialog's life and passed to every
	 * controller call.
	 */
	private final TaggedElem tElem;
	// Swing related
	private JLabel inactiveKwicsLabel;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JTable kwicTable;

	/** Creates new form ShowKwicGroup */
	public ShowKwicGroup(java.awt.Dialog parent,
			boolean modal, ControllerInterface controller,
			TaggedElem tElem) {
		super(parent, modal);
		this.tElem = tElem;
		this.controller = controller;
		// Must run first, because the border, model and label calls below all use widgets it
		// creates.
		initComponents();
 
		setTitle(controller.getTitle());
		String borderTitle = new String();
		// Compares exact classes, so a subclass of CollocationCluster or Filler, or any other
		// type, keeps the empty border title.
		if (tElem.getClass().equals(CollocationCluster.class))
			borderTitle = "KWICs zu Cluster '" + tElem + "'";
		else if (tElem.getClass().equals(Filler.class))
			borderTitle = "KWICs zu F\u00fcller '" + tElem + "'";

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(borderTitle));

		this.colnames = controller.getTaggedElemKwicTableColumnNames(tElem);
		this.data = controller.getTaggedElemKwicTableModelData(tElem);

		// A new row sorter has to follow each new model, since a TableRowSorter stays bound to the
		// model it was built on.
		kwicTable.setModel(new KwicTableModel(
				colnames, data, this.controller, this));

		// Sortierbar
		kwicTable.setRowSorter(new TableRowSorter<TableModel>(
				kwicTable.getModel()));

		// Runs last because it casts the table's model to KwicTableModel, which only holds once
		// the model above is set.
		checkForInactiveKwics();
	}

	/**
	 * Fills the status label from countActiveLines. It shows the first element as the active count
	 * and the second as the total. Equal values give a plain "all active" text; e.g. 3 and 5 give
	 * "3 von 5 KWICs aktiv" in red. A total of zero with zero active also counts as all active.
	 */
	public void checkForInactiveKwics() {
		int[] countTotal = ((KwicTableModel) kwicTable.getModel()).countActiveLines();

		if (countTotal[0] == countTotal[1])
			inactiveKwicsLabel.setText("<html>Alle " + countTotal[1]
			                                                      + " KWICs aktiv</html>");
		else
			inactiveKwicsLabel.setText("<html><font color='red'>"
					+ countTotal[0] + " von " + countTotal[1]
					                                       + " KWICs aktiv</font></html>");
	}


	// GENERATED: ===================================================================

	private void initComponents() {

		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		kwicTable = new JTable();
		jButton2 = new JButton();
		jButton3 = new JButton();
		inactiveKwicsLabel = new JLabel();
		jButton1 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jScrollPane1.setViewportView(kwicTable);

		jButton2.setText("Alle KWICs aktivieren");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		jButton3.setText("Alle KWICs deaktivieren");
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});

		// The inner panel stacks the table's scroll pane above one row: the activate button, a
		// stretching status label, then the deactivate button.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						jPanel1Layout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										jPanel1Layout
												.createParallelGroup(
														GroupLayout.Alignment.LEADING)
												.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 561, Short.MAX_VALUE)
												.addGroup(
														jPanel1Layout
																.createSequentialGroup()
																.addComponent(
																		jButton2)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		inactiveKwicsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		jButton3)))
								.addContainerGap()));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
										.addGap(12, 12, 12)
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jButton2)
														.addComponent(jButton3)
														.addComponent(
																inactiveKwicsLabel))
										.addContainerGap()));

		jButton1.setText("Schlie\u00dfen");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		// The content pane places the titled panel above a close button pushed to the right by a
		// stretching gap.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(
														jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addGroup(
														GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addGap(0, 0, Short.MAX_VALUE)
																.addComponent(
																		jButton1)))
								.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButton1).addContainerGap()));

		// Sizes the dialog from the preferred sizes, including the 561 by 296 preferred table area
		// set above.
		pack();
	}

	/**
	 * Disposes the dialog; with DISPOSE_ON_CLOSE the window's own close button does the same.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * Marks all KWICs of the element active through the controller. It then replaces the model
	 * with one built from freshly fetched columns and rows, so the table shows the stored state
	 * rather than patched cells. The sorter is renewed for the new model, and the label recount
	 * comes last, once that model is in place.
	 */
	private void jButton2ActionPerformed(ActionEvent evt) {
		controller.setKwicActiveForTaggedElem(tElem, true);

		kwicTable.setModel(new KwicTableModel(
				controller.getTaggedElemKwicTableColumnNames(tElem),
				controller.getTaggedElemKwicTableModelData(tElem),
				controller, this));

		// Sortierbar
		kwicTable.setRowSorter(new TableRowSorter<TableModel>(
				kwicTable.getModel()));

		checkForInactiveKwics();
	}

	/**
	 * Same steps as the activate handler, with the state set to false.
	 */
	private void jButton3ActionPerformed(ActionEvent evt) {
		controller.setKwicActiveForTaggedElem(tElem, false);

		kwicTable.setModel(new KwicTableModel(
				controller.getTaggedElemKwicTableColumnNames(tElem),
				controller.getTaggedElemKwicTableModelData(tElem),
				controller, this));

		// Sortierbar
		kwicTable.setRowSorter(new TableRowSorter<TableModel>(
				kwicTable.getModel()));

		checkForInactiveKwics();
	}
}
