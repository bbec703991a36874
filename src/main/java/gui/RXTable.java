package gui;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Table whose cell editor may select all of its text as editing starts
 */
class RXTable extends JTable {
	private boolean mIsSelectAllForEdit = false;

	RXTable(TableModel model) {
		super(model);
	}

	/** select all the text of a cell editor as editing starts */
	public void setSelectAllForEdit(boolean isSelectAllForEdit) {
		mIsSelectAllForEdit = isSelectAllForEdit;
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		boolean result = super.editCellAt(row, column, e);
		Component editor = getEditorComponent();
		if (result && mIsSelectAllForEdit && editor instanceof JTextComponent) {
			((JTextComponent)editor).selectAll();
		}
		return result;
	}
}
