/*
 * Provides a Swing editor for one event handler of a stub, laid out as a split pane with the
 * handler list on top and a two-tab pane below: input, then activity. A handler selection in the
 * list, or a data model reference being set or cleared, goes to updateEditors. That method applies
 * pending edits, disposes the old views, builds views for the new handler, moves listeners from
 * the old handler to the new one and retargets the find bar. The activity tab shows either the
 * business logic view or the output view, chosen by activityViewMode. Dirty events from the list
 * and the views are re-fired as this component's own "dirty" property, and editing calls go to the
 * input view and the current activity view, skipping any that are null.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method.Event;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainerEditor;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.gui.decision.DecisionProperties.Option;
import com.talnoro.ghTester.gui.decision.DecisionProperties.OptionChangedListener;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.InputView.SharedExpansionState;
import com.talnoro.ghTester.stub.ui.v2.StubActivityModeSelectorPanel.Mode;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerErrorChecker;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlersPanel;
import com.talnoro.ghTester.stub.ui.v2.output.OutputView;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.EditController;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.google.common.base.Predicate;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.jface.viewers.ISelection;

/**
 * Editor for {@link EventHandler}.
 */
public final class EventHandlerEditor extends JComponent implements ActionDefinitionContainerEditor, EditController {
    private static final String ACTIVITY_TAB_NAME = GHMessages.StateTransitionEditor_activityTabName;

    private static final String INPUT_TAB_NAME = GHMessages.StateTransitionEditor_inputTabName;

    private final JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * List of event handlers; its "transitionSelection" and "dirty" property events drive this
     * editor.
     */
    private final EventHandlersPanel transitions;

    private final SelectionProviderSupport selectionProvider;

    /**
     * Null until a handler without errors is set, and null again after each clear; the error
     * branch of buildInputView leaves it null.
     */
    private InputView inputView;

    private BusinessLogicView businessLogicView;

    private OutputView outputView;

    private final JPanel inputTabContainer = new JPanel(new BorderLayout());

    private final JPanel activityTabContainer = new JPanel(new BorderLayout());

    private final StubActivityModeSelectorPanel modeSelectionPanel;

    private final Project project;

    private final StubEditorV2Model model;

    private final StubEditorV2 stubEditor;

    /**
     * Chooses which of outputView or businessLogicView getActivityView returns; it is null before
     * the first activity tab is built, so getActivityView returns null then.
     */
    private Mode activityViewMode;

    private EventHandler transition;

    /**
     * Find action of the selected view, replaced by updateFindBar; the Ctrl+F action forwards to
     * it and does nothing while it is null.
     */
    private ShowFinderPanelAction currentFindBar;

    /**
     * Listeners are kept in fields so the same instances can later be removed in dispose,
     * disposeView and updateTransitionListeners.
     */
    private final ChangeListener tabChangeListener = new TabSelectionListener();

    private final PropertyChangeListener changeListener = new DirtyStateListener();

    private final PropertyChangeListener transitionSelectionListener = new TransitionChangedListener();

    private final PropertyChangeListener rootChange = new RootChangedListener();

    private final OptionChangedListener guardChange = new GuardEnabledPropertyListener();

    /**
     * Views are not created here; they are built only when a handler is set through updateEditors,
     * for example after init selects the first handler.
     */
    public EventHandlerEditor(StubEditorV2 stubEditor, SelectionProviderSupport selectionProvider) {
        this.model = stubEditor.getModel();
        this.project = stubEditor.getResource().getProject();
        this.stubEditor = stubEditor;
        this.selectionProvider = selectionProvider;

        this.transitions = new EventHandlersPanel(stubEditor, this);
        this.modeSelectionPanel = new StubActivityModeSelectorPanel();
        this.modeSelectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        buildGui();
        addListeners();
    }

    /**
     * Returns false as soon as one existing view refuses; a missing view counts as savable, so
     * with no views the result is true.
     */
    public boolean canSave() {
        if (inputView != null && !inputView.canSave()) {
            return false;
        }

        if (getActivityView() != null && !getActivityView().canSave()) {
            return false;
        }

        return true;
    }

