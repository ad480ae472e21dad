/*
 * Abstract editor for subscribe-style message actions that lays out the transport and formatter
 * component, subscriber header settings, message body editor and timeout panel, loads timeout and
 * subscriber settings from a definition and writes the header and body trees back. When the
 * transport changes, the header settings are saved to a config and the header tree is cloned. The
 * header model is then reset, field and filter action groups are copied onto nodes with matching
 * keys, and the settings are restored. Body fields use filter editors limited to validate and
 * store actions, and their resource picker builds a slash-rooted, project-relative path.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.TypeMediator;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.ResourceSelectionSupport;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.project.ProjectSavePane;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.AbstractMessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilterFieldEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorEvent;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SubscriberSettingsPanel;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import info.clearthought.layout.TableLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.resources.IResource;

public abstract class AbstractSubscribeMessageActionEditor<T extends SubscribeActionDefinitionProperties> extends AbstractMessageActionEditor<T> {
    public static final String TIMEOUT_MS_LABEL = GHMessages.AbstractSubscribeMessageActionEditor_timeout;

    /**
     * Created on first use by getTimeoutPanel, so other code should reach it through that getter
     * rather than the field.
     */
    private SubscriberTimeoutComponent timeoutPanel;
    private SubscriberSettingsPanel subscriberSettingsPanel = null;

    public AbstractSubscribeMessageActionEditor(Project project, TagDataStore tds,
            TagFrameProvider tsp, String parentResourceId,
            MessageDefinitionProvider<T> messageDefProvider, ImportTarget importer) {
        super(project, tds, tsp, parentResourceId, messageDefProvider, importer);
    }

    @Override
    protected JComponent createConfigPanel() {
        JComponent ret = super.createConfigPanel();

        // Columns are a preferred-width column and a stretching column between 5-pixel gaps; rows
        // are four content rows between 5-pixel gaps, and only row 5 (the message editor) grows.
        // Each "1,r,3,r" constraint spans columns 1 to 3 of row r.
        ret.setLayout(new TableLayout(new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5 } }));

        ret.add(getTransportAndFormatterComponent().getComponent(), "1,1,3,1");
        ret.add(getHeaderSettingsPanel(), "1,3,3,3");
        ret.add(getJpMessageEditorPanel(), "1,5,3,5");
        ret.add(getTimeoutPanel().getComponent(), "1,7,3,7");

        return ret;
    }

    /**
     * Builds the panel once and attaches the document listener only at creation, so every insert,
     * removal or attribute change in the timeout text fires one MISC_CHANGE event that marks the
     * editor dirty; later calls return the same instance.
     */
    protected SubscriberTimeoutComponent getTimeoutPanel() {
        if (timeoutPanel == null) {
            timeoutPanel = new SubscriberTimeoutComponent(getTagDataStore());
            timeoutPanel.addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {
                    //set editor dirty
                    fireActionEditorChanged(MessageActionEditorEvent.MISC_CHANGE);
                }
    
                @Override
                public void insertUpdate(DocumentEvent e) {
                    //set editor dirty
                    fireActionEditorChanged(MessageActionEditorEvent.MISC_CHANGE);
                }
    
                @Override
                public void changedUpdate(DocumentEvent e) {
                    //set editor dirty
                    fireActionEditorChanged(MessageActionEditorEvent.MISC_CHANGE);
                }
            });
        }
        return timeoutPanel;
    }

    @Override
    public String getToolTip() {
        // The tooltip comes from the header settings panel, so it follows the current subscriber
        // settings.
        return getHeaderSettingsPanel().getToolTipText();
    }

    @Override
    protected SubscriberSettingsPanel getHeaderSettingsPanel() {
        if (subscriberSettingsPanel == null) {
            subscriberSettingsPanel = new SubscriberSettingsPanel(getProject(), getTagDataStore(), this, getContextInfo());
            subscriberSettingsPanel.addSettingsPanelListener(getA3HeaderPanelListener());
        }

        return subscriberSettingsPanel;
    }

    @Override
    public void setResourceSelectionModel(ResourceSelectionModel model) { 
        // Only an editable transport panel receives the selection model; with any other component
        // type the call has no effect.
        if (getTransportAndFormatterComponent() instanceof EditableTransportAndFormatterPanel) {
            ((EditableTransportAndFormatterPanel)getTransportAndFormatterComponent()).setResourceSelectionModel(model);
        }
    }

    @Override
    public void writeConfigTabState(T messageDef) {
        // Only the header and body trees are written here, each taken from the live model root
        // through cloneNode; timeout values are not written by this method.
        messageDef.setHeader(getHeaderModel().getRoot().cloneNode());
        messageDef.setBody(getMessageModel().getRoot().cloneNode());
    }

    @Override
    protected String getHeaderMessageType() {
        return ".subscribe";
    }

    @Override
    protected void setMessageConfiguration(final T messageDefinition) {
        // The base configuration is applied first, then the timeout and its tolerance are pushed
        // into the timeout panel.
        super.setMessageConfiguration(messageDefinition);

        getTimeoutPanel().setTimeout(messageDefinition.getTimeout());
        getTimeoutPanel().setTimeoutTolerance(messageDefinition.getTimeoutTolerance());
    }

    @Override
    protected void setSubscribeConfig(final T messageDefinition) {
        // The current transport ID is set on the header panel before its saved subscriber
        // configuration is restored, so the restore runs against the selected transport.
        getHeaderSettingsPanel().setTransportID(getTransportAndFormatterComponent().getTransportID());
        getHeaderSettingsPanel().restoreState(messageDefinition.getSubscriberConfig());
    }

    @Override
    protected MessageFieldNodeStateMediator createMessageFieldNodeStateMediator() {
        // A node's state is decided by whether MessageProcessingUtils reports it as processed.
        return MessageProcessingUtils::isProcessedNode;
    }

    @Override
    public QuickTagAction createQuickTagAction() {
        return new SubscribeQuickTagAction(getTagDataStore(), this);
    }

    /**
     * Keeps one selected path string and lets the user pick a message resource in the project; the
     * dialog opens at the deepest existing resource along the current path.
     */
    private static class ProjectMessageResourceSupport implements ResourceSelectionSupport {
        private final Project project;
        private String selectedPath = null;

        public ProjectMessageResourceSupport(Project project) {
            this.project = project;
        }

        @Override
        public String getSelectedPath() {
            return selectedPath;
        }

        @Override
        public void setSelectedPath(final String path) {
            selectedPath = path;
        }

        @Override
        public boolean showDialog(JComponent parent) {
            boolean ret = false;

            // Anonymous subclass only replaces the banner title, subtitle and icon of the save
            // pane.
            ProjectSavePane resourceSelector = new ProjectSavePane(project) {
                @Override
                protected void setBannerPanel(final BannerPanel bp) {
                    bp.setTitle(GHMessages.AbstractSubscribeMessageActionEditor_selectRes);
                    bp.setSubtitle(GHMessages.AbstractSubscribeMessageActionEditor_chooseALocation);
                    bp.setIcon(ImageRegistry.getImage(SharedImages.OPEN));
                }
            };

            int option = resourceSelector.showDialog(parent,
                    GHMessages.AbstractSubscribeMessageActionEditor_selectRes, new String[][] {
                        { ".ghm", GHMessages.AbstractSubscribeMessageActionEditor_message}
                    },
                    getClosestResourceToPath(),
                    false);

            // The path is replaced only when the dialog is approved; on any other result the
            // previous path stays and false is returned.
            if (option == JFileChooser.APPROVE_OPTION) {
                String folder = resourceSelector.getFolder().getProjectRelativePath().toString();
                String name = resourceSelector.getName();
                // Example: folder "msgs" and name "a.ghm" give "/msgs/a.ghm"; a null name gives
                // "/msgs"; a folder already starting with "/" is kept as is.
                if (name != null) {
                    name = '/' + name;
                } else {
                    name = "";
                }

                if ( ! folder.startsWith("/")) {
                    folder = "/" + folder;
                }

                selectedPath = folder + name;
                ret = true;
            }

            return ret;
        }

        /**
         * Looks up growing prefixes of the path under the project root and returns the deepest one
         * found. Example: for "/a/b/c", where "a" and "a/b" exist but "a/b/c" does not, it tries
         * "a", "a/b", "a/b/c" and returns the "a/b" resource. Returns null when no path is set or
         * the first segment is missing.
         */
        private IResource getClosestResourceToPath() {
            if (selectedPath == null) {
                return null;
            }

            IResource ret = null;
            StringBuilder sb = new StringBuilder();
            for (String pathElem : selectedPath.split("/")) { //$NON-NLS-1$
                // Empty segments from a leading slash or doubled slashes are skipped.
                if ("".equals(pathElem)) { //$NON-NLS-1$
                    continue;
                }

                sb.append(pathElem);
                IResource resource = project.getRoot().findMember(sb.toString());
                if (resource == null) {
                    // The walk stops at the first missing segment, so deeper segments are never
                    // looked up.
                    break;
                }

                ret = resource;
                sb.append("/"); //$NON-NLS-1$
            }

            return ret;
        }
    }

    @Override
    protected FieldEditorProvider createNewProvider() {
        // Field editors created here offer only validate and store field actions.
        return new FilterFieldEditorProvider(
                getTagDataStore(), 
                new DefaultTypeMediator(getContextInfo()),
                this,
                getTagFrameProvider(),
                createProjectBaseDirectory(),
                getProject(),
                FieldActionCategory.VALIDATE,
                FieldActionCategory.STORE);
    }

    @Override
    protected MessageEditorPanel createNewSupportedMessageEditorPanel() {
        MessageEditorPanel panel = super.createNewSupportedMessageEditorPanel();
        // Sets the panel's field editor category to validate.
        panel.setFieldEditorCategory(FieldActionCategory.VALIDATE);
        return panel;
    }

    @Override
    public void transportSelected(String transportID) {
        SimpleXMLConfig config = new SimpleXMLConfig();
        getHeaderSettingsPanel().saveState(config);

        if (transportID != null){
            TransportTemplate.TransportMapperUtils utils = TransportUtils.getTransportMapperUtils(getProject(), transportID);
            if ( utils != null ) {
                utils.setConsumerType(config, false);
            }
        }
        //save old root node
        MessageFieldNode oldRoot = getHeaderModel().getRoot().cloneNode();

        getHeaderSettingsPanel().setTransportID(transportID);
        fireActionEditorChanged(MessageActionEditorEvent.TRANSPORT_CHANGE);

        updateSubscribeHeaderModel();
        setHeaderMessageType(transportID);

        //copy things from old root node to avoid re-creation of field actions after changing
        //transport if possible
        retainFieldAndFilterActions(oldRoot);
        // Restores the saved, consumer-type-adjusted settings after the header rebuild.
        getHeaderSettingsPanel().restoreState(config);
    }

    /**
     * Nodes are matched by their keys in the flattened trees. Nodes only in the old tree are
     * dropped, and nodes only in the new tree keep their own action groups.
     */
    private void retainFieldAndFilterActions(MessageFieldNode oldRoot) {
        Map<String, MessageFieldNode> oldNodes = MessageProcessingUtils.flattenTree(oldRoot);
        Map<String, MessageFieldNode> newNodes = MessageProcessingUtils.flattenTree(getHeaderModel().getRoot());

        Map<String, MessageFieldNode> matched = new HashMap<String, MessageFieldNode>();
        for (Iterator<String> i = oldNodes.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            if( newNodes.containsKey(key) ){
                matched.put(key, oldNodes.get(key));
            }
        }

        // Both trees are looked up again by each matched key, and the source node's groups are
        // copied onto the target node.
        for (Iterator<String> i = matched.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            MessageFieldNode sourceNode = oldNodes.get(key);
            MessageFieldNode targetNode = newNodes.get(key);
            copyNode(sourceNode, targetNode);
        }
    }

    /**
     * Copies the field and filter actions from the given source MessageFieldNode to the given target MessageFieldNode.
     */
    private void copyNode(MessageFieldNode sourceNode, MessageFieldNode targetNode) {
        // A missing node on either side skips the copy instead of failing.
        if (sourceNode == null || targetNode == null) {
            return;
        }

        targetNode.setFieldActionGroup(sourceNode.getFieldActionGroup());
        targetNode.setFilterActionGroup(sourceNode.getFilterActionGroup());
    }
    
    /**
     * Builds a blank node of the root's type with an empty value and copies it onto the existing
     * root object, so the model keeps the same root instance; reload then refreshes any views.
     */
    private void updateSubscribeHeaderModel() {
        MessageFieldNode root = getHeaderModel().getRoot();
        MessageFieldNode newRoot = root.createNewNode();
        newRoot.setValue("", root.getType());
        getHeaderModel().getRoot().copyOf(newRoot);
        getHeaderModel().reload();
    }

    @Override
    protected final String getPrimaryActionTab() {
        // Final, so every subscribe editor opens on the assert page as its primary tab.
        return MultipageConstants.ASSERT_PAGE;
    }
    
    //================================================================================================
    public static class FilterFieldEditorProvider implements FieldEditorProvider {

        private final TagDataStore store;
        private final TypeMediator mediator;
        private final ActionTypeMediator actionTypeMediator;
        private final TagFrameProvider tagFrameProvider;
        private final TaggedFilePathUtils.BaseDirectory baseDirectory;
        /**
         * The varargs array is stored as passed and handed to every editor created.
         */
        private final FieldActionCategory[] supportedFieldActionGroups;
        private final Project project;

        public FilterFieldEditorProvider(TagDataStore store, TypeMediator mediator, ActionTypeMediator actionTypeMediator,
                TagFrameProvider tagFrameProvider, TaggedFilePathUtils.BaseDirectory baseDirectory, Project project, FieldActionCategory... supportedFieldActionGroups) {
            this.store = store;
            this.mediator = mediator;
            this.actionTypeMediator = actionTypeMediator;
            this.tagFrameProvider = tagFrameProvider;
            this.baseDirectory = baseDirectory;
            this.project = project;
            this.supportedFieldActionGroups = supportedFieldActionGroups;
        }

        @Override
        public FieldEditor<MessageFieldNode> createFieldEditor() {
            FilterFieldEditor editor = new FilterFieldEditor(store, mediator, actionTypeMediator, tagFrameProvider, baseDirectory, supportedFieldActionGroups);
            editor.setResourceSelectionSupport(new ProjectMessageResourceSupport(project));
            return editor;
        }
    }

}
