/*
 * Builds the Swing component for a named tab of a schema view, passing in the schema, history, tag
 * store, base directory, project and selection provider supplied at construction. The rule cache
 * and data masking tabs are built only when ApplicationFeatures reports the full version. The SOAP
 * bindings tab is built in every edition, and any other name gives null. Each new panel is hooked
 * to the shared selection provider, which callers can also fetch through getSelectionProvider.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.schemalibrary;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.soap.wsdl.gui.SOAPBindingsPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.ApplicationFeatures;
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

	public DefaultTabFactory(final Schema schema, final MRUHistorySource historySource, final TagDataStore tds, final TaggedFilePathUtils.BaseDirectory baseDirectory, final ISelectionProvider selectionProvider, final Project project) {
		m_schema = schema;
		m_historySource = historySource;
		m_store = tds;
		m_baseDirectory = baseDirectory;
		m_selectionProvider = selectionProvider;
		m_project = project;
	}

	@Override
	public JComponent create( final String name ){
		if ( ApplicationFeatures.isFullVersion() && TabFactoryConstants.RULE_CACHE.equals(name)) {
			SchemaRuleCachePanel rule =  new SchemaRuleCachePanel( m_schema, m_historySource, m_store, m_baseDirectory );
			// Every call for the rule cache tab registers another listener on the shared provider,
			// and nothing in this class removes it.
			m_selectionProvider.addSelectionChangedListener(rule.getSelectionChangedListener());
			return rule;
		}
		else if (ApplicationFeatures.isFullVersion() && TabFactoryConstants.DATA_MASKING.equals(name)) {
			DataMaskComponent dmc = new DataMaskComponent(m_project);
			dmc.addSelectionProvider(m_selectionProvider);
			return dmc;
		}
		else if ( TabFactoryConstants.SOAP_BINDINGS.equals( name ) ) {
			return new SOAPBindingsPanel(m_schema);
		}
		return null;
	}

	@Override
	public <T> T create( String name, Class<T> type ) {
		// A null from the untyped create passes through the cast as null, while a panel of another
		// type throws ClassCastException.
		return type.cast( create( name ) );
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return m_selectionProvider;
	}
}
