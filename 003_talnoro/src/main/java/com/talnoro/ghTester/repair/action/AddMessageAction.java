/*
 * Swing action that adds a message received on the console to the stub that produced it.
 * actionPerformed wraps the message in a RecordingStudioEvent, puts it as the only item in a
 * wizard context and passes that context to an ExistingStubFactory for the stub's resource ID.
 * Overrides of the factory take the operation ID from the model it loads and watch the editor's
 * transitions list for inserted handlers. After create returns, the editor is focused on the last
 * handler inserted.
 */
package com.talnoro.ghTester.repair.action;

import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eventmonitor.DefaultMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.ExistingStubFactory;
import com.talnoro.ghTester.runtime.MessageConsoleEvent;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.wizard.WizardContext;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;

import org.eclipse.core.runtime.NullProgressMonitor;

public class AddMessageAction extends AbstractAction {

    private final MessageConsoleEvent messageConsoleEvent;

    private final Project project;

    public AddMessageAction(IWorkbenchWindow window, Project project, MessageConsoleEvent receivedMessageConsoleEvent) {
        super(GHMessages.AddMessageAction_enchaneStub);

        messageConsoleEvent = receivedMessageConsoleEvent;
        this.project = project;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The resource ID starts as null and is only set by createModel below; if the factory
        // yields no model it stays null.
        final RecordingStudioWizardItem.MonitorData operation = new RecordingStudioWizardItem.MonitorData(null,
                RecordingStudioWizardItem.MonitorData.MonitorType.OPERATION);

        final MonitorEvent monitorEvent = DefaultMonitorEvent.forDirection(DirectionType.REQUEST);

        // The first monitor ID comes from the stub stored in the application model; createModel
        // later replaces it with the ID found in the model the factory loads.
        final RecordingStudioEvent event = new RecordingStudioEvent(
                getMonitorId(), monitorEvent, project, messageConsoleEvent.getReceivedMessage(project));

        WizardContext ctx = new WizardContext();
        ctx.setAttribute("project", project); //NON-NLS //$NON-NLS-1$
        ctx.setAttribute("events", Collections.singletonList(new RecordingStudioWizardItem(event, operation, 0, project, RecordingStudioEvent.TimeProvider.MONITOR)));//NON-NLS

        // A one-element array lets the anonymous factory pass a Runnable back out, since captured
        // locals must be effectively final; it stays null when openEditor gets no editor.
        final Runnable[] editorAction = new Runnable[1];

        new ExistingStubFactory(messageConsoleEvent.getResourceId()) {
            @Override
            protected StubEditorV2Model createModel(Project project) {
                StubEditorV2Model model = super.createModel(project);
                if (model == null) {
                    return null;
                }

                String operationId = AddMessageAction.this.getOperationId(model);

                operation.setResourceId(operationId);
                event.setMonitorId(operationId);

                return model;
            }

            @Override
            protected StubEditorV2 openEditor(Project project) {
                final StubEditorV2 editor = super.openEditor(project);
                if (editor == null) {
                    return null;
                }

                final EventHandler[] lastAdded = new EventHandler[1];

                final ListEventListener<EventHandler> listener = new ListEventListener<EventHandler>() {
                    @Override
                    public void listChanged(ListEvent<EventHandler> listChanges) {
                        // Walks every change in the event and, for each INSERT, keeps the element
                        // now at that index. If one event inserts rows at 3 and 4, the row at 4
                        // wins.
                        while (listChanges.hasNext() && listChanges.next()) {
                            int changeIndex = listChanges.getIndex();

                            if (listChanges.getType() == ListEvent.INSERT) {
                                lastAdded[0] = listChanges.getSourceList().get(changeIndex);
                            }
                        }
                    }
                };

                // Attached while create is still running and detached only by the Runnable after
                // create returns, so it records exactly the inserts made between those points.
                editor.getModel().getTransitions().addListEventListener(listener);
                editorAction[0] = new Runnable() {
                    @Override
                    public void run() {
                        editor.getModel().getTransitions().removeListEventListener(listener);

                        if (lastAdded[0] != null) {
                            editor.showEditor(lastAdded[0].getInputAction().getID());
                        }
                    }
                };

                return editor;
            }
        }.create(ctx, new ProblemsModel(), new NullProgressMonitor());

        // Runs only after create has finished, so lastAdded holds the handler the factory
        // inserted; if nothing was inserted, it only removes the listener.
        if (editorAction[0] != null) {
            editorAction[0].run();
        }
    }

    private String getMonitorId() {

        StubDefinition stub = (StubDefinition) project.getApplicationModel().getEditableResource(messageConsoleEvent.getResourceId());

        return getOperationId(stub.getModel());
    }

    private String getOperationId(StubEditorV2Model model) {
        final String defaultCaseActionId = messageConsoleEvent.getActionResourceId();
        // Finds the target for the message's action resource ID among the given transitions and
        // returns its event handler's operation. Both the initial monitor ID and the IDs set in
        // createModel come from here.
        StubEditorV2.Target target = StubEditorV2.findAction(model.getTransitions(), defaultCaseActionId);

        final EventHandler template = target.getEventHandler();
        return template.getOperation();
    }
}
