/*
 * Shows the stub transitions panel above a two-tab pane (Input, Activity) and rebuilds both tabs
 * whenever the panel reports a new "transitionSelection". A rebuild applies pending edits,
 * disposes the old views, runs the transition error check, and then builds either error panels or
 * an input view plus an activity view. The activity view is the business logic view or the output
 * view, chosen by activityViewMode. Save and edit queries go to the input view and the current
 * activity view, and "dirty" events from the panel and views are re-fired on this component. init
 * must run after construction, and dispose removes the listeners that the constructor and
 * transition selection add.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainerEditor;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.output.OutputView;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionErrorChecker;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StubEditorV2StateTransitionsPanel;
import com.talnoro.lang.Predicate;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.EditController;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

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
 * Editor for the selected state transition; it implements the editor-container and edit-controller
 * contracts by delegating to the views it builds for that transition.
 */
public final class StateTransitionEditor extends JComponent implements ActionDefinitionContainerEditor, EditController {

    /**
     * Added first in buildGui, so this tab is index 0, which getSelectedView and setSelectedTab
     * rely on.
     */
    private static final String ACTIVITY_TAB_NAME = GHMessages.StateTransitionEditor_activityTabName;

    /**
     * Added second in buildGui, so this tab is index 1.
     */
    private static final String INPUT_TAB_NAME = GHMessages.StateTransitionEditor_inputTabName;

    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final StubEditorV2StateTransitionsPanel transitions;
    private final SelectionProviderSupport selectionProvider;
    /**
     * Input, business logic and output views are null until a transition is built and are reset to
     * null whenever they are disposed, so every use checks for null.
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
     * Decides whether getActivityView returns outputView or businessLogicView; it is null until
     * the first transition is built, so before that there is no activity view.
     */
    private StubActivityModeSelectorPanel.Mode activityViewMode;
    /**
     * Transition currently shown; null until the transitions panel first reports a selection.
     */
    private EventHandler transition;
    /**
     * Find action of the view in the selected tab; the Ctrl+F binding forwards to it, and it is
     * null when the tab holds no view.
     */
    private ShowFinderPanelAction currentFindBar;

    /**
     * Listeners are kept in fields so the same instances can later be removed from the panel and
     * transitions.
     */
    private final ChangeListener tabChangeListener = new TabSelectionListener();
    private final PropertyChangeListener changeListener = new DirtyStateListener();
    private final PropertyChangeListener transitionSelectionListener = new TransitionChangedListener();
    private final PropertyChangeListener rootChange = new RootChangedListener();
    private final DecisionProperties.OptionChangedListener guardChange = new GuardEnabledPropertyListener();

    /**
     * The transitions panel is created before buildGui because its component is placed in the
     * split pane; listeners are added only after the GUI exists.
     */
    public StateTransitionEditor(StubEditorV2 stubEditor, SelectionProviderSupport selectionProvider) {
        this.model = stubEditor.getModel();
        this.project = stubEditor.getResource().getProject();
        this.stubEditor = stubEditor;
        this.selectionProvider = selectionProvider;

        this.transitions = new StubEditorV2StateTransitionsPanel(stubEditor, this);
        this.modeSelectionPanel = new StubActivityModeSelectorPanel();
        this.modeSelectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        buildGui();
        addListeners();
    }

