/*
 * Converts a comment action into any action type in the toolbox's all_actions category. It creates
 * a new resource of the target type in the same project and copies only the business description
 * across.
 */
package com.talnoro.ghTester.gui.actionconverter;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.toolbox.ToolBox;
import com.talnoro.ghTester.gui.toolbox.ToolBoxItem;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CommentActionDefinitionMorpher extends EditableResourceMorpherTemplate {
	/**
	 * Static and shared: each constructor call adds the toolbox types again, and
	 * getToResourceTypes hands out this same set.
	 */
	private static Set<String> s_types = new HashSet<String>();

	public CommentActionDefinitionMorpher() {
		for (ToolBoxItem i : ToolBox.getInstance().getCategory("all_actions")) {
			s_types.add(i.getFactory().getType());
		}

	}

	@Override
	protected EditableResource doMorph( EditableResource from, EditableResourceFactory to) throws ResourceMorphException {
		Project project = from.getProject();
		EditableResource toEResource= to.create(project);
		// When either side is not an ActionDefinition, the new resource is returned without any
		// copied state.
		if(toEResource instanceof ActionDefinition && from instanceof ActionDefinition){
			// copy business description
			((ActionDefinition) toEResource).setBusinessDescription(((ActionDefinition) from).getBusinessDescription());

		}
		return toEResource;
	}

	@Override
	public Set<String> getFromResourceTypes() {
		return Collections.singleton("comment_action");
	}

	@Override
	public Set<String> getToResourceTypes() {
		return s_types;
	}

}
