/*
 * Lists RFCs for selection, narrowed by a function filter and a group filter. Stored RFCs are read
 * from the SAP component, while both filter fields start from the resource's saved filters.
 * updateComponent writes both filters and the current rows back to the SAP component. On each
 * configuration change the base class runs first, and then hideIfJavaStack is applied.
 */
package com.talnoro.sap.component;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.sap.JCo.JCoGeneral;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.RFC;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class RFCsPanel extends BaseSelectionPanel<RFC> {

    private JTextField m_funcFilterText;
    private JTextField m_groupFilterText;

    public RFCsPanel(SAPServiceComponentResourceViewer component) {
        super(component, "RFC");
    }
    
    @Override
    public void updateComponent() {
        getViewer().getSAPComponent().setRFCFilters(m_funcFilterText.getText(), m_groupFilterText.getText());
        getViewer().getSAPComponent().setRFCs(getTableModel().getObjects());
    }

    @Override
    protected RFCTableModel createTableModel() {
        return new RFCTableModel();
    }

    @Override
    protected Iterable<RFC> getStoredObjects() {
        // Stored rows come from the SAP component, while addFilterRow seeds the filters from the
        // resource.
        return getViewer().getSAPComponent().getRFCs();
    }

    @Override
    protected Iterable<RFC> getObjectsFromTransport(SAPRFCTransport transport) throws Throwable {
        // Both filter texts go to the query; the fields are created in addFilterRow, so that
        // method must have run before any query.
        return JCoGeneral.getRFCs(transport.getConnectionID(), m_funcFilterText.getText(), m_groupFilterText.getText());
    }

    @Override
    protected void addFilterRow() {
        m_funcFilterText = new JTextField();
        m_funcFilterText.setText(getViewer().getResource().getRFCNameFilter());
        // The panel listens to edits in both filter fields.
        m_funcFilterText.getDocument().addDocumentListener(this);
        m_funcFilterText.setToolTipText(WILDCARD_TOOLTIP);
        m_groupFilterText = new JTextField();
        m_groupFilterText.setText(getViewer().getResource().getRFCGroupFilter());
        m_groupFilterText.getDocument().addDocumentListener(this);
        
        getPanel().add(new JLabel(GHMessages.RFCsPanel_functionFilter), "0,0"); //$NON-NLS-2$
        getPanel().add(m_funcFilterText, "2,0,3,0"); //$NON-NLS-2$
        getPanel().add(new JLabel(GHMessages.RFCsPanel_groupFilter), "5,0"); //$NON-NLS-2$
        getPanel().add(m_groupFilterText, "7,0,8,0"); //$NON-NLS-2$
        getPanel().add(getRefreshButton(), "10,0"); //$NON-NLS-2$
        GuideAccessibles.guideEnable(getRefreshButton(), "rfc.refresh"); //$NON-NLS-2$
        GuideAccessibles.guideEnable(m_funcFilterText, "rfc.filter"); //$NON-NLS-2$  
    }

    @Override
    public void SAPConfigurationChanged(String resourceID, Config config) {
        super.SAPConfigurationChanged(resourceID, config);
        hideIfJavaStack(config);
    }
}
