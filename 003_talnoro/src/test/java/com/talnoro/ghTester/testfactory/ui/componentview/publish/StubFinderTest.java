/*
 * Builds a stub folder node with three stub items and checks the set that a finder created from a
 * selection of that folder returns.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.component.ui.ComponentNodeType;
import com.talnoro.ghTester.component.ui.DefaultComponentNode;

import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

/** The stubs that publishing a selected stub folder takes. */
class StubFinderTest {

	@Test
	void stubFolderLeavesOutItsDotNamedStubs() {
		final DefaultComponentNode folder = new DefaultComponentNode("Stubs", "folder", "stub", ComponentNodeType.SimpleFolder);
		folder.addChild(new DefaultComponentNode("Orders", "orders", "stub_resource", ComponentNodeType.SimpleItem));
		folder.addChild(new DefaultComponentNode("Accounts", "accounts", "stub_resource", ComponentNodeType.SimpleItem));
		folder.addChild(new DefaultComponentNode(".draft", "draft", "stub_resource", ComponentNodeType.SimpleItem));
		// The item whose display name starts with a dot is left out, and the set holds the second
		// constructor argument of the other two items.
		assertEquals(Set.of("orders", "accounts"), StubFinder.create(new StructuredSelection(folder), null).findAll());
	}
}
