/*
 * Supplies the InitialisationContributor objects used when a CompileContext is compiled. none()
 * returns one shared contributor that adds no actions. fromConsoleLogService falls back to none()
 * for a null service. Otherwise it returns a contributor that adds one initialise action, which
 * points the log service at the running task's console writer and then moves on to the next
 * action. Neither contributor adds teardown actions.
 */
package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.CompileContext.InitialisationContributor;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;

public class InitialisationContributors {

    private static final InitialisationContributor NONE = new InitialisationContributor() {

        @Override
        public boolean appendTearDownActions(final Node<Action> tearDownNode, final CompileContext cxt) {
            // Returns true without adding any teardown action.
            return true;
        }

        @Override
        public boolean appendInitialiseActions(final Node<Action> initialiseNode, final CompileContext cxt) {
            return true;
        }

    };

    public static InitialisationContributor none() {
        return NONE;
    }

    public static InitialisationContributor fromConsoleLogService(final ConsoleLogService log) {
        if (log == null) {
            // A null service gets the shared no-op contributor instead of a new one.
            return none();
        }

        return new InitialisationContributor() {

            @Override
            public boolean appendInitialiseActions(final Node<Action> initialiseNode, final CompileContext cxt) {
                initialiseNode.addNode(new GHTesterAction() {

                    @Override
                    public TaskControl execute(final TestTask task, final Node<Action> subActions) {
                        // The writer is read from the task's context when the action executes, not
                        // when the plan is compiled.
                        log.setConsoleWriter(task.getContext().getConsoleWriter());
                        // Lets execution continue with the following action.
                        return TaskControl.NEXT_ACTION;
                    }

                });

                return true;
            }

            @Override
            public boolean appendTearDownActions(final Node<Action> tearDownNode, final CompileContext cxt) {
                return true;
            }
        };
    }

}
