/*
 * Builds the Swing panel that lists a stub's state transitions: a StateTransitionTable in a scroll
 * pane, with a command bar of actions placed above the table header. Table item and change events
 * set which open actions are enabled. They are also passed on to outside listeners as "dirty" and
 * "transitionSelection" property changes through m_support. A listener on the global keyboard
 * focus manager follows whichever MessageTree has focus and records the data model tag of its
 * selected node, which the open-data action uses when selection has set no data source provider.
 * dispose removes the two listeners the constructor adds to the focus manager and to the model's
 * data model reference.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.datamodel.ui.DataModelItems;
import com.talnoro.ghTester.datamodel.ui.DataModelViewPart;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.OpenTestDataForEditingAction;
import com.talnoro.ghTester.gui.DataSourceDefinitionProvider;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ShowTagDataStoreAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StateTransitionEditor;
import com.talnoro.ghTester.stub.ui.v2.StubConfigView;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.tools.ViewDataModelAction;
import com.talnoro.lang.Predicate;
import com.talnoro.lang.Predicates;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.SharedImages;
import com.jidesoft.swing.JideToggleButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.xml.ws.Holder;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;

public class StubEditorV2StateTransitionsPanel {

    /**
     * Focus-manager property that m_focus is registered for; dispose must pass the same name to
     * remove it.
     */
    private static final String PROPERTY_FOCUS_OWNER = "focusOwner";
    private final JComponent m_configView;
    /**
     * Pushes pending edits in the configuration view into the model; CloneTransition runs it first
     * so the clone includes those edits.
     */
    private final Runnable m_applyConfigChanges;
    private final PropertyChangeListener m_focus;
    /**
     * Data model tag of the node selected in the focused MessageTree, or null; the open-data
     * action reads it only when m_provider is null.
     */
    private String m_focusedDataModelTag;
    private final StubEditorV2Model m_model;
    /**
     * Assigned in createToolBar; setDataModelTag dereferences it, so the toolbar must be built
     * before any focus or item listener that calls setDataModelTag is registered.
     */
    private AbstractAction m_openData;
    private final class AddTransition extends AbstractAction {
        private AddTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_add, GeneralUtils.getIcon("com/talnoro/ghTester/images/add.png")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_addTransition);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The model creates the new handler and the table appends it as a row.
            m_table.addRow(m_model.createEventHandler());
        }
    }

    private final class CloneTransition extends AbstractAction {
        private CloneTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_clone, GeneralUtils.getIcon("com/talnoro/ghTester/images/clone.png")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_cloneTransition);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Applies configuration edits before cloning so the copied row reflects what is on
            // screen.
            m_applyConfigChanges.run();
            m_table.cloneSelectedRow();
        }
    }

    private final class DataModelReferenceListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Only the "dataModelName" property matters; a null, empty or whitespace-only name
            // disables Open Data Model.
            if ("dataModelName".equals(e.getPropertyName())) {
                m_openDataModel.setEnabled(StringUtils.isNotBlank((String) e.getNewValue()));
            }
        }
    }

    /**
     * Follows focus changes: while a MessageTree has focus it watches that tree's selection for
     * data model tags, and any other focus owner clears the tag.
     */
    private final class DataModelTagFocusListener implements PropertyChangeListener {
        /**
         * Detaches the selection listener from the previously focused tree; null when no tree is
         * being watched.
         */
        Runnable undo = null;

        /**
         * Visits the node's tags and keeps a data model tag in a Holder, because the anonymous
         * predicate cannot assign a local; returns null for a null node or when no such tag is
         * found.
         */
        private String getDataModelTag(MessageFieldNode node) {
            final Holder<String> tagFound = new Holder<String>();

            if (node != null) {
                MessageFieldNodes.visitTags(node, Predicates.once(new Predicate<String>() {
                    @Override
                    public boolean matches(String tag) {
                        if (UserTagConstants.isDataModelTag(tag)) {
                            tagFound.value = tag;
                            return true;
                        }

                        return false;
                    }
                }), false);
            }

            return tagFound.value;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Runs before attaching to the new owner, so at most one tree's selection updates the
            // tag at a time.
            if (undo != null) {
                undo.run();
                undo = null;
            }

            Object o = e.getNewValue();
            if (o instanceof MessageTree) {
                final MessageTree tree = (MessageTree) o;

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

                // The selection listener only reports later changes, so the tag for the current
                // selection is read at once.
                setDataModelTag(getDataModelTag(tree.getSelectedNode()));
            } else {
                // Covers non-tree components and a null new value when focus leaves the
                // application.
                setDataModelTag(null);
            }
        }
    }

    private final class DeleteTransition extends AbstractAction {
        private DeleteTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_delete, GeneralUtils.getIcon("org/eclipse/ui/images/delete.png")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_deleteTransition);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            m_table.deleteSelectedRows();
        }
    }

    private final class MoveDownTransition extends AbstractAction {
        private MoveDownTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_moveDown, GeneralUtils.getIcon("com/talnoro/files/down.png")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_moveTransitionDown);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            m_table.moveSelectedDown();
        }
    }

    private final class MoveUpTransition extends AbstractAction {
        private MoveUpTransition() {
            super(GHMessages.StubEditorV2StateTransitionsPanel_moveUp, GeneralUtils.getIcon("com/talnoro/files/up.png")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_moveTransitionUp);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            m_table.moveSelectedUp();
        }
    }

    /**
     * The open-operation action relies on this check, because its actionPerformed dereferences the
     * selected item and its operation without further checks.
     */
    private static boolean isOperation(EventHandler transition) {
        if (transition != null && transition.isOperationTransition() && transition.getOperation() != null) {
            return true;
        }

        return false;
    }

    /**
     * Data source built from the selected transition's input action; null when nothing is selected
     * or the action's root has no children.
     */
    private DataSourceDefinitionProvider m_provider = null;
    private final Project m_project;
    private final StubEditorV2 m_editor;
    private final StateTransitionTable m_table;
    private final JComponent m_component;
    /**
     * Fires "dirty" and "transitionSelection" to listeners added through
     * addPropertyChangeListener.
     */
    private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);
    private final DataModelReferenceListener dataModelRefListener = new DataModelReferenceListener();
    private AbstractAction m_openDataModel;

    /**
     * The editor's applyChanges becomes the hook run before cloning.
     */
    public StubEditorV2StateTransitionsPanel(StubEditorV2 editor, StateTransitionEditor configView) {
        this(editor, configView, configView::applyChanges);
    }

    /**
     * For the older configuration view: its editor is the stub editor, whose model and project
     * these are.
     */
    public StubEditorV2StateTransitionsPanel(StubEditorV2Model model, Project project, AbstractResourceViewer<?> editor, StubConfigView configView) {
        // The cast throws ClassCastException unless editor is a StubEditorV2; model and project
        // are read from that editor.
        this((StubEditorV2) editor, configView, configView::applyChanges);
    }

    private StubEditorV2StateTransitionsPanel(StubEditorV2 editor, JComponent configView, Runnable applyConfigChanges) {
        m_model = editor.getModel();
        m_project = editor.getResource().getProject();
        m_editor = editor;
        m_configView = configView;
        m_applyConfigChanges = applyConfigChanges;
        // The table must exist before the toolbar, because createOpenOperationAction and
        // AdvancedButton read m_table.
        m_table = createTable();
        final CommandBar toolBar = createToolBar();

        // The column header is cast to JTableHeader, so injection waits until super.addNotify has
        // let the table install its header.
        JScrollPane scroll = new JScrollPane(m_table.getComponent()) {
            @Override
            public void addNotify() {
                super.addNotify();
                injectToolbarIntoColumnHeader(this, toolBar);
            }
        };

        scroll.setBorder(BorderFactory.createEmptyBorder());
        m_component = scroll;
        // Created after the toolbar, because the listener's callbacks reach m_openData through
        // setDataModelTag.
        m_focus = new DataModelTagFocusListener();

        m_model.getDataModelRef().addPropertyChangeListener(dataModelRefListener);

        m_table.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A DESELECTED event leaves the provider null, so deselecting clears it.
                DataSourceDefinitionProvider provider = null;

                if (e.getStateChange() == ItemEvent.SELECTED) {
                    EventHandler s = (EventHandler) e.getItem();
                    ActionDefinition root = s.getInputAction();

                    if (root != null) {
                        TestNode r = root.getRoot();
                        // Only the first child of the input action's root feeds the data source
                        // provider.
                        if (r.getChildCount() > 0) {
                            provider = DataSourceDefinitionProvider.createFromTestNode(r.getChild(0), m_project);
                        }
                    }
                }

                m_provider = provider;
                // A new selection discards any tag from a focused tree; Open Data stays enabled
                // only when a provider was found.
                setDataModelTag(null);
            }
        });

        // Registered last, so focus events cannot arrive before m_openData and m_table are set.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(PROPERTY_FOCUS_OWNER, m_focus);
    }

    /**
     * Swaps the column header view for a panel with the toolbar in the north and the original
     * table header in the center.
     */
    private static void injectToolbarIntoColumnHeader(JScrollPane scroll, Component toolbar) {
        final JTableHeader tableHeader = (JTableHeader) scroll.getColumnHeader().getView();

        scroll.getColumnHeader().removeAll();
        final JComponent customHeader = new JPanel(new BorderLayout());
        customHeader.add(toolbar, BorderLayout.NORTH);
        customHeader.add(tableHeader, BorderLayout.CENTER);

        // The scroll pane may not shrink below the combined toolbar-and-header height.
        scroll.setMinimumSize(customHeader.getPreferredSize());
        // Example: header panel 400x50 and viewport 300x200 give a preferred size of 400x250.
        scroll.setPreferredSize(max(customHeader.getPreferredSize(), scroll.getViewport().getPreferredSize()));
        scroll.getColumnHeader().setView(customHeader);
    }

    /**
     * Changes center in place: adds north's height and takes the larger width, then returns
     * center.
     */
    private static Dimension max(Dimension north, Dimension center) {
        center.height += north.height;
        center.width = Math.max(center.width, north.width);
        return center;
    }

    public JComponent getComponent() {
        return m_component;
    }

    public void dispose() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(PROPERTY_FOCUS_OWNER,
                m_focus);
        m_model.getDataModelRef().removePropertyChangeListener(dataModelRefListener);
    }

    /**
     * Starts disabled; setDataModelTag enables it once a provider or a tag exists.
     */
    private AbstractAction createOpenDataAction() {
        return new AbstractAction(GHMessages.StubEditorV2StateTransitionsPanel_openData, GeneralUtils.getIcon("com/talnoro/ghTester/images/testdata.png")) { //$NON-NLS-1$
            {
                setEnabled(false);
                putValue(Action.SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_openDataUsedBySelction);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // A provider from the selected transition takes precedence over a focused data
                // model tag.
                if (m_provider != null) {
                    new OpenTestDataForEditingAction(m_provider, m_project, GeneralGUIUtils.getWindowForParent(m_configView)).actionPerformed(e);
                } else {
                    Object modelFile = DataModelItems.INSTANCE.valueOf(m_model.getDataModelRef().getName());
                    String rootEntityName = UserTagConstants.getDataModelRootEntity(m_focusedDataModelTag);

                    // Nothing opens when the data model name does not resolve to an IFile or the
                    // tag gives no root entity.
                    if (modelFile instanceof IFile && rootEntityName != null) {
                        DataModelViewPart.openEntityData(m_component, (IFile) modelFile, rootEntityName);
                    }
                }
            }
        };
    }

    private AbstractAction createOpenDataModelAction() {
        return new AbstractAction(GHMessages.StubEditorV2StateTransitionsPanel_openDataModel, GeneralUtils.getIcon("com/talnoro/ghTester/images/Ecore.gif")) { //$NON-NLS-1$
            {
                putValue(SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_openDataModelReferencedByStub);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                Object file = DataModelItems.INSTANCE.valueOf(m_model.getDataModelRef().getName());
                if (file instanceof IFile) {
                    new ViewDataModelAction(m_project, (IFile) file).actionPerformed(null);
                } else {
                    // Shown when the stub's data model name does not resolve to an IFile.
                    JOptionPane.showMessageDialog(m_table.getComponent(),
                            GHMessages.StubEditorV2StateTransitionsPanel_noDataModelSelectedInPropertiesTab);
                }
            }
        };
    }

    private AbstractAction createOpenOperationAction() {
        final AbstractAction openOperation = new AbstractAction(GHMessages.StubEditorV2StateTransitionsPanel_openOperation, GeneralUtils.getIcon(SharedImages.OPEN.getFullPath())) {
            {
                putValue(Action.SHORT_DESCRIPTION, GHMessages.StubEditorV2StateTransitionsPanel_openOperationReferencedByTransition);
                // Sets enablement from the current selection; the two listeners below update it
                // after change and item events.
                setEnabled(isOperation(m_table.getSelectedItem()));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Resolves the selected transition's operation id in the project's application
                // model and asks the table to open it.
                m_table.open(m_project.getApplicationModel().getItem(m_table.getSelectedItem().getOperation()));
            }
        };

        m_table.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                openOperation.setEnabled(isOperation(m_table.getSelectedItem()));
            }
        });

        m_table.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                openOperation.setEnabled(isOperation(m_table.getSelectedItem()));
            }
        });

        return openOperation;
    }

    /**
     * Selects the transition holding the action with this ID and shows its tab through
     * tabSelector; an unknown ID changes nothing.
     */
    public void openEditor(Visitor<StubEditorV2.Tabs> tabSelector, String actionID, Object path) {
        StubEditorV2.Target target = StubEditorV2.findAction(m_model.getTransitions(), actionID);
        if (target != null) {
            m_table.setSelectedItem(target.getEventHandler());
            tabSelector.visit(target.getTabView());
        }
    }

    /**
     * An empty transition list leaves the selection as it is.
     */
    public void selectFirstTransition() {
        if (m_model.getTransitions().size() > 0) {
            m_table.setSelectedItem(m_model.getTransitions().get(0));
        }
    }

    /**
     * Open Data is enabled when either source of data exists: a focused tag or a provider.
     */
    private void setDataModelTag(String dataModelTag) {
        m_focusedDataModelTag = dataModelTag;
        m_openData.setEnabled(dataModelTag != null || m_provider != null);
    }

    private StateTransitionTable createTable() {
        StateTransitionTable ret = new StateTransitionTable(m_editor);
        // Every change to the transition list marks the panel dirty; the event fires each time
        // because the old value false differs from the new value true.
        m_model.getTransitions().addListEventListener(new ListEventListener<EventHandler>() {
            @Override
            public void listChanged(ListEvent<EventHandler> arg0) {
                m_support.firePropertyChange("dirty", false, true);
            }
        });

        ret.addItemListener(new ItemListener() {
            // Last selected item, sent as the old value of the next SELECTED event.
            Object previous = null;

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Deselection reports the item as the old value and null as the new one, then
                // forgets it.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    m_support.firePropertyChange("transitionSelection", e.getItem(), null);
                    previous = null;
                } else if (e.getStateChange() == ItemEvent.SELECTED) {
                    m_support.firePropertyChange("transitionSelection", previous, e.getItem());
                    previous = e.getItem();
                }
            }

        });

        ret.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                m_support.firePropertyChange("dirty", false, true);
                // The old value is null, so PropertyChangeSupport always fires this event, with
                // the table as the new value.
                m_support.firePropertyChange("transitionSelection", null, e.getSource());
            }
        });
        return ret;
    }

    private CommandBar createToolBar() {
        final CommandBar ret = new CommandBar();

        ret.add(new AddTransition());
        ret.add(new CloneTransition());
        ret.add(new DeleteTransition());

        ret.addSeparator();

        ret.add(new MoveUpTransition());
        ret.add(new MoveDownTransition());

        ret.addSeparator();

        ret.add(new ShowTagDataStoreAction(m_editor.getTagDataStoreFrameProvider(),
                GHMessages.StubEditorV2StateTransitionsPanel_openTagDataStore));
        ret.add(createOpenOperationAction());
        // These assignments fill the fields read by DataModelReferenceListener and
        // setDataModelTag.
        ret.add(m_openDataModel = createOpenDataModelAction());
        ret.add(m_openData = createOpenDataAction());

        ret.setStretch(true);
        ret.addExpansion();
        // Starts pressed when the model already has advanced configuration.
        ret.add(new AdvancedButton(m_table, StateTransitionTable.hasAdvancedConfig(m_model)));

        return ret;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        m_support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        m_support.removePropertyChangeListener(listener);
    }

    /**
     * Toggle that shows or hides the table's advanced view and draws a lowered bevel when on and a
     * raised bevel when off.
     */
    private static class AdvancedButton extends JideToggleButton implements ActionListener {
        private final StateTransitionTable table;
        private static final Border pressedBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
        private static final Border depressedBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);

        public AdvancedButton(StateTransitionTable table, boolean pressed) {
            super(GHMessages.StubEditorV2StateTransitionsPanel_advanced);
            this.table = table;
            setSelected(pressed);
            addActionListener(this);
        }

        /**
         * Overridden so programmatic selection, including the constructor's, also updates the
         * border and the table's view.
         */
        @Override
        public void setSelected(boolean b) {
            super.setSelected(b);
            setPressed(b);
        }

        private void setPressed(boolean b) {
            if (b) {
                setBorder(pressedBorder);
            } else {
                setBorder(depressedBorder);
            }
            table.setAdvancedView(b);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The click has already flipped the selection, so the new state is applied to the
            // border and the table.
            setPressed(isSelected());
        }
    }

    public void init() {
        // Delegates initialisation to the table.
        m_table.init();

    }
}
