/*
 * Runs one function step of a test: it looks up the evaluation engine named in the properties,
 * evaluates the function text against the task, and feeds the result through the properties' field
 * action group in store-only mode. Timing points bracket the evaluation, and an optional log span
 * records the function text and the result. A missing engine, a raised SYSTEM/FAILURE variable or
 * any thrown error is written to the console, marks the iteration FAILED and switches the returned
 * control to the task's fail action.
 */
package com.talnoro.ghTester.runtime.actions.function;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.script.execution.EvaluationEngine;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutorFactory;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.system.SystemFailureVariable;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.xml.XMLUtils;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.Undefined;

/**
 * Executes an evaluation of an expression or script engine expression
 * <p>
 */

public class FunctionAction extends GHTesterAction {
	
    /**
     * Set during execute only when the task is logging, then read back and cleared by getLogNode.
     */
    private DefaultLogNode m_logNode;
    final private FunctionProperties m_properties;

	public FunctionAction(ActionDefinitionDescriptor test, FunctionProperties properties) {
		super(test);
        m_properties = properties;
	}

    @Override
    public TaskControl execute( TestTask task, Node<Action> subActions ) {
    	fireActionStarted();
    	TaskControl ret = TaskControl.NEXT_ACTION;
        if (task.isLogging()) m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
        
    	try {
    		EvaluationEngine evaluationEngine = ScriptExecutorFactory.getEvaluationEngineByEngineName(m_properties.getEvalType());
			// Returns early without building an evaluator. The language name for the message comes
			// from the list of all known engines, and the failure variable is marked handled after
			// the status is set.
			if(evaluationEngine == null) {
				// No engine available for this action type.
				// Log this in the console, finish the function action, fail, update timing point state.
				SystemFailureVariable sfv = (SystemFailureVariable) task.getContext()
						.getTagDataStore().getSystemVariable( "SYSTEM/FAILURE");
				
				String engineLanguageName = ScriptExecutorFactory.getEngineLanguageNameFromAllKnownEngineByEngineName(m_properties.getEvalType());
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(MessageFormat.format(GHMessages.FunctionAction_errorNoEngineAvailable, engineLanguageName), this, task));
				task.setIterationStatus(Status.FAILED);
				ret = task.getFailAction(); 
				sfv.failureHandled();
				task.fireTimingPointStateUpdate(this, Status.FAILED);
				return ret;
			}
            FunctionEvaluator evaluator = ScriptExecutorFactory.newFunctionEvaluator(evaluationEngine, m_properties.getFunction(), getDescriptor());

    		// The start and end timing points surround only eval; if eval throws, TRANSACTION_END
    		// is not fired and the catch below takes over.
    		task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
            Object result = evaluator.eval(task);
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
            
            // Both branches store the result through the field actions; string-like results are
            // first converted with EvalUtils.getString.
            if (result == null) {
                X_processTags(task, result);
            }
            else {
            	if (EvalUtils.isString(result)) {
                    result = EvalUtils.getString(result);
                }
            	X_processTags(task, result);
            }            
            
            if (m_logNode != null) {
                // The logged function text passes through the reporting tag replacer, and a byte
                // array from either the text or the result is logged as hex.
                Object text = task.getContext().getReportingTagReplacer().processTaggedString(m_properties.getFunction());
                if (text instanceof byte[]) {
                    text = GeneralUtils.toHex((byte[])text);
                }

                m_logNode.createNode("functionText", text.toString());
                if (result instanceof byte[]) {
                    result = GeneralUtils.toHex((byte[])result);
                }
                
                // A script result of undefined is logged as an empty string instead of its string
                // form.
                if (result instanceof Undefined){
                	m_logNode.createNode("result", "");
                }else {
                	m_logNode.createNode("result", String.valueOf(result));                	
                }

            }
            
            // Evaluation or tag storing can signal a failure through the SYSTEM/FAILURE variable
            // instead of throwing. It is reported with the function text and the variable's value,
            // then cleared with failureHandled.
            SystemFailureVariable sfv = (SystemFailureVariable) task.getContext()
            			.getTagDataStore().getSystemVariable( "SYSTEM/FAILURE");
			if (sfv.hasFailureOccured()) {
			    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(
			    		MessageFormat.format( GHMessages.FunctionAction_errorPerformingFunction, 
			    				m_properties.getFunction(), sfv.getValue()), this, task));
			    task.setIterationStatus(Status.FAILED);
			    ret = task.getFailAction();
			    sfv.failureHandled();
			}
		    
		} catch (Throwable e) {
		    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(MessageFormat.format(GHMessages.FunctionAction_errorPerformingFunction, 
		            m_properties.getFunction(), e.toString()), this, task));
		    Logger.getLogger(FunctionAction.class.getName()).log(Level.INFO, null, e);
		    if (m_logNode != null) {
			    String errorString = XMLUtils.escapeXML(MessageFormat.format(GHMessages.FunctionAction_errorPerformingFunction, 
		                m_properties.getFunction(), e.getMessage()), false);
			    m_logNode.setAttribute("error", errorString);
		    }
		    
	        task.setIterationStatus(Status.FAILED);
	        ret = task.getFailAction();
		}

		// Reached on every path except the missing-engine exit, which fires its own update. The
		// check reads the task's status, so a FAILED status set before this action ran also
		// triggers it.
		if (task.getIterationStatus() == Status.FAILED){
			task.fireTimingPointStateUpdate(this, Status.FAILED);
		}
		
		return ret;
    }

    /**
     * Hands over the span recorded by the last execute and clears it, so a second call returns
     * null.
     */
    @Override
	public DefaultLogNode getLogNode( Node<?> node, TestTask task ) {
    	DefaultLogNode ret = m_logNode;
    	m_logNode = null;
    	return ret;
    }
    
    /**
     * Wraps the output in an unnamed root field node typed as OBJECT and runs the configured field
     * actions on it; execute does not use the returned collection.
     */
    private ActionResultCollection X_processTags(TestTask task, Object output) {
        ActionResultCollection actions = X_createActionResultSet();

        FieldActionProcessingContext context = X_createMessageContext(task);
        MessageFieldNode node = MessageFieldNodes.create("", output, NativeTypes.OBJECT.getInstance());
        m_properties.getFieldActionGroup().process(context, actions, null, node);
        
        return actions;
    }
    
    /**
     * Enables the FATAL, WARNING and PASS result levels on a fresh list.
     */
    private ActionResultCollection X_createActionResultSet() {
    	ActionResultCollection resultSet = new ActionResultList();
    	resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
    	resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
    	resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
    	
    	return resultSet;
    }
    
    /**
     * Only STORE actions run, and VALUE and VALIDATE are switched off, so the group can save the
     * result into tags but cannot check it.
     */
    private FieldActionProcessingContext X_createMessageContext(final TestTask test) {
    	FieldActionProcessingContext ret = test.createFieldActionProcessingContext(this);
    	ret.setActionFlag(FieldActionCategory.VALUE, false);
    	ret.setActionFlag(FieldActionCategory.STORE, true);
    	ret.setActionFlag(FieldActionCategory.VALIDATE, false);
    	return ret;
    }
}
