/*
 * Starts a proxy router when this action runs and stops it when the running task is finalised. The
 * action registers itself as a listener on the task so that the stop happens during cleanup. While
 * the router runs, its events are written to the task's console. If the router fails to start, the
 * iteration is marked FAILED. If it fails to stop, only a warning is written.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.Router;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.proxies.ProxyRouter;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import java.text.MessageFormat;

class ProxyRouterAction extends GHTesterAction implements TaskListener {
    /**
     * The same router instance is started in execute and stopped in taskStatus, so a single action
     * object is tied to one router.
     */
    private final ProxyRouter m_proxyRouter;

    public ProxyRouterAction(ProxyRouter proxyRouter) {
        m_proxyRouter = proxyRouter;
    }

    @Override
    public TaskControl execute(final TestTask task, Node<Action> subActions) {
        // The listener is registered before start is tried, so a task whose route failed to start
        // still reaches taskStatus on finalisation and calls stop.
        task.addTaskListener(this);

        try {
            // Each router event becomes an infrastructure console event that keeps the category
            // the router reported, sent through the context of the task passed to this execute
            // call.
            m_proxyRouter.start(new ProxyRouter.EventListener() {

                @Override
                public void onEvent(ConsoleCategory category, String message) {
                    task.getContext()
                    .getConsoleWriter()
                    .writeToConsole(
                            ConsoleEventFactory.newInstance(
                                    ConsoleEventType.INFRASTRUCTURE,
                                    category, message));
                }
            });

            // The subActions node is not used; success simply lets the task continue with the next
            // action.
            return TaskControl.NEXT_ACTION;
        } catch (Router.RoutingException argh) {
            task.getContext().getConsoleWriter()
            .writeToConsole(
                    ConsoleEventFactory.newInstance(
                            ConsoleEventType.INFRASTRUCTURE,
                            ConsoleCategory.ERROR,
                            GHMessages.StubDefinition_FailedToStartProxyRoute,
                            argh));

            // A route that fails to start marks the iteration FAILED and breaks out instead
            // of moving to the next action.
            task.setIterationStatus(Status.FAILED);
            return TaskControl.BREAK;
        }
    }

    @Override
    public void taskStatus(TaskEvent e) {
        // task is cleaning up, so stop the proxy routes
        if (e.getEventType() == TaskEvent.TASK_FINALISED) {
            // Only TASK_FINALISED triggers the stop, and every other task event is ignored. A stop
            // failure is written as a console warning instead of being rethrown, so the rest of
            // the cleanup goes on.
            try {
                m_proxyRouter.stop();
            } catch (Router.RoutingException e1) {
                e.getSource().getContext().getConsoleWriter()
                .writeToConsole(ConsoleEventFactory.warn(GHMessages.StubDefinition_NotAllProxyRoutesStopped));
            }
        }
    }

    @Override
    public String toString() {
        // The router's own toString text is placed into the localised message pattern.
        return MessageFormat.format( GHMessages.StubDefinition_proxyRouter,  m_proxyRouter.toString() );
    }
}
