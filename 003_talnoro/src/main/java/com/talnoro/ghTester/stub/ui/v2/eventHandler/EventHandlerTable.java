/*
 * Wraps a JTable that edits the stub editor model's list of event handlers, which is held as a
 * Glazed Lists EventList. The table's EventTableModel is built over that list, so adding, cloning,
 * deleting and moving rows work directly on the list and the table follows it. A list selection
 * listener passes selection changes through an ItemSelectionMediator to ItemListeners. Update
 * events for the selected row go to ChangeListeners unless the fireUpdates flag suppresses them.
 * The From/To, Event and Guard editors have their combo contents rebuilt in prepareEditor, and
 * setValueAt turns the "add new" and "browse" choices into dialog results before storing them.
 * init must be called after construction to hand copy, cut and paste to the editor's action bars.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.a3.a3GUI.MessagePropertyEditor;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.MessagingOperationEditableResourceDescriptor;
import com.talnoro.ghTester.component.model.MessagingOperationTabProvider;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.DefaultCaseActionDefinition;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.session.ui.StubMessagePropertyEditor;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers.TransitionTableCellRenderFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PopupComboBox;
import com.talnoro.utils.genericGUI.table.TableColumnHider;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;

/**
 * This is a wrapper around the table that manages state transitions; it provides support for
 * manipulating the data - adding and deleting rows etc and also ItemSelectable to keep the outside
 * world informed about the selected state transition.
 *
 */
public final class EventHandlerTable implements ItemSelectable {

	/**
	 * JTable subclass that accepts only an EventTableModel of EventHandler. It binds keys to
	 * actions, limits its viewport height, and refills its cell editors each time editing starts.
	 */
	public final class EventHandlerTableComponent extends JTable {

		/**
		 * Transfer action for behaving like a JTree. So source and target components are the same.
		 */
		private final class TransferAction extends AbstractAction {

			/**
			 * Shared TransferHandler action that this wrapper delegates to after changing the
			 * event source.
			 */
			private final Action action;

			public TransferAction(final Action action) {
				this.action = action;
			}

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The shared TransferHandler actions work on the event's source component, so
				// setting the source to this table makes copy, cut and paste act here whatever
				// component raised the key event.
				e.setSource(EventHandlerTableComponent.this);
				this.action.actionPerformed(e);
			}
		}

		/**
		 * Private, so only the enclosing EventHandlerTable creates it. The JTable constructor
		 * passes dm through setModel, so the EventTableModel check there already applies.
		 */
		private EventHandlerTableComponent(final EventTableModel<EventHandler> dm) {
			super(dm);
			addActions();
		}

