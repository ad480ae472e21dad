/*
 * Provides a Swing panel for editing the rows and columns of an SQL select result held in a
 * SQLSelectDataModel. The constructor gets the table and scroll pane from the supplied factory,
 * then lays out a banner, a toolbar, the table and an optional options panel, attaches mouse and
 * button listeners, and sets the starting button states. The structural toolbar actions change the
 * model by index and then rebuild the table selection. The panel listens to both the row and the
 * column selection models, so each selection change reruns X_buildState to recompute which buttons
 * are enabled. Right-click menus on cells and headers offer edit actions and, for a header, field
 * actions over the nodes of that column's cells.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldActionMenu;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.TableCell;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

/**
 * Implements ListSelectionListener so one instance can be registered on both the table's row
 * selection model and its column selection model.
 */
public class SQLSelectDataViewPanel extends JPanel implements ListSelectionListener {

    private static final long serialVersionUID = -6485024510435833057L;

    /**
     * A MessageFormat pattern; X_layoutGUI fills it with the editor prefs label to form the banner
     * subtitle.
     */
    private static final String BANNER_PANEL_DESCRIPTION = GHMessages.SQLSelectDataViewPanel_editActionWillBeApplied;
	private final SQLSelectDataModel m_model;
	private final SQLSelectTable m_jtResults;

	/**
	 * The buttons stay null until X_layoutGUI creates them, and X_setMouseListeners, X_setActions
	 * and X_buildState all use them, so the constructor's call order must keep layout first.
	 */
	private JButton m_jbAppendtRow  = null;
	private JButton m_jbInsertRow   = null;
	private JButton m_jbMoveRowUp   = null;
	private JButton m_jbMoveRowDown = null;
	private JButton m_jbDeleteRows  = null;

	private JButton m_jbEditCell    = null;
	private JButton m_jbEditColumn  = null;

	private JButton m_jbAppendColumn  = null;
	private JButton m_jbInsertColumn  = null;

	private JButton m_jbDeleteColumns = null;
	private JButton m_jbMoveColumnLeft  = null;
	private JButton m_jbMoveColumnRight = null;

	private JButton m_jbDeleteAll = null;
	
	private final SQLSelectTable.SQLSelectEditorPrefs m_editorPrefs;
	/**
	 * May be null; X_layoutGUI adds it under a titled border only when it is supplied.
	 */
	private final JPanel m_optionsPanel;
	private final JScrollPane m_jsResultsPane;

	
	public SQLSelectDataViewPanel(SQLSelectDataModel model, TagDataStore tds,
			SQLSelectTable.SQLSelectEditorPrefs editorPrefs,
			SQLSelectDataViewFactory.SQLSelectDataModelViewComponentFactory componentFactory,
			JPanel optionsPanel) {
			super();
		
		m_model        = model;
		m_editorPrefs  = editorPrefs;
		m_optionsPanel = optionsPanel;
		
		m_jtResults    = componentFactory.createTable(model, tds, true, editorPrefs);
		m_jsResultsPane = componentFactory.createScrollPane(m_jtResults);
		
		// X_layoutGUI must come before X_setActions and X_buildState, because both dereference the
		// toolbar buttons and would throw NullPointerException on the still-null fields.
		X_layoutGUI();
		X_setMouseListeners();
		X_setActions();
		X_buildState();
	}

	/**
	 * Reports editing when the table says cells are being edited or when a Swing cell editor is
	 * currently active.
	 */
	public boolean isEditing() {
		boolean isEditing = m_jtResults.cellsBeingEdited();

		isEditing = isEditing || m_jtResults.isEditing();
		
		return isEditing;
	}

	/**
	 * Asks the active cell editor to stop, which normally commits its value to the model; it does
	 * nothing when no editor is active.
	 */
	public void stopEditing() {
		TableCellEditor cellEditor = m_jtResults.getCellEditor();

		if (cellEditor != null)
			cellEditor.stopCellEditing();
	}

	/**
	 * Fires a cell update on the model so anything listening to it sees that the data has changed.
	 */
	public void setDirty() {
		m_model.fireCellUpdated();
	}
	
	/**
	 * Called for both row and column selection changes, so button states follow every change to
	 * the selection.
	 */
	public void valueChanged(ListSelectionEvent e) {
		X_buildState();
	}
	
