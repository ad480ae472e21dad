/*
 * Runs one external test for a test task and turns the XML it prints into a pass or fail.
 * doExecute drives a fixed order: record the test path on the log node, check the configured
 * report path, run the script through VBScriptRunner, parse its standard output into Results, then
 * log the outcome and choose the next TaskControl. Any stage that fails reports through
 * handleErrors and throws FailureException, which doExecute turns into a FAILED iteration and the
 * task's fail action. The inherited m_logNode may be null, so every write to it is guarded.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.configurator.gui.AppPropertiesPanel;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.IntegrationAction;
import com.talnoro.ghTester.resources.qtp.QTPActionProperties;
import com.talnoro.ghTester.resources.qtp.QTPUtil;
import com.talnoro.ghTester.resources.qtp.VBScriptRunner;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.QTPResultsConsoleEvent;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This action runs a QTP test through a VBScript runner and interprets the
 * XML results it prints.
 */
public class QTPAction extends IntegrationAction {

	private final QTPActionProperties m_properties;
	/**
	 * Set by verifyQTPConfiguration on each execution, and stays null when no report path is
	 * configured.
	 */
	private String m_qtpReportPath = null;

	public QTPAction( GUIInteractionActionDefinition actionDefinition, Project project )
	{
		super( actionDefinition );

		// The cast requires the definition to carry QTPActionProperties, or construction fails
		// with ClassCastException.
		m_properties = ( QTPActionProperties )actionDefinition.getProperties();
	}

	@Override
	protected TaskControl doExecute( TestTask task )
	{
		TaskControl ret;

		// Each step needs the previous one's result; a FailureException from any of them skips the
		// rest, and its message has already been written to the console.
		try
		{
			logSource( task );

			verifyQTPConfiguration( task );

			String resultString = launchTest( task );

			Results results = parseResults( task, resultString );

			ret = logStatus( task, results );
		}
		catch( FailureException e )
		{
			task.setIterationStatus( Status.FAILED );
			ret = task.getFailAction();
		}

		return ret;
	}

	private void logSource( TestTask task )
	{
		if( m_logNode != null )
		{
			m_logNode.setAttribute( "tdSource", m_properties.getTestPath() );
		}
	}

