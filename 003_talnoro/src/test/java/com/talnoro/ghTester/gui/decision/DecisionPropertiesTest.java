/*
 * Checks that setting a DecisionProperties to Option.NOTHING keeps the implementation it was built
 * with, here the Rhino decision engine. This must hold even after another DecisionProperties,
 * saved with LegacyExpressionsImplementation, has been restored first.
 */
package com.talnoro.ghTester.gui.decision;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.runtime.actions.script.execution.ECMAScriptExecutor;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutorFactory;

import org.junit.jupiter.api.Test;

/**
 * A decision's "None" option empties it in its own engine.
 */
class DecisionPropertiesTest {

	@Test
	void choosingNoneKeepsTheDecisionsEngineAfterAnotherDecisionWasRestored() throws Exception {
		Config saved = new SimpleXMLConfig("decision");
		new DecisionProperties(LegacyExpressionsImplementation.INSTANCE).saveState(saved);
		// Only the order of events matters here: this restore runs before the decision under test
		// is created, and the restored object is not used again.
		new DecisionProperties().restoreState(saved);

		DecisionPropertiesImplementation<?> rhino = ScriptExecutorFactory.getDecisionEngine(ECMAScriptExecutor.RHINO_ENGINE);
		DecisionProperties decision = new DecisionProperties(rhino);
		decision.setOption(DecisionProperties.Option.NOTHING);
		assertSame(rhino, decision.getImplementation());
	}
}
