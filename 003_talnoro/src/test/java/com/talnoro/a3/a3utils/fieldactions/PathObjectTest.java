/*
 * Builds a root holding an "order" message with two "item" fields. It computes the second item's
 * full path the way the viewer does, with a caching PathObject over the QName provider, and stores
 * an expansion view under that path in a MessageModificationsStore. Lookups by node then find the
 * view for the second item only.
 */
package com.talnoro.a3.a3utils.fieldactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExpansionProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.rule.QNameUtils;
import com.talnoro.type.NativeTypes;

/** The message viewer stores a field's view under its path; the monitor finds it again by the field. */
class PathObjectTest {

	@Test
	void aViewStoredUnderTheFieldsPathIsFoundForThatFieldAlone() {
		final MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		final MessageFieldNode order = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		root.addChild(order);
		final MessageFieldNode first = MessageFieldNodes.create("item", "a", NativeTypes.STRING.getInstance());
		final MessageFieldNode second = MessageFieldNodes.create("item", "b", NativeTypes.STRING.getInstance());
		order.addChild(first);
		order.addChild(second);

		// as ViewerSchemaPopupProvider keys the modification
		final String path = MessageProcessingUtils.getPath(second, PathObject.caching(QNameUtils.QNAME_PROVIDER)).getFullPath();
		// The unnamed root adds nothing to the path, and the second of two same-named siblings
		// gets index [1], so sibling indexes count from zero.
		assertEquals("/order/item[1]", path);

		final MessageModificationsStore store = new MessageModificationsStore();
		final ExpansionProperties view = new ExpansionProperties("XML", null, null, null, null);
		// "monitor" and "receive" are the two keys the modification is stored and fetched under.
		// Within them the view is keyed by the field path.
		store.addModification("monitor", "receive", path, view);
		assertSame(view, store.getModification("monitor", "receive").getExpansionPropertiesForPath(second));
		// The first item shares the name but has index zero, so its path differs and no view is
		// returned.
		assertNull(store.getModification("monitor", "receive").getExpansionPropertiesForPath(first));
	}
}
