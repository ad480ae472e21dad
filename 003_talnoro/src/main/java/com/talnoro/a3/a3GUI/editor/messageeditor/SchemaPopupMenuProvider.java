package com.talnoro.a3.a3GUI.editor.messageeditor;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenu;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaType;

/**
 * Adds the schema entries to a message tree's popup menu and says where a schema may be applied.
 */
public interface SchemaPopupMenuProvider {

	/** Applies no schema and adds no menu entries. */
	SchemaPopupMenuProvider NONE = new SchemaPopupMenuProvider() {
		public boolean canApplySchema(MessageFieldNode node, SchemaType[] schemaTypes, List<String> errorStrings) {
			return false;
		}

		public ISchemaWizardRunner getSchemaWizardRunner() {
			return null;
		}
	};

	/**
	 * @return the runner of the schema wizard for the trees that this provider serves
	 */
	ISchemaWizardRunner getSchemaWizardRunner();

	/**
	 * @param errorStrings receives why the schema may not be applied
	 */
	boolean canApplySchema(MessageFieldNode node, SchemaType[] schemaTypes, List<String> errorStrings);

	default void buildApplySchemaPreviewMenu(JMenu menu, Component parent, MessageTree messageTree, MessageFieldNode node) {
	}

	default void addAdditionalMenuItems(JMenu menu, Component parent, MessageTree messageTree, MessageFieldNode node) {
	}
}
