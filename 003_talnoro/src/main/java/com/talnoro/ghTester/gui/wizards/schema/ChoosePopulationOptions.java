/*
 * Second wizard step, where the user sets content and assertion options for the chosen schema root
 * and sees a live preview of the result beside them. loadWizardContext reads six option flags, the
 * schema name, the root ID and the schema properties from the shared WizardContext. It then
 * rebuilds the preview panel and refreshes it, and ticking either include checkbox refreshes it
 * again. Leaving the step by next, back or finish runs X_updateContext, which writes the six flags
 * and the split pane divider location back into the context. processFinish then passes that
 * context to SchemaWizardUtils to apply the schema.
 */
package com.talnoro.ghTester.gui.wizards.schema;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodeSettingsPanel;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.ghTester.schema.WSDLPartsSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.roots.ISchemaRootPreview;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The options here can be used before previewing. As they may have an impact on
 * the preview, they must be set before the preview can be shown.
 */
public class ChoosePopulationOptions extends WizardPanel {

    private final SchemaProvider m_schemaProvider;

    /**
     * Null whenever no preview factory exists for the current schema; X_updatePreviewPanel then
     * does nothing.
     */
    private ISchemaRootPreview m_previewPanel;

    /**
     * Single container reused across rebuilds; its one cell holds either the preview inside a
     * scroll pane or an error panel.
     */
    private final JPanel m_jpPreview = new JPanel();

    private JSplitPane m_splitPane = null;

    private String m_selectedRoot;

    private Schema m_schema;

    private MessageFieldNodeSettingsPanel m_settingsPanel;

    /**
     * Schema properties taken from the context and passed on to WSDLPartsSettings when the preview
     * settings are built.
     */
    private Map<String, SchemaProperty> m_props;

    public ChoosePopulationOptions(SchemaProvider schemaProvider) {
        this.m_schemaProvider = schemaProvider;
        buildPanel();
    }

