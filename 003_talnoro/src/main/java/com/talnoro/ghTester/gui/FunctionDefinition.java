/*
 * Action definition that runs a function expression and can store results into tags. A lazily
 * created FunctionProperties holds the function text, the evaluation type and a field action
 * group. Saving writes the function and eval_type keys plus a child named "fieldActionGroup", and
 * restoring reads the same names back. Compiling adds a single FunctionAction. Tag queries merge
 * tags named in the function text with the store-action tag names, and getTechnicalDescription
 * builds the readable summary.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.function.FunctionAction;
import com.talnoro.ghTester.runtime.actions.function.FunctionEvaluator;
import com.talnoro.ghTester.runtime.actions.function.FunctionProperties;
import com.talnoro.tags.TagUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class FunctionDefinition extends ActionDefinition {

	private static final String ICON = "com/talnoro/ghTester/images/regexp.gif"; //$NON-NLS-1$

	private static final String FUNCTION = "function"; //$NON-NLS-1$
	private static final String EVAL_TYPE = "eval_type"; //$NON-NLS-1$

	public final static String DEFINITION_TYPE = "function_action"; //$NON-NLS-1$

	/**
	 * Null until first requested through getFunctionProperties; all other members go through that
	 * getter.
	 */
	private FunctionProperties m_functionProperties;

	public FunctionDefinition(Project project) {
		super(project);
	}

	@Override
	public String getXSLFilename() {
		return "function.xsl"; //$NON-NLS-1$
	}

	@Override
	public String getLogType() {
		return "function"; //$NON-NLS-1$
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	/**
	 * Creates default properties on first use, so callers never see null, and save, restore and
	 * compile all share one object.
	 */
	public FunctionProperties getFunctionProperties() {
		if (m_functionProperties == null) {
			m_functionProperties = FunctionProperties.createDefault();
		}

		return m_functionProperties;
	}

	@Override
	public boolean hasStartTimingPoint() {
		return true;
	}

	@Override
	public boolean hasEndTimingPoint() {
		return true;
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		parent.addNode(new FunctionAction(this, getFunctionProperties()));
		return true;
	}

	@Override
	public EditableResource create(Project project) {
		return new FunctionDefinition(project);
	}

	@Override
	public FunctionEditor getResourceViewer() {
		return new FunctionEditor(this);
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	protected void saveActionState(Config config) {
		config.set(FUNCTION, getFunctionProperties().getFunction());
		config.set(EVAL_TYPE, getFunctionProperties().getEvalType());

		// The name is set after the group's saveState so that the child is always called
		// "fieldActionGroup", the name restoreActionState looks up.
		Config fieldActionGroup = config.createNew();
		getFunctionProperties().getFieldActionGroup().saveState(fieldActionGroup);
		fieldActionGroup.setName("fieldActionGroup");
		config.addChild(fieldActionGroup);
	}

	@Override
	public String getDisplayType() {
		return GHMessages.FunctionDefinition_function;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.FunctionDefinition_functionNewText;
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.FunctionDefinition_executeAFunction;
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	/**
	 * A set merges duplicates, so a tag that is both used in the function and stored by a store
	 * action appears once. The order of the returned array is unspecified.
	 */
	@Override
	public String[] getTags(boolean includeStoreActions) {
		Collection<String> tagNames = new HashSet<String>();
		String function = getFunctionProperties().getFunction();
		TagUtils.extractTagNames(function, tagNames);
		if (includeStoreActions) {
			tagNames.addAll(Arrays.asList(getStoreTags()));
		}

		return tagNames.toArray(new String[tagNames.size()]);
	}

	/**
	 * Each store action adds its tag name to a set, so two actions storing to the same tag give
	 * one entry.
	 */
	@Override
	public String[] getStoreTags() {
		Collection<String> tagNames = new HashSet<String>();

		// 2 selects the store actions of the group
		FieldActionGroup faGroup = getFunctionProperties().getFieldActionGroup().getActionsOfType(2);
		for (FieldAction fa : faGroup) {
			// The cast relies on the type-2 filter yielding only StoreAction instances.
			String tagName = ((StoreAction) fa).getTagName();
			tagNames.add(tagName);
		}

		return tagNames.toArray(new String[tagNames.size()]);
	}

	/**
	 * Restore the function, evaluation type and store actions from the config.
	 */
	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		// A missing function becomes empty, and a missing eval_type falls back to
		// FunctionEvaluator.LEGACY, so configs written without that key load as legacy.
		getFunctionProperties().setFunction(config.getString(FUNCTION, "")); //$NON-NLS-1$
		getFunctionProperties().setEvalType(config.getString(EVAL_TYPE, FunctionEvaluator.LEGACY));

		// Without this child, the store actions already present are left unchanged.
		Config fieldActionGroup = config.getChild("fieldActionGroup");
		if (fieldActionGroup != null) {
			getFunctionProperties().getFieldActionGroup().restoreState(fieldActionGroup);
		}
	}

	@Override
	public String getTechnicalDescriptionRenderText() {
		return getDisplayTechnicalDescriptionTextAsHTML(this);
	}

	@Override
	public String generateTechnicalDescription() {
		return getTechnicalDescription(getFunctionProperties().getFunction(), getFunctionProperties().getFieldActionGroup());
	}

	/**
	 * Generate a description of what this function actually does
	 */
	public static String getTechnicalDescription(String function, FieldActionGroup storeActions) {
		// A null or empty function gives only the "no function" message, with no store actions
		// listed. Otherwise the function text is formatted into the run message and the store
		// actions are appended after it.
		StringBuilder b = new StringBuilder();
		if (function == null || function.equals("")) { //$NON-NLS-1$
			b.append(GHMessages.FunctionDefinition_noFunctionDefine);
		} else {
			b.append(MessageFormat.format(GHMessages.FunctionDefinition_run, function));
			ActionDefinitionUtils.appendStoreActionsTechnicalDescription(b, storeActions);
		}

		return b.toString();
	}
}
