/*
 * A JTreeTable for one results tree. It installs renderers for dates, job status, the tree column
 * and the notes flag, sets initial column widths, and adds a right-click menu of expand and
 * collapse actions. prepareRenderer stripes odd rows by darkening the table background, leaving
 * selected cells and non-null status cells to their own renderers. Tooltips format date cells with
 * the project's date-time format, which is why the Project is kept. The static addDefaultPopupMenu
 * and getActions can serve other tree tables, with the tree supplied lazily through a Provider.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.Result;
import com.talnoro.lang.Provider;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

public class ResultsTreeTable extends JTreeTable {

	private final Project m_project;

	public ResultsTreeTable(IWorkbenchWindow window, Project project, ResultsTreeTableModel model, boolean isTestCycle) {
		super(model);

		setDefaultRenderer(Date.class, new DateCellRenderer(isTestCycle));
		setDefaultRenderer(Result.class, new JobStateRenderer(WorkspacePreferences.getInstance()));

		getTree().setCellRenderer(new ResultsTreeCellRenderer());
		addDefaultPopupMenu(this, null);

		TableColumnModel colMod = getColumnModel();
		// Widths go by view position. The first column gets 300, the second (notes at setup) is
		// capped at 48 pixels, and every other column gets 100.
		for(int i = 0; i < colMod.getColumnCount(); ++i) {
			TableColumn col = colMod.getColumn(i);

			switch(i) {
			case 0 :col.setPreferredWidth(300); break;
			case 1 :col.setMaxWidth(48);col.setPreferredWidth(48);break;
			default: col.setPreferredWidth(100); break;
			}
		}

		// This will display a little icon in the notes column
		getColumnModel().getColumn(ResultsTreeTableModel.NOTES_COL).setCellRenderer(new DefaultTableCellRenderer(){

			{
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			@Override
			protected void setValue(Object value)
			{
				// The value is the Boolean from the model's notes column. True shows the tablet
				// icon, while false or null clears it so a reused renderer does not keep an old
				// icon.
				if (value != null && ((Boolean)value).booleanValue())
				{
					this.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/graphics-tablet.png")); //$NON-NLS-1$
				}
				else
				{
					this.setIcon(null);
				}
			}

		});

		m_project = project;
	}

	 public static void addDefaultPopupMenu(final JTreeTable table, final Action [] actions){

		 table.addMouseListener(new PopupAdapter() {
			@Override
			protected void popupPressed(MouseEvent e) {
				// fixSelection runs before the menu is built, so the actions see the selection as
				// it stands after that call.
				fixSelection(e, table);
				JPopupMenu menu = new JPopupMenu();

				// Caller-supplied actions come first, then the expand and collapse actions with
				// their menu labels, since toolbar is false.
				if (actions != null){
					GeneralGUIUtils.addActions(menu , actions);
				}

				GeneralGUIUtils.addActions(menu, getActions(new Provider<JTree>() {

					@Override
					public JTree get() {
						return table.getTree();
					}

				}, false));

				menu.show(table, e.getX(), e.getY());

			}
		});
	}

	public ResourceSelection getTreeSelection() {
	    return new ResultsTreeResourceSelection(getTree());
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		int row = rowAtPoint(e.getPoint());
 		int col = columnAtPoint(e.getPoint());

 		// rowAtPoint and columnAtPoint return -1 outside any cell, which gives no tooltip.
 		if (row >= 0 && col >= 0)
 		{
 	 		if (getColumnClass(col) == Date.class)
 	 		{
 	 			SimpleDateFormat sdf = new SimpleDateFormat( m_project.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat());
 	 			Object val = getValueAt(row, col);

 	 			// Null dates show as fixed text. For other columns, String.valueOf turns a null
 	 			// value into "null".
 	 			return val == null ? "null date" : sdf.format(val);
 	 		}
 	 		return String.valueOf(getValueAt(row, col));
 		}
 		return null;
	}


	private static class DateCellRenderer extends DefaultTableCellRenderer {
		private final SimpleDateFormat m_formatter;

		public DateCellRenderer(boolean isTestCycle) {
			// Test cycles add the date to the time. Otherwise cells show time of day down to
			// seconds.
			m_formatter = new SimpleDateFormat(isTestCycle ? "HH:mm dd/MM/yyyy" : "HH:mm:ss"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			String strDate = ""; //$NON-NLS-1$
			// A null or epoch-zero date renders as an empty cell with an empty tooltip.
			if (value != null && ((Date) value).getTime() != 0) {
				strDate = m_formatter.format((Date) value);
			}
			super.getTableCellRendererComponent(table, strDate, isSelected,
					hasFocus, row, column);
			setToolTipText(strDate);
			return this;
		}
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
		Component ret = super.prepareRenderer(renderer, row, col);
		// For example, an unselected cell in row 3 gets the table background darkened once, while
		// row 2 keeps it unchanged.
		if(!isCellSelected(row, col) && !isStatusCell(row, col)) {
			Color bg = getBackground();
			if((row % 2) != 0) {
				bg = bg.darker();
			}
			ret.setBackground(bg);
		}
		return ret;
	}

	private boolean isStatusCell(int row, int col) {
		// The column is mapped to its model index, so the check still holds after columns are
		// dragged. A null status is striped like any other cell.
		if(convertColumnIndexToModel(col) != ResultsTreeTableModel.STATUS_COL ||
				getValueAt(row, col) == null) {
			return false;
		}

		return true;
	}

	public void expand(int level) {
		GeneralGUIUtils.expandToDepth(getTree(), new TreePath(getTree().getModel().getRoot()), level);
	}

	public static Action [] getActions(final Provider<JTree> provider, boolean toolbar) {

		// The toolbar flag changes only the visible names. Both variants use the expand- and
		// collapse-selection texts as their tooltips.
		final String expand = toolbar ? GHMessages.ResultsTreeTable_expandSelection : GHMessages.ResultsTreeTable_expand;
		final String collapse = toolbar ? GHMessages.ResultsTreeTable_collapseSelection : GHMessages.ResultsTreeTable_collapse;

		return new Action [] {
			new AbstractAction(
					expand,
					GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif")) { //$NON-NLS-1$
				{
					putValue(AbstractAction.SHORT_DESCRIPTION, GHMessages.ResultsTreeTable_expandSelection);
				}
				@Override
				public void actionPerformed(ActionEvent e) {
					// The tree is fetched at click time through the provider, and a null tree
					// makes the action do nothing.
					JTree tree = provider.get();
					if (tree != null) {
						GeneralGUIUtils.expandSelectedNodes(tree);
					}
				}
			},
			new AbstractAction(
					collapse,
					GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/collapseallnodes.gif")) { //$NON-NLS-1$
				{
					putValue(AbstractAction.SHORT_DESCRIPTION, GHMessages.ResultsTreeTable_collapseSelection);
				}
				@Override
				public void actionPerformed(ActionEvent e) {
					JTree tree = provider.get();
					if (tree != null) {
						GeneralGUIUtils.collapseSelectedNodes(tree);
					}
				}
			}
		};
	}
}
