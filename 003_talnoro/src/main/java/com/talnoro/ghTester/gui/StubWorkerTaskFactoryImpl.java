package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.commandline.InteractivePerformanceRunTarget;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.StubLogLevelPropertyHandler;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.StubStarterAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.ForeverIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.OnceIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.TestIterator;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderFactory;
import com.talnoro.licence.Product;
import com.talnoro.tags.TagDataStore;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;

/**
 * Creates new {@link TestTask}s for individual Stub instances.
 */
class StubWorkerTaskFactoryImpl implements StubStarterAction.StubWorkerTaskFactory {

    /**
     * The stub's test tree, compiled again into each worker's action tree.
     */
    private final TestNode m_mainTree;

    private final StubDefinition m_stubDefinition;

    /**
     * Transport the stub starter receives on; each worker context binds it to the receiving
     * context of that worker's message.
     */
    private final Transport m_stubStarterTransport;

    /**
     * Supplies the inbound bindings, input tags, environment and workbench flag used for every
     * worker.
     */
    private final CompileContext m_parentCompileContext;

    private final EditableResourceFetcher m_fetcher;


    public StubWorkerTaskFactoryImpl(StubDefinition stubDefinition, TestNode mainTree, TestNode stubStarterNode, Transport transport, CompileContext cxt, EditableResourceFetcher fetcher) {
        m_stubDefinition = stubDefinition;
        m_mainTree = mainTree;
        m_stubStarterTransport = transport;
        m_parentCompileContext = cxt;
        m_fetcher = fetcher;

        // Wrap the starter node so that it can participate in the tree walking
        if(!(stubStarterNode instanceof TestNodeCompilationDecorator)) {
            // An already decorated node is left as is. Otherwise the node must have a parent, and
            // the wrapper goes back at the same index so sibling order is unchanged.
            TestNode starterParent = stubStarterNode.getParent();

            int starterIndex = starterParent.getIndex(stubStarterNode);

            TestNodeCompilationDecorator decoratedNode = new TestNodeCompilationDecorator(stubStarterNode);
            // The index is read before removal, since afterwards the node no longer belongs to the
            // parent.
            stubStarterNode.removeFromParent();
            starterParent.addChild(decoratedNode, starterIndex);
        }
    }

    @Override
    public TestTask getStubWorkerTask(TestTask acceptorTask, int stubWorkerId, A3Message receivedMessage, TransportContext receivingContext) {
        // Each call gets a new compile context holding the received message; the fetcher, stub
        // definition and receiving context are set before any tags are copied.
        StubWorkerCompileContext compileContext = new StubWorkerCompileContext(m_parentCompileContext, receivedMessage);
        compileContext.setResourceFetcher(m_fetcher);
        compileContext.setTestDefinition(m_stubDefinition);
        compileContext.addTransportContext(m_stubStarterTransport, receivingContext);

        // Copy the parent's inbound bindings and input tags into the worker's tag store,
        // both as value and as default value.
        TagDataStore tagDataStore = compileContext.getCompiledTagDataStore();
        // Only names that already exist as tags are applied, and others are dropped. Example:
        // bindings {a=1, z=2} with only tag a defined set a's value and default to 1 and ignore z.
        if (m_parentCompileContext.getInboundBindings() != null) {
            for (Map.Entry<String, String> entry : m_parentCompileContext.getInboundBindings().entrySet()) {
                if(tagDataStore.contains(entry.getKey())) {
                    tagDataStore.setValue(entry.getKey(), entry.getValue());
                    tagDataStore.getTag(entry.getKey()).setDefaultValue(entry.getValue());
                }
            }
        }
        Object property = m_parentCompileContext.getProperty("com.greenhat.input.tags");
        // Input tags apply only when the property is a Properties object; they are copied after
        // the bindings, so a name in both ends with the input-tag value.
        if(property instanceof Properties) {
            Properties properties = (Properties) property;
            for(String inputProperty : properties.stringPropertyNames()) {
                if(tagDataStore.contains(inputProperty)) {
                    Object inputValue = properties.get(inputProperty);
                    tagDataStore.setValue(inputProperty, inputValue);
                    tagDataStore.getTag(inputProperty).setDefaultValue(inputValue);
                }
            }
        }

        Future<Object> parentExecId = acceptorTask.getParentID();

        Object tagProperties = m_parentCompileContext.getProperty("com.greenhat.input.tags");

        // Level precedence: a level parsed from the input tags wins. Failing that, the stub's
        // configured level is used unless it is NONE, and otherwise level stays null.
        ConsoleWriter.Level level = null;

        if(tagProperties instanceof Properties){
            Properties inputTags = (Properties) tagProperties;
            level = StubLogLevelPropertyHandler.parseLevel(inputTags);
        }

        if(level == null && m_stubDefinition.getLoggingConfiguration().getLoggingLevel() != ConsoleWriter.Level.NONE){
            level = m_stubDefinition.getLoggingConfiguration().getLoggingLevel();
        }

        // decorate the user's test definition with additional appended actions
        // for synchronisation and looping. This lets us group and time the
        // execution of the stub worker structure without making the users
        // test definition change
        Node<Action> root = new Node<>();

        // A tracer logger is installed on the compile context only for a level other than NONE.
        if (level != null && level != ConsoleWriter.Level.NONE) {
            TestLogger logger = TestTask.newTracer();
            logger.setConsoleLevel(level);
            compileContext.setLogger(logger);
        }

        // The resulting tree is root holding a synchronise action, the iterate node with the
        // compiled main tree beneath it, and another synchronise action.
        root.createNode(new SynchroniseAction());

        m_mainTree.appendActions(X_appendIteratorNode(root), compileContext);

        // then add a sync node at the end
        root.createNode(new SynchroniseAction());

        TestContext testContext = X_createTestContext(acceptorTask.getContext(), compileContext);
        testContext.addConsoleWriter(X_createConsoleWriter(acceptorTask, stubWorkerId));
        // Source names follow the worker ID; for example, worker 3 gets "_stubWorker_3".
        testContext.setSourceName("_stubWorker_"+stubWorkerId); //$NON-NLS-1$

        IApplicationItem resource = m_stubDefinition.getProject().getApplicationModel().getItem(m_stubDefinition.getID());

        // The anonymous subclass sends execution keys and saved results to the stub-specific
        // results-writer calls.
        TestTask ret = new TestTask(InteractivePerformanceRunTarget.getMode(m_mainTree), root, testContext, resource, acceptorTask.getSecurityToken()) {

            @Override
            protected Future<Object> fetchExecutionID(long start) {
                // The environment for the next stub execution key comes from the parent compile
                // context, not from this task's context.
                IApplicationItem environment = getContext().getProject().getApplicationModel().getItem(m_parentCompileContext.getEnvironment().getId());
                return getContext().getResultsWriter().getNextStubExecutionPk(getApplicationItem(), environment, TestTask.getRootExecutionId(getContext()), getParentID(), start);
            }


            @Override
            protected void saveExecution(Future<Object> execId, Future<Object> actionExecID, TestExecutionSummary testExecutionSummary) {
                getContext().getResultsWriter().saveStubExecution(execId, actionExecID, testExecutionSummary);
            }

            @Override
            public A3MessageProviderFactory getMessageProviderFactory(boolean forQueueBasedSubscription) {
                // Many-to-one stubs reuse the acceptor's message provider factory; other stubs use
                // the task's own.
                if(m_stubDefinition.isManyToOne()) {
                    // many-to-one stubs use the acceptor task's message provider factory
                    return acceptorTask.getMessageProviderFactory(forQueueBasedSubscription);
                }
                return super.getMessageProviderFactory(forQueueBasedSubscription);
            }
        };

        // A null parent ID from the acceptor leaves the task's parent execution ID unset here.
        if (parentExecId != null) {
            ret.setParentExecutionID(parentExecId);
        }
        if (testContext.getLogger() != null) {
            // When the context has a logger, it is set to trace this run as a stub over the action
            // tree built above.
            testContext.getLogger().setTracerContext(LogType.Stub, testContext, resource, root);
        }
        // The task receives the worker's transport contexts, including the starter transport bound
        // to the message's receiving context.
        ret.setTransportContexts(compileContext.getTransportContexts());

        return ret;
    }

