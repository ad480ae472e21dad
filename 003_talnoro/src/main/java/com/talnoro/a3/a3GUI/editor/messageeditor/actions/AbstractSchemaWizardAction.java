package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * A message tree's menu action that runs the schema wizard on a field.
 */
public abstract class AbstractSchemaWizardAction extends AbstractMessageEditorAction {

	private static final long serialVersionUID = 1L;

	/** The text of the menu entry that opens the schema wizard. */
	public static final String SCHEMA_ELLIPSIS = "Schema...";

	protected AbstractSchemaWizardAction(MessageTree tree, MessageFieldNode node) {
		super(SCHEMA_ELLIPSIS, tree, node);
	}

	public void actionPerformed(ActionEvent e) {
		runWizard();
	}

	/**
	 * @return whether a schema was applied
	 */
	protected abstract boolean runWizard();

	/**
	 * @return the "Schema..." menu entry, running the wizard as the runnable does
	 */
	public static Action createSchemaEllipsisAction(final Runnable wizard) {
		return new AbstractAction(SCHEMA_ELLIPSIS) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				wizard.run();
			}
		};
	}
}
