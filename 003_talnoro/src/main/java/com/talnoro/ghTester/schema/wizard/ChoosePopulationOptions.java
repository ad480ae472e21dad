/*
 * Wizard page for message field options of a chosen schema root, with the settings panel on the
 * left and a preview of the root on the right. loadWizardContext copies the option flags, schema,
 * root and properties out of the wizard context and rebuilds the preview. validateNext,
 * validateBack and validateFinish all write the flags and the divider position back under the same
 * keys. The page is the wizard's last, and finishing hands the context to SchemaWizardUtils.
 * Toggling text nodes or optional fields refreshes the preview at once.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodeSettingsPanel;
import com.talnoro.ghTester.schema.WSDLPartsSettings;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.roots.ISchemaRootPreview;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.core.runtime.IProgressMonitor;

public class ChoosePopulationOptions extends WizardPanel {

    private final SchemaProvider m_schemaProvider;

    /**
     * Null when no preview could be built, in which case X_updatePreviewPanel does nothing.
     */
    private ISchemaRootPreview m_previewPanel;

    private final JPanel m_jpPreview = new JPanel();
    private JSplitPane m_splitPane = null;

    private String m_selectedRoot;
    private Schema m_schema;
    private MessageFieldNodeSettingsPanel m_settingsPanel;
    private SchemaProperties m_props;

    public ChoosePopulationOptions(SchemaProvider schemaProvider) {
        m_schemaProvider = schemaProvider;

        buildPanel();
    }

    /**
     * Three layout rows: the banner, a 5-pixel gap, and the split pane filling the rest.
     */
    private void buildPanel() {
        this.setLayout(new TableLayout(new double[][] {
                { TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.FILL }
        }));

        final BannerPanel banner = new BannerPanel();
        banner.setTitle(GHMessages.ChoosePopulationOptions_options);
        banner.setSubtitle(GHMessages.ChoosePopulationOptions_optionsAppliedWhenSelecteSchema);
        banner.setIcon(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/transportManager/images/transport.png")); //$NON-NLS-1$

        m_settingsPanel = new MessageFieldNodeSettingsPanel(null, false);



        // Only these two check boxes refresh the preview, because the preview settings built in
        // X_updatePreviewPanel take just these two values from the panel.
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                X_updatePreviewPanel();
            }
        };
        m_settingsPanel.getIncludeTextNodes().addActionListener(al);
        m_settingsPanel.getIncludeOptionalFields().addActionListener(al);


        add(banner, "0,0"); //$NON-NLS-1$

        double[][] pre = { { TableLayout.FILL }, { TableLayout.FILL } };

        m_jpPreview.setLayout(new TableLayout(pre));

        // No schema is known at construction, so this shows the error panel until
        // loadWizardContext supplies one.
        buildPreviewPanel();

        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_settingsPanel, m_jpPreview);

        // Replaced by the divider position saved in the wizard state each time loadWizardContext
        // runs.
        m_splitPane.setDividerLocation(.5);
        m_splitPane.setDividerSize(5);

        add(m_splitPane, "0,2"); //$NON-NLS-1$
    }

    /**
     * Refills the single preview cell. It shows a schema preview when the provider has a root
     * factory for the current schema's name; otherwise it shows an error panel and resets
     * m_previewPanel to null.
     */
    private void buildPreviewPanel() {
        m_jpPreview.removeAll();

        boolean addErrorPanel = true;

        if (m_schema != null) {
            ISchemaRootSelectableFactory schemaRootSelectableFactory = m_schemaProvider.getSchemaRootSelectableFactoryBySchema(m_schema.getName());
            if (schemaRootSelectableFactory != null) {
                m_previewPanel = schemaRootSelectableFactory.createSchemaRootPreview(m_schemaProvider, null);

                m_jpPreview.add(new JScrollPane(m_previewPanel.getComponent()), "0,0"); //$NON-NLS-1$
                addErrorPanel = false;
            }
        }

        if (addErrorPanel) {
            m_jpPreview.add(ErrorPanel.createEtched(GHMessages.ChoosePopulationOptions_noValidRootSelected), "0,0"); //$NON-NLS-1$
            m_previewPanel = null;
        }

        // Lays the panel out again after its child was swapped.
        m_jpPreview.validate();
    }

    /**
     * Ends the wizard: hasNext is false, next returns null and canFinish is true.
     */
    public boolean hasNext() {
        return false;
    }

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
    }

    @Override
    public void loadWizardContext(WizardContext context) {
        Boolean text = (Boolean) context.getAttribute("content.textnode"); //$NON-NLS-1$
        Boolean optional = (Boolean) context.getAttribute("content.optionalfield"); //$NON-NLS-1$
        Boolean anyOrder = (Boolean) context.getAttribute("assert.anyorder"); //$NON-NLS-1$
        Boolean ignoreMissing = (Boolean) context.getAttribute("assert.ignoremissing"); //$NON-NLS-1$
        Boolean ignoreAdditional = (Boolean) context.getAttribute("assert.ignoreadditional"); //$NON-NLS-1$
        Boolean validateTimeBased = (Boolean) context.getAttribute("assert.validatetimebased"); //$NON-NLS-1$

        m_settingsPanel.setValue(new DefaultMessageFieldNodeSettings(text, optional, anyOrder, ignoreMissing, ignoreAdditional, validateTimeBased));

        // Cleared first, so a context with no schema name keeps no schema from an earlier visit.
        m_schema = null;
        m_selectedRoot = null;

        String selectedSchema = (String) context.getAttribute("schema.name"); //$NON-NLS-1$
        m_props = (SchemaProperties) context.getAttribute("schema.properties"); //$NON-NLS-1$

        if (selectedSchema != null) {
            m_schema = m_schemaProvider.getSchema(selectedSchema);
        }

        m_selectedRoot = (String) context.getAttribute("schema.root"); //$NON-NLS-1$

        // The order matters: the preview must be rebuilt for the new schema before the settings
        // are pushed into it.
        buildPreviewPanel();
        X_updatePreviewPanel();

        // The panel state attribute must already be in the context; it carries the divider
        // position across visits.
        SchemaWizardPanelState state = (SchemaWizardPanelState) context.getAttribute("schema.root.selection.panel.state"); //$NON-NLS-1$
        m_splitPane.setDividerLocation(state.getDividerLocation());

    }

    @Override
    public WizardPanel next() {
        return null;
    }

    /**
     * Never rejects. It saves the page's options into the context, so they persist whichever way
     * the user leaves the page.
     */
    @Override
    public boolean validateNext(List<String> problems) {
        X_updateContext(getWizardContext());
        return true;
    }

    public boolean validateBack(List<String> problems) {
        return validateNext(problems);
    }

    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(List<String> problems) {
        return validateNext(problems);
    }

    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        return SchemaWizardUtils.applySchemaToCompleteWizard(monitor, this, getWizardContext(), m_schemaProvider);
    }

    /**
     * The keys mirror those read in loadWizardContext, so values survive a round trip. The divider
     * position goes into the existing panel state object, not into a new attribute.
     */
    private void X_updateContext(WizardContext context) {
        MessageFieldNodeSettings settings = m_settingsPanel.getValue();
        context.setAttribute("content.textnode", settings.isIncludeTextNodes()); //$NON-NLS-1$
        context.setAttribute("content.optionalfield", settings.isIncludeOptionalFields()); //$NON-NLS-1$
        context.setAttribute("assert.anyorder", settings.isAnyOrder()); //$NON-NLS-1$
        context.setAttribute("assert.ignoremissing", settings.isIgnoreMissing()); //$NON-NLS-1$
        context.setAttribute("assert.ignoreadditional", settings.isIgnoreAdditional()); //$NON-NLS-1$
        context.setAttribute("assert.validatetimebased", settings.isEnableTimeBasedValidation()); //$NON-NLS-1$

        SchemaWizardPanelState state = (SchemaWizardPanelState) context.getAttribute("schema.root.selection.panel.state"); //$NON-NLS-1$
        state.setDividerLocation(m_splitPane.getDividerLocation());
    }

    /**
     * Takes include-optional-fields and include-text-nodes from the panel and every other setting
     * from WorkspaceSettings. WSDLPartsSettings then adapts the result for the root, schema and
     * properties before the preview is shown.
     */
    private void X_updatePreviewPanel() {
        // Read once per call, so the preview shows the panel as it is now; the check box listeners
        // call again on each change.
        final MessageFieldNodeSettings value = m_settingsPanel.getValue();

        if (m_previewPanel != null) {
            MessageFieldNodeSettings settings = new ForwardingMessageFieldNodeSettings() {
                MessageFieldNodeSettings delegate = WorkspaceSettings.getInstance();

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
            settings = WSDLPartsSettings.getSettings(settings, m_selectedRoot, m_schema, m_props);
            m_previewPanel.showPreview(m_schema, m_selectedRoot, settings);
        }
    }
}
