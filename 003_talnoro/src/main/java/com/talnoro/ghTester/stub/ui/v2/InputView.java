/*
 * Edits the input side of a stub transition: an optional guard pane, a collapsible header message
 * editor and a body message editor, all backed by the CaseActionDefinition that the model returns
 * for this view's transition. The constructor builds the parts, loads the header and body
 * messages, sets their initial expansion and only then attaches listeners, so change events raised
 * while loading reach no dirty listener. Later edits in either editor, or a "dirty" change from
 * the guard, call fireDirty on the editor. The collapsed state of the header and guard panes is
 * held in static fields shared by every InputView, read from ComponentSerialiser when the class is
 * first used and written back in dispose. A custom layout stacks the guard, then the header capped
 * at a third of the height, then the body, which fills what is left.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditorPanelListener;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.PlainMessageEditorPanel;
import com.talnoro.a3.a3GUI.StandardToolbarFactory;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.messageeditor.DynamicPostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.StoreTreeView;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3utils.DataModelSchemaRulesMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodePredicates;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.gui.AbstractSubscribeMessageActionEditor;
import com.talnoro.ghTester.gui.MessageTreeSearchSource;
import com.talnoro.ghTester.gui.SubscribeQuickTagAction;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.AbstractMessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.DefinedMessageEditorPanel;
import com.talnoro.ghTester.resources.gui.messageactioneditor.EditSchemaPopupProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.ExpandAllToDepthExpansionStrategy;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageEditingContext;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageTreeExpansionStrategy;
import com.talnoro.ghTester.resources.gui.messageactioneditor.NodesOfInterestController;
import com.talnoro.ghTester.resources.gui.messageactioneditor.PredicatedExpansionStrategy;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.ui.PersistenceCollapsiblePane;
import com.talnoro.tags.TagDataStore;
import com.talnoro.user.ConfigurationStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.JTreeUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

class InputView extends EventHandlerView implements NodesOfInterestController {
    /**
     * Collapsed flags shared by all instances, so collapsing the header in one view sets how the
     * next view opens; the values are persisted as "true"/"false" strings.
     */
    static class SharedExpansionState {
        public static boolean isHeaderCollapsed;
        public static boolean isGuardCollapsed;

        private static final String GUARD_KEY = "InputView.guard";
        private static final String HEADER_KEY = "InputView.header";

        static {
            // Runs once, on first use of this class, so every InputView starts from the saved
            // state rather than hard-coded values.
            restoreState();
        }

        private static void restoreState() {
            isGuardCollapsed = getCollapsed(GUARD_KEY, false);
            // With nothing saved, the guard opens expanded and the header opens collapsed.
            isHeaderCollapsed = getCollapsed(HEADER_KEY, true);
        }

        private static boolean getCollapsed(String key, boolean defaultState) {
            String state = ComponentSerialiser.getInstance().getProperty(key);
            if (state != null) {
                // parseBoolean yields true only for "true" in any letter case, so any other saved
                // text reads as expanded.
                return Boolean.parseBoolean(state);
            }

            return defaultState;
        }

        private static void serialiseState() {
            ComponentSerialiser serialiser = ComponentSerialiser.getInstance();
            serialiser.setProperty(GUARD_KEY, Boolean.toString(isGuardCollapsed));
            serialiser.setProperty(HEADER_KEY, Boolean.toString(isHeaderCollapsed));
        }
    }

    private static final MessageFieldNodeStateMediator NODE_STATE_MEDIATOR = new MessageFieldNodeStateMediator() {

        @Override
        public boolean isNodeGoingToBeProcessed(MessageFieldNode node) {
            return true;
        }
    };

    /**
     * Both the advanced and the plain view show the STUB_IN column set.
     */
    private static final MessageTreeView TREE_VIEW = new StoreTreeView() {

        public MessageModelColumns[] getColumns(boolean advanced) {
            return MessageModelColumns.Views.STUB_IN;
        }
    };

    /**
     * Field initialisers run after super() returns and before the constructor body, so settings
     * and context are ready when the editor panels are created below.
     */
    private final MessageFieldNodeSettings settings = new DataModelSchemaRulesMessageFieldNodeSettings(WorkspaceSettings.getInstance());

    private final ObservableMap context = createContextInfo();

    private final GuardComponent guardComponent;

    private final MessageEditorPanel headerEditorPanel;

    private final MessageEditorPanel bodyEditorPanel;

    private CollapsiblePane collapsibleGuard;
    private CollapsiblePane collapsibleHeader;

    /**
     * The order matters: buildGui assigns collapsibleHeader, which addListeners uses without a
     * null check, and setState needs both panels to exist.
     */
    public InputView(StubEditorV2 stubEditor, StubEditorV2Model model, SelectionProviderSupport selectionProviderSupport, EventHandler handler) {
        super(stubEditor, selectionProviderSupport, model, handler);

        this.guardComponent = GuardComponent.newGuardComponent(stubEditor.getInput(), handler);
        this.headerEditorPanel = createHeaderEditorPanel();
        this.bodyEditorPanel = createBodyEditorPanel();

        buildGui();
        setState();
        addListeners();

        guardComponent.fixState();
    }

    @Override
    public void applyChanges() {
        // Commits any cell being edited in the header or body before the guard applies its own
        // changes.
        if (isEditing()) {
            stopEditing();
        }
        guardComponent.applyChanges();
    }

    @Override
    public void cancelEditing() {
        // Each panel is checked and cancelled on its own, so one that is editing is cancelled even
        // if the other is idle.
        if (headerEditorPanel.isEditing()) {
            headerEditorPanel.cancelEditing();
        }
        if (bodyEditorPanel.isEditing()){
            bodyEditorPanel.cancelEditing();
        }

    }

    @Override
    public void dispose() {
        SharedExpansionState.serialiseState();
    }

    @Override
    public void fireSelectionEvent() {
        // Publishes a selection that carries only the editor resource's ID, with no node or item
        // selected.
        getSelectionProvider().setSelection(new StubEditorSelection(null, getEditor().getResource().getID()));
    }

    @Override
    public ShowFinderPanelAction getFinderPanelAction() {
        ShowFinderPanelAction findBar = super.getFinderPanelAction();
        // Find searches only the body tree; header fields are not part of the search source.
        findBar.setSearchSource(new MessageTreeSearchSource(bodyEditorPanel.getTree(), bodyEditorPanel.getTree().getMessageModel()));
        return findBar;
    }

    @Override
    public Predicate<MessageFieldNode> getInterestedInPredicate() {
        // A node is of interest if it matches any of these predicates

        List<Predicate<MessageFieldNode>> interesting = new ArrayList<>();
        interesting.add(MessageFieldNodePredicates.SCHEMA_ERROR);
        interesting.add(MessageFieldNodePredicates.IS_VALIDATING_IGNORE_NON_TAGGED_EQUALITIES);
        interesting.add(MessageFieldNodePredicates.IS_FILTERING);
        interesting.add(MessageFieldNodePredicates.IS_STORING);
        interesting.add(MessageFieldNodePredicates.IS_REPEATING);
        interesting.add(MessageFieldNodePredicates.HAS_ACTIVE_RULE);

        // The combined predicate matches a node if any one of the six matches; it drives toolbar
        // node cycling and, when enabled, smart expansion.
        return Predicates.or(interesting);
    }

    public CaseActionDefinition getResource() {
        // Looked up on each call rather than cached, so callers always see the model's current
        // input action; a result of another type would throw ClassCastException.
        return (CaseActionDefinition) getModel().getOrCreateInputAction(getTransition());
    }

    @Override
    public boolean isEditing() {
        if (headerEditorPanel.isEditing() || bodyEditorPanel.isEditing()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean stopEditing() {
        // Returns true when neither panel is editing; otherwise it returns the result of the last
        // stopEditing call made, header first and then body.
        boolean ret = true;
        if (headerEditorPanel.isEditing()) {
            ret = headerEditorPanel.stopEditing();
        }
        if(bodyEditorPanel.isEditing()){
            ret = bodyEditorPanel.stopEditing();
        }
        return ret;
    }

    private void addListeners() {
        // The guard reports edits through a "dirty" bound property rather than through a message
        // listener.
        guardComponent.addPropertyChangeListener("dirty", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                getEditor().fireDirty();
            }
        });

        // A single listener instance is shared by both editor panels, since either one changing
        // makes the whole editor dirty.
        MessageEditorPanelListener messageChangedListener = new MessageEditorPanelListener() {
            public void messageChanged() {
                getEditor().fireDirty();
            }
        };
        headerEditorPanel.addMessageEditorPanelListener(messageChangedListener);
        bodyEditorPanel.addMessageEditorPanelListener(messageChangedListener);

        // collapsibleGuard stays null when buildGui decided not to show the guard.
        if (collapsibleGuard != null) {
            collapsibleGuard.addCollapsiblePaneListener(new ExpansionStateListener() {
                @Override
                public void updateExpansionState(boolean isCollapsed) {
                    SharedExpansionState.isGuardCollapsed = isCollapsed;
                }
            });
        }

        collapsibleHeader.addCollapsiblePaneListener(new ExpansionStateListener() {
            @Override
            public void updateExpansionState(boolean isCollapsed) {
                SharedExpansionState.isHeaderCollapsed = isCollapsed;
            }
        });
    }

    private void buildGui() {
        this.setLayout(new InputViewLayout());
        // The guard pane is created and added only when isShowingGuard is true; the layout treats
        // a null collapsibleGuard as absent.
        if (isShowingGuard()) {
            this.guardComponent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            this.collapsibleGuard = PersistenceCollapsiblePane.createPanel(guardComponent, GHMessages.InputView_GuardAreaTitle);
            add(collapsibleGuard);
        }

        this.collapsibleHeader = PersistenceCollapsiblePane.createPanel(headerEditorPanel, getHeaderTitle());
        this.headerEditorPanel.setBorder(BorderFactory.createEtchedBorder());
        this.bodyEditorPanel.setBorder(BorderFactory.createEtchedBorder());

        this.add(collapsibleHeader);
        add(this.bodyEditorPanel);

    }

    private MessageEditorPanel createBodyEditorPanel() {
        // The body editor is a DefinedMessageEditorPanel that, unlike the header, also gets a
        // toolbar whose node cycling uses getInterestedInPredicate.
        DefaultTypeMediator typeMediator = new DefaultTypeMediator(context);

        ActionTypeMediator actionTypeMediator = new InputActionTypeMediator();

        // The schema wizard context ties schema edits to this editor's resource ID and project.
        PostEditProvider postEditProvider = new DynamicPostEditProvider(StaticSchemaProvider.getSchemaProvider(), settings, context,
                new AbstractMessageActionEditor.SchemaWizardContext(createMenuProvider().getSchemaWizardRunner(), getEditor().getResource().getID(), getProject()));

        ProjectBaseDirectory baseDirectory = new ProjectBaseDirectory(getProject());
        SubscribeQuickTagAction quickTagAction = new SubscribeQuickTagAction(getTagDataStore(), this);
        quickTagAction.setQuickTagActionContents(3);

        MessageEditorPanel editor =
                new DefinedMessageEditorPanel(
                        new AbstractSubscribeMessageActionEditor.FilterFieldEditorProvider(getTagDataStore(), typeMediator, actionTypeMediator, getEditor().getTagDataStoreFrameProvider(), baseDirectory, getProject()
                                , FieldActionCategory.VALIDATE, FieldActionCategory.STORE),
                        postEditProvider,
                        context,
                        getTagDataStore(),
                        createMenuProvider(),
                        quickTagAction,
                        new WorkspaceExpansionLevel(),
                        settings,
                        NODE_STATE_MEDIATOR,
                        TREE_VIEW,
                        true,
                        new InputViewToolbarFactory(UserProfile.getInstance(), getInterestedInPredicate()));

        GuideAccessibles.setGuideAccessibleContainerName(editor, "body");

        return editor;
    }

    /**
     * Built like the body editor, but as a PlainMessageEditorPanel with no toolbar factory and no
     * extra quick-tag setting.
     */
    private MessageEditorPanel createHeaderEditorPanel() {
        DefaultTypeMediator typeMediator = new DefaultTypeMediator(context);

        ActionTypeMediator actionTypeMediator = new InputActionTypeMediator();

        PostEditProvider postEditProvider = new DynamicPostEditProvider(StaticSchemaProvider.getSchemaProvider(), settings, context,
                new AbstractMessageActionEditor.SchemaWizardContext(createMenuProvider().getSchemaWizardRunner(), getEditor().getResource().getID(), getProject()));

        ProjectBaseDirectory baseDirectory = new ProjectBaseDirectory(getProject());
        SubscribeQuickTagAction quickTagAction = new SubscribeQuickTagAction(getTagDataStore(), this);

        MessageEditorPanel editor =
                new PlainMessageEditorPanel(
                        new AbstractSubscribeMessageActionEditor.FilterFieldEditorProvider(getTagDataStore(), typeMediator, actionTypeMediator, getEditor().getTagDataStoreFrameProvider(), baseDirectory, getProject()
                                , FieldActionCategory.VALIDATE, FieldActionCategory.STORE),
                        postEditProvider,
                        context,
                        getTagDataStore(),
                        createMenuProvider(),
                        quickTagAction,
                        new WorkspaceExpansionLevel(),
                        settings,
                        NODE_STATE_MEDIATOR,
                        TREE_VIEW);

        GuideAccessibles.setGuideAccessibleContainerName(editor, "header");

        return editor;
    }

    /**
     * @return the title of the collapsible header area.
     */
    private String getHeaderTitle() {
        return GHMessages.InputView_HeaderAreaTitle;
    }

    private SchemaPopupMenuProvider createMenuProvider() {
        // The editing context calls getResource each time it is asked, so it sees the input action
        // current at that moment rather than one captured here.
        return new EditSchemaPopupProvider(getProject(), new MessageEditingContext() {

            @Override
            public Envelope<MessageFieldNode> getMessageDefinition() {
                return InputView.this.getResource();
            }

            @Override
            public String getFixedMessageSchema() {
                // The fixed schema comes from the transport ID of the input action's parent.
                return AbstractMessageActionEditor.getAuxiliarySchemasourceID(InputView.this.getResource().getParent().getTransportID(), InputView.this.getProject());
            }
        });
    }

    Project getProject() {
        return getEditor().getResource().getProject();
    }

    private TagDataStore getTagDataStore() {
        return getEditor().getResource().getTagDataStore();
    }

    private boolean isShowingGuard() {
        // Trace: a null option hides the guard; OTHER always shows it; any other option is hidden
        // once the resource has a data model set, and otherwise shown only if EventHandler treats
        // it as a lookup guard.
        DecisionProperties.Option guard = getTransition().getGuardOption();
        if (guard != null) {
            if (guard == DecisionProperties.Option.OTHER) {
                return true;
            } else if (getModel().getResource().isDataModelSet()) {
                return false;
            } else {
                return EventHandler.isLookupGuardOption(guard);
            }
        }

        return false;
    }

    private void setState() {
        // The messages are loaded before expansion is applied, since expanding needs the trees to
        // hold a model.
        setMessageConfiguration(getResource());
        setInitialExpansion();
    }

    private void setInitialExpansion() {
        // The header tree is always fully expanded; only the body honours the workspace depth.
        JTreeUtils.expandAllNodes(headerEditorPanel.getTree().getTree());

        // By default we expand the tree to a particular depth
        int depth = new WorkspaceExpansionLevel().getDepth();
        MessageTreeExpansionStrategy strategy = new ExpandAllToDepthExpansionStrategy(bodyEditorPanel.getTree(), depth);

        // With smart expansion on, the predicated strategy is given the depth strategy as its
        // fallback.
        if( WorkspacePreferences.getInstance().getPreference("Workspace.enableSmartExpansion", false)){
            strategy = new PredicatedExpansionStrategy(bodyEditorPanel.getTree(), getInterestedInPredicate(), strategy);
        }
        strategy.expandMessage();

        try {
            // A vetoed change is ignored and the pane is left in its current state.
            collapsibleHeader.setCollapsed(SharedExpansionState.isHeaderCollapsed);
        } catch (PropertyVetoException e) {
        }

        if (collapsibleGuard != null) {
            try {
                collapsibleGuard.setCollapsed(SharedExpansionState.isGuardCollapsed);
            } catch (PropertyVetoException e) {
            }
        }
    }

    private void setMessageConfiguration(CaseActionDefinition caseActionDefinition) {
        // Each panel gets its own MessageModel over the header or body of the definition, sharing
        // the resource's tag data store.
        headerEditorPanel.setMessageModel(new MessageModel(caseActionDefinition.getHeader(), getTagDataStore()));
        headerEditorPanel.setMessageType(AbstractMessageActionEditor.createHeaderMessageType(getProject(), getResource().getParent().getTransportID(), caseActionDefinition.getTransportHeaderSchemaNameSuffix()));

        bodyEditorPanel.setMessageModel(new MessageModel(caseActionDefinition.getBody(), getTagDataStore()));
        // The body is mapped to its schema before it is validated, so validation runs against the
        // mapped tree.
        MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), bodyEditorPanel.getMessageModel().getRoot());
        MessageSchemaValidator.validate(bodyEditorPanel.getMessageModel().getRoot(), StaticSchemaProvider.getSchemaProvider(), context);
    }

    private static ObservableMap createContextInfo() {
        // Shared by the type mediators, post-edit providers and validation of both panels; it
        // holds only the authentication manager, under "authenticationManager".
        ObservableMap info = new ObservableMap();
        info.put("authenticationManager", AuthenticationManager.getInstance());
        return info;
    }

    /**
     * Accepts every field action type; the choice offered is narrowed instead by the field action
     * categories passed to the editor provider.
     */
    private static final class InputActionTypeMediator implements ActionTypeMediator {

        public boolean isSupportedAction(Class<? extends FieldAction> actionType) {
            return true;
        }

    }

    /**
     * Positions children from its own fields rather than the components it is given, so add and
     * remove calls are ignored and it reports zero sizes.
     */
    private class InputViewLayout implements LayoutManager {
        private static final int SPACER = 10;

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();

            int fromTop = insets.top;
            int fromLeft = insets.left;

            Rectangle bounds = parent.getBounds();

            // Every child gets the full inner width of the parent.
            int width = parent.getWidth() - (insets.left + insets.right);

            fromTop = placeGuard(fromLeft, fromTop, width);
            fromTop = placeHeader(fromLeft, fromTop, width, bounds);
            placeBody(fromLeft, fromTop, width, parent.getHeight(), insets);
        }

        private int placeGuard(int fromLeft, int fromTop, int width) {
            if (collapsibleGuard != null) {
                int h = collapsibleGuard.getPreferredSize().height;

                placeComponent(collapsibleGuard, fromLeft, fromTop, width, h);

                // Example: a guard with preferred height 80 at top 0 moves the next component down
                // to 90.
                fromTop += h + SPACER;
            }

            return fromTop;
        }

        private int placeHeader(int fromLeft, int fromTop, int width, Rectangle parentBounds) {
            if (collapsibleHeader != null) {
                // The header panel is first asked to prefer a third of the parent height, then the
                // pane's preferred height is capped at that third; for a 600-pixel parent the
                // header is at most 200 high.
                headerEditorPanel.setPreferredSize(new Dimension(width, parentBounds.height / 3));
                int height = collapsibleHeader.getPreferredSize().height;
                height = Math.min(height, parentBounds.height / 3);
                placeComponent(collapsibleHeader, fromLeft, fromTop, width, height);

                fromTop += height + SPACER;
            }

            return fromTop;
        }

        private void placeBody(int fromLeft, int fromTop, int width, int height,
                Insets insets) {
            height -= (insets.top + insets.bottom);

            // Example with zero insets, a 600-pixel parent, an 80-pixel guard and a 200-pixel
            // header: fromTop is 90 + 210 = 300, leaving 300 for the body; a negative remainder is
            // clamped to 0.
            int heightLeft = Math.max(height - fromTop, 0);

            placeComponent(bodyEditorPanel, fromLeft, fromTop, width, heightLeft);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        private void placeComponent(JComponent comp, int x, int y, int w, int h) {
            Rectangle gBounds = new Rectangle();

            gBounds.setBounds(x, y, w, h);

            // Sets the size and then the full bounds of the component from the same rectangle.
            comp.setSize(gBounds.getSize());
            comp.setBounds(gBounds);
        }
    }


    private abstract class ExpansionStateListener implements CollapsiblePaneListener {

        /**
         * Only completed transitions update the shared state; the expanding and collapsing events
         * are ignored.
         */
        public void paneExpanding(CollapsiblePaneEvent event) {
        }

        public void paneExpanded(CollapsiblePaneEvent event) {
            updateExpansionState(false);
        }

        public void paneCollapsing(CollapsiblePaneEvent event) {
        }

        public void paneCollapsed(CollapsiblePaneEvent event) {
            updateExpansionState(true);
        }

        public abstract void updateExpansionState(boolean isCollapsed);
    }

    private static class InputViewToolbarFactory extends StandardToolbarFactory {

        public InputViewToolbarFactory(ConfigurationStore userConfiguration, Predicate<MessageFieldNode> nodeCyclingPredicate) {
            super(userConfiguration, nodeCyclingPredicate);
        }

        protected List<MessageEditorToolbarButton> createRightToolbarButtons(MessageEditorPanel editor) {
            // No buttons on the right-hand side of the toolbar
            return Collections.emptyList();
        }

    }
}
