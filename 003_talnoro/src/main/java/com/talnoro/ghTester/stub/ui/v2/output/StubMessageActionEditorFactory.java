/*
 * Builds the two message action editors used for stub output: one that sends a reply to a received
 * request and one that publishes a message. Both editor subclasses make the same changes to their
 * parent. They wrap the parent's field-node settings in
 * DataModelSchemaRulesMessageFieldNodeSettings, show only the configuration page, and lay that
 * page out as a header above a message editor. They also swap in a StubMessageEditorPanel that
 * uses a StubToolbarFactory. Each static factory method calls init() on the new editor and returns
 * what init() returns, so callers never get the bare constructed instance.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.a3.a3GUI.DefaultMessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.DataModelSchemaRulesMessageFieldNodeSettings;
import com.talnoro.ghTester.gui.PublishMessageActionEditor;
import com.talnoro.ghTester.gui.ReceiveRequestProvider;
import com.talnoro.ghTester.gui.SendReplyActionEditor;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;

import info.clearthought.layout.TableLayout;

import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Holds only static factory methods and the two private editor subclasses; it keeps no state of
 * its own.
 */
class StubMessageActionEditorFactory {
    /**
     * Only the reply editor takes requestProviderForStub, which is handed unchanged to
     * SendReplyActionEditor.
     */
    public static MessageActionEditor createStubSendReplyEditor(final Project project, final TagDataStore tds, final TagFrameProvider tdf, final ReceiveRequestProvider requestProviderForStub, final String referenceResourceId, final MessageDefinitionProvider<MessageDefinition> nodeDefinitionProvider, final ImportTarget importTarget) {
        return new StubSendReplyEditor(project, tds, tdf, requestProviderForStub, referenceResourceId, nodeDefinitionProvider, importTarget).init();
    }

    public static MessageActionEditor createStubPublishEditor(final Project project, final TagDataStore tds, final TagFrameProvider tdf, final String referenceResourceId, final MessageDefinitionProvider<MessageDefinition> nodeDefinitionProvider, final ImportTarget importTarget) {
        return new StubPublishEditor(project, tds, tdf, referenceResourceId, nodeDefinitionProvider, importTarget).init();
    }

    /**
     * Reply editor for stubs; its overrides match StubPublishEditor line for line, so a change to
     * one usually belongs in both.
     */
    private static class StubSendReplyEditor extends SendReplyActionEditor {
        public StubSendReplyEditor(final Project project, final TagDataStore tds, final TagFrameProvider tdf, final ReceiveRequestProvider requestProviderForStub, final String referenceResourceId, final MessageDefinitionProvider<MessageDefinition> nodeDefinitionProvider, final ImportTarget importTarget) {
            super(project, tds, tdf, requestProviderForStub, referenceResourceId, nodeDefinitionProvider, importTarget);
        }

        @Override
        protected MessageFieldNodeSettings createMessageFieldNodeSettings() {
            // Builds on the settings the parent would create by passing them into the wrapper,
            // rather than building settings from scratch.
            return new DataModelSchemaRulesMessageFieldNodeSettings(super.createMessageFieldNodeSettings());
        }

        @Override
        protected List<String> getShownTabs() {
            // With a single entry, the configuration page is the only tab shown; singletonList is
            // immutable, so callers cannot add tabs to it.
            return Collections.singletonList(MultipageConstants.CONFIG_PAGE);
        }

        @Override
        protected JComponent createConfigPanel() {
            // The panel built by the parent is reused as the container, but its layout is replaced
            // below before the two children are added.
            final JComponent realPane = super.createConfigPanel();

            // One column that fills the width, and three rows: the header at its preferred height,
            // a fixed 5-pixel gap, and the message editor taking the remaining height. Cell "0,0"
            // is column 0, row 0; "0,2" is row 2, which skips the gap row.
            realPane.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.FILL}}));
            realPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            realPane.add(getHeaderSettingsPanel(), "0,0");
            realPane.add(getJpMessageEditorPanel(), "0,2");

            return realPane;
        }

        @Override
        protected MessageEditorPanel createNewSupportedMessageEditorPanel() {
            // The panel draws every argument from this editor's own providers and settings. The
            // toolbar factory receives this editor as its LinkedStateListener argument and
            // getInterestedInPredicate() as its node-cycling predicate.
            final DefaultMessageEditorPanel panel = new StubMessageEditorPanel(
                    createNewProvider(),
                    createNewPostEditProvider(),
                    getContextInfo(),
                    getTagDataStore(),
                    getMenuProvider(),
                    createQuickTagAction(),
                    getMessageFieldNodeSettings(),
                    getExpansionLevel(),
                    getNodeStateMediator(),
                    getTagContext(), getImportTarget(), new StubToolbarFactory(
                            getImportTarget(), this,
                            UserProfile.getInstance(),
                            getInterestedInPredicate()));
            // The model is set after construction, so the new panel shows the editor's current
            // message model.
            panel.setMessageModel(getMessageModel());
            return panel;
        }
    }

    /**
     * Publish editor for stubs; it differs from the reply editor only by also choosing the publish
     * pane.
     */
    private static class StubPublishEditor extends PublishMessageActionEditor {
        private StubPublishEditor(final Project project, final TagDataStore tds, final TagFrameProvider tdf, final String referenceResourceId, final MessageDefinitionProvider<MessageDefinition> nodeDefinitionProvider, final ImportTarget importTarget) {
            super(project, tds, tdf, referenceResourceId, nodeDefinitionProvider, importTarget);
        }

        @Override
        protected MessageFieldNodeSettings createMessageFieldNodeSettings() {
            return new DataModelSchemaRulesMessageFieldNodeSettings(super.createMessageFieldNodeSettings());
        }

        @Override
        protected A3GUIPane createPublishPane(final A3GUIFactory factory, final Transport transport, final TagSupport tagDataStore) {
            // Uses the producer pane that the supplied factory gives for this transport and tag
            // support.
            return factory.getProducerPane(transport, tagDataStore);
        }

        @Override
        protected List<String> getShownTabs() {
            return Collections.singletonList(MultipageConstants.CONFIG_PAGE);
        }
        
        @Override
        protected JComponent createConfigPanel() {
            final JComponent realPane = super.createConfigPanel();

            realPane.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.FILL}}));
            realPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            realPane.add(getHeaderSettingsPanel(), "0,0");
            realPane.add(getJpMessageEditorPanel(), "0,2");

            return realPane;
        }
        
        @Override
        protected MessageEditorPanel createNewSupportedMessageEditorPanel() {
            // Built the same way as in StubSendReplyEditor, with this editor passed as the
            // toolbar's linked-state listener.
            final DefaultMessageEditorPanel panel = new StubMessageEditorPanel(
                    createNewProvider(),
                    createNewPostEditProvider(),
                    getContextInfo(),
                    getTagDataStore(),
                    getMenuProvider(),
                    createQuickTagAction(),
                    getMessageFieldNodeSettings(),
                    getExpansionLevel(),
                    getNodeStateMediator(),
                    getTagContext(), 
                    getImportTarget(), 
                    new StubToolbarFactory(
                        getImportTarget(), 
                        this,
                        UserProfile.getInstance(),
                        getInterestedInPredicate()));
            // Done after construction so the panel displays the editor's current message model.
            panel.setMessageModel(getMessageModel());
            return panel;
        }
        
    }
}
