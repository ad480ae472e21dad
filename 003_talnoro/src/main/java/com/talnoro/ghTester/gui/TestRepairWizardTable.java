/*
 * Shows console events that still need attention as a sortable Swing table and offers grouped
 * quick fixes from a right-click menu. The event keys of the supplied map go through a thread-safe
 * list, a bean-observing list, a filter that hides events once they report being updated, and a
 * sorted list that backs the table model. A table format supplies three columns, and a custom
 * renderer shows the first column by item name. On a popup click, the actions of every selected
 * row are grouped by action name, and each group becomes one menu entry that runs all its actions
 * as a batch.
 */
package com.talnoro.ghTester.gui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.ui.actions.AbstractConsoleAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.ConsoleActionBatchExecuter;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;

/**
 *Represents a table of unresolved {@link TestActionConsoleEvent}s
 */

class TestRepairWizardTable {
	
	private final IApplicationModel m_applicationModel;
	/**
	 * Each key becomes a table row, and its list supplies the quick-fix actions offered for that
	 * row in the popup menu.
	 */
	private final Map<TestActionConsoleEvent, List<AbstractConsoleAction>> m_events;


	/**
	 * Both arguments are required; either one being null stops construction with an exception.
	 */
	public TestRepairWizardTable(IApplicationModel model, Map<TestActionConsoleEvent, List<AbstractConsoleAction>> events) {
		if(model == null ||  events == null) {
			throw new IllegalStateException("@param model cannot be null");
		}
		m_applicationModel = model;
		m_events = events;
	}

	/**
	 * Each call builds a new list pipeline, model and table over the same event map. Because the
	 * filter observes bean property changes, rows vanish from the returned table by themselves
	 * once an event becomes updated.
	 */
	public JTable createAndPopulateTable() {
		final SortedList<TestActionConsoleEvent>  sortedEvents = X_getSortedList(m_events.keySet());
		
		TableFormat<TestActionConsoleEvent> tf = X_createTableFormat();
		final TableCellRenderer render = X_createTableCellRenderer();		
		final EventTableModel<TestActionConsoleEvent> tableModel = new EventTableModel<TestActionConsoleEvent>(sortedEvents, tf);
		final JTable repairTestResourcesTable = X_createTestRepairWizardTable(render, tableModel);
		
		// With multiple-column sorting off, each header click sorts by that one column; until then
		// the sorted list has no comparator and keeps the filtered order.
		new TableComparatorChooser<TestActionConsoleEvent>(repairTestResourcesTable, sortedEvents, false);		
		GeneralGUIUtils.packColumn(repairTestResourcesTable, 0, 4, 240);
		GeneralGUIUtils.packColumn(repairTestResourcesTable, 1, 4, 360);
		GeneralGUIUtils.packColumn(repairTestResourcesTable, 2, 4, -1);			
		repairTestResourcesTable.requestFocus();
		repairTestResourcesTable.addMouseListener(X_createTestRepairWizardMouseListener(tableModel, repairTestResourcesTable));
		return repairTestResourcesTable;
	}

	private PopupAdapter X_createTestRepairWizardMouseListener(final EventTableModel<TestActionConsoleEvent> tableModel, final JTable repairTestResourcesTable) {
		return new PopupAdapter() {
			
			@Override
			protected void popupPressed(MouseEvent e) {
				if (!e.isPopupTrigger()) {
					return;
				}
				
				//should auto group some lists of actions. i.e. if one or more 
				//actions are of the same type present that type once with all the 
				//quick fixes.

				Map<String, List<AbstractConsoleAction>> quickFixActionTypeToActions = new LinkedHashMap<String, List<AbstractConsoleAction>>();
				
				// The rows used are either the whole selection or only the clicked row, as decided
				// by X_getRowSelection.
				for (int selectedTestExecutionRow : X_getRowSelection(repairTestResourcesTable, e)) {
					TestActionConsoleEvent testExecutionEvent = tableModel.getElementAt(selectedTestExecutionRow);		
					List<AbstractConsoleAction> quickFixActionsForThisTestExecEvent = m_events.get(testExecutionEvent);
					
					for(AbstractConsoleAction quickFixable : quickFixActionsForThisTestExecEvent) {
						
						// Actions are grouped by display name in first-seen order. For example,
						// with rows A {Refresh, Delete} and B {Refresh} selected, the menu shows
						// Refresh holding two actions, then Delete holding one.
						String name = (String)quickFixable.getValue(Action.NAME);
						List<AbstractConsoleAction> list = quickFixActionTypeToActions.get(name);
						if (list == null) {
							list = new ArrayList<AbstractConsoleAction>();
							quickFixActionTypeToActions.put(name, list);
						}
						list.add(quickFixable);
					}
				}
				
				JPopupMenu menu = new JPopupMenu();
				X_buildAggregateActions(quickFixActionTypeToActions.values(), menu);
				menu.show(e.getComponent(), e.getX(), e.getY());				
			}

			private void X_buildAggregateActions(Collection<List<AbstractConsoleAction>> actions, JPopupMenu menu) {

				for (final List<AbstractConsoleAction> listOfActions : actions) {

					// Each list holds at least one action, because a list is created only when an
					// action is about to be added, so the first action's name and icon label the
					// whole group.
					Action action = new AbstractAction((String) listOfActions.get(0).getValue(Action.NAME),
							(Icon) listOfActions.get(0).getValue(Action.SMALL_ICON)) {
						@Override
						public void actionPerformed(ActionEvent e) {
							// The whole group goes to one batch executer, which takes the table's
							// window as its parent.
							new ConsoleActionBatchExecuter(listOfActions,
									GeneralGUIUtils.getWindowForParent(repairTestResourcesTable)).actionPerformed(e);							
						}
					};
					
					menu.add(action);
				}
			}
			
			// Right-clicking inside the current selection keeps the whole selection.
			// Right-clicking elsewhere first replaces the selection with the clicked row, so the
			// menu and the highlighted rows always match.
			private int[] X_getRowSelection(JTable t, MouseEvent e) {
				int clickRow = t.rowAtPoint(e.getPoint());
				int selection[] = t.getSelectedRows();
				for (int row : selection) {
					if (row == clickRow) {
						return selection;
					}
				}
				
				t.getSelectionModel().setSelectionInterval(clickRow, clickRow);
				return new int[] {clickRow};
			}
		};
	}

