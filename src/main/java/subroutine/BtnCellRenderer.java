/*
 * Table cell renderer that hands back this same button for every cell, ignoring value, selection
 * and focus, so each rendered cell shows the text fixed at construction.
 */
package subroutine;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

// テーブルのセルにボタンを描く
public class BtnCellRenderer extends JButton implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public BtnCellRenderer(String text) {
		setText(text);
		setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return this;
	}
}
