/*
 * Shows the roots of a schema in a single-selection list and previews the chosen root's message
 * with fixed settings. The list is filled once, at construction, from the roots model. Each
 * settled selection change, and each call to forcePreferenceSelection, runs showPreview.
 * showPreview first calls the subclass hook rootChosen, then asks the preview to render the chosen
 * root of the model's schema. The component is a split pane that holds the list and the tabs. It
 * is built on the first getComponent call and then reused. Roots are chosen and reported by ID,
 * and the schema properties are only held here.
 */
package com.talnoro.schema.roots;

import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.gui.roots.ISchemaRootPreview;
import com.talnoro.schema.gui.roots.ISchemaRootPreviewCustomizer;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

/**
 * A root selection that lists the roots of a schema and previews the message of the one chosen; a
 * subclass adds the tabs that go beside the preview.
 */
public abstract class AbstractPreviewSchemaRootSelectable implements ISchemaRootSelectable {

	/**
	 * Holds what a builder is asked for; the preview customizer is, unless another is given, one
	 * that shows the tool tips of the tree's nodes.
	 */
	public abstract static class AbstractBuilder implements ISchemaRootSelectableFactory.Builder {

		private boolean m_showConfiguration;
		/**
		 * The default registers the preview tree with the shared tool tip manager, so the nodes'
		 * tool tips can show.
		 */
		private ISchemaRootPreviewCustomizer m_customizer = (final JTree tree) -> ToolTipManager.sharedInstance().registerComponent(tree);

		@Override
		public ISchemaRootSelectableFactory.Builder showConfiguration(final boolean show) {
			m_showConfiguration = show;
			return this;
		}

		@Override
		public ISchemaRootSelectableFactory.Builder previewCustomizer(final ISchemaRootPreviewCustomizer customizer) {
			// A null customizer leaves the current one in place instead of clearing it.
			if (customizer != null) {
				m_customizer = customizer;
			}
			return this;
		}

		public boolean isShowConfiguration() {
			return m_showConfiguration;
		}

		public ISchemaRootPreviewCustomizer getCustomizer() {
			return m_customizer;
		}
	}

	private final RootsModel m_roots;
	private final MessageFieldNodeSettings m_settings;
	private final ISchemaRootPreview m_preview;
	private final JList<Root> m_list;
	private JComponent m_component;
	private SchemaProperties m_properties;

	protected AbstractPreviewSchemaRootSelectable(final RootsModel roots, final MessageFieldNodeSettings settings, final ISchemaRootPreview preview) {
		m_roots = roots;
		m_settings = settings;
		m_preview = preview;
		// The list model is filled only here, so roots that the roots model offers later are not
		// listed.
		final DefaultListModel<Root> model = new DefaultListModel<Root>();
		for (final Root root : roots.getRoots()) {
			model.addElement(root);
		}
		m_list = new JList<Root>(model);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected,
					final boolean cellHasFocus) {
				// Falls back to the ID when a root has no title.
				final Root root = (Root) value;
				return super.getListCellRendererComponent(list, root.getTitle() != null ? root.getTitle() : root.getID(), index, isSelected,
						cellHasFocus);
			}
		});
		m_list.addListSelectionListener(e -> {
			// Only settled changes trigger a preview, so adjusting events during a mouse drag do
			// not re-render the message each time.
			if (!e.getValueIsAdjusting()) {
				showPreview();
			}
		});
	}

	/** Adds the tabs shown after the preview. */
	protected abstract void addTabs(JTabbedPane tabs);

	/** Told the root chosen, or null, before its preview is shown. */
	protected void rootChosen(final String rootID) {
	}

	@Override
	public JComponent getComponent() {
		// Built once, so addTabs runs at most once and the Preview tab is always first.
		if (m_component == null) {
			final JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Preview", new JScrollPane(m_preview.getComponent()));
			addTabs(tabs);
			final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_list), tabs);
			// Gives the list 30% of any extra width and the tabs the rest.
			split.setResizeWeight(0.3);
			m_component = split;
		}
		return m_component;
	}

	@Override
	public String getSelectedRoot() {
		final Root root = m_list.getSelectedValue();
		return root == null ? null : root.getID();
	}

	/** Chooses the root with that ID; none for an ID that is not offered. */
	@Override
	public void setSelectedRoot(final String rootID) {
		final DefaultListModel<Root> model = (DefaultListModel<Root>) m_list.getModel();
		for (int i = 0; i < model.size(); i++) {
			// With roots A and B, setSelectedRoot("B") selects index 1, and the listener then
			// shows B's preview; a null or unknown ID matches nothing.
			if (model.get(i).getID().equals(rootID)) {
				m_list.setSelectedIndex(i);
				return;
			}
		}
		// If a root was selected, clearing it fires the listener, which previews with a null root.
		m_list.clearSelection();
	}

	@Override
	public boolean isRootSelected() {
		return m_list.getSelectedValue() != null;
	}

	@Override
	public SchemaProperties getSchemaProperties() {
		return m_properties;
	}

	@Override
	public void setSchemaProperties(final SchemaProperties properties) {
		m_properties = properties;
	}

	@Override
	public void forcePreferenceSelection() {
		// getSelectedIndex is -1 when nothing is selected, so Math.max scrolls to the first row
		// instead.
		m_list.ensureIndexIsVisible(Math.max(0, m_list.getSelectedIndex()));
		// Called directly because scrolling does not change the selection, so the listener would
		// not fire.
		showPreview();
	}

	private void showPreview() {
		rootChosen(getSelectedRoot());
		m_preview.showPreview(m_roots.getSchema(), getSelectedRoot(), m_settings);
	}
}
