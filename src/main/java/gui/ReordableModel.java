/*
 * A table model whose rows can be moved by index.
 */
package gui;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public final class ReordableModel
		extends DefaultTableModel
		implements IReordable {

	public ReordableModel(Object []columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	@Override
	public void reorder(int fromIndex, int toIndex) {
		final Vector<?> o = (Vector<?>)getDataVector().remove(fromIndex);
		// toIndex counts positions before the removal, so a move down inserts one earlier: moving
		// row 0 to 3 on A,B,C,D gives B,C,A,D.
		getDataVector().add((fromIndex > toIndex) ? toIndex : (toIndex - 1), o);
		fireTableDataChanged();
	}
}