	/**
	 * JTable.getSelectedRow and getSelectedColumn return the lowest selected index, so the "last"
	 * variables hold the topmost row and the leftmost column. The up and left buttons check that
	 * index against 0, and the down and right buttons check the maximum selection index against
	 * the last position. For example, with 5 rows and rows {2,4} selected, move up is enabled
	 * because 2 > 0, and move down is disabled because 4 is not below 4.
	 */
	private void X_buildState() {
		int nSelectedColumns  = m_jtResults.getSelectedColumnCount();
		int lastSelectedColumn = m_jtResults.getSelectedColumn();
		int nColumns          = m_jtResults.getColumnCount();

		int nSelectedRows     = m_jtResults.getSelectedRowCount();
		int lastSelectedRow   = m_jtResults.getSelectedRow();
		int nRows             = m_jtResults.getRowCount();
		
		// A new row needs at least one column to hold cells, so appending rows is disabled on a
		// table with no columns.
		m_jbAppendtRow.setEnabled(nColumns > 0);
		m_jbInsertRow.setEnabled(nSelectedRows > 0);
		m_jbMoveRowUp.setEnabled(nSelectedRows > 0 && lastSelectedRow > 0);
		m_jbMoveRowDown.setEnabled(nSelectedRows > 0 && m_jtResults.getSelectionModel().getMaxSelectionIndex() < nRows-1);		
		m_jbDeleteRows.setEnabled(nSelectedRows > 0);
		
		// Editing a single cell requires exactly one selected row and exactly one selected column.
		m_jbEditCell.setEnabled(nSelectedRows == 1 && nSelectedColumns == 1);

		m_jbEditColumn.setEnabled(nSelectedColumns > 0);
		// Appending a column is always possible, even on an empty table, which is how an empty
		// result gets its first column.
		m_jbAppendColumn.setEnabled(true);
		m_jbInsertColumn.setEnabled(nSelectedColumns > 0);
		
		m_jbMoveColumnLeft.setEnabled(nSelectedColumns > 0 && lastSelectedColumn > 0);
		m_jbMoveColumnRight.setEnabled(nSelectedColumns > 0 && m_jtResults.getColumnModel().getSelectionModel().getMaxSelectionIndex() < nColumns-1);
		m_jbDeleteColumns.setEnabled(nSelectedColumns > 0);
		
		m_jbDeleteAll.setEnabled(nColumns > 0);
	}

