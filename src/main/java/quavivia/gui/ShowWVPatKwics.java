/*
 * Shows, in a dialog, the KWIC lines the controller returns for one search pattern chosen by its
 * id. The user can switch them on or off, pick gaps for a filler count and export. The constructor
 * builds the widgets, loads the table through drawTable, updates the active-count label and writes
 * the headline, then adds one checkbox per variant position of the pattern. Selected checkboxes
 * feed the filler count, which opens an EditFillerTable and reloads the table when that dialog
 * closes. The bulk activation buttons write through the controller and rebuild the model from
 * fresh data, as drawTable does.
 */
package quavivia.gui;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import quavivia.control.ControllerInterface;
import quavivia.core.FillerTable;
import quavivia.core.WVPatternInterface;
import quavivia.gui.models.KwicTableModel;

/**
 * Display that shows a table of kwics for a
 * search query.
 *
 */
public class ShowWVPatKwics extends JDialog implements KwicActiveMonitor {
	
	static final long serialVersionUID = -5583916622207359154L;
	/**
	 * All data, activation writes, export and popups go through this controller.
	 */
	private final ControllerInterface controller;
 
	/**
	 * Id of the shown pattern; every controller query in this dialog is keyed by it.
	 */
	private final Long wvPatID;
	/**
	 * Maps each variant position, as returned by getVariantPositions, to its checkbox.
	 * initializeGapListPanel fills it and the gap-count button reads it.
	 */
	private final Map<Integer, JCheckBox> gapCheckBoxes = new HashMap<>();
	private KwicTableModel kwicTableModel;

	// Swing related
	private JPanel gapListPanel;
	private JLabel inactiveKwicsLabel;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JEditorPane jEditorPane1;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JTable kwicTable;
	private JButton setKwicActiveFalseButton;
	private JButton setKwicActiveTrueButton;

	public ShowWVPatKwics(java.awt.Frame parent, boolean modal,
			ControllerInterface controller, Long wvPatID) {
		super(parent, modal);
		this.controller = controller;
		this.wvPatID = wvPatID;

		// Order matters. The widgets come first, the model must be set before the label cast reads
		// it, and the gap checkboxes are built last from the controller's pattern.
		initComponents();
		drawTable();
		checkForInactiveKwics();
				
		// The headline is wrapped in a centred paragraph because the pane was set to text/html.
		jEditorPane1.setText("<p style='margin: 5px; text-align:center'>"
				+ controller.getShowKwicsTableHeadline(wvPatID) +"</p>");


		initializeGapListPanel();
 
	}