    protected void buildPanel() {
        // One column filling the width; the rows are the banner at preferred height, a 5 pixel
        // gap, and the split pane taking the rest.
        setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL} }));
        BannerPanel banner = new BannerPanel();
        banner.setTitle("Options (Step 2 of 2)");
        banner.setSubtitle("The options below will be applied when applying the selected schema to the message");
        banner.setIcon(GeneralUtils.getIcon("com/talnoro/a3/a3GUI/transportManager/images/transport.png"));

        m_settingsPanel = new MessageFieldNodeSettingsPanel(null, false);
        // One listener is shared by both include checkboxes, so a click on either re-renders the
        // preview with the new values.
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                X_updatePreviewPanel();
            }
        };
        // Only these two flags drive the preview, because X_updatePreviewPanel overrides just the
        // include-text-nodes and include-optional-fields values.
        m_settingsPanel.getIncludeTextNodes().addActionListener(al);
        m_settingsPanel.getIncludeOptionalFields().addActionListener(al);

        add(banner, "0,0");
        double[][] pre = new double[][] { { TableLayout.FILL }, { TableLayout.FILL } };
        m_jpPreview.setLayout(new TableLayout(pre));
        // At construction m_schema is still null, so this shows the error panel until
        // loadWizardContext supplies a schema.
        buildPreviewPanel();

        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_settingsPanel, m_jpPreview);
        // Initial half split; loadWizardContext replaces it with the location stored in the shared
        // panel state.
        m_splitPane.setDividerLocation(0.5);
        m_splitPane.setDividerSize(5);
        add(m_splitPane, "0,2");
    }

    public void buildPreviewPanel() {
        // Cleared first so the new child replaces the old one in cell 0,0 instead of being added
        // beside it.
        m_jpPreview.removeAll();

        boolean addErrorPanel = true;
        if (m_schema != null) {
            ISchemaRootSelectableFactory schemaRootSelectableFactory = m_schemaProvider.getSchemaRootSelectableFactory(m_schema.getName());
            if (schemaRootSelectableFactory != null) {
                m_previewPanel = schemaRootSelectableFactory.createSchemaRootPreview(m_schemaProvider, null);
                m_jpPreview.add(new JScrollPane(m_previewPanel.getComponent()), "0,0");
                addErrorPanel = false;
            }
        }

        // Reached when no schema is set or the provider has no root selectable factory for its
        // name; nulling m_previewPanel makes later preview updates skip.
        if (addErrorPanel) {
            m_jpPreview.add(ErrorPanel.createEtched("No valid root selected"), "0,0");
            m_previewPanel = null;
        }

        // Revalidates so the swapped child is laid out.
        m_jpPreview.validate();
    }

    @Override
    public boolean hasNext() {
        // Last step: there is no following panel, and next returns null.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialiseFromWizardContext(WizardContext context) {
    }

    @Override
    public void loadWizardContext(WizardContext context) {
        Boolean text = (Boolean) context.getAttribute("content.textnode");
        Boolean optional = (Boolean) context.getAttribute("content.optionalfield");
        Boolean anyOrder = (Boolean) context.getAttribute("assert.anyorder");
        Boolean ignoreMissing = (Boolean) context.getAttribute("assert.ignoremissing");
        Boolean ignoreAdditional = (Boolean) context.getAttribute("assert.ignoreadditional");
        Boolean validateTimeBased = (Boolean) context.getAttribute("assert.validatetimebased");
        m_settingsPanel.setValue(new DefaultMessageFieldNodeSettings(text, optional, anyOrder, ignoreMissing, ignoreAdditional, validateTimeBased));

        // Reset so that a context without a schema name keeps no schema from an earlier load.
        m_schema = null;
        m_selectedRoot = null;

        String selectedSchema = (String) context.getAttribute("schema.name");
        m_props = (Map<String, SchemaProperty>) context.getAttribute("schema.properties");

        if (selectedSchema != null) {
            m_schema = m_schemaProvider.getSchema(selectedSchema);
        }

        m_selectedRoot = (String) context.getAttribute("schema.root");
        // Order matters: the panel must be rebuilt for the new schema before X_updatePreviewPanel
        // runs, since that method only acts on a non-null m_previewPanel.
        buildPreviewPanel();
        X_updatePreviewPanel();

        // This is the state object SchemaSelectionWizardPanel stored under the same key; restoring
        // its divider location keeps the split where it was left.
        SchemaWizardPanelState state = (SchemaWizardPanelState) context.getAttribute("schema.root.selection.panel.state");
        m_splitPane.setDividerLocation(state.getDividerLocation());
    }

    @Override
    public WizardPanel next() {
        return null;
    }

    @Override
    public boolean validateNext(List<String> list) {
        // Always succeeds; back and finish also route here, so the options are saved into the
        // context however the step is left.
        X_updateContext(getWizardContext());
        return true;
    }

    @Override
    public boolean validateBack(List<String> list) {
        return validateNext(list);
    }

    @Override
    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(List<String> list) {
        return validateNext(list);
    }

    @Override
    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        // Finish applies the schema using the context that validateFinish has just updated.
        return SchemaWizardUtils.applySchemaToCompleteWizard(monitor, this, getWizardContext(), m_schemaProvider);
    }

    private void X_updateContext(WizardContext context) {
        MessageFieldNodeSettings settings = m_settingsPanel.getValue();
        context.setAttribute("content.textnode", settings.isIncludeTextNodes());
        context.setAttribute("content.optionalfield", settings.isIncludeOptionalFields());
        context.setAttribute("assert.anyorder", settings.isAnyOrder());
        context.setAttribute("assert.ignoremissing", settings.isIgnoreMissing());
        context.setAttribute("assert.ignoreadditional", settings.isIgnoreAdditional());
        context.setAttribute("assert.validatetimebased", settings.isEnableTimeBasedValidation());

        // The state object is changed in place rather than replaced, so the step that reads it
        // next sees the new divider location.
        SchemaWizardPanelState state = (SchemaWizardPanelState) context.getAttribute("schema.root.selection.panel.state");
        state.setDividerLocation(m_splitPane.getDividerLocation());
    }

    /**
     * update the preview panel based on the current configuration in the
     * wizard.
     */
    private void X_updatePreviewPanel() {
        // Read once and captured, so the anonymous settings below return the checkbox values as
        // they were at this call.
        final MessageFieldNodeSettings value = m_settingsPanel.getValue();
        if (m_previewPanel != null) {
            // Every setting comes from the workspace settings except the two include flags, which
            // come from this panel.
            MessageFieldNodeSettings settings = new ForwardingMessageFieldNodeSettings() {
                MessageFieldNodeSettings delegate = WorkspaceSettings.getInstance();

                @Override
                protected MessageFieldNodeSettings delegate() {
                    return delegate;
                }

                @Override
                public boolean isIncludeOptionalFields() {
                    return value.isIncludeOptionalFields();
                }

                @Override
                public boolean isIncludeTextNodes() {
                    return value.isIncludeTextNodes();
                }
            };

            // The settings returned by WSDLPartsSettings, built from the root, schema and
            // properties, replace the ones given to the preview.
            settings = WSDLPartsSettings.getSettings(settings, m_selectedRoot, m_schema, m_props);

            m_previewPanel.showPreview(m_schema, m_selectedRoot, settings);
        }
    }
}
