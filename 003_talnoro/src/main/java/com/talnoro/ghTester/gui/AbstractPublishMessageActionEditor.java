/*
 * Edits a publish message action: the configuration tab stacks a transport and formatter selector,
 * a publisher header settings panel and the message editor. The lazily built header settings panel
 * is shared by nearly every method, and its header node is kept in step with the header model when
 * tabs switch, the transport changes or a new model is set. writeConfigTabState copies transport,
 * formatter and cloned header and body nodes into a message definition. Subclasses supply the
 * runtime pane through createPublishPane, which createPane wraps with context registration.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.TypeMediator;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.AbstractMessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorEvent;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.PublisherSettingsPanel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.context.ITagContext;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * T is the message definition type produced by the supplied MessageDefinitionProvider.
 */
public abstract class AbstractPublishMessageActionEditor<T extends MessageDefinition> extends AbstractMessageActionEditor<T> {

    /**
     * Created on the first call to getHeaderSettingsPanel and reused afterwards; other code
     * reaches it only through that getter.
     */
    private PublisherSettingsPanel m_publisherSettingsPanel;
    /**
     * Filled once on first request and returned unchanged after that.
     */
    private List<String> m_shownTabs;

    public AbstractPublishMessageActionEditor(final Project project, final TagDataStore tagDataStore, final TagFrameProvider provider, final String referenceResourceResourceID, final MessageDefinitionProvider<T> messageDefProvider, ImportTarget importTarget) {
        super(project, tagDataStore, provider, referenceResourceResourceID, messageDefProvider, importTarget);
    }

    @Override
    protected JComponent createConfigPanel() {
        final JComponent panel =  super.createConfigPanel();
        // This gives one filling column and rows for transport, header settings and the message
        // editor, with 5-pixel gaps between them. The editor row takes the rest of the height.
        panel.setLayout(new TableLayout(new double[][] {{TableLayout.FILL},{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.FILL}}));
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // Cells are "column,row": the components go in rows 0, 2 and 4, while rows 1 and 3 are the
        // 5-pixel gaps.
        panel.add(getTransportAndFormatterComponent().getComponent(), "0,0");
        panel.add(getHeaderSettingsPanel(), "0,2");
        panel.add(getJpMessageEditorPanel(), "0,4");

        return panel;
    }

    @Override
    protected PublisherSettingsPanel getHeaderSettingsPanel() {
        // On first creation the A3 header panel listener is attached, so the panel reports changes
        // from the start.
        if ( m_publisherSettingsPanel == null ) {
            m_publisherSettingsPanel = new PublisherSettingsPanel(getProject(), getTagDataStore(), this, getContextInfo());
            m_publisherSettingsPanel.addSettingsPanelListener(getA3HeaderPanelListener());
        }
        return m_publisherSettingsPanel;
    }

    @Override
    public String getToolTip() {
        return getHeaderSettingsPanel().getToolTipText();
    }

    @Override
    protected String getHeaderMessageType() {
        return ".publish";
    }

    @Override
    public void transportSelected(final String transportID) {
    	// Keep the node being edited so it can be put back once the new transport ID, header
    	// message type and TRANSPORT_CHANGE listeners have all run.
    	MessageFieldNode headerConfigurationNode = getHeaderSettingsPanel().getHeaderNode();
    	getHeaderSettingsPanel().setTransportID(transportID);
    	this.setHeaderMessageType(transportID);
        fireActionEditorChanged(MessageActionEditorEvent.TRANSPORT_CHANGE);
        getHeaderSettingsPanel().setHeaderNode(headerConfigurationNode);
    }

