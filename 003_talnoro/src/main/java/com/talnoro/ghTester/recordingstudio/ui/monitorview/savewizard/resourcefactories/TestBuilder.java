package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Builds a {@link TestDefinition} from a sequence of
 * {@link RecordingStudioWizardItem} objects.
 * 
 */
public class TestBuilder {
    private TestDataActionBuilder testDataActionBuilder;
    private final List<Step> steps = new ArrayList<Step>();
    private ActionDefinitionLinker linker;

    /**
     * Adds a new step to the end of the test. Actions will be built from this
     * to the end of the {@link TestDefinition} in the order in which the steps
     * are added.
     * 
     * @param step
     */
    public void addStep(Step step) {
        steps.add(step);
    }

    /**
     * Sets a linker for this {@link TestBuilder} to ensure that actions in
     * the {@link TestDefinition} are appropriately linked to actions will
     * pass information to the actions in the {@link TestDefinition}.
     *
     * @param linkGuesser
     */
    public void setLinker(ActionDefinitionLinker linkGuesser) {
        this.linker = linkGuesser;
    }

    /**
     * Setting this makes the test parameterized. All steps are then nested under the built test
     * data action instead of the test's root.
     */
    public void setTestDataAction(TestDataActionBuilder action) {
        this.testDataActionBuilder = action;
    }

    /**
     * Builds the test using a {@link NullProgressMonitor}.
     * 
     * @param test
     * @throws StepCreationException
     */
    public void build(TestDefinition test) throws StepCreationException {
        build(test, new NullProgressMonitor());
    }

    /**
     * Builds the test. If you wish to receive progress updates as each step is
     * realised then please supply your own {@link IProgressMonitor}
     * 
     * @param test
     * @param monitor
     * @throws StepCreationException
     */
    public void build(TestDefinition test, IProgressMonitor monitor) throws StepCreationException {
        // One unit of work per step. Building the test data action is not counted.
        int totalWork = steps.size();

        monitor.beginTask(GHMessages.TestBuilder_building, totalWork);
        try {
            TestNode parentNode = test.getActionTree();

            if (isParameterized()) {
                ActionDefinition tdsAction = testDataActionBuilder.build();
                // The data action must be added to the test before its child root is taken from
                // it.
                TestDefinition.addChildAction(test, parentNode, tdsAction);

                parentNode = testDataActionBuilder.getRootForChildren(tdsAction);
            }

            List<PairValue<RecordingStudioWizardItem, ActionDefinition>> itemsToActions = new ArrayList<PairValue<RecordingStudioWizardItem, ActionDefinition>>(); 
            
            // Steps are told whether the target is a stub so they can create the matching action
            // kind.
            boolean isStub = (test instanceof StubDefinition);
            for (Step step : steps) {
                ActionDefinition action = step.createAction(test.getProject(), isStub);
                TestDefinition.addChildAction(test, parentNode, action);
                itemsToActions.add(PairValue.of(step.getItem(), action));
                
                monitor.worked(1);
            }
            
            // Linking runs only after every action has been added, so the linker sees the full
            // item-to-action list in step order.
            if (linker != null) {
                linker.linkActions(itemsToActions);
            }
        } finally {
            monitor.done();
        }
    }

    private boolean isParameterized() {
        if (testDataActionBuilder != null) {
            return true;
        }
        return false;
    }
}
