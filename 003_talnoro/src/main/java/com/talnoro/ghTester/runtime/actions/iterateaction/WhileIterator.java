/*
 * Iterator for a while loop: each hasNext evaluates the decision condition against the task
 * instead of counting. It has no mapper and its count callable returns null, so there are no row
 * mappings and no known total. Iteration numbers still come from the base next(), which reserves a
 * fresh value each call because this hasNext never touches the thread-local.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.gui.AbstractIterateActionDefinition;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.DecisionUtils;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.system.SystemFailureVariable;

import java.text.MessageFormat;

public class WhileIterator extends TestIterator {

	private GHTesterAction m_invokingAction;
	private final DecisionProperties m_properties;
	
	public WhileIterator(DecisionProperties properties) {
		super(null, 
				new TestIterator.Callable1<Integer,TestTask>(){
					@Override
					public Integer call(TestTask s) throws Exception {
						return null;
					} }
				);
		m_properties = properties;
		
	}
	
	public void setInvokingAction( GHTesterAction invoker){
		m_invokingAction = invoker;
	}

	@Override
	boolean hasNext(Node<?> node, TestTask task) {
		DefaultLogNode logNode = null;
		// A log span is opened only when the task is logging.
		if(task.isLogging()) {
			logNode = task.newSpan(LogType.Iteration, node, AbstractIterateActionDefinition.LOG_TYPE);
		}
		
		// When the condition's script engine is unavailable, the loop ends: the error goes to the
		// console and the log, the task is marked FAILED, the failure variable is told it was
		// handled, and a FAILED timing point is fired.
		if(m_properties != null && !m_properties.hasSriptSupported()) {
			SystemFailureVariable sfv = (SystemFailureVariable) task.getContext().getTagDataStore().getSystemVariable ("SYSTEM/FAILURE");
			String engineLanguageName = m_properties.getImplementation().getEvaluationEngine().getLanguageName();
			String errorMessage = MessageFormat.format( GHMessages.FunctionAction_errorNoEngineAvailable, engineLanguageName );
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, m_invokingAction, task));
			task.setIterationStatus(Status.FAILED);
			sfv.failureHandled();
			task.fireTimingPointStateUpdate(m_invokingAction, Status.FAILED);
			if (logNode != null){
				logNode.setAttribute("error", errorMessage);
			}
			return false;
		}
		
		try {
			InfoBoolean evalRes = DecisionUtils.evaluate(task, m_properties, logNode, true);
			return evalRes.getResult();
		}catch(Exception ex) {
			if (logNode != null) {
				logNode.setAttribute("error", ex.getMessage());
			}
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(ex.getMessage(), m_invokingAction, task));
			return false;
		}
	}
}