	private void X_setActions() {
		// Appends a row, selects it by taking the model's row count minus one, and scrolls the
		// table so that the new row is visible.
		m_jbAppendtRow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_model.createNewEmptyRow();
				
				int newRow = m_model.getRowCount() -1;
				m_jtResults.setRowSelectionInterval(newRow, newRow);
				m_jtResults.scrollRectToVisible(m_jtResults.getCellRect(newRow, m_jtResults.getSelectedColumn(), true));
			}
		});
		
		// Walks the selected rows from highest to lowest, so that an insertion at a higher index
		// does not shift the lower indices still waiting in the array. The selection is cleared
		// row by row before each insert, and the original indices are reselected afterwards.
		m_jbInsertRow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] rows = m_jtResults.getSelectedRows();
				for(int c = rows.length -1; c>=0; c--) {
					int row = rows[c];
					
					m_jtResults.removeRowSelectionInterval(row, row);
					m_model.createNewEmptyRow(row);
				}
				
				for(int c=0; c<rows.length; c++) {
					int row = rows[c];
					
					m_jtResults.addRowSelectionInterval(row, row);
				}
			}
		});
		
		// Moves each selected row up, handling them from top to bottom, which is the reverse of
		// the move-down handler. The selection is then set one index higher; for example, {2,3}
		// becomes {1,2}. X_buildState enables this only when the topmost selected row is above 0,
		// so rows[c] - 1 never goes negative.
		m_jbMoveRowUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] rows = m_jtResults.getSelectedRows();
				for(int c=0; c<rows.length; c++) {
					int finalPos = rows[c];
					
					m_model.decrementRowIndex(finalPos);
					m_jtResults.removeRowSelectionInterval(finalPos, finalPos);
				}
				
				for(int c=0; c<rows.length; c++) {
					int row = rows[c] - 1;
					
					m_jtResults.addRowSelectionInterval(row, row);
				}				
			}
		});

		// Mirrors the move-up handler but walks the rows from bottom to top and reselects each
		// index plus one. The button is enabled only when the highest selected row is below the
		// last row, so the new indices stay in range.
		m_jbMoveRowDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] rows = m_jtResults.getSelectedRows();
				for(int c=rows.length-1; c>=0; c--) {
					int initPos = rows[c];
					
					m_model.incrementRowIndex(initPos);
					m_jtResults.removeRowSelectionInterval(initPos, initPos);
				}
				
				for(int c=0; c<rows.length; c++) {
					int row = rows[c] + 1;
					
					m_jtResults.addRowSelectionInterval(row, row);
				}				
			}
		});
		
		// Deletes from the highest selected index down, so that removing a later row cannot change
		// the position of an earlier one still waiting in the array. For example, with {1,3}, row
		// 3 goes first, and row 1 is still row 1.
		m_jbDeleteRows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] rows = m_jtResults.getSelectedRows();
				for(int c=rows.length-1; c>=0; c--) {
					int row = rows[c];

					m_jtResults.removeRowSelectionInterval(row, row);
					m_model.deleteRow(row);
				}
			}
		});
		
		// Uses the lowest selected row and column; the -1 check skips the edit when nothing is
		// selected in either direction.
		m_jbEditCell.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int r = m_jtResults.getSelectedRow();
				int c = m_jtResults.getSelectedColumn();

				if (r != -1 && c != -1) {
					m_jtResults.editCell(r, c);
				}
			}
		});
		
		// The new column's index is taken from the table's column count after the model has
		// appended it, and that column becomes the only selected column.
		m_jbAppendColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_model.createNewEmptyColumn();
				
				int newColumn = m_jtResults.getColumnCount() -1;
				m_jtResults.setColumnSelectionInterval(newColumn, newColumn);
			}
		});
		
		// Follows the insert-row pattern: it walks from right to left so that insertions do not
		// shift the pending indices, and then reselects the original column indices.
		m_jbInsertColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] columns = m_jtResults.getSelectedColumns();
				for(int c = columns.length -1; c>=0; c--) {
					int column = columns[c];
					
					m_jtResults.removeColumnSelectionInterval(column, column);
					
					m_model.createNewEmptyColumn(column);
				}
				
				for(int c=0; c<columns.length; c++) {
					int column = columns[c];
					
					m_jtResults.addColumnSelectionInterval(column, column);
				}				
			}
		});

		// Moves the columns in ascending order and reselects each index minus one. The button is
		// enabled only when the leftmost selected column is above 0, so the result is never
		// negative.
		m_jbMoveColumnLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] columns = m_jtResults.getSelectedColumns();
				for(int c=0; c<columns.length; c++) {
					int initPos = columns[c];
					
					m_model.decrementColumnIndex(initPos);
					m_jtResults.removeColumnSelectionInterval(initPos, initPos);
				}
				
				for(int c=0; c<columns.length; c++) {
					int pos = columns[c] - 1;
					
					m_jtResults.addColumnSelectionInterval(pos, pos);
				}				
			}
		});
		
		// Moves the columns in descending order and reselects each index plus one. The button is
		// enabled only when the rightmost selected column is not the last one.
		m_jbMoveColumnRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] columns = m_jtResults.getSelectedColumns();
				for(int c=columns.length-1; c>=0; c--) {
					int initPos = columns[c];
					
					m_model.incrementColumnIndex(initPos);
					m_jtResults.removeColumnSelectionInterval(initPos, initPos);
				}
				
				for(int c=0; c<columns.length; c++) {
					int pos = columns[c] + 1;
					
					m_jtResults.addColumnSelectionInterval(pos, pos);
				}				
			}
		});

		// Removes the columns from the highest index down, for the same index-shifting reason as
		// row deletion.
		m_jbDeleteColumns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] columns = m_jtResults.getSelectedColumns();
				for(int i=columns.length-1; i>=0; i--) {
					int column = columns[i];
					m_jtResults.removeColumnSelectionInterval(column, column);
					
					m_model.removeColumn(columns[i]);
				}
			}
		});
		
		// Opens the column editor for the leftmost selected column, if any column is selected.
		m_jbEditColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int c = m_jtResults.getSelectedColumn();

				if (c != -1) {
					m_jtResults.editColumn(c);
				}
			}
		});
		
		// X_buildState is called directly after clearing, so the buttons reflect the emptied model
		// even if no selection event follows.
		m_jbDeleteAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_model.clearModel();
				
				X_buildState();
			}
		});
		
		// JTable keeps column selection in the column model's own selection model, so the panel
		// must register on that one as well to see column changes.
		m_jtResults.getSelectionModel().addListSelectionListener(this);
		m_jtResults.getColumnModel().getSelectionModel().addListSelectionListener(this);
	}
	
	/**
	 * A single PopupAdapter serves both the header and the table body; each handler tells them
	 * apart by checking whether the event source is the JTableHeader.
	 */
	private void X_setMouseListeners() {
		PopupAdapter jtHeaderMenuListener = new PopupAdapter() {
			
			// A left click on a header selects every row and the clicked column, which highlights
			// the whole column. With the platform's control modifier held, the column is added to
			// the existing column selection instead of replacing it.
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					JTable table = m_jtResults;
					Object srcComponent = e.getSource();

					if (srcComponent instanceof JTableHeader) {
						int hc = table.columnAtPoint(e.getPoint());
						
						if (hc != -1) {
							if (table.getRowCount() > 0) {
								table.setRowSelectionInterval(0, table.getRowCount()-1);
							}

							if (KeyUtils.isPortableControlDown(e)) {
								table.addColumnSelectionInterval(hc, hc);
							}
							else {
								table.setColumnSelectionInterval(hc, hc);
							}
							
						}
					}
				}
			}

			// The row from rowAtPoint is used only on the cell branch; on the header branch it is
			// passed on but the header edit action ignores it.
			protected void popupPressed(MouseEvent e) {
				Point p = e.getPoint();
				
				int row = m_jtResults.rowAtPoint(p);
				int column = m_jtResults.columnAtPoint(p);
				
				// Collects the validation node of each cell in the clicked column. FieldActionMenu
				// acts on these nodes, and its callback fires a cell update on the underlying
				// model so that changes made through the menu are picked up.
				List<MessageFieldNode> selection = new ArrayList<MessageFieldNode>();
				Object srcComponent = e.getSource();
				if (srcComponent instanceof JTableHeader) {
					
					// With no rows, nothing is selected and the field action menu is built from an
					// empty node array, but the popup still appears with the edit-column item.
					if(m_jtResults.getRowCount() > 0) {
						m_jtResults.setRowSelectionInterval(0, m_jtResults.getRowCount()-1);
						m_jtResults.setColumnSelectionInterval(column, column);
						
						for(int c=0; c<m_jtResults.getRowCount(); c++) {
							TableCell cell = (TableCell) m_jtResults.getValueAt(c, column);
							
							selection.add(cell.getCellValidationNode());
						}
					}
					
					JPopupMenu menu = new JPopupMenu();
					menu.add(new JMenuItem(X_createEditAction(false, row, column)));

					menu.add(FieldActionMenu.createWithoutFilterActions(
								selection.toArray(new MessageFieldNode[ selection.size() ]), (node) -> {
									((SQLSelectTableModel)m_jtResults.getModel())
										.getModel().fireCellUpdated();
								}
							)
					);
					menu.show(m_jtResults.getTableHeader(), e.getX(), e.getY());
				} 
				else if (row != -1 && column != -1) {
					m_jtResults.setRowSelectionInterval(row, row);
					m_jtResults.setColumnSelectionInterval(column, column);

					JPopupMenu menu = new JPopupMenu();
					menu.add(new JMenuItem(X_createEditAction(true, row, column)));
					menu.show(m_jtResults, e.getX(), e.getY());
				}
			};
		};

		// Registered on the header and on the table so that clicks and popups on either one reach
		// the same handlers.
		m_jtResults.getTableHeader().addMouseListener(jtHeaderMenuListener);
		m_jtResults.addMouseListener(jtHeaderMenuListener);
	}

	/**
	 * Places the banner and toolbar in the north, the results in the center and the optional
	 * options panel in the south, inside an 8-pixel empty margin.
	 */
	private void X_layoutGUI() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel jpActionsAndDescription = new JPanel(new BorderLayout());
		jpActionsAndDescription.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		
		BannerPanel descriptionBanner = new BannerPanel();
		descriptionBanner.setSubtitle(MessageFormat.format(BANNER_PANEL_DESCRIPTION, m_editorPrefs.getLabel()));

		m_jbAppendtRow  = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/row_add_after.png"));
		m_jbAppendtRow.setToolTipText(GHMessages.SQLSelectDataViewPanel_appendRow);
		m_jbInsertRow   = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/row_add.png"));
		m_jbInsertRow.setToolTipText(GHMessages.SQLSelectDataViewPanel_insertRow);
		
		m_jbMoveRowUp   = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/arrow_up_green.png"));
		m_jbMoveRowUp.setToolTipText(GHMessages.SQLSelectDataViewPanel_moveRowUp);
		m_jbMoveRowDown = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/arrow_down_green.png"));
		m_jbMoveRowDown.setToolTipText(GHMessages.SQLSelectDataViewPanel_moveRowDown);
		
		m_jbDeleteRows  = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/row_delete.png"));
		m_jbDeleteRows.setToolTipText(GHMessages.SQLSelectDataViewPanel_deleteRows);
		
		m_jbEditCell    = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/cell_edit.png"));
		m_jbEditCell.setToolTipText(GHMessages.SQLSelectDataViewPanel_editCell);
		
		m_jbAppendColumn  = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/column_add_after.png"));
		m_jbAppendColumn.setToolTipText(GHMessages.SQLSelectDataViewPanel_appendColumn);
		m_jbInsertColumn  = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/column_add.png"));
		m_jbInsertColumn.setToolTipText(GHMessages.SQLSelectDataViewPanel_insertColumn);

		m_jbEditColumn  = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/column_edit.png"));
		m_jbEditColumn.setToolTipText(GHMessages.SQLSelectDataViewPanel_editColumn);
		
		m_jbMoveColumnLeft  = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/arrow_left_green.png"));
		m_jbMoveColumnLeft.setToolTipText(GHMessages.SQLSelectDataViewPanel_moveColumnLeft);
		m_jbMoveColumnRight = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/arrow_right_green.png"));
		m_jbMoveColumnRight.setToolTipText(GHMessages.SQLSelectDataViewPanel_moveColumnRight);
		
		m_jbDeleteColumns = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/column_delete.png"));
		m_jbDeleteColumns.setToolTipText(GHMessages.SQLSelectDataViewPanel_deleteColumn);
		
		m_jbDeleteAll = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/table_sql_delete.png"));
		m_jbDeleteAll.setToolTipText(GHMessages.SQLSelectDataViewPanel_clearExpectedResult);
		

		// The toolbar is fixed in place; separators split it into row actions, cell edit, column
		// actions and clear-all.
		JToolBar jtbButtons = new JToolBar();
		jtbButtons.setFloatable(false);
		
		jtbButtons.add(m_jbAppendtRow);
		jtbButtons.add(m_jbInsertRow);
		
		jtbButtons.add(m_jbMoveRowUp);
		jtbButtons.add(m_jbMoveRowDown);

		jtbButtons.add(m_jbDeleteRows);
		
		jtbButtons.addSeparator();
		jtbButtons.add(m_jbEditCell);
		
		jtbButtons.addSeparator();
		jtbButtons.add(m_jbAppendColumn);
		jtbButtons.add(m_jbInsertColumn);
		jtbButtons.add(m_jbEditColumn);
		jtbButtons.add(m_jbMoveColumnLeft);
		jtbButtons.add(m_jbMoveColumnRight);
		jtbButtons.add(m_jbDeleteColumns);

		jtbButtons.addSeparator();
		jtbButtons.add(m_jbDeleteAll);
		
		jpActionsAndDescription.add(descriptionBanner, BorderLayout.CENTER);
		jpActionsAndDescription.add(jtbButtons, BorderLayout.SOUTH);
		
		add(jpActionsAndDescription, BorderLayout.NORTH);
		add(m_jsResultsPane, BorderLayout.CENTER);
		
		if (m_optionsPanel != null) {
			m_optionsPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.SQLSelectDataViewPanel_option));
			
			add(m_optionsPanel, BorderLayout.SOUTH);
		}
	}

	
	/**
	 * Chooses between a cell edit and a header edit; for a header edit the row is not used.
	 */
	private AbstractAction X_createEditAction(boolean cellEdit, int row, int column) {
		if (cellEdit) {
			return new EditCellAction(row, column);
		} else {
			return new EditHeaderAction(column);
		}
	}

	/**
	 * Captures the cell position at the moment the menu is built, so the edit targets the clicked
	 * cell even if the selection changes before the item is chosen.
	 */
	private class EditCellAction extends AbstractAction {

	    private final int m_row;
        private final int m_column;

        public EditCellAction(int row, int column) {
		    super(GHMessages.SQLSelectDataViewPanel_editCell, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/cell_edit.png")); //$NON-NLS-1$
			m_row = row;
			m_column = column;
		}
		
		@Override
        public void actionPerformed(ActionEvent e) {
			m_jtResults.editCell(m_row, m_column);
		}
	}
	
	/**
	 * Captures the clicked column when the header popup is built and opens the table's column
	 * editor for that index.
	 */
	private class EditHeaderAction extends AbstractAction {
        private final int m_column;

        public EditHeaderAction(int column) {
		    super(GHMessages.SQLSelectDataViewPanel_editColumn, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/column_edit.png")); //$NON-NLS-1$
			m_column = column;
		}
		
		@Override
        public void actionPerformed(ActionEvent e) {
			m_jtResults.editColumn(m_column);
		}
	}
}
