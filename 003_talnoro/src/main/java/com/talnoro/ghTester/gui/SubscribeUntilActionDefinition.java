/*
 * Compiles a subscribe action that is wrapped in a timed loop. The definition's timeout is
 * validated and passed to a loop action node. The parent class then appends the subscribe actions
 * under that loop instead of directly under the given parent. Any failure while doing this becomes
 * a compile error rather than an exception.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.SubscribeUntilLoopAction;
import com.talnoro.utils.throwable.ExceptionUtils;

/**
 * This action definition looks like a SubAction with a timeout.
 * The timeout is used to wrap it in a SubscribeUntilLoopAction.
 */
@Deprecated
public class SubscribeUntilActionDefinition extends SubscribeActionDefinition {
	private static final long serialVersionUID = 5786922124390445677L;
	
	private static final String VERSION = "1.0";
	public static final String DEFINITION_TYPE = "subscribe_until_action";

	public SubscribeUntilActionDefinition(Project project) {
		super(project);
	}
	

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}
	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/subscribeuntil.png";
	}
	@Override
	public EditableResource create(Project project) {
		return new SubscribeUntilActionDefinition(project);
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
	@Override
	public String getDisplayType()
	{
		return GHMessages.SubscribeUntilActionDefinition_subscribeUntil;
	}

	@Override
	public String getDisplayDescription()
	{
		return GHMessages.SubscribeUntilActionDefinition_subscribeUntilDescription;
	}
	@Override
	public String getXSLFilename()
	{
		return "subscribeUntil.xsl";
	}
	@Override
	public String getLogType()
	{
		return "subscribeUntil";
	}
	
	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt) {
		try {
			SubscribeActionDefinitionProperties props = (SubscribeActionDefinitionProperties) getDefinitionProperties();
			// If the timeout fails validation, an exception is thrown and caught below, so no loop
			// node is created for a bad timeout.
			validateValue(props.getTimeout(), GHMessages.SubscribeUntilActionDefinition_timeout);
			
			// The loop node is made a child of parent, and the inherited actions are attached to
			// the loop, so they run inside it.
			Node<Action> subUntilLoop  = parent.createNode(new SubscribeUntilLoopAction(this, props.getTimeout()));
			return super.appendDefinitionActions(subUntilLoop, cxt);
		}
		catch (Exception ex) {
			// Every exception, including a validation failure, is recorded against this definition
			// in the compile context, and false tells the caller the actions were not appended.
			cxt.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
			return false;
		}

	}
	@Override
	protected boolean isIgnoreValidationErrors() {
		return true;
	}
}