    /**
     * Returns false if either existing view refuses to save; an absent view counts as savable, so
     * with no views this returns true.
     */
    public boolean canSave() {
        if (((inputView != null) && !inputView.canSave()) || ((getActivityView() != null) && !getActivityView().canSave())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the activity view for the current mode is applied; in OUTPUT mode the business logic
     * view is not applied here.
     */
    public void applyChanges() {
        if (inputView != null) {
            inputView.applyChanges();
        }

        if (getActivityView() != null) {
            getActivityView().applyChanges();
        }
    }

    @Override
	public boolean isEditing() {
        // True when either the input view or the current activity view reports an edit in
        // progress.
        if (!(((inputView != null) && inputView.isEditing()) || ((getActivityView() != null) && getActivityView().isEditing()))) {
            return false;
        } else {
            return true;
        }
    }

    @Override
	public void cancelEditing() {
        if (inputView != null) {
            inputView.cancelEditing();
        }

        if (getActivityView() != null) {
            getActivityView().cancelEditing();
        }
    }

    @Override
	public boolean stopEditing() {
        // Short-circuits: if the input view refuses to stop, stopEditing is not called on the
        // activity view at all.
        if (((inputView != null) && !inputView.stopEditing()) || ((getActivityView() != null) && !getActivityView().stopEditing())) {
            return false;
        } else {
            return true;
        }
    }


    @Override
	public boolean isEditorOpen( ActionDefinition action ) {
        // Matches the input view's resource first, then asks the business logic test editor; the
        // output view is not consulted.
        if (action == null) {
            return false;
        }

        if ((inputView != null) && action.equals(inputView.getResource())) {
            return true;
        }

        TestEditor<?> editor = getBusinessLogicTestEditor();
        if (editor != null) {
            return editor.isEditorOpen(action);
        }

        return false;
    }

    @Override
	public ActionEditor<?> getOpenEditor( String actionId ) {
        // Only a StubEditorSelection is handled; its own action editor wins over a lookup in the
        // business logic test editor, and any other selection yields null.
        ISelection selection = selectionProvider.getSelection();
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
	public void showEditor( String actionID ) {
        showEditor(actionID, null);
    }

    /**
     * The transitions panel finds the action and calls back the visitor with the tab to show,
     * which setSelectedTab maps to index 0 or 1.
     */
    @Override
	public void showEditor( String actionID, Object path ) {
        transitions.openEditor(new Visitor<StubEditorV2.Tabs>() {
            @Override
            public void visit(StubEditorV2.Tabs visited) {
                setSelectedTab(visited);
            }
        }, actionID, path);
    }

    TestEditor<?> getBusinessLogicTestEditor() {
        if (businessLogicView != null) {
            return businessLogicView.getTestEditor();
        }

        return null;
    }

    /**
     * Selecting the first transition makes the panel fire "transitionSelection", which builds the
     * tabs; the FIND handler wraps the action that addListeners put in the action map during
     * construction.
     */
    void init() {
        transitions.init();
        transitions.selectFirstTransition();

        IActionBars actionBars = stubEditor.getSite().getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), new AbstractActionIActionAdapter(getActionMap().get(ActionFactory.FIND.getId())));
    }

    /**
     * Listeners are removed from the panel before it is disposed, then the current transition is
     * detached by passing null as the new transition, and finally each view is disposed.
     */
    void dispose() {
        transitions.removePropertyChangeListener(transitionSelectionListener);
        transitions.removePropertyChangeListener(changeListener);
        transitions.dispose();

        updateTransitionListeners(transition, null);
        disposeInputView();
        disposeBusinessLogicView();
        disposeOutputView();
    }

    private void addListeners() {
        tabbedPane.addChangeListener(tabChangeListener);
        transitions.addPropertyChangeListener(transitionSelectionListener);
        transitions.addPropertyChangeListener(changeListener);
        // This listener is anonymous and has no field, so dispose does not remove it from the mode
        // selector.
        modeSelectionPanel.addPropertyChangeListener(new ActivityModeChangeListener());

        // Add action for find
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyUtils.getPortableControlMask()), ActionFactory.FIND.getId());
        // Ctrl+F does nothing when no view is selected, because currentFindBar is then null.
        getActionMap().put(ActionFactory.FIND.getId(), new AbstractAction() {

            @Override
			public void actionPerformed( ActionEvent e ) {
                if (currentFindBar != null) {
                    currentFindBar.actionPerformed(e);
                }
            }
        });

    }

    private void buildGui() {
        setLayout(new BorderLayout());

        tabbedPane.add(INPUT_TAB_NAME, inputTabContainer);
        tabbedPane.add(ACTIVITY_TAB_NAME, activityTabContainer);

        // Transitions list on top and tabs below; resize weight 0.1 gives the top pane 10 percent
        // of any extra height.
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, transitions.getComponent(), tabbedPane);
        pane.setResizeWeight(0.1);

        add(pane, BorderLayout.CENTER);
    }

    private void buildTabs() {
        buildInputView();
        buildActivityTab();
    }

    /**
     * The business logic view is always built. For an IN_OUT operation whose response OutputView
     * can represent, the output view is built and OUTPUT mode is chosen. A non-representable
     * response starts in BUSINESS_LOGIC with the selector shown. A non-response operation gets
     * BUSINESS_LOGIC and no selector or output view.
     */
    private void buildActivityTab() {
        buildBusinessLogicView();

        boolean requiresOutput = requiresOutput();
        if (requiresOutput) {
            if (OutputView.canRepresent(transition)) {
                buildOutputView();
                activityViewMode = StubActivityModeSelectorPanel.Mode.OUTPUT;
            } else {
                activityViewMode = StubActivityModeSelectorPanel.Mode.BUSINESS_LOGIC;
            }
            modeSelectionPanel.setMode(activityViewMode);
        } else {
            activityViewMode = StubActivityModeSelectorPanel.Mode.BUSINESS_LOGIC;
        }

        buildActivityTab(requiresOutput);
    }

    /**
     * Clears the container first so that switching modes replaces the selector and view instead of
     * stacking them.
     */
    private void buildActivityTab( boolean buildModeSelector ) {
        activityTabContainer.removeAll();

        if (buildModeSelector) {
            activityTabContainer.add(modeSelectionPanel, BorderLayout.NORTH);
        }

        activityTabContainer.add(getActivityView(), BorderLayout.CENTER);
    }

    private void buildInputView() {
        // The input tab shows a "no input" error when the event has no parameters, or when the
        // transition has an input action but no guard; otherwise an input view is built.
        if (!requiresInputView() || ((transition.getInputAction() != null) && (transition.getGuard() == null))) {
            setError(inputTabContainer, GHMessages.InputComponent_eventHasNoInput);
        } else {
            inputView = new InputView(stubEditor, model, selectionProvider, transition);
            inputView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            inputTabContainer.add(inputView, BorderLayout.CENTER);
        }
    }

    private void buildBusinessLogicView() {
        businessLogicView = new BusinessLogicView(stubEditor, model, selectionProvider, transition);
        // Registers the shared dirty listener so edits in this view mark the editor dirty;
        // disposeView removes it again.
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
     * All listeners are stripped before dispose, including changeListener, so a discarded view can
     * no longer fire dirty events into this editor.
     */
    private void disposeView( EventHandlerView view ) {
        if (view != null) {
            for (PropertyChangeListener l : view.getPropertyChangeListeners()) {
                view.removePropertyChangeListener(l);
            }
            view.dispose();
        }
    }

    /**
     * Old and new values always differ, so a property change event is fired on every call.
     */
    private void fireDirtyEvent() {
        firePropertyChange("dirty", false, true);
    }

    /**
     * Index 0 is the input view and 1 the activity view; -1, meaning no selection, gives null, as
     * does a tab showing only an error panel.
     */
    private EventHandlerView getSelectedView() {
        switch(tabbedPane.getSelectedIndex()) {
            case 0 : return inputView;
            case 1 : return getActivityView();
            default : return null;
        }
    }

    /**
     * Looks up the actor's events whose name equals the transition's event and decides from the
     * first match. For example, a matching event with no parameters gives false, so the input tab
     * shows an error; when no event matches, an input view is assumed to be needed.
     */
    private boolean requiresInputView() {
        List<Method.Event> events = BehaviourUtils.getEventsForBehaviourInstance(transition.getActor(),
                new Predicate<Method.Event>() {
            @Override
            public boolean matches(Method.Event event) {
                return event.getName().equals(transition.getEvent());
            }
        },
                model);
        if (!events.isEmpty()) {
            return !events.get(0).getParameters().isEmpty();
        } else {
            return true;
        }
    }

    /**
     * True only for IN_OUT or IN_OUT_PUBLISH exchange patterns; a missing recordable for the
     * operation means no output is required.
     */
    private boolean requiresOutput() {
        Recordable recordable = StubV2Utils.getRecordable(transition.getInputAction().getProject(), transition.getOperation());
        if (recordable == null) {
            return false;
        }

        MEPProperties mep = recordable.getProperties();
        if ((mep.getMEPType() == MEPType.IN_OUT) || (mep.getMEPType() == MEPType.IN_OUT_PUBLISH)) {
            return true;
        } else {
            return false;
        }
    }

    private void setError( JComponent tabContainer, String error ) {
        tabContainer.add(ErrorPanel.createEtched(error));
    }

    /**
     * Must match the tab order from buildGui; any tab value other than INPUT or ACTIVITY throws.
     */
    private void setSelectedTab( StubEditorV2.Tabs tab ) {
        switch(tab) {
            case INPUT      : tabbedPane.setSelectedIndex(0); return;
            case ACTIVITY   : tabbedPane.setSelectedIndex(1); return;
            default         : throw new IndexOutOfBoundsException(MessageFormat.format(GHMessages.StateTransitionEditor_invalidTabError,
                    tab));
        }
    }

    /**
     * Each old view received its transition at construction, so applyChanges still writes pending
     * edits into the previous transition even though the field already points at the new one. The
     * hourglass cursor is reset in finally even if building fails.
     */
    private void setTransition( EventHandler transition ) {
        this.transition = transition;

        setCursor(GeneralGUIUtils.HOURGLASS_CURSOR);
        try {
            applyChanges();
            clearTabs();

            // A non-null error replaces both tabs with the same error panel, so no views exist and
            // getSelectedView returns null.
            String error = StateTransitionErrorChecker.getErrorHtml(transition, project);
            if (error == null) {
                buildTabs();
            } else {
                setError(inputTabContainer, error);
                setError(activityTabContainer, error);
            }

            // Components were swapped in the containers, so layout and painting are refreshed
            // before the selected view announces its selection.
            validate();
            repaint();

            EventHandlerView component = getSelectedView();
            if (component != null) {
                component.fireSelectionEvent();
            }
        } finally {
            setCursor(GeneralGUIUtils.DEFAULT_CURSOR);
        }
    }

    /**
     * Listeners are taken off the old transition and its guard before being attached to the new
     * ones; a null on either side is skipped, which dispose uses to detach only.
     */
    private void updateTransitionListeners( EventHandler oldTransition, EventHandler newTransition ) {
        if (oldTransition != null) {
            oldTransition.removePropertyChangeListener("inputAction", rootChange);
            DecisionProperties guard = oldTransition.getGuard();
            if (guard != null) {
                guard.removeOptionChangeListener(guardChange);
            }
        }

        if (newTransition != null) {
            newTransition.addPropertyChangeListener("inputAction", rootChange);
            DecisionProperties guard = newTransition.getGuard();
            if (guard != null) {
                guard.addOptionChangeListener(guardChange);
            }
        }
    }

    /**
     * In OUTPUT mode this returns outputView, in BUSINESS_LOGIC mode businessLogicView, and null
     * while no mode has been set.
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
     * The mode is stored before switching so getActivityView already reflects it; switchToOutput
     * may reset it to BUSINESS_LOGIC if the user cancels.
     */
    private void switchActivityView( final StubActivityModeSelectorPanel.Mode mode ) {
        activityViewMode = mode;

        if (mode == StubActivityModeSelectorPanel.Mode.OUTPUT) {
            switchToOutput();
        } else {
            switchToBusinessLogic();
        }
    }

    /**
     * Output edits are applied before the tab is rebuilt; the output view is kept rather than
     * disposed.
     */
    private void switchToBusinessLogic() {
        if (outputView != null) {
            outputView.applyChanges();
        }
        buildActivityTab(true);
    }

    /**
     * When the current response cannot be shown as output, the user must confirm. Cancelling
     * reverts both the field and the selector to BUSINESS_LOGIC. Confirming clears the input
     * action's children, creates a fresh response and refreshes the business logic tree. The
     * output view is then rebuilt from the updated transition.
     */
    private void switchToOutput() {
        if (!OutputView.canRepresent(transition)) {
            if (getUserConfirmation() != JOptionPane.OK_OPTION) {
                activityViewMode = StubActivityModeSelectorPanel.Mode.BUSINESS_LOGIC;
                modeSelectionPanel.setMode(StubActivityModeSelectorPanel.Mode.BUSINESS_LOGIC);
                return;
            }

            ActionDefinition inputAction = transition.getInputAction();
            inputAction.getRoot().removeAllChildren();

            StubDefinition stub = stubEditor.getResource();
            StubV2Utils.createResponse(stub, inputAction, transition.getOperation(), null);

            businessLogicView.refreshTree();
        }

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
     * Returns JOptionPane.OK_OPTION only when the user confirms; cancel or closing the dialog
     * gives another value.
     */
    private int getUserConfirmation() {
        return JOptionPane.showConfirmDialog(this, GHMessages.StateTransitionEditor_confirmationMessage,
                GHMessages.StateTransitionEditor_confirmationTitle,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Hides the previous find bar before switching to the selected view's action and parents it to
     * this editor; with no view the find bar becomes null.
     */
    private void updateFindBar() {
        if (currentFindBar != null) {
            currentFindBar.hide();
        }

        EventHandlerView selectedView = getSelectedView();
        if (selectedView != null) {
            currentFindBar = selectedView.getFinderPanelAction();
            currentFindBar.setParentPanel(this);
        } else {
            currentFindBar = null;
        }
    }

    /**
     * Does nothing when the newly selected tab holds only an error panel.
     */
    private final class TabSelectionListener implements ChangeListener {
        @Override
        public void stateChanged( ChangeEvent e ) {
            if (getSelectedView() != null) {
                getSelectedView().fireSelectionEvent();
                updateFindBar();
            }
        }
    }

    /**
     * Only "dirty" changes are forwarded; other property changes from the panel and views are
     * ignored.
     */
    private final class DirtyStateListener implements PropertyChangeListener {
        @Override
        public void propertyChange( PropertyChangeEvent evt ) {
            if ("dirty".equals(evt.getPropertyName())) {
                fireDirtyEvent();
            }
        }
    }

    private final class TransitionChangedListener implements PropertyChangeListener {
        @Override
        public void propertyChange( PropertyChangeEvent evt ) {
            String propertyName = evt.getPropertyName();
            if ("transitionSelection".equals(propertyName)) {
                // The old transition is captured before setTransition overwrites the field, so its
                // listeners can still be removed afterwards.
                EventHandler oldTransition = transition;
                EventHandler newTransition = (EventHandler)evt.getNewValue();

                setTransition(newTransition);
                updateTransitionListeners(oldTransition, newTransition);
                updateFindBar();
            }
        }
    }

    /**
     * Attached only to the current transition's "inputAction" property; it rebuilds just the input
     * tab, leaving the activity views untouched.
     */
    private final class RootChangedListener implements PropertyChangeListener {
        @Override
        public void propertyChange( PropertyChangeEvent evt ) {
            clearInputTab();
            buildInputView();
        }
    }

    /**
     * When the guard option changes to OTHER, the shared
     * InputView.SharedExpansionState.isGuardCollapsed flag is cleared; changes to any other option
     * leave it as it is.
     */
    private final class GuardEnabledPropertyListener implements DecisionProperties.OptionChangedListener {
        @Override public void optionChanged( DecisionProperties.Option from, DecisionProperties.Option to ) {
            if (to == DecisionProperties.Option.OTHER) {
                InputView.SharedExpansionState.isGuardCollapsed = false;
            }
        }
    }

    /**
     * Reacts only to "ModeChanged", then refreshes the find bar because the activity view instance
     * has changed.
     */
    private final class ActivityModeChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange( PropertyChangeEvent evt ) {
            String propertyName = evt.getPropertyName();
            if ("ModeChanged".equals(propertyName)) {
                switchActivityView((StubActivityModeSelectorPanel.Mode)evt.getNewValue());
                updateFindBar();
            }
        }
    }
}
