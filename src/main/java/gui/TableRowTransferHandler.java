/*
 * Moves a row of one table by drag and drop: createTransferable carries the selected row index as
 * a string, and importData accepts drops only onto that same table, parses the index back, calls
 * the model's reorder, then selects the moved row.
 */
package gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Drag and drop of a table row to another place, moved through the model's IReordable
 */
final class TableRowTransferHandler extends TransferHandler {
	private final JTable mTable;

	TableRowTransferHandler(JTable table) {
		mTable = table;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		return new StringSelection(Integer.toString(mTable.getSelectedRow()));
	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.MOVE;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.getComponent() == mTable && support.isDrop() && support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		int to = ((JTable.DropLocation)support.getDropLocation()).getRow();
		int max = mTable.getModel().getRowCount();
		// A drop row below zero or past the row count is treated as the end of the table.
		if (to < 0 || to > max) {
			to = max;
		}
		try {
			int from = Integer.parseInt((String)support.getTransferable().getTransferData(DataFlavor.stringFlavor));
			if (from < 0 || from == to) {
				return false;
			}
			((IReordable)mTable.getModel()).reorder(from, to);
			// Moving downward selects one row above the drop index, e.g. from 1 to 4 selects row
			// 3.
			if (to > from) {
				to--;
			}
			mTable.getSelectionModel().setSelectionInterval(to, to);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
