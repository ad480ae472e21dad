/*
 * Builds the Swing tree table used to choose which suite entries run and to show the outcome of a
 * chosen baseline execution. Model column 0 holds a Boolean run flag on selectable rows and null
 * elsewhere, and column 2 holds a JobState status; the renderers, the space-key toggle, the
 * Include and Exclude popup actions and the four select actions all read or write these two
 * columns. Odd rows are shaded darker in both table and tree cells. When the baseline component
 * fires INSTANCE_PROPERTY, statuses from that execution are written onto the rows by path.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.ui.JobStateRenderer;
import com.talnoro.ghTester.results.ui.ResultsTreeTable;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.suite.custom.model.Node;
import com.talnoro.ghTester.suite.custom.model.SuiteExecutionFilter;
import com.talnoro.ghTester.suite.custom.model.VisitorWithName;
import com.talnoro.ghTester.suite.custom.model.VisitorWithNameDataProvider;
import com.talnoro.lang.Visitor;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Produces a run-ellipsis tree table from a {@link TreeTableModel}.
 */
final class JRunEllipsisSuiteTreeTable {
	/**
	 * Action-map keys
	 */
	static final String SELECT_ALL_ACTION = "SELECT_ALL_ACTION"; //$NON-NLS-1$
	static final String SELECT_BASELINE_ACTION = "SELECT_BASELINE_ACTION"; //$NON-NLS-1$
	static final String SELECT_FAILED_ACTION = "SELECT_FAILED_ACTION"; //$NON-NLS-1$
	static final String SELECT_NONE_ACTION = "SELECT_NONE_ACTION"; //$NON-NLS-1$

	/**
	 * Returns the configured JTreeTable; baseline only serves as the source of INSTANCE_PROPERTY
	 * events, and renderer supplies each tree node's text and icon.
	 */
	public static JComponent create(	final JComponent baseline,
										final TreeTableModel model,
										final NodeRenderer renderer) {
		final JTreeTable jTreeTable = new JTreeTable(model) {
			private static final long serialVersionUID = -3129259605364773262L;

			@Override
			public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int col) {
				final Component ret = super.prepareRenderer(renderer, row, col);

				// Selected cells keep the selection colour and filled status cells keep what the
				// JobState renderer painted; every other cell gets the stripe colour, so row 3 is
				// darker and row 2 plain.
				if( !isCellSelected(row, col) && !isStatusCell(row, col)) {
					Color bg = getBackground();
					if (X_isDarker(row)) {
						bg = bg.darker();
					}

					ret.setBackground(bg);
				}

				return ret;
			}

			private boolean isStatusCell(final int row, final int col) {
				// Tested by model index so the status column is still found after the user
				// reorders columns; an empty status cell is striped like any other.
				if( convertColumnIndexToModel(col) == 2 &&
					getValueAt(row, col) != null) {
					return true;
				}

				return false;
			}
		};

		//
		// Run now column
		//
		final TableColumn runColumn = jTreeTable.getColumnModel().getColumn( 0);
		// Narrow fixed-width column holding the run checkbox, with the run icon as its header.
		runColumn.setMaxWidth( 24);
		runColumn.setResizable( false);
		runColumn.setHeaderRenderer( IconTableCellHeaderRenderer.create( GeneralGUIUtils.getIcon(
																		"com/talnoro/ghTester/images/run.png")));
		runColumn.setCellRenderer( X_createRunColumnRenderer( jTreeTable));

		//
		// Status column
		//
		final TableColumn statusColumn = jTreeTable.getColumnModel().getColumn( 2);
		statusColumn.setMaxWidth( 64);
		statusColumn.setResizable( false);
		// Status cells hold JobState values, so they are drawn by the renderer registered for that
		// class.
		jTreeTable.setDefaultRenderer( JobState.class, new JobStateRenderer( WorkspacePreferences.getInstance()));

