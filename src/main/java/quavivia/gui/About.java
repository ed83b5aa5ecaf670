/*
 * Dialog that shows the controller's about text as read-only HTML and has two buttons: one asks
 * the controller to open the user guide, the other disposes the dialog. The constructor builds the
 * widgets first, because the title, the text and the caret are all set on components that
 * initComponents creates.
 */
package quavivia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import quavivia.control.ControllerInterface;

/**
 * Dialog "Über quavivia": shows the program information and opens the user guide.
 */
public class About extends JDialog {

	/**
	 * Supplies the title, the about text and the user-guide action; it is kept so the button
	 * handler can still reach it after construction.
	 */
	private final ControllerInterface controller;

	// Swing related
	private JButton jButton1;
	private JButton jButton2;
	private JEditorPane jEditorPane1;
	private JScrollPane jScrollPane1;

	public About(java.awt.Frame parent, boolean modal, ControllerInterface controller) {
		super(parent, modal);
		this.controller = controller;
		initComponents();
		setTitle(controller.getTitle());
		jEditorPane1.setText(controller.getAbout());
		// Puts the caret at the start of the text so the scroll pane opens at the top.
		jEditorPane1.setCaretPosition(0);
		setLocationRelativeTo(parent);
	}

	// GENERATED: ===================================================================

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jEditorPane1 = new JEditorPane();
		jButton1 = new JButton();
		jButton2 = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jEditorPane1.setEditable(false);
		// The content type is set here, before the constructor calls setText, so the controller's
		// about text is rendered as HTML markup and not shown as plain characters.
		jEditorPane1.setContentType("text/html");
		jScrollPane1.setViewportView(jEditorPane1);

		jButton1.setText("Bedienungsanleitung");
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
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButton1)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButton2)))
						.addContainerGap())
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton1)
								.addComponent(jButton2))
						.addContainerGap())
		);

		pack();
	}

	/**
	 * Unlike the close button, this handler leaves the dialog open while the controller opens the
	 * guide.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		controller.openUserGuide();
	}

	private void jButton2ActionPerformed(ActionEvent evt) {
		dispose();
	}
}
