/*
 * Backs a Swing table of KWIC lines in which only column 0, a Boolean active flag, can be edited.
 * Each toggle is stored in the row array, passed to the controller along with the Long line id
 * from column 1, announced to table listeners and then reported to the monitor so it can recheck
 * for inactive lines.
 */
package quavivia.gui.models;

import javax.swing.table.AbstractTableModel;

import quavivia.control.ControllerInterface;
import quavivia.gui.KwicActiveMonitor;

public class KwicTableModel extends AbstractTableModel {

	private final String[] columnNames;
	private final Object[][] data;
	private final ControllerInterface controller;
	private boolean hasInactiveLines = false;
	private KwicActiveMonitor monitor;
	private final int idPos;
	private int totalLines;

	public KwicTableModel(String[] colnames,Object[][] data,ControllerInterface controller,KwicActiveMonitor parentDialog) {
		this.columnNames = colnames;
		this.data = data;
		this.controller = controller;
		this.monitor = parentDialog;
		totalLines = data.length;
		idPos = 1;
		System.out.println("NAMES "+this.columnNames.length);
		System.out.println("DATA: "+this.data.length);
	}
	
	/**
	 * Returns {active rows, total rows}; e.g. three rows flagged true, false, true give {2, 3}.
	 * Column 0 of each row must hold a Boolean for the cast to succeed.
	 */
	public int[] countActiveLines() {
		int count = 0;
		for (Object[] rowData: data) {
			if ((boolean) rowData[0]) {
				count++;
			}
		}
		int[] res = {count,totalLines};
		return res;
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
		// Reads row 0, so the table needs at least one row, and each column's type is taken from
		// that row's value.
		return getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		boolean edit = false;
		System.out.println("col: " + col);
		if (col == 0) {
			edit = true;
		}
		return edit;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		System.out.println("Value on click: " + value);
		if (col == 0) {
			data[row][col] = value;
			// The controller is told before the cell event fires, so listeners and the monitor
			// already see the new state.
			controller.setKwicActive((Long)data[row][idPos], (boolean) value);
			fireTableCellUpdated(row, col);
			
			this.monitor.checkForInactiveKwics();
		}
	}
}
