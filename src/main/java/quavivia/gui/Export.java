/*
 * Settings dialog, opened modally by its callers before an export: it loads the controller's
 * current print settings into widgets, hides those the given export type does not read, and on
 * confirmation writes all of them back before setting makeExport. The two limit fields are sent
 * first through updatePrintKwicLimit and updatePrintFreqLimit, and if either returns false the
 * remaining settings are not written. The print path is tracked in customPrintPath: null means the
 * archive's print folder, any other value a folder picked by the user, and confirmation hands the
 * choice to setCustomPrintPath or setDefaultPrintPath.
 */
package quavivia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import quavivia.control.ControllerInterface;
import quavivia.control.ModelInterface;

/**
 * Printer dialog: shows the print settings that the chosen export reads and hands them to the
 * controller. The caller exports after setVisible returns, if makeExport is set.
 */
public class Export extends JDialog {

	/**
	 * True only when the user confirmed the settings with "Exportieren".
	 */
	public boolean makeExport = false;

	private final ControllerInterface controller;
	// null stands for the archive's own print folder
	private String customPrintPath;

	// Swing related
	private JTextField freqLimitField;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JTextField kwicLimitField;
	private JCheckBox printCommentsBox;
	private JCheckBox printKwicsBox;
	private JTextField printPathField;
	/**
	 * Typed combo boxes whose items come from getPrinterModes and getPrintRestModes inside
	 * initComponents.
	 */
	private JComboBox<ModelInterface.PrinterMode> printerModeBox;
	private JComboBox<ModelInterface.PrintRest> printRestBox;
	private JCheckBox printSortNrBox;
	private JCheckBox printSortedBox;
	private JCheckBox printTagsBox;

	public Export(java.awt.Dialog parent, boolean modal, ControllerInterface controller,
			ControllerInterface.ExportType exportType) {
		super(parent, modal);
		// Must be assigned before initComponents, which reads the controller to fill the two combo
		// boxes.
		this.controller = controller;
		initComponents();
		setTitle(controller.getTitle());

		// On this non-editable combo box, setSelectedItem changes the selection only if the
		// controller's mode equals one of the items; otherwise the first item stays selected.
		printerModeBox.setSelectedItem(controller.getPrinterMode());
		printTagsBox.setSelected(controller.getPrintTags());
		printCommentsBox.setSelected(controller.getPrintComments());
		printSortNrBox.setSelected(controller.getPrintSortNr());
		printSortedBox.setSelected(controller.getPrintSorted());
		printKwicsBox.setSelected(controller.getPrintKwics());
		// The limits are shown as the controller's strings and are only checked and parsed on
		// confirmation.
		kwicLimitField.setText(controller.getPrintKwicLimit());
		freqLimitField.setText(controller.getPrintFreqLimit());
		// The model starts without a rest setting; this dialog always sets one.
		if (controller.getPrintRest() != null) {
			printRestBox.setSelectedItem(controller.getPrintRest());
		} else {
			printRestBox.setSelectedItem(ModelInterface.PrintRest.ALL);
		}
		// A stored path that differs as a string from the default is treated as user-chosen, so
		// confirming without touching the path keeps it custom; an equal path leaves
		// customPrintPath null and confirmation resets to the default.
		if (!controller.getFullPrintPath().equals(defaultPrintPath())) {
			customPrintPath = controller.getFullPrintPath();
		}
		printPathField.setText(controller.getFullPrintPath());

		// Only the settings that the chosen export reads are shown: the overview reads the rest
		// setting only, the rest setting matters only for tables split by tags.
		boolean tableSettings = !exportType.equals(ControllerInterface.ExportType.OVERVIEW);
		// Hidden widgets keep the values loaded above and confirmation still writes them back, so
		// hiding them does not change those settings.
		for (java.awt.Component c : new java.awt.Component[]{printTagsBox, printCommentsBox,
				printSortNrBox, printSortedBox, printKwicsBox, jLabel2, kwicLimitField, jLabel3, freqLimitField}) {
			c.setVisible(tableSettings);
		}
		// Shown for OVERVIEW and TAGGED_SPLIT; TAGGED_FULLTAB hides the rest label and box.
		boolean restSetting = exportType.equals(ControllerInterface.ExportType.OVERVIEW)
				|| exportType.equals(ControllerInterface.ExportType.TAGGED_SPLIT);
		jLabel4.setVisible(restSetting);
		printRestBox.setVisible(restSetting);
		// Packed again because hiding components changes the preferred size that initComponents
		// computed.
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Archive path, platform separator and "print": an archive at A gives A/print where the
	 * separator is a slash.
	 */
	private String defaultPrintPath() {
		return controller.getArchivePath() + File.separator + "print";
	}

	// GENERATED: ===================================================================

	private void initComponents() {
		jLabel1 = new JLabel();
		printerModeBox = new JComboBox<>(controller.getPrinterModes());
		printTagsBox = new JCheckBox();
		printCommentsBox = new JCheckBox();
		printSortNrBox = new JCheckBox();
		printSortedBox = new JCheckBox();
		printKwicsBox = new JCheckBox();
		jLabel2 = new JLabel();
		kwicLimitField = new JTextField();
		jLabel3 = new JLabel();
		freqLimitField = new JTextField();
		jLabel4 = new JLabel();
		printRestBox = new JComboBox<>(controller.getPrintRestModes());
		jLabel5 = new JLabel();
		printPathField = new JTextField();
		jButton3 = new JButton();
		jButton4 = new JButton();
		jButton1 = new JButton();
		jButton2 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jLabel1.setText("Exportformat:");

		printTagsBox.setText("Tags exportieren");

		printCommentsBox.setText("Kommentare exportieren");

		printSortNrBox.setText("Sortiernummern exportieren");

		printSortedBox.setText("Nach Sortiernummer sortieren");

		printKwicsBox.setText("KWICs zu jedem F\u00fcller / Cluster exportieren");

		jLabel2.setText("Zufallsauswahl KWICs (-1 = alle):");

		kwicLimitField.setColumns(6);

		jLabel3.setText("Minimale Frequenz:");

		freqLimitField.setColumns(6);

		jLabel4.setText("Restmenge:");

		jLabel5.setText("Exportverzeichnis:");

		// Not editable, so the path changes only through the choose and default buttons, which
		// keep customPrintPath and the field in step.
		printPathField.setEditable(false);

		jButton3.setText("Ausw\u00e4hlen");
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});

