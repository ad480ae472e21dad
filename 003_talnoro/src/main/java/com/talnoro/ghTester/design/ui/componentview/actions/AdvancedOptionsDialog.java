/*
 * Shows an OK/Cancel dialog with a banner above a tab pane that starts with one tab of message
 * field node settings. A SOAP bindings tab is added only when setValue finds that a payload schema
 * needs binding settings. The banner's title and subtitle follow the selected tab through two maps
 * keyed by tab component. Callers must call setValue before getStartSettings or getEndSettings,
 * because setValue decides whether those getters wrap the settings with the chosen schema, root
 * and properties. On OK the settings can also be written to the message preferences.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.ghTester.schema.WSDLPartsSettings;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.design.ui.componentview.actions.editors.MessageFieldNodeSettingsPanelWithSave;
import com.talnoro.ghTester.gui.workspace.preferences.MessagePreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class displays a dialog that contains the basic advanced options,
 * like the WSDL bindings and the MessageFieldNodeSettings.
 *
 */
public class AdvancedOptionsDialog extends GHGenericDialog {
    private MessageFieldNodeSettingsPanelWithSave m_settingsPanel;
    private INOUTSOAPBindingsPanel m_bindingsPanel;
    private JTabbedPane m_pane;
    
    private final IApplicationModel m_appModel;
    
    /**
     * The panel that indicates to the user what is currently
     * displayed.
     */
    private BannerPanel m_bannerPanel;
    
    /**
     * Maps the tabs onto the banner title for the dialog.
     */
    private final Map<Component, String> m_bannerTitleMap = new HashMap<Component, String>();
    
    /**
     * Maps onto the banner subtitle for the dialog.
     */
    private final Map<Component, String> m_bannerSubtitleMap = new HashMap<Component, String>();
    
    /**
     * Build order matters: the panels and maps must exist before the change listener is attached,
     * and the size is fixed before centring so that the position uses the final dimensions.
     */
    public AdvancedOptionsDialog(IApplicationModel appModel, MEPType type, Dialog parent) {
        super(parent, GHMessages.AdvancedOptionsDialog_Title, OK_CANCEL);
        m_appModel = appModel;
        
        X_buildGUI(type);
        X_setActions();
        
        X_setSize();
        
        GeneralGUIUtils.centreOnParent(this, getParent());
    }
    
    /**
     * Set the values of the dialog.
     * 
     * @param props The MEP properties.
     * 
     * @param settings The general settings. 
     */
    public void setValue(MEPProperties props, MessageFieldNodeSettings settings) {
        m_settingsPanel.getSettingsPanel().setValue(settings);
        m_bindingsPanel.setValue(props);
        // Either payload's schema needing bindings is enough, and if the first one does, the
        // second is not checked. When bindings are needed the tab is appended and the dialog is
        // resized so its height fits the new tab.
        if (props != null && (TestGenerationUtils.requiresBindingsSettings(m_appModel, props.getPayload(0).getSchema()) || TestGenerationUtils.requiresBindingsSettings(m_appModel, props.getPayload(1).getSchema()))) {
        	m_requiredBindings = true;
            m_pane.addTab(GHMessages.AdvancedOptionsDialog_bindingConfiguration1, m_bindingsPanel);
            X_setSize();
        } else {
        	m_requiredBindings = false;
        }
    }
    
    /**
     * Stays false until setValue runs; both settings getters read it to decide whether to wrap the
     * plain settings.
     */
    private boolean m_requiredBindings = false;
    /**
     * Getter for the MessageFieldNodeSettings with start schema
     * @return MessageFieldNodeSettings with start schema
     */
	public MessageFieldNodeSettings getStartSettings() {
		Object value = m_settingsPanel.getSettingsPanel().getValue();
		// With bindings required, the plain settings become a WSDLPartsSettings holding the start
		// panel's selected schema and root plus its schema properties; otherwise the panel's value
		// is returned unchanged.
		if (m_requiredBindings )
			value = new WSDLPartsSettings((MessageFieldNodeSettings)value, 
					m_bindingsPanel.getStartBindingsPanel().getSelectedSchema(), 
					m_bindingsPanel.getStartBindingsPanel().getSelectedRoot(), 
					getStartSchemaProps());
		return (MessageFieldNodeSettings)value;
	}

