/*
 * Shows the schemas known to the static schema provider in a sorted list beside a panel with the
 * roots of the chosen schema. `createPartControl` must run first: it resolves the project, wires
 * up the list, fills it, and registers a provider listener. Provider changes rebuild the list on
 * the Swing thread through `X_refresh`. Each selection rebuilds the right panel through
 * `X_showSchema`, where a tab factory offers only the rule cache tab. `dispose` removes the same
 * listener instance.
 */
package com.talnoro.ghTester.rulecache.ui;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.schema.ui.DefaultTabFactory;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaProviderListener;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.roots.RootsModels;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.schema.roots.TabFactoryConstants;

import java.awt.BorderLayout;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The rule cache view: the schemas of the project; for the one chosen, its roots, the preview of
 * the root chosen with the fields that have rules marked, and the rule cache panel that shows and
 * edits the rule of the field chosen in the preview.
 */
public class RuleCacheViewPart extends ViewPart {

	public static final String ID = "rule_cache_view"; //$NON-NLS-1$

	private final DefaultListModel<String> m_schemaNames = new DefaultListModel<String>();
	private final JList<String> m_schemas = new JList<String>(m_schemaNames);
	private final JPanel m_roots = new JPanel(new BorderLayout());
	/**
	 * Provider events may come from any thread, so the refresh is deferred to the Swing thread.
	 * The lambda is kept in a field so that `dispose` can remove this exact instance.
	 */
	private final SchemaProviderListener m_listener = event -> SwingUtilities.invokeLater(this::X_refresh);
	private SchemaProvider m_provider;
	private Project m_project;

	@Override
	public void createPartControl(final JPanel panel) {
		final IAdaptable input = getViewSite().getPage().getInput();
		// The page input must adapt to a workspace; its project backs the tag store and base
		// directory used when roots are shown.
		m_project = input.getAdapter(GHTesterWorkspace.class).getProject();
		m_provider = StaticSchemaProvider.getSchemaProvider();
		m_schemas.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Adjusting events are skipped, so each selection change rebuilds the roots panel once
		// rather than on every drag step.
		m_schemas.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				X_showSchema(m_schemas.getSelectedValue());
			}
		});
		panel.setLayout(new BorderLayout());
		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_schemas), m_roots);
		// The schema list takes a quarter of any extra width when the split is resized.
		split.setResizeWeight(0.25);
		panel.add(split, BorderLayout.CENTER);
		// The list is filled before the listener is registered, so the first provider event only
		// refreshes an already built view.
		X_refresh();
		m_provider.addSchemaProviderListener(m_listener);
		setDefaultFocusComponent(m_schemas);
	}

	/** Lists the schemas of the provider's sources again, keeping the one chosen while it is there. */
	private void X_refresh() {
		// The selection is read before the model is cleared, since clearing drops it.
		final String selected = m_schemas.getSelectedValue();
		// A TreeSet sorts the names and merges duplicates; a schema listed by two sources appears
		// once.
		final Set<String> names = new TreeSet<String>();
		for (final SchemaSource source : m_provider.getSources()) {
			names.addAll(m_provider.getSchemasBySource(source.getID()));
		}
		m_schemaNames.clear();
		for (final String name : names) {
			m_schemaNames.addElement(name);
		}
		m_schemas.setSelectedValue(selected, true);
		// When the old name is gone, `setSelectedValue` leaves nothing selected, so the roots
		// panel is emptied explicitly.
		if (m_schemas.getSelectedValue() == null) {
			X_showSchema(null);
		}
	}

	/** Shows the roots of the schema with the rule cache tab only, or nothing for null. */
	private void X_showSchema(final String schemaName) {
		// Old content is removed first, so the panel holds at most one roots component.
		m_roots.removeAll();
		final Schema schema = schemaName == null ? null : m_provider.getSchema(schemaName);
		// With no schema or no root factory for it, the panel is left empty.
		final ISchemaRootSelectableFactory factory = schema == null ? null : m_provider.getSchemaRootSelectableFactoryBySchema(schemaName);
		if (factory != null) {
			final ProjectTagDataStore store = new ProjectTagDataStore(m_project);
			final DefaultTabFactory tabs = new DefaultTabFactory(schema, UserProfile.getInstance(), store, new ProjectBaseDirectory(m_project),
					new SelectionProviderSupport(), m_project) {
				@Override
				public JComponent create(final String tabType) {
					// Returning null for every other tab type limits the roots view to the rule
					// cache tab.
					return TabFactoryConstants.RULE_CACHE.equals(tabType) ? super.create(tabType) : null;
				}
			};
			m_roots.add(factory.createSchemaRootSelectable(m_provider, new DefaultMessageFieldNodeSettings(true, true, false, false, false, false),
					RootsModels.all(schema), UserProfile.getInstance(), store, tabs).showConfiguration(true).build().getComponent(), BorderLayout.CENTER);
		}
		// Both calls are needed after changing the children of a container already on screen, or
		// the old layout stays visible.
		m_roots.revalidate();
		m_roots.repaint();
	}

	@Override
	public void dispose() {
		// `m_provider` is null when `createPartControl` never ran, and then there is no listener
		// to remove.
		if (m_provider != null) {
			m_provider.removeSchemaProviderListener(m_listener);
		}
	}
}