    @Override
    protected void tabSelectionChanged(final int previousTab, final int newSelection) {
        super.tabSelectionChanged(previousTab, newSelection);

        // Index 0 is the first shown tab, CONFIG_PAGE in getShownTabs. Entering it loads the
        // header model root into the settings panel. Leaving it rebuilds the header model from the
        // settings panel's node.
        if(newSelection == 0) {
            getHeaderSettingsPanel().setHeaderNode(getHeaderModel().getRoot());
            getHeaderSettingsPanel().addSettingsPanelListener(getA3HeaderPanelListener());
        } else if(previousTab == 0) {
            // Header listeners are detached while the header model is replaced and reattached
            // afterwards, so the settings panel and the three header editor panels are not
            // notified during the swap.
            getHeaderSettingsPanel().removeSettingsPanelListener(getA3HeaderPanelListener());
            getPrimaryActionPanel().getHeaderEditorPanel().removeMessageEditorPanelListener(getHeaderEditorPanelListener());
            getFilterPanel().getHeaderEditorPanel().removeMessageEditorPanelListener(getHeaderEditorPanelListener());
            getStorePanel().getHeaderEditorPanel().removeMessageEditorPanelListener(getHeaderEditorPanelListener());

            MessageFieldNode node = getHeaderSettingsPanel().getHeaderNode();
            // The settings node takes the schema name of the current header root before it is
            // cloned. The new model therefore keeps that schema but does not share nodes with the
            // settings panel.
            node.setSchemaName(getHeaderModel().getRoot().getSchemaName());
            setHeaderModel(new MessageModel(node.cloneNode(), getTagDataStore()));

            // After the model is replaced, the header message type is reset from the transport
            // currently chosen in the selector.
            this.setHeaderMessageType(getTransportAndFormatterComponent().getTransportID());

            getPrimaryActionPanel().getHeaderEditorPanel().addMessageEditorPanelListener(getHeaderEditorPanelListener());
            getFilterPanel().getHeaderEditorPanel().addMessageEditorPanelListener(getHeaderEditorPanelListener());
            getStorePanel().getHeaderEditorPanel().addMessageEditorPanelListener(getHeaderEditorPanelListener());
        }
    }

    // update new header model
    @Override
    public void setHeaderModel(final MessageModel headerModel) {
        // The settings panel is given the new root only when it differs from the panel's node.
        // This avoids resetting the panel with content it already shows.
        final MessageFieldNode root = headerModel.getRoot();
        if (shouldUpdateUI(root, getHeaderSettingsPanel().getHeaderNode())) {
            getHeaderSettingsPanel().setHeaderNode(root);
        }
        super.setHeaderModel(headerModel);
    }

    /**
     * Returns true when exactly one node is null, or when both are present and not equal. Two
     * nulls give false, as does a null node1 with a null node2. For example, (a, null) gives true,
     * and (a, b) with a equal to b gives false.
     */
    private static boolean shouldUpdateUI(final MessageFieldNode node1, final MessageFieldNode node2) {
        if (node1 == null) {
            if (node2 != null) {
                return true;
            }
        }
        else if (node2 == null) {
            if (node1 != null) {
                return true;
            }
        }
        else {
            return !node1.equals(node2);
        }
        return false;
    }

    @Override
    public void writeConfigTabState(final MessageDefinition messageDef) {
        messageDef.setTransportID(getTransportAndFormatterComponent().getTransportID());

        messageDef.setFormatter(getTransportAndFormatterComponent().getFormatter());

        // While the config tab is showing, the settings panel holds the newest header edits, so
        // the header model is rebuilt from it before being copied.
        if(isShowingConfig()) {
            setHeaderModel(new MessageModel(getHeaderSettingsPanel().getHeaderNode(), getTagDataStore()));
        }
        // Clones are stored so the definition does not share nodes with the live header and body
        // models.
        messageDef.setHeader(getHeaderModel().getRoot().cloneNode());
        messageDef.setBody(getMessageModel().getRoot().cloneNode());

    }

    @Override
    protected MessageFieldNodeStateMediator createMessageFieldNodeStateMediator() {
        // A node counts as processed when MessageProcessingUtils.isProcessedNode accepts it.
        return MessageProcessingUtils::isProcessedNode;
    }

