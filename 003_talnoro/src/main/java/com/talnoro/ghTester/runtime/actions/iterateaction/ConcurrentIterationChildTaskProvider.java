/*
 * Creates one child test task per getChildTask call, and each child runs its own copy of the test
 * definition's main stage. The definition is saved to a config and recreated, then its actions are
 * appended under a SynchroniseAction node using a derived compile context. Each child gets its own
 * context, holding a runtime tag store layered over the parent's store. When the project's
 * transport manager is on-demand, each call advances it once.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.performance.OnDemandTransportManager;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.RuntimeTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ChildTestContext;
import com.talnoro.ghTester.runtime.ChildTestTask;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.CtrdpTracerAdapter;
import com.talnoro.ghTester.runtime.logging.UnifiedReportWriterTracerAdapter;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Predicate;

public class ConcurrentIterationChildTaskProvider implements ChildTestTaskProvider {

	/**
	 * Only saved and recreated for each child, so actions are appended to a fresh copy and never
	 * to this instance.
	 */
	private final TestDefinition m_testDefinition;
	/**
	 * Each child's compile context is based on this one, and it also supplies the transport
	 * contexts for FIX over TCP transports.
	 */
	private final CompileContext m_origCompileContext;
	private final Project m_project;
	private final Predicate<ConsoleEventType> m_consoleLoggingFilter;

	public ConcurrentIterationChildTaskProvider(TestDefinition testDefinition, CompileContext origCCxt, Project project) {
		this(testDefinition, origCCxt, project, null);
	}
	
	/**
	 * 
	 * @param testDefinition testDefinition which contains iterate action
	 * @param origCCxt orig compile context (passed in from iterate action)
	 * @param project the project
	 * @param consoleLoggingFilter if defined, this will be used to exclude (i.e. not log) any console logging
	 */
	public ConcurrentIterationChildTaskProvider(TestDefinition testDefinition, CompileContext origCCxt, Project project, Predicate<ConsoleEventType> consoleLoggingFilter) {
		m_testDefinition = testDefinition;
		m_origCompileContext = origCCxt;
		m_project = project;
		m_consoleLoggingFilter = consoleLoggingFilter;
	}
	
	@Override
	public ChildTestTask getChildTask(TestTask parentTask) {
		// Compile only the main stage; FIX over TCP transports share the original context
		CompileContext ccxt = new CompileContext(m_origCompileContext) {
			@Override
			public boolean shouldAppendStage( TestStage ts ) {
				if (ts == TestStage.MAIN) {
					return true;
				}
				return false;
			}
			@Override
			public TransportContext getTransportContext( Transport t, TransportContext.Usage usage ) throws GHException {
				// This is a substring match, so any transport type containing that text takes its
				// context from the original compile context instead of the derived one.
				if( t.getType().contains( "FIX over TCP" ) ){
					return m_origCompileContext.getTransportContext( t, usage );
				}
				return super.getTransportContext(t, usage);
			}
			
			@Override
			public boolean isCompilingFromProfile() {
				return true;
			}
		};
		// The tree is built with the derived context, so only main-stage actions are appended. The
		// same context is later handed to the child task.
		Node<Action> root = X_createTree(ccxt);

		// Advance the on-demand transport manager for this child
		if (m_project.getTransportManager() instanceof OnDemandTransportManager) {
			((OnDemandTransportManager) m_project.getTransportManager()).next();
		}

		// The child task takes its security token from this compile context.
		return new ConcurrentChildTask(parentTask, root, ccxt);
	}

	private Node<Action> X_createTree(CompileContext cxt) {
		Node<Action> root = new Node<Action>();
		// All cloned actions hang under this synchronise node, not directly under the root.
		Node<Action> mainContainer = root.createNode(new SynchroniseAction());

		Config c = new SimpleXMLConfig();
		// Round-tripping through a config yields a new TestDefinition built from the saved state,
		// which is then appended into this child's tree.
		m_testDefinition.saveState(c);

		TestDefinition tdClone = (TestDefinition) m_testDefinition.create(m_project, c, ResourceDeserialisationContext.createDefaultContext());
		tdClone.appendActions(mainContainer, cxt);

		return root;
	}

	private TestContext X_createTestContext(CompileContext cxt, TestContext parentCxt) {
		// The parent's tag store is cast to ProjectTagDataStore, so a parent context holding
		// another store type throws ClassCastException here.
		return new ChildTestContext(parentCxt, new RuntimeTagDataStore(((ProjectTagDataStore)parentCxt.getTagDataStore()),null), m_project,
				//Reuse the parent logger only when it is a UnifiedReportWriter or Ctrdp tracer adapter
				parentCxt.getLogger() instanceof UnifiedReportWriterTracerAdapter || parentCxt.getLogger() instanceof CtrdpTracerAdapter ? parentCxt.getLogger() : null,
				"Child");
	}

	private class ConcurrentChildTask extends ChildTestTask {

		public ConcurrentChildTask(TestTask parent, Node<Action> root, CompileContext cxt) {
			// The child context is derived from the parent task's context. The application item is
			// taken from the parent task.
			super(parent, root, X_createTestContext(cxt, parent.getContext()), parent.getApplicationItem(), cxt.getSecurityToken());
			
			if(m_consoleLoggingFilter != null) {
				getContext().addConsoleEventExclusion(m_consoleLoggingFilter);
			}
		}

		@Override
		public void execute() {
			fireTaskStarted();

			// Only the root child at index 1 is initialised and run, between the started and
			// complete events. subList(1, 2) needs the root to hold at least two children.
			initialise(getRoot().getChild(1));
			executeSubTree(getRoot().getChildren().subList(1, 2));

			fireTaskComplete();
		}
	}
}
