/*
 * Loads an order schema from a test XSD through a DefaultSchemaProvider, gets that schema's
 * root-selectable factory, and builds a selectable whose preview tree is handed to a customizer so
 * the test can reach it. Choosing a root fills the preview with a node tree for that root, and
 * selecting a node there is reported through the SelectionProviderSupport that the TabFactory
 * returns. Choosing a name the schema lacks clears both the selection and the preview.
 */
package com.talnoro.schema.gui.roots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.DefaultSchemaProvider;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.URISchemaSource;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.RootsModels;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.schema.roots.TabFactory;
import com.talnoro.schema.spi.xsd.XSDSchemaSource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.junit.jupiter.api.Test;

class SchemaRootSelectableTest {

	/**
	 * The source is registered under the id "order", which is the id the factory and schema
	 * lookups use later; if the XSD resource is not on the class path, getResource returns null
	 * and toURI throws before any provider exists.
	 */
	private static SchemaProvider provider() throws Exception {
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.set(URISchemaSource.ID, "order");
		config.set(URISchemaSource.LOCATION, SchemaRootSelectableTest.class.getResource("/com/talnoro/schema/order.xsd").toURI().toString());
		final SchemaProvider provider = new DefaultSchemaProvider();
		provider.addSource(new XSDSchemaSource(config, null));
		return provider;
	}

	@Test
	void aChosenRootIsPreviewedAndTheFieldChosenInThePreviewIsReported() throws Exception {
		final SchemaProvider provider = provider();
		// A schema id that no source was added under gives null, not an exception.
		assertNull(provider.getSchemaRootSelectableFactoryBySchema("unknown"));
		final ISchemaRootSelectableFactory factory = provider.getSchemaRootSelectableFactoryBySchema("order");

		final SelectionProviderSupport selection = new SelectionProviderSupport();
		final List<ISelection> reported = new ArrayList<>();
		selection.addSelectionChangedListener(e -> reported.add(e.getSelection()));
		final List<JTree> customized = new ArrayList<>();
		// The TabFactory makes no tabs, as both create methods return null; only its selection
		// provider is used, as the place where the preview reports what is chosen in it.
		final ISchemaRootSelectable selectable = factory.createSchemaRootSelectable(provider, MessageFieldNodeSettings.NONE,
				RootsModels.all(provider.getSchema("order")), null, null, new TabFactory() {
					@Override
					public JComponent create(final String tabType) {
						return null;
					}

					@Override
					public <T> T create(final String tabType, final Class<T> clazz) {
						return null;
					}

					@Override
					public ISelectionProvider getSelectionProvider() {
						return selection;
					}
				}).previewCustomizer(customized::add).build();
		selectable.getComponent();
		assertFalse(selectable.isRootSelected());

		selectable.setSelectedRoot("order");
		assertEquals("order", selectable.getSelectedRoot());
		// By now the customizer has been handed the preview tree, and its model is the one the
		// root choice filled.
		final JTree tree = customized.get(0);
		final MessageFieldNode order = (MessageFieldNode) tree.getModel().getRoot();
		assertEquals("order", order.getName());
		final List<String> children = new ArrayList<>();
		order.getChildrenRO().forEach(c -> children.add(c.getName()));
		// only what the schema requires: the optional "placed" is left out
		assertEquals(List.of("id", "status", "line"), children);

		// The path runs from the root to its second child, status (index 1 of id, status, line),
		// so the last reported selection must wrap that very node with the tree as its source.
		tree.setSelectionPath(new TreePath(new Object[] { order, order.getChild(1) }));
		// Only the last reported event is checked, since the selection change from
		// setSelectionPath is the most recent one.
		final SchemaRootPreview.MessageFieldNodeSelection chosen = (SchemaRootPreview.MessageFieldNodeSelection) reported.get(reported.size() - 1);
		assertSame(order.getChild(1), chosen.getSelection());
		assertSame(tree, chosen.getSource());

		// The same tree stays in use; a root name the schema does not have leaves nothing selected
		// and sets the model's root to null.
		selectable.setSelectedRoot("nothing");
		assertFalse(selectable.isRootSelected());
		assertNull(tree.getModel().getRoot());
	}
}
