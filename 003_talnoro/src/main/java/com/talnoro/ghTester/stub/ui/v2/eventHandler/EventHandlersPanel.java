/*
 * Builds the Swing panel of a stub editor that lists event handlers (transitions) in an
 * EventHandlerTable with row numbers, under a toolbar of edit, move, open and session controls.
 * Selecting a row in the table sets a data source provider and decides whether the open-data and
 * open-operation actions are enabled. A global keyboard focus listener follows whichever
 * MessageTree has focus and records a data model tag from its selected node. Changes to the
 * model's transition list and to the table are passed on to registered listeners as "dirty" and
 * "transitionSelection" property events. Callers run init to initialise the table and dispose to
 * unregister the focus listener.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler;

import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.datamodel.ui.DataModelItems;
import com.talnoro.ghTester.datamodel.ui.DataModelViewPart;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.DataSourceDefinitionProvider;
import com.talnoro.ghTester.gui.OpenTestDataForEditingAction;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ShowTagDataStoreAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesAdapter;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.EventHandlerEditor;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.lang.Predicates;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.table.RowHeader;
import com.google.common.base.Predicate;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.core.resources.IFile;

/**
 * Panel with a command bar and a table for editing the transitions of the stub.
 *
 */
public class EventHandlersPanel {

    /**
     * Toolbar action that moves the selected transition up by calling the table. The move-down,
     * delete, clone and add actions below follow the same pattern: a label, an icon, a tooltip and
     * one table call.
     */
    private final class MoveUpTransition extends AbstractAction {
        private MoveUpTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_moveUp,
                    GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/up.png")); //$NON-NLS-1$
            putValue(SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_moveTransitionUp);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            m_table.moveSelectedUp();
        }
    }

    private final class MoveDownTransition extends AbstractAction {
        private MoveDownTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_moveDown,
                    GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/down.png")); //$NON-NLS-1$
            putValue(SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_moveTransitionDown);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            m_table.moveSelectedDown();
        }
    }

    private final class DeleteTransition extends AbstractAction {
        private DeleteTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_delete,
                    GeneralGUIUtils.getIcon("org/eclipse/ui/images/delete.png")); //$NON-NLS-1$
            putValue(SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_deleteTransition);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            m_table.deleteSelectedRows();
        }
    }

    private final class CloneTransition extends AbstractAction {
        private CloneTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_clone,
                    GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/clone.png")); //$NON-NLS-1$
            putValue(SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_cloneTransition);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Pushes the config view's pending changes into the model before copying, so the row
            // made by cloneSelectedRow includes edits not yet applied.
            m_configView.applyChanges();
            m_table.cloneSelectedRow();
        }
    }

    private final class AddTransition extends AbstractAction {
        private AddTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_add,
                    GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/add.png")); //$NON-NLS-1$
            putValue(SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_addTransition);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // The new row is a fresh handler built by the model, not a copy of the selection.
            m_table.addRow(m_model.createEventHandler());
        }
    }


    /**
     * Follows changes of the keyboard focus owner. When a MessageTree gains focus, it attaches a
     * selection listener to that tree, so moving the tree selection updates the focused data model
     * tag.
     */
    private final class DataModelTagFocusListener implements PropertyChangeListener {
        /**
         * Detaches the selection listener from the tree that last had focus; null when no tree is
         * being listened to.
         */
        Runnable undo = null;

        /**
         * Returns a data model tag found on the node, or null when the node is null or none of its
         * tags is a data model tag.
         */
        private String getDataModelTag(MessageFieldNode node) {
            // One-element array, because the anonymous predicate can only write its result through
            // a captured final reference.
            final String[] tagFound = new String[1];
            if ( node != null ) {
                MessageFieldNodes.visitTags(node, Predicates.once(new Predicate<String>() {
                    @Override
                    public boolean apply(String tag) {
                        if ( UserTagConstants.isDataModelTag(tag) ) {
                            tagFound[0] = tag;
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                }), false);
            }
            return tagFound[0];
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Detaches the previous tree's listener first, so at most one tree is observed at a
            // time. Without this step, a listener would pile up on every tree that ever had focus.
            if ( undo != null ) {
                undo.run();
                undo = null;
            }
            Object newValue = e.getNewValue();
            if ( newValue instanceof MessageTree ) {
                final MessageTree tree = (MessageTree) newValue;
                ListSelectionListener listener = new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        setDataModelTag(getDataModelTag(tree.getSelectedNode()));
                    }
                };
                tree.getSelectionModel().addListSelectionListener(listener);
                undo = new Runnable() {
                    @Override
                    public void run() {
                        tree.getSelectionModel().removeListSelectionListener(listener);
                    }
                };
                // Reads the tree's current selection now, since the listener only fires on later
                // selection changes.
                setDataModelTag(getDataModelTag(tree.getSelectedNode()));
            }
            else {
                // Any other focus owner, including null when focus leaves the application, clears
                // the tag and re-evaluates the open-data action.
                setDataModelTag(null);
            }
        }
    }

    /**
     * Property name the KeyboardFocusManager uses to report a change of the component that owns
     * focus.
     */
    private static final String PROPERTY_FOCUS_OWNER = "focusOwner";

    private final StubEditorV2Model m_model;
    private final Project m_project;
    private final EventHandlerTable m_table;
    private final JComponent m_component;
    private final PropertyChangeListener m_focus;
    /**
     * Data source for the selected handler's input action. It stays null when nothing is selected,
     * when there is no input action, or when the action's root test node has no children. When
     * set, the open-data action uses it before the focused tag.
     */
    private DataSourceDefinitionProvider m_provider = null;
    /**
     * Tag from the selected node of the focused MessageTree, or null.
     */
    private String m_focusedDataModelTag;
    private final StubEditorV2 m_editor;
    /**
     * Assigned in createToolBar. setDataModelTag dereferences it, so the toolbar must exist before
     * any selection or focus event reaches this panel.
     */
    private AbstractAction m_openData;
    private final EventHandlerEditor m_configView;
    private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);

    /**
     * Order matters here: the fields read by createTable and createToolBar are set first, and
     * m_table is built before the toolbar because the open-operation action reads its selection
     * while being built. The focus listener is registered last, once m_openData exists.
     */
    public EventHandlersPanel(StubEditorV2 editor, EventHandlerEditor configView) {
        this.m_model = editor.getModel();
        this.m_project = editor.getResource().getProject();
        this.m_editor = editor;
        this.m_configView = configView;
        this.m_table = createTable();
        CommandBar toolBar = createToolBar(editor, editor.getResource().getSessionProperties());
        JTable table = m_table.getComponent();
        JScrollPane scroll = new JScrollPane(table);
        // Adds a row header to the scroll pane that shows row numbers.
        RowHeader.install(table, RowHeader.RowHeaderValueProvider.ROW_NUMBER, scroll, 32);
        m_component = new JPanel(new BorderLayout());
        m_component.add(toolBar, BorderLayout.NORTH);
        m_component.add(scroll, BorderLayout.CENTER);
        m_focus = new DataModelTagFocusListener();
        // Recomputes the provider on every selection change. On SELECTED it uses the first child
        // of the input action's root test node; on DESELECTED it clears the provider to null. The
        // tag is then reset, which also refreshes the open-data action's enabled state.
        m_table.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                DataSourceDefinitionProvider provider = null;
                if ( e.getStateChange() == ItemEvent.SELECTED ) {
                    com.talnoro.ghTester.stub.ui.v2.EventHandler handler = (com.talnoro.ghTester.stub.ui.v2.EventHandler) e.getItem();
                    ActionDefinition root = handler.getInputAction();
                    if ( root != null ) {
                        TestNode rootNode = root.getRoot();
                        if ( rootNode.getChildCount() > 0 ) {
                            provider = DataSourceDefinitionProvider.createFromTestNode(rootNode.getChild(0), m_project);
                        }
                    }
                }
                m_provider = provider;
                setDataModelTag(null);
            }
        });

        // The focus manager is global and keeps this listener until dispose removes it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(PROPERTY_FOCUS_OWNER, m_focus);
    }

    public JComponent getComponent() {
        return this.m_component;
    }

    public void dispose() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(PROPERTY_FOCUS_OWNER, m_focus);
    }

    /**
     * True only for a non-null handler that is an operation transition and has an operation set.
     * The open-operation action relies on this check, so its getOperation call never sees null.
     */
    private static boolean isOperation(com.talnoro.ghTester.stub.ui.v2.EventHandler transition) {
        if ( transition != null ) {
            if ( transition.isOperationTransition() && transition.getOperation() != null ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts disabled; setDataModelTag enables it later. The provider path opens the test data in
     * a window found from the config view. Otherwise it resolves the data model file by the name
     * of the resource's data model reference and opens the root entity of the focused tag. Nothing
     * happens unless the lookup yields an IFile and the tag gives a root entity.
     */
    private AbstractAction createOpenDataAction() {
        return new AbstractAction(GHMessages.StubEditorV2StateTransitionsPanel_openData,
                GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/testdata.png")) { //$NON-NLS-1$
            {
                setEnabled(false);
                putValue(SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_openDataUsedBySelction);
            }
            @Override
            public void actionPerformed(ActionEvent e) {
                if ( m_provider != null ) {
                    OpenTestDataForEditingAction action = new OpenTestDataForEditingAction(m_provider, m_project, GeneralGUIUtils.getWindowForParent(m_configView));
                    action.actionPerformed(e);
                }
                else {
                    Object dataModelFile = DataModelItems.INSTANCE.valueOf(m_model.getResource().getDataModelRef().getName());
                    String rootEntityName = UserTagConstants.getDataModelRootEntity(m_focusedDataModelTag);
                    if(dataModelFile instanceof IFile && rootEntityName != null){
                        DataModelViewPart.openEntityData(m_component, (IFile)dataModelFile, rootEntityName);
                    }
                }
            }
        };
    }

    /**
     * The enabled state is set once when the action is built, then recomputed on both change and
     * item events from the table, so edits that turn a row into an operation transition are also
     * picked up.
     */
    private AbstractAction createOpenOperationAction() {
        final AbstractAction openOperation =
            new AbstractAction(GHMessages.StubEditorV2StateTransitionsPanel_openOperation, GeneralGUIUtils.getIcon(SharedImages.OPEN.getFullPath())) {
            {
                putValue(SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_openOperationReferencedByTransition);
                setEnabled(isOperation(m_table.getSelectedItem()));
            }
            @Override
            public void actionPerformed(ActionEvent e) {
                // Assumes the action is enabled only while the selected item passes isOperation.
                m_table.open(m_project.getApplicationModel().getItem(m_table.getSelectedItem().getOperation()));
            }
        };
        this.m_table.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                openOperation.setEnabled(isOperation(m_table.getSelectedItem()));
            }
        });
        this.m_table.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                openOperation.setEnabled(isOperation(m_table.getSelectedItem()));
            }
        });
        return openOperation;
    }



    /**
     * Finds the handler that contains the action with the given ID, selects its row, and lets
     * tabSelector switch to the tab the target names. An unknown ID leaves the selection and tab
     * unchanged; path is not used.
     */
    public void openEditor(Visitor<StubEditorV2.Tabs> tabSelector, String actionID, Object path) {
        StubEditorV2.Target target = StubEditorV2.findAction(this.m_model.getTransitions(), actionID);
        if ( target != null ) {
            this.m_table.setSelectedItem(target.getEventHandler());
            tabSelector.visit(target.getTabView());
        }
    }

    /**
     * Does nothing when the model has no transitions.
     */
    public void selectFirstTransition() {
        if ( this.m_model.getTransitions().size() > 0 ) {
            this.m_table.setSelectedItem(this.m_model.getTransitions().get(0));
        }
    }

    private void setDataModelTag(String dataModelTag) {
        this.m_focusedDataModelTag = dataModelTag;
        // Open-data is enabled when either source exists. For example, a null tag with a provider
        // still enables it; a null tag with no provider disables it.
        this.m_openData.setEnabled(dataModelTag != null || this.m_provider != null);
    }

    /**
     * Wires the table so its events are passed on through m_support. PropertyChangeSupport drops
     * events whose old and new values are equal and non-null; the constant false/true pair makes
     * every "dirty" event fire.
     */
    private EventHandlerTable createTable() {
        EventHandlerTable ret = new EventHandlerTable(m_editor);
        this.m_model.getTransitions().addListEventListener(new ListEventListener<com.talnoro.ghTester.stub.ui.v2.EventHandler>() {
            @Override
            public void listChanged(ListEvent<EventHandler> listEvent) {
                m_support.firePropertyChange("dirty", false, true);
            }
        });
        ret.addItemListener(new ItemListener() {
            // Last selected item, so a SELECTED event reports the change from the old item to the
            // new one. A DESELECTED event reports the item going to null and clears this field.
            Object previous = null;

            @Override
            public void itemStateChanged(ItemEvent e) {
                if ( e.getStateChange() == ItemEvent.DESELECTED ) {
                    m_support.firePropertyChange("transitionSelection", e.getItem(), null);
                    previous = null;
                }
                else if ( e.getStateChange() == ItemEvent.SELECTED ) {
                    m_support.firePropertyChange("transitionSelection", previous, e.getItem());
                    previous = e.getItem();
                }
            }
        });
        ret.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                m_support.firePropertyChange("dirty", false, true);
                // After a table change, the new value is the event source, not a handler; the old
                // value is null, so the event always fires.
                m_support.firePropertyChange("transitionSelection", null, e.getSource());
            }
        });
        return ret;
    }

    /**
     * Layout: add, clone and delete; then move up and down; then tag data store, open operation
     * and open data. An expansion follows, then the session label, the session button and the
     * advanced toggle. These last three are shown only when the session mode is not NONE.
     */
    private CommandBar createToolBar(final StubEditorV2 editor, final StubSessionProperties session) {
        CommandBar ret = new CommandBar();
        ret.add(new AddTransition());
        ret.add(new CloneTransition());
        ret.add(new DeleteTransition());
        ret.addSeparator();
        ret.add(new MoveUpTransition());
        ret.add(new MoveDownTransition());
        ret.addSeparator();
        ret.add(new ShowTagDataStoreAction(m_editor.getTagDataStoreFrameProvider(), GHMessages.StubEditorV2StateTransitionsPanel_openTagDataStore));
        ret.add(createOpenOperationAction());
        // Stores the open-data action in the field as it is added, for setDataModelTag to use.
        ret.add(m_openData = createOpenDataAction());
        ret.setStretch(true);
        ret.addExpansion();
        final JLabel sessionLabel = new JLabel(GHMessages.StubV1PropertiesComponentFactory_session + ":"); //$NON-NLS-1$
        sessionLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 2));
        ret.add(sessionLabel);
        // HTML markup makes the button text bold.
        final JideButton sessionButton = new JideButton("<html><b>" + GHMessages.EventHandlersPanel_7 + "</b></html>"); //$NON-NLS-1$
        sessionButton.setMargin(ShowButton.INSETS);
        sessionButton.setToolTipText(MessageFormat.format(GHMessages.EventHandlersPanel_4, GHMessages.StubV1PropertiesComponentFactory_session));
        sessionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editor.doClickSession();
            }
        });
        ret.add(sessionButton);
        // Starts pressed when the model already has advanced configuration; its constructor also
        // passes this state to the table.
        final ShowButton advancedButton = new ShowButton(this.m_table, EventHandlerTable.hasAdvancedConfig(this.m_model));
        ret.add(advancedButton);
        // Keeps the three session controls in step with the session mode as it changes.
        session.addStubSessionPropertiesListener(new StubSessionPropertiesAdapter() {
            @Override
            public void modeChanged(com.talnoro.ghTester.stub.session.StubSessionProperties.Mode oldValue, com.talnoro.ghTester.stub.session.StubSessionProperties.Mode newValue) {
                sessionLabel.setVisible(session.getMode() != StubSessionProperties.Mode.NONE);
                sessionButton.setVisible(session.getMode() != StubSessionProperties.Mode.NONE);
                advancedButton.setVisible(session.getMode() != StubSessionProperties.Mode.NONE);
            }
        });
        // Sets the initial visibility, because the listener above only reacts to later mode
        // changes.
        sessionLabel.setVisible(session.getMode() != StubSessionProperties.Mode.NONE);
        sessionButton.setVisible(session.getMode() != StubSessionProperties.Mode.NONE);
        advancedButton.setVisible(session.getMode() != StubSessionProperties.Mode.NONE);
        return ret;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.m_support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.m_support.removePropertyChangeListener(listener);
    }

    /**
     * Toggle that swaps its border between a lowered bevel (selected) and a raised bevel (not
     * selected). Each time, it passes the state to the table's advanced view.
     */
    private static class ShowButton extends JideToggleButton implements ActionListener {
        public static final Insets INSETS = new Insets(0, 5, 0, 5);
        private final Border pressedBorder;
        private final Border depressedBorder;
        private final EventHandlerTable table;

        public ShowButton(EventHandlerTable table, boolean pressed) {
            super(GHMessages.StubEditorV2StateTransitionsPanel_advanced);
            setMargin(INSETS);
            this.table = table;
            // Captured once, so both compound borders wrap this original border rather than each
            // other.
            Border border = getBorder();
            this.pressedBorder = BorderFactory.createCompoundBorder(
                    BorderFactory.createBevelBorder(BevelBorder.LOWERED), border);
            this.depressedBorder = BorderFactory.createCompoundBorder(
                    BorderFactory.createBevelBorder(BevelBorder.RAISED), border);
            setSelected(pressed);
            addActionListener(this);
        }

        @Override
        public void setSelected(boolean b) {
            super.setSelected(b);
            setPressed(b);
        }

        private void setPressed(boolean b) {
            if ( b ) {
                setBorder(pressedBorder);
            }
            else {
                setBorder(depressedBorder);
            }
            this.table.setAdvancedView(b);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setPressed(isSelected());
        }
    }

    /**
     * Delegates to the table; the panel adds no set-up of its own here.
     */
    public void init() {
        this.m_table.init();
    }
}