	@Override
	public void checkForInactiveKwics() {
		// Reads countActiveLines as active count, then total. E.g. 4 and 4 give "Alle 4 KWICs
		// aktiv", while 2 and 7 give "2 von 7 KWICs aktiv" in red.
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
		jScrollPane2 = new JScrollPane();
		jEditorPane1 = new JEditorPane();
		jButton2 = new JButton();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jScrollPane3 = new JScrollPane();
		gapListPanel = new JPanel();
		setKwicActiveTrueButton = new JButton();
		setKwicActiveFalseButton = new JButton();
		inactiveKwicsLabel = new JLabel();
		jButton1 = new JButton();
		jButton3 = new JButton();
		jButton4 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jPanel1.setBorder(BorderFactory.createTitledBorder("KWICs zur Suchanfrage"));

		// This sorter is built on the empty default model; drawTable replaces both model and
		// sorter right after initComponents.
		kwicTable.setRowSorter(new TableRowSorter<TableModel>(kwicTable.getModel()));
		jScrollPane1.setViewportView(kwicTable);

		jScrollPane2.setBorder(null);
		// With both scroll bars off and a fixed height of 40 in the vertical group below, the
		// headline pane never scrolls.
		jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		// Read-only HTML content, so the headline renders as formatted text and cannot be edited.
		jEditorPane1.setEditable(false);
		jEditorPane1.setBorder(null);
		jEditorPane1.setContentType("text/html");
		jScrollPane2.setViewportView(jEditorPane1);

		jButton2.setText("Zeige L\u00fcckenf\u00fcller-H\u00e4ufigkeiten"); // NOI18N
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		jLabel1.setText("Auszuz\u00e4hlende L\u00fccke(n) w\u00e4hlen"); // NOI18N

		jLabel2.setText("Wenn mehrere L\u00fccken gleichzeitig gew\u00e4hlt sind, werden sie in Kombination ausgez\u00e4hlt."); // NOI18N

		// The gap panel gets an empty layout here; initializeGapListPanel installs a new
		// GroupLayout that holds the checkboxes.
		GroupLayout gapListPanelLayout = new GroupLayout(gapListPanel);
		gapListPanel.setLayout(gapListPanelLayout);
		gapListPanelLayout.setHorizontalGroup(gapListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 0, Short.MAX_VALUE));
		gapListPanelLayout.setVerticalGroup(gapListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 88, Short.MAX_VALUE));

		// This scroll pane has a fixed height of 86 in the vertical group, so a long list of gap
		// checkboxes scrolls instead of growing the dialog.
		jScrollPane3.setViewportView(gapListPanel);

		setKwicActiveTrueButton.setText("Alle KWICs aktivieren");
		setKwicActiveTrueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setKwicActiveTrueButtonActionPerformed(evt);
			}
		});

		setKwicActiveFalseButton.setText("Alle KWICs deaktivieren");
		setKwicActiveFalseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setKwicActiveFalseButtonActionPerformed(evt);
			}
		});

		// Top to bottom the panel holds the headline, the table, the activation row with its
		// status label, the two gap hints, the gap list and the count button.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane2)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 551, Short.MAX_VALUE)
								.addComponent(jScrollPane3)
								.addGroup(jPanel1Layout.createSequentialGroup()
										.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jButton2)
												.addComponent(jLabel1)
												.addComponent(jLabel2))
												.addGap(0, 0, Short.MAX_VALUE))
												.addGroup(jPanel1Layout.createSequentialGroup()
														.addComponent(setKwicActiveTrueButton)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(inactiveKwicsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(setKwicActiveFalseButton)))
														.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(setKwicActiveTrueButton)
								.addComponent(setKwicActiveFalseButton)
								.addComponent(inactiveKwicsLabel))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabel1)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabel2)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButton2)
								.addContainerGap())
		);

		jButton1.setText("Schlie\u00dfen"); // NOI18N
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		jButton3.setText("Export (alle KWICs & L\u00fccken) "); // NOI18N
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});

		jButton4.setText("Exportdateien ansehen"); // NOI18N
		jButton4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton4ActionPerformed(evt);
			}
		});

		// The export and view buttons sit on the left, and a stretching gap pushes the close
		// button to the right.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButton3)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton4)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButton1)))
										.addContainerGap())
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton1)
								.addComponent(jButton3)
								.addComponent(jButton4))
								.addContainerGap())
		);

		// Packs before the gap checkboxes exist; initializeGapListPanel later revalidates only the
		// panel and its scroll pane, not the dialog's size.
		pack();
	}

	/**
	 * creates a new table model and draws the table with the content
	 * of the model
	 */
	private void drawTable() {
		// Sets the title from the controller on every redraw, not just once. It then builds a new
		// model from freshly fetched columns and rows for the pattern.
		setTitle(controller.getTitle());
		KwicTableModel kModel = new KwicTableModel(
				controller.getWVPatKwicTableColumnNames(wvPatID),
				controller.getWVPatKwicTableModelData(wvPatID),
				controller, this);
    
		// A new row sorter follows the model, since a sorter stays bound to the model it was built
		// for.
		kwicTable.setModel(kModel);

		// Sortierbar
		kwicTable.setRowSorter(new TableRowSorter<TableModel>(
				kwicTable.getModel()));
	}
 	
	/**
	 * Closes only this dialog, the same as the window's close button under DISPOSE_ON_CLOSE.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * opens the filler table for the selected gaps and redraws
	 * the kwic table once it is closed
	 */
	private void jButton2ActionPerformed(ActionEvent evt) {
		// The wait cursor covers fetching the pattern and the filler table. It is reset as soon as
		// the filler dialog is shown, because that dialog is not modal.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		WVPatternInterface wvPat =
				controller.getWVPat(wvPatID);

		List<Integer> varPosList = new ArrayList<>();

		// Collects the selected positions in the HashMap's iteration order, which need not match
		// the pattern's order of gaps.
		for (Integer position : gapCheckBoxes.keySet()) {
			if (gapCheckBoxes.get(position).isSelected())
				varPosList.add(position);
		}

		// With no gap selected, only a warning popup appears and no filler table is computed.
		if (!varPosList.isEmpty()) {
			// One filler table covers all selected positions together, matching the hint label
			// that several gaps are counted in combination.
			FillerTable testtable = controller.getFillerTableMult(wvPatID, varPosList);
			// Passing false makes the filler dialog non-modal, so setVisible below returns at
			// once.
			EditFillerTable editFillerTable = 
					new EditFillerTable(this,
							false, controller, wvPat, testtable);
			// Reloads the table and the label from the controller when the filler dialog closes,
			// so whatever it stored shows here. windowClosed arrives once that dialog is disposed.
			editFillerTable.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					System.out.println("EditFillerTable windwos closed");
					drawTable();
					checkForInactiveKwics();
				}
			});
			editFillerTable.setVisible(true);
		} else
			controller.messagePopup("Bitte mindestens eine L\u00fccke ausw\u00e4hlen.",
					JOptionPane.WARNING_MESSAGE);
	

		setCursor(Cursor.getDefaultCursor());
	}

	private void jButton3ActionPerformed(ActionEvent evt) {
		// The export dialog is modal, so setVisible blocks until it closes and makeExport is read
		// only afterwards.
		Export exporter = new Export(this, true, controller, 
				ControllerInterface.ExportType.WVPAT_AND_KWICS);
		exporter.setVisible(true);

		// Exportiere Wortmuster
		if (exporter.makeExport) {
			// Only a confirmed export writes the pattern, under a wait cursor that is reset once
			// printWVPattern returns.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// WVPat exportieren
			controller.printWVPattern(wvPatID);
			
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private void jButton4ActionPerformed(ActionEvent evt) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Opens the export directory through the controller, under a wait cursor.
		controller.openPrintDir();
		
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Writes true for all KWICs of the pattern. It then rebuilds model and sorter from fresh data
	 * the same way drawTable does, and recounts the label last.
	 */
	private void setKwicActiveTrueButtonActionPerformed(ActionEvent evt) {
		controller.setKwicActiveForWVPat(wvPatID, true);

		kwicTable.setModel(new KwicTableModel(
				controller.getWVPatKwicTableColumnNames(wvPatID),
				controller.getWVPatKwicTableModelData(wvPatID),
				controller, this));
    
		// Sortierbar
		kwicTable.setRowSorter(new TableRowSorter<TableModel>(
				kwicTable.getModel()));

		checkForInactiveKwics();
	}
 
	/**
	 * Same steps as the activate handler, with the state set to false.
	 */
	private void setKwicActiveFalseButtonActionPerformed(ActionEvent evt) {
		controller.setKwicActiveForWVPat(wvPatID, false);

		kwicTable.setModel(new KwicTableModel(
				controller.getWVPatKwicTableColumnNames(wvPatID),
				controller.getWVPatKwicTableModelData(wvPatID),
				controller, this));
    
		// Sortierbar
		kwicTable.setRowSorter(new TableRowSorter<TableModel>(
				kwicTable.getModel()));

		checkForInactiveKwics();
	}

	/**
	 * Builds one checkbox per variant position, stacked in a single column. Each box gets its own
	 * parallel group horizontally and its own sequential group vertically, and automatic gaps
	 * space them out.
	 */
	private void initializeGapListPanel() {
		System.out.println("INIT GAPLISTPANEL");

		GroupLayout layout = new GroupLayout(gapListPanel);
		gapListPanel.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// Create a parallel group for the horizontal axis
		GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();

		// Create a sequential group for vertical axis
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

		WVPatternInterface wvPat = controller.getWVPat(wvPatID);
		// An empty list leaves the panel without checkboxes, so the count button can then only
		// show its warning.
		List<Integer> varPos = wvPat.getVariantPositions();

		// Add a checkbox for each gap to the panel

		for (Integer pos : varPos) {
			// Labels show the position plus two, e.g. position 3 becomes "Feld 5". The map still
			// keys on the raw position, which is what the count passes to the controller.
			int fieldPos = pos + 2;
			JCheckBox checkBox = new JCheckBox("Feld " + fieldPos);

			// save the checkbox by its position
			gapCheckBoxes.put(pos, checkBox);
			// add to layout
			hGroup.addGroup(layout.createParallelGroup().addComponent(checkBox));
			vGroup.addGroup(layout.createSequentialGroup()
					.addComponent(checkBox));
		}   

		// configure horizontal and vertical groups
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);

		// The panel and its scroll pane are laid out again after the checkboxes are added, because
		// pack ran earlier without them.
		gapListPanel.validate();
		gapListPanel.repaint();
		jScrollPane3.validate();
		jScrollPane3.repaint();
	}
}
