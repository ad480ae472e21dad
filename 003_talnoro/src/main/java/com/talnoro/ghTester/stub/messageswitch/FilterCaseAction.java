/*
 * Runs a switch case's filter over the received message, with store actions forced on and the
 * task's fail action temporarily set to NEXT_ACTION. If the filter does not return BREAK, the case
 * is passed over: a debug message (or an error message for fatal and compile results) is logged,
 * and NEXT_ACTION is returned. On BREAK the sub-actions run. Without a tag restore point the case
 * then ends with BREAK. With one, the case ends only if the sub-actions return something other
 * than NEXT_ACTION; otherwise the tags are restored and the next case is tried. Stub input actions
 * spend a permit whenever the case ends. Every NEXT_ACTION return first resets the data-model tag
 * scope to defaults.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResults;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageActionProcessorPhaser;
import com.talnoro.fieldactions.MessageActionProcessorPhasers;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.FilterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagSnapshotRestore;
import com.ibm.icu.text.MessageFormat;

import java.util.Set;

import javax.xml.ws.Holder;

public class FilterCaseAction extends FilterAction
{
    /**
     * These names define which tags are captured in the restore point before filtering.
     */
    private final Set<String> m_snapshotTagNames;

    /**
     * Selects the stub-input wording of the console messages and whether a permit is spent when
     * the case ends.
     */
    private final boolean stubInputAction;

    public FilterCaseAction(ActionDefinitionDescriptor descriptor, String msgVar, MessageFieldNode expectedHeaderMsg,
            MessageFieldNode expectedBodyMsg, MessageFormatter messageFormatter,
            MessageActionProcessorPhaser phaser, Set<String> snapshotTagNames, boolean stubInputAction)
    {
        // Header and body matching are each enabled only when the phaser finds an enabled action
        // in that expected node. The visitor turns store actions on so the filter also stores
        // header and body values.
        super(descriptor, msgVar, MessageActionProcessorPhasers.containsEnabledAction(phaser, expectedHeaderMsg),
                expectedHeaderMsg, MessageActionProcessorPhasers.containsEnabledAction(phaser, expectedBodyMsg),
                expectedBodyMsg, messageFormatter, phaser, new Visitor<FieldActionProcessingContext>()
                        {
                            @Override
                            public void visit(FieldActionProcessingContext visited)
                            {
                                // Invoke header and body store actions for decision case filters
                                visited.setActionFlag(FieldActionCategory.STORE, true);
                            }
                        });

        m_snapshotTagNames = snapshotTagNames;
        this.stubInputAction = stubInputAction;
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions)
    {
        // Taken before filtering because the filter's store actions may write tags. The result can
        // be null, and that null changes how a BREAK is handled below.
        final TagSnapshotRestore snapshot = TagDataStores.createRestorePoint(task.getContext().getTagDataStore(),
                m_snapshotTagNames);

        fireActionStarted();

        // Holders let the anonymous callback hand back the filtered-out part and result through
        // final references.
        final Holder<Part> part = new Holder<Part>();
        final Holder<ActionResult> result = new Holder<ActionResult>();

        TaskControl execute;
        // The previous fail action is kept so it can be restored after filtering.
        TaskControl failAction = task.getFailAction();
        try
        {
            // With NEXT_ACTION as the fail action, a failed filter continues instead of failing
            // the task; the finally block restores the old value even if filtering throws.
            task.setFailAction(TaskControl.NEXT_ACTION);
            execute = runFilterActions(task, new FilteredOutNotification()
            {
                @Override
                public void callback(Part p, ActionResult r)
                {
                    part.value = p;
                    result.value = r;
                }

            }, getReceivedMessage(task));
        }
        finally
        {
            task.setFailAction(failAction);
        }

        // The expected message is logged whatever the filter outcome.
        logExpectedMessage(subActions, task);

        if (!execute.equals(TaskControl.BREAK))
        {
            // This stays null when the callback was never invoked, and then the message depends
            // only on stubInputAction.
            final ActionResult actionResult = result.value;

            String message;
            if (actionResult != null)
            {
                message = MessageFormat.format(
                        GHMessages.FilterCaseAction_0,
                        new Object[] { ActionResults.getConsoleMessage(actionResult) });
            }
            else
            {
                if (stubInputAction)
                {
                    message = GHMessages.FilterCaseAction_1;
                }
                else
                {
                    message = GHMessages.FilterCaseAction_2;
                }
            }

            // A fatal or compile result from the filter is logged as an error.
            ConsoleCategory category = ConsoleEventType.SESSION_DEBUG.getDefaultCategory();
            // Only FATAL and COMPILE results are raised to the ERROR category; every other result
            // keeps SESSION_DEBUG's default category.
            if (actionResult != null && (actionResult.getStatus() == ActionResultCollection.ResultLevel.FATAL
                    || actionResult.getStatus() == ActionResultCollection.ResultLevel.COMPILE))
            {
                category = ConsoleCategory.ERROR;
            }
            log(task, ConsoleEventType.SESSION_DEBUG, category, message);
        }
        else
        {
            // Without a restore point the sub actions are executed and the case ends here.
            if (snapshot == null)
            {
                String message;
                if (stubInputAction)
                {
                    message = GHMessages.FilterCaseAction_3;
                }
                else
                {
                    message = GHMessages.FilterCaseAction_4;
                }
                log(task, ConsoleEventType.SESSION_DEBUG, message);
                // The sub-tree's control value is ignored; with no restore point this case always
                // ends the switch with BREAK.
                task.executeSubTree(subActions);
                
                if (stubInputAction)
                {
                    // Spend the permit granted for this stub input action.
                    task.getContext().getPermit().spend();
                }
                
                return TaskControl.BREAK;
            }

            String message;
            if (stubInputAction)
            {
                message = GHMessages.FilterCaseAction_5;
            }
            else
            {
                message = GHMessages.FilterCaseAction_6;
            }

            log(task, ConsoleEventType.SESSION_DEBUG, message);
            // With a restore point, the sub-actions decide the outcome: only NEXT_ACTION lets the
            // switch go on to the next case.
            TaskControl result2 = task.executeSubTree(subActions);

            if (result2 != TaskControl.NEXT_ACTION)
            {
                // Spend the permit granted for this stub input action when the sub actions
                // do not continue to the next action.
                if (stubInputAction)
                {
                    task.getContext().getPermit().spend();
                }
                
                return TaskControl.BREAK;
            }

            // Puts back the tag values captured before filtering, so the next case starts without
            // this case's stored values.
            snapshot.restore(task.getContext().getTagDataStore());
        }

        ((ProjectTagDataStore) task.getContext().getTagDataStore()).getTagDataStore(
                ProjectTagDataStore.Scopes.DATAMODEL).resetAllToDefault();
        // Reached after a non-BREAK filter or after a restore. The DATAMODEL scope has just been
        // reset to defaults, and the cast above assumes the tag store is a ProjectTagDataStore.
        return TaskControl.NEXT_ACTION;
    }

    @Override
    public DefaultLogNode getLogNode(Node<?> node, TestTask task)
    {
        // Returning null means this action contributes no log node.
        return null;
    }

    private void log(TestTask task, ConsoleEventType level, String message)
    {
        // Uses the level's own default category, so callers only override the category for errors.
        log(task, level, level.getDefaultCategory(), message);
    }

    private void log(TestTask task, ConsoleEventType level, ConsoleCategory category, String message)
    {
        task.getContext().getConsoleWriter()
        .writeToConsole(ConsoleEventFactory.newInstance(level, category, message, this, task));

    }
}