		jTreeTable.getTree().setCellRenderer( new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = -1344947890288439457L;
			// Captured once at construction; odd rows take the darker shade of this fixed colour,
			// so repeated renders do not keep darkening it.
			private final Color m_color = getBackgroundNonSelectionColor();

			@Override
			public Component getTreeCellRendererComponent( final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
				// The label comes from the NodeRenderer instead of the node's toString.
				super.getTreeCellRendererComponent(tree, renderer.getText((Node)value), selected, expanded, leaf, row, hasFocus);
				if (!selected && X_isDarker(row)) {
					setBackgroundNonSelectionColor( m_color.darker());
				}

				setIcon( renderer.getIcon((Node)value));

				return this;
			}
		});
		X_installToggleOnColumn(jTreeTable, 0);
		ResultsTreeTable.addDefaultPopupMenu(jTreeTable, new Action[] { X_createIncludeAction(jTreeTable), X_createExcludeAction(jTreeTable), });
		// Expands every node up front so all entries appear as rows.
		GeneralGUIUtils.expandAllNodes(jTreeTable.getTree());
		X_putActionsInActionMap(model, jTreeTable);

		baseline.addPropertyChangeListener("INSTANCE_PROPERTY", new PropertyChangeListener (){
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// The new property value must be an ExecutedScenarioDetails, or the cast fails.
				X_applyStatus(model, (ExecutedScenarioDetails) evt.getNewValue());
			}
		});

		return jTreeTable;
	}

	/**
	 * Builds each child's key by appending its name to parentPath. Rows with a run flag in column
	 * 0 count as leaves and get the status stored under their key, or null when the map has none,
	 * which clears an older status; other rows are descended into with their key as the new
	 * prefix.
	 */
	private static void X_applyStatus(	final Map<String, JobState> statusMap,
										final TreeTableModel model,
										final Node parent,
										final String parentPath,
										final VisitorWithNameDataProvider<Node> dataProvider) {
		SuiteExecutionFilter.visitChildren(dataProvider, parent, new VisitorWithName<Node>() {
			@Override
			public boolean visit(String name, final Node visited) {
				final boolean isLeaf = model.getValueAt(visited, 0) != null;
				final String path = parentPath + name;

				if( isLeaf) {
					model.setValueAt(statusMap.get(path), visited, 2);
				}
				else {
					X_applyStatus(statusMap, model, visited, path, dataProvider);
				}

				return true;
			}
		});
	}

	/**
	 * Chooses the naming helper by whether the execution details carry a resource ID; the same
	 * helper names the root and every child, so all keys are built one way.
	 */
	private static void X_applyStatus(final TreeTableModel model, final ExecutedScenarioDetails details) {
		Map<String, JobState> status = SuiteExecutionFilter.createPathStatusMap(details);
		if (details.getResourceID() != null) {
			X_applyStatus(status, model, (Node)model.getRoot(), SuiteExecutionFilter.rootName(SuiteExecutionFilter.NODE_HELPER_WITH_ID, (Node)model.getRoot()), SuiteExecutionFilter.NODE_HELPER_WITH_ID);
		}else {
			X_applyStatus(status, model, (Node)model.getRoot(), SuiteExecutionFilter.rootName(SuiteExecutionFilter.NODE_HELPER_WITH_NAME_ONLY, (Node)model.getRoot()), SuiteExecutionFilter.NODE_HELPER_WITH_NAME_ONLY);
		}
	}

	private static Action X_createExcludeAction(final JTreeTable table) {
		return X_createScheduleAction( table, "Exclude", Boolean.FALSE);
	}

	private static Action X_createIncludeAction(final JTreeTable table) {
		return X_createScheduleAction( table, "Include", Boolean.TRUE);
	}

	/**
	 * Rows with a run flag are drawn as checkboxes by the table's Boolean renderer; rows whose
	 * value is null fall back to a plain empty cell.
	 */
	private static DefaultTableCellRenderer X_createRunColumnRenderer(final JTreeTable jTreeTable) {
		return new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 3466713957128839190L;

			@Override
			public Component getTableCellRendererComponent( final JTable table,	final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
				if( value != null) {
					// Boolean renderer
					return jTreeTable.getDefaultRenderer( Boolean.class).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				} else {
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}
			}
		};
	}

	/**
	 * Maps model column 0 to its view index, then sets the value only on selected rows whose run
	 * cell already holds a Boolean, so rows without a flag never gain one.
	 */
	private static Action X_createScheduleAction(final JTreeTable table, String name, final Boolean value) {
		return new AbstractAction( name) {
			private static final long serialVersionUID = 7407938989792959180L;

			@Override
			public void actionPerformed( final ActionEvent e) {
				final int viewColumn = table.convertColumnIndexToView( 0);
				for( int row : table.getSelectedRows()) {
					Object currentID = table.getValueAt(row, viewColumn);
					if( currentID instanceof Boolean) {
						table.setValueAt( value, row, viewColumn);
					}
				}
			}
		};
	}

	private static void X_installToggleOnColumn(final JTable table, final int modelColumn) {
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key work while focus is on a child of the
		// table, such as a cell editor.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("SPACE"), "TOGGLE"); //$NON-NLS-1$ //$NON-NLS-2$
		table.getActionMap().put( "TOGGLE", new AbstractAction() { //$NON-NLS-1$
			private static final long serialVersionUID = 251517768717404531L;

			@Override
			public void actionPerformed( final ActionEvent e) {
				final int viewColumn = table.convertColumnIndexToView( modelColumn);
				for( int row : table.getSelectedRows()) {
					Object currentID = table.getValueAt(row, viewColumn);
					if( currentID instanceof Boolean) {
						// Each selected cell is inverted on its own, so a mixed selection flips
						// both ways rather than being set to one value.
						table.setValueAt( !((Boolean)currentID).booleanValue(), row, viewColumn);
					}
				}
			}
		});
	}

	/**
	 * True for odd rows 1, 3, 5 and so on, giving stripes that start with a plain row 0.
	 */
	private static boolean X_isDarker(final int row) {
		if( row % 2 != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Registers the four selection actions under the public keys so other components can fetch
	 * them from this table's action map.
	 */
	private static void X_putActionsInActionMap(final TreeTableModel model, final JTreeTable jTreeTable) {
		jTreeTable.getActionMap().put(SELECT_ALL_ACTION, new AbstractAction(GHMessages.JRunEllipsisSuiteTreeTable_all) {
			private static final long serialVersionUID = -5043503512501081342L;

			@Override
			public void actionPerformed( final ActionEvent e) {
				X_selectAll(model);
			}
		});
		jTreeTable.getActionMap().put(SELECT_FAILED_ACTION, new AbstractAction(GHMessages.JRunEllipsisSuiteTreeTable_failures) {
			private static final long serialVersionUID = -7123085328168710121L;

			@Override
			public void actionPerformed( final ActionEvent e) {
				X_selectFailed(model);
			}
		});
		jTreeTable.getActionMap().put(SELECT_BASELINE_ACTION, new AbstractAction(GHMessages.JRunEllipsisSuiteTreeTable_baseline) {
			private static final long serialVersionUID = -5062763425352240165L;

			@Override
			public void actionPerformed( final ActionEvent e) {
				X_selectBaseline(model);
			}
		});
		jTreeTable.getActionMap().put(SELECT_NONE_ACTION, new AbstractAction(GHMessages.JRunEllipsisSuiteTreeTable_none) {
			private static final long serialVersionUID = -4856583081091188734L;

			@Override
			public void actionPerformed( final ActionEvent e) {
				X_selectNone(model);
			}
		});
	}

	private static void X_selectAll(final TreeTableModel model) {
		GeneralGUIUtils.walk(model, (Node)model.getRoot(), new Visitor<Node>() {
			@Override
			public void visit(final Node visited) {
				// Only rows that already hold FALSE change; rows with null in column 0 never get a
				// flag.
				if( Boolean.FALSE.equals( model.getValueAt(visited, 0))) {
					model.setValueAt(Boolean.TRUE, visited, 0);
				}
			}
		});
	}

	private static void X_selectBaseline(final TreeTableModel model) {
		GeneralGUIUtils.walk( model, (Node)model.getRoot(), new Visitor<Node>() {
			@Override
			public void visit(final Node visited) {
				// Selects exactly the rows carrying a baseline status and clears every other
				// selected row.
				if( model.getValueAt(visited, 2) != null) {
					model.setValueAt(Boolean.TRUE, visited, 0);
				} else if( Boolean.TRUE.equals( model.getValueAt(visited, 0))) {
					model.setValueAt(Boolean.FALSE, visited, 0);
				}
			}
		});
	}

	private static void X_selectFailed(final TreeTableModel model) {
		GeneralGUIUtils.walk( model, (Node)model.getRoot(), new Visitor<Node>() {
			@Override
			public void visit(final Node visited) {
				// Selects rows whose status is in the failed set and clears the run flag on all
				// others.
				if (RunEllipsisSuiteTreeTableModel.STATUS_FAILED.contains(model.getValueAt(visited, 2))) {
					model.setValueAt(Boolean.TRUE, visited, 0);
				} else if (Boolean.TRUE.equals(model.getValueAt(visited, 0))) {
					model.setValueAt(Boolean.FALSE, visited, 0);
				}
			}
		});
	}

	private static void X_selectNone(final TreeTableModel model) {
		GeneralGUIUtils.walk( model, (Node)model.getRoot(), new Visitor<Node>() {
			@Override
			public void visit(final Node visited) {
				if (Boolean.TRUE.equals( model.getValueAt(visited, 0))) {
					model.setValueAt(Boolean.FALSE, visited, 0);
				}
			}
		});
	}
}