	private JTable X_createTestRepairWizardTable(final TableCellRenderer render, final EventTableModel<TestActionConsoleEvent> tableModel) {
		// The renderer is chosen by model column, not view column, so moving columns cannot send a
		// non-item value to the item renderer.
		final JTable repairTestResourcesTable = new JTable(tableModel) {
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Model column 0 holds IApplicationItem values and needs the name-based renderer,
				// wherever the user has dragged it; other columns use the defaults.
				return convertColumnIndexToModel(column) == 0 ? render : super.getCellRenderer(row, column);
				
			}
			
			@Override
			public boolean getScrollableTracksViewportWidth() {
				// The table stretches to fill the viewport only when the viewport is wider than
				// its preferred width. For example, a viewport of 800 and a preferred width of 600
				// give true, while 500 against 600 gives false and lets a horizontal scroll bar
				// appear.
				if(autoResizeMode == JTable.AUTO_RESIZE_OFF) {
					return false;
				}
				if(getParent() instanceof JViewport) {
					if(((JViewport)getParent()).getWidth() > getPreferredSize().width) {
						return true;
					}
					return false;
				}
				return false;
			};
		};
		return repairTestResourcesTable;
	}

	private TableCellRenderer X_createTableCellRenderer() {
		final TableCellRenderer render = new TableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The cell value is an IApplicationItem; only its name is passed to the table's
				// default String renderer, so selection colours and focus look stay the same as in
				// the other columns.
				return table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, ((IApplicationItem)value).getName(), isSelected, hasFocus, row, column);
			}
		};
		return render;
	}

	private TableFormat<TestActionConsoleEvent> X_createTableFormat() {
		TableFormat<TestActionConsoleEvent> tf = new TableFormat<TestActionConsoleEvent>() {
				public int getColumnCount() { return 3; }
				public String getColumnName(int col) {
					switch(col) {
					case 0: return GHMessages.TestRepairWizardTable_resource;
					case 1: return GHMessages.TestRepairWizardTable_action;
					case 2: return GHMessages.TestRepairWizardTable_description;
					default: throw new RuntimeException();
					}
				}
				@Override
				public Object getColumnValue(TestActionConsoleEvent event, int col) {
					switch (col) {
					case 0:
						// The resource id is resolved through the application model, so column 0
						// holds the item object and relies on the custom renderer for display.
						return m_applicationModel.getItem(event.getResourceId()); 
					case 1:
						// Joins the display type and technical description with a colon, so "Send"
						// and "queue A" show as "Send:queue A".
						return new StringBuilder().append(event.getActionDisplayType()).append(":").append(event.getTechnicalDescription()).toString();
					case 2:
						return event.getMaskedMessage();
					default:
						throw new RuntimeException();
					}
				}
		};
		return tf;
	}

	private SortedList<TestActionConsoleEvent> X_getSortedList(final Collection<TestActionConsoleEvent> events) {
		// Sizing the list to the number of events avoids regrowth while addAll copies in the map's
		// keys.
		EventList<TestActionConsoleEvent> basicEvents = GlazedLists.threadSafeList(new BasicEventList<TestActionConsoleEvent>(events.size()));
		basicEvents.addAll(events);
		// The bean connector listens for property changes on each event and reports them as list
		// updates, so the filter below re-checks that element.
		ObservableElementList.Connector<TestActionConsoleEvent> eventConnector = GlazedLists.beanConnector(TestActionConsoleEvent.class);
		EventList<TestActionConsoleEvent> observedEvents  = new ObservableElementList<TestActionConsoleEvent>(basicEvents, eventConnector);
		// Only events whose isUpdated() is false pass, so a handled event leaves the table as soon
		// as it reports the change.
		FilterList<TestActionConsoleEvent>  filteredEvents = new FilterList<TestActionConsoleEvent>(observedEvents, (Matcher<TestActionConsoleEvent>) (event) -> {
				return !event.isUpdated();
			});
		
		final SortedList<TestActionConsoleEvent>  sortedEvents = new SortedList<TestActionConsoleEvent>(filteredEvents, null);
		return sortedEvents;
	}
	
}