    @Override
    public void setResourceSelectionModel(final ResourceSelectionModel resourceSelectionModel) {
        // Only the editable panel type takes a selection model; with any other transport component
        // the call does nothing.
        if ((getTransportAndFormatterComponent()) instanceof EditableTransportAndFormatterPanel){
            ((EditableTransportAndFormatterPanel) getTransportAndFormatterComponent()).setResourceSelectionModel(resourceSelectionModel);
        }
    }
    @Override
    public A3GUIPane createPane(final A3GUIFactory a3guiFactory, final Transport transport, final TagSupport tagSupport) {
        // The pane is added as a context listener before the logical transport ID is put into the
        // context info.
        final A3GUIPane producerPane = this.createPublishPane(a3guiFactory, transport, tagSupport);
        getContextInfo().addListener(producerPane);
        getContextInfo().put("logicalTransportID", getTransportAndFormatterComponent().getTransportID());
        return producerPane;
    }

    /**
     * Subclass hook that builds the transport-specific pane; createPane adds the context
     * registration around it.
     */
    protected abstract A3GUIPane createPublishPane(A3GUIFactory factory, Transport transport, TagSupport tagSupport);

    @Override
    protected FieldEditorProvider createNewProvider() {
        // Field editors made by this provider offer value, validate and store field actions only.
        return new DefaultFieldEditorProvider(getTagDataStore(), new DefaultTypeMediator(getContextInfo()), this, getTagFrameProvider(), getTagContext(), createProjectBaseDirectory(), FieldActionCategory.VALUE, FieldActionCategory.VALIDATE, FieldActionCategory.STORE);
    }

    @Override
    protected QuickTagAction createQuickTagAction() {
        return new PublishQuickTagAction(getTagDataStore(), this);
    }

    @Override
    public TransportAndFormatterProvider createTransportAndFormatterProvider() {
        // This editable panel is also the only transport component type that
        // setResourceSelectionModel can update.
        return new EditableTransportAndFormatterPanel(getProject(), null, getReferenceResourceID(), getImportTarget());
    }

    @Override
    protected final String getPrimaryActionTab() {
        // Final, so the value page stays the primary tab, and it is the second entry in
        // getShownTabs.
        return MultipageConstants.VALUE_PAGE;
    }

    @Override
    protected List<String> getShownTabs() {
        // Order is config, primary action (value) and store; the list is wrapped as unmodifiable
        // so callers cannot change the tab set.
        if(m_shownTabs == null) {
            List<String> temp = new ArrayList<>();
            temp.add(MultipageConstants.CONFIG_PAGE);
            temp.add(getPrimaryActionTab());
            temp.add(MultipageConstants.STORE_PAGE);

            m_shownTabs = Collections.unmodifiableList(temp);
        }
        return m_shownTabs;
    }

    /**
     * A provider for a field editor
     */
    public static class DefaultFieldEditorProvider implements FieldEditorProvider {
        private final TagDataStore store;
        private final TypeMediator mediator;
        private final ActionTypeMediator actionTypeMediator;
        private final TagFrameProvider tagFrameProvider;
        private final ITagContext iTagContext;
        private final TaggedFilePathUtils.BaseDirectory baseDirectory;
        private final FieldActionCategory[] supportedFieldActionGroups;

        /**
         * Arguments are kept as given, including the varargs array of supported categories, and
         * are passed to every editor this provider creates.
         */
        public DefaultFieldEditorProvider(final TagDataStore store, final TypeMediator mediator, final ActionTypeMediator actionTypeMediator, final TagFrameProvider tagFrameProvider, final ITagContext iTagContext, final TaggedFilePathUtils.BaseDirectory baseDirectory, final FieldActionCategory... supportedFieldActionGroups) {
            this.store = store;
            this.mediator = mediator;
            this.actionTypeMediator = actionTypeMediator;
            this.tagFrameProvider = tagFrameProvider;
            this.iTagContext = iTagContext;
            this.baseDirectory = baseDirectory;
            this.supportedFieldActionGroups = supportedFieldActionGroups;
        }

        @Override
        public FieldEditor<MessageFieldNode> createFieldEditor() {
            // Each call builds a new DefaultFieldEditor from the stored arguments and the
            // UserProfile singleton.
            return new DefaultFieldEditor(UserProfile.getInstance(), store, mediator, actionTypeMediator, tagFrameProvider, iTagContext, baseDirectory, supportedFieldActionGroups);
        }
    }

}