    private Node<Action> X_appendIteratorNode(Node<Action> parent) {

        IterateAction i = null;
        // Workers bound to a connection loop forever; otherwise the main tree runs once.
        if(m_stubDefinition.getProperties().isWorkerBoundToConnection()) {
            TestIterator iterator = new ForeverIterator(null);

            // A stub-restricted product with a positive minimum response duration gets a forever
            // loop with that minimum duration; otherwise the plain forever loop is used.
            if (Product.getProduct().isStubRestricted(m_parentCompileContext.isWorkbench()) && Product.getProduct().getStubMinimumResponseDuration() > 0) {
                i = IterateAction.createWithMinimumDuration(new ForeverIterator(null), Product.getProduct().getStubMinimumResponseDuration());
            } else {
                i = new IterateAction(iterator);
            }
        } else {
            // run the worker's test only once, without logging the iteration
            i = new IterateAction(new OnceIterator(), true) {
                /**
                 * @return false, the worker iteration is not logged
                 */
                @Override
                public boolean isLogging(TestTask task) {
                    return false;
                }

            };
        }

        // The iterate node is returned so the caller compiles the main tree beneath it.
        Node<Action> atn = parent.createNode(i);

        return atn;
    }

    private TestContext X_createTestContext(TestContext parentContext, StubWorkerCompileContext compileContext) {
        TestContext newContext = new TestContext(parentContext, compileContext, m_stubDefinition.getProject());

        // use the compile context's environment, falling back to the parent context's
        Environment env = compileContext.getEnvironment();
        // The parent's environment is used only when the compile context has none and a parent
        // exists; with neither, null is set.
        if (env == null && parentContext != null) {
            env = parentContext.getEnvironment();
        }
        newContext.setEnvironment(env);
        return newContext;
    }


    private ConsoleWriter X_createConsoleWriter(TestTask stubTask, final int instanceNumber) {
        // The writer is taken from the acceptor task's context when the wrapper is created.
        final ConsoleWriter stubConsoleWriter = stubTask.getContext().getConsoleWriter();
        return new ConsoleWriter() {

            final String id = Integer.toString(instanceNumber);

            @Override
            public void writeToConsole(ConsoleEvent event) {

                // Each forwarded event gets an instance label built from the worker ID pushed onto
                // its stack before it reaches the acceptor's writer. For example, worker 7 pushes
                // the message formatted with "7".
                event.pushStack(MessageFormat.format(GHMessages.StubDefinition_instance, new Object[] { id }));
                stubConsoleWriter.writeToConsole(event);
            }
        };
    }

}
