/*
 * Configures the send-reply message editor for stub Send Output reply actions, in the same way as
 * StubPublishEditor. It has one configuration tab with the header settings above the message
 * editor, schema-rule field settings, and a stub message editor panel with a stub toolbar. It
 * differs in its base class, in its constructor taking a ReceiveRequestProvider, and in not
 * overriding the pane factory.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.a3.a3GUI.DefaultMessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3utils.DataModelSchemaRulesMessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.ghTester.gui.ReceiveRequestProvider;
import com.talnoro.ghTester.gui.SendReplyActionEditor;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;

import info.clearthought.layout.TableLayout;

import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

class StubSendReplyEditor extends SendReplyActionEditor {
    public StubSendReplyEditor(final Project project, final TagDataStore dataStore, final TagFrameProvider tagFrameProvider, final ReceiveRequestProvider requestProvider,
            final String referenceResourceResourceID, final MessageDefinitionProvider<MessageDefinition> messageDefProvider, final ImportTarget importTarget) {
        super(project, dataStore, tagFrameProvider, requestProvider, referenceResourceResourceID, messageDefProvider, importTarget);
    }

    @Override
    protected MessageFieldNodeSettings createMessageFieldNodeSettings() {
        // Wraps the base class's field-node settings so the data-model schema rules apply on top
        // of the defaults.
        return new DataModelSchemaRulesMessageFieldNodeSettings(super.createMessageFieldNodeSettings());
    }

    @Override
    protected List<String> getShownTabs() {
        // A single-element list, so the configuration page is the only tab shown.
        return Collections.singletonList(MultipageConstants.CONFIG_PAGE);
    }

    @Override
    protected JComponent createConfigPanel() {
        final JComponent panel = super.createConfigPanel();
        // The column fills the width. The rows are the header at its preferred height, a 5-pixel
        // spacer, then the message editor filling the rest.
        panel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5d, TableLayout.FILL } }));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(getHeaderSettingsPanel(), "0,0");
        // Row 2 is used because row 1 is the spacer; constraints read as column,row.
        panel.add(getJpMessageEditorPanel(), "0,2");
        return panel;
    }

    @Override
    protected MessageEditorPanel createNewSupportedMessageEditorPanel() {
        final DefaultMessageEditorPanel panel = new StubMessageEditorPanel(
                createNewProvider(), createNewPostEditProvider(), getContextInfo(),
                getTagDataStore(), getMenuProvider(), createQuickTagAction(),
                getMessageFieldNodeSettings(),
                getExpansionLevel(), getNodeStateMediator(), getTagContext(), getImportTarget(),
                new StubToolbarFactory(getImportTarget(), this, UserProfile.getInstance(), getInterestedInPredicate()));
        // The message model is set after construction rather than passed to the constructor.
        panel.setMessageModel(getMessageModel());

        return panel;
    }
}
