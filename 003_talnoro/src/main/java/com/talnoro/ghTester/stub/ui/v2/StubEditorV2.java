/*
 * The stub editor builds a tabbed pane of event handlers, the tabs supplied by StubTabFactory,
 * logging and documentation, and it saves by applying changes to each part in turn. An operation
 * model derives the set of operation IDs from the transitions list and tells its listeners
 * whenever that set changes. A session listener reacts to the session mode switching to NONE by
 * removing sequence-tag references from every handler once the user confirms. The static
 * findAction maps an action ID to the handler and tab that should show it.
 */
package com.talnoro.ghTester.stub.ui.v2;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.util.concurrent.Lock;

import com.talnoro.eclipse.ui.EditorClosingListener;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainerEditor;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.LoggingPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesAdapter;
import com.talnoro.ghTester.stub.ui.StubTabFactory;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModelListener;
import com.talnoro.schema.roots.SelectionProviderSupport;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Stub Editor
 *
 */
public final class StubEditorV2 extends AbstractResourceViewer<StubDefinition> implements ActionDefinitionContainerEditor {

    /**
     * Tabs that may be shown in the stub editor and may need to be shown if we
     * need to select a piece of data.
     */
    public enum Tabs {
        /** Input tab */
        INPUT {
            // The localized label is what the constant displays, through toString.
            @Override
            public String toString() {
                return GHMessages.StubEditorV2_input;
            }
        },
        /** Activity tab */
        ACTIVITY {
            @Override
            public String toString() {
                return GHMessages.StubEditorV2_businessLogic;
            }
        }
    }

    /**
     * Tabs of the stub configuration view, in the order they are shown. INPUT is declared before
     * LOGIC, because StubConfigController hands the input's root entities on to the logic tab.
     */
    public enum TabView {
        INPUT {
            @Override
            public String toString() {
                return GHMessages.StubEditorV2_input;
            }
        },
        LOGIC {
            @Override
            public String toString() {
                return GHMessages.StubEditorV2_businessLogic;
            }
        },
        /**
         * OUTPUT does not override toString, so it displays the constant name from Enum.toString.
         */
        OUTPUT
    }

    /**
     * Target in the editor for navigating too
     */
    public interface Target {

        /**
         * Gets the handler to select and edit.
         *
         * @return The EventHandler
         */
        EventHandler getEventHandler();

        /**
         * Gets the tab to open.
         *
         * @return See above.
         */
        Tabs getTabView();
    }

    /**
     * This field is not final because dispose sets it to null, after which getComponent returns
     * null.
     */
    private JTabbedPane m_tabbedPane = new JTabbedPane();
    private final EventHandlerEditor m_eventsView;
    private final StubTabFactory m_tabFactory;
    private final PageProvider m_loggingPanel;
    private final PageProvider m_documentation;
    private final StubEditorV2Model m_model;
    private final SelectionProviderSupport m_selectionProvider = new SelectionProviderSupport();
    private final ResourceModel m_operationModel;
    /**
     * The index returned by addTabs is kept so doClickSession can switch to the session tab.
     */
    private final int m_sessionTab;
    private final StubSessionPropertiesAdapter m_sessionListener;

