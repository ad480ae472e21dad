/*
 * Wraps a table header's default renderer for a data-drive table. The column value is shown as the
 * text FileUtilities.getFilenameWithoutExtension returns for it with "/" as separator. Every model
 * column except 0 gets a test or stub icon and the full value as its tooltip. When TableSorter
 * asks for a header with a sort icon, the rendered label and a separate icon label are put into
 * one shared panel, which takes over the label's border, colours and preferred size.
 */
package com.talnoro.ghTester.run.ui.datadrive;

import com.talnoro.ghTester.gui.TestEditableResourceDescriptor;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.table.TableSorter;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class DataDriveHeaderRenderer implements TableCellRenderer, TableSorter.HeaderComponentProvider {

	private final TableCellRenderer m_wrappedRenderer;
	private final JPanel            m_panel;

	public DataDriveHeaderRenderer(final JTableHeader tableHeader) {
		m_wrappedRenderer = tableHeader.getDefaultRenderer();
		// Layout columns are the label, a 5-pixel gap, the sort icon and filler for the rest of
		// the width, in a single row of preferred height.
		m_panel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED } }));
		m_panel.setOpaque(false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// The value is cast to String, so a non-String header value throws here.
		Component c = m_wrappedRenderer.getTableCellRendererComponent(table, FileUtilities.getFilenameWithoutExtension(((String) value), "/"), isSelected, hasFocus, row, column);

		if (c instanceof JLabel) {
			JLabel l = (JLabel) c;
			int modelColumn = table.convertColumnIndexToModel(column);
			// The wrapped renderer may return the same label for every column, so the icon must be
			// cleared here or the last column's icon would remain.
			if (modelColumn == 0) {
				l.setIcon(null);
			}
			else {
				if (X_isTest(table, modelColumn)) {
					l.setIcon(GeneralGUIUtils.getIcon(TestEditableResourceDescriptor.ICON));
				}
				else {
					l.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/stub.png"));
				}
				l.setToolTipText((String) value);
			}
		}

		return c;
	}

	private boolean X_isTest(JTable table, int column) {
		// Throws ClassCastException unless the header belongs to a DataDriveTable.
		DataDriveTable ddTable = (DataDriveTable) table;
		return ddTable.isTest(column);
	}

	public int getFontSize() {
		if (m_wrappedRenderer instanceof Component) {
			return ((Component) m_wrappedRenderer).getFont().getSize();
		}
		// Returns 0 when the wrapped renderer is not itself a Component.
		return 0;
	}

	@Override
	public Component getHeaderComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column, Icon sorterIcon) {
		Component c = getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (sorterIcon != null && c instanceof JLabel) {
			JLabel l = (JLabel) c;
			Border b = l.getBorder();
			Color bg = l.getBackground();
			Color fg = l.getForeground();
			Dimension ps = l.getPreferredSize();

			// The panel is shared by all header cells, so the previous cell's children are removed
			// first.
			m_panel.removeAll();
			m_panel.add(l, "0,0");
			m_panel.add(X_createSorterLabel(sorterIcon, bg, fg), "2,0");

			// The label's border was saved and is moved to the panel, so it is drawn once around
			// the label and the icon together.
			l.setBorder(null);

			// The size is taken before the label goes into the panel, so the header cell keeps the
			// size the label alone asked for.
			m_panel.setPreferredSize(ps);
			m_panel.setBorder(b);
			m_panel.setBackground(bg);
			m_panel.setForeground(fg);

			return m_panel;
		}
		return c;
	}

	private JLabel X_createSorterLabel(Icon sorterIcon, Color bg, Color fg) {
		JLabel ret = new JLabel(sorterIcon);
		ret.setBackground(bg);
		ret.setForeground(fg);
		ret.setBorder(null);
		ret.setHorizontalTextPosition(SwingConstants.RIGHT);
		return ret;
	}
}
