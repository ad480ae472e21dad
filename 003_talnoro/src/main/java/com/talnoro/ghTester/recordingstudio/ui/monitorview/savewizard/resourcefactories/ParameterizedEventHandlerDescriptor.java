/*
 * Builds the stub event handler for a recorded transaction whose messages are matched by pattern,
 * with its data supplied by a test data lookup. The action root comes from the lookup builder,
 * keyed on the resource of the case action's first child. Decorating a transition adds a freshly
 * built lookup action under the case's root in its containing test, then guards the transition
 * with the EXISTS option.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;

import java.util.List;

class ParameterizedEventHandlerDescriptor extends AbstractEventHandlerDescriptor {

	private final LookupTestDataBuilder lookupActionBuilder;

	public ParameterizedEventHandlerDescriptor(Transaction transaction, List<? extends MessagePattern> messages, LookupTestDataBuilder lookupActionBuilder, Project project) {
		super(transaction, new StubFactory.PatternMessageProvider(project, transaction, messages), project);
		this.lookupActionBuilder = lookupActionBuilder;
	}

	@Override
	public TestNode getActionRoot(CaseActionDefinition caseAction) {
		// Needs the case root to have at least one child whose resource is an ActionDefinition;
		// otherwise the get or the cast fails.
		return lookupActionBuilder.getRootForChildren((ActionDefinition) caseAction.getRoot().getChild(0).getResource());
	}

	@Override
	public void decorateTransition(EventHandler transition) {
		ActionDefinition caseAction = transition.getInputAction();
		TestDefinition stubDef = caseAction.getContainingTest();
		TestNode caseRoot = caseAction.getRoot();

		// Each call builds a new lookup action, so decorating twice adds two lookups.
		TestDataLookupDefinition lookupAction = lookupActionBuilder.build();

		// close the tag mapper of the lookup action
		lookupAction.getProperties().getTagMapper().close();

		TestDefinition.addChildAction(stubDef, caseRoot, lookupAction);

		transition.setGuardOption(DecisionProperties.Option.EXISTS);
	}

}
