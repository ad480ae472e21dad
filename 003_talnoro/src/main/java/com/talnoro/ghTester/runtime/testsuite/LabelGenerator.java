package com.talnoro.ghTester.runtime.testsuite;

import com.talnoro.ghTester.compilation.suites.SuiteCompilationUtils;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.scenario.Scenario;
import com.talnoro.lang.Visitor;

import java.util.HashSet;
import java.util.Set;

/**
 * Parses a suite or test and determines what the environment(s) for the elements are. The environment for a node
 * is determined by walking up the ancestor tree to the first node that has an environment defined. If
 * multiple different environments are found then the string "(Multiple)" will be used as the label.
 *
 */
public class LabelGenerator {
	private final EnvironmentRegistry registry;
	private final Set<String> environmentIds = new HashSet<String>();
	/**
	 * Current environment during the walk. It starts as the given default, is overridden by
	 * scenarios and is restored by their callbacks.
	 */
	private String environmentId = null;

	public LabelGenerator(EnvironmentRegistry registry, String environmentId) {
		this.registry = registry;
		this.environmentId = environmentId;
	}

	public Visitor<SuiteCompilationUtils.WalkNode> getVisitor() {
		return new Visitor<SuiteCompilationUtils.WalkNode>() {
			@Override
			public void visit(SuiteCompilationUtils.WalkNode visited) {
				if (visited.isScenario()) {
					// Saved so the callback can put the enclosing environment back when the walker
					// runs it.
					final String roundback = LabelGenerator.this.environmentId;
					Scenario s = visited.getScenario();
                    // A scenario without its own environment keeps the enclosing one.
                    if (s.getEnvironmentID() != null) {
						LabelGenerator.this.environmentId = s.getEnvironmentID();
					}
					visited.addCallback(new Runnable() {
						@Override
						public void run() {
							LabelGenerator.this.environmentId = roundback;
						}
					});
				} else if (visited.isTest()) {
					// Records the environment in effect for this test; this may be null if none
					// was set anywhere.
					environmentIds.add(LabelGenerator.this.environmentId);
				}
			}
		};
	}

	public String getValue() {
		// With no tests visited, the current environmentId is used, which is the constructor's
		// value once all callbacks have run.
		if (environmentIds.isEmpty()) {
			return registry.getEnvironmentDisplayName(environmentId);
		} else if (environmentIds.size() > 1) {
			// Any two distinct IDs count, with null counting as one of them.
			return "(Multiple)";
		}
		return registry.getEnvironmentDisplayName(environmentIds.iterator().next());
	}
}
