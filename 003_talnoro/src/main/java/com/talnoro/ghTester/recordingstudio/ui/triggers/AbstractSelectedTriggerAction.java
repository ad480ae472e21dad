/*
 * Keeps an action enabled only while the first element selected on a view site's page is a
 * component node of type trigger_resource, and holds that node's ID for subclasses. Each selection
 * change clears the ID and disables the action before it checks the selection again.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.ISelectionListener;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class AbstractSelectedTriggerAction extends Action  implements ISelectionListener {
    private final GHTesterWorkspace m_testerWorkspace;
    private String                  triggerResourceID;

    public AbstractSelectedTriggerAction( IViewSite site, GHTesterWorkspace testerWorkspace) {
        m_testerWorkspace = testerWorkspace;
        // Registering here means events start as soon as the object is built; nothing in this
        // class removes the listener later.
        site.getPage().addSelectionListener(this);
    }

    public GHTesterWorkspace getTesterWorkspace() {
        return m_testerWorkspace;
    }

    /**
     * @return the id of the trigger resource that is the first element selected in the project tree,
     * or null if the first selected element is not a trigger resource.
     */
    public String getTriggerResourceID() {
        return triggerResourceID;
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Reset first, so every early return below leaves the action disabled with a null ID. An
        // empty structured selection has no first element and fails the instanceof check.
        setEnabled(false);
        triggerResourceID = null;

        if( !(selection instanceof IStructuredSelection))
        {
            return;
        }

        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        if( !(structuredSelection.getFirstElement() instanceof IComponentNode))
        {
            return;
        }

        IComponentNode componentNode = (IComponentNode) structuredSelection.getFirstElement();
        if( !componentNode.getType().equals( "trigger_resource" ))
        {
            return;
        }

        triggerResourceID = componentNode.getID();
        setEnabled( true );
    }
}