		private void addActions() {
			// WHEN_IN_FOCUSED_WINDOW makes these bindings fire whenever the window holding the
			// table has focus, not only when the table itself does.
			final int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
			final InputMap inputMap = getInputMap(condition);
			final ActionMap actionMap = getActionMap();
			// Delete goes to the enclosing table's deleteSelectedRows, which removes rows from the
			// model's transition list.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
			actionMap.put("delete", new AbstractAction() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					deleteSelectedRows();
				}
			});

			// VK_COPY, VK_CUT and VK_PASTE are the dedicated keyboard keys. The action names
			// "copy", "cut" and "paste" are also the keys init uses to fetch these actions for the
			// action bars.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_COPY, 0), "copy");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CUT, 0), "cut");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0), "paste");

			final TransferAction copyAction = new TransferAction(TransferHandler.getCopyAction());
			final TransferAction cutAction = new TransferAction(TransferHandler.getCutAction());
			final TransferAction pasteAction = new TransferAction(TransferHandler.getPasteAction());

			actionMap.put("copy", copyAction);
			actionMap.put("cut", cutAction);
			actionMap.put("paste", pasteAction);
		}

		public EventHandler getSelectedTransition() {
			// getSelectedRow returns -1 when nothing is selected; in that case null is returned
			// instead of a list element.
			final int selectedRow = getSelectedRow();
			if (selectedRow != -1) {
				return getModel().getElementAt(selectedRow);
			}
			return null;
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			final Dimension dim = super.getPreferredScrollableViewportSize();
			// Height is the row count clamped to between 2 and 5 rows, times the row height. With
			// ROW_HEIGHT 20, 0 rows gives 2*20=40 and 8 rows gives 5*20=100.
			dim.height = Math.min(5, Math.max(getRowCount(), 2)) * getRowHeight();
			return dim;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// With auto-resize on, the table stretches to fill only when the viewport is wider
			// than its preferred width. For example, a viewport of 600 against a preferred width
			// of 450 returns true; in the reverse case the table keeps its width and scrolls
			// horizontally.
			if (autoResizeMode == AUTO_RESIZE_OFF) {
				return false;
			} else if (getParent() instanceof JViewport) {
				return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
			} else {
				return false;
			}
		}

		@Override
		public void setModel(final TableModel dataModel) {
			// Rejecting any other model keeps the unchecked cast in getModel valid.
			if (!(dataModel instanceof EventTableModel<?>)) {
				throw new IllegalArgumentException("@dataModel must be EventTableModel<StateTransition>");
			} else {
				super.setModel(dataModel);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public EventTableModel<EventHandler> getModel() {
			return (EventTableModel<EventHandler>) super.getModel();
		}

		@Override
		public Component prepareEditor(final TableCellEditor editor, final int row, final int column) {
			// Editors are picked by model column, so the checks hold even with columns hidden by
			// the column hider.
			final int modelColumn = convertColumnIndexToModel(column);

			if (modelColumn == EventHandlerTableColumns.FROM.indexOf() || modelColumn == EventHandlerTableColumns.TO.indexOf()) {

				// Copies the session states so that sorting in buildComboModel does not reorder
				// the session properties' own list.
				final List<String> states = new ArrayList<>(getStubEditorModel().getResource().getSessionProperties().getStates());

				// Add "add new" option at the bottom of the popup
				final DefaultComboBoxModel comboModel = buildComboModel(states, ADD_NEW);

				// setComboBoxModel casts the editor to DefaultCellEditor wrapping a JComboBox, so
				// the From and To editors must have that form.
				final JComboBox comboBox = setComboBoxModel(editor, comboModel);
				// The current cell value is read with the view row and the model column, then
				// preselected in the combo.
				final Object o = EventHandlerTable.this.table.getModel().getValueAt(row, modelColumn);

				comboBox.setSelectedItem(o);
			} else if (modelColumn == EventHandlerTableColumns.EVENT.indexOf()) {
				// The Event editor is a popup menu listing resolvable operations sorted by name,
				// then one submenu per behaviour with its events, then the BROWSE entry.
				final JPopupMenu popup = new JPopupMenu();
				for (final String op : getOperationModel()) {
					final IApplicationItem item = getProject().getApplicationModel().getItem(op);
					// Operation ids that the application model cannot resolve are left out of the
					// menu.
					if (item != null) {
						popup.add(new PopupComboBox.PopupComboBoxMenuItem(op, item.getName(), getIcon(item, getProject())));
					}
				}
				for (final Behaviour behaviour : getStubEditorModel().getResource().getBehaviours()) {
					final JMenu behaviourMenu = new JMenu(behaviour.getName());
					behaviourMenu.setIcon(BehaviourTemplates.BEHAVIOUR_INSTANCE_ICON);
					popup.add(behaviourMenu);
					final List<Method.Event> events = BehaviourUtils.getEventsForBehaviourInstance(behaviour.getName(), Predicates.alwaysTrue(), getStubEditorModel());
					for (final Method.Event event : events) {
						// Event items carry an EventContainer so setValueAt can record the owning
						// behaviour as the actor.
						final PopupComboBox.PopupComboBoxMenuItem menuItem = new PopupComboBox.PopupComboBoxMenuItem(new EventContainer(event, behaviour), event.getName(), BehaviourTemplates.BEHAVIOUR_EVENT_ICON);
						behaviourMenu.add(menuItem);
					}
				}

				// BROWSE is added as a plain string; choosing it makes setValueAt open the
				// resource selector.
				popup.add(BROWSE);
				// This cast relies on the Event column editor being a DefaultCellEditor around the
				// PopupComboBox created in customiseEventColumn.
				final PopupComboBox comboBox = (PopupComboBox) ((DefaultCellEditor) editor).getComponent();
				comboBox.setModel(popup);
			} else if (modelColumn == EventHandlerTableColumns.GUARD.indexOf()) {
				// The Guard editor lists every DecisionProperties.Option, plus the no-match entry
				// when the checks below allow it.
				final DefaultComboBoxModel model = new DefaultComboBoxModel();
				for (final DecisionProperties.Option op : DecisionProperties.Option.values()) {
					model.addElement(op);
				}

				// get the event handler we are looking at
				final EventHandler transition = getSelectedItem();

				boolean includeNoMatchOption = false;
				// The no-match entry is offered when the handler's input action is a default case.
				// Otherwise the switch node above the action is searched, and the first
				// default-case child found decides: the entry is offered only if that child has no
				// children.
				final ActionDefinition inputAction = getStubEditorModel().getOrCreateInputAction(transition);
				if (inputAction instanceof DefaultCaseActionDefinition) {
					includeNoMatchOption = true;
				} else {
					// OK this might be a dynamic handler, in which case we need to look to see if
					// its parent
					// contains a no match option.
					final TestNode switchNode = inputAction.getRoot().getParent();
					if (switchNode != null) {
						for (final Iterator<?> iterator = switchNode.getChildArray().iterator(); iterator.hasNext();) {
							final TestNode child = (TestNode) iterator.next();
							if (child.getResource() instanceof DefaultCaseActionDefinition) {
								includeNoMatchOption = child.getChildCount() == 0;
								break;
							}
						}
					}
				}
				if (includeNoMatchOption) {
					model.addElement(GHMessages.StateTransitionTable_noMatch);
				}

				final JComboBox comboBox = setComboBoxModel(editor, model);
				// Preselects the handler's current guard option.
				comboBox.setSelectedItem(transition.getGuardOption());
			}

			// The superclass call runs after the combo models are replaced, so the editor
			// component it returns already holds the new choices.
			return super.prepareEditor(editor, row, column);
		}

		private Icon getIcon(final IApplicationItem item, final Project project) {
			// The icon comes from the default icon URL for the item's logical type.
			final String type = LogicalComponentUtils.getLogicalItemType(item, project);
			return GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(type));
		}

		@Override
		public void setValueAt(Object aValue, final int row, final int column) {
			// The value of aValue is going to change at ADD/etc.
			if (getTransitions().size() <= row) {
				return;
			}

			if (ADD_NEW.equals(aValue)) {
				// Need to remove editors before they get changed out from under another part of the implementations.
				tidyCellEditor();
				// aValue becomes the new state name, or null when the dialog is not confirmed.
				aValue = showAddNewEditor();
			} else if (BROWSE.equals(aValue)) {
				// Need to remove editors before they get changed out from under another part of
				// the implementations.
				tidyCellEditor();
				// aValue becomes the chosen operation id, or null when the selection is cancelled
				// or is not an operation.
				aValue = showResourceSelector();
			}

			final int modelColumnIndex = convertColumnIndexToModel(column);
			// A guard change that crosses between an Option and the no-match entry also converts
			// the handler. For example, choosing the no-match string on a message-case row calls
			// toDefaultCase, and choosing an Option on a default-case row calls toMessageCase.
			if (modelColumnIndex == EventHandlerTableColumns.GUARD.indexOf()) {
				final EventHandler transition = getSelectedItem();
				final boolean fromDefault = StubV2Utils.isDefaultCaseTransition(transition);
				// Any value that is not an Option, meaning the no-match string, counts as the
				// default case.
				final boolean toDefault = !(aValue instanceof DecisionProperties.Option);
				if (!fromDefault && toDefault) {
					// convert from an option to "no match" option
					getStubEditorModel().toDefaultCase(transition);
				} else if (fromDefault && !toDefault) {
					// convert from "no match" option to an actual option
					getStubEditorModel().toMessageCase(transition);
				}
			}

			if (modelColumnIndex == EventHandlerTableColumns.EVENT.indexOf()) {
				// A null event, such as a cancelled browse, stores nothing.
				if (aValue == null) {
					return;
				}
				if (aValue instanceof EventContainer) {
					// Behaviour events set the actor to the behaviour's name and store only the
					// event name.
					getTransitions().get(row).setActor(((EventContainer) aValue).getBehaviour().getName());
					aValue = ((EventContainer) aValue).getEvent().getName();
				} else if (aValue instanceof Behaviour) {
					// Choosing a behaviour submenu itself stores nothing.
					return;
				} else if (aValue instanceof String) {
					// Plain string values, which are operation ids, set the actor to "User".
					getTransitions().get(row).setActor("User");
				}
			}

			// Storing goes through the EventTableModel, which writes into the EventHandler at that
			// row.
			super.setValueAt(aValue, row, column);
		}
	}

	/**
	 * This method determines if the stub has any advanced configuration (currently
	 * from/to states).
	 *
	 * @param model the stub editor model
	 * @return <code>true</code> if the model has advanced configuration, <code>false</code>
	 *         otherwise.
	 */
	public static boolean hasAdvancedConfig(final StubEditorV2Model model) {
		// Returns true at the first handler with a non-blank from or to state. A value of only
		// spaces counts as blank, and an empty list returns false.
		for (final EventHandler transition : model.getTransitions()) {
			if (StringUtils.isNotBlank(transition.getFrom()) || StringUtils.isNotBlank(transition.getTo())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This class opens the corresponding operation editor upon double clicking the event column
	 */
	private static final class OperationEditorOpener extends MouseAdapter {

		/**
		 * Table whose event column is watched; its model must be an EventTableModel of
		 * EventHandler.
		 */
		private final JTable table;
		private final StubEditorV2Model stubModel;

		public OperationEditorOpener(final JTable table, final StubEditorV2Model stubModel) {
			this.table = table;
			this.stubModel = stubModel;
		}

		@Override
		public void mouseClicked(final MouseEvent e) {
			// Only double clicks are handled, and only in the Event column, which is resolved
			// through the model index.
			if (e.getClickCount() == 2) {
				final Point clickPoint = new Point(e.getX(), e.getY());

				final int col = table.columnAtPoint(clickPoint);
				if (EventHandlerTableColumns.getColumn(table.convertColumnIndexToModel(col)) != EventHandlerTableColumns.EVENT) {
					return;
				}

				@SuppressWarnings("unchecked")
				final EventTableModel<EventHandler> model = (EventTableModel<EventHandler>) table.getModel();
				// The clicked view row is converted to a model row before the handler is looked
				// up.
				final EventHandler transition = model.getElementAt(table.convertRowIndexToModel(table.rowAtPoint(clickPoint)));
				final String operation = transition.getOperation();
				// Handlers with no operation, such as behaviour events, open nothing.
				if (operation == null) {
					return;
				}

				final Project project = stubModel.getResource().getProject();

				final Object dialog = ResourceViewerUtils.getEditor(project.getApplicationModel().getItem(operation));
				// Only editors that are JDialogs are shown; any other editor type is ignored.
				if (dialog instanceof JDialog) {
					((JDialog) dialog).setVisible(true);
				}
			}
		}
	}

	/**
	 * Holds a single current selection and reports each change to ItemListeners as a DESELECTED
	 * event for the old item followed by a SELECTED event for the new one.
	 */
	private static class ItemSelectionMediator {

		/**
		 * Copy-on-write lets listeners add or remove themselves while an event is being delivered.
		 */
		private final List<ItemListener> listeners = new CopyOnWriteArrayList<ItemListener>();
		private Object selection = null;
		private final ItemSelectable source;

		public ItemSelectionMediator(final ItemSelectable source) {
			this.source = source;
		}

		public void addItemListener(final ItemListener l) {
			this.listeners.add(l);
		}

		public void removeItemListener(final ItemListener l) {
			this.listeners.remove(l);
		}

		/**
		 * setSelection(null) fires only DESELECTED. Setting the same item again fires DESELECTED
		 * and then SELECTED for it.
		 */
		public synchronized void setSelection(final Object selection) {
			fireStateChanged(this.selection, ItemEvent.DESELECTED);
			this.selection = selection;
			fireStateChanged(this.selection, ItemEvent.SELECTED);
		}

		private void fireStateChanged(final Object item, final int type) {
			// Null items produce no event.
			if (item != null) {
				final ItemEvent ie = new ItemEvent(this.source, ItemEvent.ITEM_STATE_CHANGED, item, type);
				for (final ItemListener l : this.listeners) {
					l.itemStateChanged(ie);
				}
			}
		}
	}

	/**
	 * Model indices of the From and To columns, which setAdvancedView shows or hides together.
	 */
	private static final int[] ADVANCED_COLUMN_INDICES = { EventHandlerTableColumns.FROM.indexOf(), EventHandlerTableColumns.TO.indexOf() };
	private static final String ADD_NEW = GHMessages.StateTransitionTable_addNew;
	private static final String BROWSE = GHMessages.StateTransitionTable_browse;
	/**
	 * MARGIN and MAX_COLUMN_WIDTH are passed to packColumn for each column; ROW_HEIGHT sets the
	 * row height and so the viewport height.
	 */
	private static final int MARGIN = 3;
	private static final int MAX_COLUMN_WIDTH = -1;
	private static final int ROW_HEIGHT = 20;

	private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();
	/**
	 * Map from operation id to display name, cleared and refilled on every call to
	 * populateOperationsMap.
	 */
	private final Map<String, String> operationsMap = new HashMap<String, String>();

	private final StubEditorV2 editor;
	private final ItemSelectionMediator selectionSupport = new ItemSelectionMediator(this);
	private final EventHandlerTableComponent table;
	private final StubEditorV2Model stubModel;
	/**
	 * Cleared only while the previously selected row is repainted, so that repaint does not reach
	 * the change listeners.
	 */
	private boolean fireUpdates = true;
	private final TableColumnHider columnHider;

	public EventHandlerTable(final StubEditorV2 editor) {
		this.editor = editor;
		this.stubModel = editor.getModel();

		// The EventTableModel is built over the model's own transition list, so changes to that
		// list show up as table events.
		this.table = new EventHandlerTableComponent(new EventTableModel<EventHandler>(getTransitions(), EventHandlerTableFormat.INSTANCE));
		// With single selection, getSelectedRows holds at most one row, which deleteSelectedRows
		// relies on.
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			EventHandler previous = null;

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// Intermediate events while a selection is still adjusting are skipped; only the
				// final selection is reported.
				if (!e.getValueIsAdjusting()) {
					if (previous != null) {
						// Clearing first sends DESELECTED for the old item. The later
						// setSelection(current) then sends only SELECTED.
						EventHandlerTable.this.selectionSupport.setSelection(null);
						final int index = getTransitions().indexOf(previous);
						if (index != -1) {
							EventHandlerTable.this.fireUpdates = false;
							try {
								// The old row is repainted with change notification off, so its
								// update event does not look like an edit of the new selection.
								EventHandlerTable.this.table.getModel().fireTableRowsUpdated(index, index);
							} finally {
								EventHandlerTable.this.fireUpdates = true;
							}
						}
					}
					final EventHandler current = getSelectedItem();
					EventHandlerTable.this.selectionSupport.setSelection(current);
					previous = current;
				}
			}
		});
		this.table.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent e) {
				// Only update events outside the repaint window reach change listeners, with the
				// selected handler as the source. Inserts and deletes are ignored, and nothing is
				// sent when no row is selected.
				if (EventHandlerTable.this.fireUpdates && e.getType() == TableModelEvent.UPDATE) {
					final EventHandler selectedItem = getSelectedItem();
					if (selectedItem != null) {
						for (final ChangeListener l : EventHandlerTable.this.changeListeners) {
							l.stateChanged(new ChangeEvent(selectedItem));
						}
					}
				}
			}
		});
		this.table.setRowHeight(ROW_HEIGHT);
		// Disabling reordering keeps view columns in model order. The customise methods look up
		// columns in the column model by model index, which relies on that order.
		this.table.getTableHeader().setReorderingAllowed(false);
		this.table.setTransferHandler(new EventHandlerTransferHandler(editor));

		this.table.addMouseListener(new OperationEditorOpener(this.table, this.stubModel));

		// Columns are customised and packed before the hider is created and before advanced
		// columns are hidden, while every column is still present in model order.
		customiseColumns();

		this.columnHider = new TableColumnHider(this.table);
		// The From and To columns start visible only when some handler already uses a from or to
		// state.
		setAdvancedView(hasAdvancedConfig(getStubEditorModel()));
	}

	/**
	 * Add an already resolved state transition to the table.
	 */
	public void addRow(final EventHandler state) {
		// The row appears in the table through the EventTableModel listening to the list.
		getTransitions().add(state);
	}

	private StubEditorV2Model getStubEditorModel() {
		// Reads the model from the editor on every call rather than using the stubModel field.
		return this.editor.getModel();
	}

	public void cloneSelectedRow() {
		final EventHandler selected = getSelectedItem();
		if (selected != null) {
			final EventHandler copy = new EventHandler(getStubEditorModel(), selected);

			// A clone of a default-case handler is converted to a message case.
			if (StubV2Utils.isDefaultCaseTransition(copy)) {
				StubV2Utils.convertDefaultCaseToMessageCase(copy, this.editor.getResource());
			}
			// The clone goes directly below the selection; for example, selected row 2 puts the
			// copy at index 2+1=3.
			getTransitions().add(this.table.getSelectedRow() + 1, copy);
		}
	}

	public void deleteSelectedRows() {
		// Selected view indices are used directly as list positions; an empty selection removes
		// nothing.
		final int[] selectedRows = this.table.getSelectedRows();

		for (final int row : selectedRows) {
			getTransitions().remove(row);
		}
	}

	public void moveSelectedDown() {
		final int rowIndex = this.table.getSelectedRow();
		// Moves only when a row is selected and is not the last one. For example, with 4 rows, row
		// 3 fails 3+1<4 and does not move.
		if (rowIndex != -1 && rowIndex + 1 < this.table.getRowCount()) {
			move(rowIndex, rowIndex + 1);
		}
	}

	public void moveSelectedUp() {
		final int rowIndex = this.table.getSelectedRow();
		// Row 0 and an empty selection (-1) are not moved.
		if (rowIndex != -1 && rowIndex > 0) {
			move(rowIndex, rowIndex - 1);
		}
	}

	public void open(final IApplicationItem item) {
		// Only DialogResourceEditor editors are opened; any other editor type does nothing.
		final Object editor = ResourceViewerUtils.getEditor(item);
		if (editor instanceof ResourceViewerUtils.DialogResourceEditor) {
			final ResourceViewer<?> viewer = ((ResourceViewerUtils.DialogResourceEditor) editor).getResourceViewer();
			// The stub tab is selected on a later turn of the event thread, after setVisible has
			// been called.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					viewer.selectInternalPath(MessagingOperationTabProvider.TAB_NAME_STUB);
				}
			});

			((ResourceViewerUtils.DialogResourceEditor) editor).setVisible(true);
		}
	}

	public void addChangeListener(final ChangeListener changeListener) {
		this.changeListeners.add(changeListener);
	}

	@Override
	public void addItemListener(final ItemListener l) {
		this.selectionSupport.addItemListener(l);
	}

	public JTable getComponent() {
		// Returns the inner table component, which callers place in the UI.
		return this.table;
	}

	public EventHandler getSelectedItem() {
		return this.table.getSelectedTransition();
	}

	@Override
	public Object[] getSelectedObjects() {
		// Follows ItemSelectable: an empty array when nothing is selected, otherwise a one-element
		// array.
		final Object item = getSelectedItem();
		if (item == null) {
			return new Object[] {};
		} else {
			return new Object[] { item };
		}
	}

	@Override
	public void removeItemListener(final ItemListener l) {
		this.selectionSupport.removeItemListener(l);
	}

	public void setSelectedItem(final Object stateTransition) {
		final int size = this.table.getRowCount();
		for (int i = 0; i < size; i++) {
			// Selects the first row whose handler equals the argument, which fires the selection
			// listener. If no row matches, the selection is unchanged.
			if (this.table.getModel().getElementAt(i).equals(stateTransition)) {
				this.table.getSelectionModel().setSelectionInterval(i, i);
				break;
			}
		}
	}

	public void setAdvancedView(final boolean showAdvanced) {
		if (showAdvanced) {
			// The column hider works by model index, so visibility can be switched any number of
			// times.
			this.columnHider.showColumns(ADVANCED_COLUMN_INDICES);
		} else {
			this.columnHider.hideColumns(ADVANCED_COLUMN_INDICES);
		}
	}

	private BannerPanel.BannerBuilder buildBanner() {
		// Banner shown at the top of the operation selector opened by showResourceSelector.
		final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		return builder.title(GHMessages.StateTransitionTable_selectAnOperation).text(GHMessages.StateTransitionTable_browseAvailableOperations)
				.icon(GeneralGUIUtils.getIcon(MessagingOperationEditableResourceDescriptor.ICON_PATH)).iconPath(MessagingOperationEditableResourceDescriptor.ICON_PATH);
	}

	private DefaultComboBoxModel buildComboModel(final List<String> items, final String finalItem) {

		final DefaultComboBoxModel model = new DefaultComboBoxModel();
		// Sorts the caller's list in place using a locale-sensitive order. The final item is
		// appended after sorting, so it always stays last; a null final item is left out.
		Collections.sort(items, LocaleSensitiveStringComparator.get());
		for (final String state : items) {
			model.addElement(state);
		}
		if (finalItem != null) {
			model.addElement(finalItem);
		}
		return model;
	}

	/**
	 * This set up common cell renderer/editors and also adjust the column widths.
	 */
	private void customiseColumns() {
		// Each column gets its renderer and editor first; every column is then packed to fit its
		// content plus MARGIN.
		customiseFromColumn();
		customiseEventColumn();
		customiseGuardColumn();
		customiseToColumn();
		customisePassThruColumn();
		customiseDescriptionColumn();

		// pack
		for (int i = 0; i < this.table.getColumnModel().getColumnCount(); i++) {
			GeneralGUIUtils.packColumn(this.table, this.table.getColumnModel().getColumn(i), MARGIN, MAX_COLUMN_WIDTH);
		}
	}

	private void customisePassThruColumn() {
		final TableColumn passThrCol = this.table.getColumnModel().getColumn(EventHandlerTableColumns.PASSTHRU.indexOf());
		final TagDataStore store = getStubEditorModel().getResource().getTagDataStore();
		passThrCol.setCellEditor(TransitionTableCellRenderFactory.createPassThruCellEditor(this.table, getProject(), store));
		passThrCol.setCellRenderer(TransitionTableCellRenderFactory.createPassThruRenderer(getStubEditorModel()));

		// If the column has no header renderer of its own, the table header's default renderer is
		// used to measure the title.
		TableCellRenderer renderer = passThrCol.getHeaderRenderer();
		if (renderer == null) {
			renderer = this.table.getTableHeader().getDefaultRenderer();
		}
		final Component headerComponent = renderer.getTableCellRendererComponent(this.table, passThrCol.getHeaderValue(), false, false, -1,
				EventHandlerTableColumns.PASSTHRU.indexOf());
		// The pass-through column's maximum width is capped at its header's preferred width.
		passThrCol.setMaxWidth(headerComponent.getPreferredSize().width);
	}

	private void customiseEventColumn() {
		final TableColumn eventColumn = this.table.getColumnModel().getColumn(EventHandlerTableColumns.EVENT.indexOf());
		eventColumn.setCellRenderer(TransitionTableCellRenderFactory.createEventTableCellRenderer(getProject()));
		// prepareEditor casts this editor's component to PopupComboBox, so the editor must keep
		// wrapping this combo.
		eventColumn.setCellEditor(TransitionTableCellRenderFactory.createDefaultCellRenderer(new PopupComboBox(), false, this.table, getProject()));
	}

	private void customiseFromColumn() {
		final TableColumn fromCol = this.table.getColumnModel().getColumn(EventHandlerTableColumns.FROM.indexOf());
		// The renderer's predicate is false for default-case rows.
		fromCol.setCellRenderer(TransitionTableCellRenderFactory.createDisablableCellRenderer(createMessageCasePredicate()));
		fromCol.setCellEditor(TransitionTableCellRenderFactory.createStateCellEditor(this.table, getProject()));
	}

	private void customiseGuardColumn() {
		final TableColumn guardCol = this.table.getColumnModel().getColumn(EventHandlerTableColumns.GUARD.indexOf());
		// The guard editor and renderer both receive the stub model; prepareEditor fills the combo
		// when editing starts.
		guardCol.setCellEditor(TransitionTableCellRenderFactory.createGuardCellEditor(getStubEditorModel(), this.table, getProject()));
		guardCol.setCellRenderer(TransitionTableCellRenderFactory.createGuardCellRenderer(getStubEditorModel()));
	}

	private void customiseToColumn() {
		final TableColumn toCol = this.table.getColumnModel().getColumn(EventHandlerTableColumns.TO.indexOf());
		toCol.setCellRenderer(TransitionTableCellRenderFactory.createDisablableCellRenderer(createMessageCasePredicate()));
		// Same predicate and editor as the From column.
		toCol.setCellEditor(TransitionTableCellRenderFactory.createStateCellEditor(this.table, getProject()));
	}

	private Predicate<Integer> createMessageCasePredicate() {
		return new Predicate<Integer>() {
			@Override
			public boolean apply(final Integer row) {
				// The row index is used as a position in the transition list, so it must be a
				// model row.
				final EventHandler transition = getTransitions().get(row);
				return !StubV2Utils.isDefaultCaseTransition(transition);
			}
		};
	}

	private void customiseDescriptionColumn() {
		final TableColumn descCol = this.table.getColumnModel().getColumn(EventHandlerTableColumns.DESCRIPTION.indexOf());
		descCol.setCellRenderer(TransitionTableCellRenderFactory.createDisablableCellRenderer(new Predicate<Integer>() {
			@Override
			public boolean apply(final Integer row) {
				final EventHandler st = getTransitions().get(row);
				// False only when a handler has no description and the error checker finds it
				// incomplete.
				if (st.getDescription() == null && !EventHandlerErrorChecker.isComplete(st, getProject())) {
					return false;
				} else {
					return true;
				}
			}
		}));
	}

	private List<String> getOperationModel() {
		// Returns operation ids ordered by display name. For example, ids x→"Beta" and y→"Alpha"
		// give [y, x]. Operations that share a name both map to the first id found with that name.
		final List<String> opNames = new ArrayList<String>(populateOperationsMap().values());
		Collections.sort(opNames, LocaleSensitiveStringComparator.get());

		final List<String> ret = new ArrayList<String>();
		for (int i = 0; i < opNames.size(); i++) {
			ret.add(getOpIdForName(opNames.get(i)));
		}
		return ret;
	}

	private String getOpIdForName(final String opName) {
		// Rebuilds the map and searches it linearly; returns null when no id has that name.
		for (final Map.Entry<String, String> entry : populateOperationsMap().entrySet()) {
			if (opName.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	private Project getProject() {
		return getStubEditorModel().getResource().getProject();
	}

	private EventList<EventHandler> getTransitions() {
		return getStubEditorModel().getTransitions();
	}

	private void move(final int fromRow, final int toRow) {
		final EventHandler transition = this.table.getModel().getElementAt(fromRow);

		// The in-move flag is set around removal and reinsertion and cleared in finally, even if
		// applying changes fails.
		transition.setInMove(true);
		try {
			if (this.editor.isDirty()) {
				this.editor.applyChangesToOutput(); // apply changes because we are going to re-create columns
			}

			// Removes by identity and then inserts at the target index. For example, moving 1→2 in
			// [A,B,C] gives [A,C] and then [A,C,B].
			getTransitions().remove(transition);
			getTransitions().add(toRow, transition);
		} finally {
			transition.setInMove(false);
		}

		// Reselects the moved row at its new index, which fires the selection listener.
		this.table.getSelectionModel().setSelectionInterval(toRow, toRow);
	}

	private Map<String, String> populateOperationsMap() {
		// Refills the shared field from the model's current operation ids, dropping ids the
		// application model cannot resolve. Callers get that field, so its contents change on the
		// next call.
		this.operationsMap.clear();
		final Set<String> operationIds = getStubEditorModel().getOperationIds();
		for (final String id : operationIds) {
			final IApplicationItem op = getProject().getApplicationModel().getItem(id);
			if (op != null) {
				this.operationsMap.put(id, op.getName());
			}
		}
		return this.operationsMap;
	}

	private JComboBox setComboBoxModel(final TableCellEditor editor, final DefaultComboBoxModel comboModel) {
		// Fails with a ClassCastException unless the editor is a DefaultCellEditor around a
		// JComboBox.
		final JComboBox comboBox = (JComboBox) ((DefaultCellEditor) editor).getComponent();
		comboBox.setModel(comboModel);
		return comboBox;
	}

	/**
	 *
	 * @return the new state name or <code>null</code> if not set
	 */
	private String showAddNewEditor() {
		final MessageProperty state = new MessageProperty("", NativeTypes.STRING.getType(), "");
		final MessagePropertyEditor editor = new StubMessagePropertyEditor();
		// Any result other than OK leaves name null.
		final int option = editor.showEditor(this.table, state, 0, true, null);

		String name = null;
		// Only an OK result with a non-blank name adds the state to the session properties, and
		// its description is added only if that is non-blank. A blank name is still returned.
		if (option == JOptionPane.OK_OPTION) {
			name = state.getName();
			if (StringUtils.isNotBlank(name)) {
				StubSessionProperties.addStates(getStubEditorModel().getResource().getSessionProperties(), name);
				final String description = state.getValue();
				if (StringUtils.isNotBlank(description)) {
					getStubEditorModel().getResource().getSessionProperties().setStateDescription(name, description);
				}
			}
		}
		return name;
	}

	private String showResourceSelector() {
		final ComponentTreeModel componentTreeModel = ComponentTreeUtils.getTestFilteredComponentTreeModel(getProject(),
				ComponentTreeUtils.createModel(getProject().getApplicationModel()));
		final ApplicationModelUIStateModel stateModel = this.editor.getInput().getAdapter(ApplicationModelUIStateModel.class);

		final List<FilterModel> filters = new ArrayList<FilterModel>();
		// The tree is limited to the logical root, with single selection and only logical types
		// selectable.
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));

		final ResourceSelector.Builder builder = new ResourceSelector.Builder(getComponent(), getProject(), componentTreeModel);
		builder.stateModel(stateModel);
		builder.banner(buildBanner());
		builder.selectionSingle(true);
		builder.filters(filters);
		builder.selectableTypes((Set) DomainModelManager.getInstance().getLogicalTypes());

		final ResourceSelector selector = builder.build();
		selector.setVisible(true);

		// A cancelled selector returns null.
		if (!selector.wasCancelled()) {
			final IComponentNode selection = (IComponentNode) selector.getSelection().getFirstElement();
			// Only selections of type "operation_resource" return their id; any other type returns
			// null, which setValueAt stores nothing for.
			if ("operation_resource".equals(selection.getType())) {
				// Ids not yet in the operations map cause the map to be refreshed later on the
				// event thread.
				if (!this.operationsMap.containsKey(selection.getID())) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							populateOperationsMap();
						}
					});
				}
				return selection.getID();
			}
		}
		return null;
	}

	private void tidyCellEditor() {
		// Removes the editor component without stopping editing, so any value being typed is not
		// committed.
		if (this.table.isEditing()) {
			this.table.removeEditor();
		}
	}

	/**
	 * Pairs a behaviour event with the behaviour that owns it, for items in the Event popup menu.
	 */
	private static class EventContainer {
		private final Method.Event event;
		private final Behaviour behaviour;

		public EventContainer(final Method.Event event, final Behaviour behaviour) {
			this.event = event;
			this.behaviour = behaviour;
		}

		public Method.Event getEvent() {
			return this.event;
		}

		public Behaviour getBehaviour() {
			return this.behaviour;
		}
	}

	/**
	 * This method should be called shortly after the object has been created. The object is then properly initialized.
	 * This method is required to "wire" objects after they are created.
	 */
	public void init() {
		// Populate the action bar with the copy/paste functions associated with table component
		final IActionBars actionBars = this.editor.getSite().getActionBars();
		// Fetches the actions that addActions registered under "copy", "cut" and "paste"; the
		// editor site must exist when this is called.
		final ActionMap actions = this.table.getActionMap();
		// The adapters let the editor's global Copy, Cut and Paste commands run the table's
		// TransferHandler actions.
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new AbstractActionIActionAdapter(actions.get("copy")));
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), new AbstractActionIActionAdapter(actions.get("cut")));
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new AbstractActionIActionAdapter(actions.get("paste")));

	}
}
