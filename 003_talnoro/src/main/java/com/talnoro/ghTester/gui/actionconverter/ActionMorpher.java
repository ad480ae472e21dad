package com.talnoro.ghTester.gui.actionconverter;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.ActionDefinition;

/**
 * Changes the supplied action into an action of a different type, preserving as
 * much of the original definition state as possible.
 */
public class ActionMorpher extends EditableResourceMorpherService {

	/**
	 * Registration order matters, because morph uses the first registered morpher that accepts
	 * both types.
	 */
	public ActionMorpher() {
		registerMorpher(new MessageActionDefinitionMorpher());
		registerMorpher(new CommentActionDefinitionMorpher());
	}

	/**
	 * If no morpher matches, the source is returned unchanged. The cast relies on every morpher
	 * returning an ActionDefinition.
	 */
	public ActionDefinition morphAction(ActionDefinition from, EditableResourceFactory toType) throws ResourceMorphException {
		return (ActionDefinition) morph(from, toType);
	}
}
