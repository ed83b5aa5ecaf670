/*
 * Lets the user pick a name and a parent folder, asks the controller to create the archive, and
 * closes only when the controller's archive path has changed afterwards. The parent-folder field
 * is read-only and starts out as the controller's archive parent directory. The only way to change
 * it is the "Auswählen" directory chooser. "OK" compares the archive path before and after the
 * create call. "Abbrechen" and the window's close box both dispose the dialog without creating
 * anything.
 */
package quavivia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import quavivia.control.ControllerInterface;

/**
 * Dialog that creates a new archive "quavivia_NAME" in a chosen parent folder and opens it.
 */
public class NewArchive extends JDialog {

	/**
	 * Supplies the title, the default parent folder and the current archive path, and does the
	 * actual creation; the dialog keeps no archive state of its own.
	 */
	private final ControllerInterface controller;

	// Swing related
	private JTextField archiveNameField;
	/**
	 * Read-only, so its text comes either from the constructor or from the chooser, and is always
	 * an absolute path.
	 */
	private JTextField parentDirField;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JLabel jLabel1;
	private JLabel jLabel2;

	/**
	 * initComponents must run first, because the fields are null until it creates them. Centring
	 * comes last so that it uses the size set by pack().
	 */
	public NewArchive(java.awt.Frame parent, boolean modal, ControllerInterface controller) {
		super(parent, modal);
		this.controller = controller;
		initComponents();
		setTitle(controller.getTitle());
		parentDirField.setText(controller.getArchiveParentDir().getAbsolutePath());
		setLocationRelativeTo(parent);
	}

	// GENERATED: ===================================================================

	private void initComponents() {
		jLabel1 = new JLabel();
		archiveNameField = new JTextField();
		jLabel2 = new JLabel();
		parentDirField = new JTextField();
		jButton1 = new JButton();
		jButton2 = new JButton();
		jButton3 = new JButton();

		// Closing the window behaves like "Abbrechen": the dialog is released and nothing is
		// created.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jLabel1.setText("Name des neuen Archivs:");

		jLabel2.setText("\u00dcbergeordnetes Verzeichnis:");

		parentDirField.setEditable(false);

		jButton1.setText("Ausw\u00e4hlen");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		jButton2.setText("OK");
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
		// Columns run left to right: labels, then fields with OK and Cancel right-aligned beneath
		// them, then the chooser button. The name field prefers 300 pixels and takes any extra
		// width.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jLabel1)
								.addComponent(jLabel2))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(archiveNameField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
								.addComponent(parentDirField)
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
								.addComponent(archiveNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel2)
								.addComponent(parentDirField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jButton1))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton2)
								.addComponent(jButton3))
						.addContainerGap())
		);

		// Sizes the dialog to its components' preferred sizes; the constructor centres it
		// afterwards.
		pack();
	}

	/**
	 * Only directories can be chosen. The chooser opens at the controller's parent directory, not
	 * at the field's current text, and a cancelled chooser leaves the field unchanged.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setCurrentDirectory(controller.getArchiveParentDir());
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			parentDirField.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * The dialog closes once the new archive is the loaded one; after a refusal it stays open.
	 */
	private void jButton2ActionPerformed(ActionEvent evt) {
		// createNewArchive gives this dialog no result, so success is judged only by whether the
		// loaded archive's path differs afterwards; getArchivePath must not return null here.
		String before = controller.getArchivePath();
		controller.createNewArchive(archiveNameField.getText(), parentDirField.getText());
		if (!controller.getArchivePath().equals(before)) {
			dispose();
		}
	}

	/**
	 * Leaves the archive state as it was.
	 */
	private void jButton3ActionPerformed(ActionEvent evt) {
		dispose();
	}
}
