/*
 * Shows a stub's state transitions (`EventHandler` rows) in a Swing table and lets the user edit,
 * add, clone, move and delete them. The table reads the editor model's live glazed `EventList`
 * through an `EventTableModel`, so list changes appear as rows. `prepareEditor` fills each
 * column's combo box with states, operations and behaviour events, or guard options. `setValueAt`
 * turns the add-new and browse entries into dialog results and keeps the transition's actor in
 * step with the chosen event. Selection changes reach `ItemListener`s through
 * `ItemSelectionMediator`, and row updates reach `ChangeListener`s with the selected transition as
 * source. `init` hooks the table's clipboard actions into the editor site's global handlers.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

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
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils.DialogResourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.DefaultCaseActionDefinition;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.session.ui.StubMessagePropertyEditor;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers.TransitionTableCellRenderFactory;
import com.talnoro.lang.Predicate;
import com.talnoro.lang.Predicates;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PopupComboBox;
import com.talnoro.utils.genericGUI.table.TableColumnHider;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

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
 * Exposes the single selected transition as an `ItemSelectable`, while the Swing component itself
 * comes from `getComponent`.
 */
public final class StateTransitionTable implements ItemSelectable {

    /**
     * A `JTable` that only accepts an `EventTableModel` of `EventHandler`s, so `getModel` can hand
     * back elements directly.
     */
    public final class TransitionTableComponent extends JTable {

        /**
         * @param dm
         *            the data model to use (must be of type
         *            {@link EventTableModel} <code>EventHandler</code>)
         */
        private TransitionTableComponent( EventTableModel<EventHandler> dm ) {
            // `JTable`'s constructor calls the overridden `setModel`, so the model type check
            // already runs here, before `addActions`.
            super( dm );
            addActions();
        }

