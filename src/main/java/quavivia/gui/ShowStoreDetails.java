/*
 * Shows the focussed store's metadata and header as a snapshot taken once in the constructor; only
 * the store name can be edited. The store comes from the controller. Its name goes into the text
 * field, six metadata rows go into an HTML label, and its header goes into a read-only, wrapping
 * text area. "Namen speichern" hands the edited name back to the controller and closes only if the
 * controller accepts it. Reading the KWIC count may fail; the dialog then shows "?" and still
 * opens.
 */
package quavivia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import quavivia.control.ControllerInterface;
import quavivia.core.KwicStoreInterface;

/**
 * Shows the details of the focussed store; its name can be changed here.
 */
public class ShowStoreDetails extends JDialog {

	/**
	 * Source of the focussed store and the only place where the new name is stored.
	 */
	private final ControllerInterface controller;

	// Swing related
	private JTextArea headerArea;
	/**
	 * Filled once with an HTML table of type, corpus, query, date, focus word and KWIC count.
	 */
	private JLabel infoLabel;
	private JButton jButton1;
	private JButton jButton2;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JScrollPane jScrollPane1;
	private JTextField storeNameField;

	/**
	 * Values are read here and not refreshed while the dialog is open, so later changes to the
	 * store do not show until it is opened again.
	 */
	public ShowStoreDetails(java.awt.Frame parent, boolean modal, ControllerInterface controller) {
		super(parent, modal);
		this.controller = controller;
		initComponents();
		setTitle(controller.getTitle());

		// Must be non-null, because its getters are called directly with no check.
		KwicStoreInterface store = controller.getFocussedStore();
		storeNameField.setText(store.getName());
		String size;
		// size() may throw; the dialog then shows "?" as the count and an error popup instead of
		// failing to open.
		try {
			size = Integer.toString(store.size());
		} catch (Exception e) {
			size = "?";
			controller.messagePopup("Interner Datenbankfehler beim Lesen des Stores.", JOptionPane.ERROR_MESSAGE);
		}
		// A JLabel renders text that starts with "<html>" as HTML, which lays the six label/value
		// pairs out in two aligned columns.
		infoLabel.setText("<html><table>"
				+ "<tr><td>Typ:</td><td>" + store.getType() + "</td></tr>"
				+ "<tr><td>Korpus:</td><td>" + store.getCorpus() + "</td></tr>"
				+ "<tr><td>Suchanfrage:</td><td>" + store.getQuery() + "</td></tr>"
				+ "<tr><td>Datum:</td><td>" + store.getDate() + "</td></tr>"
				+ "<tr><td>Fokus-Wort:</td><td>" + store.getFocusWord() + "</td></tr>"
				+ "<tr><td>Anzahl KWICs:</td><td>" + size + "</td></tr>"
				+ "</table></html>");
		// Moving the caret to 0 makes the scroll pane show the start of a long header.
		headerArea.setText(store.getHeader());
		headerArea.setCaretPosition(0);
		// Packs a second time because the texts were set after initComponents' pack, so the dialog
		// now fits its real content.
		pack();
		setLocationRelativeTo(parent);
	}

	// GENERATED: ===================================================================

	private void initComponents() {
		jLabel1 = new JLabel();
		storeNameField = new JTextField();
		infoLabel = new JLabel();
		jLabel2 = new JLabel();
		jScrollPane1 = new JScrollPane();
		headerArea = new JTextArea();
		jButton1 = new JButton();
		jButton2 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jLabel1.setText("Name:");

		jLabel2.setText("Header:");

		// Read-only, 40 columns by 8 rows, with line wrapping so that long header lines need no
		// horizontal scrolling.
		headerArea.setEditable(false);
		headerArea.setColumns(40);
		headerArea.setRows(8);
		headerArea.setLineWrap(true);
		jScrollPane1.setViewportView(headerArea);

		jButton1.setText("Namen speichern");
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
		// Everything sits in one left-aligned column; the close button is right-aligned, and the
		// name row holds its label, its field (preferred width 300) and the save button.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jLabel1)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(storeNameField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton1))
								.addComponent(infoLabel)
								.addComponent(jLabel2)
								.addComponent(jScrollPane1)
								.addComponent(jButton2, GroupLayout.Alignment.TRAILING))
						.addContainerGap())
		);
		// Only the header scroll pane grows vertically (preferred height 150) when the dialog is
		// resized.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(storeNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jButton1))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(infoLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jButton2)
						.addContainerGap())
		);

		pack();
	}

	/**
	 * setFocussedStoreName returns whether the name was accepted. On false the dialog stays open
	 * with the typed text, so the user can correct it.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		// The main window shows the new name once this dialog is closed.
		if (controller.setFocussedStoreName(storeNameField.getText())) {
			dispose();
		}
	}

	/**
	 * Closes without saving, so any typed but unsaved name is discarded.
	 */
	private void jButton2ActionPerformed(ActionEvent evt) {
		dispose();
	}
}
