/*
 * Lists IDocs for selection, taken either from the stored resource or from a transport query
 * narrowed by a name filter. The filter field starts with the SAP component's saved filter.
 * updateComponent writes both the filter text and the current table rows back to the component.
 */
package com.talnoro.sap.component;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.sap.JCo.JCoSchemaSupport;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.IDoc;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class IDocsPanel extends BaseSelectionPanel<IDoc> {

    private JTextField m_nameFilterText;

    public IDocsPanel(SAPServiceComponentResourceViewer component) {
        super(component, "IDoc");
    }

    @Override
    protected IDocTableModel createTableModel() {
        return new IDocTableModel();
    }
    
    @Override
    protected Iterable<IDoc> getStoredObjects() {
        return getViewer().getResource().getIDocs();
    }

    @Override
    protected Iterable<IDoc> getObjectsFromTransport(SAPRFCTransport transport) throws Throwable {
        // The query uses the meta ID derived from the transport, the current filter text and the
        // transport's language; the filter field exists only after addFilterRow has run.
        return JCoSchemaSupport.getIDocs(getMetaID(transport),
                                           m_nameFilterText.getText(), transport.getLanguage());
    }

    @Override
    protected void addFilterRow() {
        m_nameFilterText = new JTextField();
        m_nameFilterText.setText(getViewer().getSAPComponent().getIDocFilter());
        // The panel registers itself as the document listener, so every edit to the filter text
        // notifies the base selection panel.
        m_nameFilterText.getDocument().addDocumentListener(this);
        m_nameFilterText.setToolTipText(WILDCARD_TOOLTIP);
        getPanel().add(new JLabel(GHMessages.IDocsPanel_nameFilter), "0,0"); //$NON-NLS-2$
        getPanel().add(m_nameFilterText, "2,0,8,0"); //$NON-NLS-2$
        getPanel().add(getRefreshButton(), "10,0"); //$NON-NLS-2$
        GuideAccessibles.guideEnable(getRefreshButton(), "idoc.refresh"); //$NON-NLS-2$
        GuideAccessibles.guideEnable(m_nameFilterText, "idoc.filter"); //$NON-NLS-2$
    }

    @Override
    public void updateComponent() {
        // The filter is stored before the objects, so the component keeps the filter that produced
        // the rows being saved.
        getViewer().getSAPComponent().setIDocFilter(m_nameFilterText.getText());
        getViewer().getSAPComponent().setIDocs(getTableModel().getObjects());
    }
}
