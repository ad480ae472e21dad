/*
 * Finds or creates a switch action and a case action under a test definition and links them.
 * execute drives the steps: it returns null when there is no container, reuses getSwitch or else
 * creates and attaches a new switch, and reuses getCase or else creates one. It then attaches the
 * case to the switch on every remaining path. Default supplies tree-insertion attach steps, and
 * Forwarding passes each call to a delegate.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;

abstract class CaseAttacher {

    abstract public TestDefinition getContainer();

    abstract public ActionDefinition getSwitch();

    abstract public ActionDefinition createSwitch();

    abstract public ActionDefinition getCase();

    abstract public ActionDefinition createCase();

    abstract public void attachSwitch(ActionDefinition switchAction);

    abstract public void attachCase(ActionDefinition switchAction, ActionDefinition caseAction);

    public static ActionDefinition execute(CaseAttacher params) {
        if(params.getContainer() == null) {
            return null;
        }
        ActionDefinition switchAction = params.getSwitch();
        if(switchAction == null) {
            switchAction = params.createSwitch();
            params.attachSwitch(switchAction);
        }
        ActionDefinition caseAction = params.getCase();
        if(caseAction == null) {
            caseAction = params.createCase();
        }
        // Runs for an existing case too, not only for a newly created one.
        params.attachCase(switchAction, caseAction);

        return caseAction;
    }

    /**
     * A default implementation
     */
    abstract static class Default extends CaseAttacher {

        /**
         * Because both getters here return null, execute always calls createSwitch and createCase,
         * which throw IllegalStateException. A subclass must override createSwitch or getSwitch,
         * and createCase or getCase, or execute fails.
         */
        @Override
        public ActionDefinition getSwitch() {
            return null;
        }

        @Override
        public ActionDefinition createSwitch() {
            throw new IllegalStateException();
        }

        @Override
        public ActionDefinition getCase() {
            return null;
        }

        @Override
        public ActionDefinition createCase() {
            throw new IllegalStateException();
        }

        @Override
        public void attachSwitch(ActionDefinition switchAction) {
            // A new switch becomes a child of the container's action tree.
            TestDefinition.addChildAction(getContainer(), getContainer().getActionTree(), switchAction);
        }

        @Override
        public void attachCase(ActionDefinition switchAction, ActionDefinition caseAction) {

            // The case goes under the switch's root node, within the same container.
            TestDefinition.addChildAction(getContainer(), switchAction.getRoot(), caseAction);
        }
    }

    /**
     * Forward all behaviour to the specified delegate
     */
    abstract static class Forwarding extends CaseAttacher {
        /**
         * Called afresh by every forwarding method, so each call reaches whatever this returns at
         * that moment.
         */
        abstract protected CaseAttacher delegate();

        @Override
        public TestDefinition getContainer() {
            return delegate().getContainer();
        }

        @Override
        public ActionDefinition getSwitch() {
            return delegate().getSwitch();
        }

        @Override
        public ActionDefinition createSwitch() {
            return delegate().createSwitch();
        }

        @Override
        public ActionDefinition getCase() {
            return delegate().getCase();
        }

        @Override
        public ActionDefinition createCase() {
            return delegate().createCase();
        }

        @Override
        public void attachSwitch(ActionDefinition switchAction) {
            delegate().attachSwitch(switchAction);
        }

        @Override
        public void attachCase(ActionDefinition switchAction, ActionDefinition caseAction) {
            delegate().attachCase(switchAction, caseAction);
        }
    }

}
