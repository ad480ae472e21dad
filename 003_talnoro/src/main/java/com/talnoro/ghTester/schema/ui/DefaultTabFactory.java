/*
 * Creates optional schema editor tabs by type name: a rule cache panel, a data masking component
 * or a SOAP bindings panel, each given the schema, project or selection provider it needs. Unknown
 * tab types yield null. The typed variant casts that result, so it also returns null for unknown
 * types and throws ClassCastException when the component is not of the requested class.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.soap.wsdl.gui.SOAPBindingsPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.rule.gui.SchemaRuleCachePanel;
import com.talnoro.schema.Schema;
import com.talnoro.schema.dataMasking.gui.DataMaskComponent;
import com.talnoro.schema.roots.TabFactory;
import com.talnoro.schema.roots.TabFactoryConstants;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import javax.swing.JComponent;

import org.eclipse.jface.viewers.ISelectionProvider;

public class DefaultTabFactory implements TabFactory {
    private final Schema m_schema;
    private final MRUHistorySource m_historySource;
    private final TagDataStore m_store;
    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
    private final ISelectionProvider m_selectionProvider;
    private final Project m_project;

    public DefaultTabFactory(Schema schema, MRUHistorySource historySource,
            TagDataStore tds, TaggedFilePathUtils.BaseDirectory baseDirectory,
            ISelectionProvider selectionProvider, Project project) {
        m_schema = schema;
        m_historySource = historySource;
        m_store = tds;
        m_baseDirectory = baseDirectory;
        m_selectionProvider = selectionProvider;
        m_project = project;
    }

    @Override
    public JComponent create(String tabType) {
        if (TabFactoryConstants.RULE_CACHE.equals(tabType)) {
            // Rule Cache "tab"
            final SchemaRuleCachePanel rule = new SchemaRuleCachePanel(m_schema, m_historySource, m_store, m_baseDirectory);
            // Each rule cache panel created adds its own listener to the shared selection
            // provider, so creating this tab twice registers two listeners.
            m_selectionProvider.addSelectionChangedListener(rule.getSelectionChangedListener());
            return rule;
        }

        if (TabFactoryConstants.DATA_MASKING.equals(tabType)) {
            // Data Masking "tab"
            final DataMaskComponent dmc = new DataMaskComponent(m_project);
            // The data masking component subscribes to the same shared selection provider.
            dmc.addSelectionProvider(m_selectionProvider);
            return dmc;
        }

        if (TabFactoryConstants.SOAP_BINDINGS.equals(tabType)) {
            // SOAP Bindings "tab"
            return new SOAPBindingsPanel(m_schema);
        }

        return null;
    }

    @Override
    public <T> T create(String tabType, Class<T> clazz) {
        return clazz.cast(create(tabType));
    }

    @Override
    public ISelectionProvider getSelectionProvider() {
        return m_selectionProvider;
    }

}
