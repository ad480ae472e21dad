/*
 * Builds Swing menu items for adding new editable resources, one for each requested type that has
 * a user-creatable factory, and adds them to a menu on request. The constructor resolves each type
 * to a factory and descriptor, sorts them by display name, and wraps an
 * AddNewEditableResourceOfTypeAction for each in a JMenuItem, keeping every item paired with its
 * type string. fill recomputes enablement for operation resources before adding the items, walking
 * up the application model from the current selection to find a container that accepts the type.
 * registerGuideAccessibles exposes the same item instances to the guide system under each wrapped
 * action's guide name.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class EditableResourceMenuCreator implements IMenuCreator, GuideAccessibleContainer {

	private final String m_contextType;
	private final GHTesterWorkspace m_testerWorkspace;
	private final IWorkbenchWindow m_workbenchWindow;
	private final WorkbenchWindowContext m_componentContext;
	private final List<String> m_resourceTypes;

	private final IWorkbenchPartSite m_site;

	/**
	 * Filled once by the constructor and then only read; fill and registerGuideAccessibles both
	 * work on these same JMenuItem instances.
	 */
	private final List<PairValue<JMenuItem, String>> menusAndTypes = new ArrayList<PairValue<JMenuItem,String>>();

	public EditableResourceMenuCreator(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow, IWorkbenchPartSite site, WorkbenchWindowContext projectComponentContext, String contextType, List<String> resourceTypes) {
		m_testerWorkspace = workspace;
		m_workbenchWindow = workbenchWindow;
		m_site = site;
		m_componentContext = projectComponentContext;
		m_contextType = contextType;
		m_resourceTypes = resourceTypes;
		// Runs last so that every field it reads has already been assigned.
		buildMenuComponents();
	}


	private void buildMenuComponents(){

		List<PairValue<EditableResourceTypeDescriptor, EditableResourceFactory>> pairs = new ArrayList<PairValue<EditableResourceTypeDescriptor,EditableResourceFactory>>();

		EditableResourceManager instance = EditableResourceManager.getInstance();
		// Types with no factory, or whose factory is not user-creatable, are skipped without
		// notice; a type listed twice yields two menu entries.
		for(String resourceType: m_resourceTypes){
			EditableResourceFactory factory = instance.getFactory(resourceType);
			if(factory != null && factory.isUserCreatable()){
				EditableResourceTypeDescriptor descriptor = instance.getDescriptor(resourceType, m_contextType);
				pairs.add(PairValue.of(descriptor, factory));
			}
		}

		// The menu order comes from a locale-aware comparison of display types, not from the order
		// of m_resourceTypes.
		Collections.sort(pairs, new Comparator<PairValue<EditableResourceTypeDescriptor, EditableResourceFactory>>(){
			@Override
			public int compare(PairValue<EditableResourceTypeDescriptor, EditableResourceFactory> o1, PairValue<EditableResourceTypeDescriptor, EditableResourceFactory> o2) {
				return LocaleSensitiveStringComparator.compare(o1.getFirst().getDisplayType(), o2.getFirst().getDisplayType());
			}
		});



		for(PairValue<EditableResourceTypeDescriptor, EditableResourceFactory> factoryPair: pairs){
			EditableResourceFactory factory = factoryPair.getSecond();
			IAction action = new AddNewEditableResourceOfTypeAction(
					m_testerWorkspace
					 ,m_workbenchWindow
					 ,m_site
					 ,m_contextType
					 ,factoryPair.getFirst()
					 ,factory
					 ,m_componentContext);
			// The wrapper carries the descriptor's icon; registerGuideAccessibles later unwraps it
			// to reach the IAction.
			JMenuItem menuItem = new JMenuItem( new SwingAbstractActionIActionWrapper(action, factoryPair.getFirst().getIconURL()));

			// The factory's own type is stored, and updateAction compares it against
			// "operation_resource".
			menusAndTypes.add(PairValue.of(menuItem, factory.getType()));

		}




	}
	
	public void fill(JMenu menu) {
		for(PairValue<JMenuItem, String> itemAndType: menusAndTypes){
			// Enablement is recomputed on every fill, so it reflects the selection at the moment
			// the menu is filled.
			updateAction(itemAndType.getSecond(), itemAndType.getFirst());
			menu.add(itemAndType.getFirst());
		}

	}

    private void updateAction(String type, JMenuItem replaceableActionComponent){
        // Only operation resources get selection-based enablement; other items keep the enabled
        // state their action gives them.
        if (type.equals("operation_resource")){
            ApplicationModelRoot operationRoot = ApplicationModelManager.getInstance().getDefaultApplicationRootForType("operation_resource");
            String parentID = operationRoot.getRootID();
            // The only effect is on the item's enabled state; the parentID that is found is local
            // and is not passed back.
            getTargetContainerId(replaceableActionComponent, type, parentID);
        }
    }

    private void getTargetContainerId(JMenuItem replaceableActionComponent, String type, String parentID) {
        // Outside the "logical.descriptor" context the item is left unchanged; inside it, the item
        // starts disabled and is enabled only when a suitable container is found.
        if ("logical.descriptor".equals(m_contextType)) {
            replaceableActionComponent.setEnabled(false);
            IApplicationItem[] items = m_componentContext.getSelectedItems();
            if (items != null && items.length > 0 && items[0] != null) {
                // go up the application tree looking for suitable item
                // use this (or any parent) to make the new service
                String possParentID = items[0].getID();
                // Climbs from the first selected item through getParent until it reaches the
                // default root, a suitable container, or an item with no parent. For example, with
                // A under B under the root, it checks A, then B, and stops at the root without
                // checking the root itself; if the root is selected, the loop never runs and the
                // item stays disabled.
                while (!possParentID.equals(parentID)) {
                    IApplicationItem possibleParentContainer = m_testerWorkspace.getProject().getApplicationModel().getItem(possParentID);
                    if (isSuitableContainer(type, possibleParentContainer)) {
                        parentID = possParentID;
                        replaceableActionComponent.setEnabled(true);
                        break;
                    } else if (possibleParentContainer.getParent() == null) {
                        break;
                    } else {
                        possParentID = possibleParentContainer.getParent().getID();
                    }
                }
            }
        }
    }
	
    /**
     * A container is suitable when the registry lists its type as a container and accepts the
     * requested type as its child.
     */
    private static boolean isSuitableContainer(String type, IApplicationItem possibleParentContainer) {
        ApplicationModelTypeExtensionRegistry instance = ApplicationModelTypeExtensionRegistry.getInstance();
        if (instance.isContainer(possibleParentContainer.getType()) && instance.isChildToParentBehaviourMatch(type, possibleParentContainer.getType())) {        
            return true;
        }
        return false;
    }
    

	@Override
	public void registerGuideAccessibles(RegistrationContext in_context) {
		// Items whose action is not the wrapper are skipped; every item built in this class is
		// given a wrapper, so each one is registered under its action's guide name.
		for(JMenuItem menu: PairValue.getFirsts(menusAndTypes)){
			Action action = menu.getAction();
			if(action instanceof SwingAbstractActionIActionWrapper){
				IAction iAction = ((SwingAbstractActionIActionWrapper)action).getWrappedAction();
				GuideAccessible accessible = new GuideAccessible(menu);
				accessible.setAction(iAction);
				in_context.register(iAction.getGuideAccessibleName(), accessible );
			}
		}
	}

}
