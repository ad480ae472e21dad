/*
 * Builds a root's message with MessageFieldNodeFactory and shows it in a single-selection tree
 * whose model is replaced on each showPreview. Selecting a node wraps it, together with the tree,
 * in a MessageFieldNodeSelection handed to the selection provider. A holder of that selection can
 * call valueForSelectionChanged to redraw the node. Nodes are drawn by FeatureRenderer, which
 * applies the first matching colour and icon features in array order.
 */
package com.talnoro.schema.gui.roots;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.ColorFeature;
import com.talnoro.schema.gui.IconFeature;
import com.talnoro.schema.gui.RenderFeature;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.schema.roots.SimpleMessageTreeModel;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.jface.viewers.ISelection;

/**
 * Shows the message that a root of a schema gives, as a tree, with the render features asked for.
 * The node chosen in the tree is reported to the selection provider as a
 * {@link MessageFieldNodeSelection}.
 */
public class SchemaRootPreview implements ISchemaRootPreview {

	/** The node chosen in a preview's tree; the source is the tree. */
	public static class MessageFieldNodeSelection implements ISelection {

		private final JTree m_source;
		private final MessageFieldNode m_node;

		public MessageFieldNodeSelection(final JTree source, final MessageFieldNode node) {
			m_source = source;
			m_node = node;
		}

		public Object getSource() {
			return m_source;
		}

		/** @return the node chosen, or null */
		public MessageFieldNode getSelection() {
			return m_node;
		}

		@Override
		public boolean isEmpty() {
			return m_node == null;
		}

		/** Redraws the chosen node and its ancestors, after a change to what is shown of them. */
		public void valueForSelectionChanged() {
			final TreePath path = m_source.getSelectionPath();
			if (path != null && m_source.getModel() instanceof SimpleMessageTreeModel) {
				// Walks from the selected node up to the root, marking each node changed, because
				// an ancestor's rendering may depend on its descendants.
				for (TreePath p = path; p != null; p = p.getParentPath()) {
					((SimpleMessageTreeModel) m_source.getModel()).nodeChanged(p);
				}
			}
			m_source.repaint();
		}
	}

	private final SchemaProvider m_schemaProvider;
	private final SimpleMessageTreeModel m_model = new SimpleMessageTreeModel();
	private final JTree m_tree = new JTree(m_model);

	public SchemaRootPreview(final SchemaProvider schemaProvider, final SelectionProviderSupport selectionProvider,
			final ISchemaRootPreviewCustomizer customizer, final RenderFeature[] features) {
		m_schemaProvider = schemaProvider;
		m_tree.setRootVisible(true);
		// Single selection, so each selection event carries at most one node.
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A null features array becomes an empty one, so the renderer's loop needs no null check.
		m_tree.setCellRenderer(new FeatureRenderer(features == null ? new RenderFeature[0] : features));
		if (selectionProvider != null) {
			m_tree.addTreeSelectionListener(e -> {
				final TreePath path = m_tree.getSelectionPath();
				// A cleared selection is still reported, as a selection with a null node whose
				// isEmpty is true.
				selectionProvider.setSelection(new MessageFieldNodeSelection(m_tree,
						path == null ? null : (MessageFieldNode) path.getLastPathComponent()));
			});
		}
		if (customizer != null) {
			// Runs last, after the renderer and selection listener are in place, so the customizer
			// sees the finished tree.
			customizer.customizer(m_tree);
		}
	}

	@Override
	public JComponent getComponent() {
		return m_tree;
	}

	@Override
	public void showPreview(final Schema schema, final String rootID, final MessageFieldNodeSettings settings) {
		final Root root = schema == null || rootID == null ? null : schema.getRoots().getChild(rootID);
		if (root == null) {
			// A null schema, a null ID or a root the schema lacks all clear the tree rather than
			// leave the last preview showing.
			m_model.resetRoot();
			return;
		}
		// The factory needs the mapping settings type. Settings already of that type are used as
		// they are; any others are wrapped in a ForwardingMessageFieldNodeSettings whose delegate
		// is the given settings.
		final com.talnoro.schema.mapping.MessageFieldNodeSettings factorySettings = settings instanceof com.talnoro.schema.mapping.MessageFieldNodeSettings s
				? s
				: new ForwardingMessageFieldNodeSettings() {
					@Override
					protected MessageFieldNodeSettings delegate() {
						return settings;
					}
				};
		try {
			// FIRST_OF_GROUP builds only the first member of each choice group, so the preview
			// shows one branch per choice.
			final MessageFieldNode node = MessageFieldNodeFactory.createNodeFromRoot(m_schemaProvider, MessageFieldNodes.create(), schema, root,
					factorySettings, MessageFieldNodeFactory.Mode.FIRST_OF_GROUP);
			m_model.setRoot(node);
			// Expanding a row adds its children as the following rows, so getRowCount grows while
			// the loop runs. For example, a root with three children reaches four rows after row
			// 0, and rows 1 to 3 are then expanded in turn. The cap of 50 bounds the work on large
			// messages.
			for (int i = 0; i < m_tree.getRowCount() && i < 50; i++) {
				m_tree.expandRow(i);
			}
		} catch (final Exception e) {
			Logger.getLogger(SchemaRootPreview.class.getName()).log(Level.WARNING, "Cannot build the preview of " + rootID, e);
			// A build failure is logged and leaves an empty tree, not a partly built one.
			m_model.resetRoot();
		}
	}

	/** Draws a node in the colour of the first colour feature that applies, with the icon of the first icon feature. */
	private static final class FeatureRenderer extends MessageTreeRenderer {

		private static final long serialVersionUID = 1L;
		private final RenderFeature[] m_features;

		FeatureRenderer(final RenderFeature[] features) {
			m_features = features;
		}

		@Override
		public JComponent getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded,
				final boolean leaf, final int row, final boolean hasFocus) {
			final JComponent c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof MessageFieldNode node) {
				boolean coloured = false;
				boolean iconned = false;
				for (final RenderFeature feature : m_features) {
					// Colour is skipped for a selected row so its selection colours stay readable.
					// Because of the else-if, one feature sets at most one of colour or icon. With
					// the default factory's features, a node to which both DATA_MASKING and
					// RULE_CACHE_SCHEMA apply gets the DATA_MASKING icon, since it comes first.
					if (!coloured && !sel && feature instanceof ColorFeature cf && cf.appliesTo(node)) {
						setForeground(cf.getColor());
						coloured = true;
					} else if (!iconned && feature instanceof IconFeature icf && icf.appliesTo(node)) {
						setIcon(icf.getIcon());
						iconned = true;
					}
				}
			}
			return c;
		}
	}
}