		jButton4.setText("Standard");
		jButton4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton4ActionPerformed(evt);
			}
		});

		jButton1.setText("Exportieren");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		jButton2.setText("Abbrechen");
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
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jLabel1)
												.addComponent(jLabel2)
												.addComponent(jLabel3)
												.addComponent(jLabel4)
												.addComponent(jLabel5))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(printerModeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(kwicLimitField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(freqLimitField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(printRestBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addGroup(layout.createSequentialGroup()
														.addComponent(printPathField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jButton3)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jButton4))))
								.addComponent(printTagsBox)
								.addComponent(printCommentsBox)
								.addComponent(printSortNrBox)
								.addComponent(printSortedBox)
								.addComponent(printKwicsBox)
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addComponent(jButton1)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton2)))
						.addContainerGap())
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(printerModeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(printTagsBox)
						.addComponent(printCommentsBox)
						.addComponent(printSortNrBox)
						.addComponent(printSortedBox)
						.addComponent(printKwicsBox)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel2)
								.addComponent(kwicLimitField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel3)
								.addComponent(freqLimitField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel4)
								.addComponent(printRestBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel5)
								.addComponent(printPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jButton3)
								.addComponent(jButton4))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton1)
								.addComponent(jButton2))
						.addContainerGap())
		);

		pack();
	}

	/**
	 * A bad number in a limit field has already been reported by the controller; the dialog then
	 * stays open.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		// The || short-circuits: a rejected KWIC limit skips the frequency check, and either
		// failure returns before any other setting is written.
		if (!controller.updatePrintKwicLimit(kwicLimitField.getText())
				|| !controller.updatePrintFreqLimit(freqLimitField.getText())) {
			return;
		}
		controller.setPrinterMode((ModelInterface.PrinterMode) printerModeBox.getSelectedItem());
		controller.setPrintTags(printTagsBox.isSelected());
		controller.setPrintComments(printCommentsBox.isSelected());
		controller.setPrintSortNr(printSortNrBox.isSelected());
		controller.setPrintSorted(printSortedBox.isSelected());
		controller.setPrintKwics(printKwicsBox.isSelected());
		// The rest choice is written even for TAGGED_FULLTAB, where the box is hidden; it then
		// holds the loaded value, or ALL when the controller had none.
		controller.setPrintRest((ModelInterface.PrintRest) printRestBox.getSelectedItem());
		// A user-chosen folder is passed on; null lets the controller fall back to its default
		// folder.
		if (customPrintPath != null) {
			controller.setCustomPrintPath(customPrintPath);
		} else {
			controller.setDefaultPrintPath();
		}
		// Set just before dispose so the caller, unblocked when the modal dialog closes, reads
		// true; cancel and the window's close button leave it false.
		makeExport = true;
		dispose();
	}

	/**
	 * Closes without writing anything, so makeExport stays false and folder choices made in this
	 * dialog are discarded.
	 */
	private void jButton2ActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void jButton3ActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// The chooser opens in the folder shown in the field, custom or default.
		fc.setCurrentDirectory(new File(printPathField.getText()));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Stored as an absolute path and applied to the controller only on confirmation;
			// cancelling the chooser leaves the earlier choice.
			customPrintPath = fc.getSelectedFile().getAbsolutePath();
			printPathField.setText(customPrintPath);
		}
	}

	private void jButton4ActionPerformed(ActionEvent evt) {
		// null marks the default again; the field shows the default path computed now from the
		// archive path.
		customPrintPath = null;
		printPathField.setText(defaultPrintPath());
	}
}
