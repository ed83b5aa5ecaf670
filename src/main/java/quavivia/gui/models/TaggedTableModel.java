/*
 * Backs a Swing table of tagged elements whose column names and row data come from the controller
 * for one element class. A controller-supplied map from column labels to indices marks the tags,
 * comment, sort-number and KWIC columns as editable. Edits to the first three are sent to the
 * controller for the row's element, then stored in the row and announced to listeners. A KWIC cell
 * instead opens a dialog showing that element's KWIC group.
 */
package quavivia.gui.models;

import java.awt.Dialog;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import quavivia.control.ControllerInterface;
import quavivia.core.CollocationCluster;
import quavivia.core.TaggedElem;
import quavivia.gui.ShowKwicGroup;

public class TaggedTableModel extends AbstractTableModel {

	private final String[] columnNames;
	private final Object[][] data;

	private final ControllerInterface controller;
	private final int tagsPos;
	private final int commentPos;
	private final int sortPos;
	private final int kwicPos;
	private final int mainPos;
	private final Dialog view;

	/**
	 * @param taggedElems TaggedElems of the same class tElemClass
	 */
	public TaggedTableModel(Dialog view, ControllerInterface controller, Set<TaggedElem> taggedElems, Class tElemClass) {
		this.view = view;
		this.controller = controller;
		this.columnNames = controller.getTaggedTableColumnNames(taggedElems, tElemClass);
		this.data = controller.getTaggedTableModelData(taggedElems, tElemClass);
		System.out.println("columNames length: " + this.columnNames.length);
		System.out.println("data length: " + this.data.length);

		Map<String, Integer> mutablePos = controller.getTaggedTableMutablePositions(taggedElems, tElemClass);
		// A missing label yields -1, which matches no column index, so that column is neither
		// editable nor handled in setValueAt.
		if (mutablePos.containsKey("Tags")) {
			this.tagsPos = mutablePos.get("Tags");
		} else {
			this.tagsPos = -1;
		}
		if (mutablePos.containsKey("Kommentar")) {
			this.commentPos = mutablePos.get("Kommentar");
		} else {
			this.commentPos = -1;
		}
		if (mutablePos.containsKey("SortNr")) {
			this.sortPos = mutablePos.get("SortNr");
		} else {
			this.sortPos = -1;
		}
		if (mutablePos.containsKey("KWICs")) {
			this.kwicPos = mutablePos.get("KWICs");
		} else {
			this.kwicPos = -1;
		}
		// Picks the column that holds the TaggedElem itself: index 1 for collocation clusters,
		// otherwise index 0.
		if (tElemClass.equals(CollocationCluster.class)) {
			this.mainPos = 1;
		} else {
			this.mainPos = 0;
		}

	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	@Override
	public Class getColumnClass(int c) {
		// Reads row 0, so the table needs at least one row, and column types are taken from that
		// row's values.
		return getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == tagsPos) {
			return true;
		} else if (col == commentPos) {
			return true;
		} else if (col == kwicPos) {
			return true;
		} else if (col == sortPos) {
			return true;
		}
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col == tagsPos) {
			controller.setTaggedElemTags((TaggedElem) data[row][this.mainPos], (String) value);
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		} else if (col == commentPos) {
			controller.setTaggedElemComment((TaggedElem) data[row][this.mainPos], (String) value);
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		} else if (col == sortPos) {
			// The cast unboxes the value, so the editor must supply an Integer here.
			controller.setTaggedElemSort((TaggedElem) data[row][this.mainPos], (int) value);
			data[row][col] = value;

			fireTableCellUpdated(row, col);
		} else if (col == kwicPos) {
			System.out.println("Table fired at row " + row + " col " + col + " Elem: " + data[row][0]);
			TaggedElem tElem = (TaggedElem) data[row][this.mainPos];

			// Opened non-modal with the view as owner; the cell value itself stays unchanged.
			ShowKwicGroup showKwicGr = new ShowKwicGroup(view, false, controller, tElem);
			showKwicGr.setVisible(true);
		}
	}
}