    /**
     * Getter for the MessageFieldNodeSettings with end schema
     * @return MessageFieldNodeSettings with end schema
     */
	public MessageFieldNodeSettings getEndSettings() {
		Object value = m_settingsPanel.getSettingsPanel().getValue();
		// Works like getStartSettings but takes the schema, root and properties from the end
		// bindings panel.
		if (m_requiredBindings )
			value = new WSDLPartsSettings((MessageFieldNodeSettings)value, 
					m_bindingsPanel.getEndBindingsPanel().getSelectedSchema(), 
					m_bindingsPanel.getEndBindingsPanel().getSelectedRoot(), 
					getEndSchemaProps());
		return (MessageFieldNodeSettings)value;
	}

	/**
	 * Read straight from the start bindings panel, whether or not the bindings tab was ever added.
	 */
	public SchemaProperties getStartSchemaProps() {
		return m_bindingsPanel.getStartBindingsPanel().getSchemaProperties();
	}
	
	public SchemaProperties getEndSchemaProps() {
		return m_bindingsPanel.getEndBindingsPanel().getSchemaProperties();
	}
    
    
    /**
     * Overriden so that we can save the current settings if need be.
     */
    @Override
    protected void onOK() {
        super.onOK();
        
        // Preferences get the unwrapped panel value, so any chosen bindings are not stored there.
        if (m_settingsPanel.isSaveSettings()) {
            MessagePreferences.applySettingsToPreferences(m_settingsPanel.getSettingsPanel().getValue());
        }
    }
    
    private void X_buildGUI(MEPType type) {
        this.m_pane = new JTabbedPane();
        this.m_settingsPanel = new MessageFieldNodeSettingsPanelWithSave(null);
        // The bindings panel is built here but is not a tab until setValue adds it; its banner
        // entries are still registered below, so the banner is ready once the tab appears.
        this.m_bindingsPanel = new INOUTSOAPBindingsPanel(m_appModel, type);
        
        //set the borders of the panels.
        this.m_settingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.m_bindingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        m_pane.addTab(GHMessages.AdvancedOptionsDialog_messageSetting, m_settingsPanel);
        
        m_bannerPanel = new BannerPanel();
        
        m_bannerTitleMap.put(m_settingsPanel, GHMessages.AdvancedOptionsDialog_selectMessageOption);
        m_bannerSubtitleMap.put(m_settingsPanel, GHMessages.AdvancedOptionsDialog_theOptionswillBeApplied);
        
        m_bannerTitleMap.put(m_bindingsPanel, GHMessages.AdvancedOptionsDialog_bindingConfiguration2);
        m_bannerSubtitleMap.put(m_bindingsPanel, GHMessages.AdvancedOptionsDialog_pleaseSelectTheBinding); 
        
        add(m_bannerPanel, BorderLayout.NORTH);
        add(this.m_pane, BorderLayout.CENTER);

        // Sets the banner for the initially selected settings tab, because the change listener
        // that keeps it updated is only added afterwards.
        X_setBannerText();
    }

    
    private void X_setActions() {
        m_pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                X_setBannerText();
            }
        });
    }
    
    /**
     * Update the banner text to match the currently selected panel.
     */
    private void X_setBannerText() {
        Component key = m_pane.getSelectedComponent();
        // A component missing from the maps gives a null title and subtitle.
        m_bannerPanel.setTitle(m_bannerTitleMap.get(key));
        m_bannerPanel.setSubtitle(m_bannerSubtitleMap.get(key));
    }
    
    private void X_setSize() {
    	// pack gives the preferred height; the width is then forced to a third of the screen width
    	// while that height is kept, e.g. 640 pixels on a screen 1920 pixels wide.
    	pack();
        int defaultwidth = Toolkit.getDefaultToolkit().getScreenSize().width/3;
        setSize(defaultwidth, this.getHeight());
    }
}