        /**
         * Add sensible actions that would be available to the user.
         */
        private void addActions() {
            // With `WHEN_IN_FOCUSED_WINDOW` these keys fire whenever the table's window has focus,
            // even if another component there holds the focus and does not consume the key itself.
            int condition = WHEN_IN_FOCUSED_WINDOW;
            InputMap inputMap = getInputMap(condition);
            ActionMap actionMap = getActionMap();

            String deleteKey = "delete";
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), deleteKey );
            actionMap.put( deleteKey, new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Runs the outer table's delete, which removes the selected row from the
                    // model's transition list.
                    deleteSelectedRows();
                }
            });

            // Add actions to act on the clipboard
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_COPY, 0), "copy");
            // These are the dedicated Copy, Cut and Paste key codes, not Ctrl combinations.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CUT, 0), "cut");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0), "paste");

            // The standard `TransferHandler` actions are wrapped so each event is re-sourced to
            // this table before dispatch.
            Action copyAction = new TransferAction(TransferHandler.getCopyAction());
            Action cutAction = new TransferAction(TransferHandler.getCutAction());
            Action pasteAction = new TransferAction(TransferHandler.getPasteAction());
            actionMap.put("copy", copyAction);
            actionMap.put("cut", cutAction);
            actionMap.put("paste", pasteAction);
       }

        /**
         * @return The currently selected {@link EventHandler}.
         */
        public EventHandler getSelectedTransition() {
            // Returns null when nothing is selected (row -1); otherwise the selected row index is
            // used to read the model element.
            int selectedRow = getSelectedRow();
            if( selectedRow != -1 ) {
                return getModel().getElementAt( selectedRow );
            }
            return null;
        }

        /**
         * Sizes the viewport to the number of rows, clamped between two and
         * five rows.
         */
        @Override
        public Dimension getPreferredScrollableViewportSize() {
            Dimension dim = super.getPreferredScrollableViewportSize();
            // The height is the row count clamped to 2..5, times the row height. With `ROW_HEIGHT`
            // 20, zero rows give 40, three give 60 and nine give 100 pixels.
            dim.height = Math.min( 5, Math.max( getRowCount(), 2 ) ) * getRowHeight();
            return dim;
        }

        /**
         * Only tracks the viewport width when the viewport is wider than the
         * table, so that the scroll pane scrolls horizontally otherwise.
         */
        @Override
        public boolean getScrollableTracksViewportWidth() {
            // When auto-resize is on and the viewport is wider than the table's preferred width,
            // columns stretch to fill it. When it is narrower, false is returned so a horizontal
            // scroll bar appears instead of the columns being squeezed.
            if (autoResizeMode != AUTO_RESIZE_OFF) {
                if (getParent() instanceof JViewport) {
                    return (((JViewport)getParent()).getWidth() > getPreferredSize().width );
                }
                return false;
            }
            return false;
        }

        @Override
        public void setModel( TableModel dataModel ) {
            // Rejecting any other model type keeps the unchecked cast in `getModel` and the
            // `getElementAt` calls valid.
            if( !( dataModel instanceof EventTableModel ) ) {
                throw new IllegalArgumentException(
                        "@dataModel must be EventTableModel<EventHandler>" );
            }
            super.setModel( dataModel );
        }

        /**
         * The cast relies on `setModel` having refused every model that is not an
         * `EventTableModel`.
         */
        @SuppressWarnings("unchecked")
        @Override
        public EventTableModel<EventHandler> getModel() {
            return (EventTableModel<EventHandler>)super.getModel();
        }

        /**
         * Overriding so that specific {@link JComboBox}es can be used.
         */
        @Override
        public Component prepareEditor( TableCellEditor editor, int row, int column ) {
            // View indices shift when the FROM and TO columns are hidden, so all column tests use
            // model indices.
            int modelColumn = convertColumnIndexToModel( column );
            if( modelColumn == TransitionTableColumns.FROM.indexOf() ||
                modelColumn == TransitionTableColumns.TO.indexOf()  ) {
                // The states are copied into a new list because `buildComboModel` sorts in place.
                // The add-new entry goes after the sorted states.
                prepareComboEditor( editor, row, modelColumn, buildComboModel(
                        new ArrayList<String>( getStubEditorModel().getStubSessionProperties()
                                .getStates() ), ADD_NEW));
            } else if( modelColumn == TransitionTableColumns.EVENT.indexOf() ) {
                // The event editor's popup lists operations first, then one submenu per behaviour
                // with its events, then the browse entry.
                JPopupMenu popup = new JPopupMenu();

                //add the operations
                for (String op : getOperationModel()){
                    IApplicationItem item = getProject().getApplicationModel().getItem(op);
                    if (item != null){
                        // Each item's value is the operation ID and its label is the operation's
                        // display name.
                        PopupComboBox.PopupComboBoxMenuItem menuItem = new PopupComboBox.PopupComboBoxMenuItem(op, item.getName(), getIcon(item, getProject()));
                        popup.add(menuItem);
                    }
                }

                //add the behaviours
                for (Behaviour behaviour : getStubEditorModel().getBehaviours()){
                    JMenu behaviourMenu = new JMenu(behaviour.getName());
                    behaviourMenu.setIcon(BehaviourTemplates.BEHAVIOUR_INSTANCE_ICON);
                    popup.add(behaviourMenu);
                    List<Method.Event> events = BehaviourUtils.getEventsForBehaviourInstance(behaviour.getName(), Predicates.all(), getStubEditorModel());
                    for (Method.Event event : events){
                        // Wrapping the event together with its behaviour lets `setValueAt` set the
                        // transition's actor to the behaviour name.
                        PopupComboBox.PopupComboBoxMenuItem menuItem = new PopupComboBox.PopupComboBoxMenuItem(new EventContainer(event, behaviour), event.getName(), BehaviourTemplates.BEHAVIOUR_EVENT_ICON);
                        behaviourMenu.add(menuItem);
                    }
                }

                // Browse is a plain `String` item, which `setValueAt` recognises by equality and
                // answers with the resource selector.
                popup.add(BROWSE);
                // The cast expects the event column's editor to be the `DefaultCellEditor` built
                // in `customiseEventColumn` around a `PopupComboBox`.
                PopupComboBox comboBox = (PopupComboBox) ((DefaultCellEditor) editor).getComponent();
                comboBox.setModel(popup);
            } else if (modelColumn == TransitionTableColumns.GUARD.indexOf()){
                // Lists every guard option; the two existence checks are dropped when the stub has
                // no data model set.
                DefaultComboBoxModel model = new DefaultComboBoxModel();
                for (DecisionProperties.Option op : DecisionProperties.Option.values()){
                    model.addElement(op);
                }
                if (!getStubEditorModel().isDataModelSet()){
                    model.removeElement(DecisionProperties.Option.EXISTS);
                    model.removeElement(DecisionProperties.Option.DOES_NOT_EXIST);
                }
                // The options are based on the table's selected transition, not on the `row`
                // argument.
                EventHandler transition = getSelectedItem();
                boolean includeNoMatchOption = false;
                // The no-match option is offered when the transition's input action is itself a
                // default case.
                ActionDefinition inputAction = getStubEditorModel().getOrCreateInputAction(transition);
                if (inputAction instanceof DefaultCaseActionDefinition) {
                    includeNoMatchOption = true;
                }
                if (!includeNoMatchOption){
                    // Otherwise the switch node, the parent of the action's root, is searched for
                    // its first default-case child. The option is offered only if that child has
                    // no children of its own. With no parent node the option stays off.
                    TestNode switchNode = inputAction.getRoot().getParent();
                    if (switchNode != null){
                        for (Object o : switchNode.getChildArray()){
                            TestNode child = (TestNode) o;
                            if (child.getResource() instanceof DefaultCaseActionDefinition){
                                includeNoMatchOption = child.getChildCount() == 0;
                                break;
                            }
                        }
                    }
                }
                if (includeNoMatchOption){
                    // No-match is added as a plain `String`; `setValueAt` treats any non-`Option`
                    // guard value as a switch to the default case.
                    model.addElement(GHMessages.StateTransitionTable_noMatch);
                }
                prepareComboEditor( editor, row, modelColumn, model );
            }
            // The combo models and selected values are set before `super.prepareEditor`, so the
            // editor opens showing the cell's current value.
            return super.prepareEditor( editor, row, column );
        }

        /**
         * Looks up the item's logical type in the project and loads that type's default icon.
         */
        private Icon getIcon(IApplicationItem item, Project project){
            String type = LogicalComponentUtils.getLogicalItemType(item, project);
            return GeneralUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(type));
        }

        /**
         * Resolves the add new and browse entries and keeps the transition's
         * actor in step with the chosen event.
         */
        @Override
        public void setValueAt( Object aValue, int row, int column ) {

            // Writes aimed at a row beyond the transition list are dropped, which stops a value
            // being set before its row exists.
            if( getTransitions().size() <= row ) {
                // Stop set value before add
                return;
            }

            // For the add-new and browse entries, the active editor is removed before the dialog
            // opens. The value becomes the dialog's result: a state name, an operation ID, or null
            // when cancelled. Any other value that equals these entries' text is handled the same
            // way.
            if( ADD_NEW.equals( aValue ) ) {
                tidyCellEditor();
                aValue = showAddNewEditor();

            } else if( BROWSE.equals( aValue ) ) {
                tidyCellEditor();
                aValue = showResourceSelector();
            }

            int modelColumn = convertColumnIndexToModel( column );
            // A guard change from an `Option` to the no-match entry moves the transition to the
            // default case. Changing it back to an `Option` returns it to a message case. The
            // model is switched before the value itself is stored.
            if (modelColumn == TransitionTableColumns.GUARD.indexOf()) {
                EventHandler transition = getSelectedItem();
                boolean fromDefault = StubV2Utils.isDefaultCaseTransition(transition);
                boolean toDefault = !(aValue instanceof DecisionProperties.Option);
                if (!fromDefault && toDefault) {
                    getStubEditorModel().toDefaultCase(transition);
                } else if (fromDefault && !toDefault) {
                    getStubEditorModel().toMessageCase(transition);
                }
            }
            // In the event column, a null value (such as a cancelled browse) stores nothing. A
            // behaviour event sets the actor to the behaviour's name and stores only the event
            // name. A bare `Behaviour` is ignored. A `String`, meaning an operation ID, sets the
            // actor to "User".
            if (modelColumn == TransitionTableColumns.EVENT.indexOf()){
                if (aValue == null) return;
                if (aValue instanceof EventContainer){
                    getTransitions().get(row).setActor(((EventContainer)aValue).getBehaviour().getName());
                    aValue = ((EventContainer)aValue).getEvent().getName();
                } else if (aValue instanceof Behaviour){
                    return;
                } else if (aValue instanceof String){
                    getTransitions().get(row).setActor("User");
                }
            }
            super.setValueAt( aValue, row, column );
        }
    }

    /**
     * True when any transition names a non-blank from or to state. An empty list gives false. The
     * constructor uses this to decide whether the FROM and TO columns start visible.
     */
    public static boolean hasAdvancedConfig( StubEditorV2Model model ) {
        for( EventHandler transition : model.getTransitions() ) {
            if (StringUtils.isNotBlank( transition.getFrom() ) || StringUtils.isNotBlank( transition.getTo() ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards to a wrapped clipboard action.
     */
    private final class TransferAction extends AbstractAction {
        private final Action action;

        /**
         * @param action
         * existing action that can be dispatched.
         */
        public TransferAction(Action action) {
            this.action = action;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // `TransferHandler`'s actions act on the event's source component, so re-sourcing to
            // the table makes them work even when the event comes from elsewhere, such as a global
            // handler registered in `init`.
            e.setSource(table);
            action.actionPerformed(e);
        }
    }

    /** Opens the editor for an operation when it is double clicked. */
    private static final class OperationEditorOpener extends MouseAdapter {

        /**
         * The table and stub model are captured once at construction.
         */
        private final JTable table;
        private final StubEditorV2Model stubModel;

        public OperationEditorOpener(JTable table, StubEditorV2Model stubModel) {
            this.table = table;
            this.stubModel = stubModel;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only double clicks in the EVENT column open an editor. The clicked column and row
            // are converted from view to model indices first.
            if (e.getClickCount() == 2) {
                Point clickPoint = new Point(e.getX(), e.getY());
                int col = table.columnAtPoint(clickPoint);
                if (TransitionTableColumns.getColumn(table.convertColumnIndexToModel(col)) != TransitionTableColumns.EVENT) return;
                @SuppressWarnings("unchecked")
                EventTableModel<EventHandler> model = (EventTableModel<EventHandler>) table.getModel();
                EventHandler transition = model.getElementAt(table.convertRowIndexToModel(table.rowAtPoint(clickPoint)));
                String operation = transition.getOperation();
                // Transitions without an operation, such as behaviour events, open nothing.
                if (operation == null) return;

                Project project = stubModel.getResource().getProject();
                IApplicationItem item = project.getApplicationModel().getItem(operation);
                Object dialog = ResourceViewerUtils.getEditor(item);
                // The editor is shown only when the editor lookup returns a `JDialog`; other
                // results are ignored.
                if (dialog instanceof JDialog) {
                    ((JDialog) dialog).setVisible(true);
                }
            }
        }
    }

    /**
     * Holds the current selection and sends a DESELECTED event for the old item and a SELECTED
     * event for the new one. Null items produce no event.
     */
    private static class ItemSelectionMediator {
        /**
         * The copy-on-write list lets listeners add or remove themselves while an event is being
         * dispatched.
         */
        private final List<ItemListener> listeners = new CopyOnWriteArrayList<ItemListener>();
        private Object selection = null;
        private final ItemSelectable source;

        public ItemSelectionMediator(ItemSelectable source) {
            this.source = source;
        }

        public void addItemListener(ItemListener l) {
            listeners.add(l);
        }

        public void removeItemListener(ItemListener l) {
            listeners.remove(l);
        }

        /**
         * Events fire while this object's lock is held. Going from A to B fires DESELECTED(A) then
         * SELECTED(B). Setting null fires only DESELECTED. Setting the same item again fires both
         * events for it.
         */
        synchronized public void setSelection(Object selection) {
            fireStateChanged(this.selection, ItemEvent.DESELECTED);

            this.selection = selection;

            fireStateChanged(this.selection, ItemEvent.SELECTED);
        }

        private void fireStateChanged(Object item, int type) {
            if (item != null) {
                ItemEvent ie = new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, item, type);

                for (ItemListener l : listeners) {
                    l.itemStateChanged(ie);
                }
            }
        }
    }

    /**
     * Model indices of the FROM and TO columns, which the advanced view shows or hides.
     */
    private static final int[] ADVANCED_COLUMN_INDICES = { TransitionTableColumns.FROM.indexOf(), TransitionTableColumns.TO.indexOf() };

    /**
     * Add-new and browse are sentinel combo entries, recognised in `setValueAt` by string
     * equality.
     */
    private static final String ADD_NEW =  GHMessages.StateTransitionTable_addNew;
    private static final String BROWSE =  GHMessages.StateTransitionTable_browse;
    /**
     * Padding passed to `GeneralGUIUtils.packColumn` when each column is sized.
     */
    private static final int MARGIN = 3;
    private static final int MAX_COLUMN_WIDTH = -1;
    /**
     * Also the unit for the viewport height in `getPreferredScrollableViewportSize`.
     */
    private static final int ROW_HEIGHT = 20;

    /**
     * Notified on table row updates with the selected transition as the event source.
     */
    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();
    /**
     * Maps operation ID to display name. It is cleared and rebuilt on every call to
     * `populateOperationsMap`, so it reflects the most recent call.
     */
    private final Map<String, String> operationsMap = new HashMap<String, String>();
    private final StubEditorV2 editor;
    private final ItemSelectionMediator selectionSupport = new ItemSelectionMediator(this);
    private final TransitionTableComponent table;
    private final StubEditorV2Model stubModel;
    /**
     * Cleared while the previously selected row is repainted, so that repaint is not reported to
     * the change listeners.
     */
    private boolean fireUpdates = true;
    private final TableColumnHider columnHider;

    public StateTransitionTable( StubEditorV2 editor ) {
        this.editor = editor;
        this.stubModel = editor.getModel();
        // The table model wraps the editor model's transition list itself, so changes to the list
        // show up as rows.
        table = new TransitionTableComponent( new EventTableModel<EventHandler>( getTransitions() , StateTransitionTableFormat.INSTANCE ) );

        // With single selection, delete, clone and move all act on one row.
        table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {

            // The transition selected at the last settled selection change, used to repaint its
            // row once it loses selection.
            private EventHandler previous = null;

            @Override
            public void valueChanged( ListSelectionEvent e ) {
                // Intermediate events during a drag are skipped; only the settled selection is
                // handled.
                if (!e.getValueIsAdjusting()) {

                    // The old selection is cleared first so listeners see DESELECTED. The old row
                    // is found again by `indexOf`, because it may have moved or been deleted (-1
                    // skips it). It is repainted with `fireUpdates` off, so the change listeners
                    // get no update for it.
                    if (previous != null) {
                        selectionSupport.setSelection(null);

                        int index = getTransitions().indexOf(previous);
                        if (index != -1) {
                            fireUpdates = false;
                            try {
                                table.getModel().fireTableRowsUpdated(index, index);
                            } finally {
                                fireUpdates = true;
                            }
                        }
                    }

                    // The mediator now holds null, so only SELECTED fires for the new item, and
                    // nothing fires when no row is selected.
                    EventHandler current = getSelectedItem();
                    selectionSupport.setSelection(current);

                    previous = current;
                }
            }
        });
        table.getModel().addTableModelListener( new TableModelListener() {

            @Override
            public void tableChanged( TableModelEvent e ) {
                // Only UPDATE events with a selected row notify; the event source is the selected
                // transition, whichever row actually changed.
                if (fireUpdates && e.getType() == TableModelEvent.UPDATE) {
                    EventHandler selectedItem = getSelectedItem();
                    if (selectedItem != null) {
                        for( ChangeListener l : changeListeners ) {
                            l.stateChanged( new ChangeEvent( selectedItem ) );
                        }
                    }
                }
            }
        } );
        table.setRowHeight( ROW_HEIGHT );
        table.getTableHeader().setReorderingAllowed( false );
        table.setTransferHandler( new StateTransitionTransferHandler(editor) );
        table.addMouseListener( new OperationEditorOpener( table, stubModel ) );

        // `customiseColumns` looks columns up by position in the column model. That position still
        // matches the model order here, because reordering is off and nothing has been hidden yet.
        // So this call comes before `setAdvancedView`.
        customiseColumns();

        columnHider = new TableColumnHider( table );
        // The advanced view starts on only when some transition already uses from or to states.
        setAdvancedView( hasAdvancedConfig( getStubEditorModel() ) );
    }

    /**
     * Appends to the model's list; the table picks up the row through the `EventTableModel`.
     */
    public void addRow(EventHandler state) {
        getTransitions().add(state);
    }

    private StubEditorV2Model getStubEditorModel() {
        return editor.getModel();
    }

    /**
     * Inserts a copy just below the selected row. Nothing happens when no row is selected.
     */
    public void cloneSelectedRow() {
        EventHandler selected = getSelectedItem();
        if( selected != null ) {
            EventHandler copy = new EventHandler( getStubEditorModel(), selected );
            // A copy of a default-case transition is turned into a message case before it is
            // inserted.
            if( StubV2Utils.isDefaultCaseTransition( copy ) ) {
                StubV2Utils.convertDefaultCaseToMessageCase( copy, editor.getResource() );
            }
            getTransitions().add(table.getSelectedRow() + 1, copy );
        }
    }

    /**
     * Removes by selected row index; under single selection this is at most one row.
     */
    public void deleteSelectedRows() {
        for( int row : table.getSelectedRows() ) {
            getTransitions().remove(row);
        }
    }

    public void moveSelectedDown() {
        int rowIndex = table.getSelectedRow();
        if( rowIndex != -1 ) {
            // The move only happens while a row exists below. In a three-row table, row 2 stays
            // where it is.
            if( rowIndex + 1 < table.getRowCount() ) {
                move( rowIndex, rowIndex + 1 );
            }
        }
    }

    public void moveSelectedUp() {
        int rowIndex = table.getSelectedRow();
        if( rowIndex != -1 ) {
            if( rowIndex > 0 ) {
                move( rowIndex, rowIndex - 1 );
            }
        }
    }

    /**
     * Opens the item's dialog editor and switches it to the stub tab. The tab switch is queued
     * with `invokeLater` before `setVisible`, so it still runs on the event thread once the dialog
     * is showing. The local `editor` shadows the field.
     */
    public void open( IApplicationItem item ) {
        Object editor = ResourceViewerUtils.getEditor( item );
        if( editor instanceof DialogResourceEditor ) {
            final ResourceViewer<?> viewer = ( ( DialogResourceEditor ) editor ).getResourceViewer();
            SwingUtilities.invokeLater( new Runnable() {

                @Override
                public void run() {
                    viewer.selectInternalPath( MessagingOperationTabProvider.TAB_NAME_STUB );
                }
            } );

            (( DialogResourceEditor ) editor).setVisible( true );
        }
    }

    public void addChangeListener( ChangeListener changeListener ) {
        changeListeners.add( changeListener );
    }

    @Override
    public void addItemListener( ItemListener l ) {
        selectionSupport.addItemListener(l);
    }

    /**
     * Returns the bare table; any scroll pane is left to the caller.
     */
    public JComponent getComponent() {
        return table;
    }

    public EventHandler getSelectedItem() {
        return table.getSelectedTransition();
    }

    /**
     * Returns an empty array when nothing is selected, otherwise a one-element array.
     */
    @Override
    public Object[] getSelectedObjects() {
        Object item = getSelectedItem();
        return item == null ? new Object[0] : new Object[] { item };
    }

    @Override
    public void removeItemListener( ItemListener l ) {
        selectionSupport.removeItemListener(l);
    }

    /**
     * Selects the first row whose element equals the argument. If none matches, the selection is
     * left unchanged.
     */
    public void setSelectedItem( Object stateTransition ) {
        int size = table.getRowCount();
        for( int i = 0; i < size; i++ ) {
            if( table.getModel().getElementAt( i ).equals( stateTransition ) ) {
                table.getSelectionModel().setSelectionInterval( i, i );
                break;
            }
        }
    }

    /**
     * Shows or hides the FROM and TO columns as a pair.
     */
    public void setAdvancedView( boolean showAdvanced ) {
        if( showAdvanced ) {
            columnHider.showColumns( ADVANCED_COLUMN_INDICES );
        } else {
            columnHider.hideColumns( ADVANCED_COLUMN_INDICES );
        }
    }

    /**
     * Builds the heading shown in the resource selector when browsing for an operation.
     */
    private BannerPanel.BannerBuilder buildBanner() {
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
        return builder.title( GHMessages.StateTransitionTable_selectAnOperation )
               .text( GHMessages.StateTransitionTable_browseAvailableOperations )
               .icon( GeneralUtils.getIcon( MessagingOperationEditableResourceDescriptor.ICON_PATH ) )
               .iconPath( MessagingOperationEditableResourceDescriptor.ICON_PATH );
    }

    /**
     * Sorts `items` in place with the locale-sensitive comparator, then appends `finalItem` if it
     * is non-null. For example, states "b" and "a" plus add-new give a, b, add-new.
     */
    private DefaultComboBoxModel buildComboModel( List<String> items, String finalItem ) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();

        Collections.sort( items, LocaleSensitiveStringComparator.get() );
        for( String state : items ) {
            model.addElement( state );
        }

        if( finalItem != null ) {
            model.addElement( finalItem );
        }

        return model;
    }

    /**
     * Installs a renderer and editor per column, then packs every column to fit its content.
     */
    private void customiseColumns() {
        customiseFromColumn();
        customiseEventColumn();
        customiseGuardColumn();
        customiseToColumn();
        customisePassThruColumn();
        customiseDescriptionColumn();

        // Size each column to fit its content
        for( int i = 0; i < table.getColumnModel().getColumnCount(); i++ ) {
            GeneralGUIUtils.packColumn( table, table.getColumnModel().getColumn( i ), MARGIN, MAX_COLUMN_WIDTH );
        }
    }

    private void customisePassThruColumn() {
        TableColumn passThrCol = table.getColumnModel().getColumn( TransitionTableColumns.PASSTHRU.indexOf() );
        TagDataStore store = getStubEditorModel().getResource().getTagDataStore();
        passThrCol.setCellEditor( TransitionTableCellRenderFactory.createPassThruCellEditor( table, getProject(), store ) );
        passThrCol.setCellRenderer( TransitionTableCellRenderFactory.createPassThruRenderer( getStubEditorModel() ) );

        // Resize to maximum size of header
        TableCellRenderer renderer = passThrCol.getHeaderRenderer();
        if( renderer == null ) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        // Row -1 tells the renderer it is drawing the header.
        Component headerComponent = renderer.getTableCellRendererComponent( table, passThrCol.getHeaderValue(), false, false, -1, TransitionTableColumns.PASSTHRU.indexOf() );
        passThrCol.setMaxWidth( headerComponent.getPreferredSize().width );
    }

    private void customiseEventColumn() {
        TableColumn eventColumn = table.getColumnModel().getColumn( TransitionTableColumns.EVENT.indexOf() );
        TableCellRenderer cellRenderer = TransitionTableCellRenderFactory.createEventTableCellRenderer( getProject() );
        eventColumn.setCellRenderer( cellRenderer );
        // The event editor wraps a new `PopupComboBox`, which `prepareEditor` later fills with
        // operations and events.
        TableCellEditor cellEditor = TransitionTableCellRenderFactory.createDefaultCellRenderer( new PopupComboBox(), false, table, getProject() );
        eventColumn.setCellEditor( cellEditor );
    }

    private void customiseFromColumn() {
        TableColumn fromCol = table.getColumnModel().getColumn( TransitionTableColumns.FROM.indexOf() );
        // The renderer is given a predicate that is false for default-case transitions.
        fromCol.setCellRenderer( TransitionTableCellRenderFactory.createDisablableCellRenderer( createMessageCasePredicate() ) );
        fromCol.setCellEditor( TransitionTableCellRenderFactory.createStateCellEditor( table, getProject() ) );
    }

    private void customiseGuardColumn() {
        TableColumn guardCol = table.getColumnModel().getColumn( TransitionTableColumns.GUARD.indexOf() );
        guardCol.setCellEditor( TransitionTableCellRenderFactory.createGuardCellEditor( getStubEditorModel(), table, getProject() ) );
        guardCol.setCellRenderer( TransitionTableCellRenderFactory.createGuardCellRenderer( getStubEditorModel() ) );
    }

    private void customiseToColumn() {
        TableColumn toCol = table.getColumnModel().getColumn( TransitionTableColumns.TO.indexOf() );
        toCol.setCellRenderer( TransitionTableCellRenderFactory.createDisablableCellRenderer( createMessageCasePredicate() ) );
        toCol.setCellEditor( TransitionTableCellRenderFactory.createStateCellEditor( table, getProject() ) );
    }

    /**
     * The row argument is used directly as an index into the transition list.
     */
    private Predicate<Integer> createMessageCasePredicate() {
        return new Predicate<Integer>() {
            @Override
            public boolean matches( Integer row ) {
                EventHandler transition = getTransitions().get(row);
                return !StubV2Utils.isDefaultCaseTransition( transition );
            }
        };
    }

    private void customiseDescriptionColumn() {
        TableColumn descCol = table.getColumnModel().getColumn( TransitionTableColumns.DESCRIPTION.indexOf() );
        // The predicate is true when the transition has a description or passes the completeness
        // check.
        descCol.setCellRenderer( TransitionTableCellRenderFactory.createDisablableCellRenderer( new Predicate<Integer>() {
            @Override
            public boolean matches( Integer row ) {
                EventHandler st = getTransitions().get(row);
                return st.getDescription() != null || StateTransitionErrorChecker.isComplete( st, getProject() );
            }
        } ) );
    }

    /**
     * Sorts operation display names, then maps each name back to its ID, so the popup lists IDs in
     * name order. Two operations with the same name both resolve to whichever ID the map yields
     * first.
     */
    private List<String> getOperationModel() {
        List<String> opNames = new ArrayList<String>(populateOperationsMap().values());
        Collections.sort( opNames, LocaleSensitiveStringComparator.get() );

        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < opNames.size(); i++) {
            // Each lookup rebuilds the operations map through `getOpIdForName`.
            ret.add(getOpIdForName(opNames.get(i)));
        }
        return ret;
    }

    /**
     * Scans the rebuilt map for the first entry with this name and returns null when there is
     * none.
     */
    private String getOpIdForName( String opName ) {
        for( Map.Entry<String, String> entry : populateOperationsMap().entrySet() ) {
            if( opName.equals( entry.getValue() ) ) {
                return entry.getKey();
            }
        }
        return null;
    }

    private Project getProject() {
        return getStubEditorModel().getResource().getProject();
    }

    /**
     * Re-read from the editor's current model on every call rather than cached.
     */
    private EventList<EventHandler> getTransitions() {
        return getStubEditorModel().getTransitions();
    }

    /**
     * The transition is removed and re-inserted at `toRow`, and the selection follows it. Moving
     * row 1 to 2 in [A,B,C] gives [A,C] then [A,C,B], with row 2 selected.
     */
    private void move( int fromRow, int toRow ) {
        EventHandler transition = table.getModel().getElementAt( fromRow );
        getTransitions().remove(transition);
        getTransitions().add(toRow, transition);
        table.getSelectionModel().setSelectionInterval( toRow, toRow );
    }

    /**
     * Rebuilds the shared map from the stub's operation IDs. IDs that have no application model
     * item are skipped.
     */
    private Map<String, String> populateOperationsMap() {
        operationsMap.clear();

        Set<String> operationIds = getStubEditorModel().getOperationIds();
        for( String id : operationIds ) {
            IApplicationItem op = getProject().getApplicationModel().getItem( id );
            if( op != null ) {
                operationsMap.put( id, op.getName() );
            }
        }

        return operationsMap;
    }

    /**
     * Puts the column's combo model into the editor and selects the cell's current value. A
     * `DecisionProperties` value is unwrapped to its `Option`. When that option is null, the model
     * keeps its default selection, the first element added.
     */
    private void prepareComboEditor( TableCellEditor editor, int row, int modelColumn, DefaultComboBoxModel comboModel ) {
        JComboBox comboBox = ( JComboBox ) ( ( DefaultCellEditor ) editor ).getComponent();
        comboBox.setModel( comboModel );

        Object o = table.getModel().getValueAt( row, modelColumn );
        if( o instanceof DecisionProperties ) {
            DecisionProperties.Option op = ( (DecisionProperties) o ).getOption();
            if( op != null ) {
                comboBox.setSelectedItem( op );
            }
        } else {
            comboBox.setSelectedItem( o );
        }
    }

    /**
     * Edits a blank string property, whose name becomes the state name and whose value becomes the
     * optional description. On OK, a non-blank name is added to the session's states. Returns null
     * when not confirmed, or the name (possibly blank) when confirmed.
     */
    private String showAddNewEditor() {
        MessageProperty state = new MessageProperty( "", NativeTypes.STRING.getType(), "" );
        MessagePropertyEditor editor = new StubMessagePropertyEditor();
        int option = editor.showEditor( table, state, 0, true, null );
        String name = null;
        if( option == JOptionPane.OK_OPTION ) {
            name = state.getName();
            if( StringUtils.isNotBlank( name ) ) {
                StubSessionProperties.addStates( getStubEditorModel().getStubSessionProperties(), name );

                String description = state.getValue();
                if( StringUtils.isNotBlank( description ) ) {
                    getStubEditorModel().getStubSessionProperties().setStateDescription( name, description );
                }
            }
        }

        return name;
    }

    /**
     * Opens a single-selection selector over the logical root, limited to logical types. Returns
     * the chosen node's ID only when its type is "operation_resource"; cancelling or choosing any
     * other type gives null.
     */
    private String showResourceSelector() {
        ComponentTreeModel componentTreeModel = ComponentTreeUtils.getTestFilteredComponentTreeModel(getProject(), ComponentTreeUtils.createModel(getProject().getApplicationModel()));
        ApplicationModelUIStateModel stateModel = editor.getInput().getAdapter(ApplicationModelUIStateModel.class);
        List<FilterModel> filters = new ArrayList<FilterModel>();
        filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
        ResourceSelector.Builder builder = new ResourceSelector.Builder(getComponent(), getProject(), componentTreeModel);
        builder.stateModel(stateModel);
        builder.banner( buildBanner() );
        builder.selectionSingle( true );
        builder.filters( filters );
        builder.selectableTypes((Set<String>)DomainModelManager.getInstance().getLogicalTypes());
        ResourceSelector selector = builder.build();

        selector.setVisible( true );
        if( !selector.wasCancelled() ) {
            IComponentNode selection = (IComponentNode) selector.getSelection().getFirstElement();
            if( "operation_resource".equals( selection.getType() ) ) {
                // An operation not yet in the map triggers a rebuild of the map later on the event
                // thread.
                if( !operationsMap.containsKey( selection.getID() ) ) {
                    SwingUtilities.invokeLater( new Runnable() {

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

    /**
     * Removes any active editor without committing its value.
     */
    private void tidyCellEditor() {
        if( table.isEditing() ) {
            table.removeEditor();
        }
    }

    /**
     * Pairs a behaviour event with its owning behaviour, so the event column can set both the
     * event name and the actor.
     */
    private static class EventContainer {
        private final Method.Event event;
        private final Behaviour behaviour;

        public EventContainer(Method.Event event, Behaviour behaviour) {
            this.event = event;
            this.behaviour = behaviour;
        }

        public Method.Event getEvent(){
            return event;
        }

        public Behaviour getBehaviour(){
            return behaviour;
        }
    }

    /**
     * Binds the workbench's global copy, cut and paste to this table's transfer actions through
     * adapters. It reads the editor's site, so it runs once that site is available.
     */
    public void init(){
        IActionBars actionBars = editor.getSite().getActionBars();
        ActionMap actions = table.getActionMap();
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new  AbstractActionIActionAdapter(actions.get("copy")));
        actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), new AbstractActionIActionAdapter(actions.get("cut")));
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new AbstractActionIActionAdapter(actions.get("paste")));
    }
}
