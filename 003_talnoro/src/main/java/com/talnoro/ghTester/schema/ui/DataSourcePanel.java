/*
 * Shows a labelled resource picker limited to file-contents transports. On request, it starts
 * listening on the picked transport so that received messages reach a DataSourceFetcher. fetchData
 * resolves the selected resource in the application model and saves its transport state into a
 * tag-backed config. It then creates a transport from the current environment's template and
 * registers a listener that hands each message to the fetcher. A selection change in the picker is
 * announced again as a dataSource property change.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.environment.model.EnhancedTransportContextProvider;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Encapsulates logic to obtain data from the data source
 *
 */
class DataSourcePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * message when no data source is selected
     */
    static final String NO_DATA_SOURCE_MSG = GHMessages.DataSourcePanel_pleaseChooseADatasourceUsing;

    /**
     * Fired with a null old value, so every resourceSelected event from the picker produces one of
     * these events.
     */
    static final String DATA_SOURCE_PROPERTY = "dataSource"; //$NON-NLS-1$

    private final ComponentTreeModel m_treeModel;
    private final ApplicationModelUIStateModel m_stateModel;
    /**
     * Assigned in X_buildPanel, which the constructor calls, so it is non-null once construction
     * finishes.
     */
    private ResourceSelectionPanel m_selectionPanel;
    private final Project m_project;

    DataSourcePanel(Project project, ComponentTreeModel componentTree, ApplicationModelUIStateModel stateModel) {
        m_project = project;
        m_treeModel = componentTree;
        m_stateModel = stateModel;

        X_buildPanel();
    }

    private void X_buildPanel() {
        Set<String> selectableTypes = new HashSet<String>();
        selectableTypes.add("file_contents_transport"); //$NON-NLS-1$

        ResourceSelectionPanelBuilder panelBuilder = new ResourceSelectionPanelBuilder(this, m_project);
        panelBuilder.setUnfilteredModel(m_treeModel);
        panelBuilder.setStateModel(m_stateModel);
        panelBuilder.setSelectableTypes(selectableTypes);
        m_selectionPanel = panelBuilder.build();
        m_selectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() { //$NON-NLS-1$
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange(DATA_SOURCE_PROPERTY, null, this);
            }
        });

        // Three columns (label, 5-pixel gap, picker filling the rest) in one row of preferred
        // height; the "0,0" and "2,0" constraints put the label in column 0 and the picker in
        // column 2.
        double[][] sizes = new double[][] {
                { TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL,
        }, {
            TableLayoutConstants.PREFERRED,
        } };

        setLayout(new TableLayout(sizes));
        add(new JLabel(GHMessages.DataSourcePanel_dataSource), "0,0"); //$NON-NLS-1$
        add(m_selectionPanel, "2,0"); //$NON-NLS-1$
    }

    /**
     * Fetches data from the component specified in the viewer
     *
     * @param dataSourceFetcher
     * @throws Exception
     */
    void fetchData(final DataSourceFetcher dataSourceFetcher) throws Exception {
        // With no selection there is nothing to resolve, so the call fails early with the
        // user-facing prompt as the message.
        if(m_selectionPanel.getResourceID() == null) {
            throw new Exception(NO_DATA_SOURCE_MSG);
        }

        TransportDefinition compConfig = (TransportDefinition) m_project.getApplicationModel().getEditableResource(m_selectionPanel.getResourceID());

        // One tag store backs both the config and, for enhanced transports, the tag replacer, so
        // tags resolve against the same project data.
        TagDataStore tagDataStore = new ProjectTagDataStore(m_project);
        SimpleXMLConfig transConfig = new TagDataStoreConfig(tagDataStore);
        // The saved config is then passed to both the template's create call and
        // addMessageListener.
        compConfig.saveTransportState(transConfig);

        // The environment is read at call time, so switching environments between calls changes
        // which template is used.
        TransportManager transportManager = m_project.getTransportManager(m_project.getEnvironmentRegistry().getEnvironmentID());
        String templateType = transportManager.getTemplateType(compConfig.getID());
        TransportTemplate transportTemplate = transportManager.getTemplate(templateType);

        Transport transport = transportTemplate.create(transConfig);

        TransportContext context;
        // Enhanced providers get a context bound to the current environment, project and tag
        // replacer, and other transports get a plain messaging context.
        if (transport instanceof EnhancedTransportContextProvider) {
        	context = ((EnhancedTransportContextProvider) transport).createEnhancedTransportContext(
                    TransportContext.Mode.MESSAGING,
                    m_project.getEnvironmentRegistry().getEnvironment(),
                    m_project,
                    new TagDataStoreTagReplacer(tagDataStore),
                    -1);
        } else {
        	context = transport.createTransportContext(TransportContext.Mode.MESSAGING);
        }

        TransportListener listener = new DataListener(dataSourceFetcher);
        // fetchData only registers the listener; data reaches the fetcher later through
        // DataListener.onMessage, once per delivered message.
        transport.addMessageListener(
                CallingContexts.of(context),
                listener,
                transConfig,
                MessageFormatterManager.getFormatter("com.talnoro.a3.RawByteArrayMessageFormatter")); //$NON-NLS-1$
    }

    /**
     * Holds no transport resources, so destroy has nothing to release.
     */
    private class DataListener implements TransportListener {

        private final DataSourceFetcher m_fetcher;

        public DataListener(DataSourceFetcher f) {
            m_fetcher = f;
        }

        @Override
        public void destroy() {
        }

        @Override
        public void onMessage(TransportEvent pte) {
            // The raw cast drops the generic type, so the envelope's element type is not checked
            // here.
            Envelope<MessageFieldNode> a3Node = (Envelope) A3MsgNode.toPublisher(pte.getMessage());
            m_fetcher.byteArrayContents(a3Node);
        }
    }
}
