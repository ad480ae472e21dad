/*
 * Builds a popup menu of create-resource actions for a list of resource types. The constructor
 * builds one menu item per user-creatable type, each wrapping an
 * AddNewEditableResourceOfTypeAction, and stores it with its GuideAccessible under the type id.
 * fill later adds those same items to a menu, sorted by text. registerGuideAccessibles exposes the
 * accessibles under the same type ids. Because the map is keyed by type, a type listed twice
 * yields one entry.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.ui.actions.AddNewEditableResourceOfTypeAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu creator offering actions to add new editable resources of the given
 * synchronisation-supporting, user-creatable types
 */
public class SynchronisationSupportedEditableResourceMenuCreator implements IMenuCreator, GuideAccessibleContainer {
    
    private final GHTesterWorkspace workspace;
    private final IWorkbenchWindow window;
    private final IViewSite viewSite;
    /**
     * Keyed by resource type. The first value of each pair is the menu item added by fill; the
     * second is the guide accessible registered under that key.
     */
    private final Map<String, PairValue<JMenuItem, GuideAccessible>> csAccessibleMenuItems = new HashMap<>();

    public SynchronisationSupportedEditableResourceMenuCreator(final GHTesterWorkspace workspace,
                                                               final IWorkbenchWindow window,
                                                               final IViewSite viewSite,
                                                               final List<String> editableResourceTypes) {
        this.workspace = workspace;
        this.window = window;
        this.viewSite = viewSite;

        EditableResourceManager editableResourceManager = EditableResourceManager.getInstance();
        
        // A repeated type in the list rebuilds its action and replaces the earlier map entry.
        for(String resourceType : editableResourceTypes){
            EditableResourceFactory factory = editableResourceManager.getFactory(resourceType);
            // Types users cannot create get neither a menu item nor a guide registration.
            if (!factory.isUserCreatable()) {
                continue;
            }
            
            IAction action = createAction(resourceType);
            // The item's label and behaviour come from the wrapped action, and its icon is built
            // from the action's image descriptor.
            JMenuItem menuItem = new JMenuItem(new SwingAbstractActionIActionWrapper(action, new ImageIcon(action.getImageDescriptor().createImage())));

            GuideAccessible csAccessible = new GuideAccessible(menuItem);
            csAccessible.setAction(action);
            csAccessibleMenuItems.put(resourceType, PairValue.of(menuItem, csAccessible));
        }
        
    }

    @Override
    public void fill(JMenu parent) {
        // The HashMap gives no order, so the items are copied out and sorted here on every fill.
        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
        for(JMenuItem menuItem : PairValue.getFirsts(this.csAccessibleMenuItems.values())){
            menuItems.add(menuItem);
        }
        // Case is ignored when sorting, so labels "beta", "Alpha", "gamma" appear as Alpha, beta,
        // gamma.
        Collections.sort(menuItems, Comparator.comparing(AbstractButton::getText, String.CASE_INSENSITIVE_ORDER));
        for(JMenuItem menuItem : menuItems){
            // The same item instances are added on each call, and a Swing component has only one
            // parent, so adding them to a new menu moves them out of any earlier one.
            parent.add(menuItem);
        }
    }

    private IAction createAction(String resourceType) {
        EditableResourceManager editableResourceManager = EditableResourceManager.getInstance();
        // The same "logical.descriptor" id is used to look up the descriptor and is passed to the
        // action.
        EditableResourceTypeDescriptor descriptor = editableResourceManager.getDescriptor(resourceType, "logical.descriptor");
        EditableResourceFactory factory = editableResourceManager.getFactory(resourceType);
        return new AddNewEditableResourceOfTypeAction(this.workspace, this.window, this.viewSite, "logical.descriptor", descriptor, factory, null);
    }

    @Override
    public void registerGuideAccessibles(RegistrationContext registrationContext) {
        for(Map.Entry<String, PairValue<JMenuItem, GuideAccessible>> entry : this.csAccessibleMenuItems.entrySet()){
            // Keys are the resource type ids, so guides can address the create item for a given
            // type.
            registrationContext.register(entry.getKey(), entry.getValue().getSecond());
        }
    }
}