    /**
     * Creates a new instance of StubEditorV2.
     *
     * @param model
     *            The model of the stub for which the editor will be created.
     */
    public StubEditorV2(StubEditorV2Model model) {
        super(model.getResource());

        m_model = model;
        // The operation model is built before the tab factory because the factory is given it.
        m_operationModel = X_createOperationModel(m_model.getTransitions());
        m_eventsView = new EventHandlerEditor(this, m_selectionProvider);

        m_tabFactory = new StubTabFactory(getResource(), m_operationModel, this);
        m_loggingPanel = LoggingPanel.FACTORY.newInstance(this);
        m_documentation = DocumentationPanel.FACTORY.newInstance(this);

        // add the Tabs
        m_tabbedPane.addTab(GHMessages.StubEditorV2_events, m_eventsView);
        // The events view sits at index 0, the factory's tabs follow, and logging and
        // documentation come last.
        m_sessionTab = m_tabFactory.addTabs(m_tabbedPane);
        m_tabbedPane.addTab(GHMessages.StubEditorV2_logging, m_loggingPanel.getComponent());
        m_tabbedPane.addTab(GHMessages.StubEditorV2_documentation, m_documentation.getComponent());

        // Dirty changes in the events view are forwarded so the editor as a whole reports being
        // dirty.
        m_eventsView.addPropertyChangeListener("dirty", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                StubEditorV2.this.fireDirty();
            }
        });

        m_sessionListener = new StubSessionPropertiesAdapter() {

            @Override
            public void modeChanged(StubSessionProperties.Mode oldValue, StubSessionProperties.Mode newValue) {
                // Only a change into NONE prompts, and the handlers change only if the user
                // answers YES.
                if (newValue == StubSessionProperties.Mode.NONE) {
                    int n = JOptionPane.showConfirmDialog(getOwnerForDialog(), GHMessages.StubEditorV2_0, GHMessages.StubEditorV2_1, JOptionPane.YES_NO_OPTION);
                    if (n == JOptionPane.YES_OPTION) {

                        // The open handler is taken out of the editors before the handlers are
                        // modified and put back afterwards, so the editors are rebuilt from the
                        // changed handler.
                        EventHandler transition = m_eventsView.getTransition();
                        if (transition != null) {
                            m_eventsView.updateEditors(null);
                        }

                        // For each handler, this drops the store actions, guard option and lookup
                        // mappings that refer to tags read in the guard but not stored in the
                        // message.
                        ReplySequencingUtils.removeReferencesToSequenceTags(m_model.getTransitions());

                        if (transition != null) {
                            m_eventsView.updateEditors(transition);
                        }
                    }
                }
            }
        };
        // The listener is added to the session properties here and removed again in dispose.
        model.getResource().getSessionProperties().addStubSessionPropertiesListener(m_sessionListener);
    }

    public void doClickSession() {
        m_tabbedPane.setSelectedIndex(m_sessionTab);
    }

    private ResourceModel X_createOperationModel(final EventList<EventHandler> transitions) {
        return new ResourceModel() {
            private final CopyOnWriteArrayList<ResourceModelListener> listeners;

            private volatile Set<String> operationIds = null;

            {
                transitions.addListEventListener(new ListEventListener<EventHandler>() {
                    @Override
                    public void listChanged(ListEvent<EventHandler> event) {
                        refreshOperationIds();
                    }
                });

                this.listeners = new CopyOnWriteArrayList<ResourceModelListener>();
                refreshOperationIds();
            }

            // The operation IDs are collected under the list's read lock, and null operations are
            // skipped. The stored set is replaced only when its contents differ, so the identity
            // test below detects a real change. For example, operations A, A and null give {A},
            // and a later edit that still yields {A} keeps the same set instance and notifies no
            // one.
            final void refreshOperationIds() {
                Lock readLock = transitions.getReadWriteLock().readLock();
                readLock.lock();
                Set<String> ids = new HashSet<String>();
                try {
                    for (EventHandler t : transitions) {
                        String id = t.getOperation();
                        if (id != null) {
                            ids.add(id);
                        }
                    }
                } finally {
                    readLock.unlock();
                }

                final Set<String> old;
                synchronized (this) {
                    old = operationIds;
                    if (operationIds == null || !ids.equals(operationIds)) {
                        operationIds = Collections.unmodifiableSet(ids);
                    }
                }
                if (old != this.operationIds) {
                    for (ResourceModelListener l : this.listeners) {
                        l.resourcesChanged(old, operationIds);
                    }
                }
            }

            @Override
            public synchronized Set<String> getResourceIds() {
                // operationIds is never null here, because the initializer calls
                // refreshOperationIds before the model is returned.
                return Collections.unmodifiableSet(operationIds);
            }

            @Override
            public void addListener(ResourceModelListener listener) {
                this.listeners.add(listener);
            }

            @Override
            public void removeListener(ResourceModelListener listener) {
                this.listeners.remove(listener);
            }
        };
    }

    public StubEditorV2Model getModel() {
        return m_model;
    }

    @Override
    public String getDisplayDescription() {
        // Check to see if there are any operation transitions without an operation but with an input action
        for (EventHandler transition : m_model.getTransitions()) {
            // This flags a legacy stub: an operation transition that has an input action but no
            // operation.
            if (transition.isOperationTransition() && transition.getOperation() == null && transition.getInputAction() != null) {
                return GHMessages.StubEditorV2_legacyStubShownInNewStubEditor;
            }
        }
        return super.getDisplayDescription();
    }

    @Override
    public JComponent getComponent(Component parent) {
        return m_tabbedPane;
    }

    @Override
    public boolean canSave() {
        // Saving is allowed only when both the base viewer and the events view allow it.
        if (super.canSave() && m_eventsView.canSave()) {
            return true;
        }
        return false;
    }

    @Override
    public void doSave() {
        m_eventsView.applyChanges();
        m_loggingPanel.applyChanges();
        m_tabFactory.applyChanges();
        m_documentation.applyChanges();
    }

    @Override
    public void init(IAdaptable input, IWorkbenchPartSite site) {
        super.init(input, site);
        // The workbench site and the events view share one selection provider.
        site.setSelectionProvider(m_selectionProvider);

        m_eventsView.init();

        this.addEditorClosingListener(new EditorClosingListener() {
            @Override
            public void editorClosing() {
                // When the editor closes, any edit still open in the events view is stopped.
                m_eventsView.stopEditing();
            }
        }, input);
    }

    @Override
    public void dispose() {
        // The session listener is removed first so that disposing no longer hears mode changes.
        m_model.getResource().getSessionProperties().removeStubSessionPropertiesListener(m_sessionListener);
        m_eventsView.dispose();
        m_tabFactory.dispose();
        m_selectionProvider.dispose();
        this.m_tabbedPane = null;
        super.dispose();
    }

    @Override
    public void showEditor(String actionID) {
        showEditor(actionID, null);
    }

    @Override
    public void showEditor(String actionID, Object path) {
        m_eventsView.showEditor(actionID, path);
    }

    @Override
    public boolean isEditorOpen(ActionDefinition action) {
        return m_eventsView.isEditorOpen(action);
    }

    @Override
    public ActionEditor<?> getOpenEditor(String actionId) {
        return m_eventsView.getOpenEditor(actionId);
    }

    public TestEditor<?> getTestEditor() {
        return m_eventsView.getBusinessLogicTestEditor();
    }

    public void applyChangesToOutput() {
        m_eventsView.applyChangesToOutput();
    }

    /**
     * This is a depth-first search of the activity tree; the first node whose resource ID matches
     * gives an ACTIVITY target for the owning handler.
     */
    private static Target findActionHelper(String actionID, EventHandler transition, TestNode parent) {
        int size = parent.getChildCount();
        for (int i = 0; i < size; i++) {
            TestNode child = parent.getChild(i);
            if (actionID.equals(child.getResource().getID())) {
                return createTarget(transition, Tabs.ACTIVITY);
            }
            Target target = findActionHelper(actionID, transition, child);
            if (target != null) {
                return target;
            }
        }

        return null;
    }

    /**
     * Handlers are searched in order, and for each one the input action ID, then the lookup
     * definition when the guard is a lookup, then the activity tree are checked. A direct match
     * returns at once, while a default-case match is only remembered, with later ones replacing
     * earlier ones. It is returned only when nothing else matches. Handlers with no input action
     * are skipped.
     */
    public static Target findAction(Collection<EventHandler> transitions, String actionID) {
        Target defaultCase = null;
        for (EventHandler transition : transitions) {
            ActionDefinition caze = transition.getInputAction();
            if (caze != null) {
                if (actionID.equals(caze.getID())) {
                    return StubEditorV2.createTarget(transition, Tabs.INPUT);
                }
                if (transition.isGuardLookup()) {
                    if (actionID.equals(transition.getLookupDefinition().getID())) {
                        return StubEditorV2.createTarget(transition, Tabs.INPUT);
                    }
                }

                // This is the resource owning the input action's root node, and
                // isUnusedDefaultCase casts it to ActionDefinition.
                EditableResource parent = caze.getRoot().getParent().getResource();
                if (isUnusedDefaultCase(parent, actionID)) {
                    // if there is a match, that no cases are unassigned, we want
                    // to prefer to direct to a case/message other than the default case.
                    defaultCase = createTarget(transition, Tabs.INPUT);
                }

                Target target = findActionHelper(actionID, transition, transition.getActivityTreeRoot());
                if (target != null) {
                    return target;
                }
            }
        }
        return defaultCase;
    }

    private static boolean isUnusedDefaultCase(EditableResource parent, String actionID) {
        // The last child of the root is treated as the default case; a root with no children never
        // matches.
        TestNode switchAction = ((ActionDefinition) parent).getRoot();
        if (switchAction.getChildCount() > 0) {
            return actionID.equals(switchAction.getChild(switchAction.getChildCount() - 1).getResource().getID());
        }
        return false;
    }

    /**
     * The target simply returns the handler and tab captured here.
     */
    private static Target createTarget(final EventHandler transition, final Tabs tabView) {
        return new Target() {
            @Override
            public EventHandler getEventHandler() {
                return transition;
            }

            @Override
            public Tabs getTabView() {
                return tabView;
            }
        };
    }

    public void addBehaviour(Behaviour behaviour) {
        m_tabFactory.addBehaviour(behaviour);
    }
}