    /**
     * The output view is covered here only while it is the current activity view;
     * applyChangesToOutput covers it otherwise.
     */
    public void applyChanges() { 
        if (inputView != null) {
            inputView.applyChanges();
        }

        if (getActivityView() != null) {
            getActivityView().applyChanges();
        }
    }

    public void applyChangesToOutput() {
        if (outputView != null) {
            outputView.applyChanges();
        }
    }

    @Override
    public boolean isEditing() {
        // The result is true when any existing view is editing, and false when no views exist.
        if (inputView != null && inputView.isEditing()) {
            return true;
        }

        if (getActivityView() != null && getActivityView().isEditing()) {
            return true;
        }

        return false;
    }

    /**
     * Unlike stopEditing, both views are always cancelled, with no early exit.
     */
    @Override
    public void cancelEditing() {
        if (inputView != null) {
            inputView.cancelEditing();
        }

        if (getActivityView() != null) {
            getActivityView().cancelEditing();
        }

    }

    /**
     * Stops at the first view that fails, so the activity view is not asked when the input view
     * cannot stop editing.
     */
    @Override
    public boolean stopEditing() {
        if (inputView != null && !inputView.stopEditing()) {
            return false;
        }

        if (getActivityView() != null && !getActivityView().stopEditing()) {
            return false;
        }

        return true;
    }

    /**
     * The input view matches by equality with its resource; any other action is delegated to the
     * business logic test editor, even while output mode is shown.
     */
    @Override
    public boolean isEditorOpen(ActionDefinition action) {
        if (action == null) {
            return false;
        }

        if (inputView != null && action.equals(inputView.getResource())) {
            return true;
        }

        TestEditor<?> editor = getBusinessLogicTestEditor();
        if (editor != null) {
            return editor.isEditorOpen(action);
        }

        return false;
    }

    /**
     * Works only when the current selection is a StubEditorSelection, whose own action editor wins
     * and ignores actionId; otherwise the business logic test editor is searched by id, and any
     * other selection type gives null.
     */
    @Override
    public ActionEditor<?> getOpenEditor(String actionId) {
        ISelection selection = this.selectionProvider.getSelection();
        if (selection instanceof StubEditorSelection) {
            StubEditorSelection stubEditorSelection = (StubEditorSelection)selection;
            ActionEditor<?> actionEditor = stubEditorSelection.getActionEditor();
            if (actionEditor != null) {
                return actionEditor;

            }
            TestEditor<?> editor = getBusinessLogicTestEditor();
            if (editor != null) {
                return editor.getOpenEditor(actionId);
            }
        }
        return null;
    }

    @Override
    public void showEditor(String actionID) {
        showEditor(actionID, null);
    }

    /**
     * The list panel locates the action and calls back with the tab to show, which is then
     * selected here.
     */
    @Override
    public void showEditor(String actionID, Object path) {
        transitions.openEditor(new Visitor<StubEditorV2.Tabs>() {
            @Override
            public void visit(StubEditorV2.Tabs visited) {
                setSelectedTab(visited);
            }
        },
                actionID,
                path);
    }

    TestEditor<?> getBusinessLogicTestEditor() {
        if (this.businessLogicView != null) {
            return this.businessLogicView.getTestEditor();
        }
        return null;
    }

