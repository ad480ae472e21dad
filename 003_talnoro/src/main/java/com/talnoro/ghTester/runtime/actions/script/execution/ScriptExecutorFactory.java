/*
 * Keeps the evaluation and decision engines available to scripts and builds the executors that run
 * them. A static block fills four lists and a map of javax engine factories once, when the class
 * loads, so every later lookup sees the same fixed set. Each lookup is a linear scan that returns
 * the first match, or null (an empty string for the language name) when nothing matches.
 * newFunctionEvaluator picks the legacy evaluator or wraps a fresh executor from
 * newScriptExecutor, setting the descriptor on it first.
 */
package com.talnoro.ghTester.runtime.actions.script.execution;

import com.talnoro.ghTester.gui.decision.DecisionPropertiesImplementation;
import com.talnoro.ghTester.gui.decision.LegacyExpressionsImplementation;
import com.talnoro.ghTester.gui.decision.ScriptImplementation;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.function.FunctionEvaluator;
import com.talnoro.ghTester.runtime.actions.function.LegacyFunctionEvaluator;
import com.talnoro.ghTester.runtime.actions.function.ScriptFunctionEvaluator;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

/**
 * Factory responsible for finding available script engines and creating
 * {@link ScriptExecutor} instances for the desired scripting language.
 * <p>
 * Javax script engines are registered by their engine name.
 */
public class ScriptExecutorFactory {

	/**
	 * Keyed by engine name; two discovered factories with the same engine name leave only the
	 * later one, since put replaces.
	 */
	private static final Map<String, ScriptEngineFactory> JAVAX_SCRIPT_ENGINE_FACTORIES = new HashMap<>();

	public final static List<EvaluationEngine> EVALUATION_ENGINES;
	public final static List<EvaluationEngine> ALL_KNOWN_EVALUATION_ENGINES;

	public final static List<DecisionPropertiesImplementation<?>> DECISION_ENGINES;
	public final static List<DecisionPropertiesImplementation<?>> ALL_KNOWN_DECISION_ENGINES;


	static {
		// The public fields are unmodifiable views over these local lists, so they can be assigned
		// first and still show every element added later in this block.
		final List<EvaluationEngine> eval = new ArrayList<>();
		final List<DecisionPropertiesImplementation<?>> decisions = new ArrayList<>();
		DECISION_ENGINES = Collections.unmodifiableList(decisions);

		final List<EvaluationEngine> evalAll = new ArrayList<>();
		ALL_KNOWN_EVALUATION_ENGINES = Collections.unmodifiableList(evalAll);
		final List<DecisionPropertiesImplementation<?>> decisionsAll = new ArrayList<>();
		ALL_KNOWN_DECISION_ENGINES = Collections.unmodifiableList(decisionsAll);

		EVALUATION_ENGINES = Collections.unmodifiableList(eval);

		evalAll.add(ChaiECMAScriptExecutor.CHAI_RHINO_ENGINE);
		evalAll.add(ECMAScriptExecutor.RHINO_ENGINE);
		// In the all-known lists the legacy entry comes third, before discovered engines, while in
		// the available lists it is added last.
		evalAll.add(FunctionEvaluator.LEGACY_ENGINE);

		decisionsAll.add(new ScriptImplementation(ChaiECMAScriptExecutor.CHAI_RHINO_ENGINE));
		decisionsAll.add(new ScriptImplementation(ECMAScriptExecutor.RHINO_ENGINE));
		decisionsAll.add(LegacyExpressionsImplementation.INSTANCE);

		eval.add(ChaiECMAScriptExecutor.CHAI_RHINO_ENGINE);
		decisions.add(new ScriptImplementation(ChaiECMAScriptExecutor.CHAI_RHINO_ENGINE));

		eval.add(ECMAScriptExecutor.RHINO_ENGINE);
		decisions.add(new ScriptImplementation(ECMAScriptExecutor.RHINO_ENGINE));

		ScriptEngineManager newScriptEngineManager = new ScriptEngineManager();
		List<ScriptEngineFactory> engineFactories = newScriptEngineManager.getEngineFactories();
		for(ScriptEngineFactory sef : engineFactories){
			// AppleScript engines are skipped before the map put too, so newScriptExecutor returns
			// null for them.
			if("AppleScript".equalsIgnoreCase(sef.getLanguageName())){
				continue;
			}
			// The test compares language names, so any discovered engine sharing the Rhino
			// language is left out of the engine lists but still registered in the map below.
			if(!ECMAScriptExecutor.RHINO_ENGINE.getLanguageName().equals(sef.getLanguageName())){
				final EvaluationEngine engine = new EvaluationEngine(sef.getEngineName(), sef.getLanguageName());
				eval.add(engine);
				decisions.add(new ScriptImplementation(engine));
				evalAll.add(engine);
				decisionsAll.add(new ScriptImplementation(engine));
			}
			JAVAX_SCRIPT_ENGINE_FACTORIES.put(sef.getEngineName(), sef);
		}

		// Legacy goes last so discovered engines keep the positions just after the two Rhino
		// entries.
		eval.add(FunctionEvaluator.LEGACY_ENGINE);
		decisions.add(LegacyExpressionsImplementation.INSTANCE);

	}

