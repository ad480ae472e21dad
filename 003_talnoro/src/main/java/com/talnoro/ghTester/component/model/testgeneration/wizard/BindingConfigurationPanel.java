/*
 * Wizard step that shows a SOAP bindings chooser seeded from the MEP properties, then turns the
 * user's choice into shared wizard state. The constructor builds and fills the chooser before
 * laying it out. When next() runs, it stores the start and end schema properties in the
 * WizardContext. It also derives a WSDLPartsSettings for each side and registers a node filter
 * built on the start side. It then hands control to a StructureConfigurationPanel that is created
 * once and reused.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.ghTester.schema.WSDLPartsSettings;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.design.ui.componentview.actions.INOUTSOAPBindingsPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Provider;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * Thin wrapper for the binding chooser panel.
 */
class BindingConfigurationPanel extends WizardPanel {

    private final Project m_project;
    private final IApplicationItem m_opItem;
    
    /**
     * Stays null until getNextPanel first runs, and that instance is then reused, so stepping back
     * and forward keeps the same next panel.
     */
    private StructureConfigurationPanel m_structurePanel;
    /**
     * Built and seeded in the constructor; next() reads the schema properties of its start and end
     * sub-panels.
     */
    private final INOUTSOAPBindingsPanel m_panel;
    private final boolean m_includeOptionalFields;

	private final MEPProperties m_props;

	private final MessageFieldNodeSettings m_editingSettings;
    
    public BindingConfigurationPanel( Project project, IApplicationItem operation, MEPProperties props, boolean includeOptionalFields, MessageFieldNodeSettings editingSettings) {
        m_project = project;
        m_opItem = operation;
		this.m_props = props;
        m_includeOptionalFields = includeOptionalFields;
        m_editingSettings = editingSettings;
        
        // The chooser gets the project's application model and the MEP type derived from the same
        // props it is then seeded with.
        m_panel = new INOUTSOAPBindingsPanel(m_project.getApplicationModel(), MEPPropertiesUtils.getMEPType(props));
        m_panel.setValue( props );
        
        // This runs last because the layout adds m_panel, which must already exist.
        X_buildPanel();
    }
    
    /**
     * This step can never end the wizard, so the user has to continue to the structure step.
     */
    public boolean canFinish() {
        return false;
    }
    
    public boolean hasNext() {
        return true;
    }
    
    @Override
    public WizardPanel next() {
    	WizardContext wc = getWizardContext();
    	
        SchemaProperties startProps = m_panel.getStartBindingsPanel().getSchemaProperties();
        SchemaProperties endProps = m_panel.getEndBindingsPanel().getSchemaProperties();

        
        wc.setAttribute( "tests.startBindingsMap", startProps );
        wc.setAttribute( "tests.endBindingsMap", endProps );

        // The unwrapped message-field settings are read from the context and shared by both
        // WSDLPartsSettings built below.
        MessageFieldNodeSettings unwrappedSettings = (MessageFieldNodeSettings) wc.getAttribute("tests.unwrapped.mfnSettings");
        
        // Payload 0 pairs with the start bindings and payload 1 with the end bindings, so the
        // start/end order here must match the two context keys set above.
        final WSDLPartsSettings startSettings = new WSDLPartsSettings(unwrappedSettings, m_props.getPayload(0).getSchema(), m_props.getPayload(0).getRoot(), startProps);
        final WSDLPartsSettings settings = new WSDLPartsSettings(unwrappedSettings, m_props.getPayload(1).getSchema(), m_props.getPayload(1).getRoot(), endProps);
        
        wc.setAttribute("tests.start.mfnSettings", startSettings);
        wc.setAttribute("tests.end.mfnSettings", settings);

        // The filter passes a node only when the start-side settings include its associated
        // definition; the end-side settings play no part.
        wc.setAttribute("tests.editingfilter", new AbstractMEPTreeModel.NodeFilter() {
            @Override
            public boolean pass(final MessageFieldNode node) {
                // The display path is passed as a Provider, so it is built only when isIncluded
                // asks for it rather than for every node.
                return startSettings.isIncluded(node.getAssocDef(), new Provider<String>() {
                    @Override
                    public String get() {
                        return MessageFieldNodePath.getDisplayPath((PathNode) node);
                    }
                });
            }
        });
        
        return getNextPanel();
    }
    
    @Override
    public boolean validateNext( List<String> progressMessages )
    {
        return true;
    }
    
    protected WizardPanel getNextPanel() {
    	if (m_structurePanel == null) {
    		m_structurePanel = new StructureConfigurationPanel(m_project, m_opItem, m_includeOptionalFields, m_editingSettings);
    	}
        return m_structurePanel;
    }
    
    /**
     * The banner goes in the north, and the bindings chooser fills the centre with a 5-pixel empty
     * border on each side.
     */
    private void X_buildPanel() {
        BannerPanel bp = new BannerPanel();
        bp.setTitle( GHMessages.BindingConfigurationPanel_bindingConfiguration );
        bp.setSubtitle( GHMessages.BindingConfigurationPanel_pleaseSelectTheBinding );
        m_panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        
        setLayout( new BorderLayout() );
        add( bp, BorderLayout.NORTH );
        add( m_panel, BorderLayout.CENTER );
    }

}
