/*
 * Creates, for each application model, a listener that reacts to item events by acting on the
 * editors open in the active workbench page. A removed item closes each open editor whose input
 * name equals the item's ID, while a renamed, changed or moved item makes each such editor that is
 * a ResourceEditorPart fire a state change. If handling an event throws IllegalStateException, the
 * listener unregisters itself from the model that sent the event. The factory limits the listener
 * to these four event types and applies it to all items.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Listens for {@link ApplicationModelEvent events} on items and closes the
 * open editors of a removed item, or refreshes the open editors of a renamed,
 * changed or moved item.
 */
public class OpenEditorListenerFactory implements IApplicationModelListenerFactory
{
    private static class OpenEditorListener implements IApplicationModelListener 
    {

        @Override
        public void applicationItemEvent(ApplicationModelEvent event)
        {
                try {
                    switch (event.getType()) {
                    case ITEM_REMOVED:
                        performOnEditors(event.getItem().getID(), CLOSE);
                        break;
                    // Renames, content changes and moves all share the refresh action; other event
                    // types fall out of the switch without effect.
                    case ITEM_RENAMED: //$FALL-THROUGH$
                    case ITEM_CHANGED: //$FALL-THROUGH$
                    case ITEM_MOVED:
                        performOnEditors(event.getItem().getID(), RENAME);
                        break;
                    }
                } catch (IllegalStateException e) {
                    // Once an IllegalStateException occurs, this listener stops receiving events
                    // from that model, so later events there are not handled by it.
                    event.getSource().removeListener(this);
                }
        }
        
        private void performOnEditors(String resourceID, Action action){
            for (IEditorPart part : getOpenEditors()) {
                // Editors are matched by comparing their input name to the item ID, so only
                // editors whose input is named with that ID are affected.
                if (part.getEditorInput().getName().equals(resourceID)){
                    action.perform(part);
                }
            }
        }

        private List<IEditorPart> getOpenEditors()
        {
        	IWorkbenchPage page = getWorkbenchPage();
            // With no workbench, active window or active page, the empty list means no editor is
            // acted on.
            return page != null ? page.getEditors() : Collections.<IEditorPart>emptyList();
        }

    }
    
    private interface Action 
    {
        void perform(IEditorPart editorPart);
    }
    
    /**
     * Walks from the workbench to its active window to that window's active page, returning null
     * at the first missing link.
     */
    private static IWorkbenchPage getWorkbenchPage() 
    {
    	IWorkbench workbench = PlatformUI.getWorkbench();
    	if (workbench != null) {
    		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
    		if (activeWorkbenchWindow != null) {
    			return activeWorkbenchWindow.getActivePage();
    		}
    	}
    	
    	return null;
    }
    
    private static final Action RENAME = new Action()
    {
        @Override
        public void perform(IEditorPart editorPart)
        {
        	// Editors with a matching name that are not ResourceEditorPart are left unchanged.
        	if (editorPart instanceof ResourceEditorPart) {	        	
	            ((ResourceEditorPart)editorPart).fireStateChanged();
        	}
        }
    };
    
    private static final Action CLOSE = new Action()
    {
        @Override
        public void perform(IEditorPart editorPart)
        {
            if (editorPart != null) {
                editorPart.getViewSite().getPage().closeEditor(editorPart, true);
            }
            
        }
    };

    @Override
    public IApplicationModelListener newInstance(IApplicationModel model, Project project)
    {
        // Each call returns a fresh, stateless listener; the model and project arguments are not
        // used.
        return new OpenEditorListener();
    }

    @Override
    public Collection<String> supportedItems() {
        return IApplicationModel.ALL_ITEMS;
    }

    @Override
    public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
        return EnumSet.of(
                ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED
                );
    }

}
