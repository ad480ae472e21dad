/*
 * Turns a functional test into a performance run by wrapping another run target and rewriting the
 * action tree it compiles. getActionNodeProvider takes the delegate's provider, which must be a
 * TestDefinition, and returns an inner provider. That provider first appends the test's own
 * actions, then restructures them around a TargetIterationAction. The action receives the pacing,
 * tag applicator, iteration variable name and thread limit held by the outer instance, plus a
 * timing reporter built from the test's parsed transactions. Static helpers tell whether a job was
 * set up with this provider.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.performance.TestDefinitionTransactionParser;
import com.talnoro.ghTester.performance.TransactionDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.actions.iterateaction.ConcurrentIterationChildTaskProvider;
import com.talnoro.ghTester.runtime.actions.iterateaction.ForeverIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.TagApplicator;
import com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.TestIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporterFactory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The interactive performance test run target for a given resource identifier.
 */
public class InteractivePerformanceRunTarget extends ForwardingRunTarget {

    /**
     * All settings are final and shared by every inner provider this target creates.
     */
    private final com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction.IterationPaceController paceController;
    private final Function<TransactionDefinition[], TimingReporterFactory> timingReporterFactoryBuilder;
    private final String iterationIdVariableName;
    private final TagApplicator tagApplicator;
    private final Predicate<ConsoleEventType> loggingPredicate;
    private final boolean ignoreTimedSectionErrors;


    /**
     * Read once at class load from the system property runtests.performancetest.maxthreads. When
     * that is absent or not an integer, the default is sixteen per available processor, e.g. 128
     * on an 8-processor machine.
     */
    private static final int MAX_TASK_POOL_THREADS = Integer.getInteger("runtests.performancetest.maxthreads", Runtime.getRuntime().availableProcessors() * 16);

    /**
     * Runtarget to execute a functional test as a performance test (by running iterations of the test)
     * @param delegate
     * @param tagApplicator
     * @param paceController
     * @param iterationIdVariableName
     * @param timingReporterFactoryBuilder
     * @param loggingPredicate
     * @param ignoreTimedSectionErrors
     */
    public InteractivePerformanceRunTarget(
			RunTarget delegate,
            TagApplicator tagApplicator,
            com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction.IterationPaceController paceController,
            String iterationIdVariableName,
            Function<TransactionDefinition[], TimingReporterFactory> timingReporterFactoryBuilder,
            Predicate<ConsoleEventType> loggingPredicate,
            boolean ignoreTimedSectionErrors) {

        super(delegate);

    	this.iterationIdVariableName = iterationIdVariableName;
        this.paceController = paceController;
        this.timingReporterFactoryBuilder = timingReporterFactoryBuilder;
        this.tagApplicator = tagApplicator;
        this.loggingPredicate = loggingPredicate;
        this.ignoreTimedSectionErrors = ignoreTimedSectionErrors;
    }

    @Override
	public ActionNodeProvider getActionNodeProvider(Project project) {
        ActionNodeProvider anp = super.getActionNodeProvider(project);

        // A delegate provider of any other type causes a ClassCastException here.
        TestDefinition testDefinition = (TestDefinition) anp;

        // A null applicator skips validation; otherwise it is checked against the test's tags
        // before any actions are built.
        if (tagApplicator != null){
        	tagApplicator.validate(testDefinition.getTagDataStore());
        }

        return new InteractivePerformanceActionNodeProvider(testDefinition, project);
    }

    public class InteractivePerformanceActionNodeProvider implements ActionNodeProvider {
    	private final TestDefinition testDefinition;
    	private final Project project;

    	private InteractivePerformanceActionNodeProvider(TestDefinition testDefinition, Project project) {
    		this.testDefinition = testDefinition;
    		this.project = project;
		}

        @Override
		public boolean appendActions(Node<Action> parent, CompileContext context) {
        	// If the test's own actions fail to append, nothing is restructured and false is
        	// returned at once.
        	if(!testDefinition.appendActions(parent, context)) {
        		return false;
        	}
        	convert(parent, context);
        	// Success also requires no compile errors, including the one parseDefinedTransactions
        	// may add while convert runs.
        	return context.getCompileErrors().isEmpty();
        }

        @Override
        public void dispose() {
        	testDefinition.dispose();
        }

        /**
         * Relies on the root having children at indexes 1 and 2 once the test's actions are
         * appended.
         */
        private void convert(final Node<Action> root, final CompileContext context) {
        	// wrap the target iteration action in a synchronise node and move it into the root
    		Node<Action> targetIterationActionNode = new Node<Action>();
    		Node<Action> syncActiveNode = targetIterationActionNode.createNode(new SynchroniseAction());
        	syncActiveNode.createNode(createTargetIterationAction(context));
        	// The synchronise node is built under a temporary parent, so it already holds the
        	// iteration action when it is passed to root.moveNode together with the root's child
        	// at index 1.
        	root.moveNode(root.getChild(1), syncActiveNode);

        	// move the root's third child out into a detached node
    		Node<Action> dummyRoot = new Node<Action>();
    		// Index 2 is read after the move above, so it refers to the tree as already changed.
    		dummyRoot.moveNode(null, root.getChild(2));
        }

        private Action createTargetIterationAction(CompileContext context) {
        	// The thread limit and tag applicator come from the outer run target; the timing
        	// reporter is built from the transactions parsed for this test.
        	return new TargetIterationAction(-1L,
        			paceController,
        			createIterator(),
        			iterationIdVariableName,
        			createChildTestTaskProvider(context),
        			timingReporterFactoryBuilder.apply(parseDefinedTransactions(context)),
        			MAX_TASK_POOL_THREADS,
        			tagApplicator);
        }

        /**
         * On a parse failure an empty array is returned, so the timing reporter is still built. A
         * compile error is recorded only when timed-section errors are not ignored, and a warning
         * is logged either way.
         */
        private TransactionDefinition[] parseDefinedTransactions(CompileContext context) {
        	TestDefinitionTransactionParser transParser = new TestDefinitionTransactionParser();
            TransactionDefinition[] transDefs = new TransactionDefinition[0];
			try {
				transDefs = transParser.parse(testDefinition);
			}
			catch (TestDefinitionTransactionParser.TransactionParseException e) {
				if (!ignoreTimedSectionErrors) {
					context.addCompileError(context.getTestDefinition(), "TransactionParseException: " + e.getMessage());
				}
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to parse transactions", e);
			}
			return transDefs;
		}

		private ConcurrentIterationChildTaskProvider createChildTestTaskProvider(CompileContext context) {
			return new ConcurrentIterationChildTaskProvider(testDefinition, context, project, loggingPredicate);
        }

        private TestIterator createIterator() {
        	return new ForeverIterator(null);
        }
    }

    /**
     * True only for a non-null test-task job whose mode class is
     * InteractivePerformanceActionNodeProvider or one of its supertypes, as Class.isAssignableFrom
     * decides.
     */
    public static boolean isPerformanceTesterIntegration(JobData jobData) {
    	if(jobData != null &&
    			jobData.isTestTaskJob() &&
    			jobData.getTestTask().getMode().isAssignableFrom(InteractivePerformanceActionNodeProvider.class)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Never returns null: a missing provider maps to ActionNodeProvider.class, otherwise the
     * result is the provider's runtime class.
     */
    public static Class<? extends ActionNodeProvider> getMode(ActionNodeProvider actionNodeProvder) {
    	return actionNodeProvder == null ? ActionNodeProvider.class : actionNodeProvder.getClass();
    }
}