	private String launchTest( TestTask task ) throws FailureException
	{
		try
		{
			String script = QTPUtil.getRunScriptPath();
			String testPath = m_properties.getTestPath();
			// A missing or empty path is thrown as a plain Exception so the catch below formats
			// and reports it like any other launch problem.
			if (testPath == null || testPath.isEmpty()) throw new Exception( GHMessages.QTPAction_pathNotDefined );

			// Replace any tags in the test path
			TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());
			// Tags are replaced at run time, so the path can depend on values held in the task's
			// tag data store.
			testPath = replacer.processTaggedString(testPath).toString();

			VBScriptRunner runner = new VBScriptRunner( script, testPath );
			runner.execute();

			String errors = runner.getStdErr();
			// Text on standard error is reported but does not stop the run, and standard output is
			// still returned for parsing.
			if( errors != null && !errors.isEmpty() ) handleErrors( task, errors );

			return runner.getStdOut();
		}
		catch( Throwable t )
		{
			// Catching Throwable turns every launch problem, runtime errors included, into one
			// reported FailureException that keeps the cause.
			String message = MessageFormat.format( GHMessages.QTPAction_errorWhilstQTPTest, t.toString() );
			handleErrors( task, message );
			throw new FailureException( message, t );
		}
	}

	private Results parseResults( TestTask task, String results ) throws FailureException
	{
		Document dom;
		try
		{
			dom = parseDocument( results );
		}
		catch( Exception e )
		{
			// On a parse failure the message carries the raw script output, so the console shows
			// exactly what was printed.
			String message = MessageFormat.format( GHMessages.QTPAction_failedToInterpretResults, results );
			handleErrors( task, message );
			throw new FailureException( message );
		}

		try
		{
			Element root = dom.getRootElement();
			if( root == null ) throw new Exception( GHMessages.QTPAction_rootNodeNull );

			String lastError = null;
			String status = null;
			String resultPath = null;

			// LastError and ResultPath are optional children of the root; only a missing
			// ResultStatus fails the parse.
			Element errorElement = root.getChild( "LastError" );
			if( errorElement != null ) lastError = errorElement.getText();

			Element statusElement = root.getChild( "ResultStatus" );
			if( statusElement != null ) status = statusElement.getText();

			Element pathElement = root.getChild( "ResultPath" );
			if( pathElement != null ) resultPath = pathElement.getText();

			if( status == null ) throw new Exception( GHMessages.QTPAction_statusNull );

			return new Results( status, lastError, resultPath );
		}
		catch( Throwable e )
		{
			// Uses the exception's message, for example the status-null text when ResultStatus is
			// absent.
			String message = MessageFormat.format( GHMessages.QTPAction_unableToInterpretResults, e.getMessage() );
			handleErrors( task, message );
			throw new FailureException( message );
		}
	}

	private TaskControl logStatus( TestTask task, Results results )
	{
		if( m_logNode != null && results.resultPath != null ) m_logNode.setAttribute( "resultPath", results.resultPath );

		String message = MessageFormat.format( GHMessages.QTPAction_results, results.status );

		// A LastError fails the step even when the status equals the passed value, and its text is
		// added to the status message.
		if( results.lastError != null )
		{
			logResults( task, MessageFormat.format( GHMessages.QTPAction_lastError, message, results.lastError ), results.resultPath, false );
			return task.getFailAction();
		}
		else if( QTP_TEST_RESULT_PASSED_VALUE.equalsIgnoreCase( results.status ) )
		{
			// Reached only when the status matches QTP_TEST_RESULT_PASSED_VALUE ignoring case; any
			// other status falls to the fail branch.
			logResults( task, message, results.resultPath, true );
			return TaskControl.NEXT_ACTION;
		}
		else
		{
			logResults( task, message, results.resultPath, false );
			return task.getFailAction();
		}
	}

	private void logResults( TestTask task, String message, String resultPath, boolean passed )
	{
		// With a result path, one results event carries both message and path; without one, a
		// failure goes through handleErrors so the log node also gets the error attribute.
		if( resultPath != null )
		{
			task.getContext().getConsoleWriter().writeToConsole( qtpResult( message, this, task, resultPath, passed ) );
		}
		else if( passed )
		{
			task.getContext().getConsoleWriter().writeToConsole( ConsoleEventFactory.info( message, this, task ) );
		}
		else
		{
			handleErrors( task, message );
		}

		// The iteration is marked failed here because logStatus only returns the fail action.
		if( !passed ) task.setIterationStatus( Status.FAILED );
	}

	/**
	 * Builds a console event typed INFORMATION or ERROR, tagged with this action's descriptor and
	 * the task's application item ID.
	 */
	private static ConsoleEvent qtpResult( String message, GHTesterAction action, TestTask task, String resultPath, boolean passed )
	{
		return new QTPResultsConsoleEvent(
				TestActionConsoleEvent.PREFIX_RENDERER,
				new Date(),
				passed ? ConsoleEventType.INFORMATION : ConsoleEventType.ERROR,
				        message,
				        action.getDescriptor(),
				        task.getApplicationItem().getID(),
				        resultPath
				);
	}

	private Document parseDocument( String xml ) throws JDOMException, IOException
	{
		SAXBuilder builder = new SAXBuilder();
		// With validation off, the output only needs to be well-formed XML.
		builder.setValidation( false );
		// Never resolve external entities or DTDs
		builder.setEntityResolver( new EntityResolver()
		{
			@Override
			public InputSource resolveEntity( String publicId, String systemId )
			{
				return new InputSource( new StringReader( "" ) );
			}
		} );
		Reader in = new StringReader( xml );
		return builder.build( in );
	}

	private void handleErrors( TestTask task, String errors )
	{
		// Every error goes to the console, and to the log node's error attribute when a node
		// exists.
		task.getContext().getConsoleWriter().writeToConsole( ConsoleEventFactory.error( errors, this, task ) );
		if( m_logNode != null ) m_logNode.setAttribute( "error", errors );
	}

	/**
	 * Status text that counts as a pass; logStatus compares it without regard to case.
	 */
	private static final String QTP_TEST_RESULT_PASSED_VALUE = GHMessages.QTPAction_padded;

	private void verifyQTPConfiguration(TestTask task) throws FailureException
	{
		String message = null;
		try
		{
			m_qtpReportPath = QTPUtil.getQTPReportPath();
			// A null report path is accepted without checks; only a configured path that does not
			// exist on disk fails.
			if (m_qtpReportPath != null )
			{
				File file = new File( m_qtpReportPath );
				if (!file.exists())
				{
					message = MessageFormat.format( GHMessages.QTPAction_pathConfigured, AppPropertiesPanel.QTP_PATH_PROPERTY, QTPUtil.getHPPath() );
				}
			}
		}
		catch( Exception e )
		{
			// Any exception while reading the configuration also fails, with its toString in the
			// message.
			message = MessageFormat.format( GHMessages.QTPAction_upableToDetermine, e.toString() );
		}
		// Both failure cases share one report and throw, so doExecute skips the launch.
		if (message != null)
		{
		    handleErrors(task, message);
		    throw new FailureException(message);
		}
	}

	/**
	 * Values read from the results XML; status is never null when built by parseResults, while
	 * lastError and resultPath may be.
	 */
	static class Results
	{
		String status;
		String lastError;
		String resultPath;

		Results( String status, String lastError, String resultPath )
		{
			this.status = status;
			this.lastError = lastError;
			this.resultPath = resultPath;
		}
	}
}
