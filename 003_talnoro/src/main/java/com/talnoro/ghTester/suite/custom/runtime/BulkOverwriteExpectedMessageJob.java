/*
 * Rewrites the expected messages of saved tests from the messages actually received in an earlier
 * execution. doExecute waits on the execution-ID future, loads the executed scenario tree and
 * walks it parent before children. For each executed test it reopens the editable TestDefinition,
 * finds its receive-reply and subscriber log entries in the execution data by XPath, overwrites
 * the matching actions and saves the test. A volatile stop flag set by doTerminate is checked at
 * every visited node, and progress goes to the job console.
 */
package com.talnoro.ghTester.suite.custom.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.A3MessageContentHandler;
import com.talnoro.config.ConfigException;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.messagerepair.OverwriteMessageRepairHandler;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedMessageAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.action.RepairMessageProviderRegistry;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.model.ExecutedTestDetails;
import com.talnoro.ghTester.results.model.ResultsReader;
import com.talnoro.ghTester.results.model.URIResolvers;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;

import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.URIResolver;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A job that looks up the runtime data for an execution and overwrites the
 * expected messages for each corresponding receive reply and subscriber.
 *
 * @see AbstractJob
 */
public class BulkOverwriteExpectedMessageJob extends AbstractJob {
	public static final String AT_THE_END_OVERWRITE = GHMessages.BulkOverwriteExpectedMessageJob_overwriteExpectedMessages;

	/**
	 * Matches, at any depth, elements whose name equals either log type; built in the static block
	 * below because static initialisers run in textual order, after both log types exist.
	 */
	private static final String ACTIONS_XPATH;

	/**
	 * Log type names taken from throwaway action definitions; they are the element names the XPath
	 * selects.
	 */
	private static final String RECEIVE_REPLY_LOG = new ReceiveReplyActionDefinition(null).getLogType();

	private static final String SUBSCRIBER_LOG = new SubscribeActionDefinition(null).getLogType();

	static {
		StringBuilder tmpXpathBuilder = new StringBuilder();
		tmpXpathBuilder.append( "//*[name() = '" ).append( SUBSCRIBER_LOG ).append( "' or name() = '" ).append( RECEIVE_REPLY_LOG ).append( "']" );
		ACTIONS_XPATH = tmpXpathBuilder.toString();
	}

	/**
	 * doExecute blocks on get() until this completes, and a failed execution surfaces there as an
	 * exception that fails the job.
	 */
	private final Future<Object> m_executionID;

	/**
	 * Written by doTerminate on another thread and read by the visitor, so it is volatile to make
	 * the request visible to the walk.
	 */
	private volatile boolean m_stop = false;

	private final URIResolver m_uriResolver;

	private final ResultsReader m_reader;

	private final IApplicationModel m_applicationModel;

	public BulkOverwriteExpectedMessageJob(final JobData data, final IApplicationModel am, final ResultsReader reader, URIResolver resolver, final Future<Object> executionID) {
		m_applicationModel = am;
		m_reader = reader;
		m_uriResolver = resolver;
		m_executionID = executionID;
		setData(data);
	}

	/**
	 * Takes the recorded message and optional tag values from one log element and replaces the
	 * action's expected body with the received body. When no message is found the action is left
	 * untouched with a warning; tagDataStore stays null when the element has no tagValues child.
	 */
	private void doAction(ActionDefinition action, final Node item) throws ConfigException {
		info( "Overwriting " + action.getDisplayType() + ":" + action.getTechnicalDescription(), action);
		// Pull out useful parts
		RepairMessageProvider repairMessageProvider;
		A3Message messageOfExecution = A3MessageContentHandler.of(getChild(item, "a3Message") );

		if( messageOfExecution != null) {
			Node tagValuesNode = getChild(item, "tagValues");
			TagDataStore tagDataStore = null;
			if( tagValuesNode != null) {
				tagDataStore = new DefaultTagDataStore(tagValuesNode);
			}
			repairMessageProvider = RepairMessageProviderRegistry.createRepairMessageProvider(action, messageOfExecution, tagDataStore);

			// We now have everything we need to do the overwrite
			OverwriteMessageRepairHandler.replaceExpectedWithReceived(action.getTagDataStore(), repairMessageProvider.getExpected().getBody(), repairMessageProvider.getReceived().getBody(), RuleCacheStatusManagement.OverwriteOptions.RETAIN, FieldActionCategory.VALIDATE);
			info( "done" );
		} else {
			warn("No message was received - overwrite skipped");
		}
	}

