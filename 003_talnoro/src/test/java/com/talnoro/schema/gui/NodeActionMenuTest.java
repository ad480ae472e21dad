/*
 * Builds the right-click menu for one string field through SchemaActionHandler, reads back the
 * order of its top-level entries, and then clicks DELETE to check that the choice reaches the
 * listener. The listener given to getPopupMenu is the list's add method, so each menu choice
 * becomes one NodeActionEvent in that list, which the test counts and inspects after the click.
 */
package com.talnoro.schema.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;
import com.talnoro.type.NativeTypes;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

class NodeActionMenuTest {

	@Test
	void theFieldsMenuOffersItsNodeActionsAndHandsTheChosenOneOnWithTheField() {
		final MessageFieldNode node = MessageFieldNodes.create("price", NativeTypes.STRING.getInstance());
		final List<NodeActionEvent> chosen = new ArrayList<>();
		final SchemaActionHandler handler = new SchemaActionHandler(null, null, null);

		final JPopupMenu popup = handler.getPopupMenu(null, node, false, chosen::add, new JTree());

		final List<String> entries = new ArrayList<>();
		JMenuItem delete = null;
		JMenu contents = null;
		// Only the popup's direct components are scanned, so the items inside the Contents submenu
		// are not in entries; separators are no JMenuItem and are skipped, while a JMenu is also a
		// JMenuItem and so is both listed and kept.
		for (final Component c : popup.getComponents()) {
			if (c instanceof JMenuItem item) {
				entries.add(item.getText());
				if ("DELETE".equals(item.getText())) {
					delete = item;
				}
				if (item instanceof JMenu menu) {
					contents = menu;
				}
			}
		}
		// not editing: no schema section; a field with no children: no expand section
		assertEquals(List.of("EDIT", "QUICK_TAG", "CLEAR_CONTENTS", "DELETE", "MOVE_UP", "MOVE_DOWN", "Contents", "ADD_CHILD", "ADD_SIBLING",
				"INSERT_SIBLING", "COPY", "PASTE", "IMPORT_XML"), entries);
		// The DELETE item's enabled state follows the node's own answer for that action rather
		// than being fixed.
		assertEquals(node.isActionSupported(NodeActionType.DELETE), delete.isEnabled());
		// not editing: no schema wizard; the field's actions and, as it is no message, its launch and edit menus
		assertEquals(3, contents.getMenuComponentCount());

		// doClick runs the item's listeners at once, so the event is already in the list when the
		// next line checks it.
		delete.doClick();
		assertEquals(1, chosen.size());
		assertSame(node, chosen.get(0).getSource());
		assertEquals(NodeActionType.DELETE, chosen.get(0).getAction().getType());
	}
}