    /**
     * Reads the site's action bars, so the site must exist; the global Find handler wraps the
     * Swing action that addListeners put into the action map.
     */
    void init() {
        this.transitions.init();
        this.transitions.selectFirstTransition();
        IActionBars actionBars = this.stubEditor.getSite().getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), 
                new AbstractActionIActionAdapter(getActionMap().get(ActionFactory.FIND.getId())));
    }

    /**
     * Listeners are removed from the list panel before it is disposed; passing null as the new
     * handler only detaches the current one.
     */
    void dispose() {
        this.transitions.removePropertyChangeListener(transitionSelectionListener);
        this.transitions.removePropertyChangeListener(changeListener);
        this.transitions.dispose();
        updateTransitionListeners(this.transition, null);

        disposeInputView();
        disposeBusinessLogicView();
        disposeOutputView();
    }

    private void addListeners() {
        tabbedPane.addChangeListener(tabChangeListener);
        transitions.addPropertyChangeListener(transitionSelectionListener);
        transitions.addPropertyChangeListener(changeListener);
        modeSelectionPanel.addPropertyChangeListener(new ActivityModeChangeListener());

        // Bound at ancestor-of-focused-component level so Ctrl (or the platform's command key)
        // plus F works while focus is inside any child view.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyUtils.getPortableControlMask()), ActionFactory.FIND.getId());
        getActionMap().put(ActionFactory.FIND.getId(), new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (currentFindBar != null) {
                    currentFindBar.actionPerformed(e);
                }
            }
        });

        // Rebuilds only when the reference is set or cleared: the XOR is true when exactly one
        // side is null (old null, new X gives true ^ false = true), and false for X to Y or null
        // to null.
        model.getResource().getDataModelRef().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ((evt.getOldValue() == null) ^ (evt.getNewValue() == null)) {
                    EventHandlerEditor.this.updateEditors(getTransition());
                }
            }
        });
    }

    private void buildGui() {
        setLayout(new BorderLayout());

        // Input is index 0 and activity index 1; getSelectedView and setSelectedTab hard-code
        // these indices.
        tabbedPane.add(INPUT_TAB_NAME, inputTabContainer);
        tabbedPane.add(ACTIVITY_TAB_NAME, activityTabContainer);

        final JSplitPane pane = new JSplitPane(
                JSplitPane.VERTICAL_SPLIT,
                transitions.getComponent(),
                tabbedPane);
        // The handler list gets 10% of any extra height when the split pane is resized, and the
        // tabs get the rest.
        pane.setResizeWeight(0.1d);
        add(pane, BorderLayout.CENTER);
    }

    /**
     * Input is built before activity; both read the transition field, which setTransition has
     * already set.
     */
    private void buildTabs() {
        buildInputView();
        buildActivityTab();
    }

    /**
     * The business logic view is always built, but the output view only when the operation has a
     * response and OutputView can represent the handler. For example, an IN_OUT operation that
     * cannot be represented gets BUSINESS_LOGIC mode but still shows the selector, so the user can
     * switch to output.
     */
    private void buildActivityTab() {
        buildBusinessLogicView();

        final boolean requiresOutput = requiresOutput();
        if (requiresOutput) {
            if (OutputView.canRepresent(transition)) {
                buildOutputView();
                activityViewMode = Mode.OUTPUT;
            } else {
                activityViewMode = Mode.BUSINESS_LOGIC;
            }

            this.modeSelectionPanel.setMode(activityViewMode);
        } else {
            activityViewMode = Mode.BUSINESS_LOGIC;
        }

        buildActivityTab(requiresOutput);
    }

    /**
     * @param buildModeSelector true if the activity tab should build the mode
     * selector panel
     */
    private void buildActivityTab(final boolean buildModeSelector) {
        activityTabContainer.removeAll();

        if (buildModeSelector) {
            activityTabContainer.add(this.modeSelectionPanel, BorderLayout.NORTH);
        }

        activityTabContainer.add(getActivityView(), BorderLayout.CENTER);
    }

    private void buildInputView() {
        // && binds tighter than ||, so the error shows when the matched event has no parameters,
        // or when the handler has an input action but no guard; with parameters, an input action
        // and a null guard, the error is shown.
        if (!requiresInputView() || transition.getInputAction() != null && transition.getGuard() == null) {
            setError(inputTabContainer, GHMessages.InputComponent_eventHasNoInput);
        } else {
            inputView = new InputView(stubEditor, model, selectionProvider, transition);
            inputView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            inputTabContainer.add(inputView, BorderLayout.CENTER);
        }
    }

    private void buildBusinessLogicView() {
        // changeListener is attached so the view's "dirty" events reach this editor; disposeView
        // removes it again.
        businessLogicView = new BusinessLogicView(stubEditor, model, selectionProvider, transition);
        businessLogicView.addPropertyChangeListener(changeListener);
    }

    private void buildOutputView() {
        outputView = new OutputView(stubEditor, model, project, selectionProvider, transition);
        outputView.addPropertyChangeListener(changeListener);
    }

    private void clearTabs() {
        clearInputTab();
        clearActivityTab();
    }

    private void clearInputTab() {
        inputTabContainer.removeAll();
        disposeInputView();
    }

    private void clearActivityTab() {
        activityTabContainer.removeAll();
        disposeBusinessLogicView();
        disposeOutputView();
    }

    private void disposeInputView() {
        disposeView(inputView);
        inputView = null;
    }

    private void disposeBusinessLogicView() {
        disposeView(businessLogicView);
        businessLogicView = null;
    }

    private void disposeOutputView() {
        disposeView(outputView);
        outputView = null;
    }

    /**
     * Every listener on the view is removed, changeListener included, before dispose, so a
     * disposed view can no longer fire into this editor.
     */
    private void disposeView(final EventHandlerView view) {
        if (view != null) {
            for (final PropertyChangeListener l : view.getPropertyChangeListeners()) {
                view.removePropertyChangeListener(l);
            }
            view.dispose();
        }
    }

    private void fireDirtyEvent() {
        // The old and new values always differ, so the event is always delivered, and each call is
        // seen as a fresh change.
        firePropertyChange("dirty", false, true); //$NON-NLS-1$
    }

    /**
     * An index of -1 (no tab selected) or any index past 1 gives null.
     */
    private EventHandlerView getSelectedView() {
        final int selectedIndex = tabbedPane.getSelectedIndex();

        switch(selectedIndex) {
            case 0 :
                return inputView;
            case 1 :
                return getActivityView();
            default:
                return null;
        }
    }

    /**
     * Looks up the events of the handler's actor with the same name as the handler's event, and
     * only the first match's parameters decide. When nothing matches, the result is true, so an
     * input view is still built.
     */
    private boolean requiresInputView() {
        final List<Event> events = BehaviourUtils.getEventsForBehaviourInstance(transition.getActor(), new Predicate<Event>() {
            @Override
            public boolean apply(final Event event) {
                return event.getName().equals(transition.getEvent());
            }
        }, model);
        // just in case ...
        if (!events.isEmpty()) {
            return !events.get(0).getParameters().isEmpty();
        }
        return true;
    }

    /**
     * Returns a flag indicating whether an input event has a synchronous
     * output. If the input event's transport method cannot be found we assume
     * there is no response.
     *
     * @return <code>false</code> if no suitable transport method can be found
     * or if the event has no response, otherwise <code>true</code>.
     */
    private boolean requiresOutput() {
        // Reads the project through the handler's input action, so a handler reaching this point
        // needs a non-null input action.
        final Recordable recordable = StubV2Utils.getRecordable(transition.getInputAction().getProject(), transition.getOperation());
        if (recordable == null) {
            // the assumption is that if we cannot find the recordable
            // then its best not to show output
            return false;
        }

        final MEPProperties mep = recordable.getProperties();
        // Only IN_OUT and IN_OUT_PUBLISH count as having a synchronous response; every other
        // exchange type returns false.
        if (mep.getMEPType() != MEPType.IN_OUT && mep.getMEPType() != MEPType.IN_OUT_PUBLISH) {
            return false;
        }

        return true;
    }

    private void setError(JComponent tabContainer, String error) {
        // Added without a constraint, which BorderLayout places at CENTER, the same slot the views
        // use.
        tabContainer.add(ErrorPanel.createEtched(error));
    }

    private void setSelectedTab(StubEditorV2.Tabs tab) {
        switch (tab) {
            case INPUT: tabbedPane.setSelectedIndex(0); return;
            case ACTIVITY: tabbedPane.setSelectedIndex(1); return;
            default:
                // Any tab value other than INPUT or ACTIVITY throws, with the tab named in the
                // formatted message.
                throw new IndexOutOfBoundsException(MessageFormat.format(GHMessages.StateTransitionEditor_invalidTabError, tab));
        }
    }

    /**
     * The field is set first, but applyChanges still reaches the old views, which were built with
     * the previous handler. When the checker reports an error, both tabs show it and no views are
     * built; activityViewMode keeps its old value, but getActivityView then returns null because
     * the views were cleared.
     */
    private void setTransition(EventHandler transition) {
        this.transition = transition;

        setCursor(GeneralGUIUtils.HOURGLASS_CURSOR);

        try {
            applyChanges();

            clearTabs();

            final String error = EventHandlerErrorChecker.getErrorHtml(transition, project);
            if (error == null) {
                buildTabs();
            } else {
                setError(inputTabContainer, error);
                setError(activityTabContainer, error);
            }

            // Needed because children were removed and added after layout; without it the tabs
            // would show stale or empty content.
            validate();
            repaint();
            
            // Sends the selection for whichever view the currently selected tab now holds.
            final EventHandlerView component = getSelectedView();
            if (component != null) {
                component.fireSelectionEvent();
            }
        } finally {
            // Restored in finally so the hourglass does not stay if building the views throws.
            setCursor(GeneralGUIUtils.DEFAULT_CURSOR);
        }
    }

    /**
     * Only the "inputAction" property and the guard options are watched. The guard listener is
     * attached only if a guard exists when this runs.
     */
    private void updateTransitionListeners(EventHandler oldTransition, EventHandler newTransition) {
        if (oldTransition != null) {
            oldTransition.removePropertyChangeListener("inputAction", rootChange); //$NON-NLS-1$
            final DecisionProperties guard = oldTransition.getGuard();
            if (guard != null) {
                guard.removeOptionChangeListener(guardChange);
            }
        }

        if (newTransition != null) {
            newTransition.addPropertyChangeListener("inputAction", rootChange); //$NON-NLS-1$
            final DecisionProperties guard = newTransition.getGuard();
            if (guard != null) {
                guard.addOptionChangeListener(guardChange);
            }
        }
    }

    /**
     * Only the input tab is rebuilt when the input action changes; the activity tab and its views
     * are left as they are.
     */
    private final class RootChangedListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            clearInputTab();
            buildInputView();
        }
    }

    /**
     * Other property names, such as "dirty", are ignored here; DirtyStateListener handles them on
     * the same panel.
     */
    private final class TransitionChangedListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            final String propertyName = evt.getPropertyName();
            if ("transitionSelection".equals(propertyName)) { //$NON-NLS-1$
                final EventHandler newTransition = (EventHandler)evt.getNewValue();
                EventHandlerEditor.this.updateEditors(newTransition);
            }
        }
    }

    /**
     * Returns null while the mode is null; the switch has no default, so any other mode also falls
     * through to null.
     */
    private EventHandlerView getActivityView() {
        if (activityViewMode != null) {
            switch (activityViewMode) {
                case OUTPUT: return outputView;
                case BUSINESS_LOGIC: return businessLogicView;
            }
        }

        return null;
    }

    /**
     * Switches the activity view based on the given mode.
     *
     * @param mode the mode..
     */
    private void switchActivityView(final Mode mode) {
        // The field is set before switching so that getActivityView inside buildActivityTab
        // returns the new view.
        activityViewMode = mode;

        if (mode == Mode.OUTPUT) {
            switchToOutput();
        } else {
            switchToBusinessLogic();
        }
    }

    /**
     * Output edits are applied before the output view leaves the tab; the view itself is not
     * disposed here, and switchToOutput rebuilds it anyway.
     */
    private void switchToBusinessLogic() {
        if (this.outputView != null) {
            this.outputView.applyChanges();
        }
        buildActivityTab(true);
    }

    private void switchToOutput() {
        // if the output view cannot represent the business logic, the business
        // logic is only replaced by a fresh response after the user confirms.
        if (!OutputView.canRepresent(transition)) {
            // OK_OPTION and YES_OPTION are both 0, so OK passes this check, while Cancel or
            // closing the dialog resets the mode and the selector.
            if (getUserConfirmation() != JOptionPane.YES_OPTION){
                activityViewMode = Mode.BUSINESS_LOGIC;
                modeSelectionPanel.setMode(Mode.BUSINESS_LOGIC); // change back
                return;
            } else {
                final ActionDefinition inputAction = transition.getInputAction();
                // Confirming discards every child of the input action's root and creates a new
                // response, then refreshes the business logic tree so it shows the new structure.
                inputAction.getRoot().removeAllChildren();
                final StubDefinition stub = stubEditor.getResource();
                StubV2Utils.createResponse(stub, inputAction, transition.getOperation(), null);
                this.businessLogicView.refreshTree();
            }
        }

        // The output view is always rebuilt from the current handler, so it reflects the latest
        // business logic, including a response just created.
        rebuildOutputView();
        buildActivityTab(true);

        validate();
        repaint();
    }

    private void rebuildOutputView() {
        disposeOutputView();
        buildOutputView();
    }

    /**
     * Returns the raw JOptionPane result of an OK/Cancel warning dialog owned by this editor.
     */
    private int getUserConfirmation() {
        final String messageText = GHMessages.StateTransitionEditor_confirmationMessage;
        final String titleText = GHMessages.StateTransitionEditor_confirmationTitle;
        final int optionType = JOptionPane.OK_CANCEL_OPTION;
        final int messageType = JOptionPane.WARNING_MESSAGE;
        return JOptionPane.showConfirmDialog(EventHandlerEditor.this, messageText, titleText, optionType, messageType);
    }

    private final class DirtyStateListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Re-fires as this editor's own "dirty" event; other property names are ignored.
            if ("dirty".equals(evt.getPropertyName())) { //$NON-NLS-1$
                fireDirtyEvent();
            }
        }
    }

    private final class GuardEnabledPropertyListener implements OptionChangedListener {
        @Override
        public void optionChanged(Option from, Option to) {
            // Only a change to OTHER touches the shared flag, and only to expand; other options
            // never collapse it again.
            if (to == Option.OTHER) {
                // expand the guard in the input view
                SharedExpansionState.isGuardCollapsed = false;
            }
        }
    }

    private final class TabSelectionListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // When the newly selected tab has no view, neither a selection event nor a find bar
            // update happens, so currentFindBar keeps the previous tab's action.
            if (getSelectedView() != null) {
                getSelectedView().fireSelectionEvent();
                updateFindBar();
            }
        }
    }

    private final class ActivityModeChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final String propertyName = evt.getPropertyName();
            if ("ModeChanged".equals(propertyName)) { //$NON-NLS-1$
                // "ModeChanged" events carry the new Mode as their new value; the find bar is
                // updated after the switch because the selected view may have changed.
                EventHandlerEditor.this.switchActivityView((Mode)evt.getNewValue());
                updateFindBar();
            }
        }
    }

    /**
     * Updates the find bar to the one belonging to the currently selected view,
     * or clears it if no view is selected.
     */
    private void updateFindBar() {
        // hide the previous view's find bar
        if (currentFindBar != null) {
            // The old bar is hidden before being replaced so only one find bar is visible at a
            // time.
            currentFindBar.hide();
        }
        EventHandlerView selectedView = getSelectedView();
        if (selectedView != null) {
            currentFindBar = selectedView.getFinderPanelAction();
            // The bar is attached to this editor, the component whose Ctrl+F binding forwards to
            // it.
            currentFindBar.setParentPanel(this);
        } else {
            currentFindBar = null;
        }
    }

    /**
     * The order matters: setTransition builds the new views before listeners move to the new
     * handler, and the find bar is updated last because it comes from those freshly built views.
     */
    public void updateEditors(EventHandler newTransition) {
        final EventHandler oldTransition = this.transition;
        setTransition(newTransition);
        updateTransitionListeners(oldTransition, newTransition);
        updateFindBar();
    }

    /**
     * Also read by the data model listener in addListeners to rebuild the same handler.
     */
    public EventHandler getTransition() {
        return transition;
    }
}