	@Override
	protected void doExecute() {
		try {
			info("Fetching results from database");
			ExecutedScenarioDetails rootTestDetails = m_reader.getExecutedSuiteDetailsOfExecutionPk( m_executionID.get());

			info("Walking results from database");
			walk(rootTestDetails, doExecutedResourceDetails());

		} catch (BreakException e) {
			info("Cancelled");
			setState(JobState.CANCELLED);
		}
		catch (Exception e) {
			error(e);
			setState(JobState.FAILED);
		}
	}

	/**
	 * Only ExecutedTestDetails nodes are counted and overwritten; other resource types are just
	 * traversed.
	 */
	private Visitor<ExecutedResourceDetails> doExecutedResourceDetails() {
		return new Visitor<ExecutedResourceDetails>() {
			int numOfTests = 0;
			// Shared across all tests: once one test fails this stays FAILED, so the state set
			// after each later test remains FAILED even when that test succeeds.
			JobState state = JobState.SUCCESSFUL;

			@Override
			public void visit(ExecutedResourceDetails visited) {
				if( m_stop) {
					throw new BreakException();
				}

				if( visited instanceof ExecutedTestDetails) {
					setCounts(++numOfTests, 0);

					try {
						doTest((ExecutedTestDetails) visited);

					}  catch (Exception e) {
						error(e);
						state = JobState.FAILED;
					}
					finally {
						setState( state );
					}
				}
			}
		};
	}

	/**
	 * Each matching element's id attribute selects the action, in document order. The test is
	 * saved only when at least one element matched, and the save runs in finally so overwrites
	 * already made are kept if a later action throws.
	 */
	private void doTest(ExecutedTestDetails result) throws Exception {
		info("Fetching test " + result.getDisplayLabel());
		TestDefinition testDefinition = (TestDefinition) m_applicationModel.getEditableResource( result.getResourceID());

		info("Fetching execution data "+result.getURI());
		Object resolveNodes = URIResolvers.resolveNodes( m_uriResolver, result.getURI().toString(), ACTIONS_XPATH);
		// A result that is not a NodeList means nothing was extracted, so the test is neither
		// changed nor saved.
		if( resolveNodes instanceof NodeList) {
			NodeList items = (NodeList) resolveNodes;
			if( items.getLength() >0) {
				try {
					for (int i = 0; i < items.getLength(); i++) {
						Node item = items.item(i);
						String actionDefId = item.getAttributes().getNamedItem("id").getTextContent();

						ActionDefinition action = testDefinition.getActionDefinitionFromID(actionDefId);
						doAction(action, item);
					}
				} finally {
					m_applicationModel.saveEditableResource(result.getResourceID(), testDefinition);
				}
			}
		} else {
			warn("No execution data extracted");
		}
	}

	/**
	 * Returns the first direct child whose local name equals name, or null; deeper descendants are
	 * not searched, and nodes without a local name, such as text nodes, never match.
	 */
	private Node getChild(Node item, String name) {
		NodeList childNodes = item.getChildNodes();
		for( int i=0;i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if( name.equals(node.getLocalName())) {
				return node;
			}
		}
		return null;
	}

	private void error(Exception e) {
		Logger.getLogger( BulkOverwriteExpectedMessageJob.class.getName()).log( Level.WARNING, null, e);
		getConsole().writeln( ConsoleEventFactory.error( e));
	}

	private Console getConsole() {
		return getData().getConsole();
	}

	/**
	 * Icon for this job type.
	 */
	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/schemaDirectory.gif";
	}

	/**
	 * Name for the job.
	 */
	@Override
	public String getName() {
		return OverwriteExpectedMessageAction.ACTION_NAME + "s on " + super.getName();
	}

	private void info(String msg) {
		getConsole().writeln( ConsoleEventFactory.info(msg));
	}

	private void info(String string, ActionDefinition actionDefinition) {
		getConsole().writeln( ConsoleEventFactory.newInstance( ConsoleEventType.INFORMATION, string, actionDefinition, actionDefinition.getContainingTest().getID()));
	}

	/**
	 * Only requests a stop: the walk notices it at the next visited node, so a test already in
	 * progress finishes first.
	 */
	@Override
	public boolean doTerminate( TerminationTrigger trigger ) {
		m_stop = true;

		return false;
	}

	/**
	 * Pre-order recursion, so a BreakException thrown at any depth unwinds the whole walk.
	 */
	private void walk(ExecutedResourceDetails result, Visitor<ExecutedResourceDetails> visitor) {
		visitor.visit(result);
		for( ExecutedResourceDetails child : result.getChildren() ) {
			walk(child, visitor);
		}
	}

	private void warn(String msg) {
		getConsole().writeln( ConsoleEventFactory.warn(msg));
	}
}
