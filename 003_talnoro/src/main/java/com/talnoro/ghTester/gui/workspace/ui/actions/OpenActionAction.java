/*
 * A Swing action that takes the user from a test console event to the test action it refers to.
 * The constructor looks up the application item for the resource id and disables the action when
 * no test definition or no action definition with the given id is found. When triggered, it
 * switches perspective, opens an editor for the item's editable resource and then queues an
 * ActionOpener to select the action, and the field path if one was given. Subclasses change the
 * perspective and the warning text through the two protected hooks.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.eclipse.ui.IEditorInput;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.ActionDefinitionContainerEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.EditableResourceEditorInput;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OpenActionAction extends AbstractAction
{
	private final IApplicationItem item;
	private final String actionId;
	private final String fieldPath;
	private final Project project;
	private final IWorkbenchWindow window;

	public OpenActionAction(Project      project,
	                        IWorkbenchWindow   window,
			                  String       resourceId,
			                  String       actionId,
			                  String       fieldPath )
	{
		this.project = project;
		this.window = window;
		// The item is resolved once, here; openTestAction later reads its id to fetch the editable
		// resource.
		item = project.getApplicationModel().getItem( resourceId );
		this.actionId = actionId;
		this.fieldPath = fieldPath;
		putValue( Action.NAME, GHMessages.OpenActionAction_name);

		TestDefinition td = TestDefinition.getTestDefinition(item, project);
		// Either failure disables the action, so a menu built from it shows the entry greyed out
		// instead of failing when clicked.
		if (td == null || td.getActionDefinitionFromID(actionId) == null) {
			setEnabled(false);
		}
	}

	public OpenActionAction(TestActionConsoleEvent cxt,
                            IWorkbenchWindow window,
                            Project project) {
	    // Only events that also implement FieldUpdateContext supply a field path; any other event
	    // passes null, so only the action is located.
	    this(project, window, cxt.getResourceId(), cxt.getActionResourceId(), 
	    		cxt instanceof FieldUpdateContext ? ((FieldUpdateContext)cxt).getFieldPath() : null);
	}

	public void	actionPerformed(ActionEvent e)
	{
		openTestAction();
	}

	public void openTestAction()
	{
		PerspectiveSwitcher.doSwitch(this.window.getActivePage(), getPerspectiveId());
		// The resource is fetched again each time the action runs; if it is null, a warning dialog
		// is shown and no editor is opened.
		EditableResource resource = this.project.getApplicationModel().getEditableResource(item.getID());
		if (resource == null) {
			JOptionPane.showMessageDialog(this.window.getFrame(),
			                              getActionNotFoundMessageText(),
			                              GHMessages.OpenActionAction_missingRes,
			                              JOptionPane.WARNING_MESSAGE );
		} else {
			IEditorInput input = new EditableResourceEditorInput(resource);
			openEditor(resource.getType(), input);
			// This must follow openEditor, because findResourceViewer looks up the editor that
			// call just opened.
			ActionDefinitionContainerEditor te = findResourceViewer(input);

			// Selecting the action is posted to the Swing event thread, so it runs after events
			// already queued, such as those raised by opening the editor.
			SwingUtilities.invokeLater(new ActionOpener(te, actionId, fieldPath));
		}
	}

    protected String getActionNotFoundMessageText() {
        return GHMessages.OpenActionAction_couldNotLocateRelated;
    }

	/**
	 * A hook overridden by subclasses to switch to another perspective before the editor opens.
	 */
	protected String getPerspectiveId() {
        return "design.perspective";
    }

    private void openEditor(String className, IEditorInput input) {
        this.window.getActivePage().openEditor(input, className);
    }

    private ActionDefinitionContainerEditor findResourceViewer(IEditorInput input) {
        // Both casts assume the editor found is a ResourceEditorPart whose viewer is an
        // ActionDefinitionContainerEditor; any other type throws ClassCastException.
        ResourceEditorPart findEditor = (ResourceEditorPart) this.window.getActivePage().findEditor(input);
        return (ActionDefinitionContainerEditor) findEditor.getResourceViewer();
    }
}