	public static EvaluationEngine getEvaluationEngineByEngineName(String engineName) {
		for (final EvaluationEngine candidate : EVALUATION_ENGINES) {
			if (candidate.getEngineName().equals(engineName)) {
				return candidate;
			}
		}

		return null;
	}

	/**
	 * Objects.equals lets a null id match a decision engine whose id is null, rather than
	 * throwing.
	 */
	public static DecisionPropertiesImplementation<?> getDecisionEngineById(String id) {
		for (DecisionPropertiesImplementation<?> c : DECISION_ENGINES) {
			if (Objects.equals(id, c.getId())) {
				return c;
			}
		}

		return null;
	}

	public static DecisionPropertiesImplementation<?> getDecisionEngine(final EvaluationEngine engine) {
		for (DecisionPropertiesImplementation<?> candidate : DECISION_ENGINES) {
			if (candidate.getEvaluationEngine().equals(engine)) {
				return candidate;
			}
		}

		return null;
	}

	/**
	 * The null check turns a missing javax factory into a GHException; the descriptor is set
	 * before wrapping so the evaluator's executor already carries it.
	 */
	public static FunctionEvaluator newFunctionEvaluator(final EvaluationEngine evaluationEngine, final String expression, final ActionDefinitionDescriptor descriptor) throws GHException {
		if (FunctionEvaluator.LEGACY_ENGINE.equals(evaluationEngine)) {
			return new LegacyFunctionEvaluator(expression);
		} else {
			final ScriptExecutor scriptExecutor = newScriptExecutor(evaluationEngine);
			if (scriptExecutor == null) {
				throw new GHException("No script engine available for " + evaluationEngine.getEngineName(), (Throwable) null);
			}
			scriptExecutor.setActionDescriptor(descriptor);
			return new ScriptFunctionEvaluator(expression, scriptExecutor);
		}
	}

	/**
	 * Get a script executor for the given engine
	 *
	 * @param evaluationEngine
	 *            the engine to create an executor for
	 *
	 * @return executor, or {@code null} if no javax script engine is registered under the engine name
	 * @throws GHException
	 *             if an instance cannot be created
	 */
	public static ScriptExecutor newScriptExecutor(EvaluationEngine evaluationEngine) throws GHException {

		// The two Rhino engines get a new instance on each call; any other engine is looked up by
		// name, and NoClassDefFoundError, raised when engine classes fail to load, is rethrown as
		// GHException with the engine name.
		if(ECMAScriptExecutor.RHINO_ENGINE.equals(evaluationEngine)){
			return new ECMAScriptExecutor();
		}else if(ChaiECMAScriptExecutor.CHAI_RHINO_ENGINE.equals(evaluationEngine)) {
			return new ChaiECMAScriptExecutor();
		}else{
			try {
				ScriptEngineFactory scriptEngineFactory = JAVAX_SCRIPT_ENGINE_FACTORIES.get(evaluationEngine.getEngineName());
				if (scriptEngineFactory == null) {
					return null;
				}
				return new JavaxScriptExecutor(scriptEngineFactory.getScriptEngine());
			} catch (NoClassDefFoundError ex) {
				throw new GHException("Failed to create script engine " + evaluationEngine.getEngineName() + ": " + ex.toString(), ex);
			}
		}
	}

	public static String getEngineLanguageNameFromAllKnownEngineByEngineName(String engineName) {
		for(EvaluationEngine allengine : ALL_KNOWN_EVALUATION_ENGINES){
			if(allengine.getEngineName().equals(engineName))
				return allengine.getLanguageName();
		}
		return "";
	}

	/**
	 * Unlike getDecisionEngineById, this also finds the legacy and discovered decision engines in
	 * their all-known order.
	 */
	public static DecisionPropertiesImplementation<?> getDecisionEngineFromAllKnownDecisionEngineByType(String id) {
		for(DecisionPropertiesImplementation<?> decision : ALL_KNOWN_DECISION_ENGINES){
			if(Objects.equals(id, decision.getId())) {
				return decision;
			}
		}
		return null;
	}
}
