/*
 * Execution context for one suite run, nested under a scenario context. It keeps the suite's
 * application item so that the suite id and the suite's root logging span both come from that
 * item.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.SpanAdapter;
import com.talnoro.ghTester.runtime.logging.TestLogger;

public class SuiteContext extends ExecutionContext {

	private final IApplicationItem item;
	
	public SuiteContext(final ScenarioContext parent, final CompileContext compileContext, final IApplicationItem item) {
		super(LogType.Suite, "Suite", parent, compileContext);
		this.item = item;
	}

	/**
	 * The constructor passes a ScenarioContext to the superclass as parent, so this narrowing cast
	 * matches what was given there.
	 */
	@Override
	public ScenarioContext getParentContext() {
		return (ScenarioContext) super.getParentContext();
	}

	public String getSuiteId() {
		return this.item.getID();
	}

	/**
	 * Builds the suite's root span from a fresh tracer with the Suite log type, attaching this
	 * suite's item so the span is linked to it.
	 */
	@Override
	protected SpanAdapter createRootSpan(final SpanAdapter parentSpan, final String spanName) {
		return TestLogger.newTracer().newSpan(LogType.Suite, parentSpan, null, this.item, spanName);
	}
}
