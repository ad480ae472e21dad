package com.talnoro.ghTester.bpm.runtime;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.FilterLoopAction;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.MessageAction;
import com.talnoro.ghTester.runtime.actions.ValidateAction;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers for building the message context, filter loop, validate and wait steps of the
 * iProcess actions.
 */
public class BPMActionUtils {

    public static String createMessageContextID( final CompileContext context, final ActionDefinition definition ) {
        String msgVar = getMessageContextID(definition);
        // Each definition owns one context variable; a second definition with the same technical
        // description gets a compile error and null, so callers must handle a null return.
        if (context.isVarDefined(msgVar)){
            context.addCompileError(definition, MessageFormat.format(GHMessages.BPMActionUtils_notUnique, msgVar));
            return null;
        } else{
            context.defineVar(msgVar);
            return msgVar;
        }
    }

    /**
     * The ID is "message_" plus the technical description, so a description of "Get" gives
     * "message_Get".
     */
    public static String getMessageContextID(final ActionDefinition definition) {
        return new StringBuilder("message_" ).append(definition.getTechnicalDescription() ).toString();//$NON-NLS-1$
    }

    /**
     * Wrap the supplied retrieve action in a filter loop. A non-empty retry
     * timeout is parsed as an integer but its value is not used.
     *
     */
    public static void setupFilter(
                                    Node<Action> parent,
                                    ActionDefinitionDescriptor actionDefine,
                                    String messageContext,
                                    String retryTimeOut,
                                    MessageAction retrieveAction,
                                    MessageFieldNode headerMessageNode,
                                    MessageFieldNode bodyMessageNode) {
        // A non-numeric timeout throws NumberFormatException here, before any filter loop is
        // appended.
        if (StringUtils.isNotEmpty(retryTimeOut)) {
            Integer.parseInt(retryTimeOut);
        }

        // create the filter loop for the retrieve action.
        FilterLoopAction action =
            FilterLoopAction.appendActions(parent, actionDefine, messageContext, retrieveAction, headerMessageNode, bodyMessageNode, null);

        // if the filter loop action has been constructed set the listener.
        // we need to do this last so that they are notified in the correct
        // order, i.e. to allow the result tracker to be notified before
        // anything else
        if (action != null && retrieveAction instanceof ActionListener) {
            // Only retrieve actions that implement ActionListener are registered; others run
            // without a listener.
            action.addActionListener((ActionListener) retrieveAction);
        }
    }


    /**
     * Validate the input message.
     *
     * @param actionDefine
     * @param messageContext
     * @param headerMessageNode
     * @param bodyMessageNode
     */
    public static ValidateAction setupValidate(ActionDefinitionDescriptor actionDefine, String messageContext, MessageFieldNode headerMessageNode,
                                                      MessageFieldNode bodyMessageNode) {
        // Header and body are compiled up front and passed into the action together with the
        // original nodes.
        MessageCompilationUtils.MessageCompilationResults preCompileMessageHeader = MessageCompilationUtils.compileMessage(headerMessageNode);
        MessageCompilationUtils.MessageCompilationResults preCompileMessage = MessageCompilationUtils.compileMessage(bodyMessageNode);

        return new ValidateAction(actionDefine, messageContext, headerMessageNode, bodyMessageNode, null, false, preCompileMessageHeader, preCompileMessage, true);
    }


    /**
     * A context with no run profile properties keeps validation enabled.
     */
    public static boolean isDisableValidation(CompileContext context){
        if (context.getRunProfileProperties() == null){
            return false;
        }

        return context.getRunProfileProperties().isDisableValidation();
    }

    /**
     * Blocks the calling task for retryInterval ms; zero or negative intervals return at once
     * without logging.
     */
    public static void wait(TestTask task, GHTesterAction action, Thread currentThread, long retryInterval ) {
        if (retryInterval > 0) {
            // The debug message is only built when the console is at DEBUG level.
            if (task.getContext().isConsoleWriterLevel(ConsoleWriter.Level.DEBUG)) {

                final StringBuilder text = new StringBuilder();

                text.append("Integration Tester is going to wait for "); //$NON-NLS-1$
                text.append(retryInterval);
                text.append(" ms to reach the next interval point before talking to iProcess engine for fresh data ..."); //$NON-NLS-1$

                task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.debug(text.toString(), action, task));
            }
            // Object.wait requires holding the monitor of the thread being waited on, otherwise it
            // throws IllegalMonitorStateException. The wait can also end early on a notify.
            synchronized (currentThread) {
                // Suspend the thread to background
                try {

                    // let the current thread wait for the retryInterval before
                    // iProcess interaction again.
                    currentThread.wait(retryInterval);

                } catch (InterruptedException e) {
                    // An interrupt is logged and the method returns normally, so the caller
                    // carries on with retrieval.
                    final StringBuilder text = new StringBuilder();
                    text.append("Waiting has been interuppted by external triggers....resuming retrieval process .."); //$NON-NLS-1$
                    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.debug(text.toString(), action, task));
                }
            }
        }
    }

}
