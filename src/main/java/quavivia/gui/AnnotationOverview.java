/*
 * Dialog that lists the search queries of the controller's active KWICs in a table with a checkbox
 * column and exports the checked ones into an overview file. The constructor records each query ID
 * in list order, then fills the table from the controller with that same ID list, so row i and
 * wvPatIDs.get(i) refer to the same query. On export, the modal Export dialog runs first; only
 * when it reports makeExport does the handler collect the checked IDs and pass them to
 * printOverviewFile.
 */
package quavivia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import quavivia.control.ControllerInterface;
import quavivia.core.WVPatternInterface;

/**
 * Lists the search queries of the focussed store; the chosen ones are exported into one overview
 * file together with the KWICs that none of them matched.
 */
public class AnnotationOverview extends JDialog {

	private final ControllerInterface controller;
	// row i of the table shows the query with ID wvPatIDs.get(i)
	private final List<Long> wvPatIDs = new ArrayList<>();

	// Swing related
	private JButton jButton1;
	private JButton jButton2;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JTable wvPatTable;

	public AnnotationOverview(java.awt.Frame parent, boolean modal, ControllerInterface controller) {
		super(parent, modal);
		this.controller = controller;
		initComponents();
		setTitle(controller.getTitle());

		// The IDs are collected before the model is built, because getWVPatTableModelData receives
		// this list and the export handler later maps rows back to queries through it.
		for (WVPatternInterface wvPat : controller.getWVPatsOfActiveKwics()) {
			wvPatIDs.add(wvPat.getID());
		}
		wvPatTable.setModel(new DefaultTableModel(controller.getWVPatTableModelData(wvPatIDs),
				new String[]{"Suchanfrage", "Treffer", "Auswahl"}) {
			// Declaring column 2 as Boolean makes JTable draw and edit it as a checkbox; the query
			// and hit columns use the default renderer.
			@Override
			public Class<?> getColumnClass(int col) {
				return col == 2 ? Boolean.class : Object.class;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				return col == 2;
			}
		});
		setLocationRelativeTo(parent);
	}

	// GENERATED: ===================================================================

	private void initComponents() {
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		wvPatTable = new JTable();
		jButton1 = new JButton();
		jButton2 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jPanel1.setBorder(BorderFactory.createTitledBorder("Suchanfragen f\u00fcr die \u00dcberblicksdatei ausw\u00e4hlen"));

		jScrollPane1.setViewportView(wvPatTable);

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
						.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
						.addContainerGap())
		);

		jButton1.setText("Exportieren");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		jButton2.setText("Schlie\u00dfen");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addComponent(jButton1)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton2)))
						.addContainerGap())
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton1)
								.addComponent(jButton2))
						.addContainerGap())
		);

		pack();
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		// Export is modal with this dialog as parent, so setVisible blocks until the user confirms
		// or cancels, and makeExport is read only afterwards.
		Export exporter = new Export(this, true, controller, ControllerInterface.ExportType.OVERVIEW);
		exporter.setVisible(true);
		if (exporter.makeExport) {
			Set<Long> selected = new HashSet<>();
			// Values are read from the model by model row, so index row matches wvPatIDs
			// regardless of how the view is shown; unchecked rows are skipped, and if none is
			// checked an empty set is still passed to printOverviewFile.
			for (int row = 0; row < wvPatIDs.size(); row++) {
				if ((Boolean) wvPatTable.getModel().getValueAt(row, 2)) {
					selected.add(wvPatIDs.get(row));
				}
			}
			controller.printOverviewFile(selected);
		}
	}

	private void jButton2ActionPerformed(ActionEvent evt) {
		dispose();
	}
}
