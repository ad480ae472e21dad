/*
 * Provides the shared BPM message console event, which stores its data through the generic message
 * event and supplies its own set of quick-fix actions. Events whose field action is the equality
 * check get the standard quick fixes. For every other field action, a fixed five-slot array opens
 * the action, shows a comparator window, and overwrites either the expected field or the whole
 * message.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorWindowBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ShowComparatorWindowAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedFieldAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedMessageAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.MessageConsoleEvent;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DefaultConsoleActionsProvider;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;

import java.util.Date;

import javax.swing.Action;

/**
 * Base class for all BPM console events which have a message.
 *
 * @param <T>
 *            the action creator
 */
public abstract class BpmMessageConsoleEvent<T extends ActionDefinition> extends MessageConsoleEvent<T> {

    /**
     * Every argument is passed unchanged to MessageConsoleEvent. The message and saved tags arrive
     * as functions of a Project, so they can be resolved against the workspace project when
     * needed.
     */
    public BpmMessageConsoleEvent(final Function<ConsoleEvent, String> renderer, final Date timestamp,
            final ConsoleEventType level, final String message, final ActionDefinitionDescriptor actionCreator,
            final String resource, final String fieldActionName, final String fieldPath, final Part part, final Function<? super Project,A3Message> msg,
            final Function<? super Project,TagDataStore> savedTags, final ResultContext resCtx) {
        super(renderer, timestamp, level, message, actionCreator, resource, fieldActionName, fieldPath, part, msg, savedTags, resCtx);
    }

    @Override
    protected DefaultConsoleActionsProvider getConsoleActionsProvider() {
        // A new provider is built on every call, with this event passed for all three of the
        // provider's constructor arguments.
        return new DefaultConsoleActionsProvider(this, this, this) {
            @Override
            public Action[] getSupportedQuickFixActions(final IWorkbenchWindow window, final GHTesterWorkspace workspace) {
                // Only the equality field action keeps the inherited quick-fix list. Because the
                // comparison is made against the constant, a null field action name falls through
                // to the custom array.
                if (EqualityAction.NAME.equals(BpmMessageConsoleEvent.this.getFieldActionName())) {
                    return super.getSupportedQuickFixActions(window, workspace);
                }

                // slot 2 is intentionally left empty
                final Action[] actions = new Action[5];
                actions[0] = new OpenActionAction(getEvt(),window, workspace.getProject());
                // The comparator window draws its data from this event's comparator data source
                // for the workspace project, and carries a deep link built from the workspace.
                actions[1] = new ShowComparatorWindowAction(new ComparatorWindowBuilder(BpmMessageConsoleEvent.this.getComparatorDataSourceProvider(workspace.getProject()),
                        window, workspace, BpmMessageConsoleEvent.this.createDeepLink(workspace), BpmMessageConsoleEvent.this));

                // Both overwrite actions share the same field update context and are stored as
                // setEnableState returns them. Index 2 remains null in the returned array.
                actions[3] = new OverwriteExpectedFieldAction(getFieldUpdateContext(), window, workspace.getProject()).setEnableState();
                actions[4] = new OverwriteExpectedMessageAction(getFieldUpdateContext(), window, workspace.getProject()).setEnableState();
                return actions;
            }
        };
    }

}
