/*
 * Gathers three inputs for converting an input file into a new store: a store name, an input type
 * from a combo box holding every KwicStoreType constant, and a file from a chooser. "Konvertieren"
 * passes all three to controller.convertStore in one call on the Swing event thread, showing a
 * wait cursor meanwhile. The chosen file is kept in inputFile, shared by the chooser and convert
 * handlers. The dialog disposes itself only when the returned entry's ID is not -1. "Abbrechen"
 * and the close box both discard the inputs.
 */
package quavivia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import quavivia.control.ControllerInterface;
import quavivia.control.ModelInterface;
import quavivia.core.StoreEntry;

/**
 * Dialog that converts a corpus export file of a chosen type into a new store of the archive.
 */
public class StoreConverter extends JDialog {

	private final ControllerInterface controller;
	/**
	 * Null until the chooser is approved; it is passed to convertStore exactly as it is.
	 */
	private File inputFile;

	// Swing related
	private JTextField fileField;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JTextField storeNameField;
	/**
	 * Typed with the store-type enum, which matches the cast in the convert handler.
	 */
	private JComboBox<ModelInterface.KwicStoreType> storeTypeBox;

	/**
	 * The UNKNOWN selection has to come after initComponents, because the combo box is created
	 * there.
	 */
	public StoreConverter(java.awt.Frame parent, boolean modal, ControllerInterface controller) {
		super(parent, modal);
		this.controller = controller;
		initComponents();
		setTitle(controller.getTitle());
		// UNKNOWN stands for "no type chosen yet"; the controller refuses it.
		storeTypeBox.setSelectedItem(ModelInterface.KwicStoreType.UNKNOWN);
		setLocationRelativeTo(parent);
	}

	// GENERATED: ===================================================================

	private void initComponents() {
		jLabel1 = new JLabel();
		storeNameField = new JTextField();
		jLabel2 = new JLabel();
		// Lists every enum constant in declaration order; without the constructor's override, the
		// first constant would be preselected.
		storeTypeBox = new JComboBox<>(ModelInterface.KwicStoreType.values());
		jLabel3 = new JLabel();
		fileField = new JTextField();
		jButton1 = new JButton();
		jButton2 = new JButton();
		jButton3 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jLabel1.setText("Name des neuen Stores:");

		jLabel2.setText("Typ der Eingabedatei:");

		jLabel3.setText("Eingabedatei:");

		// Read-only mirror of inputFile's absolute path; the two are only ever changed together.
		fileField.setEditable(false);

		jButton1.setText("Ausw\u00e4hlen");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		jButton2.setText("Konvertieren");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		jButton3.setText("Abbrechen");
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Labels on the left; name, type, file and the convert/cancel pair on the right; the
		// chooser button at the far right. The name field prefers 320 pixels.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jLabel1)
								.addComponent(jLabel2)
								.addComponent(jLabel3))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(storeNameField, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
								.addComponent(storeTypeBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(fileField)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButton2)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton3)))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton1)
						.addContainerGap())
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(storeNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel2)
								.addComponent(storeTypeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel3)
								.addComponent(fileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jButton1))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton2)
								.addComponent(jButton3))
						.addContainerGap())
		);

		pack();
	}

	/**
	 * Any file type may be chosen; the chooser starts at the archive parent directory. Only an
	 * approved choice updates inputFile and the field, keeping them in step.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(controller.getArchiveParentDir());
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			inputFile = fc.getSelectedFile();
			fileField.setText(inputFile.getAbsolutePath());
		}
	}

	/**
	 * A returned entry with ID -1 means the conversion failed; the dialog then stays open.
	 */
	private void jButton2ActionPerformed(ActionEvent evt) {
		// The conversion runs synchronously inside this handler, so the wait cursor is the only
		// sign of progress while it works.
		setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		StoreEntry entry = controller.convertStore(storeNameField.getText(),
				(ModelInterface.KwicStoreType) storeTypeBox.getSelectedItem(), inputFile);
		// The cursor is reset before the result is checked, so it is restored whether the
		// conversion worked or not.
		setCursor(java.awt.Cursor.getDefaultCursor());
		// convertStore must return an entry, never null, because getID is called on it unchecked.
		if (entry.getID() != -1L) {
			dispose();
		}
	}

	/**
	 * Discards all inputs; no store is created.
	 */
	private void jButton3ActionPerformed(ActionEvent evt) {
		dispose();
	}
}
