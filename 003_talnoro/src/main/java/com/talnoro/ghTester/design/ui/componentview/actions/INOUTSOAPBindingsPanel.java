/*
 * Holds two SOAP bindings panels, one for the start payload and one for the end payload of a
 * message exchange pattern. The constructor titles and lays them out from the MEP type. setValue
 * loads each panel from the matching payload's schema and root and disables panels whose schema
 * needs no bindings. The end panel always exists, and its getter returns it even when the layout
 * shows only the start panel.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.a3.soap.wsdl.gui.SOAPBindingsPanel;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.roots.TabFactoryConstants;
import com.talnoro.swing.SwingFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class INOUTSOAPBindingsPanel extends JPanel {

    private final SOAPBindingsPanel startPanel = new SOAPBindingsPanel();
    private final SOAPBindingsPanel endPanel = new SOAPBindingsPanel();
    private final IApplicationModel appModel;
    
    public INOUTSOAPBindingsPanel(final IApplicationModel model, MEPType type) {
    	appModel = model;
    	JPanel subPanel = new JPanel();
        subPanel.setBorder(SwingFactory.createTitledBorder(TabFactoryConstants.SOAP_BINDINGS));
        
        // With no type both panels get the generic SOAP bindings title; otherwise the titles come
        // from the type's display names for payloads 0 and 1.
        if (type == null) {
            this.startPanel.setBorderTitle(TabFactoryConstants.SOAP_BINDINGS);
            this.endPanel.setBorderTitle(TabFactoryConstants.SOAP_BINDINGS);
        } else {
            this.startPanel.setBorderTitle(type.getDisplayName(0));
            if (type.size() > 1) {
                this.endPanel.setBorderTitle(type.getDisplayName(1));
            }
        }        

        // A null type, or a type with two or more payloads, stacks both panels with a 5-pixel gap;
        // a single-payload type shows only the start panel, filling the space.
        if (type == null || type.size() > 1) {
            subPanel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { 
                TableLayout.PREFERRED,  
                5.0, 
                TableLayout.PREFERRED } }));
            subPanel.add(this.startPanel, "0,0"); //$NON-NLS-1$
            subPanel.add(this.endPanel, "0,2"); //$NON-NLS-1$
            
        } else {
            subPanel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { 
                    TableLayout.FILL } }));
            subPanel.add(this.startPanel, "0,0");
            
        }
        this.setLayout(new BorderLayout());
        this.add(subPanel, BorderLayout.CENTER);
    }

	public SOAPBindingsPanel getStartBindingsPanel() {
		return startPanel;
	}

	public SOAPBindingsPanel getEndBindingsPanel() {
		return endPanel;
	}
	
	public void setValue(MEPProperties props) {
		// No properties means nothing to bind, so both panels are disabled.
		if (props == null) {
			startPanel.setEnabled(false);
			endPanel.setEnabled(false);
			return;
		}

		String startSchemaName = props.getPayload(0).getSchema();
		String startSchemaRoot = props.getPayload(0).getRoot();
		setValueOnPanel(startPanel, startSchemaName, startSchemaRoot);
		
		// The end panel is filled only when the MEP type has more than one payload.
		if (props.getMEPType().size() > 1) {
			String endSchemaName = props.getPayload(1).getSchema();
			String endSchemaRoot = props.getPayload(1).getRoot();
			setValueOnPanel(endPanel, endSchemaName, endSchemaRoot);
		}
	}

	private void setValueOnPanel(SOAPBindingsPanel panel, String schemaName, String schemaRoot) {
		if (TestGenerationUtils.requiresBindingsSettings(appModel, schemaName)) {
			
			SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();

			Schema schema = provider.getSchema(schemaName);
			// If the schema name cannot be resolved, the panel is left untouched.
			if (schema != null) {
				panel.setValue(schema);
				panel.setRoot(schemaRoot);
			}
		} else {
			panel.setEnabled(false);
		}
	}


    
}
